/*
 * Table name, content URIs and column names for stored accounts. The URIs use the same
 * BooksInterface.AUTHORITY as the books URIs, and each helper appends a lookup value as the last
 * path segment, keyed by account id or by account name.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class Accounts {
	public static final String TABLE_NAME = "accounts";
	public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts");
	
	public static final String ACCOUNT_ID = "accountId";
	public static final String ACCOUNT_NAME = "accountName";
	public static final String DESCRIPTION = "description";
	public static final String PORTAL_URL = "portalUrl";
	public static final String LOGO_URL = "logoUrl";
	public static final String USER_NAME = "userName";
	public static final String USER_ID = "userId";
	public static final String ENABLE_ACCOUNT = "enable";
	public static final String IS_LOGGED_IN = "isLoggedIn";
	public static final String ENCRYPTION_KEY = "encKey";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String PASSCODE = "passCode";
	
	/**
	 * The id is concatenated raw, so characters such as '/' or '?' change how the URI splits into
	 * path and query; e.g. id "42" ends the path with /accounts/accountId/42.
	 */
	public static Uri getAccountsIdUri(String id){
		Uri booksByTitleUri = Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts/accountId/" + id);
		return booksByTitleUri;
	}
	
	/**
	 * Same pattern keyed by name; a name containing spaces reaches Uri.parse unencoded.
	 */
	public static Uri getAccountsNameUri(String name){
		Uri booksByTitleUri = Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts/accountName/" + name);
		return booksByTitleUri;
	}
}
