/*
 * Holds the intent extra keys and AudioMetaData column names shared across the reader, plus three
 * mutable static fields filled by AudioReaderActivity on each creation.
 */
package com.zendanor.audioebookreader;

public class AudioReaderConstants {

    public static final String BOOK_ID = "bookId";
    public static final String USER_ID = "userId";
    /**
     * AudioReaderActivity uses this string as the intent extra key for the database name.
     */
    public static final String DB_NAME = "groupoasis.sqlite";
    public static final String BOOK_TITLE = "bookTitle";
    public static final String IMAGE_URL = "imageURL";
    public static final String USER_ACCOUNT_ID = "useraccountid";
    public static final String ORDER_NUMBER = "orderNumber";

    public static final String AUDIO_METADATA_TABLE_NAME = "AudioMetaData";
    public static final String AUDIO_ID = "audioId";
    public static final String AUDIO_TITLE = "title";
    public static final String AUDIO_DURATION = "duration";
    public static final String AUDIO_PROGRESS = "progress";
    public static final String AUDIO_CURRENT_DURATION = "currentDuration";
    public static final String AUDIO_FILEPATH = "filePath";
    public static final String AUDIO_IS_BOOKMARKED = "isbookmark";
    public static final String AUDIO_BOOKMARKED_DATE = "bookmarkUpdateDate";

    /**
     * Set in AudioReaderActivity.onCreate from StorageUtil. The values last only while the process
     * lives.
     */
    public static int bookId;
    public static String userId = "";
    public static String dbName = "";
}
