/*
 * Catalog category node with an id, a name, a level and a parent id that links it into a tree,
 * plus string constants that name fixed filter categories.
 */
package com.zendanor.client.android.bsa.dao.model;

public class Category {
	private String name;
	private String id;
	private int level;
	private String parentCategoryId;



	/**
	 * Fixed category keys that mix identifiers such as eBook with display-style names such as
	 * PSYCHOLOGY & PSYCHIATRY, so compare them exactly as written, including case and spaces.
	 */
	public static final String ALL = "all";
	public static final String VIDEO_BOOK = "videoBook";
	public static final String E_BOOK = "eBook";
	public static final String ARTICLE = "article";
	public static final String JOURNAL = "journal";
	public static final String DOWNLOADED = "downloaded";
	public static final String YETTODOWNLOAD = "yettodownload";
	public static final String CAPSTONE = "Capstone";
	public static final String PROFESSIONAL = "Professional";
	public static final String PSYCHOLOGY_PSYCHIATRY = "PSYCHOLOGY & PSYCHIATRY";
	public static final String ASSOCIATE = "Associate";
	
	
	
	

	public Category(String id, String name, int level, String parentCategoryId) {
		this.name = name;
		this.id = id;
		this.level = level;
		this.parentCategoryId = parentCategoryId;
	}
	/**
	 * Leaves level at its default of 0.
	 */
	public Category(String id, String name,  String parentCategoryId) {
		this.name = name;
		this.id = id;
		this.parentCategoryId = parentCategoryId;
	}
	/**
	 * Empty constructor: the string fields stay null and level stays 0 until set.
	 */
	public Category() {
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getParentCategoryId() {
		return parentCategoryId;
	}
	public void setParentCategoryId(String parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}
	
}
