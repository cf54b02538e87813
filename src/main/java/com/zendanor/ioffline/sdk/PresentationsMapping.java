/*
 * Names the JSON keys of presentation sync responses, both for a presentation and for each of its
 * image entries. It also keeps the last online presentations timestamp, which
 * PresentationsSelectionParser stores after a successful parse.
 */
package com.zendanor.ioffline.sdk;

public class PresentationsMapping {

    public final static String SERVER_ID = "serverId";
    public final static String PRESENTATION_DATA = "data";
    public final static String IMAGE_LIST = "images";
    public final static String CP_BOOK_ID = "cpBookId";

    public final static String PRESENTATION_ID = "presentationId";
    public final static String PRESENTATION_NAME = "name";
    /**
     * The presentation date keys use snake case, unlike the camel-case image keys, and lookups
     * must match them exactly.
     */
    public final static String CREATED_DATE = "created_date";
    public final static String MODIFIED_DATE = "modified_date";

    public final static String PRESENTATION_IMAGE_ID = "presentationImageId";
    public final static String BOOK_ID = "bookId";
    public final static String IMAGE_ID = "imageId";
    public final static String IMAGE_URL = "imageURL";//remoteUrl
    public final static String LOCAL_URL = "url";
    public final static String OPF_PATH = "path";
    public final static String DESCRIPTION = "description";
    public final static String BOOK_TITLE = "bookTitle";
    public final static String AUTHORS = "authors";
    public final static String CHAPTER_TITLE = "chapterTitle";
    public final static String SORT_ORDER = "sortOrder";

    /**
     * Static and mutable, and null until a parse stores it.
     */
    public static String ONLINE_PRESENTATIONS_TIMESTAMP;

    public static String getOnlinePresentationsTimestamp() {
        return ONLINE_PRESENTATIONS_TIMESTAMP;
    }


}
