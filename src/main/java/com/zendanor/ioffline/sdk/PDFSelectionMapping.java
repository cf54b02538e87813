/*
 * Names the JSON keys that PDFSelectionParser reads from PDF bookmark sync records and from the
 * response's top-level timeStamp, and keeps two shared bookmark timestamps. The parser writes
 * ONLINE_PDF_BOOKMARK_TIMESTAMP after each response whose data is an object, and the static
 * getters read both values back.
 */
package com.zendanor.ioffline.sdk;

import com.google.gson.annotations.SerializedName;

public class PDFSelectionMapping {

    //Bookmark Offline KEYS
    @SerializedName("offlineId")
    public static final String SELECTION_ID = "offlineId";
    @SerializedName("status")
    public final static String STATUS = "status";
    @SerializedName("damsId")
    public final static String BOOK_ID = "damsId";
    @SerializedName("selectionTitle")
    public final static String SELECTION_TITLE = "selectionTitle";
    @SerializedName("serverId")
    public final static String SERVER_ID = "serverId";

    //Bookmark Online KEYS
    @SerializedName("origin")
    public static final String ORIGIN = "origin";
    @SerializedName("errorCode")
    public final static String ERROR_CODE = "errorCode";
    @SerializedName("timeStamp")
    public final static String TIMESTAMP = "timeStamp";
    @SerializedName("bookmarkDescription")
    public final static String BOOKMARK_DESCRIPTION = "bookmarkDescription";


    /**
     * Static and mutable, so the last stored value is visible to every caller. Both stay null
     * until assigned.
     */
    public static String ONLINE_PDF_BOOKMARK_TIMESTAMP;
    public static String OFFLINE_PDF_BOOKMARK_TIMESTAMP;
    @SerializedName("bookmarkPageNumber")
    public final static String BOOKMARK_PAGENUMBER = "bookmarkPageNumber";
    @SerializedName("modifiedDate")
    public final static String MODIFIED_DATE = "modifiedDate";
    /**
     * The parser reads CREATED_DATE into the item's creation date.
     */
    @SerializedName("createdDate")
    public final static String CREATED_DATE = "createdDate";

    public static String getOnlineBookmarksTimestamp() {
        return ONLINE_PDF_BOOKMARK_TIMESTAMP;
    }

    public static String getOfflineBookmarkTimeStamp() {
        return OFFLINE_PDF_BOOKMARK_TIMESTAMP;
    }


}
