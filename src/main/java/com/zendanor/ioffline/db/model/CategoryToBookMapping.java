/*
 * Serializable link from a book to a category within one account.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

/**
 * Puts a book of one account in a bookstore category.
 */
public class CategoryToBookMapping implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, unlike Category's Integer, so an unset id reads as 0.
	 */
	private int categoryId;
	private String accountId;
	private String bookId;
	/**
	 * relation has a setter but no getter here.
	 */
	private boolean relation;

	public CategoryToBookMapping() {
	}

	/**
	 * The fields are stored as given, without validation.
	 */
	public CategoryToBookMapping(int categoryId, String accountId, String bookId, boolean relation) {
		this.categoryId = categoryId;
		this.accountId = accountId;
		this.bookId = bookId;
		this.relation = relation;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setRelation(boolean relation) {
		this.relation = relation;
	}
}
