/*
 * Names the IpefToBook table, its URI and its columns, pairing a site code and a pre-entitlement
 * file URL with a book id.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class IpefToBook {

	
	public static final String _TABLE_NAME = "IpefToBook";

	public static final Uri CONTENT_URI = Uri.parse("content://"+ EbookBaseColumns.AUTHORITY
			+ "/" + _TABLE_NAME);
	
	
	public static final String _ID = "_id";
	public static final String _SITE_CODE = "siteCode";
	public static final String _BOOK_ID = "book_id";
	public static final String _PREENTITLEMENT_URL = "preentitlementfileURL";
	
}
