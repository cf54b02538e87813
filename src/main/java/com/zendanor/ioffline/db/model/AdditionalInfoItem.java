/*
 * Serializable key/value pair tied to a book id.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

/**
 * One key/value pair of extra information about a book.
 */
public class AdditionalInfoItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored forms readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	private String bookId;
	private String key;
	private String value;

	/**
	 * The no-argument constructor leaves every field null until the setters are called.
	 */
	public AdditionalInfoItem() {
	}

	public AdditionalInfoItem(String bookId, String key, String value) {
		this.bookId = bookId;
		this.key = key;
		this.value = value;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
