/*
 * Names the categories table URI and columns. It takes _ID from BaseColumns rather than
 * EbookBaseColumns, so it reaches AUTHORITY only through the qualified EbookBaseColumns.AUTHORITY.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider for storing categories.
 * 
 */

public class Categories implements BaseColumns {

	public static final String TABLE_NAME = "categories";

	public static final Uri CONTENT_URI = Uri.parse("content://" + EbookBaseColumns.AUTHORITY
			+ "/" + TABLE_NAME);

	final public static String _NAME = "catogery_name";
	final public static String _PARENTID = "parent_id";
	final public static String _LEVEL = "catogery_level";
}
