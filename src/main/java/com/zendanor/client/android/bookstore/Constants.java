/*
 * Collects, in one interface, the string keys and integer codes the bookstore client passes
 * around: broadcast intent actions, intent extras, JSON error messages, settings and preference
 * keys, product type names, sort codes and analytics event names. The interface has no methods, so
 * a class either implements it to use the names unqualified or refers to them as Constants.NAME.
 * Every value is a compile-time constant, so it is inlined into each class that uses it, and a
 * changed value only takes effect in classes that are rebuilt.
 */
package com.zendanor.client.android.bookstore;

/**
 * Fields of an interface are implicitly public, static and final, so entries written with and
 * without those modifiers behave the same.
 */
public interface Constants {

	public static final int CPBOOKACCNTID = 0;

	// Intents
	String INTENT_UNZIPPING_ERROR = "unzippingerror";
	String CLOSE_DEVICE_TIME_STAMP = "CloseDeviceTimeStamp";

	/**
	 * These action strings share the prefix com.zendanor.ebindia.android, which differs from this
	 * package name, so they are not derived from it and a receiver's filter must spell them out
	 * exactly.
	 */
	String INTENT_LOAD_BOOKSHELF_VIEW = "com.zendanor.ebindia.android.bookstore.refresh.bookshelf";
	String INTENT_REFRESH_VIEW = "com.zendanor.ebindia.android.bookstore.refresh.ui";
	String INTENT_URL_NOT_FOUND = "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound";
	/**
	 * Unlike its neighbours, this action sits under the epub prefix rather than bookstore.
	 */
	String INTENT_OPEN_EPUB = "com.zendanor.ebindia.android.epub.reader";
	String INTENT_OPEN_BOOK_SHELF = "com.zendanor.ebindia.android.bookstore.reader.shelf";
	String INTENT_OPEN_BOOK_CATALOG = "com.zendanor.ebindia.android.bookstore.reader.catalog";
	String INTENT_DELETE_BOOK = "com.zendanor.ebindia.android.bookstore.deletebook";
	String INTENT_DOWNLOAD_BOOK = "com.zendanor.ebindia.android.bookstore.downloadbook";
	String INTENT_DOWNLOAD_IMAGE = "com.zendanor.ebindia.android.bookstore.downloadimage";
	String INTENT_DOWNLOAD_IMAGESHELF = "com.zendanor.ebindia.android.bookstore.downloadimageshelf";
	String CONNECTION_CHANG = "com.zendanor.ebindia.android.bookstore.activity.connection.change";
	/**
	 * This action and INTENT_UNZIPPING_ERROR are bare words without the dotted prefix the other
	 * actions use.
	 */
	String INTENT_DEAUTHORIZE = "deauthorize";

	// VIEW_TYPE
	String VIEW_TYPE = "view_type";
	String DEVICE_LIMIT_EXCEED = "device_limit_exceeded";
	String DEVICE_REVOKED = "device_revoked";
	/**
	 * The last dotted segment of this value equals DOWNLOAD_LIMIT_JSON_ERROR_MESSAGE, yet the two
	 * strings are not equal: "download_limit_exceeded".equals(BOOK_DOWNLOAD_LIMIT_EXCEEDED) is
	 * false while BOOK_DOWNLOAD_LIMIT_EXCEEDED.endsWith(DOWNLOAD_LIMIT_JSON_ERROR_MESSAGE) is
	 * true.
	 */
	String BOOK_DOWNLOAD_LIMIT_EXCEEDED = "ipc.webcall.error.download_limit_exceeded";
	String BOOKSHELF_VIEW_TYPE = "mybookshelf_view";

	// JSON error Messages
	String DOWNLOAD_LIMIT_JSON_ERROR_MESSAGE = "download_limit_exceeded";
	String PRODUCT_NOT_SUB_JSON_ERROR_MESSAGE = "product_not_subscribed";

	/**
	 * These are readable messages rather than keys, and string comparison is exact, so
	 * MAX_DEVICE_LIMIT only matches text that has the space before the exclamation mark.
	 */
	public static final String INVALID_USER = "Invalid user credentials";
	public static final String MAX_DEVICE_LIMIT = "Maximum device limit exceeded !";
	public static final String SERVER_ERROR = "Server Error";
	/**
	 * DEVICE_TIME_STAMP and CLOSE_DEVICE_TIME_STAMP are separate keys, so a value stored under one
	 * is not found under the other.
	 */
	public static final String DEVICE_TIME_STAMP = "DeviceTimeStamp";
	public static final String SERVER_TIME_STAMP = "ServerTimeStamp";

	// MetaType and MetaValue
	String META_TYPE = "metatype";
	String META_VALUE = "metavalue";
	/**
	 * CPUSER_BOOK_INFO6 and CP_BOOK_INFO6 differ only by the -USER suffix;
	 * startsWith(CP_BOOK_INFO6) is true for both values, so only an exact equals tells them apart.
	 */
	String CPUSER_BOOK_INFO6 = "CP-USER";
	String CP_BOOK_INFO6 = "CP";

	// Download Manager
	public static final String DOWNLOAD_BOOK_ID = "download.book.id";
	public static final String DOWNLOAD_ITEM_BOOK = "book.id";
	public static final String FILE_PATH_BSA = "filepathbsa";
	public static final String FILE_PATH = "file.path";
	public static final String DOWNLOAD_IMAGE_URL = "catalog.image.url";
	public static final String DOWNLOAD_IMAGE_TYPE = "catalog.image.type";

	public static final String APP_ID = "appId";

	// DownloadManager getColumnIndex
	public static final String URI_DATA = "_data";
	/**
	 * Content URI of the Android download provider's public downloads, kept as a String, so it
	 * must go through Uri.parse before it can be queried.
	 */
	public static final String N_URI_STRING = "content://downloads/public_downloads";
	/**
	 * Kept as a String rather than an int so it can be passed straight to
	 * ServiceClient.getSubCategories(String parentId).
	 */
	public static final String DEFAULT_PARENT_ID = "0";

	// Extra
	public static final String KEY_BOOK_ID = "app.bookid";
	/**
	 * The value is the literal text ReaderConstants.BOOK_ID, not a reference to any field of that
	 * name.
	 */
	String READER_CONSTANTS_BOOK_ID = "ReaderConstants.BOOK_ID";
	public static final String KEY_MYBOOKSHELF_ITEM = "app.mybookshelfitem";
	String READER_BOOK_PATH = "reader.book.path";
	String BOOK_SIZE = "book_size";

	// Settings

	public static final String SETTINGS_KEY_DEVICE_LOCALID = "app.device.localid";
	public static final String SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR = "app.bookshelf.syncanchor";
	/**
	 * Names and values cross here: SETTINGS_KEY_CATELOGS_PAGELIMIT holds the bookshelf page-limit
	 * key while SETTINGS_KEY_PAGE_LIMIT holds the catalogs one, so pick by the string value, not
	 * by the constant name.
	 */
	public static final String SETTINGS_KEY_CATELOGS_PAGELIMIT = "app.device.bookshelf.pagelimit";
	public static final String SETTINGS_KEY_LOCALE = "application.locale";
	public static final String SETTINGS_KEY_APP_VERSION = "app.version";
	public static final String SETTINGS_KEY_SERVER_API_VERSION = "server.api.version";
	public static final String SETTINGS_KEY_LOG_LEVEL = "app.log.level";
	public static final String SETTINGS_KEY_PAGE_LIMIT = "app.device.catlogs.pagelimit";
	public static final String SETTINGS_KEY_CATEGORIES_SYNC_ANCHOR = "app.ategories.syncanchor";
	public static final String SETTINGS_KEY_CATLOGS_SYNC_ANCHOR = "app.catlogs.syncanchor";
	public static final String SETTINGS_KEY_SERVER_URL = "server.url";
	/**
	 * Despite the URL in its name, the key text is server.cp.siteId.
	 */
	public static final String SETTINGS_KEY_SERVER_CP_URL = "server.cp.siteId";
	public static final String SETTINGS_KEY_SHOW_BUY_BUTTON = "display.buy";
	public static final String SETTINGS_KEY_PRODUCT_URL = "product.url";
	public static final String SETTINGS_KEY_PRIVATE_KEY = "privatekey";
	public static final String SETTINGS_KEY_LOGIN_URL = "login.url";
	public static final String ARTICLE_HASHMAP = "article_settings";

	String IS_TRACK_HIGHLIGHTED = "isTrackHighlighted";

	// Prefs
	// User Details
	public static final String PREFS_USER_NAME = "UserName";
	public static final String PREFS_PASSWORD = "Password";
	public static final String PREFS_USER_NAME_USER = "";
	public static final String PREFS_ACCOUNT_NAME = "account";
	public static final String PREFS_PREV_ACCOUNT_NAME = "previousaccount";

	public static final String FIRST_RUN = "firstrun";

	// Prefs
	public static final String PREFS = "prefs";
	public static final String ANALYTICS_PREFS = "analytics";

	public static final String ALL_BOOKS_STRING = "ALL BOOKS";
	public static final String BACK_ISSUE = "BACK ISSUE";
	public static final String AHEADOFPRINT = "AOP";
	public static final String CURRENT_ISSUE = "currentissue";
	public static final String MIGRATED_PDF_LIST = "migrated_pdf";

	// Download Task;
	public static final String PRODUCT_TYPE_DOCUMENTS = "DOCUMENTS";
	public static final String PRODUCT_TYPE_VIDEOS = "VIDEOS";
	public static final String PRODUCT_TYPE_EBOOK = "E-BOOK";
	public static final String PRODUCT_TYPE_PDF = "PDF";
	public static final String PRODUCT_TYPE_SCORM = "SCORM";
	public static final String TEMP_IPEF = "temp.ipef";
	public static final String SCORM_PACKAGE_PATH = "scormPackagePath";
	public static final String CHECK_PUBLISHER = "not_belongs_publisher";
	public static final String ARTICLE_CONNECTION_CHANG = "article_no_connection";
	public static final String ARTICLE_URL_NOT_FOUND = "article_urlnot_found";
	public static final String ARTICLE_DOWNLOADING = "article_downloading";
	public static final String BOOK_DOWNLOAD_IN_DETAIL = "book_detail_activity_download";
	public static final String BK_STRING = "BK_string";
	public static final String LAUNCH = "notipef"; // Don't launch ipef if
													// this value set
	public static final String BOOK_TITLE = "book_title";
	public static final String PRODUCT_TYPE_JOURNAL = "JOURNAL";
	public static final String PRODUCT_TYPE_ISSUE = "ISSUE";
	public static final String PRODUCT_TYPE_VOLUME = "VOLUME";
	public static final String PRODUCT_TYPE_ARTICLE = "ARTICLE";
	public static final String JOURNAL_ID = "JOURNAL_ID";
	public static final String JOURNAL_NAME = "JOURNAL_NAME";
	/**
	 * Content-type sort codes 11 to 14 collide with none of the SORTBY codes below (0 to 10, 20,
	 * 21, 40, 41, 77), so one int can hold a code from either group and a single switch can tell
	 * them apart.
	 */
	public static final int SORT_BY_E_BOOKS = 11;
	public static final int SORT_BY_JOURNALS = 12;
	public static final int SORT_BY_VIDEO_BOOK = 13;
	public static final int SORT_BY_ARTICLE = 14;
	public static final String ARTICLE_ID = "articleid";
	public static final int SORTBY_ALL = 0;
	public static final int SORTBY_LIKE = 3;
	public static final int SORTBY_DOWNLOADED = 2;
	public static final int SORTBY_YETTODOWNLOAD = 1;
	/**
	 * Ascending and descending pairs are not ordered alike: title is 5 ascending and 6 descending,
	 * name 7 and 8, published date 40 and 41, but author is 10 ascending and 9 descending.
	 */
	public static final int SORTBY_TITLE_ASC = 5;
	public static final int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
	public static final int SORTBY_TITLE_DESC = 6;
	public static final int SORTBY_NAME_ASC = 7;
	public static final int SORTBY_NAME_DESC = 8;
	public static final int SORTBY_RECENT = 77;
	public static final int SORTBY_CATEGORY = 4;
	public static final int SORTBY_AUTHOR_DESC = 9;
	public static final int SORTBY_AUTHOR_ASC = 10;
	public static final int SORTBY_INSTITUTIONAL_BOOK = 20;
	public static final int SORTBY_PUBLISHED_DATE_ASC = 40;
	public static final int SORTBY_PUBLISHED_DATE_DSC = 41;
	public static final int SPLASH = 3333;
	public static final String BUNDLE_CHAPTER_INDEX = "chapter_index";
	public static final String BUNDLE_CHAPTER_ID = "chapter_id";
	public static final String BUNDLE_CHAPTER_PERCENT = "percentage";
	public static final String SEARCHED_STRING = "searchedString";

	// Play State
	public static final String PLAYER_POSITION = "playerPosition";
	public static final String TRACK_DURATION = "trackDuration";
	public static final String CURRENT_VIDEO_URL = "currentVideoUrl";
	public static final String TRACK_POSITION = "trackPosition";
	public static final String LAST_PLAY_STATE = "lastPlayState";
	public static final String NEXT_RATING_TIME = "nextRatingTime";
	public static final String RATING_PREF = "ratingPref";

	// Flurry Constants
	public static final String FLURY_API_KEY = "YOUR_FLURRY_API_KEY";
	public static final String FLURRY_LOGIN = "LOGIN";
	public static final String FLURRY_NEW_ACCOUNT = "NEW_ACCOUNT_CLICKED";
	public static final String FLURRY_BOOK_DOWNLOAD = "BOOK_DOWNLOAD";
	public static final String FLURRY_NEW_USER_ID = "NEW_USER_ID";
	public static final String FLURRY_BOOK_ID = "BOOK_ID";
	public static final String FLURRY_USER_ID = "USER_ID";

	// email attachment msg
	public static final String MAIL_ATTACHMENT = "Attachment";

	public static final String VIDEO_BOOK_ID = "id";
	public static final String VIDEO_BOOK_NAME = "name";
	public static final String LAUNCH_IPEF = "ipef";
	public static final String BOOK_NAME = "book-name";
	public static final String HTTP = "http://";

	public static final String VERSION_PREFERENCE = "googleplay_version";
	public static final String VERSION_NAME = "googleplay_versionname";
	public static final String VERSION_CODE = "googleplay_versioncode";
	public static final String USER_ID = "uid";
	
	/**
	 * Key names for a book's initialisation-vector and key strings; the constants hold only the
	 * names, not the values.
	 */
	public static final String BOOK_IV_STRING = "iv_string";
	public static final String BOOK_KEY_STRING = "key_string";
	public static final String BOOK_DOWNLOAD_URLS = "pending_download_url";

	public final static String SORT_TYPE_INTENT = "sort_order";

	/**
	 * TYPE_OF_BOOK is lower-case article while PRODUCT_TYPE_ARTICLE is ARTICLE; String.equals
	 * treats them as different and only equalsIgnoreCase matches them.
	 */
	public static final String TYPE_OF_BOOK = "article";
	public static final String UPDATE_ALL_BOOK_SHELF = "all_book_update";

}
