/*
 * Names the epubSelections table and its columns and builds content URIs for selections. A URI can
 * address all selections, or filter them by selection id, by book id, by book id plus selection
 * type, or by book id plus opfId. Each builder concatenates fixed path segments with its arguments
 * and parses the result, with no encoding or checks.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class EpubSelections {


    /**
     * In this table the book column is book_Id, while the URI path segment for books is bookId.
     */
    public static final String TABLE_NAME = "epubSelections";
    public static final String SELECTION_ID = "selectionId";
    public static final String BOOK_ID = "book_Id";
    public static final String SELECTION_RANGE = "selectionRange";
    public static final String SELECTION_DISPLAY_TEXT = "selectionDisplayText";
    public static final String SELECTION_COLOR = "selectionColor";
    public static final String SELECTION_NOTES = "selectionNotes";
    public static final String SELECTION_MEDIA_PATH = "selectionMediaPath";
    public static final String SELECTION_DISPLAY_TITLE = "selectionDisplayTitle";
    public static final String SELECTION_CREATION_DATE = "selectionCreationDate";
    public static final String SELECTION_TYPE = "selectionType";
    public static final String SELECTION_TAG_ID = "selectionTagId";
    public static final String OPF_ID = "opfId";
    public static final String SPINE_INDEX = "spineIndex";
    public static final String PAGE = "page";
    public static final String SERVER_ID = "serverId";
    public static final String UPDATED = "updated";
    public static final String STATUS = "status";
    public static final String PAGE_TAG = "pageTag";
    public static final String PAGE_DISPLAY_NO = "pageDisplayNo";
    public static final String PDF_SELECTION_ID = "pdfSelectionId";

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.grupoasis.documentavet.android.bsa/epubSelections");

    /**
     * The id is appended as it is, so a null id becomes the text null, and a / or ? inside it
     * would add path segments or start a query.
     */
    public static Uri getEpubSelectionsIdUri(String id) {
        return Uri
                .parse("content://com.grupoasis.documentavet.android.bsa/epubSelections/selectionId/"
                        + id);
    }

    public static Uri getEpubBookIdUri(String id) {
        return Uri
                .parse("content://com.grupoasis.documentavet.android.bsa/epubSelections/bookId/"
                        + id);
    }

    /**
     * For example, id 42 and type 3 give .../epubSelections/bookId/42/selectionType/3; the int can
     * be any value, such as one of the codes in EpubSelectionItem.
     */
    public static Uri getEpubBookIdSelectionTypeUri(String id, int selectionType) {
        return Uri
                .parse("content://com.grupoasis.documentavet.android.bsa/epubSelections/bookId/"
                        + id + "/selectionType/" + selectionType);
    }

    /**
     * The second argument, whatever its name, is written after the opfId segment.
     */
    public static Uri getEpubBookIdOpfIdUri(String id, String selectionType) {
        return Uri
                .parse("content://com.grupoasis.documentavet.android.bsa/epubSelections/bookId/"
                        + id + "/opfId/" + selectionType);
    }

}
