/*
 * Declares the name and column names of the image presentation table. It has only a base
 * CONTENT_URI and no builders for filtered URIs.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class ImagePresentation {

	// TABLE NAME
	public static final String _TABLE_NAME = "imagepresentation";
	// Columns for table
	public static final String _ID = "_id";
	public static final String _IMAGE_PRESENTATION_ID = "presentationId";
	public static final String _IMAGE_PRESENTATION_NAME = "presentationName";
	/**
	 * The column is bookId here, while epubSelections and pdfBookmarks use book_Id.
	 */
	public static final String _IMAGE_BOOKID = "bookId";
	public static final String _IMAGE_BOOKNAME = "bookName";
	public static final String _IMAGE_SERVERID = "serverId";
	public static final String _IMAGE_CHAPTERNAME = "chapterName";
	public static final String _IMAGE_NAME = "imageName";
	public static final String _IMAGE_ID = "imageId";
	/**
	 * The constant names and values cross over: _IMAGE_URL holds the remoteImageURL column and
	 * _IMAGE_URI holds the localImageURL column.
	 */
	public static final String _IMAGE_URL = "remoteImageURL";
	public static final String _IMAGE_URI = "localImageURL";
	/**
	 * Spelled status, the same as the status column in epubSelections and pdfBookmarks.
	 */
	public static final String _IMAGE_STATUS = "status";
	public static final String _IMAGE_DESCRIPTION = "imageDescription";
	public static final String _IMAGE_INDEX = "imageIndex";
	public static final String _IMAGE_AUTHORNAME = "authorName";
	public static final String _IMAGE_OPF_PATH = "opfPath";

	// DB URI
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ BooksInterface.AUTHORITY + "/" + _TABLE_NAME);

}
