/*
 * Serializable value object for one bookmark on a PDF page: local and server ids, the book, a page
 * index, creation and modification dates as strings, and status and updated flags. The constructor
 * and setters store values as given, with no checks.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

public class PdfBookmarkItem implements Serializable{

	private static final long serialVersionUID = 5487820998217675103L;
	private Integer bookmarkId;
	private String bookId;
	private Integer serverId;
	private Integer pageIndex;
	private String creationDate;
	private String modificationDate;
	/**
	 * Boxed Boolean, so either flag can be null; unboxing a null one into a boolean throws
	 * NullPointerException. EpubSelectionItem keeps status as an Integer instead.
	 */
	private Boolean status;
	private Boolean updated;

	public PdfBookmarkItem(){}

	/**
	 * Stores every argument unchanged, nulls included.
	 */
	public PdfBookmarkItem(Integer bookmarkId, String bookId, Integer serverId, Integer pageIndex,
			String creationDate, String modificationDate, Boolean status, Boolean updated) {

		this.bookmarkId = bookmarkId;
		this.bookId = bookId;
		this.serverId = serverId;
		this.pageIndex = pageIndex;
		this.creationDate = creationDate;
		this.modificationDate = modificationDate;
		this.status = status;
		this.updated = updated;
	}

	public Integer getBookmarkId() {
		return bookmarkId;
	}

	public void setBookmarkId(Integer bookmarkId) {
		this.bookmarkId = bookmarkId;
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

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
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

	@Override
	public String toString(){
		// Shows only four fields. With serverId 12, bookmarkId 3, status true and updated false,
		// it gives [serverId:: 12 bookmarkId:: 3 status:: true updated:: false]; a null field
		// prints as null.
		return "[serverId:: "+serverId+" bookmarkId:: "+bookmarkId+" status:: "+status+" updated:: "+updated+"]";
	}

}
