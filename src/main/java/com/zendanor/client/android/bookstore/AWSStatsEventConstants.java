/*
 * Holds the string constants for the statistics feature: four AWS_* configuration identifiers,
 * then event names, attribute keys, screen names and attribute values, grouped by screen or
 * feature. As interface fields they are implicitly public, static and final, and as compile-time
 * constants the compiler copies their values into each class that uses them, so changing a value
 * needs those classes recompiled. Several constants under different names hold the same string.
 * Code comparing strings cannot tell such pairs apart, and a string switch using both members of a
 * pair as case labels does not compile.
 */
package com.zendanor.client.android.bookstore;

/**
 * this interface has all the ATTR required to support statistics feature
 */
public interface AWSStatsEventConstants {
    /**
     * These four are configuration identifiers, not event or attribute names, and are read as
     * plain strings.
     */
    public final static String AWS_APP_ID = "YOUR_AWS_APP_ID";
    public final static String AWS_TENANT_ID = "YOUR_AWS_TENANT_ID";
    public final static String AWS_COGNITION_ID = "YOUR_AWS_COGNITO_IDENTITY_POOL_ID";
    public final static String AWS_SITE_ID="YOUR_AWS_SITE_ID";
    /**
     * Attribute keys for touch data. GESTURE_TYPE, TOUCH_X, TOUCH_Y, SCREEN_WIDTH, SCREEN_HEIGHT
     * and DISPLAY_ORIENTATION below hold the same six strings, so either set produces identical
     * keys.
     */
    public final static String ATTR_SCREEN_WIDTH="screenWidth";
    public final static String ATTR_SCREEN_HEIGHT="screenHeight";
    public final static String ATTR_TOUCHX="touchX";
    public final static String ATTR_TOUCHY="touchY";
    public final static String ATTR_GESTURE_TYPE="gestureType";
    public final static String ATTR_ORIENTATION ="displayOrientation";
    /**
     * Stored next to ATTR_ORIENTATION, but these hold lowercase word values ("portrait",
     * "landscape"), not key names.
     */
    public final static String ATTR_ORNT_PORTRAIT="portrait";
    public final static String ATTR_ORNT_LANDSCAPE="landscape";
    public final static String GESTURE_TYPE_TOUCH="Touch";
    /**
     * "appOpen" is its own string. EVENT_APP_CLOSE, EVENT_FORE_GROUND and EVENT_BACK_GROUND
     * further down finish the app lifecycle set.
     */
    public final static String EVENT_APP_OPEN="appOpen";
    public final static String ATTR_FILESIZE="fileSize";
    public final static String ATTR_TOC_URL="tocUrl";
    public final static String ATTR_TOC_NAME="tocName";
    /**
     * "pageNumber" is separate from DISPLAY_PAGE_NUMBER ("displayPageNumber"); the two strings do
     * not match.
     */
    public final static String PAGE_NUMBER="pageNumber";
    public final static String ANALYTICS_PREFS="analytics";
    public final static String APP_UUID="appUUID";
    public final static String GESTURE_TYPE="gestureType";
    public final static String TOUCH_X="touchX";
    public final static String TOUCH_Y="touchY";
    public final static String SCREEN_WIDTH="screenWidth";
    public final static String SCREEN_HEIGHT="screenHeight";
    public final static String DISPLAY_ORIENTATION="displayOrientation";
    public final static String FILE_FORMAT="fileFormat";
    /**
     * Same string as the "bookId" prefix StorageUtil uses for its keys, but nothing in this
     * interface links the two.
     */
    public final static String BOOK_ID="bookId";
    public final static String CONTENT_URL="contentUrl";
    /**
     * Unlike most event strings here, these two carry no "Click" suffix.
     */
    public final static String PDF_EVENT_PAGE_VIEW="pageView";
    public final static String PDF_EVENT_PAGE_SCROLL="pageScroll";


    /**
     * Same strings as SITE_LOGIN and SITE_LOGOUT further down.
     */
    public final static String EVENT_LOGIN = "siteLogin";
    public final static String EVENT_LOGOUT = "siteLogout";

    /**
     * "Bookshelf" is also BOOK_SHELF, and "Catalog" is also CATALOG, further down. The "login"
     * value is all lowercase, unlike its two neighbours.
     */
    public final static String SCREEN_BOOK_SHELF = "Bookshelf";
    public final static String SCREEN_CATALOG = "Catalog";
    public final static String SCREEN_LOGIN = "login";
    public final static String SCREEN_NAME = "screenName";
    public final static String SCREEN_NAME_SHELF = "Shelf";
    public final static String EVENT_OPEN_BOOKSHELF = "bookshelfOpen";

    public final static String EVENT_APP_CLOSE = "appClose";
    /**
     * Same string as APP_FORE_GROUND further down; it differs from EVENT_APP_OPEN.
     */
    public final static String EVENT_FORE_GROUND = "appForground";
    public final static String EVENT_BACK_GROUND = "appBackground";
    /**
     * FULL_SYNC_START and FULL_SYNC_COMPLETE further down hold these same two strings.
     */
    public final static String EVENT_CLICK_SYNC = "fullSyncClick";
    public final static String EVENT_SYNC_COMPLETE = "fullSyncComplete";
    public final static String EVENT_CLICK_ABOUTUS = "aboutUsClick";
    public final static String EVENT_CLICK_PRIVACY_POLICY = "privacyPolicy";
    public final static String EVENT_CLICK_TERMS_OF_USE = "termsOfUse";
    public final static String SETTINGS_CLICK="settingsClick";
    public final static String EVENT_CLICK_CATALOG = "catalogSelectClick";
    /**
     * EVENT_CLICK_CATEGORY and CATEGORY_CLICK are the same string. CATEGORY_ITEM_CLICK near the
     * end holds a different one.
     */
    public final static String EVENT_CLICK_CATEGORY = "catagoryClick";
    public final static String CATEGORY_CLICK = "catagoryClick";
    public final static String CATALOG_SEARCH_CLICK = "catalogSearchClick";
    public final static String EVENT_ACCOUNT_NAME = "accountClick";
    public final static String ADD_NEW_SHELF = "shelfAdd";
    public final static String EVENT_FAQ = "faqClick";

    /**
     * Each of these reader setting events has a matching ATTR_ key right after it; the pairs share
     * only the word, not the string.
     */
    public final static String EVENT_FONT_SIZE_CHNAGE = "fontSizeChange";
    public final static String EVENT_FONT_TYPE_CHANGE = "fontTypeChange";
    public final static String EVENT_THEME_CHANGE = "themeChange";
    public final static String EVENT_BRIGHTNESS_CHANGE = "brightnessChange";
    public final static String EVENT_ALIGN_CHANGE = "textAlignChange";
    /**
     * Same string as TOC_LIST_CLICK further down. EVENT_TOC_ITEM_CLICK is a separate string.
     */
    public final static String EVENT_TOC_LIST = "tocListClick";
    public final static String ATTR_FONT_TYPE = "fontType";
    public final static String ATTR_FONT_SIZE = "fontSize";
    public final static String ATTR_THEME_NAME = "themeName";
    public final static String ATTR_BRIGHTNESS = "brightness";
    public final static String ATTR_ALIGN_CHANGE= "align";

    /**
     * Book lifecycle and download event names; each of these eleven strings is unique in the
     * interface.
     */
    public final static String BOOK_OPEN = "bookOpen";
    public final static String BOOK_CLOSE = "bookClose";
    public final static String BOOK_DOWNLOAD_CANCEL = "bookDownloadCancle";
    public final static String BOOK_DOWNLOAD_CLICK = "bookDownloadClick";
    public final static String BOOK_DOWNLOAD_COMPLETE = "bookDownloadComplete";
    public final static String BOOK_DOWNLOAD_START = "bookDownloadStart";
    public final static String BOOK_LONG_PRESS = "bookLongPress";
    public final static String BOOK_LONG_PRESS_OPTION = "selectOption";
    public final static String BOOK_INFO_CLICK = "bookInfoClick";
    public final static String BOOK_INFO_OPEN = "bookInfoOpen";
    public final static String READ_BOOK = "readBookClick";

    /**
     * List click events for the reader's bookmark, highlight, TOC and notes panels; the item click
     * strings for these lists are declared further down.
     */
    public final static String EVENT_TOC_BOOKMARK_LIST = "bookmarkListClick";
    public final static String EVENT_TOC_HIGHLIGHT_LIST = "highlightListClick";
    public final static String EVENT_TOC_ITEM_CLICK = "tocItemClick";
    public final static String EVENT_TOC_NOTES_LIST = "noteListClick";
    public final static String TOTAL_SEARCH_RSLT = "totalSearchResults";
    /**
     * BOOK_MARK_ADD and BOOK_MARK_DELETE further down hold these same strings.
     */
    public final static String BOOKMARK_ADD = "bookmarkAdd";
    public final static String BOOKMARK_CREATE_DATE = "createdDate";
    public final static String BOOKMARK_DELETE = "bookmarkDelete";
    public final static String HIGHLIGHT_ADD = "highlightAdd";
    public final static String HIGHLIGHT_DELETE = "highlightDelete";
    public final static String PDF_READER = "PDFReader";
    public final static String PDF_THUMBNAIL_CLICK = "viewThumbnailClick";
    public final static String NOTE_ADD = "noteAdd";
    public final static String NOTE_DELETE = "noteDelete";
    public final static String TYPE_OF_COLOR = "typeOfColor";
    public final static String TYPE = "type";
    /**
     * "userId" also appears in StorageUtil as the key for the app-wide user value; that file does
     * not reference this interface.
     */
    public final static String USER_ID="userId";
    public final static String BOOK_OPEN_TIME = "bookOpenTime";
    public final static String CONTENT_PROTECTION = "contentProtection";
    public final static String CONTENT_URL_FRAGL = "contentUrlFragment";
    public final static String DISPLAY_PAGE_NUMBER = "displayPageNumber";
    public final static String CONTENT_COMPLETION_PREC = "contentCompletionPercent";
    public final static String CONTENT_SCROLL = "contentScroll";
    public final static String CONTENT_VIEW = "contentView";
    public final static String CONTENT_SECTION_NAME = "contentSectionName";
    public final static String CONTENT_PREN_COMPLETE = "contentPercentCompleted";
    /**
     * "epub3" differs from EPUB3_READER ("epub3Reader"), so the two cannot stand in for each
     * other.
     */
    public final static String EPUB3 = "epub3";
    public final static String PUBLISHER_LIST_CLICK = "publisherListClick";
    public final static String PUBLISHER_LIST_ITEM_CLICK = "publisherItemClick";
    public final static String PUBLISHER_SYNC_CLICK = "publisherSyncClick";
    public final static String PUBLISHER_SYNC_COMPLETE = "publisherSyncComplete";
    /**
     * The two book info screen names differ only in their prefix; BOOKSHELF_INFO_NAME does not
     * match BOOK_SHELF.
     */
    public final static String CATALOG_INFO_NAME = "CatalogBookInfo";
    public final static String BOOKSHELF_INFO_NAME = "BookshelfBookInfo";
    public final static String ENHANCED_MEDIA_TABLE = "mediaTableClick";
    public final static String ENHANCED_MEDIA_QUIZ = "mediaQuizClick";
    public final static String ENHANCED_MEDIA_VIDEO = "mediaVideoClick";
    public final static String ENHANCED_MEDIA_IMAGE = "mediaImageClick";
    public final static String ENHANCED_MEDIA_ALL = "mediaAllClick";
    public final static String ENHANCED_IMAGE_PREVIEW = "imagePreview";
    public final static String ENHANCED_VIDEO_PREVIEW = "videoPreview";
    public final static String ENHANCED_TABLE_PREVIEW = "tablePreview";
    public final static String ENHANCED_QUIZ_PREVIEW = "quizPreview";
    public final static String ENHANCED_READER ="enhancedReader";
    public final static String ENHANCED_PERSONALIZATION = "personalizationClick";
    /**
     * Duplicates EVENT_FORE_GROUND.
     */
    public final static String APP_FORE_GROUND = "appForground";
    public final static String EPUB3_READER = "epub3Reader";

    /**
     * Duplicates BOOKMARK_ADD and BOOKMARK_DELETE. BOOK_MARK_CLICK, unlike them, is unique.
     */
    public final static String BOOK_MARK_ADD = "bookmarkAdd";
    public final static String BOOK_MARK_DELETE = "bookmarkDelete";
    public final static String BOOK_MARK_CLICK ="bookmarkListItemClick";
    /**
     * Duplicates EVENT_LOGIN and EVENT_LOGOUT.
     */
    public final static String SITE_LOGIN = "siteLogin";
    public final static String SITE_LOGOUT = "siteLogout";
    public final static String INTERNAL_LINK = "internalLinkClick";
    public final static String EXTERNAL_LINK = "externalLinkClick";
    /**
     * Same string as COMMON_SHELF_SEARCH_KEYWORD further down. SEARCH_RSLT ("searchResult")
     * differs from TOTAL_SEARCH_RSLT ("totalSearchResults").
     */
    public final static String SEARCH_KEYWORD  = "searchKeyword";
    public final static String SEARCH_NO_OF_RESULTS = "noOfResults";
    public final static String SEARCH_BUTTON_CLICK = "searchButtonClick";
    public final static String SEARCH_RSLT = "searchResult";
    public final static String SEARCH_ITEM_CLICK = "searchItemClick";

    /**
     * Duplicates EVENT_CLICK_SYNC and EVENT_SYNC_COMPLETE.
     */
    public final static String FULL_SYNC_START = "fullSyncClick";
    public final static String FULL_SYNC_COMPLETE = "fullSyncComplete";


    /**
     * "Reader" differs from PDF_READER and EPUB3_READER, and CATALOG duplicates SCREEN_CATALOG.
     */
    public final static String READER = "Reader";
    public final static String CATALOG = "Catalog";
    public static final String PUBLISHER_NAME = "publisherName";
    public final static String INST_ID = "institutionId";

    /**
     * "bookshelfSort" is an event name. The sort direction attribute is BOOKSHELF_SORT_ORDER,
     * declared just below.
     */
    public final static String BOOKSHELF_SORT = "bookshelfSort";
    public final static String ADD_BOOK_TO_SHELF = "addBookToShelf";
    public final static String DELETE_COUNT = "deleteCount";

    public final static String BOOKSHELF_VIEW_CHANGE = "bookshelfViewChange";
    public final static String BOOKSHELF_SEARCH_CLICK = "bookshelfSearchClick";
    public final static String CATALOG_SEARCH_RESULT = "catalogSearchResult";
    public final static String BOOKSHELF_SEARCH_RESULT = "bookshelfSearchResult";
    /**
     * BOOKSHELF_SORT_ORDER and SORT_ORDER are the same string, so the bookshelf and the catalog
     * share one sort order key.
     */
    public final static String BOOKSHELF_SORT_ORDER = "sortOrder";
    public final static String SORT_ORDER = "sortOrder";
    public final static String CATALOG_SORT = "catalogSort";
    public final static String CATALOG_VIEW_CHANGE = "catalogViewChange";
    public final static String HIGHLIGHT_CLICK = "highlightListItemClick";
    /**
     * "highlighEdit" differs from READER_HIGHLIGHT_EDIT ("highlightEditClick"), so they are two
     * separate events.
     */
    public final static String HIGHLIGH_EDIT = "highlighEdit";
    /**
     * Same "notes" string as READER_NOTE further down.
     */
    public final static String NOTES = "notes";
    public final static String NOTES_CLICK = "noteListItemClick";
    public final static String NOTES_EDIT = "noteEdit";
    public final static String TOC_LIST_CLICK = "tocListClick";
    /**
     * Duplicates SCREEN_BOOK_SHELF.
     */
    public final static String BOOK_SHELF = "Bookshelf";
    public final static String CATEGORY_ITEM_CLICK = "catagoryItemClick";

    /**
     * Two values for the reader page layout; neither matches any other constant.
     */
    public final static String READER_HOR_PAGE_LAYOUT = "horizontalScroll";
    public final static String READER_VER_PAGE_LAYOUT = "verticalScroll";

    /**
     * Short attribute keys; each string is unique here.
     */
    public final static String IP = "ip";
    public final static String BATTERY = "battery";


    /**
     * Reader layout and highlight action names. READER_HIGHLIGHT ("highlights") is plural and
     * differs from the HIGHLIGHT_ADD and HIGHLIGHT_CLICK strings.
     */
    public final static String READER_SINGLE_PAGE_NAVIGATION = "singlePageLayout";
    public final static String READER_DOUBLE_PAGE_NAVIGATION = "doublePageLayout";
    public final static String READER_HIGHLIGHT_COLOR = "highlightColorSelect";
    public final static String READER_HIGHLIGHT_CANCEL = "highlightCancelClick";
    public final static String READER_HIGHLIGHT_EDIT = "highlightEditClick";
    /**
     * Shelf search strings. COMMON_SHELF_SEARCH_KEYWORD repeats SEARCH_KEYWORD; the other three
     * are unique.
     */
    public final static String COMMON_SHELF_SEARCH_RESULT = "shelfSearchResult";
    public final static String COMMON_SHELF_SEARCH_BUTTON_CLICK = "shelfSearchButtonClick";
    public final static String COMMON_SHELF_VIEW_CHANGE = "shelfViewChange";
    public final static String COMMON_SHELF_SEARCH_KEYWORD = "searchKeyword";
    public final static String READER_HIGHLIGHT = "highlights";

    /**
     * Same "notes" string as NOTES. The three click strings after it have no other copies.
     */
    public final static String READER_NOTE = "notes";
    public final static String READER_NOTE_COLOR = "noteColorSelect";
    public final static String READER_NOTE_CANCEL = "noteCancelClick";
    public final static String READER_NOTE_EDIT = "noteEditClick";

    /**
     * Together with BOOK_MARK_CLICK these complete the bookmark actions; both strings are unique.
     */
    public final static String READER_BOOKMARK_EDIT = "bookmarkEditClick";
    public final static String READER_BOOKMARK_CANCEL = "bookmarkCancelClick";

    /**
     * Text-to-speech control events, one per player action; all nine strings are unique.
     */
    public final static String TTS_CLOSE = "ttsClose";
    public final static String TTS_STOP = "ttsStop";
    public final static String TTS_PLAY = "ttsPlay";
    public final static String TTS_PLAY_FAST = "ttsPlayFast";
    public final static String TTS_PLAY_SLOW = "ttsPlaySlow";
    public final static String TTS_PAUSE = "ttsPause";
    public final static String TTS_RESUME = "ttsResume";
    public final static String TTS_NEXT = "ttsNext";
    public final static String TTS_PREVIOUS = "ttsPrevious";
}
