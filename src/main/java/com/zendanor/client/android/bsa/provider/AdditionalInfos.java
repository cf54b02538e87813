/*
 * Names the URIs and columns for extra per-book data kept under the catalogs_extras path of the
 * shared provider authority. CONTENT_URI addresses the whole path, while getUri adds one TABLE_
 * constant as a further segment to reach a sub-table. The _ and KEY_ constants are column names
 * used in the values and projections sent to those URIs.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * Content provider for storing additional ebook taxonomies.
 */
public class AdditionalInfos {

    public static final String TABLE_NAME = "catalogs_extras";

    /**
     * Each TABLE_ value from here to TABLE_MEDIAPATH is a single path segment meant to be passed
     * to getUri.
     */
    public static final String TABLE_DOCTITLE = "docTitle";

    public static final String TABLE_META = "meta";

    public static final String TABLE_NAVPOINT = "navPoint";

    public static final String TABLE_MEDIAPOINT = "mediaPoint";

    public static final String TABLE_NCX = "ncx";

    public static final String TABLE_MEDIAPATH = "mediaPath";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/" + TABLE_NAME);

    /**
     * These three columns store a key and its value against a book id.
     */
    public final static String _BOOK_ID = "book_id";
    public final static String _KEY = "key";
    public final static String _VALUE = "value";
    // Column names for ebook table
    public final static String KEY_ID = "id";

    public final static String KEY_XMLNS = "xmlns";

    public final static String KEY_VERSION = "version";
    public final static String KEY_XMLLANG = "lang";
    public final static String KEY_BOOK_ID = "bookId";
    public final static String KEY_NAME = "name";
    public final static String KEY_CONTENT = "content";

    public final static String KEY_TITLE = "title";

    public final static String KEY_LABEL = "navLabel";

    public final static String KEY_HREF = "href";
    public final static String KEY_NAVID = "navId";
    public final static String KEY_PARENT_NAVID = "parentNavId";
    public final static String KEY_PLAYORDER = "playOrder";
    public final static String KEY_LEVEL = "level";
    public final static String KEY_COVER_ART_PATH = "coverPath";
    public final static String KEY_THUMB = "thumbSrc";
    public final static String KEY_CAPTION = "caption";
    public final static String KEY_DESC = "desc";
    public final static String KEY_TYPE = "type";
    public final static String KEY_PATH_SRC = "src";
    public final static String KEY_ORDER = "mediaOrder";
    public final static String KEY_MEDIA_TYPE = "mediaType";
    public final static String KEY_MEDIA_SIZE = "mediaSize";
    public final static String KEY_MEDIA_ID = "mediaId";
    public final static String KEY_MEDIA_TYPE_ID = "mediaTypeId";

    public static Uri getUri(String tableName) {
        return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/"
                + TABLE_NAME + "/" + tableName);
    }
}
