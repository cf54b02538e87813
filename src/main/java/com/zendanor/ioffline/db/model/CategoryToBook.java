/*
 * Names the table that links categories to books, and builds a URI that filters it by category and
 * account.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class CategoryToBook {

	public static final String TABLE_NAME = "categoryToBook";

	/**
	 * These spellings (category_id, book_Id, account_id) differ from categoryId and account_Id in
	 * the categories table, so the filter URI here carries category_id.
	 */
	public static final String CATEGORY_ID = "category_id"; 
	public static final String BOOK_ID = "book_Id"; 
	public static final String RELATION = "relation"; 
	public static final String ACCOUNT_ID = "account_id"; 

	public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME);

	public static Uri getCategoryToBookIdUri(int id, String accId){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + CATEGORY_ID + "/" + id + "/" + ACCOUNT_ID + "/" + accId);
	}

}
