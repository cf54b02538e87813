package com.zendanor.ioffline.library.main;

import android.content.Context;

import com.zendanor.ioffline.library.db.LibraryDB;

/**
 * This class creates the shared instance of the Library together with its
 * @LibraryDB and @LibrarySync
 * 
 * 
 */
public class LibraryFactory {

	private static Library mLibrary;

	private static LibrarySync mLibrarySync;

	private static LibraryDB mLibraryDB;

	/**
	 * Lazily creates one Library per process, using the Context from the first call. Later calls
	 * ignore their argument. Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized Library getLibrary(Context c) {
		if (mLibrary == null) {
			mLibraryDB = new LibraryDB(c);
			mLibrarySync = new LibrarySyncClient(c);
			mLibrary = new Library(mLibraryDB, mLibrarySync);
			return mLibrary;
		} else {
			return mLibrary;
		}
	}
}
