/*
 * Gives the URIs for the ebooks table, whose columns all come from EbookBaseColumns. getUri and
 * getLimitUri both append their argument as one unencoded segment, so they build equal URIs for
 * equal text.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * Content provider for storing taxonomies of ebooks
 */

public class Catalogs implements EbookBaseColumns {

	public static final String TABLE_NAME = "ebooks";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	public static Uri getUri(String selection) {
		return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/"
				+ selection);
	}

	public static Uri getLimitUri(String limit) {
		return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/"
				+ limit);
	}
}
