/*
 * Holds one user selection in a book, such as a highlight, note, bookmark or super bookmark as
 * coded by the SELECTION_TYPE constants, along with its position and sync bookkeeping. Every
 * getter and setter only stores or returns one field, so there is no validation, derived state or
 * required call order. Most fields share names with the column constants in EpubSelections,
 * although the book column there is spelled book_Id. Java serialization can write it because every
 * instance field is a String, Integer, Float or boolean.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class EpubSelectionItem implements Serializable {

    /**
     * Java serialization compares this value when reading an item back, so changing it makes
     * previously serialized items fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 4889435475967220326L;
    /**
     * Boxed Integer fields such as this one can be null, for example after the no-argument
     * constructor, so callers that unbox them to int must check first.
     */
    private Integer selectionId;
    private String bookId;
    private String selectionRange;
    private String selectionDisplayText;
    private String selectionColor;
    private String selectionNotes;
    private String selectionMediaPath;
    private String selectionDisplayTitle;

    private String selectionCreationDate;
    /**
     * There is no range check here: setSelectionType and the constructor accept any Integer,
     * including null, not only the constants 0 to 4.
     */
    private Integer selectionType;
    private Integer selectionTagId;
    private String opfId;
    public static final int SELECTION_TYPE_NONE = 0;
    public static final int SELECTION_TYPE_HIGHLIGHT = 1;
    public static final int SELECTION_TYPE_NOTE = 2;
    public static final int SELECTION_TYPE_BOOKMARK = 3;
    public static final int SELECTION_TYPE_SUPER_BOOKMARK = 4;

    /**
     * These fields are public and also have plain accessors, so reading or writing them either way
     * has the same effect. spineIndex, page, pageTag and pageDisplayNo are not set by the long
     * constructor and stay null until assigned.
     */
    public Integer spineIndex;
    public String pageTag;
    public String pageDisplayNo;
    public Float page;
    /**
     * Primitive flags default to false, so a new item starts unselected and not updated.
     */
    public boolean isSelected;
    public Integer serverId;
    public Integer status;
    public boolean updated;
    /**
     * Unlike the public fields around it, this one is reachable only through its accessors or the
     * long constructor.
     */
    private String pdfSelectionId;

    public Integer getSpineIndex() {
        return spineIndex;
    }

    public void setSpineIndex(Integer spineIndex) {
        this.spineIndex = spineIndex;
    }

    public Float getPage() {
        return page;
    }

    public void setPage(Float page1) {
        this.page = page1;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public String getPageDisplayNo() {
        return pageDisplayNo;
    }

    public void setPageDisplayNo(String pageDisplayNo) {
        this.pageDisplayNo = pageDisplayNo;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public boolean getUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Leaves every boxed field null and both boolean flags false, so callers fill the item through
     * setters.
     */
    public EpubSelectionItem() {

    }

    /**
     * Stores the arguments in the fields of the same name, so callers must follow this exact
     * argument order. Eight String parameters sit in a row from bookId to selectionCreationDate,
     * so a swapped pair still compiles.
     */
    public EpubSelectionItem(Integer selectionId, String bookId,
                             String selectionRange, String selectionDisplayText,
                             String selectionColor, String selectionNotes,
                             String selectionMediaPath, String selectionDisplayTitle,
                             String selectionCreationDate, Integer selectionType,
                             Integer selectionTagId, String pdfSelectionId, String opfId,
                             Integer serverId, Integer status, boolean updated, boolean selected) {
        this.selectionId = selectionId;
        this.bookId = bookId;
        this.selectionRange = selectionRange;
        this.selectionDisplayText = selectionDisplayText;
        this.selectionColor = selectionColor;
        this.selectionNotes = selectionNotes;
        this.selectionMediaPath = selectionMediaPath;
        this.selectionDisplayTitle = selectionDisplayTitle;
        this.selectionCreationDate = selectionCreationDate;
        this.selectionType = selectionType;
        this.selectionTagId = selectionTagId;
        this.opfId = opfId;
        this.serverId = serverId;
        this.status = status;
        this.updated = updated;
        this.isSelected = false;
        this.pdfSelectionId = pdfSelectionId;
    }

    public Integer getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(Integer selectionId) {
        this.selectionId = selectionId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSelectionRange() {
        return selectionRange;
    }

    public void setSelectionRange(String selectionRange) {
        this.selectionRange = selectionRange;
    }

    public String getSelectionDisplayText() {
        return selectionDisplayText;
    }

    public void setSelectionDisplayText(String selectionDisplayText) {
        this.selectionDisplayText = selectionDisplayText;
    }

    public String getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(String selectionColor) {
        this.selectionColor = selectionColor;
    }

    public String getSelectionNotes() {
        return selectionNotes;
    }

    public void setSelectionNotes(String selectionNotes) {
        this.selectionNotes = selectionNotes;
    }

    public String getSelectionMediaPath() {
        return selectionMediaPath;
    }

    public void setSelectionMediaPath(String selectionMediaPath) {
        this.selectionMediaPath = selectionMediaPath;
    }

    public String getSelectionDisplayTitle() {
        return selectionDisplayTitle;
    }

    public void setSelectionDisplayTitle(String selectionDisplayTitle) {
        this.selectionDisplayTitle = selectionDisplayTitle;
    }

    public String getSelectionCreationDate() {
        return selectionCreationDate;
    }

    public void setSelectionCreationDate(String selectionCreationDate) {
        this.selectionCreationDate = selectionCreationDate;
    }

    public Integer getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(Integer selectionType) {
        this.selectionType = selectionType;
    }

    public Integer getSelectionTagId() {
        return selectionTagId;
    }

    public void setSelectionTagId(Integer selectionTagId) {
        this.selectionTagId = selectionTagId;
    }

    public String getOpfId() {
        return opfId;
    }

    public void setOpfId(String opfId) {
        this.opfId = opfId;
    }

    public String getPdfSelectionId() {
        return pdfSelectionId;
    }

    public void setPdfSelectionId(String pdfSelectionId) {
        this.pdfSelectionId = pdfSelectionId;
    }
}
