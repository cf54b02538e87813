/*
 * Names the categories table and its columns, and builds content URIs that filter it by account,
 * by category within an account, or by parent category within an account.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class Categories {

	public static final String TABLE_NAME = "categories";

	public static final String CATEGORY_ID = "categoryId"; 
	public static final String ACCOUNT_ID = "account_Id"; 
	public static final String CATEGORY_NAME = "categoryName"; 
	public static final String PARENT_CATEGORY_ID = "parentCategoryId"; 

	public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME);
	
	public static Uri getCategoriesAccountIdUri(String accId){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + ACCOUNT_ID + "/" + accId);
	}
	
	public static Uri getCategoriesIdUri(int id, String accId){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + CATEGORY_ID + "/" + id + "/" + ACCOUNT_ID + "/" + accId);
	}
	
	public static Uri getParentCategoriesUri(int postitiveCategoryId, String accId){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + PARENT_CATEGORY_ID +
				"/" + postitiveCategoryId + "/" + ACCOUNT_ID + "/" + accId);
	}

}
