/*
 * Collects string keys, action strings, numeric codes, display labels, format patterns and file
 * names used across the app, all as interface constants.
 */
package com.zendanor.ioffline.sdk;

/**
 * Fields here are implicitly public static final compile-time constants that are inlined into each
 * using class, so a changed value takes effect only after those classes are recompiled.
 */
public interface Constants {
	
	String ACCOUNT_ID ="ACCOUNTID";
	/**
	 * ALL_BOOKS, CPBOOKACCNTID and SWITCHCONSTANT all equal 0, so a 0 alone does not tell which
	 * one is meant.
	 */
	int ALL_BOOKS=0;
	int DROPBOXBOOKACCNTID=-37;
	int CPBOOKACCNTID = 0;
	int SWITCHCONSTANT = 0;
	String CP_BOOK_INFO6="CP";
	String CPUSER_BOOK_INFO6="CP-USER";
	int NOW_READ = 2;
	String DROPBOX="DropBox";
    String MIGRATED_PDF_LIST="migrated_pdf";
    String MAIL_ATTACHMENT="Attachment";
    String LAUNCH_IPEF="ipef";
    String TEMP_IPEF="temp.ipef";
    String SOLDEBEX_LICENSE_KEY="YOUR_SOLDEBEX_LICENSE_KEY";
String DEVID = "3";
	/**
	 * Sort codes run from 0 through 14 with no gaps and each is distinct, so they can serve as
	 * indexes into a 15-entry array.
	 */
	int SORTBY_ALL=0;
	int SORTBY_YETTODOWNLOAD=1;
	int SORTBY_DOWNLOADED=2;
	int SORTBY_LIKE=3;
	int SORTBY_CATEGORY=4;
	int SORTBY_TITLE_ASC=5;
	int SORTBY_TITLE_DESC=6;
	int SORTBY_NAME_ASC=7;
	int SORTBY_NAME_DESC=8;
	int SORTBY_AUTHOR_DESC=9;
	int SORTBY_AUTHOR_ASC=10;
	int SORTBY_TIME_OF_DOWNLOAD=11;
	int SORTBY_EXPIRY=12;
	int SORTBY_MOSTREAD=13;
	int SORTBY_LASTREAD=14;
	String RESTORE_UI_PREFERENCES = "app_preferences";
	String SORT_TYPE_INTENT = "sort_order";
	String SELECTED_SHELF="sort_type";
	String SELECTED_SORT="sort_type";
	/**
	 * These are dotted action-style strings under two different package-style prefixes, and
	 * Android matches an intent action only by the exact string.
	 */
	String INTENT_REFRESH_VIEW="com.zendanor.ioffline.REFRESH_UI";
	String CONNECTION_CHANG="connection.change";
    String INTENT_OPEN_BOOK="com.zendanor.ioffline.reader";
	String INTENT_OPEN_EPUB="com.zendanor.client.android.epub.reader";
	String INTENT_OPEN_BOOK_SHELF="com.zendanor.client.android.bookstore.reader.shelf";
	String INTENT_DELETE_BOOK="com.zendanor.client.android.bookstore.deletebook";
    String INTENT_OPEN_BOOK_CATALOG="com.zendanor.client.android.bookstore.reader.catalog";
    String INTENT_URL_NOT_FOUND="com.zendanor.ioffline.refresh.urlnotfound";
	String ISLOGGEDIN="isLoggedIn";
   String KEY_BOOK_ID = "app.bookid";
	String KEY_MYBOOKSHELF_ITEM = "app.mybookshelfitem";
    String FILE_PATH = "file.path";
	String SETTINGS_KEY_APP_VERSION = "app.version";
	String SETTINGS_KEY_CATLOGS_SYNC_ANCHOR = "app.catlogs.syncanchor";
	String SETTINGS_KEY_BOOKSHEL_SYNC_ANCHOR = "app.bookshelf.syncanchor";
	String SETTINGS_KEY_CATEGORIES_SYNC_ANCHOR = "app.ategories.syncanchor";
	String SETTINGS_KEY_SERVER_URL = "server.url";
	String SETTINGS_KEY_DEVICE_LOCALID = "app.device.localid";
	String SETTINGS_KEY_PAGE_LIMIT = "app.device.catlogs.pagelimit";
	String SETTINGS_KEY_CATELOGS_PAGELIMIT = "app.device.bookshelf.pagelimit";
	String SETTINGS_KEY_APPLICATION_VERSION = "application.version";
    String SETTINGS_KEY_LOG_LEVEL = "app.log.level";
	String SETTINGS_KEY_LOCALE = "application.locale";
	String SETTINGS_KEY_SERVER_API_VERSION = "server.api.version";
	String SETTINGS_KEY_PRIVATE_KEY = "application.privatekey";
	String SETTINGS_KEY_SERVER_PAGE_CODE = "server.page.code";
	String BOOKMARK_NAVIGATION = "BOOKMARK";
	String HIGHLIGHT_NAVIGATION = "HIGHLIGHT";
	String NOTES_NAVIGATION = "NOTES";
	String ADD = "Add";
	String REMOVE = "Remove";
	String DELETE = "Delete";
	String CANCEL = "Cancel";
	String DONE = "Done";
	String SET_COLOR="setcolor";
	String SET_LISTCOLOR="listcolor";
	String SELECTED_COLOR = "color";
	/**
	 * Cover codes are the strings 1 to 5, while the color codes below are the ints 1 to 5; a
	 * String never equals an Integer, so the two sets cannot be mixed in equals checks.
	 */
	String COVER_1 = "1";
	String COVER_2 = "2";
	String COVER_3 = "3";
	String COVER_4 = "4";
	String COVER_5 = "5";
	int SPLASH=3333;
	int ADD_SHELF = 2222;
	int SELECTED_COLOR1 = 1;
	int SELECTED_COLOR2 = 2;
	int SELECTED_COLOR3 = 3;
	int SELECTED_COLOR4 = 4;
	int SELECTED_COLOR5 = 5;
	String NOW_READING = "NOW READING";
	String ALL_BOOKS_STRING = "ALL BOOKS";
	String ADD_SHELF_STRING = "+ ADD SHELF";
	String DROPBOX_SYNC = "Dropbox Sync";
    /**
     * _data is the column name that Android's media store uses for a file's path.
     */
    String URI_DATA="_data";
    String U_GUIDE_TITLE ="User Manual Ipublish Central";
    String U_GUIDE="user@12345";
    String U_GUIDE_NAME="U_GUIDE.pdf";
    String U_COVER_ART="userguide_cover_art.png";
    String BOOK_KEY_STRING = "key_string";
    String BOOK_IV_STRING = "iv_string";
    String BOOK_SIZE = "book_size";
    String BOOK_TITLE = "book_title";
    String BUNDLE_CHAPTER_INDEX = "chapter_index";
    String BUNDLE_CHAPTER_ID = "chapter_id";
    String BUNDLE_CHAPTER_PERCENT = "percentage";
	String N_URI_STRING = "content://downloads/public_downloads";
	String READER_BOOK_PATH="reader.book.path";
	String DOWNLOAD_BOOK_ID="download.book.id";

    String SERVER_ERROR="Server Error";
    String BOOKSHELF_VIEW_TYPE="mybookshelf_view";
    String DONT_SHOW_AGAIN = "dontshowagain";
    String USER_RATING_SHARED_PREF = "com.zendanor.ioffline.rating";
    String LAUNCH_COUNT = "launch_count";
    String LAUNCH = "notipef";
	String DATE_LAUNCHED_APP_RATING = "date_firstlaunch";
	String SHELF_DELETE_TITLE = "Shelf Delete";
	/**
	 * Format pattern with one %s; String.format(SHELF_DELETE_MASSAGE, "Work") gives Do you want to
	 * delete Work ?, keeping the space before the question mark.
	 */
	String SHELF_DELETE_MASSAGE = "Do you want to delete %s ?";
	String DOWNLOAD_IMAGE_TYPE = "catalog.image.type";
	String DOWNLOAD_IMAGE_URL = "catalog.image.url";
	String DOWNLOAD_ITEM_BOOK = "book.id";
	String INTENT_DOWNLOAD_BOOK = "com.zendanor.ioffline.downloadbook";
	String INTENT_DOWNLOAD_IMAGE = "com.zendanor.ioffline.downloadimage";
	String VIEW_TYPE = "view_type";
	String BOOK_DOWNLOAD_URLS = "pending_download_url";
	String UPDATE_ALL_BOOK_SHELF = "all_book_update";
    String FIRST_TIME_APP_LAUNCH_SPOTLIGHT = "com.zendanor.ioffline.spotlight";
	String RESULTANT_DAY_KEY = "resultantDay";
	String REGULAR_FONT = "fonts/OpenSans-Regular.ttf";
	String SPOTLIGHT_KEY = "spotlightKey";
	String APP_ID = "appId";
	/**
	 * INSTITUTIONAL is the string 0, not the int 0, so it matches only "0" in string comparisons.
	 */
	String INSTITUTIONAL = "0";
	String RETAILUSER = "RETAILUSER";
	String SDCARD ="-38";
    String VERSION_CODE = "googleplay_versioncode";
    String VERSION_NAME = "googleplay_versionname";
    String VERSION_PREFERENCE = "googleplay_version";
}
