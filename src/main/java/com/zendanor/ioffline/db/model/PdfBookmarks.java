/*
 * Names the pdfBookmarks table and its columns, and builds content URIs that filter it by bookmark
 * id or by book.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class PdfBookmarks {

	public static final String TABLE_NAME = "pdfBookmarks";

	public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME);

	public static final String BOOKMARK_ID = "bookmarkId"; 
	/**
	 * book_Id has the same spelling as the EpubSelections column.
	 */
	public static final String BOOK_ID = "book_Id"; 
	public static final String PAGE_INDEX = "pageIndex";
	public static final String CREATION_DATE = "creationDate"; 
	public static final String MODIFICATION_DATE = "modificationDate"; 
	public static final String SERVER_ID = "serverId"; 
	public static final String STATUS = "status"; 
	public static final String UPDATED = "updated";

	public static Uri getPdfBookmarkIdUri(String bId){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + BOOKMARK_ID + "/" 
				+ bId);
	}

	// URI path segment is "bookId", not the BOOK_ID column name
	public static Uri getPdfBookIdUri(String bookId){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/bookId/" 
				+ bookId);
	}

}
