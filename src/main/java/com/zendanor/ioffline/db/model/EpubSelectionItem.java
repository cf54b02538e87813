/*
 * Serializable value object for one reading selection in a book, such as a highlight, note or
 * bookmark, with its range, text, color, notes, media path, creation date and type. The private
 * fields are set through the constructors or setters. The public fields for server id, status,
 * update flag and page position can also be reached directly, and their getters and setters only
 * read and write them. No method checks or converts a value, so any object field may be null
 * unless the caller fills it.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

public class EpubSelectionItem implements Serializable{

	/**
	 * Fixed so that serialized instances stay readable; changing it makes existing serialized data
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4889435475967220326L;
	/**
	 * Codes 0 to 4 meant for selectionType; nothing here checks that a stored type is one of them.
	 */
	public static final int SELECTION_TYPE_NONE = 0;
	public static final int SELECTION_TYPE_HIGHLIGHT = 1;
	public static final int SELECTION_TYPE_NOTE = 2;
	public static final int SELECTION_TYPE_BOOKMARK = 3;
	public static final int SELECTION_TYPE_SUPER_BOOKMARK = 4;

	/**
	 * Boxed Integer, so null can mean there is no id yet; unboxing a null value into an int throws
	 * NullPointerException.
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
	private Integer selectionType;
	private Integer selectionTagId;
	private String opfId;
	private String pdfSelectionId;

	/**
	 * These are public and also wrapped by getters and setters; a direct write and a setter call
	 * have the same effect.
	 */
	public Integer serverId;
	public Integer status;
	/**
	 * Primitive booleans, so an instance from the no-arg constructor starts with both set to
	 * false.
	 */
	public boolean updated;
	public boolean isSelected;

	public String pageTag;
	/**
	 * Neither constructor sets these, so they stay null until setSpineIndex, setPage, setPageTag
	 * or setPageDisplayNo is called.
	 */
	public Integer spineIndex;
	public Float page;
	public String pageDisplayNo;
	
	
	public Integer getSpineIndex() {
		return spineIndex;
	}

	public void setSpineIndex(Integer spineIndex) {
		this.spineIndex = spineIndex;
	}

	public Float getPage() {
		return page;
	}

	public void setPage(Float page) {
		this.page = page;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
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
	 * Leaves every object field null and both booleans false, for callers that fill the item
	 * through setters.
	 */
	public EpubSelectionItem(){}

	/**
	 * Copies each argument into its field, sets isSelected to false, and leaves pdfSelectionId
	 * null.
	 */
	public EpubSelectionItem(Integer selectionId, String bookId, 
			String selectionRange, String selectionDisplayText, String selectionColor, String selectionNotes,
			String selectionMediaPath, String selectionDisplayTitle, String selectionCreationDate, Integer selectionType, 
			Integer selectionTagId, String opfId, Integer serverId, Integer status, boolean updated, boolean isSelected) {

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
	}

	/**
	 * Works like the constructor above but also stores pdfSelectionId, which comes just before
	 * opfId in the parameter list. Both are Strings, so swapping them still compiles and each
	 * value lands in the other's field.
	 */
	public EpubSelectionItem(Integer selectionId, String bookId,
			String selectionRange, String selectionDisplayText, String selectionColor, String selectionNotes,
			String selectionMediaPath, String selectionDisplayTitle, String selectionCreationDate, Integer selectionType,
			Integer selectionTagId, String pdfSelectionId, String opfId, Integer serverId, Integer status, boolean updated, boolean isSelected) {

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

	public String getSelectionDisplayTitle(){
		return selectionDisplayTitle;
	}

	public void setSelectionDisplayTitle(String selectionDisplayTitle) {
		this.selectionDisplayTitle = selectionDisplayTitle;
	}

	public String getSelectionCreationDate(){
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

	public String getOpfId(){
		return opfId;
	}

	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}

	public String getPdfSelectionId() {
		return pdfSelectionId;
	}

	/**
	 * pdfSelectionId is set only here or by the longer constructor.
	 */
	public void setPdfSelectionId(String pdfSelectionId) {
		this.pdfSelectionId = pdfSelectionId;
	}

}
