/*
 * Serializable holder for a shelf's id, name, description and book count.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

/**
 * A shelf of the user's library: a named group of books, with the count of books it holds.
 */
public class Shelf implements Serializable {

	private static final long serialVersionUID = 1L;
	private int shelfId;
	private String shelfName;
	private String description;
	/**
	 * An Integer, so a count that was never set reads as null rather than 0.
	 */
	private Integer booksCount;

	public Shelf() {
	}

	/**
	 * The given count is stored as-is; nothing here counts books.
	 */
	public Shelf(int shelfId, String shelfName, String description, Integer booksCount) {
		this.shelfId = shelfId;
		this.shelfName = shelfName;
		this.description = description;
		this.booksCount = booksCount;
	}

	public int getShelfId() {
		return shelfId;
	}

	public void setShelfId(int shelfId) {
		this.shelfId = shelfId;
	}

	public String getShelfName() {
		return shelfName;
	}

	public void setShelfName(String shelfName) {
		this.shelfName = shelfName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getBooksCount() {
		return booksCount;
	}

	public void setBooksCount(Integer booksCount) {
		this.booksCount = booksCount;
	}
}
