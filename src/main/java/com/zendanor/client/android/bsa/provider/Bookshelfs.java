/*
 * Describes the bookshelf table of the shared provider: its URIs, built from the AUTHORITY it
 * inherits, and its column names. Because it implements EbookBaseColumns, it also carries every
 * shared ebook column, and several of its own constants hide inherited ones of the same name.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class Bookshelfs implements EbookBaseColumns {

	public static final String TABLE_NAME = "bookshelf";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	public static Uri getUri(String selection) {
		return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/"
				+ selection);
	}

	/**
	 * Builds the same URI shape as getUri, so getLimitUri("20") and getUri("20") return equal
	 * URIs.
	 */
	public static Uri getLimitUri(String limit) {
		return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/"
				+ limit);
	}

	public final static String _DOWNLOAD_DATE = "download_date";
	public final static String _LAST_READ_DATE = "last_read_date";
	public final static String _LAST_READ_PAGE = "last_read_page";
	public final static String isNew = "is_new";
	public final static String _AUTHOR = "author";
	public final static String _FREE = "free";
	public final static String _INSTITUTION_ID = "institutionID";
	public final static String _USER_ID = "user_id";
	public final static String _ACCOUNT_ID = "account_Id";
	public final static String _READ_STATUS = "read_status";
	public final static String _READ_COUNT = "read_count";
	public final static String _USER_RATING = "user_rating";
	public final static String _FILE_SIZE = "fileSize";
	// additional
	public final static String _UNIQUE_KEY = "uniqueKey";
	/**
	 * This _PRODUCT_URL hides the inherited one and has a different value: Bookshelfs._PRODUCT_URL
	 * is "producturl", while EbookBaseColumns._PRODUCT_URL is "product_url".
	 */
	public final static String _PRODUCT_URL = "producturl";
	public final static String _ITEM_TYPE = "itemtype";
	public final static String _BOOK_TYPE = "bookType";
	public final static String _SITE_ID = "siteId";
	public final static String _SERVER_URL = "serverUrl";
	public final static String _ENTITLEMENT_URL = "entitlementUrl";
	public final static String _ENCRYPTION_KEY = "encKey";
	public final static String _PRODUCTFORM = "productform";
	public static final String _PRODUCT_TYPE = "producttype";
	public static final String _PRODUCTCODE = "productCode";
	public final static String VERSION = "version";
	public final static String _Large_IMAGE_URL = "largeImageUrl";
	public final static String _LAST_READ_PERCENT = "lastReadPercent";
	/**
	 * This is a separate column from _SUBSCRIBED below; the two names differ in spelling and case.
	 */
	public static final String _SUBCRIBED_STATUS = "Subcribed";

	public static final String _SUBSCRIBED = "subscribed";
	public static final String _SUBSCRIPTION_START_DATE = "subscription_start_date";
	public static final String _SUBSCRIPTION_END_DATE = "subscription_end_date";

}
