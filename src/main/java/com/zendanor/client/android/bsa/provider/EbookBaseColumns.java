/*
 * Shared constants for the provider: the authority that every table URI in this package is built
 * on, and the ebook column names that Catalogs and Bookshelfs pick up by implementing this
 * interface. It extends BaseColumns, so implementers also get _ID and _COUNT.
 */
package com.zendanor.client.android.bsa.provider;

import android.provider.BaseColumns;

/**
 * Interface class for maintaining common attribute constants for all the
 * provider tables.
 * 
 */
public interface EbookBaseColumns extends BaseColumns {
	
	/**
	 * Changing this value changes the authority of every URI built in these classes, and it has to
	 * match the authority the content provider is registered under.
	 */
	String AUTHORITY = "com.grupoasis.documentavet.android.bsa";

	final String _ITEM_TYPE = "itemtype";
	final String _PRODUCT_TYPE = "producttype";
	final String _SHORT_TITLE = "short_title";
	final String _NAME = "name";
	final String _DESCRIPTION = "description";
	final String _AUTHORS = "authors";
	final String _THUMB_IMAGE_URL ="thumb_image_url";
	final String _MEDIUM_IMAGE_URL ="medium_image_url";
	final String _DOWNLOAD_STATUS = "download_status";
	final String _FORMAT = "format";
	/**
	 * Interface fields are implicitly public static final, so this constant behaves the same as
	 * its neighbours even without the final keyword.
	 */
	String isNew = "is_new";
	final String _ADDED_DATE = "added_date";
	final String _PUBLISHED_DATE = "published_date";
	final String _DOWNLOADED_FILE_LOCATION = "downloaded_file_location";
	final String _SUBSCRIBED = "subscribed";
	final String _ANDROID_MARKET_ID = "android_market_id";
	final String _PRODUCT_URL = "product_url";
	final String _EXTRAS = "extras";
	final String _CATEGORIES = "categories";
	final String _DOWNLOAD_PERCENTAGE = "download_percentage";
	final String _ISBN = "isbn";
	final String _RATING = "rating";
	final String _THUMB_IMAGE_URI = "thumb_image_uri";
	final String _MEDIUM_IMAGE_URI = "medium_image_uri";
	
}
