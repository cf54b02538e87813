/*
 * Declares the server calls for library actions: check-out, check-in, return to shelf, and
 * bookmark and highlight sync per user and book. It also holds the request parameter names and web
 * call paths. Check-out reports through a listener, while check-in returns an int that
 * LibraryThread treats as failure when it is 0.
 */
package com.zendanor.ioffline.library.main;

import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.library.listener.LibraryListener;

/**
 * This interface holds the webcall url's,used to communicate to the server and sync accordingly
 * 
 * 
 */
public interface LibrarySync {
	/**
	 * Request parameter keys. The value sent for the return type parameter is one of the two
	 * strings below.
	 */
	public static final String LIBRARY_PARAM_USERID = "uid";
	public static final String LIBRARY_PARAM_BOOKID = "bid";
	public static final String LIBRARY_PARAM_LOCALE = "local";
	public static final String LIBRARY_PARAM_RETURNTYPE = "returntype";
	public static final String LIBRARY_PARAM_DEVICEID = "deviceId" ;
	
	public final static String CHECKOUT_WEBCALL = "/webcall/checkouttitle";
	public final static String CHECKIN_WEBCALL = "/webcall/checkintitle";
	public final static String LIBRARY_PARAM_RETURNTYPESHELFVALUE = "bookshelf";
	public static final String LIBRARY_PARAM_RETURNTYPELIBRARYVALUE = "library" ;
	
	public void syncCheckOutService(BookItem mBook,LibraryListener library);
		
	public int syncCheckinService(BookItem mBook);
	
	public void syncReturnToBookShelf(String user, String bookId);
	
	public void syncLibraryUserBookmark(String user, String bookId);
	
	public void syncLibraryUserHighlights(String user, String bookId);
}
