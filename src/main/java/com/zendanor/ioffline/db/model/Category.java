/*
 * Serializable holder for a category's id, account, parent and name.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

/**
 * A bookstore category of one account; a parent id of 0 marks a top-level category.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Integer wrappers let an unset id stay null, which is distinct from the parent value 0.
	 */
	private Integer categoryId;
	private String accountId;
	private Integer parentCategoryId;
	private String categoryName;

	/**
	 * Fields start as null, so a parent id read back from a new object is null, not 0.
	 */
	public Category() {
	}

	/**
	 * Arguments are stored as given, with no check that the parent id differs from the category
	 * id.
	 */
	public Category(Integer categoryId, String accountId, Integer parentCategoryId, String categoryName) {
		this.categoryId = categoryId;
		this.accountId = accountId;
		this.parentCategoryId = parentCategoryId;
		this.categoryName = categoryName;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public Integer getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(Integer parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
