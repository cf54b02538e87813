/*
 * Builds URIs for the imageshelf table, each putting a book id, an image id or a limit into the
 * path, and names its columns. It declares its own _ID because it does not implement BaseColumns.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class ImageShelf {

	public static final String _TABLE_NAME = "imageshelf";

	public static final Uri CONTENT_URI = Uri.parse("content://" + EbookBaseColumns.AUTHORITY
			+ "/" + _TABLE_NAME);

	/**
	 * The id follows "book" with no slash, so bookid "42" gives .../imageshelf/book42 as one
	 * segment.
	 */
	public static Uri getBookUri(String bookid) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/" + _TABLE_NAME
				+ "/book" + bookid);
	}

	/**
	 * Only imageid goes through Uri.encode, so a "/" in it stays inside the image segment; bookid
	 * is appended as given.
	 */
	public static Uri getImageUri(String bookid, String imageid) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/" + _TABLE_NAME
				+ "/image" + Uri.encode(imageid) + "/" + bookid);
	}

	/**
	 * Takes imageid first, the reverse of getImageUri's order, and appends both values without
	 * encoding.
	 */
	public static Uri getImageDescriptionUri(String imageid, String bookid) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/" + _TABLE_NAME
				+ "/description" + imageid + "/" + bookid);
	}

	public static Uri getLimitUri(String limit) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/" + _TABLE_NAME + "/"
				+ limit);
	}

	public static final String _ID = "_id";
	public static final String _BOOK_ID = "book_id";
	public static final String _CHAPTER_ID = "chap_id";
	public static final String _IMAGE_URI = "image_uri";
	public static final String _THUMP_IMAGE_PATH = "thump_image_upath";
	public static final String _MEDIA_TYPE = "media_type";
	public static final String _DESCRIPTION = "desecription";
	public static final String _DOWNLOAD_STATUS = "download_status";
	public static final String _LAST_UPDATED_DATE = "last_updated";
	public static final String _TITLE = "title";
	public static final String _IMAGE_ID = "image_id";

}
