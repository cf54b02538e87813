/*
 * Defines the callbacks a screen implements to follow check-in, check-out and return-to-shelf
 * actions, for a single BookItem or for arrays of strings. It also holds the message type codes
 * and format templates that Library turns into dialog text.
 */
package com.zendanor.ioffline.library.listener;

import com.zendanor.ioffline.db.model.BookItem;

/**
 * This interface is for listening to Library Actions
 * like 
 * @oncheckoutStart
 * @oncheckinStart
 * @oncheckoutFinish
 * @oncheckinFinish
 * 
 */
public interface LibraryListener {
	/**
	 * These two are passed as the type argument of onCheckinCheckoutFailed. They are a separate
	 * set from the message type codes below, so their values may overlap those codes.
	 */
	public static final int LIBRARY_CHECKIN_ERROR = 1;
	public static final int LIBRARY_CHECKOUT_ERROR = 2;
	/**
	 * Message type codes handled by Library.setLibraryMessage. Each code used there is a switch
	 * case label, so two codes that both appear in that switch must keep distinct values or it
	 * will not compile.
	 */
	public static final int LiBRARY_BOOK_DELETE_MESSAGE_TYPE = 5;
	public static final int LiBRARY_BOOK_REMOVE_MESSAGE_TYPE = 9;
	public static final int LIBRARY_BOOK_ADDED_MESSAGE_TYPE = 7;
	public static final int LIBRARY_BOOK_ALREADY_EXIST_TYPE = 1;
	public static final int CHECKOUT_ERROR_MESSAGE_TYPE = 0;
	public static final int LIBRARY_DOWNLOAD_ERROR_MESSAGE_TYPE = 2;
	public static final int CHECKIN_ERROR_MESSAGE_TYPE = 3;
	public static final int DEFAULT_MESSAGE = 4;

	public static final int CP_BOOK_ALREADY_EXIST_TYPE = 11;
	public static final int BOOK_DELETE_MESSAGE_TYPE = 6;
	public static final int BOOK_REMOVE_MESSAGE_TYPE = 8;
	public static final int BOOK_DOWNLOAD_ERROR_TYPE = 10;
	
	/**
	 * Templates filled with String.format by Library. LIBRARY_BOOK_ALREADY_EXIST takes the user
	 * name; most others take the quoted book name. BOOK_DELETE_MESSAGE takes a verb, then the
	 * book, e.g. Would you like to remove "Tom's" book ?
	 */
	public static final String LIBRARY_BOOK_ALREADY_EXIST =" %s is already reading this eBook on this device, please delete it and try again.";
	public static final String CHECKOUT_ERROR_MESSAGE = "You have already checked out this eBook in a separate device. Please check in and try again";
	public static final String LIBRARY_DOWNLOAD_ERROR_MESSAGE ="Unable to complete the download of your eBook. Please check if you have checked out this eBook on any other devices, and try again";
	public static final String LIBRARY_BOOK_ADDED_MESSAGE=" %s successfully added to your device. For removing book, long tap on cover.";
	public static final String LIBRARY_BOOK_DELETE="Would you like to return %s book to online shelf ?.";
	public static final String BOOK_DELETE_MESSAGE="Would you like to %s %s book ?";
	public static final String CHECKIN_ERROR_MESSAGE ="Unable to return this eBook now. Please try again later.";
	public static final String BOOK_DOWNLOAD_ERROR = "Download Failed for book %s \n \n   %s";
	public static final String CP_BOOK_ALREADY_EXIST = " %s book is already available in shelf.";
	public void oncheckinStart(BookItem mBook);
	
	public void oncheckoutStart(BookItem mBook);
	
	public void oncheckinFinish(BookItem mBook);
	
	public void oncheckoutFinish(BookItem mBook);
	
	public void oncheckinStart(String[] myBook);
	
	public void oncheckoutStart(String[] myBook);
	
	public void oncheckinFinish(String[] myBook);
	
	public void oncheckoutFinish(String[] myBook);

	/**
	 * In the shown callers, type is LIBRARY_CHECKIN_ERROR or LIBRARY_CHECKOUT_ERROR.
	 */
	public void onCheckinCheckoutFailed(BookItem myBook, int type);

	public void onReturnToBookShelfFinish(BookItem mBook);
	
	public void onReturnToBookShelfStart(BookItem mBook);
	
	public void onReturnToBookShelfFinish(String[] myBooks);
	
	public void onReturnToBookShelfStart(String[] myBooks);
	
	public boolean isLibraryBook(BookItem mBook);

}
