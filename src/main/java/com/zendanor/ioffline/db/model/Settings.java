/*
 * Names the key/value settings table and the URIs for reading it whole or by one key.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in the standard _ID and _COUNT column names.
 */
public class Settings implements BaseColumns {
	public final static Uri CONTENT_URI = Uri
			.parse("content://com.zendanor.ioffline.db/settings");

	public static final String KEY = "key";
	public static final String TABLE_NAME = "settings";
	public static final String VALUE = "value";

	/**
	 * The argument is appended unencoded, so "theme" gives settings/theme.
	 */
	public static Uri getIdUri(String paramString) {
		return Uri
				.parse("content://com.zendanor.ioffline.db/settings/" + paramString);
	}
}
