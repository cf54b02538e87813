/*
 * Holds one shelf-to-book link, the pair of ids described by the shelf_Id and book_Id columns of
 * the shelfToBook table, and can be written with Java serialization.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ShelfToBookMapping implements Serializable{

	private static final long serialVersionUID = 4024933760553308762L;
	private Integer shelfId;
	private String bookId;
	
	/**
	 * Leaves both ids null until they are set.
	 */
	public ShelfToBookMapping() {
	}
	
	public ShelfToBookMapping(Integer shelfId, String bookId) {
		this.shelfId = shelfId;
		this.bookId = bookId;
	}

	public Integer getShelfId() {
		return shelfId;
	}

	public void setShelfId(Integer shelfId) {
		this.shelfId = shelfId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
