/*
 * Rewrites rows already stored in an SQLite database into a new layout for the books,
 * pdfBookmarks, epubSelections and accounts tables. migrateAllBookTypeForLibrayModule drives the
 * run. It loads every book and gives each one a bookType from its account id and title. It then
 * resets the sync fields on every PDF bookmark and EPUB selection, scales EPUB selection ranges,
 * and sets lastUpdated to "0" on logged-in accounts. Each step reads rows through a cursor, maps
 * each row to a model object with a get...FromCursor helper, changes some fields, and writes the
 * whole row back by its id using the matching ContentValues helper.
 * updateBooksTableTimestampForValue is a separate entry point that turns subscription date strings
 * into epoch seconds for books already holding type 12.
 */
package com.zendanor.ioffline.db.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.PdfBookmarkItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MigrationManager {
	private static final String LOG_TAG = MigrationManager.class.getSimpleName();
	private static MigrationManager mMigrationManager;
	/**
	 * Every query and update in this class runs against this handle. It is set once in the
	 * constructor and never replaced, and nothing here opens or closes it.
	 */
	private SQLiteDatabase db;
	public boolean isMigrationRequired = false;
	/**
	 * Pattern for the subscription date strings read by changeStringToTimestamp: two-digit month,
	 * day and year, then hours and minutes, then a time zone name, joined by dashes and vertical
	 * bars. It uses the device default locale, and because SimpleDateFormat keeps parse state,
	 * this shared field suits one thread at a time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy|HH:mm|z");

	private MigrationManager(SQLiteDatabase db2) {
		 db = db2;
	}
	
	public static MigrationManager getInstance(SQLiteDatabase db2) {
		// the instance is never cached, so a new manager is built for each call
		if (mMigrationManager == null) {
			return new MigrationManager(db2);
		}
		
		return mMigrationManager;
		
	}
	
	public SQLiteDatabase getSqliteDatabase() {
		return db;
		
	}
	/**
	 * Runs four rewrites in order: book types, PDF bookmarks, EPUB selections, then accounts.
	 * updateAllBookType catches nothing itself, so an exception from it (a null title or account
	 * id, say) leaves the later steps unrun. The other three each catch and log their own errors,
	 * so one failing does not stop the next. updateBooksTableTimestampForValue is not part of this
	 * run.
	 */
	public void migrateAllBookTypeForLibrayModule() {
		List<BookItem> bookList = getAllBooks();
		updateAllBookType(bookList);
		updateAllPdfBookmarks();
		updateAllEPUBBookmarks();
		updatetimeStampValueForAccount();
	}
	
	
	/**
	 * Walks every accounts row and, for logged-in accounts only, rewrites the full row keyed on
	 * accountId. Other accounts are read but never written. A null cursor or empty table skips the
	 * loop, and any exception ends the walk at that row and is logged.
	 */
	public void updatetimeStampValueForAccount() {
		try {
			String bookQuery = "SELECT *FROM accounts;";
			Cursor bookCursor;
			bookCursor = db.rawQuery(bookQuery , null);
			if (bookCursor != null && bookCursor.getCount() > 0) {

				while (bookCursor.moveToNext()) {
					Account account = getAccountFromCursor(bookCursor);
					if (account.isLoggedIn()) {
						// Setting this before building the values means the write carries the new
						// lastUpdated together with every other field read from the same row.
						account.setLastUpdated("0");
						ContentValues updatedAccountValues = getContentValuesFromAccount(account);
						String whereClause = "accountId=?";
						db.update("accounts", updatedAccountValues, whereClause,
								new String[] { String.valueOf(account.getAccountId()) });
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "EXCEPTION------ : "+e.getMessage());
		}

	}
	
/**
 * Converts subStartDate and subEndDate to epoch seconds for every book whose stored bookType is
 * 12, rewriting each whole row by bookId. Type 12 is assigned by updateAllBookType, so calling
 * this first touches only rows that already held 12. A null cursor or empty result does nothing,
 * and an exception stops the loop at that row.
 */
public void updateBooksTableTimestampForValue() {
	try {
		String bookQuery = "SELECT * FROM books where bookType='12'" ;
		Cursor bookCursor;
		bookCursor = db.rawQuery(bookQuery , null);
		if (bookCursor != null && bookCursor.getCount() > 0) {

			while (bookCursor.moveToNext()) {
				BookItem bookItem = getBookItemFromCursor(bookCursor);
				// The returned item is the same object, changed in place. On a parse failure its
				// dates are still the original strings, so the update below rewrites the row with
				// the values it already had.
				BookItem bookItemChangeDate = changeStringToTimestamp(bookItem);
				ContentValues updatedBookValues = getContentValuesFromBookItem(bookItemChangeDate);
				String whereClause = "bookId = ?";
				db.update("books", updatedBookValues, whereClause,
						new String[] { String.valueOf(bookItemChangeDate.getBookId()) });
			}

		}
	} catch (Exception e) {
		e.printStackTrace();
		Log.e(LOG_TAG, "EXCEPTION------ : "+e.getMessage());
	}


	
}

	/**
	 * Parses both dates with sdf and replaces them with whole seconds since the epoch as decimal
	 * strings; for example, a Date whose getTime() is 86400500 becomes "86400". Both parses run
	 * before either setter, so if either string fails, neither field changes. A null date string
	 * is not among the caught types and escapes to the caller's catch.
	 */
	private BookItem changeStringToTimestamp(BookItem bookItem) {
		String subEndDate = bookItem.getSubEndDate();
		String subStartDate = bookItem.getSubStartDate();

		try {
			Date subEnd = sdf.parse(subEndDate);
			Date subStart = sdf.parse(subStartDate);
			// Integer division by 1000 drops the milliseconds.
			bookItem.setSubEndDate(Long.toString(subEnd.getTime() / 1000));
			bookItem.setSubStartDate(Long.toString(subStart.getTime() / 1000));
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "EXCEPTION------ :ParseException "+e.getMessage());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "EXCEPTION------ :NumberFormatException "+e.getMessage());
		}

		return bookItem;

	}


	/**
	 * Gives each book a type and writes its row straight back through updateBooksTable. The checks
	 * run in order: account id "0" gives 13, account id "-37" gives 15, and otherwise the title
	 * decides. For example, under account "5" the title "sdGuide" gets 14, while "Guide" and
	 * "SDGuide" get 12, because startsWith is case-sensitive. The last two branches cover every
	 * remaining book, so each book in the list gets a type. A null list does nothing. A null
	 * account id, or a null title on the title path, throws out of this loop uncaught.
	 */
	private void updateAllBookType(List<BookItem> bookList) {

		if (null != bookList) {
			int count = bookList.size();
			for (int i = 0; i < count; i++) {
				BookItem bookItem = bookList.get(i);
				String accountId = bookItem.getAccountId();
				int myBookBookType = 13;
				int homeBookBookType = 15;
				
				//set Book Types for the Account Id
				if (accountId.equals("0")) {
					bookItem.setBookType(myBookBookType);
				} else if (accountId.equals("-37")) {
					bookItem.setBookType(homeBookBookType);
				} else if (!bookItem.getBookTitle().startsWith("sd")) {
					bookItem.setBookType(12);
				} else if (bookItem.getBookTitle().startsWith("sd")) {
					bookItem.setBookType(14);
				}
				updateBooksTable(bookItem);
			}
		}
	}
	
	//getAllBooks information
	private List<BookItem> getAllBooks() {
		// Returns every books row as a BookItem, or null when the cursor is null, the table is
		// empty, or any exception is thrown. Callers therefore see null and never an empty list.
		try {
			String bookQuery = "SELECT *FROM books";
			Cursor bookCursor;
			bookCursor = db.rawQuery(bookQuery , null);
			if (bookCursor == null) {
				return null;
			} else {
				List<BookItem> bookList = new ArrayList<BookItem>();
				if (bookCursor.getCount() > 0) {

					while (bookCursor.moveToNext()) {
						bookList.add(getBookItemFromCursor(bookCursor));
					}
				}
				bookCursor.close();
				// An empty result turns into null here, so callers must test for null rather than
				// for size zero.
				return bookList.size() == 0 ? null : bookList;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "EXCEPTION------ : "+e.getMessage());
		}

		return null;
	}
	
	/**
	 * For every pdfBookmarks row, sets status true, updated false and serverId 0, then rewrites
	 * the row by bookmarkId. The other fields go back as they were read. Booleans pass through
	 * ContentValues and are stored as 1 and 0, the encoding getPdfBookmarkItemFromCursor reads
	 * back with its "> 0" test.
	 */
	private void updateAllPdfBookmarks() {
		try {
			String bookmarkQuery = "SELECT *FROM pdfBookmarks";
			Cursor bookmarkCursor;
			bookmarkCursor = db.rawQuery(bookmarkQuery , null);
			if (bookmarkCursor != null && bookmarkCursor.getCount() > 0) {

				while (bookmarkCursor.moveToNext()) {
					PdfBookmarkItem bookmarkItem = getPdfBookmarkItemFromCursor(bookmarkCursor);
					bookmarkItem.setStatus(true);
					bookmarkItem.setUpdated(false);
					bookmarkItem.setServerId(0);
					ContentValues updatedBookmarkValues = getContentValuesFromPdfBookmarkItems(bookmarkItem);
					String whereClause = "bookmarkId='" + bookmarkItem.getBookmarkId() + "'";
					db.update("pdfBookmarks", updatedBookmarkValues, whereClause, null);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "EXCEPTION------ : "+e.getMessage());
		}

	}
	
	/**
	 * For each epubSelections row with a non-null selectionRange, sets status 1, updated false and
	 * serverId 0, then divides the numeric range by 100 and rewrites the row by selectionId. Rows
	 * with a null range are skipped. For example, "50" is stored as "0.5" and "7.5" as "0.075".
	 * Running the step again divides the already-scaled values a second time.
	 */
	private void updateAllEPUBBookmarks() {
		try {
			String selectionQuery = "SELECT *FROM epubSelections;";
			Cursor selectionCursor;
			selectionCursor = db.rawQuery(selectionQuery , null);
			if (selectionCursor != null && selectionCursor.getCount() > 0) {
				
				while (selectionCursor.moveToNext()) {
					EpubSelectionItem selectionItem = getEpubSelectionItemFromCursor(selectionCursor);
					String selectionRangeStr =	selectionItem.getSelectionRange();
					if (selectionRangeStr != null) {
						selectionItem.setStatus(1);
						selectionItem.setUpdated(false);
						selectionItem.setServerId(0);
						float selectionRange = 0.0f;
						try {
							// If the text is not a number, the exception is logged and the range
							// keeps its starting 0.0, so the row is stored with "0.0".
							selectionRange = Float.parseFloat(selectionRangeStr);
							
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Log.e(LOG_TAG, "EXCEPTION------ :NumberFormatException "+e.getMessage());
						}
						float newSelectionRange = selectionRange / 100;
						selectionItem.setSelectionRange(Float.toString(newSelectionRange));
						ContentValues updatedSelectionValues = getContentValuesFromEpubSelectionItems(selectionItem);
						String whereClause = "selectionId='" + selectionItem.getSelectionId() + "'";
						db.update("epubSelections", updatedSelectionValues, whereClause, null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "EXCEPTION------ : "+e.getMessage());
		}

	}
	
	
	
	// Item Getter Methods
	
	//bookItemFromCursor Conversion
	private BookItem getBookItemFromCursor(Cursor bookCursor) {

		// Builds a BookItem from the current cursor row. The columns before encKey are looked up
		// with no check, so the cursor must contain them or the read throws. The columns from
		// encKey through libUserDisplayName are read only when present and otherwise keep the
		// BookItem defaults, so this mapper can read tables that lack them.
		BookItem bookItem = new BookItem();
		bookItem.setBookId(bookCursor.getString(bookCursor.getColumnIndex("bookId")));
		bookItem.setAccountId(bookCursor.getString(bookCursor.getColumnIndex("account_Id")));
		bookItem.setBookTitle(bookCursor.getString(bookCursor.getColumnIndex("bookTitle")));
		bookItem.setDescription(bookCursor.getString(bookCursor.getColumnIndex("description")));
		bookItem.setBookFormat(bookCursor.getInt(bookCursor.getColumnIndex("bookFormat")));
		bookItem.setDownloadStatus(bookCursor.getInt(bookCursor.getColumnIndex("downloadStatus")));
		bookItem.setCoverArtUrl(bookCursor.getString(bookCursor.getColumnIndex("coverArtUrl")));
		bookItem.setMediumCoverArtUrl(bookCursor.getString(bookCursor.getColumnIndex("mediumCoverArtUrl")));
		bookItem.setFileSize(bookCursor.getString(bookCursor.getColumnIndex("fileSize")));
		bookItem.setAuthor(bookCursor.getString(bookCursor.getColumnIndex("author")));
		bookItem.setSubStartDate(bookCursor.getString(bookCursor.getColumnIndex("subStartDate")));
		bookItem.setSubEndDate(bookCursor.getString(bookCursor.getColumnIndex("subEndDate")));
		bookItem.setReadCount(bookCursor.getInt(bookCursor.getColumnIndex("readCount")));
		bookItem.setLastReadPage(bookCursor.getInt(bookCursor.getColumnIndex("lastReadPage")));
		bookItem.setLastReadPercent(bookCursor.getFloat(bookCursor.getColumnIndex("lastReadPercent")));
		bookItem.setLastViewedDate(bookCursor.getString(bookCursor.getColumnIndex("lastViewedDate")));
		bookItem.setUserRating(bookCursor.getFloat(bookCursor.getColumnIndex("userRating")));
		bookItem.setBookRating(bookCursor.getFloat(bookCursor.getColumnIndex("bookRating")));
		bookItem.setUserId(bookCursor.getString(bookCursor.getColumnIndex("userId")));
		bookItem.setSiteId(bookCursor.getString(bookCursor.getColumnIndex("siteId")));
		bookItem.setInstitutionID(bookCursor.getString(bookCursor.getColumnIndex("institutionID")));
		bookItem.setUniqueKey(bookCursor.getString(bookCursor.getColumnIndex("uniqueKey")));
		bookItem.setEntitlementUrl(bookCursor.getString(bookCursor.getColumnIndex("entitlementUrl")));
		bookItem.setServerUrl(bookCursor.getString(bookCursor.getColumnIndex("serverUrl")));
		bookItem.setThumbnailUri(bookCursor.getString(bookCursor.getColumnIndex("thumbnailUri")));
		bookItem.setMediumThumbnailUri(bookCursor.getString(bookCursor
				.getColumnIndex("mediumThumbnailUri")));
		bookItem.setBookStorageUri(bookCursor.getString(bookCursor.getColumnIndex("bookStorageUri")));

		int colIndex = bookCursor.getColumnIndex("encKey");
		if (colIndex != -1) {
			bookItem.setEncKey(bookCursor.getString(colIndex));
		}

		colIndex = bookCursor.getColumnIndex("bookType");
		if (colIndex != -1) {
			bookItem.setBookType(bookCursor.getInt(colIndex));
		}

		colIndex = bookCursor.getColumnIndex("insightsTenantId");
		if (colIndex != -1) {
			bookItem.setBookTanentId(bookCursor.getString(colIndex));
		}

		colIndex = bookCursor.getColumnIndex("insightsSiteId");
		if (colIndex != -1) {
			bookItem.setBookSiteId(bookCursor.getString(colIndex));
		}

		colIndex = bookCursor.getColumnIndex("libBookDelete");
		if (colIndex != -1) {
			// A stored integer maps to a boolean where any positive value is true, and zero or a
			// negative value is false.
			bookItem.setLibraryBookDeleteContent(bookCursor.getInt(colIndex) > 0 ? true : false);
		}

		colIndex = bookCursor.getColumnIndex("libDeleteUserSelection");
		if (colIndex != -1) {
			bookItem.setLibraryBookDeleteUserSelection(bookCursor.getInt(colIndex) > 0 ? true : false);
		}

		colIndex = bookCursor.getColumnIndex("libUserDisplayName");
		if (colIndex != -1) {
			bookItem.setLibraryBookUserName(bookCursor.getString(colIndex));
		}

		return bookItem;
	}
	
	//bookContentValues Conversion
	private ContentValues getContentValuesFromBookItem(BookItem bookItem) {

		// Mirrors getBookItemFromCursor column for column, so an update rewrites every field of
		// the row. Unlike the reader, it always includes encKey through libUserDisplayName, so the
		// books table must have those columns or the update fails.
		ContentValues bookValues = new ContentValues();
		bookValues.put("bookId", bookItem.getBookId());
		bookValues.put("account_Id", bookItem.getAccountId());
		bookValues.put("bookTitle", bookItem.getBookTitle());
		bookValues.put("description", bookItem.getDescription());
		bookValues.put("bookFormat", bookItem.getBookFormat());
		bookValues.put("downloadStatus", bookItem.getDownloadStatus());
		bookValues.put("coverArtUrl", bookItem.getCoverArtUrl());
		bookValues.put("mediumCoverArtUrl",bookItem.getMediumCoverArtUrl());
		bookValues.put("fileSize", bookItem.getFileSize());
		bookValues.put("author", bookItem.getAuthor());
		bookValues.put("subStartDate", bookItem.getSubStartDate());
		bookValues.put("subEndDate", bookItem.getSubEndDate());
		bookValues.put("readCount", bookItem.getReadCount());
		bookValues.put("lastReadPage", bookItem.getLastReadPage());
		bookValues.put("lastReadPercent", bookItem.getLastReadPercent());
		bookValues.put("lastViewedDate", bookItem.getLastViewedDate());
		bookValues.put("userRating", bookItem.getUserRating());
		bookValues.put("bookRating", bookItem.getBookRating());
		bookValues.put("userId", bookItem.getUserId());
		bookValues.put("siteId", bookItem.getSiteId());
		bookValues.put("institutionID", bookItem.getInstitutionID());
		bookValues.put("uniqueKey", bookItem.getUniqueKey());
		bookValues.put("entitlementUrl", bookItem.getEntitlementUrl());
		bookValues.put("serverUrl", bookItem.getServerUrl());
		bookValues.put("thumbnailUri", bookItem.getThumbnailUri());
		bookValues.put("mediumThumbnailUri", bookItem.getMediumThumbnailUri());
		bookValues.put("bookStorageUri", bookItem.getBookStorageUri());
		bookValues.put("encKey", bookItem.getEncKey());
		bookValues.put("bookType", bookItem.getBookType());
		bookValues.put("insightsTenantId", bookItem.getBookTanentId());
		bookValues.put("insightsSiteId", bookItem.getBookSiteId());
		bookValues.put("libBookDelete", bookItem.getLibraryBookDeleteContent());
		bookValues.put("libDeleteUserSelection",bookItem.getLibraryBookDeleteUserSelection());
		bookValues.put("libUserDisplayName", bookItem.getLibraryBookUserName());
		return bookValues;

	}
	
	
	//BooksTable Conversion
	public int updateBooksTable(BookItem bookItem) {
		// Rewrites one books row by bookId with every field from the item and returns the number
		// of rows changed, which is 0 when no row has that id. Exceptions are not caught here, so
		// they reach the caller.
		ContentValues bookValues = getContentValuesFromBookItem(bookItem);
		String whereClause = "bookId =?";
		int rowsAffected = db.update("books", bookValues, whereClause,
				new String[] { String.valueOf(bookItem.getBookId()) });
		return rowsAffected;
	}
	
	
	//pdfBookmarks Conversion
	
	private PdfBookmarkItem getPdfBookmarkItemFromCursor(Cursor bookmarkCursor) {
		// Reads all eight pdfBookmarks columns with no presence check, so each must exist. The
		// integers in status and updated become booleans, where a positive value means true.
		PdfBookmarkItem bookmarkItem = new PdfBookmarkItem();
		bookmarkItem.setBookmarkId(bookmarkCursor.getInt(bookmarkCursor
				.getColumnIndex("bookmarkId")));
		bookmarkItem.setBookId(bookmarkCursor.getString(bookmarkCursor
				.getColumnIndex("book_Id")));
		bookmarkItem.setServerId(bookmarkCursor.getInt(bookmarkCursor
				.getColumnIndex("serverId")));
		bookmarkItem.setPageIndex(bookmarkCursor.getInt(bookmarkCursor
				.getColumnIndex("pageIndex")));
		bookmarkItem.setCreationDate(bookmarkCursor.getString(bookmarkCursor
				.getColumnIndex("creationDate")));
		bookmarkItem.setModificationDate(bookmarkCursor.getString(bookmarkCursor
				.getColumnIndex("modificationDate")));
		int statusInt = bookmarkCursor.getInt(bookmarkCursor.getColumnIndex("status"));
		if (statusInt > 0) {
			bookmarkItem.setStatus(true);
		} else {
			bookmarkItem.setStatus(false);
		}

		int updatedInt = bookmarkCursor
				.getInt(bookmarkCursor.getColumnIndex("updated"));
		if (updatedInt > 0) {
			bookmarkItem.setUpdated(true);
		} else {
			bookmarkItem.setUpdated(false);
		}
		return bookmarkItem;
	}

	private ContentValues getContentValuesFromPdfBookmarkItems(PdfBookmarkItem bookmarkItem) {
		// Counterpart of getPdfBookmarkItemFromCursor that writes the same eight columns. Because
		// bookmarkId is among them, each update sets the key to the value it already has.
		ContentValues values = new ContentValues();
		values.put("bookmarkId", bookmarkItem.getBookmarkId());
		values.put("book_Id", bookmarkItem.getBookId());
		values.put("serverId", bookmarkItem.getServerId());
		values.put("pageIndex", bookmarkItem.getPageIndex());
		values.put("creationDate", bookmarkItem.getCreationDate());
		values.put("modificationDate", bookmarkItem.getModificationDate());
		values.put("status", bookmarkItem.getStatus());
		values.put("updated", bookmarkItem.getUpdated());
		return values;
	}
	
	
	//epubSelection Conversion
	
	private ContentValues getContentValuesFromEpubSelectionItems(EpubSelectionItem selectionItem) {
		// Writes all nineteen selection columns, including the ones the reader may have filled
		// with defaults. If spineIndex, page, pageDisplayNo, pageTag, serverId, status or updated
		// is missing from the table, the update fails and the step's catch ends the walk.
		ContentValues values = new ContentValues();
		values.put("selectionId", selectionItem.getSelectionId());
		values.put("book_Id", selectionItem.getBookId());
		values.put("selectionRange", selectionItem.getSelectionRange());
		values.put("selectionDisplayText", selectionItem.getSelectionDisplayText());
		values.put("selectionColor", selectionItem.getSelectionColor());
		values.put("selectionNotes", selectionItem.getSelectionNotes());
		values.put("selectionMediaPath", selectionItem.getSelectionMediaPath());
		values.put("selectionDisplayTitle", selectionItem.getSelectionDisplayTitle());
		values.put("selectionCreationDate", selectionItem.getSelectionCreationDate());
		values.put("selectionType", selectionItem.getSelectionType());
		values.put("selectionTagId", selectionItem.getSelectionTagId());
		values.put("opfId", selectionItem.getOpfId());
		values.put("serverId", selectionItem.getServerId());
		values.put("status", selectionItem.getStatus());
		values.put("pageDisplayNo", selectionItem.getPageDisplayNo());
		values.put("pageTag", selectionItem.getPageTag());
		values.put("spineIndex", selectionItem.getSpineIndex());
		values.put("updated", selectionItem.getUpdated());
		values.put("page", selectionItem.getPage());
		return values;
	}
	
	private EpubSelectionItem getEpubSelectionItemFromCursor(Cursor selectionCursor) {
		// Reads the first twelve columns with no presence check, so the cursor must hold them. The
		// later seven are optional and fall back to 0, 0.0, null or false.
		EpubSelectionItem selectionItem = new EpubSelectionItem();

		selectionItem.setSelectionId(selectionCursor.getInt(selectionCursor
				.getColumnIndex("selectionId")));
		selectionItem.setBookId(selectionCursor.getString(selectionCursor
				.getColumnIndex("book_Id")));
		selectionItem.setSelectionRange(selectionCursor.getString(selectionCursor
				.getColumnIndex("selectionRange")));
		selectionItem.setSelectionDisplayText(selectionCursor
				.getString(selectionCursor.getColumnIndex("selectionDisplayText")));
		selectionItem.setSelectionColor(selectionCursor.getString(selectionCursor
				.getColumnIndex("selectionColor")));
		selectionItem.setSelectionNotes(selectionCursor.getString(selectionCursor
				.getColumnIndex("selectionNotes")));
		selectionItem.setSelectionMediaPath(selectionCursor
				.getString(selectionCursor.getColumnIndex("selectionMediaPath")));
		selectionItem.setSelectionDisplayTitle(selectionCursor
				.getString(selectionCursor.getColumnIndex("selectionDisplayTitle")));
		selectionItem.setSelectionCreationDate(selectionCursor
				.getString(selectionCursor.getColumnIndex("selectionCreationDate")));
		selectionItem.setSelectionType(selectionCursor.getInt(selectionCursor
				.getColumnIndex("selectionType")));
		selectionItem.setSelectionTagId(selectionCursor.getInt(selectionCursor
				.getColumnIndex("selectionTagId")));
		selectionItem.setOpfId(selectionCursor.getString(selectionCursor
				.getColumnIndex("opfId")));

		// these columns may be absent; defaults are used then
		int spineIndexPos = selectionCursor.getColumnIndex("spineIndex");
		int pagePos = selectionCursor.getColumnIndex("page");
		int pageDisplayNoPos = selectionCursor.getColumnIndex("pageDisplayNo");
		int pageTagPos = selectionCursor.getColumnIndex("pageTag");
		int serverIdPos = selectionCursor.getColumnIndex("serverId");
		int statusPos = selectionCursor.getColumnIndex("status");
		int updatedPos = selectionCursor.getColumnIndex("updated");

		selectionItem.setSpineIndex(spineIndexPos != -1 ? selectionCursor
				.getInt(selectionCursor.getColumnIndex("spineIndex")) : 0);
		selectionItem.setPage(pagePos != -1 ? selectionCursor.getFloat(selectionCursor
				.getColumnIndex("page")) : 0.0f);
		selectionItem.setPageDisplayNo(pageDisplayNoPos != -1 ? selectionCursor
				.getString(selectionCursor.getColumnIndex("pageDisplayNo")) : null);
		selectionItem.setPageTag(pageTagPos != -1 ? selectionCursor
				.getString(selectionCursor.getColumnIndex("pageTag")) : null);
		selectionItem.setServerId(serverIdPos != -1 ? selectionCursor
				.getInt(selectionCursor.getColumnIndex("serverId")) : 0);
		selectionItem.setStatus(statusPos != -1 ? selectionCursor.getInt(selectionCursor
				.getColumnIndex("status")) : 0);
		// Any non-zero stored value reads as true here, negative values included. This differs
		// from the "> 0" test used for PDF bookmarks.
		selectionItem.setUpdated((updatedPos != -1 ? selectionCursor.getInt(selectionCursor
				.getColumnIndex("updated")) : 0) != 0);

		return selectionItem;
	}
	
	//Account conversion methods
	private Account getAccountFromCursor(Cursor accountCursor) {
		// Reads the account columns up to isLoggedIn with no presence check. enable, encKey,
		// lastUpdated and passCode are optional and keep the Account defaults when absent.
		// isLoggedIn counts as true only for positive values.
		Account account = new Account();
		account.setAccountId(accountCursor.getString(accountCursor
				.getColumnIndex("accountId")));
		account.setAccountName(accountCursor.getString(accountCursor
				.getColumnIndex("accountName")));
		account.setDescription(accountCursor.getString(accountCursor
				.getColumnIndex("description")));
		account.setPortalUrl(accountCursor.getString(accountCursor
				.getColumnIndex("portalUrl")));
		account.setLogoUrl(accountCursor.getString(accountCursor
				.getColumnIndex("logoUrl")));
		account.setUserName(accountCursor.getString(accountCursor
				.getColumnIndex("userName")));
		account.setUserId(accountCursor.getString(accountCursor
				.getColumnIndex("userId")));
		if (accountCursor.getInt(accountCursor
				.getColumnIndex("isLoggedIn")) > 0) {
			account.setLoggedIn(true);
		} else {
			account.setLoggedIn(false);
		}

		int plusColIndex = accountCursor.getColumnIndex("enable");
		int newColIndex = accountCursor.getColumnIndex("encKey");
		int lastUpdated = accountCursor.getColumnIndex("lastUpdated");
		int passCodeIndex = accountCursor.getColumnIndex("passCode");

		if (plusColIndex != -1) {
			account.setEnableAccount(accountCursor.getInt(plusColIndex));
		}

		if (newColIndex != -1) {
			account.setEncryptionKey(accountCursor.getString(newColIndex));
		}

		if (lastUpdated != -1) {
			account.setLastUpdated(accountCursor.getString(lastUpdated));
		}
		if (passCodeIndex != -1) {
			account.setPassCode(accountCursor.getString(passCodeIndex));
		}
		return account;
	}
	
	
//Account class Conversion
private ContentValues getContentValuesFromAccount(Account account) {
	// Writes all twelve account columns, including the four the reader treats as optional, so the
	// accounts table must contain each of them for the update in updatetimeStampValueForAccount to
	// succeed.
	ContentValues accountValues = new ContentValues();
		accountValues.put("accountId", account.getAccountId());
		accountValues.put("accountName", account.getAccountName());
		accountValues.put("description", account.getDescription());
		accountValues.put("portalUrl", account.getPortalUrl());
		accountValues.put("logoUrl", account.getLogoUrl());
		accountValues.put("userName", account.getUserName());
		accountValues.put("userId", account.getUserId());
		accountValues.put("isLoggedIn", account.isLoggedIn());
		accountValues.put("enable", account.getEnableAccount());
		accountValues.put("encKey", account.getEncryptionKey());
		accountValues.put("lastUpdated", account.getLastUpdated());
		accountValues.put("passCode", account.getPassCode());

		return accountValues;
	}

}
