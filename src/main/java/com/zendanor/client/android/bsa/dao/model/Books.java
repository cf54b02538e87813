/*
 * Content URIs for the books table. Implementing BooksInterface gives the class the column names
 * and the authority. Each static helper builds a URI by appending one filter segment and its value
 * to the books path.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class Books implements BooksInterface {
	public static final String TABLE_NAME = "books";
	public static final Uri CONTENT_URI = Uri
			.parse("content://" + BooksInterface.AUTHORITY + "/books");

	/**
	 * limit is appended as given, with no check that it is numeric; e.g. "10" gives a path ending
	 * /books/lim/10.
	 */
	public static Uri getLimitUri(String limit) {
		Uri booksByTitleUri = Uri
				.parse("content://" + BooksInterface.AUTHORITY + "/books/lim/"
						+ limit);
		return booksByTitleUri;
	}

	public static Uri getIdUri(String id) {
		Uri booksByTitleUri = Uri.parse("content://" + BooksInterface.AUTHORITY
				+ "/books/bookId/" + id);
		return booksByTitleUri;
	}

	/**
	 * Title and author values go into the path unencoded, so spaces or '/' reach Uri.parse as
	 * written.
	 */
	public static Uri getBookTitleUri(String title) {
		Uri booksByTitleUri = Uri
				.parse("content://" + BooksInterface.AUTHORITY
						+ "/books/bookTitle/" + title);
		return booksByTitleUri;
	}

	/**
	 * Int arguments render in decimal; e.g. format 7 gives a path ending /books/bookFormat/7.
	 */
	public static Uri getBookFormatUri(int format) {
		Uri booksByFormatUri = Uri
				.parse("content://" + BooksInterface.AUTHORITY
						+ "/books/bookFormat/" + format);
		return booksByFormatUri;
	}

	public static Uri getBookDownLoadStatusUri(int downloadStatus) {
		Uri booksByDownloadStatusUri = Uri.parse("content://"
				+ BooksInterface.AUTHORITY + "/books/downloadStatus/"
				+ downloadStatus);
		return booksByDownloadStatusUri;
	}

	public static Uri getBookAuthorUri(String author) {
		Uri booksAuthorUri = Uri.parse("content://" + BooksInterface.AUTHORITY
				+ "/books/author/" + author);
		return booksAuthorUri;
	}
}
