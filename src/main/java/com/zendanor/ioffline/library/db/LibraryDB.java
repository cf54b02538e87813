/*
 * Bundles library book operations on top of a database Controller from DBControllerFactory and
 * per-app Google version preferences. Inserting records the book, links it to the ALL BOOKS shelf
 * and bumps that shelf's count. The other methods delete books, list books and EPUB selections,
 * and reset sync timestamps.
 */
package com.zendanor.ioffline.library.db;

import android.content.Context;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.List;

public class LibraryDB {
	Context context;
	private Controller mController;
	private GoogleVersionPreferences mGoogleVersionPreferences;
	
	public LibraryDB(Context context) {
		this.context = context;
        mController = DBControllerFactory.getDBController(2, context);
        mGoogleVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(this.context);
	}


	public int insertLibraryBook(BookItem bookLibrary) {
		// The book row is written first. The mapping below links the shelf to bookLibrary's own
		// book id, not to this returned row id.
		long rawId = mController.addBookToBooksTable(bookLibrary);
		Shelf shelf = mController.getShelfByShelfName("ALL BOOKS");
		ShelfToBookMapping libraryMapping = new ShelfToBookMapping(shelf.getShelfId(), bookLibrary.getBookId());
        // The stored count is raised by one, for example from 4 to 5, before the shelf row is
        // saved.
        int count = shelf.getBooksCount(); 
        count = count + 1;
        shelf.setBooksCount(count);
        mController.updateShelvesTable(shelf);
        mController.addMappingToShelfToBookTable(libraryMapping);
        // The long row id from the insert is narrowed to int for callers.
        return (int) rawId;
	}

	public int deleteLibraryBook(BookItem bookLibrary) {
		// Only the books-table row is deleted here. The shelf count and mapping written by
		// insertLibraryBook are not changed by this method.
		int rowId = (mController.deleteBookFromBooksTable(bookLibrary.getBookId()));
	    return rowId;
	}

	public List<EpubSelectionItem> getAllEpubSelectionItem(BookItem book) {
		return (mController.getAllEpubSelectionsForBook(book.getBookId()));
	}

	public void resetTimeStamp(BookItem bookLibrary) {
		// Keys are the prefix, "@", then institution id and user id joined together; institution A
		// with user 7 gives prefix@A7. EPUB books reset both highlight and bookmark timestamps to
		// "0", and other books reset only the PDF bookmark timestamp.
		if (bookLibrary.isEPUB()) {
			mGoogleVersionPreferences.setOnlineHilitesTimestamp(
					BookstoreClient.ONLINE_SYNC_EPUB_TIMESTAMP_HIGHLIGHTES + "@"
							+ bookLibrary.getInstitutionID()
							+ bookLibrary.getUserId(), "0");
			mGoogleVersionPreferences.setOnlineBookmarkTimestamp(
					BookstoreClient.ONLINE_SYNC_EPUB_TIMESTAMP_BOOKMARK + "@"
							+ bookLibrary.getInstitutionID()
							+ bookLibrary.getUserId(),"0");
					
		} else {
			mGoogleVersionPreferences.setOnlineBookmarkTimestamp(
					BookstoreClient.ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@"
							+ bookLibrary.getInstitutionID()
							+ bookLibrary.getUserId(),"0");
		}
	}

	public List<BookItem> getAllLibraryBooks(Account account) {
		return mController.getBookItemsByAccount(account);
	}

	public boolean isBookExpired(BookItem bookLibrary) {

		// Never reports a book as expired, and the argument is not read.
		return false;
	}

}
