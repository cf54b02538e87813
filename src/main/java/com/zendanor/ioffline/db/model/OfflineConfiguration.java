/*
 * Names the offline configuration table and its columns, and gives its base content URI.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class OfflineConfiguration {

	public static final String TABLE_NAME = "offlineConfiguration";


	public static final String BOOK_ID = "bookId"; 
	public static final String PPT_ENABLED = "pptEnabled"; 
	public static final String IMAGEDOWNLOAD_ENABLED = "imageDownloadEnabled"; 
	/**
	 * Spelled accountId here, unlike account_Id in books and categories.
	 */
	public static final String ACCOUNT_ID = "accountId"; 
	

	public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME);
	

}
