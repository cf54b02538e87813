/*
 * Names and string values for analytics events, screens and their parameters, plus numeric content
 * type codes, grouped by screen or feature.
 */
package com.zendanor.ioffline.sdk;

/**
 * Interface fields are implicitly public static final; these are compile-time constants, so Java
 * copies their values into each class that uses them, and a changed value needs those classes
 * recompiled.
 */
public interface AWSStatsEventConstants {

	String USER_ID = "userId";
	
	/**
	 * AWS_APP_ID, AWS_TENANT_ID, AWS_SITE_ID and AWS_COGNITION_ID are held as strings; AWS_SITE_ID
	 * is a digit string, not an int.
	 */
	String AWS_APP_ID = "YOUR_AWS_APP_ID";
	
	String AWS_TENANT_ID = "YOUR_AWS_TENANT_ID";
	
	String AWS_SITE_ID = "47";
	
	String AWS_COGNITION_ID = "YOUR_AWS_COGNITO_IDENTITY_POOL_ID";
	String ANALYTICS_PREFS = "analytics";
	
	/**
	 * Content type codes run from 1 through 8 with no gaps, and no type uses 0.
	 */
	int TYPE_EBOOK = 1;
	
	int TYPE_AUDIOBOOK = 2;
	
	int TYPE_VIDEOBOOK = 3;
	
	int TYPE_INTERACTIVEBOOK = 4; 
	
	int TYPE_DRMPDF = 5;
	
	int TYPE_DRMEPUB = 6;
	
	int TYPE_EPUB = 7;
	
	int TYPE_PDF = 8; 
	
	String BOOK_OPEN = "bookOpen";
	String EPUB3 = "epub3";
	
	String SCREEN_NAME = "screenName";
	
	/**
	 * Has the same value, Shelf, as BOOK_SHELF below.
	 */
	String SCREEN_NAME_SHELF = "Shelf";
	
	// Catalog screen
	
	String CATALOG = "Catalog";
	
	String CATEGORY_CLICK = "catagoryClick";
	
	String CATEGORY_ITEM_CLICK = "catagoryItemClick";
	
	String SEARCH_BUTTON_CLICK = "searchButtonClick";
	
	String SEARCH_ITEM_CLICK = "searchItemClick";
	
	/**
	 * Has the same value as COMMON_SHELF_SEARCH_KEYWORD, so the two are interchangeable in string
	 * comparisons.
	 */
	String SEARCH_KEYWORD = "searchKeyword";
	String SEARCH_RSLT = "searchResult";
	String TOTAL_SEARCH_RSLT = "totalSearchResults";
	String SETTINGS_CLICK = "settingsClick";
	
	// Publisher screen
	
	String PUBLISHER_NAME = "publisherName";
	
	String PUBLISHER_SYNC_CLICK = "publisherSyncClick";
	
	String PUBLISHER_SYNC_COMPLETE = "publisherSyncComplete";
	
	String PUBLISHER_LIST_CLICK = "publisherListClick";
	
	String PUBLISHER_LIST_ITEM_CLICK = "publisherItemClick";
	
	// My Bookshelf
	
	String BOOK_SHELF = "Shelf";
	
	String COMMON_SHELF_SEARCH_BUTTON_CLICK = "shelfSearchButtonClick";
	
	String COMMON_SHELF_VIEW_CHANGE = "shelfViewChange";
	
	String COMMON_SHELF_SORT = "shelfSort";
	
	String COMMON_SHELF_SEARCH_RESULT = "shelfSearchResult";
	
	String COMMON_SHELF_SEARCH_KEYWORD = "searchKeyword";
	
	String COMMON_SHELF_SORT_ORDER = "sortOrder";
	
	String PAGE_NUMBER = "pageNumber";
	
	String DELETE_COUNT = "deleteCount";
	
	String ADD_NEW_SHELF = "shelfAdd";
	
	String ADD_BOOK_TO_SHELF = "addBookToShelf";
	
	// History items: bookmarks, highlights and notes
	
	String BOOK_MARK_CLICK = "bookmarkListItemClick";
	
	String HIGHLIGHT_CLICK = "highlightListItemClick";
	
	String NOTES_CLICK = "noteListItemClick";
	
	String NOTES = "notes";
	
	// Content downloading
	
	String BOOK_DOWNLOAD_CLICK = "bookDownloadClick";
	
	String BOOK_DOWNLOAD_COMPLETE = "bookDownloadComplete";
	
	String BOOK_DOWNLOAD_START = "bookDownloadStart";
	
	// Site login and logout
	
	String SITE_LOGIN = "siteLogin";
	
	String SITE_LOGOUT = "siteLogout";
	
	String FULL_SYNC_START = "fullSyncClick";
	
	String FULL_SYNC_COMPLETE = "fullSyncComplete";
	
	/**
	 * BOOK_MARK_ADD and BOOKMARK_ADD share one value, as do BOOK_MARK_DELETE and BOOKMARK_DELETE,
	 * so either name yields the same event string.
	 */
	String BOOK_MARK_ADD = "bookmarkAdd";
	
	String BOOKMARK_ADD = "bookmarkAdd";
	
	String BOOK_MARK_DELETE = "bookmarkDelete";
	
	String HIGHLIGHT_ADD = "highlightAdd";
	String HIGHLIGHT_DELETE = "highlightDelete";
	String BOOKMARK_DELETE = "bookmarkDelete";
	String NOTE_ADD = "noteAdd";
	String NOTES_EDIT = "noteEdit";
	String NOTE_DELETE = "noteDelete";
	
	// Reader
	
	String READER = "Reader";
	
	String PDF_READER = "PDFReader";
	
	String BOOK_OPEN_TIME = "bookOpenTime";
	
	String APP_FORE_GROUND = "appForground";
	
	String TTS_PLAY = "ttsPlay";
	String TTS_STOP = "ttsStop";
	String TTS_PLAY_SLOW = "ttsPlaySlow";
	String TTS_PLAY_FAST = "ttsPlayFast";
	String TTS_PREVIOUS = "ttsPrevious";
	String TTS_NEXT = "ttsNext";
	String TTS_CLOSE = "ttsClose";
	String TTS_PAUSE = "ttsPause";
	String TTS_RESUME = "ttsResume";
	
	/**
	 * CONTENT_PREN_COMPLETE and CONTENT_COMPLETION_PREC have different values,
	 * contentPercentCompleted and contentCompletionPercent, so they are separate keys.
	 */
	String CONTENT_PREN_COMPLETE = "contentPercentCompleted";
	
	String CONTENT_COMPLETION_PREC = "contentCompletionPercent";
	
	String CONTENT_URL = "contentUrl";
	
	String CONTENT_URL_FRAGL = "contentUrlFragment";
	
	String DISPLAY_PAGE_NUMBER = "displayPageNumber";
	
	String CONTENT_SCROLL = "contentScroll";
	
	String CONTENT_VIEW = "contentView";
	
	String INTERNAL_LINK = "internalLinkClick";
	
	String EXTERNAL_LINK = "externalLinkClick";
	
	String CONTENT_SECTION_NAME = "contentSectionName";
	
	String TOC_LIST_CLICK = "tocListClick";
	
	String BOOK_CLOSE = "bookClose"; 
}
