/*
 * Serializable value object for one note placed on a PDF page. It holds local and server ids, the
 * book, the note's text and name, its page number, an x/y origin as Floats, creation and
 * modification dates as strings, and status and updated flags. Every field is boxed, so any of
 * them may be null, and no method checks or converts a value. There is no toString override, so
 * printing an instance shows only the class name and hash code.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

public class PdfNoteItem implements Serializable{

	private static final long serialVersionUID = 3336337888795876538L;
	private Integer notesId;
	private String bookId;
	private Integer serverId;
	private String notesDescription;
	private Integer pageNo;
	/**
	 * Float rather than float, so null can mean there is no position; reading a null value into a
	 * float throws NullPointerException.
	 */
	private Float originX;
	private Float originY;
	private String creationDate;
	private String modificationDate;
	private String noteName;
	private Boolean status;
	private Boolean updated;


	/**
	 * Leaves every field null.
	 */
	public PdfNoteItem(){}

	/**
	 * Stores the arguments in order. creationDate, modificationDate and noteName are adjacent
	 * Strings, so swapped arguments still compile and land in the wrong fields.
	 */
	public PdfNoteItem(Integer notesId, String bookId, Integer serverId, String notesDescription,
			Integer pageNo, Float originX, Float originY, String creationDate, String modificationDate,
			String noteName, Boolean status, Boolean updated) {

		this.notesId = notesId;
		this.bookId = bookId;
		this.serverId = serverId;
		this.notesDescription = notesDescription;
		this.pageNo = pageNo;
		this.originX = originX;
		this.originY = originY;
		this.creationDate = creationDate;
		this.modificationDate = modificationDate;
		this.noteName = noteName;
		this.status = status;
		this.updated = updated;
	}

	public Integer getNotesId() {
		return notesId;
	}
	public void setNotesId(Integer notesId) {
		this.notesId = notesId;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public Integer getServerId() {
		return serverId;
	}
	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}
	public String getNotesDescription() {
		return notesDescription;
	}
	public void setNotesDescription(String notesDescription) {
		this.notesDescription = notesDescription;
	}
	public Integer getPageNo() {
		return pageNo;
	}
	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}
	public Float getOriginX() {
		return originX;
	}
	public void setOriginX(Float originX) {
		this.originX = originX;
	}
	public Float getOriginY() {
		return originY;
	}
	public void setOriginY(Float originY) {
		this.originY = originY;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getModificationDate() {
		return modificationDate;
	}
	public void setModificationDate(String modificationDate) {
		this.modificationDate = modificationDate;
	}
	public String getNoteName() {
		return noteName;
	}
	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}
	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public Boolean getUpdated() {
		return updated;
	}
	public void setUpdated(Boolean updated) {
		this.updated = updated;
	}
}
