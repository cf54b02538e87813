/*
 * Shared constants for the reader activities: Intent extra keys, preference names, theme and
 * reader-mode codes, timings and asset paths. ReaderBase passes mode codes 1 to 4 to
 * EPUBManager.setReaderMode. ReadingModeDialog relies on the first three codes matching its list
 * rows.
 */
package com.zendanor.ioffline.epubreader.activity;

/**
 * This class would contain static definitions of all the constants used by the
 * components of PDF reader
 * 
 */
public class ReaderConstants {

	
	public static final String 	CONTENT_PROVIDER = "com.zendanor.aaos.android.bookstore.reader.epub.provider";
	
	public static final int READER_THEME_WHITE = 0; 
	public static final int READER_THEME_SEPIA = 1;
	public static final int READER_THEME_BLACK = 2;
	
	/**
	 * ReadingModeDialog builds these as list position plus one, so its row order must match 1, 2
	 * and 3 here.
	 */
	public static final int READER_MODE_VERTICAL = 1;
	public static final int READER_MODE_HORIZONTAL = 2;
	public static final int READER_MODE_TWOPAGE = 3;
	public static final int READER_MODE_ONEPAGE = 4;
	
	
	public static final int NVIGATION_VERTICAL = 4;
	public static final int NVIGATION_HORIZONTAL = 5;
	
	
	public static final String ENHANCED_TOC_LAST_OPENED_GROUP = "enhanced_last_opend_group";
	
	public static final String ENHANCED_LAST_SELECTED_CHILD_PARENT = "selected_child_parent";
	public static final String ENHANCED_LAST_SELECTED_CHILD = "selected_child";
	public static final String BUNDLE_CHAPTER_ID = "chapter_id";
	public static final String EPUB_BOOK_SETTING = "EpubBookSettings";
	public static final String READER_THEME = "reader_theme";
	public static final String BOOK_NAME = "bookname";
	public static final String BOOK_ID = "bookid";
	public static final String BOOK_LASTPAGE = "Lastpage";
	public static final String BOOK_PATH = "/sdcard/";
	public static final String PAGENO = "com.zendanor.bowker.android.reader.pageno";
	public static final String LIST_ITEM_FONT ="fonts/CrimsonText-Regular.ttf";
	/**
	 * Key for the chapter position extra; its presence also makes ReaderBase try restoring from a
	 * synced page first.
	 */
	public static final String BUNDLE_CHAPTER_INDEX = "chapter_index";
	/**
	 * Key for the percent extra, used only when no synced page is found.
	 */
	public static final String	LAST_PERCENT = "last_percent";
	public static final String	BOOK_FONT_SIZE = "fontsize";
	public static final String	BOOK_FONT_STYLE = "fontstyle";
	/**
	 * Key for the int reader-mode extra, read with vertical as the default.
	 */
	public static final String READER_MODE = "Reader_Mode";
	public static final String APP_BRIGHTNESS = "app_brightness";
	// =========Preferences constants====================
	public static final String READER_SETTING = "Reader_Setting";
	public static final String PREFS_BRIGHTNESS = "booknamebrightness";
	public static final String PREFS_BRIGHTNESS_LEVEL = "booknamebrightness level";
	// Intent
	public static final String INTENT_BOOK_NAME = "com.zendanor.bowker.android.reader.bookname";
	public static final String INTENT_BOOK_PATH = "com.zendanor.bowker.android.reader.bookpath";
	// Message and Title string
	public static final String TITLE =  "PDF Reader";
	public static final String	BOOKMARK_PREFIX= "Page No ";
	public static final int ERROR_TOAST_SHOWTIME = 1000;
	public static final int TOAST_SHOWTIME = 500;
	// =========Bookmark constants===================
	public static final String	BOOKMARK_PAGE_NUMBER = "PAGENO";
	
	// Brightness/dimness level
	public static final float MIN_BRIGHTNESS =  0.2f;
	
	
	}
