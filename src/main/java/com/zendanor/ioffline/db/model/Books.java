package com.zendanor.ioffline.db.model;

import android.net.Uri;

/**
 * Table name and content URIs for the books table; column names come from BooksInterface, and
 * every URI shares its AUTHORITY.
 */
public class Books implements BooksInterface {

	public static final String TABLE_NAME = "books";

//	DB URI
	public static final  Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME);
	/**
	 * The literal "lim" segment comes before the limit, so the limit ends up as the last path
	 * segment, e.g. limit "10" gives ".../books/lim/10".
	 */
	public static Uri getLimitUri(String limit){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/lim" + "/" + limit);
	}
	public static Uri getIdUri(String id){
		// Each filter URI takes the form table/column/value; here the value is concatenated without
		// encoding, so a slash in it adds extra path segments.
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + Books.BOOK_ID + "/" + id);
	}
	
	public static Uri getBookTitleUri(String BookTitle){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + Books.BOOK_TITLE + "/" + Uri.encode(BookTitle));
	}
	
	public static Uri getBookFormatUri(int format){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + Books.BOOK_FORMAT + "/" + format);
	}
	
	public static Uri getBookDownLoadStatusUri(int downloadStatus){
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + Books.DOWNLOAD_STATUS + "/" + downloadStatus);
	}
	
	public static Uri getBookAuthorUri(String Author){
		// An author with spaces or slashes goes into the path as it stands.
		return Uri.parse("content://" + BooksInterface.AUTHORITY + "/" + TABLE_NAME + "/" + Books.AUTHOR + "/" + Author);
	}

}
