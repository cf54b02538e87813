/*
 * Collects the JSON key names for EPUB highlights, bookmarks and notes, and for PDF records, as
 * public string constants, so code that reads or writes these records uses one spelling. Four
 * mutable static strings hold the online and offline timestamps for highlights and bookmarks, and
 * static getters read them back. Because the timestamps are static, every caller in the process
 * sees the same values, and they stay null until some code assigns them.
 */
package com.zendanor.ioffline.sdk;

import com.google.gson.annotations.SerializedName;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.EpubSelections;

import java.util.List;

public class EpubSelectionMapping {

    //Highlight KEYS
    @SerializedName("offlineId")
    public final static String SELECTION_ID = "offlineId";
    @SerializedName("status")
    public final static String STATUS = "status";
    @SerializedName("damsId")
    public final static String BOOK_ID = "damsId";
    @SerializedName("opfId")
    public final static String OPF_ID = "opfId";
    @SerializedName("highlightValue")
    public final static String HIGHLIGHT_VALUE = "highlightValue";
    @SerializedName("modifiedDate")
    public final static String MODIFIED_DATE = "modifiedDate";
    @SerializedName("createdDate")
    public final static String CREATED_DATE = "createdDate";
    @SerializedName("timeStamp")
    public final static String TIMESTAMP = "timeStamp";
    @SerializedName("errorCode")
    public final static String ERROR_CODE = "errorCode";
    @SerializedName("serverId")
    public final static String SERVER_ID = "serverId";
    @SerializedName("highlightText")
    public final static String HIGHLIGHT_TEXT = "highlightText";
    @SerializedName("colorCode")
    public static String COLOR_CODE = "colorCode";

    //Bookmark KEYS
    @SerializedName("origin")
    public static final String ORIGIN = "origin";
    @SerializedName("bookmarktitle")
    public static final String BOOKMARKTITLE = "bookmarktitle";
    @SerializedName("bookmarkdescription")
    public static final String BOOKMARKDESCRIPTION = "bookmarkdescription";
    @SerializedName("actBookmark")
    public static final String ACT_BOOKMARK = "actBookmark";
    @SerializedName("bookmarkPageNumber")
    public final static String BOOKMARK_PAGENUMBER = "bookmarkPageNumber";

    //Note KEYS
    @SerializedName("noteText")
    public final static String SELECTION_NOTE = "noteText";
    @SerializedName("noteDescription")
    public final static String NOTEDESCRIPTION = "noteDescription";
    @SerializedName("notetitle")
    public final static String NOTETITLE = "notetitle";
    @SerializedName("noteXcoordinate")
    public final static String NOTEXCOORDINATE = "noteXcoordinate";
    @SerializedName("noteYcoordinate")
    public final static String NOTEYCOORDINATE = "noteYcoordinate";
    @SerializedName("notePageNumber")
    public final static String NOTEPAGENUMBER = "notePageNumber";
    @SerializedName("notePageWidth")
    public final static String NOTEPAGEWIDTH = "notePageWidth";
    @SerializedName("notewindowcolor")
    public static final String NOTEWINDOWCOLOR = "notewindowcolor";


    //Pdf KEYS
    public static final String MESSAGE = "message";
    @SerializedName("path")
    public static final String PATH = "path";
    /**
     * PDF_CREATED_DATE is "createddate" and PDF_MODIFIED_DATE is "modifiedddate". These are
     * different keys from CREATED_DATE "createdDate" and MODIFIED_DATE "modifiedDate", because key
     * lookup is exact in both case and spelling.
     */
    @SerializedName("createddate")
    public static final String PDF_CREATED_DATE = "createddate";
    @SerializedName("modifiedddate")
    public static final String PDF_MODIFIED_DATE = "modifiedddate";
    @SerializedName("page_tag")
    public static final String PAGE_TAG = "page_tag";
    @SerializedName("page")
    public static final String PAGE = "page";
    /**
     * SELECTION_TYPE maps to the plain key "type". SELECTION_TITLE uses "selectionTitle", the same
     * string that PDFSelectionMapping uses.
     */
    @SerializedName("type")
    public static final String SELECTION_TYPE = "type";
    @SerializedName("selectionTitle")
    public static final String SELECTION_TITLE = "selectionTitle";
    @SerializedName("offlinebookmarkid")
    public static final String OFFLINEBOOKMARKID = "offlinebookmarkid";

    /**
     * These timestamps are shared across the process and are null until assigned. The getters
     * below return whatever was stored last, with no validation.
     */
    public static String ONLINE_HIGHLIGHT_TIMESTAMP;
    public static String OFFLINE_HIGHLIGHT_TIMESTAMP;
    public static String ONLINE_BOOKMARK_TIMESTAMP;
    public static String OFFLINE_BOOKMARK_TIMESTAMP;

    public static String getOnlineBookmarksTimestamp() {
        return ONLINE_BOOKMARK_TIMESTAMP;
    }

    public static String getOfflineBookmarkTimeStamp() {
        return OFFLINE_BOOKMARK_TIMESTAMP;
    }

    public static String getOnlineHighlightTimestamp() {
        return ONLINE_HIGHLIGHT_TIMESTAMP;
    }

    public static String getOfflineHighlightTimeStamp() {
        return OFFLINE_HIGHLIGHT_TIMESTAMP;
    }

    public static void setInsertEpubSelectionList(List<EpubSelectionItem> insertEpubSelectionList) {

    }

    public static void setDeleteEpubSelectionList(List<EpubSelectionItem> deleteEpubSelectionList) {

    }

    public static void setUpdateEpubSelectionList(List<EpubSelectionItem> updateEpubSelectionList) {

    }

    public List<EpubSelections> getInsertEpubList() {
        return null;
    }

    public List<EpubSelections> getDeleteEpubSelectionList() {
        return null;
    }

    public List<EpubSelections> getUpdateEPubList() {
        return null;
    }
}
