/*
 * Serializable holder for one shelf-to-book pairing, carried as a nullable shelf id and a book id.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

public class ShelfToBookMapping implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 4024933760553308762L;
	private Integer shelfId;
	private String bookId;

	/**
	 * Leaves both fields null until the setters fill them in.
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
