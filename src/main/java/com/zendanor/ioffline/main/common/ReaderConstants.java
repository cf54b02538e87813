package com.zendanor.ioffline.main.common;

/**
 *         This File will hold all the Reader related constants use to set
 *         values for CP Intent. Those CP has to use to open our reader.
 */

public class ReaderConstants {
	/*
	 * Constants for reader call from calling Activity Please provide name of
	 * your book which you want to pass to reader using bookName== BOOK_NAME.
	 * Path will remains SDCARD. And for path variable name is
	 * INTENT_BOOK_PATH. Also you have to pass page number where you want to
	 * open your book. Variable name for that is PAGENO.
	 */
	public static final String BOOK_PATH = "/sdcard/";
	/**
	 * BOOK_PATH and BOOK_NAME are joined to give the default file the reader opens.
	 */
	public static final String BOOK_NAME = "bowker_test_pdf_book_2.pdf";

	/**
	 * PAGENO, INTENT_BOOK_PATH and INTENT_BOOK_NAME are Intent extra keys, so the caller and the
	 * reader must use the same strings.
	 */
	public static final String PAGENO = "com.zendanor.bowker.android.reader.pageno";
	public static final int RAW_BOOK_RESOURCE = 0;
	public static final String TITLE = "PDF Reader";

	/*
	 * Constant used by reader to get book path from Intent variable name is
	 * INTENT_BOOK_PATH and bookName variable name is INTENT_BOOK_NAME
	 */
	public static final String INTENT_BOOK_PATH = "com.zendanor.bowker.android.reader.bookpath";
	public static final String INTENT_BOOK_NAME = "com.zendanor.bowker.android.reader.bookname";

	/**
	 * This is the lowest window brightness Utility.setBrightness will apply; lower stored values
	 * are raised to it.
	 */
	public static final float MIN_BRIGHTNESS = 0.2f;
	public static final String PREFS_BRIGHTNESS = "pdf_brightness";
	public static final String PREFS_BRIGHTNESS_LEVEL = "brightness level";

	public static final String CONTENT_PROVIDER = "com.zendanor.xyz.android.reader.bookmark";
	/**
	 * BOOKMARK_PAGE_NUMBER has the value "PAGENO", which differs from the PAGENO extra key above.
	 */
	public static final String BOOKMARK_PAGE_NUMBER = "PAGENO";
	public static final String BOOK_ID = "bookid";
	public static final String BOOKMARK_PREFIX = "Page ";
	public static final String COVER_PAGE_PREFIX = "Cover ";
	public static final String APP_BRIGHTNESS = "app_brightness";
	public static final String LIST_ITEM_FONT = "fonts/CrimsonText-Regular.ttf";
	/**
	 * These durations are passed to the toast helpers as the duration argument.
	 */
	public static final int TOAST_SHOWTIME = 500;
	public static final int ERROR_TOAST_SHOWTIME = 1000;
	/**
	 * This value is shared by the whole process and is not saved; it starts at 0 until
	 * setBrightness is called.
	 */
	public static float brightness;

	public static void setBrightness(float brightness) {
		ReaderConstants.brightness = brightness;
	}

	public static float getBrightness() {
		return brightness;
	}

}
