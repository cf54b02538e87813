/*
 * Holds the table name and column names for PDF page bookmarks, with no provider URI of its own.
 */
package com.zendanor.client.android.bsa.provider;

public class Bookmarks {

	public static final String _BOOK_ID = "book_id";
	public static final String _USER_ID = "user_id";
	public static final String _PDF_ID = "_id";
	public static final String _PDF_PAGE_NUMBER = "page_number";
	public final static String _PDF_TABLE_NAME = "pdf_bookmarks";
}
