/*
 * Holds the shared state for library actions. It starts check-ins on a background LibraryThread
 * and check-outs through LibrarySync, and builds the single pending message that dialogs show.
 * Callers set the user and book name, then call setLibraryMessage with a type code; getMessage and
 * getMessageType return that text and code until another call replaces them or DEFAULT_MESSAGE
 * clears them. The instance comes from LibraryFactory, so this message state is shared by callers
 * that obtain it there.
 */
package com.zendanor.ioffline.library.main;

import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.library.db.LibraryDB;
import com.zendanor.ioffline.library.listener.LibraryListener;

/**
 * This class helps the user , to perform some library services like 
 * @checkin,@checkout and used to syncup the book marks and highlights
 *  
 *
 */
public class Library{
	/**
	 * A null message with type -1 means nothing is pending; DEFAULT_MESSAGE restores this state.
	 */
	private String pendingMessage = null;
	private int pendingMessageType = -1;
	/**
	 * setLibraryMessage reads User and book when it is called, so they must be set before it.
	 */
	private String User="";
	private String book="";
	private String downloadErrorMsg = "";

	private LibraryListener listener;
	private LibrarySync mLibrarySync;
	private LibraryDB libraryDB;

	/**
	 * The constructor is package-private, so outside code gets the instance through
	 * LibraryFactory.
	 */
	Library(LibraryDB libraryDB, LibrarySync mLibrarySync) {
		this.libraryDB = libraryDB;
		this.mLibrarySync = mLibrarySync;
	}
	
	public void registerListener(LibraryListener listener){
		this.listener = listener;
	}
	
	public void unRegisterListener(LibraryListener listener){
		this.listener = listener;
	}
	
	/**
	 * Returns at once. The result reaches referringView later, from the thread's onPostExecute, as
	 * oncheckinFinish or as onCheckinCheckoutFailed with LIBRARY_CHECKIN_ERROR.
	 */
	public void checkin(BookItem mBook,LibraryListener referringView)throws LibraryException{
		 new LibraryThread(mLibrarySync, referringView, mBook).execute(LibraryThread.CHECKINREQUEST);
		 
	}
	
	/**
	 * Delegates at once to LibrarySync. The outcome arrives only through listener callbacks, and
	 * the return value is always null.
	 */
	public String checkout(BookItem mBook,LibraryListener listener)throws LibraryException{
		mLibrarySync.syncCheckOutService(mBook, listener);
		return null; 
	}

	public LibraryDB getLibraryDB() {
		return libraryDB;
	}

	public LibrarySync getLibrarySyncClient() {
		return mLibrarySync;
	}

	public void setUser(String user){
		User=user;
	}
	/**
	 * Replaces the HTML entity for a right single quote with an apostrophe, then wraps the name in
	 * double quotes. For example, Tom&#8217;s becomes "Tom's".
	 */
	public void setBookName(String mBook){
		// mBook must not be null, or contains throws. The pattern has no regex metacharacters, so
		// replaceAll matches the entity literally.
		if(mBook.contains("&#8217;"))
		mBook=mBook.replaceAll("&#8217;", "'");
		book="\""+mBook+"\"";
	}
	
	public void setDownloadErrorMessage(String msg){
		downloadErrorMsg=msg;
	}
	
	/**
	 * A type code that matches no case leaves the previous message and type unchanged.
	 */
	public void setLibraryMessage(int type){
		switch (type) {

		case LibraryListener.LIBRARY_BOOK_ALREADY_EXIST_TYPE:
			// A null User becomes an empty string so the text never shows "null". The other cases
			// use book as stored, with its surrounding quotes.
			pendingMessage = String.format(LibraryListener.LIBRARY_BOOK_ALREADY_EXIST,User==null?"":User); 
			pendingMessageType = LibraryListener.LIBRARY_BOOK_ALREADY_EXIST_TYPE; 
			break; 
			
		case LibraryListener.BOOK_DELETE_MESSAGE_TYPE:
			pendingMessage = String.format(LibraryListener.BOOK_DELETE_MESSAGE,"delete",book); 
			pendingMessageType = LibraryListener.BOOK_DELETE_MESSAGE_TYPE; 
			break ;
			
		case LibraryListener.CHECKOUT_ERROR_MESSAGE_TYPE: 
			pendingMessage = LibraryListener.CHECKOUT_ERROR_MESSAGE; 
			pendingMessageType = LibraryListener.CHECKOUT_ERROR_MESSAGE_TYPE; 
			break; 

		case LibraryListener.LIBRARY_BOOK_ADDED_MESSAGE_TYPE: 
			pendingMessage = String.format(LibraryListener.LIBRARY_BOOK_ADDED_MESSAGE,book); 
			pendingMessageType = LibraryListener.LIBRARY_BOOK_ADDED_MESSAGE_TYPE; 
			break; 

		case LibraryListener.CHECKIN_ERROR_MESSAGE_TYPE: 
			pendingMessage = LibraryListener.CHECKIN_ERROR_MESSAGE; 
			pendingMessageType = LibraryListener.CHECKIN_ERROR_MESSAGE_TYPE; 
			break; 


		case LibraryListener.DEFAULT_MESSAGE: 
			pendingMessage = null; 
			pendingMessageType = -1; 
			break; 

		case LibraryListener.LIBRARY_DOWNLOAD_ERROR_MESSAGE_TYPE: 
			pendingMessage = LibraryListener.LIBRARY_DOWNLOAD_ERROR_MESSAGE; 
			pendingMessageType = LibraryListener.LIBRARY_DOWNLOAD_ERROR_MESSAGE_TYPE; 
			break; 

		case LibraryListener.LiBRARY_BOOK_DELETE_MESSAGE_TYPE: 
			pendingMessage = String.format(LibraryListener.LIBRARY_BOOK_DELETE,book); 
			pendingMessageType = LibraryListener.LiBRARY_BOOK_DELETE_MESSAGE_TYPE; 
			break;

		case LibraryListener.CP_BOOK_ALREADY_EXIST_TYPE: 
			pendingMessage = String.format(LibraryListener.CP_BOOK_ALREADY_EXIST,book); 
			pendingMessageType = LibraryListener.CP_BOOK_ALREADY_EXIST_TYPE; 						
			break; 

		// The remove case reuses the delete template with the verb "remove" and records
		// BOOK_DELETE_MESSAGE_TYPE, so getMessageType returns the same code for delete and remove.
		case LibraryListener.BOOK_REMOVE_MESSAGE_TYPE:
			pendingMessage = String.format(LibraryListener.BOOK_DELETE_MESSAGE,"remove",book); 
			pendingMessageType = LibraryListener.BOOK_DELETE_MESSAGE_TYPE; 
			break;

		case LibraryListener.BOOK_DOWNLOAD_ERROR_TYPE: 
			// The detail line is always this fixed sentence, giving Download Failed for book "X",
			// then a blank line, then the server-error text.
			pendingMessage =String.format(LibraryListener.BOOK_DOWNLOAD_ERROR, book, "Server error ! Please try after some time"); 
			pendingMessageType =LibraryListener. BOOK_DOWNLOAD_ERROR_TYPE; 
			break ;
			
		}
	}
	public String getMessage(){
		return pendingMessage;
	}
	
	public int getMessageType(){
		return pendingMessageType;
	}
}
