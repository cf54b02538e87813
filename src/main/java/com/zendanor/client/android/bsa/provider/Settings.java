/*
 * Names the settings table, its URI and its key, value and user id columns, so each setting is
 * stored as a key and value row tied to a user.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content Provider for storing user settings
 * 
 */
public class Settings implements BaseColumns {

	public static final String TABLE_NAME = "settings";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Appends userid as the last path segment without encoding; for example "u1" gives
	 * .../settings/u1.
	 */
	public static Uri getUri(String userid) {

		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/" + TABLE_NAME
				+ "/" + userid);
	}

	public final static String _KEY = "key";
	public final static String _VALUE = "value";
	public final static String _USER_ID = "user_id";

}
