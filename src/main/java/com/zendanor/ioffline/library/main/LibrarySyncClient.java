/*
 * Carries out library sync calls through the bookstore ServiceClient; only check-in and check-out
 * do work. Check-in first pushes offline bookmarks and highlights, then sends the check-in and
 * turns the reply into an int for LibraryThread, where nonzero means done. Check-out passes the
 * listener on to the client and returns nothing.
 */
package com.zendanor.ioffline.library.main;

import android.content.Context;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.library.libparser.LibraryResponse;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.ServiceClient;

import java.text.ParseException;

/**
 * This class sync's with the server which consists of both checkin and checkouts services.
 * 
 * 
 */
public class LibrarySyncClient implements LibrarySync {
	/**
	 * Obtained once in the constructor from BookstoreClient.getInstance.
	 */
	private ServiceClient mBookStoreClient;

	/**
	 * syncCheckinService casts this to IoffLineShelf for its expiry check. Any other context type
	 * throws ClassCastException there, and that exception is not caught.
	 */
	private Context mContext;

	/**
	 * constructor for creating new instance. 
	 * @param mContext
	 */
	LibrarySyncClient(Context mContext) {
		mBookStoreClient = BookstoreClient.getInstance(mContext);
		this.mContext = mContext;
	}

	/**
	 * Syncs offline bookmarks and highlights, then checks the book in.
	 * A failed check-in still counts as done when the book has expired.
	 */
	@Override
	public int syncCheckinService(BookItem mBook) {
		try {
			boolean isDrmExpired = false;
			// A failure while syncing bookmarks or highlights is only printed, so the check-in
			// request still goes ahead.
			try {
				mBookStoreClient.syncOfflineBookMarks(mBook);
				mBookStoreClient.syncOfflineHighlights(mBook);
				
			} catch (BookstoreException e) {
				e.printStackTrace();
			}			

			LibraryResponse mLibraryResponse = mBookStoreClient
					.syncCheckinRequest(mBook);

			int status = mLibraryResponse.getStatus();
			int invalidId = mLibraryResponse.getInvalidCheckinId();
			Logger.debug(this.getClass(),"inavlid checkin id is" +invalidId);
	        // Example: server status 0 and isExpired returning 0 gives 1, so LibraryThread reports
	        // success. A ParseException from the expiry check leaves the result 0.
	        if(status == 0){
	        	try {
	        		IoffLineShelf mShelf = (IoffLineShelf)mContext;
					isDrmExpired = (mShelf.isExpired(mBook)==0)?true:false;
					
					if(isDrmExpired){
						return 1;
					}
				} catch (ParseException e) {
				}
	         }
			// Any other status passes through unchanged. A LibraryException anywhere above yields
			// 0.
			return status;
		} catch (LibraryException e) {
			e.printStackTrace();
         }
		return 0;
	}

	@Override
	public void syncCheckOutService(BookItem mBook, LibraryListener library) {
		try {
			// Only LibraryException is caught here; other exceptions propagate to the caller.
			mBookStoreClient.syncCheckoutRequest(mBook, library);
		} catch (LibraryException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method and the two below do nothing.
	 */
	@Override
	public void syncReturnToBookShelf(String user, String bookId) {

	}

	@Override
	public void syncLibraryUserBookmark(String user, String bookId) {

	}

	@Override
	public void syncLibraryUserHighlights(String user, String bookId) {

	}
}
