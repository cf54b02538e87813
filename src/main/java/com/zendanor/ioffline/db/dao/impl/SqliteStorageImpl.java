/*
 * Maps the app's books, shelves, accounts, settings, reading selections, PDF bookmarks and notes,
 * categories, presentations and offline settings between model objects and table rows. Most
 * methods go through the ContentResolver, while the joined presentation, download and
 * account-expiry queries run raw SQL on a readable SQLiteDatabase from SQLLiteHelper. Each table
 * follows one pattern: a private getContentValuesFrom... helper turns a model into a row, a
 * private ...FromCursor helper rebuilds the model from the cursor's current row, and public add,
 * update, delete and get methods wrap single resolver calls. Many sync and bulk methods first look
 * each incoming item up by a key such as bookId, serverId, selectionId or imageId, then queue
 * ContentProviderOperations and apply them with one applyBatch call on the app's provider
 * authority. Single-item lookups read every matching row and keep the last one, so duplicates
 * resolve to the row the provider returns last.
 */
package com.zendanor.ioffline.db.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.AccontNameComparator;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.AccountLoginComparator;
import com.zendanor.ioffline.db.model.Accounts;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.AdditionalInfos;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.BookLastViewedComparator;
import com.zendanor.ioffline.db.model.BookSubEndComparator;
import com.zendanor.ioffline.db.model.BookSubStartComparator;
import com.zendanor.ioffline.db.model.BookTitleComparator;
import com.zendanor.ioffline.db.model.Books;
import com.zendanor.ioffline.db.model.Categories;
import com.zendanor.ioffline.db.model.Category;
import com.zendanor.ioffline.db.model.CategoryToBook;
import com.zendanor.ioffline.db.model.CategoryToBookMapping;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.EpubSelections;
import com.zendanor.ioffline.db.model.ImagePresentation;
import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.OfflineConfigItem;
import com.zendanor.ioffline.db.model.OfflineConfiguration;
import com.zendanor.ioffline.db.model.PdfBookmarkItem;
import com.zendanor.ioffline.db.model.PdfBookmarks;
import com.zendanor.ioffline.db.model.PdfNoteItem;
import com.zendanor.ioffline.db.model.PdfNotes;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.db.model.Presentations;
import com.zendanor.ioffline.db.model.PresentationsAccount;
import com.zendanor.ioffline.db.model.Settings;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBook;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.db.model.Shelves;
import com.zendanor.ioffline.db.provider.SQLLiteHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Storage backed by a ContentResolver; every query closes its cursor before returning, and list or
 * map results are null rather than empty when nothing matched, unless a method says otherwise.
 *
 * Storage backed by the app's content provider for single-table work and by a direct SQLite read
 * for the joined presentation query. Multi-row sync methods feed a batch on the
 * "com.zendanor.ioffline.db" authority; single-row helpers call the resolver at once.
 */
public class SqliteStorageImpl implements Storage{
    private static final String  TAG = SqliteStorageImpl.class.getSimpleName();
    /**
     * Every provider read and write goes through this resolver; the raw joined queries open the
     * database through SQLLiteHelper instead and do not use it.
     */
    private ContentResolver resolver;
    private static final int REQUEST_INSERT = 0;
    private static final int REQUEST_UPDATE = 1;
    private static final int REQUEST_DELETE = 2;
    /**
     * Used only to get the SQLLiteHelper database for getPresentationData, getAllPresentations and
     * getAllInterruptedDownloads; sqliteQueryForAccountExpiry receives its own Context argument
     * instead.
     */
    private Context mContext;

    /**
     * Stores both references without checking them; every provider method dereferences resolver,
     * so a null resolver fails on first use rather than here.
     */
    public SqliteStorageImpl(ContentResolver resolver, Context context) {
        this.resolver = resolver;
        this.mContext = context;
    }


    /**
     * Upserts a list of books in one batch. For each item it first queries by bookId; a missing
     * book becomes an insert with all columns, and a present one has the server fields copied onto
     * the stored row, which is then written back by bookId. Because the stored row is the base of
     * the update, local fields such as downloadStatus, readCount and lastReadPage keep their
     * values. All lookups run before the batch, so a new bookId that appears twice in one list
     * queues two inserts. An empty list returns 0 without calling the provider; a null list throws
     * in the for-each.
     */
    @Override
	public int addBooksToBooksTable(List<BookItem> bookItemList) {
	    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
	    for (BookItem itemFromJson : bookItemList) {
            ContentProviderOperation.Builder builder = null;
            // One query per incoming item, so n books cost n reads plus one batch.
            BookItem existingBookItem = getBookItemFromBooksTable(itemFromJson.getBookId());
            if (existingBookItem == null) {
                builder = ContentProviderOperation.newInsert(Books.CONTENT_URI);
                builder.withValues(getContentValuesFromBookItem(itemFromJson));
            } else {
                builder = ContentProviderOperation.newUpdate(Books.CONTENT_URI);
                BookItem updatedExistingBookItem = updateContentValues(existingBookItem, itemFromJson);
                // The selection uses the stored bookId, which equals the incoming one because the
                // lookup above was made with it.
                builder.withSelection("bookId=?", new String[]{updatedExistingBookItem.getBookId()});
                builder.withValues(getContentValuesFromBookItem(updatedExistingBookItem));
            }
            operations.add(builder.build());
        }
        if (!operations.isEmpty()) {
            try {
                // All operations go in one batch to the "com.zendanor.ioffline.db" authority. The
                // return value is the number of results, which equals the number of operations
                // when the batch succeeds, and 0 when it throws.
                ContentProviderResult[] results = resolver.applyBatch("com.zendanor.ioffline.db", operations);
                return results.length;
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Copies exactly nine server-supplied fields (title, description, both cover art URLs,
     * subEndDate, serverUrl, both thumbnail URIs and uniqueKey) onto the stored item in place and
     * returns that same object. Every other field, including bookId, account_Id, author, download
     * state and reading progress, keeps its stored value.
     */
    private BookItem updateContentValues(BookItem existingBookItem, BookItem bookItem) {
        // here we update all the fields needed to be updated from newly added item to op on existing to update
        existingBookItem.setBookTitle(bookItem.getBookTitle());
        existingBookItem.setDescription(bookItem.getDescription());
        existingBookItem.setCoverArtUrl(bookItem.getCoverArtUrl());
        existingBookItem.setMediumCoverArtUrl(bookItem.getMediumCoverArtUrl());
        existingBookItem.setSubEndDate(bookItem.getSubEndDate());
        existingBookItem.setServerUrl(bookItem.getServerUrl());
        existingBookItem.setThumbnailUri(bookItem.getThumbnailUri());
        existingBookItem.setMediumThumbnailUri(bookItem.getMediumThumbnailUri());
        existingBookItem.setUniqueKey(bookItem.getUniqueKey());
        return existingBookItem;
    }

    /**
     * Inserts one row with every column from the item and returns the number parsed from the last
     * path segment of the URI the provider hands back, narrowed from long to int.
     */
    @Override
	public int addBookToBooksTable(BookItem bookItem) {
		ContentValues values = getContentValuesFromBookItem(bookItem);
		int rowId = (int) ContentUris.parseId(resolver.insert
				(Books.CONTENT_URI, values));
		return rowId;
	}

	/**
	 * Replaces every column of the row whose bookId matches with the item's values, so any field
	 * the item holds as null becomes NULL in the row. Returns the provider's update count, 0 when
	 * no row has that id.
	 */
	@Override
	public int updateBooksTable(BookItem bookItem) {
		ContentValues cv = getContentValuesFromBookItem(bookItem);
		String selection = "bookId = ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{bookItem.getBookId()});
		return rowId;
	}

	/**
	 * Returns the number of rows removed; the selection binds bookId, so a null id matches nothing
	 * rather than every row.
	 */
	@Override
	public int deleteBookFromBooksTable(String bookId) {
		String selection = "bookId = ?";
		int rowId = resolver.delete(Books.CONTENT_URI, selection, new String[]{bookId});
		return rowId;
	}

	/**
	 * For the account id "-37", compared ignoring case, only rows whose bookId does not contain
	 * the text sd@ are deleted, so books with that marker survive; any other id deletes every book
	 * of that account. A null accountId throws at equalsIgnoreCase before anything is deleted. The
	 * return value is the provider's delete count.
	 */
	@Override
	public int deleteAllBooksForAccountFromBooksTable(String accountId) {
        String selection;
        if(accountId.equalsIgnoreCase("-37")){
            selection = "account_Id= ?"
                    + " AND bookId not like '%sd@%'";
        }else{
            selection = "account_Id= ?";
        }
		int rowId = resolver.delete(Books.CONTENT_URI, selection, new String[]{accountId});
		return rowId;
	}

	/**
	 * Null selection and arguments delete every books row; shelf, category and selection tables
	 * are not touched here.
	 */
	@Override
	public int deleteAllFromBooksTable() {
		int rowId = resolver.delete(Books.CONTENT_URI, null, null);
		return rowId;
	}

	/**
	 * Reads every book in provider order. An empty table is turned into null after the cursor is
	 * closed, and a null cursor also gives null, so callers must test for null, not for an empty
	 * list.
	 */
	@Override
	public List<BookItem> getAllFromBooksTable() {
		Cursor cursor = resolver.query(Books.CONTENT_URI, null, null, null, null);
		List<BookItem> bookItemList = null;
		if (cursor != null) {
			bookItemList = new ArrayList<BookItem>();
			if(cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					BookItem bookItem = getBookItemFromCursor(cursor);
					bookItemList.add(bookItem);
				}
			}
			cursor.close();
			if (bookItemList.isEmpty())
				bookItemList = null;
		}
		return bookItemList;
	}

	/**
	 * Queries the id URI built from bookId. If the provider returns several rows the loop keeps
	 * the last one; no row or a null cursor gives null.
	 */
	@Override
	public BookItem getBookItemFromBooksTable(String bookId) {
		Cursor cursor = resolver.query(Books.getIdUri(bookId), null, null, null, null);
		BookItem bookItem = null;
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					bookItem = getBookItemFromCursor(cursor);
				}	
			}
			cursor.close();
		}
		return bookItem;
	}

	/**
	 * Loads the whole books table and filters it in memory, matching account_Id to the account's
	 * id ignoring case, so the cost grows with the table size. A book whose account id is null
	 * throws in equalsIgnoreCase. Returns null, not an empty list, when no book matches.
	 */
	@Override
	public List<BookItem> getBookItemsByAccount(Account account) {

		List<BookItem> booksListAll = getAllFromBooksTable();
		List<BookItem> localBooksListOfAccount = new ArrayList<BookItem>();
		String accountId = account.getAccountId();

		if (booksListAll != null && booksListAll.size() > 0) {

			for (BookItem b : booksListAll) {
				if (b.getAccountId().equalsIgnoreCase(accountId)) {
					localBooksListOfAccount.add(b);
				}
			}

			if (localBooksListOfAccount.size() > 0)
				return localBooksListOfAccount;
		}
		return null;
	}


	/**
	 * Writes only coverArtUrl, since the ContentValues hold one key, on rows whose bookId equals
	 * the given reference; returns the update count, 0 when no such book exists.
	 */
	@Override
	public int updateBookTableCoverArtUrl(String NCXBookRef, String coverArtUrl) {
		ContentValues cv = new ContentValues();
		cv.put("coverArtUrl", coverArtUrl);
			String selection = "bookId= ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{NCXBookRef});
		return rowId;
	}

	/**
	 * Same single-column update as the cover art method, for mediumCoverArtUrl.
	 */
	@Override
	public int updateBookTableMediumCoverArtUrl(String  ncxBookRef, String mediumCoverArtUrl) {
		ContentValues cv = new ContentValues();
		cv.put("mediumCoverArtUrl", mediumCoverArtUrl);
		String selection = "bookId= ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{ncxBookRef});
		return rowId;
	}

	/**
	 * True when a row with this bookId has a non-null mediumCoverArtUrl. Only IS NOT NULL is
	 * tested, so an empty string still counts as present.
	 */
	@Override
	public boolean isHavingMediumCoverArtUrl(String ncxBookReference) {
		String[] projection = { "mediumCoverArtUrl" };
		String selection = "bookId = ?" + " and " + "mediumCoverArtUrl IS NOT NULL ";
		Cursor cursor = resolver.query(Books.CONTENT_URI, projection, selection, new String[]{ncxBookReference}, null);
		boolean isHaving;
		isHaving = cursor.getCount() > 0;
			cursor.close();
		return isHaving;
	}

	/**
	 * Same check as isHavingMediumCoverArtUrl for the coverArtUrl column.
	 */
	@Override
	public boolean isHavingCoverArtUrl(String ncxBookReference) {
		String[] projection = {"coverArtUrl"};
		String selection = "bookId = ?" + " and " + "coverArtUrl IS NOT NULL ";
		Cursor cursor = resolver.query(Books.CONTENT_URI, projection, selection, new String[]{ncxBookReference}, null);
		boolean isHaving;
		isHaving = cursor.getCount() > 0;
		cursor.close();
		return isHaving;
	}


	/**
	 * Writes the whole item, not just its thumbnail, so every column is reset to the item's
	 * current values; the item should be a full copy of the stored row.
	 */
	@Override
	public int updateThumbnailUri(BookItem bookItem) {
		ContentValues cv = getContentValuesFromBookItem(bookItem);
		String selection = "bookId = ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{bookItem.getBookId()});
		return rowId;
	}

	/**
	 * Same full-row write as updateThumbnailUri; the medium thumbnail changes only because it is
	 * part of the full set.
	 */
	@Override
	public int updateMediumThumbnailUri(BookItem bookItem) {
		ContentValues cv = getContentValuesFromBookItem(bookItem);
		String selection = "bookId = ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{bookItem.getBookId()});
		return rowId;
	}

	/**
	 * Loads the full row through getBookItemFromBooksTable and returns one field of it.
	 */
	@Override
	public String getThumbnailUri(String bookId) {
		BookItem bookItem = getBookItemFromBooksTable(bookId);
		return bookItem.getThumbnailUri();
	}

	/**
	 * Same full-row read as getThumbnailUri, returning the medium thumbnail field.
	 */
	@Override
	public String getMediumThumbnailUri(String bookId) {
		BookItem bookItem = getBookItemFromBooksTable(bookId);
		return bookItem.getMediumThumbnailUri();
	}

	/**
	 * Changes only downloadStatus; other columns stay as they are because the ContentValues carry
	 * a single key.
	 */
	@Override
	public int updateDownloadStatus(String bookId, int status) {
		ContentValues cv = new ContentValues();
		cv.put("downloadStatus", status);
		String selection = "bookId = ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{bookId});
		return rowId;
	}

	/**
	 * Builds one filtered, ordered and optionally paged query on the books table. Sort codes 5, 6,
	 * 9, 10 and 13 become an SQL ORDER BY; 11, 12 and 14 are applied in memory after the rows are
	 * read; any other code keeps the provider's default order. Filter codes not handled below
	 * leave the selection null, so every book is a candidate.
	 */
	@Override
	public List<BookItem> getBooksTableRows(Integer offset, Integer limit, int filter, int sort, String text) {
		String orderBy = null;
		// Built before the null check, so null values give text such as "limit null, 20"; it is
		// used only when both are present. Example: offset 40 and limit 20 give "limit 40, 20",
		// skipping 40 rows and returning at most 20.
		String limitOffSet="limit"+" "+offset+", "+limit;
		String condition = null;
		String[] selectionArgs = null;
		// filter codes: 3 = search text in title or description, 2 and 1 = download status, 15 = account
		if(filter==3){
			// single quotes are doubled so the search text cannot break the query
			String escapedText = text != null ? text.replace("'", "''") : null;
			// Example: text O'Neil becomes O''Neil, giving bookTitle like '%O''Neil%' OR
			// description like '%O''Neil%'. A null text produces the pattern '%null%'.
			condition="bookTitle like " +"'%"+escapedText+"%'"+ " OR " +"description like "+"'%"+escapedText+"%'";
		}else if(filter==2){
			condition="downloadStatus = 3";
		}else if(filter==1){
			condition="downloadStatus = 1";
		}else if(filter ==15){
            // The only filter that binds its value as a selection argument; String.valueOf turns a
            // null text into the string "null".
            condition="account_Id = ?";
            selectionArgs = new String[]{String.valueOf(text)};
        }
		// Leaving orderBy null for the in-memory sort codes lets the provider's default order
		// stand until the comparator runs below.
		if(sort==9){
			orderBy = "author asc";
		} else if(sort==10){
			orderBy = "author desc";
		} else if(sort==6){
			orderBy = "bookTitle desc";
		} else if(sort==5){
			orderBy = "bookTitle asc";
		} else if(sort==13){
			orderBy = "readCount desc";
		}
		Cursor cursor;
		// Paging needs both values and a non-zero limit; otherwise the plain content URI returns
		// every matching row.
		if(offset !=null && limit!=null && limit!=0){
			cursor = resolver.query(Books.getLimitUri(limitOffSet), null, condition, selectionArgs, orderBy);
		}else{
			cursor = resolver.query(Books.CONTENT_URI, null, condition, selectionArgs, orderBy);
		}

		List<BookItem> bookItemList = null;
		if (cursor != null) {
			bookItemList = new ArrayList<BookItem>();
			if(cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					BookItem bookItem = getBookItemFromCursor(cursor);
					bookItemList.add(bookItem);
				}
			}
			// These sorts run after the page was fetched, so with paging they order only the rows
			// of the current page, not the whole table.
			if(sort==11){
				// sort data using dates 
				Collections.sort(bookItemList, new BookSubStartComparator());
			}  
			else if(sort==12){
				Collections.sort(bookItemList, new BookSubEndComparator());
			}
			else if(sort==14){
				// Reversing BookLastViewedComparator puts the items it ranks highest first.
				Comparator com= Collections.reverseOrder(new BookLastViewedComparator());
				Collections.sort(bookItemList, com);
			}
			cursor.close();
		}
		// Unlike getAllFromBooksTable, an empty result is an empty list; null comes back only when
		// the provider returns no cursor.
		return bookItemList;
	}
	
	/**
	 * Rebuilds a BookItem from the cursor's current row by column name. The first 27 columns, from
	 * bookId to bookStorageUri, are read without a presence check and must be in the cursor. The
	 * seven later ones (encKey, bookType, the two insights ids and the three library delete
	 * columns) are read only when getColumnIndex finds them, otherwise the item keeps its default.
	 */
	private BookItem getBookItemFromCursor(Cursor cursor) {
		BookItem bookItem = new BookItem();
		bookItem.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
		bookItem.setAccountId(cursor.getString(cursor.getColumnIndex("account_Id")));
		bookItem.setBookTitle(cursor.getString(cursor.getColumnIndex("bookTitle")));
		bookItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		bookItem.setBookFormat(cursor.getInt(cursor.getColumnIndex("bookFormat")));
		bookItem.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("downloadStatus")));
		bookItem.setCoverArtUrl(cursor.getString(cursor.getColumnIndex("coverArtUrl")));
		bookItem.setMediumCoverArtUrl(cursor.getString(cursor.getColumnIndex("mediumCoverArtUrl")));
		bookItem.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
		bookItem.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
		bookItem.setSubStartDate(cursor.getString(cursor.getColumnIndex("subStartDate")));
		bookItem.setSubEndDate(cursor.getString(cursor.getColumnIndex("subEndDate")));
		bookItem.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
		bookItem.setLastReadPage(cursor.getInt(cursor.getColumnIndex("lastReadPage")));
		bookItem.setLastReadPercent(cursor.getFloat(cursor.getColumnIndex("lastReadPercent")));
		bookItem.setLastViewedDate(cursor.getString(cursor.getColumnIndex("lastViewedDate")));
		bookItem.setUserRating(cursor.getFloat(cursor.getColumnIndex("userRating")));
		bookItem.setBookRating(cursor.getFloat(cursor.getColumnIndex("bookRating")));
		bookItem.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		bookItem.setSiteId(cursor.getString(cursor.getColumnIndex("siteId")));
		bookItem.setInstitutionID(cursor.getString(cursor.getColumnIndex("institutionID")));
		bookItem.setUniqueKey(cursor.getString(cursor.getColumnIndex("uniqueKey")));
		bookItem.setEntitlementUrl(cursor.getString(cursor.getColumnIndex("entitlementUrl")));
		bookItem.setServerUrl(cursor.getString(cursor.getColumnIndex("serverUrl")));
		bookItem.setThumbnailUri(cursor.getString(cursor.getColumnIndex("thumbnailUri")));
		bookItem.setMediumThumbnailUri(cursor.getString(cursor.getColumnIndex("mediumThumbnailUri")));
		bookItem.setBookStorageUri(cursor.getString(cursor.getColumnIndex("bookStorageUri")));

		// encKey follows the same rule as the columns below: when absent the item keeps the value
		// BookItem starts with.
		int encKeyIndex = cursor.getColumnIndex("encKey");
		if(encKeyIndex!=-1)
		bookItem.setEncKey(cursor.getString(encKeyIndex));

		// the following columns may be missing, so each is read only when present
		int bookTypeIndex = cursor.getColumnIndex("bookType");
		if (bookTypeIndex!=-1){
			bookItem.setBookType(cursor.getInt(bookTypeIndex));
		}

		int bookSiteIdIndex = cursor.getColumnIndex("insightsSiteId");
		if (bookSiteIdIndex!=-1){
			bookItem.setBookSiteId(cursor.getString(bookSiteIdIndex));
		}
		int bookTanentIdIndex = cursor.getColumnIndex("insightsTenantId");
		if (bookTanentIdIndex!=-1){
			bookItem.setBookTanentId(cursor.getString(bookTanentIdIndex));
		}
		//getting deletecontent for getting delete book  details
		int bookLibBookDelteIndex = cursor.getColumnIndex("libBookDelete");
		if(bookLibBookDelteIndex!=-1){
			// A stored integer above 0 reads as true and anything else as false; the user
			// selection flag below uses the same rule.
			bookItem.setLibraryBookDeleteContent(cursor.getInt(bookLibBookDelteIndex)>0);
		}
		int bookLibDeletesUserSelection = cursor.getColumnIndex("libDeleteUserSelection");
		if(bookLibDeletesUserSelection!=-1){
			bookItem.setLibraryBookDeleteUserSelection(cursor.getInt(bookLibDeletesUserSelection)>0);
		}
		//getting user name to display for deletedBooks in library
		int bookLibDeletesUserName = cursor.getColumnIndex("libUserDisplayName");
		if(bookLibDeletesUserName!=-1){
			bookItem.setLibraryBookUserName(cursor.getString(bookLibDeletesUserName));
		}
		return bookItem;
	}

	/**
	 * Puts 32 columns: every one getBookItemFromCursor reads except insightsSiteId and
	 * insightsTenantId, which nothing in this class writes. A field the item holds as null is
	 * stored as NULL, so a partly filled item blanks the columns it leaves empty.
	 */
	private ContentValues getContentValuesFromBookItem(BookItem bookItem) {
		ContentValues values = new ContentValues();
		values.put("bookId", bookItem.getBookId());
		values.put("account_Id", bookItem.getAccountId());
		values.put("bookTitle", bookItem.getBookTitle());
		values.put("description", bookItem.getDescription());
		values.put("bookFormat", bookItem.getBookFormat());
		values.put("downloadStatus", bookItem.getDownloadStatus());
		values.put("coverArtUrl", bookItem.getCoverArtUrl());
		values.put("mediumCoverArtUrl", bookItem.getMediumCoverArtUrl());
		values.put("fileSize", bookItem.getFileSize());
		values.put("author", bookItem.getAuthor());
		values.put("subStartDate", bookItem.getSubStartDate());
		values.put("subEndDate", bookItem.getSubEndDate());
		values.put("readCount", bookItem.getReadCount());
		values.put("lastReadPage", bookItem.getLastReadPage());
		values.put("lastReadPercent", bookItem.getLastReadPercent());
		values.put("lastViewedDate", bookItem.getLastViewedDate());
		values.put("userRating", bookItem.getUserRating());
		values.put("bookRating", bookItem.getBookRating());
		values.put("userId", bookItem.getUserId());
		values.put("siteId", bookItem.getSiteId());
		values.put("institutionID", bookItem.getInstitutionID());
		values.put("uniqueKey", bookItem.getUniqueKey());
		values.put("entitlementUrl", bookItem.getEntitlementUrl());
		values.put("serverUrl", bookItem.getServerUrl());
		values.put("mediumThumbnailUri", bookItem.getMediumThumbnailUri());
		values.put("thumbnailUri", bookItem.getThumbnailUri());
		values.put("bookStorageUri", bookItem.getBookStorageUri());
        values.put("encKey", bookItem.getEncKey());
        values.put("bookType", bookItem.getBookType());
		values.put("libBookDelete",bookItem.getLibraryBookDeleteContent());
		values.put("libDeleteUserSelection",bookItem.getLibraryBookDeleteUserSelection());
        values.put("libUserDisplayName",bookItem.getLibraryBookUserName());
		return values;
	}

	/**
	 * Queues one insert for every shelf with no lookup first, so shelves already stored are sent
	 * to the provider again. Returns the number of results, or 0 for an empty list or a failed
	 * batch.
	 */
	@Override
	public int addShelvesToShelvesTable(List<Shelf> shelfList) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (Shelf shelfFromJson : shelfList) {
			ContentProviderOperation.Builder builder = null;
			builder = ContentProviderOperation.newInsert(Shelves.CONTENT_URI);
			builder.withValues(getContentValuesFromShelf(shelfFromJson));
			operations.add(builder.build());
		}
		if (!operations.isEmpty()) {
			try {
				ContentProviderResult[] results = resolver.applyBatch("com.zendanor.ioffline.db", operations);
				return results.length;
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
			}
		}
		return 0;
	}
	
	/**
	 * Inserts one shelf and returns the id parsed from the returned URI.
	 */
	@Override
	public int addShelfToShelvesTable(Shelf shelf) {
		ContentValues values = getContentValuesFromShelf(shelf);
		int rowId = (int) ContentUris.parseId(resolver.insert
				(Shelves.CONTENT_URI, values));
		return rowId;
	}

	/**
	 * The shelf id is joined into the clause inside quotes instead of being bound; shelf 7 gives
	 * shelfId ='7'. All four columns are rewritten, shelfId included.
	 */
	@Override
	public int updateShelvesTable(Shelf shelf) {
		ContentValues cv = getContentValuesFromShelf(shelf);
		String selection = "shelfId ='" + shelf.getShelfId() + "'";
		int rowId = resolver.update(Shelves.CONTENT_URI, cv, selection, null);
		return rowId;
	}

	/**
	 * Same quoted clause as the update; a null shelfId gives shelfId= 'null', which matches no
	 * numeric id.
	 */
	@Override
	public int deleteShelfFromShelvesTable(Integer shelfId) {
		String selection = "shelfId= '" + shelfId + "'";
		int rowId = resolver.delete(Shelves.CONTENT_URI, selection, null);
		return rowId;
	}
	
	/**
	 * Removes every shelf row; the shelf-to-book mappings are left in their own table.
	 */
	@Override
	public int deleteAllFromShelvesTable() {
		int rowId = resolver.delete(Shelves.CONTENT_URI, null, null);
		return rowId;
	}

	/**
	 * Null both for a null cursor and for an empty table.
	 */
	@Override
	public List<Shelf> getAllFromShelvesTable() {
		Cursor cursor = resolver.query(Shelves.CONTENT_URI, null, null, null, null);
		List<Shelf> shelfList = null;
		if (cursor != null) {
			shelfList = new ArrayList<Shelf>();
			if(cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Shelf shelf = getShelfFromCursor(cursor);
					shelfList.add(shelf);
				}
			}
			cursor.close();
			if (shelfList.isEmpty())
				shelfList = null;
		}
		return shelfList;
	}

	/**
	 * Queries the id URI; last matching row wins, null when none.
	 */
	@Override
	public Shelf getShelfByShelfId(Integer shelfId) {
		Cursor cursor = resolver.query(Shelves.getIdUri(shelfId), null, null, null, null);
		Shelf shelf = null;
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					shelf = getShelfFromCursor(cursor);
				}	
			}
			cursor.close();
		}
		return shelf;
	}

	/**
	 * Single quotes are removed from the name, not escaped, before it is joined into the clause.
	 * Example: Kid's Books is looked up as Kids Books, so it finds only a shelf stored without the
	 * quote. Last matching row wins.
	 */
	@Override
	public Shelf getShelfByShelfName(String shelfName) {
		Shelf shelf = null;
        if(shelfName.contains("'")){
            shelfName=shelfName.replaceAll("'","");
		}
		String condittion="shelfName = " + "'"+shelfName+"'";
		Cursor cursor = resolver.query(Shelves.CONTENT_URI, null, condittion, null, null);
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					shelf = getShelfFromCursor(cursor);
				}
			}
			cursor.close();
		}
		return shelf;
	}
	
	/**
	 * All four columns are read without a presence check; id and book count are read as integers.
	 */
	private Shelf getShelfFromCursor(Cursor cursor) {
		Shelf shelf = new Shelf();
		shelf.setShelfId(cursor.getInt(cursor.getColumnIndex("shelfId")));
		shelf.setShelfName(cursor.getString(cursor.getColumnIndex("shelfName")));
		shelf.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		shelf.setBooksCount(cursor.getInt(cursor.getColumnIndex("booksCount")));
		return shelf;
	}

	/**
	 * shelfId is part of the values, so inserts carry the caller's id and updates rewrite the key
	 * with the same value.
	 */
	private ContentValues getContentValuesFromShelf(Shelf shelf) {
		ContentValues values = new ContentValues();
		values.put("shelfId", shelf.getShelfId());
		values.put("shelfName", shelf.getShelfName());
		values.put("booksCount", shelf.getBooksCount());
		values.put("description", shelf.getDescription());
		return values;
	}


	/**
	 * Batch-inserts every mapping without checking for an existing pair; returns the result count,
	 * or 0 for an empty list or a failed batch.
	 */
	@Override
	public int addMappingsToShelfToBookTable(List<ShelfToBookMapping> shelfToBookMappings) {
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		for (ShelfToBookMapping shelfToBookMapping : shelfToBookMappings) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ShelfToBook.CONTENT_URI);
			builder.withValues(getContentValuesFromMapping(shelfToBookMapping));
			cpo.add(builder.build());
		}
		if (!cpo.isEmpty()) {
			try {
				return resolver.applyBatch("com.zendanor.ioffline.db", cpo).length;
			} catch (RemoteException e) {
				e.printStackTrace();
				String exepMgs = "EXCEPTION------ :RemoteException "
						+ e.getMessage();
				Log.e(TAG, exepMgs);
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				String exepMgs = "EXCEPTION------ :OperationApplicationException "
						+ e.getMessage();
				Log.e(TAG, exepMgs);
			}

		}
		return 0;
	}

	/**
	 * Removes a book from several shelves in one batch, one delete per stored shelf, each bound to
	 * that shelf's id and the mapping's bookId; the mapping's own shelfId is not read. With
	 * interchangeShelf true the shelf named shelfName is skipped, so the book stays only there;
	 * with false it leaves every shelf. Example: shelves Favorites, Read and Later, shelfName Read
	 * and interchangeShelf true queue two deletes, for Favorites and Later. No stored shelves
	 * means no operations and a result of 0.
	 */
	@Override
	public int deleteMappingFromAllShelvesToBookTable(ShelfToBookMapping shelfToBookMapping,String shelfName, boolean interchangeShelf) {
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		List<Shelf> shelves = getAllFromShelvesTable();
		int shelfCount = shelves != null ? shelves.size() : 0;
		for (int i=0;i<shelfCount;i++) {
	          Shelf selectedShelf = shelves.get(i);
	          ContentProviderOperation.Builder builder = ContentProviderOperation
						.newDelete(ShelfToBook.CONTENT_URI);
				String where = "shelf_Id"
						+ " = ? AND "
						+ "book_Id"
						+ " = ?";
				String[] whereArgs = new String[] {
						String.valueOf(selectedShelf.getShelfId()),
						String.valueOf(shelfToBookMapping.getBookId()) };
				// when interchanging, the mapping in the named shelf is kept
				if(interchangeShelf){
					// equals is called on shelfName, so it must be non-null whenever
					// interchangeShelf is true.
					if(!shelfName.equals(selectedShelf.getShelfName())){
						builder.withSelection(where, whereArgs);
						cpo.add(builder.build());
				    }
				  }
				else if(!interchangeShelf){
						builder.withSelection(where, whereArgs);
						cpo.add(builder.build());
				   }
		}
		if (!cpo.isEmpty()) {
			try {
				return resolver.applyBatch("com.zendanor.ioffline.db", cpo).length;
			} catch (RemoteException e) {
				e.printStackTrace();
				String exepMgs = "EXCEPTION------ :RemoteException "
						+ e.getMessage();
				Log.e(TAG, exepMgs);
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				String exepMgs = "EXCEPTION------ :OperationApplicationException "
						+ e.getMessage();
				Log.e(TAG, exepMgs);
			}

		}
		return 0;
	}

	/**
	 * Inserts one mapping and returns the id parsed from the new row's URI.
	 */
	@Override
	public int addMappingToShelfToBookTable(ShelfToBookMapping shelfToBookMapping) {
		ContentValues cv = getContentValuesFromMapping(shelfToBookMapping);
		return (int) ContentUris.parseId(resolver.insert(
				ShelfToBook.CONTENT_URI, cv));
	}

	/**
	 * Both ids are bound as arguments after String.valueOf, so a null book id matches the text
	 * "null" rather than NULL.
	 */
	@Override
	public int deleteMappingFromShelfToBookTable(ShelfToBookMapping shelfToBookMapping) {
		String where = "shelf_Id"
		+ " = ? AND "
		+ "book_Id"
		+ " = ?";
		String[] whereArgs = new String[] {
				String.valueOf(shelfToBookMapping.getShelfId()),
				String.valueOf(shelfToBookMapping.getBookId()) };
		// shelf 1 removes the book from every shelf
		if(shelfToBookMapping.getShelfId() == 1) {
			where = "book_Id" + " = ?";
			whereArgs = new String[] { String.valueOf(shelfToBookMapping.getBookId()) };
		}
		return resolver.delete(ShelfToBook.CONTENT_URI, where, whereArgs);
	}

	/**
	 * Clears every shelf-to-book mapping; books and shelves themselves stay.
	 */
	@Override
	public int deleteAllFromShelfToBookTable() {
		return resolver.delete(ShelfToBook.CONTENT_URI, null, null);
	}

	/**
	 * Collects book_Id from every mapping row of the shelf's URI, in provider order. A shelf with
	 * no books gives an empty list; null comes only from a null cursor.
	 */
	@Override
	public List<String> getBookIdsInShelf(Integer shelfId) {
		List<String> bookIDs = null;
		Cursor cursor = resolver.query(ShelfToBook.getShelfIdUri(shelfId),
				null, null, null, null);
		if (cursor != null) {
			bookIDs = new ArrayList<String>();
			if (cursor.getCount() > 0)
				while (cursor.moveToNext())
					bookIDs.add(cursor.getString(cursor
							.getColumnIndex("book_Id")));
			cursor.close();
		}

		return bookIDs;
	}

	/**
	 * Queries the mapping for the shelf and book pair, then loads the book with a second query. A
	 * mapping whose book row is gone therefore gives null, the same as no mapping.
	 */
	@Override
	public BookItem getBookItemInShelf(Integer shelfId, String bookId) {
		BookItem book = null;
		Cursor cursor = resolver.query(ShelfToBook.getShelfToBookIdUri(
				shelfId, bookId), null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0)
				while (cursor.moveToNext())
					book = getBookItemFromBooksTable(cursor.getString(cursor
							.getColumnIndex("book_Id")));
			cursor.close();
		}
		return book;
	}

	/**
	 * Resolves book ids through the category mapping, then loads each book with its own query, so
	 * n ids cost n+1 queries before the title sort. Returns null when the category has no ids.
	 */
	@Override
	public List<BookItem> getBookItemsByCategory(Integer categoryId,
			String categoryType,int filterType, int sortBy) {
		List<String> bookIds = getBookIdsByCategory(categoryId,categoryType);
		if (bookIds != null && !bookIds.isEmpty()) {

			List<BookItem> books = new ArrayList<BookItem>();
			for (String bookId : bookIds) {
				books.add(getBookItemFromBooksTable(bookId));
			}
			// 5: title ascending, anything else: title descending
			if (filterType == 5) {
				if (books.size() != 0)
					Collections.sort(books, new BookTitleComparator());
			} else {
				if (books.size() != 0)
					Collections.sort(books,
							Collections.reverseOrder(new BookTitleComparator()));
			}

			return books;
		}
		return null;
	}

	/**
	 * Passes both arguments into the category-to-book URI builder and collects book_Id from each
	 * row; callers supply either a category type or an account id as the second part. Empty list
	 * when none, null only for a null cursor.
	 */
	public List<String> getBookIdsByCategory(Integer categoryId,
			String categoryType) {
		List<String> bookIDs = null;
		Cursor cursor = resolver.query(CategoryToBook
				.getCategoryToBookIdUri(categoryId,categoryType), null, null, null, null);
		if (cursor != null) {
			bookIDs = new ArrayList<String>();
			if (cursor.getCount() > 0)
				while (cursor.moveToNext())
					bookIDs.add(cursor.getString(cursor
							.getColumnIndex("book_Id")));
			cursor.close();
		}

		return bookIDs;
	}

	/**
	 * Counts the mapping rows of the shelf using the cursor's row count; null when the provider
	 * returns no cursor.
	 */
	@Override
	public Integer getBookCountInShelf(Integer shelfId) {
		Cursor cursor = resolver.query(ShelfToBook.getShelfIdUri(shelfId),
				null, null, null, null);
		if (cursor != null)
			return cursor.getCount();
		return null;
	}

	/**
	 * Same two-step path as getBookItemsByCategory without sorting: the shelf's book ids, then one
	 * book query each, in mapping order. Null when the shelf has no mappings.
	 */
	@Override
	public List<BookItem> getBookItemsInShelf(Integer shelfId) {

			List<String>  bookIds = getBookIdsInShelf(shelfId);
			if (bookIds != null && !bookIds.isEmpty()) {
				List<BookItem> books = new ArrayList<BookItem>();
				for (String bookId : bookIds) {
					books.add(getBookItemFromBooksTable(bookId));
				}
				return books;
			}
			return null;
	}

	/*
	 * Books of a shelf, optionally filtered and sorted. The limit is applied
	 * only when both start index and count are given.
	 */
	@Override
	public List<BookItem> getBooksInShelf(int shelfId, Integer startIndex,
			Integer nCount, int filterType, int sortParam, String searchParam) {
		// Null until a cursor is obtained, so a null cursor returns null while no rows give an
		// empty list.
		List<BookItem> books = null;
		// Built unconditionally; startIndex 0 and nCount 25 give "limit 0, 25". It is used only
		// when both values are non-null, as the query choice below shows.
		String limit = "limit " + startIndex + ", " + nCount;
		String selection = "";
		String sortOrder = null;
		// Searches title, fileSize and description with LIKE; doubling single quotes turns Tom's
		// into Tom''s inside '%Tom''s%', and a null search becomes '%null%'.
		if (filterType == 3) {
			String escapedSearch = searchParam != null ? searchParam.replace("'", "''") : null;
			selection = "(" + "bookTitle" + " like '%" + escapedSearch +"%'"
								+ " OR " + "fileSize" + " like '%" + escapedSearch + "%'"
								+ " OR " + "description" + " like '%" + escapedSearch + "%'" + ")";
		} else if (filterType == 2) {
			selection = "downloadStatus" + " = 3";
		} else if (filterType == 1) {
			selection = "downloadStatus" + " = 1";
		} else if (filterType == 4) {
			selection = "downloadStatus" + " = 2";
		}
		// A chosen filter is ANDed with a subquery that keeps only books mapped to this shelf;
		// with no filter the subquery is the whole selection. Example: shelf 4 with filter 2 gives
		// downloadStatus = 3 AND books.bookId IN (select shelfToBook.book_Id from shelfToBook
		// where shelfToBook.shelf_Id = '4').
		if (!selection.equals("")) {
			selection = selection
					+ " AND "
					+ "books"
					+ "."
					+ "bookId"
					+ " IN (select "
					+ "shelfToBook"
					+ "."
					+ "book_Id"
					+ " from "
					+ "shelfToBook"
					+ " where "
					+ "shelfToBook"
					+ "."
					+ "shelf_Id"
					+ " = \'" + shelfId + "\')";
		} else {
			selection = "books"
					+ "."
					+ "bookId"
					+ " IN (select "
					+ "shelfToBook"
					+ "."
					+ "book_Id"
					+ " from "
					+ "shelfToBook"
					+ " where "
					+ "shelfToBook"
					+ "."
					+ "shelf_Id"
					+ " = \'"
					+ shelfId
					+ "\')";
		}

		// 5/6: title, 9/10: author, 13: most read, 12: subscription expiry
		if (sortParam == 5)
			sortOrder = "bookTitle" + " asc";
		else if (sortParam == 6)
			sortOrder = "bookTitle" + " desc";
		else if (sortParam == 9)
			sortOrder = "author" + " asc";
		else if (sortParam == 10)
			sortOrder = "author" + " desc";
		else if (sortParam == 13) 
			sortOrder = "readCount" + " desc";
		 else if (sortParam == 12) { 
			// Sort 12 replaces the selection with the bare shelf subquery, so a filter chosen
			// above has no effect when this sort is used.
			selection = "books"
					+ "."
					+ "bookId"
					+ " in (select "
					+ "shelfToBook"
					+ "."
					+ "book_Id"
					+ " from "
					+ "shelfToBook"
					+ " where "
					+ "shelfToBook"
					+ "."
					+ "shelf_Id" +" "
					+ "=" +"\'" + shelfId + "\' )" ;
			
			     // Rows whose subEndDate does not turn into a datetime sort last, then rows by
			     // that datetime ascending, then by title. The unixepoch modifier reads subEndDate
			     // as seconds since 1970.
			     sortOrder= "case when datetime(books.subEndDate, 'unixepoch') is null then 1 else 0 end, datetime(books.subEndDate, 'unixepoch'),bookTitle";		
		 }
		Cursor cursor;
		// Either null value skips paging and queries the plain content URI with the same selection
		// and order.
		if (null == startIndex || null == nCount)
			cursor = resolver.query(Books.CONTENT_URI, null, selection,
					null, sortOrder);
		else
			cursor = resolver.query(Books.getLimitUri(limit), null,
					selection, null, sortOrder);
		if (cursor != null) {
			books = new ArrayList<BookItem>();
			if (cursor.getCount() > 0)
				while (cursor.moveToNext())
					books.add(getBookItemFromCursor(cursor));
			// 11: subscription start, 14: last viewed first
			if (sortParam == 11){
				Collections.sort(books,new BookSubStartComparator());
			}else if(sortParam == 14){
				Collections.sort(books,Collections.reverseOrder(new BookLastViewedComparator()));
			}
			cursor.close();
		}
		// An empty shelf or filter result is an empty list; null only when no cursor came back.
		return books;
	}

	/**
	 * Only the two key columns; the table row has no other data written here.
	 */
	private ContentValues getContentValuesFromMapping(
			ShelfToBookMapping shelfToBookMapping) {
		ContentValues cv = new ContentValues();
		cv.put("shelf_Id", shelfToBookMapping.getShelfId());
		cv.put("book_Id", shelfToBookMapping.getBookId());
		return cv;
	}
	
	/**
	 * Existing accounts are updated one at a time through updateExistingAccountTableRowWithNew and
	 * left out of the batch; only new accounts become batched inserts. The result counts just
	 * those inserts, so a list of known accounts returns 0 even though rows changed.
	 */
	@Override
	public int addAccountsToAccountsTable(List<Account> listOfAcnts) {
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		for (Account anAccount : listOfAcnts) {
		    // The lookup reads the table before the batch is applied, so an account id listed
		    // twice in one call queues two inserts.
		    Account existingAccount = getAccountByAccountId(anAccount.getAccountId());
		    if(existingAccount != null) {
		    	updateExistingAccountTableRowWithNew(anAccount, existingAccount);
		    	continue;
		    }
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Accounts.CONTENT_URI);
			builder.withValues(getContentValuesFromAccount(anAccount));
			cpo.add(builder.build());
		}
		if (!cpo.isEmpty()) {
			try {
				return resolver.applyBatch("com.zendanor.ioffline.db", cpo).length;
			} catch (RemoteException e) {
				e.printStackTrace();
				String exepMgs = "EXCEPTION------ :RemoteException "
						+ e.getMessage();
				Log.e(TAG, exepMgs);
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				String exepMgs = "EXCEPTION------ :OperationApplicationException "
						+ e.getMessage();
				Log.e(TAG, exepMgs);
			}

		}
		return 0;
	}
		
    /**
     * Inserts one account and returns the id parsed from the returned URI.
     */
    @Override
    public int addAccountToAccountsTable(Account anAccount) {
    	ContentValues cv = getContentValuesFromAccount(anAccount);
		return (int) ContentUris.parseId(resolver.insert(
				Accounts.CONTENT_URI, cv));
	}

    /**
     * Replaces every column of the matching account with the model's values, including isLoggedIn,
     * enable and a syncStatus of 0 when the model's is null.
     */
    @Override
	public int updateAccountsTable(Account anAccount) {
		ContentValues cv = getContentValuesFromAccount(anAccount);
		String where = "accountId"
				+ "=" + "?";
		return resolver.update(Accounts.CONTENT_URI, cv, where,
				new String[] { anAccount.getAccountId() });
	}
    
	/**
	 * Merges incoming account data with the stored row. Description, portalUrl, logoUrl, encKey
	 * and passCode come from the new data; id, name, userName, userId, lastUpdated and isLoggedIn
	 * keep their stored values. syncStatus is not in the map, so its column is left as it is.
	 * Example: for a stored account that is logged in, enable is left unchanged whatever the new
	 * value.
	 */
	private ContentValues getContentValuesForAccountFromExisting(Account newAccount,Account existingAccount) {
		ContentValues cv = new ContentValues();
		cv.put("accountId", existingAccount.getAccountId());
		cv.put("accountName", existingAccount.getAccountName());
		cv.put("description", newAccount.getDescription());
		cv.put("portalUrl", newAccount.getPortalUrl());
		cv.put("logoUrl", newAccount.getLogoUrl());
		cv.put("userName", existingAccount.getUserName());
		cv.put("lastUpdated", existingAccount.getLastUpdated());
		cv.put("userId", existingAccount.getUserId());
		cv.put("isLoggedIn", existingAccount.isLoggedIn());
		// The && short-circuits, so getEnableAccount() is dereferenced only for a logged-out
		// stored account, where a null value would throw; a new value of 0 never disables an
		// account here.
		if(existingAccount.isLoggedIn()==false&&newAccount.getEnableAccount().intValue()!=0)
		cv.put("enable", newAccount.getEnableAccount());
		cv.put("encKey",newAccount.getEncryptionKey());
		cv.put("passCode",newAccount.getPassCode());
		return cv;
	}
	
	/**
	 * Keyed by the new account's id, which equals the stored one because the stored row was found
	 * by that id.
	 */
	private int updateExistingAccountTableRowWithNew(Account newAccount,Account existingAccount) {
		ContentValues cv = getContentValuesForAccountFromExisting(newAccount,existingAccount);
		String where = "accountId"
				+ " =" + "?";
		return resolver.update(Accounts.CONTENT_URI, cv, where,
				new String[] { newAccount.getAccountId() });
	}

	/**
	 * Returns the number of account rows deleted for that id.
	 */
	@Override
	public int deleteAccountFromAccountsTable(String accountId) {
		String where = "accountId" + "= ?";
		return resolver.delete(Accounts.CONTENT_URI, where,
				new String[] { accountId });
	}

	@Override
	public int deleteAllFromAccountsTable() {
		return resolver.delete(Accounts.CONTENT_URI, null, null);
	}

	/**
	 * Reads every account, then sorts twice. Returns null both for a null cursor and for an empty
	 * table.
	 */
	@Override
	public List<Account> getAllFromAccountsTable() {
		List<Account> accounts = null;
		Cursor cursor = resolver.query(Accounts.CONTENT_URI, null, null, null,
				null);
		if (cursor != null) {
			accounts = new ArrayList<Account>();
			if (cursor.getCount() > 0)
				while (cursor.moveToNext())
					accounts.add(getAccountFromCursor(cursor));
			cursor.close();
		
				// Collections.sort is stable, so after the second sort by login state the accounts
				// in each login group stay in the name order set by the first sort.
				Collections.sort(accounts,new AccontNameComparator());
			    Collections.sort(accounts,new AccountLoginComparator());
			
			if (accounts.isEmpty())
				accounts = null;
		}

		return accounts;
	}

	/**
	 * Queries the account id URI; last row wins, null when none.
	 */
	@Override
	public Account getAccountByAccountId(String accountId) {
		Account anAccount = null;
		Cursor cursor = resolver.query(Accounts.getAccountsIdUri(accountId),
				null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0)
				while (cursor.moveToNext())
					anAccount = getAccountFromCursor(cursor);
			cursor.close();
		}
		return anAccount;
	}

	/**
	 * Same result shape as getAccountByAccountId, queried through the account name URI.
	 */
	@Override
	public Account getAccountByAccountName(String accountName) {
		Account accnt = null;
		Cursor cursor = resolver.query(Accounts.getAccountsNameUri(accountName),
				null, null, null, null);
		if (cursor != null) {
			// A fresh cursor starts before the first row, so moveToFirst runs here and the loop
			// below steps with moveToNext until isAfterLast.
			boolean movedToFirst = cursor.isBeforeFirst() ? cursor.moveToFirst() : false;
			if (cursor.getCount() > 0 && movedToFirst)
				while (!cursor.isAfterLast()) {
					accnt = getAccountFromCursor(cursor);
					cursor.moveToNext();
				}
			cursor.close();
		}
		return accnt;
	}
	
	
	/**
	 * accountId through isLoggedIn are read without a presence check; enable, encKey, lastUpdated,
	 * passCode and syncStatus are read only when the cursor has them. isLoggedIn is true for any
	 * stored value above 0.
	 */
	private Account getAccountFromCursor(Cursor cursor) {
		Account anAccount = new Account();
		anAccount.setAccountId(cursor.getString(cursor
				.getColumnIndex("accountId")));
		anAccount.setAccountName(cursor.getString(cursor
				.getColumnIndex("accountName")));
		anAccount.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		anAccount.setPortalUrl(cursor.getString(cursor
				.getColumnIndex("portalUrl")));
		anAccount.setLogoUrl(cursor.getString(cursor
				.getColumnIndex("logoUrl")));
		anAccount.setUserName(cursor.getString(cursor
				.getColumnIndex("userName")));
		anAccount.setUserId(cursor.getString(cursor
				.getColumnIndex("userId")));
		if (cursor.getInt(cursor.getColumnIndex("isLoggedIn")) > 0)
			anAccount.setLoggedIn(true);
		else
			anAccount.setLoggedIn(false);
		// these columns may be missing, so they are read only when present
		int enablecolumnIndex=cursor.getColumnIndex("enable");
		int enckeycolumnIndex=cursor.getColumnIndex("encKey");
		int lastUpdatedColumnIndex=cursor.getColumnIndex("lastUpdated");
		int passCodeColumnIndex=cursor.getColumnIndex("passCode");
		int  syncStatusColumnIndex=cursor.getColumnIndex("syncStatus");
		
		if(enablecolumnIndex != -1)
		anAccount.setEnableAccount(cursor.getInt(enablecolumnIndex));
		if(enckeycolumnIndex != -1)
		anAccount.setEncryptionKey(cursor.getString(enckeycolumnIndex));
		if(lastUpdatedColumnIndex != -1)
		anAccount.setLastUpdated(cursor.getString(lastUpdatedColumnIndex));
		if(passCodeColumnIndex != -1)
		anAccount.setPassCode(cursor.getString(passCodeColumnIndex));
		if(syncStatusColumnIndex != -1)
		anAccount.setSyncStatus(cursor.getInt(syncStatusColumnIndex));
		return anAccount;
	}

	/**
	 * Writes all thirteen columns; syncStatus falls back to 0 when the model's value is null,
	 * while other null fields are stored as NULL.
	 */
	private ContentValues getContentValuesFromAccount(Account anAccount) {
		ContentValues cv = new ContentValues();
		cv.put("accountId", anAccount.getAccountId());
		cv.put("accountName", anAccount.getAccountName());
		cv.put("description", anAccount.getDescription());
		cv.put("portalUrl", anAccount.getPortalUrl());
		cv.put("logoUrl", anAccount.getLogoUrl());
		cv.put("userName", anAccount.getUserName());
		cv.put("userId", anAccount.getUserId());
		cv.put("isLoggedIn", anAccount.isLoggedIn());
		cv.put("enable", anAccount.getEnableAccount());
		cv.put("encKey", anAccount.getEncryptionKey());
		cv.put("lastUpdated", anAccount.getLastUpdated());
		cv.put("passCode",anAccount.getPassCode());
		cv.put("syncStatus", anAccount.getSyncStatus()!=null?anAccount.getSyncStatus():0);
		return cv;
	}

	/**
	 * Copies every account from getAllFromAccountsTable into a new list in the same order, and
	 * returns an empty list instead of null when there are none.
	 */
	@Override
	public List<Account> getAllEnabledPublisherList() {
		List<Account> listOfAcntOfActualPublisher = getAllFromAccountsTable();
		List<Account>enabledPublishers=new ArrayList<Account>();
		if (listOfAcntOfActualPublisher != null) {
			for (Account publisher : listOfAcntOfActualPublisher) {
				enabledPublishers.add(publisher);
			}
		}
		return enabledPublishers;
	}
	
	/**
	 * Adds the book to shelf 2 unless that pair is already mapped; addIndividualBookToShelfTable
	 * does the same for any shelf. A null cursor skips both the check and the insert.
	 */
	@Override
	public int addBookToShelfTable(String bookId) {
		int updatedRows = 0;
		String sel = "shelf_Id" + " = ? AND "
				+ "book_Id" + " = ?";
		Cursor books = resolver.query(ShelfToBook.CONTENT_URI,
				null, sel, new String[] { String.valueOf(2), bookId }, null);
		if (books != null) {
			if (books.getCount() > 0)
				Log.i(TAG, "Already exst in DB");
			else {
				ContentValues cv = new ContentValues();
				cv.put("shelf_Id", 2);
				cv.put("book_Id", bookId);
				resolver.insert(ShelfToBook.CONTENT_URI,
						cv);
			}
			books.close();
		}
		return updatedRows;
	}
	
	
	  /**
	   * Returns the provider's delete count, 0 when the book was not on that shelf.
	   */
	  @Override
		public int removeSingleBookFromShelfTable( String bookId ,
				int shelfId) {
			String sel = "shelf_Id" + " = ?"
					+ " AND " + "book_Id" + " = ?";
			
				// This deletes through the shelf mapping uri, using the shelf and book columns as
				// the filter.
				return resolver.delete(ShelfToBook.CONTENT_URI, sel,
						new String[] { String.valueOf(shelfId), bookId });
		}

  /**
   * Inserts the shelf and book pair only when the query finds no such row, so repeated calls leave
   * a single mapping. A null cursor means nothing is inserted.
   */
  @Override
	public int addIndividualBookToShelfTable(String bookId ,
			int shelfId) {
		int updatedRows = 0;
		String sel = "shelf_Id" + " = ?"
				+ " AND " + "book_Id" + " = ?";
		Cursor books = resolver.query(ShelfToBook.CONTENT_URI,
				null, sel, new String[] { String.valueOf(shelfId), bookId }, null);
		if (books != null) {
			if (books.getCount() > 0)
				Log.i(TAG, "Exist in DB");
			else {
				Log.i(TAG, "Fresh insertion in DB");
				ContentValues cv = new ContentValues();
				cv.put("shelf_Id", shelfId);
				cv.put("book_Id", bookId);
				resolver.insert(ShelfToBook.CONTENT_URI,
						cv);
			}
			books.close();
		}
		return updatedRows;
	}
  
  /**
   * Upserts each map entry one at a time: getSettings decides between updateSetting and
   * addSetting, so each key costs one query and one write, with no batch. A null map does nothing,
   * and both paths return 0.
   */
  @Override
	public int addSettings(Map<String, String> setting) {
	  Log.d(TAG, "addSettings with map object ");
	  if(setting!=null){
	  List<ContentValues> settingscValue = new ArrayList<ContentValues>();
	  Iterator<String> iterator = setting.keySet().iterator();  
	  while (iterator.hasNext()) {
		ContentValues cv = new ContentValues();
		String key = iterator.next();   
		String value = setting.get(key);
		cv.put("key", key);
		cv.put("value", value);
		// existing keys are updated, new ones inserted
		if(getSettings(key)!=null){
			updateSetting(key, value);
		}else{
		addSetting(key, value);
		}
	  }
		return 0;
	 }
	 return 0; 
	}
  /**
   * Inserts without checking whether the key exists; addSettings makes that check before calling
   * it.
   */
  @Override
	public int addSetting(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key",key );
		cv.put("value",value);
		return (int) ContentUris.parseId(resolver.insert(
				Settings.CONTENT_URI, cv));
	}
  /**
   * Changes only the value column of rows with this key; a missing key updates nothing and returns
   * 0, with no insert.
   */
  @Override
	public int updateSetting(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("value",value);
		String where = "key"
				+ "=" + "?";
		return resolver.update(Settings.CONTENT_URI, cv, where,
				new String[] { key });
	}



    @Override
    public Map<String, String> getSettings(String startsWith) {
        String where = "key" + "=?";
        // The key is matched as given; despite the parameter name this is an equality match, not a
        // prefix match.
        String[] whereArgs = {startsWith};
        // Both columns read by the loop below are requested.
        String[] projection = {"key", "value"};
        Cursor cursor = resolver.query(Settings.CONTENT_URI, projection,
                where, whereArgs, null);
        // Null both for a null cursor and for no matching row. If the key is stored more than
        // once, the map keeps the value of the last row read.
        Map<String, String> settings = null;
        if (cursor != null) {
            settings = new HashMap<String, String>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor
                            .getColumnIndex("key"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("value"));
                    settings.put(key, value);
                }
            }
            cursor.close();
            if(settings.isEmpty())
                settings=null;
        }
        return settings;
    }

    /**
     * Returns the value of the first matching row, or null when the key is absent or no cursor
     * came back.
     */
    @Override
    public String getSetting(String key) {
        String where = "key" + "=?";
        // The key is matched as given, as in getSettings and deleteSetting below.
        String[] whereArgs = {key};
        String[] projection = {"value"};
        Cursor cursor = resolver.query(Settings.CONTENT_URI, projection,
                where, whereArgs, null);
        String value = null;
        if (cursor != null) {
            if (cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Returns the number of rows deleted; a null key becomes the text "null" and matches only a
     * key stored with that text.
     */
    @Override
    public int deleteSetting(String key) {
        String where = "key" + " = ?";
        // The key is matched as given, as in the two lookups above.
        String[] whereArgs = {String.valueOf(key)};
        int status = resolver.delete(Settings.CONTENT_URI, where, whereArgs);
        return status;
    }

    /**
     * Reads every key and value into a map; null for a null cursor or an empty table, and later
     * rows overwrite earlier ones with the same key.
     */
    @Override
    public Map<String, String> getAllSettings() {
        Cursor cursor = resolver.query(Settings.CONTENT_URI, null, null, null,
                null);
        Map<String, String> settings = null;
        if (cursor != null) {
            // On an empty cursor moveToFirst returns false and leaves it after the last row, and
            // the count test below skips the loop anyway.
            cursor.moveToFirst();
            settings = new HashMap<String, String>();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    String key = cursor.getString(cursor
                            .getColumnIndex("key"));
                    String value = cursor.getString(cursor
                            .getColumnIndex("value"));
                    settings.put(key, value);
                    cursor.moveToNext();
                }

            }
            cursor.close();
            if(settings.isEmpty())
                settings=null;
        }
        return settings;
    }

    /**
     * Matches book_Id, opfId and selectionType, all bound as strings; the last matching row is
     * returned, null when none.
     */
    public EpubSelectionItem isBookmarkExist(String bookId, String sectionFileId, String bookMarkText, int selectionType) {
        String where = "book_Id" + "=?" + " AND " + "opfId" + "=?"
                + " AND " + "selectionType" + "=?";
        String[] whereArgs = {String.valueOf(bookId), String.valueOf(sectionFileId),
                String.valueOf(selectionType)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return epubSelectionItem;
    }

    /**
     * Merges an incoming selection into the stored one in place and returns it. serverId and
     * updated are always taken; color, notes and display text only when non-empty; range and opfId
     * only for type 4 with a non-empty range. Example: stored type 1 with color yellow and
     * incoming type 0 with an empty color keeps type 1 and yellow but takes the incoming serverId.
     */
    private EpubSelectionItem updateContentValuesForEpubSelection(EpubSelectionItem epubSelectionItem, EpubSelectionItem newEpubSelectionItem) {

        epubSelectionItem.setServerId(newEpubSelectionItem.getServerId());
        String ncxTitle = newEpubSelectionItem.getSelectionDisplayText();
        epubSelectionItem.setUpdated(newEpubSelectionItem.getUpdated());
        epubSelectionItem.setServerId(newEpubSelectionItem.getServerId());
        String selectionNotes = newEpubSelectionItem.getSelectionNotes();
        String selectionColor = newEpubSelectionItem.getSelectionColor();
        String rangeString = newEpubSelectionItem.getSelectionRange();
        String serverSectionId = newEpubSelectionItem.getOpfId();
        // a selection type of 0 keeps the stored type
        int selectionType;
        if (newEpubSelectionItem.getSelectionType().intValue() != 0)
            selectionType = newEpubSelectionItem.getSelectionType();
        else
            selectionType = epubSelectionItem.getSelectionType();

        if (selectionColor != null && !selectionColor.equals(""))
            epubSelectionItem.setSelectionColor(selectionColor);
        if (selectionNotes != null && !selectionNotes.equals(""))
            epubSelectionItem.setSelectionNotes(selectionNotes);
        if (ncxTitle != null && !ncxTitle.equals(""))
            epubSelectionItem.setSelectionDisplayText(ncxTitle);
        epubSelectionItem.setSelectionType(selectionType);
        // range and section are only taken over for selection type 4
        if (selectionType == 4) {
            if (rangeString != null && !rangeString.equals("")) {
                epubSelectionItem.setSelectionRange(rangeString);
                epubSelectionItem.setOpfId(serverSectionId);
            }
        }
        return epubSelectionItem;
    }


    /**
     * Same lookup as getEpubItemfromTableForSync, by serverId and selection type, but mapped with
     * getPdfSelectionItemFromCursor so the result carries pdfSelectionId.
     */
    public EpubSelectionItem getPdfItemfromTableForSync(EpubSelectionItem newEpubSelectionItem, int status) {
        String where = "serverId" + "=?" + " AND " + "selectionType" + "=?";
        String[] whereArgs = {String.valueOf(newEpubSelectionItem.getServerId()), String.valueOf(status)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getPdfSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Finds the stored row for an incoming sync item by its serverId and the given value, which is
     * compared with selectionType; last match wins, null when none.
     */
    @Override
    public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem newEpubSelectionItem, int status) {
        String where = "serverId" + "=?" + " AND " + "selectionType" + "=?";
        String[] whereArgs = {String.valueOf(newEpubSelectionItem.getServerId()), String.valueOf(status)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Looks a row up by the item's local selectionId; updateEpubSelections, addEpubSelections and
     * deleteEpubSelections use it to decide whether the row exists.
     */
    public EpubSelectionItem getEpubSelectionItemfromTable(EpubSelectionItem newEpubSelectionItem) {
        String where = "selectionId" + "=?";
        String[] whereArgs = {String.valueOf(newEpubSelectionItem.getSelectionId())};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Same selectionId lookup as the overload above, taking the id directly.
     */
    @Override
    public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId) {
        String where = "selectionId" + "=?";
        String[] whereArgs = {String.valueOf(selectionId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Finds the row whose selectionTagId equals tagId, mapped in PDF form with pdfSelectionId;
     * deletePdfNotesAnnot uses it before choosing between soft and hard delete.
     */
    @Override
    public EpubSelectionItem checkPdfItemExistancefromTable(long tagId) {
        String where = "selectionTagId" + "=?";
        String[] whereArgs = {String.valueOf(tagId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getPdfSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Same selectionTagId query as checkPdfItemExistancefromTable, mapped in EPUB form, so
     * pdfSelectionId is not read.
     */
    @Override
    public EpubSelectionItem getPDFSelectionItemfromTable(long tagId) {
        String where = "selectionTagId" + "=?";
        String[] whereArgs = {String.valueOf(tagId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Finds the row by pdfSelectionId, in PDF form; deletePdfNotesSelection reads the id back from
     * this result.
     */
    @Override
    public EpubSelectionItem getPDFNotesSelectionItemfromTable(String pdfSelectionId) {
        String where = "pdfSelectionId" + "=?";
        String[] whereArgs = {String.valueOf(pdfSelectionId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getPdfSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Finds the row by selectionId, mapped in PDF form so pdfSelectionId is included.
     */
    @Override
    public EpubSelectionItem getPDFNotesSelectionIdFromTable(String selectionId) {
        String where = "selectionId" + "=?";
        String[] whereArgs = {String.valueOf(selectionId)};
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
                where, whereArgs, null);
        EpubSelectionItem epubSelectionItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    {
                        epubSelectionItem = getPdfSelectionItemFromCursor(cursor);
                    }

                }
            }

            cursor.close();
        }

        return epubSelectionItem;
    }

    /**
     * Reads the author URI; empty results become null, as does a null cursor.
     */
    @Override
    public List<BookItem> getBookItemsByAuthor(String bookAuthor) {
        Uri uri = Books.getBookAuthorUri(bookAuthor);
        Cursor cursor = resolver.query(uri,
                null, null, null, null);
        List<BookItem> bookItems = null;
        if (cursor != null) {
            bookItems = new ArrayList<BookItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
        }
        if (bookItems != null) {
            if (bookItems.isEmpty())
                bookItems = null;
        }
        return bookItems;
    }

    /**
     * Loads every book on the shelf, then keeps those whose account_Id equals the account's id
     * ignoring case. Returns null when the shelf is empty or none match, and a book with a null
     * account id throws.
     */
    @Override
    public List<BookItem> getBookItemsByAccountInShelf(
            Account account, int shelfId) {
        List<BookItem> itemsInShelf = getBookItemsInShelf(shelfId);
        List<BookItem> bookItems = new ArrayList<BookItem>();

        String accountName = account.getAccountId();
        if (itemsInShelf != null) {
            int size = itemsInShelf.size();
            if (itemsInShelf != null && size > 0) {
                for (BookItem item : itemsInShelf) {
                    String account_id = item.getAccountId();
                    if (account_id.equalsIgnoreCase(accountName)) {
                        bookItems.add(item);
                    }
                }
                if (bookItems.size() > 0)
                    return bookItems;
            }
        }
        return null;
    }

    /**
     * Passes the paging, filter and sort codes unchanged to getBooksTableRows and filters the
     * returned page by account in memory. With paging, a page that holds none of the account's
     * books returns null even if later pages do.
     */
    @Override
    public List<BookItem> getBookItemsByAccount(Account account, Integer fromId,
                                                Integer toId, int bookStatus, int order, String columnIndex) {
        List<BookItem> items = getBooksTableRows(fromId, toId, bookStatus,
                order, columnIndex);
        List<BookItem> bookItems = new ArrayList<BookItem>();

        String accountName = account.getAccountId();
        if (items != null) {
            int size = items.size();
            if (items != null && size > 0) {
                for (BookItem item : items) {
                    String account_id = item.getAccountId();
                    if (account_id.equalsIgnoreCase(accountName)) {
                        bookItems.add(item);
                    }
                }
                if (bookItems.size() > 0)
                    return bookItems;
            }
        }
        return null;
    }

    /**
     * A null cursor or no rows both give null; otherwise the books with the given title, in
     * provider order.
     */
    @Override
    public List<BookItem> getBookItemsByBookName(String bookName) {
        List<BookItem> bookItems = new ArrayList<BookItem>();
        Uri uri = Books.getBookTitleUri(bookName);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
            if (bookItems.isEmpty())
                bookItems = null;
            return bookItems;
        }
        return null;
    }

    /**
     * Books for one download status through the status URI; null when none.
     */
    @Override
    public List<BookItem> getBookItemsByDownloadStatus(int status) {
        Uri uri = Books.getBookDownLoadStatusUri(status);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<BookItem> bookItems = null;
        if (cursor != null) {
            bookItems = new ArrayList<BookItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
            if (bookItems.isEmpty())
                bookItems = null;
        }
        return bookItems;
    }

    /**
     * Books for one format through the format URI; null when none.
     */
    @Override
    public List<BookItem> getBookItemsByBookFormat(int bookFormat) {
        Uri uri = Books.getBookFormatUri(bookFormat);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<BookItem> bookItems = null;
        if (cursor != null) {
            bookItems = new ArrayList<BookItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
            if (bookItems.isEmpty())
                bookItems = null;
        }
        return bookItems;
    }

    /**
     * Selects rows whose downloadStatus is 4, 5 or 6, ordered by that status ascending, so all
     * rows with the lowest of these codes come first; null when none.
     */
    @Override
    public List<BookItem> getInterruptedDownloads() {
        String where = "downloadStatus" + " IN (4,5,6)";
        Cursor cursor = resolver.query(Books.CONTENT_URI, null,
                where, null, "downloadStatus" + " asc");
        List<BookItem> bookItems = null;
        if (cursor != null) {
            bookItems = new ArrayList<BookItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem bookItem = getBookItemFromCursor(cursor);
                    bookItems.add(bookItem);
                }
            }
            cursor.close();
            if (bookItems.isEmpty())
                bookItems = null;
        }
        return bookItems;
    }

    /**
     * Projects only bookId to keep the cursor small and returns its row count.
     */
    @Override
    public int getBooksTableRowCount() {
        String[] projection = {"bookId"};
        Cursor cursor = resolver.query(Books.CONTENT_URI, projection,
                null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Inserts the bookmark and returns the id parsed from the returned URI.
     */
    @Override
    public int addPdfBookmark(PdfBookmarkItem pdfBookmarkItem) {
        ContentValues contentValues = getContentValuesFromPdfBookmarkItems(pdfBookmarkItem);
        Uri uri = resolver.insert(PdfBookmarks.CONTENT_URI, contentValues);
        int bookmarkId = (int) ContentUris.parseId(uri);
        return bookmarkId;
    }

    /**
     * Replaces all eight columns of the bookmark with this bookmarkId and returns the update
     * count.
     */
    @Override
    public int updatePdfBookmark(PdfBookmarkItem pdfBookmarkItem) {
        int status;
        ContentValues contentValues = getContentValuesFromPdfBookmarkItems(pdfBookmarkItem);
        String where = "bookmarkId" + " =?";
        String[] whereArgs = {String.valueOf(pdfBookmarkItem.getBookmarkId())};

        status = resolver.update(PdfBookmarks.CONTENT_URI, contentValues, where,
                whereArgs);
        return status;
    }

    @Override
    public int deletePdfBookmark(Integer bookmarkId) {
        int status;
        String where = "bookmarkId" + "= ?";
        String[] whereArgs = {String.valueOf(bookmarkId)};
        status = resolver.delete(PdfBookmarks.CONTENT_URI, where, whereArgs);
        return status;
    }

    /**
     * Matches book and page index, both bound as text; last match wins, null when none.
     */
    @Override
    public PdfBookmarkItem getPdfBookMark(String bookId, int pageIndex) {
        String where = "book_Id" + "=?" + " AND "
                + "pageIndex" + "=?";
        String[] whereArgs = {String.valueOf(bookId), String.valueOf(pageIndex)};
        Cursor cursor = resolver.query(PdfBookmarks.CONTENT_URI, null, where,
                whereArgs, null);
        PdfBookmarkItem pdfBookmarkItem = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    pdfBookmarkItem = getPdfBookmarkItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return pdfBookmarkItem;
    }

    @Override
    public int deleteAllPdfBookmarksForBook(String bookId) {
        int status;
        String where = "book_Id" + "= ?";
        String[] whereArgs = {String.valueOf(bookId)};
        status = resolver.delete(PdfBookmarks.CONTENT_URI, where, whereArgs);
        return status;
    }

    @Override
    public int deleteAllPdfBookmarks() {
        int status;
        status = resolver.delete(PdfBookmarks.CONTENT_URI, null, null);
        return status;
    }

    /**
     * Every bookmark of the book regardless of status; an empty list when none, null only for a
     * null cursor.
     */
    @Override
    public List<PdfBookmarkItem> getAllPdfBookmarksForBook(String bookId) {
        Uri uri = PdfBookmarks.getPdfBookIdUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<PdfBookmarkItem> pdfBookmarkItems = null;
        if (cursor != null) {
            pdfBookmarkItems = new ArrayList<PdfBookmarkItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PdfBookmarkItem item = getPdfBookmarkItemFromCursor(cursor);
                    pdfBookmarkItems.add(item);
                }
            }
            cursor.close();
        }
        return pdfBookmarkItems;
    }

    /**
     * Same query as getAllPdfBookmarksForBook, keeping only items whose status reads true, that
     * is, a stored value above 0.
     */
    @Override
    public List<PdfBookmarkItem> getAllActivePdfBookmarksForBook(String bookId) {
        Uri uri = PdfBookmarks.getPdfBookIdUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<PdfBookmarkItem> pdfBookmarkItems = null;
        if (cursor != null) {
            pdfBookmarkItems = new ArrayList<PdfBookmarkItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PdfBookmarkItem item = getPdfBookmarkItemFromCursor(cursor);
                    if (item.getStatus()) {
                        pdfBookmarkItems.add(item);
                    }
                }
            }
            cursor.close();
        }
        return pdfBookmarkItems;
    }

    /* PDF bookmark related Items */
    private ContentValues getContentValuesFromPdfBookmarkItems(
            PdfBookmarkItem pdfBookmarkItem) {
        // bookmarkId is part of the values, so an insert uses the caller's id and an update
        // rewrites the key with the same value.
        ContentValues values = new ContentValues();

        values.put("bookmarkId", pdfBookmarkItem.getBookmarkId());
        values.put("book_Id", pdfBookmarkItem.getBookId());
        values.put("serverId", pdfBookmarkItem.getServerId());
        values.put("pageIndex", pdfBookmarkItem.getPageIndex());
        values.put("creationDate", pdfBookmarkItem.getCreationDate());

        values.put("modificationDate", pdfBookmarkItem.getModificationDate());
        values.put("status", pdfBookmarkItem.getStatus());
        values.put("updated", pdfBookmarkItem.getUpdated());

        return values;
    }

    /**
     * status and updated are stored as integers and read back as booleans, true only for values
     * above 0.
     */
    private PdfBookmarkItem getPdfBookmarkItemFromCursor(Cursor cursor) {
        PdfBookmarkItem item = new PdfBookmarkItem();

        Integer bookmarkId = cursor.getInt((cursor
                .getColumnIndex("bookmarkId")));
        item.setBookmarkId(bookmarkId);

        String bookId = cursor.getString(cursor
                .getColumnIndex("book_Id"));
        item.setBookId(bookId);

        Integer serverId = cursor.getInt(cursor
                .getColumnIndex("serverId"));
        item.setServerId(serverId);

        Integer pageIndex = cursor.getInt(cursor
                .getColumnIndex("pageIndex"));
        item.setPageIndex(pageIndex);

        String creationDate = cursor.getString(cursor
                .getColumnIndex("creationDate"));
        item.setCreationDate(creationDate);

        String modifiedDate = cursor.getString(cursor
                .getColumnIndex("modificationDate"));
        item.setModificationDate(modifiedDate);

        int status = cursor.getInt((cursor
                .getColumnIndex("status")));
        if (status > 0)
            item.setStatus(true);
        else
            item.setStatus(false);

        int updated = cursor.getInt((cursor
                .getColumnIndex("updated")));
        if (updated > 0)
            item.setUpdated(true);
        else
            item.setUpdated(false);

        return item;
    }

    /**
     * Inserts the note and returns the id parsed from the returned URI.
     */
    @Override
    public int addPdfNote(PdfNoteItem pdfNoteItem) {
        ContentValues contentValues = getContentValuesFromPdfNoteItems(pdfNoteItem);
        Uri uri = resolver.insert(PdfNotes.CONTENT_URI, contentValues);
        int notesId = (int) ContentUris.parseId(uri);
        return notesId;
    }

    /**
     * Replaces all twelve note columns of the row with this notesId.
     */
    @Override
    public int updatePdfNote(PdfNoteItem pdfNoteItem) {
        int status;
        ContentValues contentValues = getContentValuesFromPdfNoteItems(pdfNoteItem);
        String where = "notesId" + " = ?";
        String[] whereArgs = {String.valueOf(pdfNoteItem.getNotesId())};

        status = resolver.update(PdfNotes.CONTENT_URI, contentValues, where, whereArgs);
        return status;
    }

    @Override
    public int deletePdfNote(Integer notesId) {
        int status;
        String where = "notesId" + "= ?";
        String[] whereArgs = {String.valueOf(notesId)};
        status = resolver.delete(PdfNotes.CONTENT_URI, where, whereArgs);
        return status;
    }

    @Override
    public int deleteAllPdfNotesForBook(String bookId) {
        int status;
        String where = "book_Id" + "= ?";
        String[] whereArgs = {String.valueOf(bookId)};
        status = resolver.delete(PdfNotes.CONTENT_URI, where, whereArgs);
        return status;
    }

    @Override
    public int deleteAllPdfNotes() {
        int status;
        status = resolver.delete(PdfNotes.CONTENT_URI, null, null);
        return status;
    }

    /**
     * Every note of the book via the book URI; empty list when none, null only for a null cursor.
     */
    @Override
    public List<PdfNoteItem> getAllPdfNotesForBook(String bookId) {
        Uri uri = PdfNotes.getPdfBookIdUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<PdfNoteItem> pdfNoteItems = null;
        if (cursor != null) {
            pdfNoteItems = new ArrayList<PdfNoteItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    pdfNoteItems.add(getPdfNoteItemFromCursor(cursor));
                }
            }
            cursor.close();
        }
        return pdfNoteItems;
    }

    /* PDF note related Items */
    private ContentValues getContentValuesFromPdfNoteItems(PdfNoteItem pdfNoteItem) {
        // Twelve columns, notesId included, so inserts carry the caller's id.
        ContentValues values = new ContentValues();

        values.put("notesId", pdfNoteItem.getNotesId());
        values.put("book_Id", pdfNoteItem.getBookId());
        values.put("serverId", pdfNoteItem.getServerId());
        values.put("notesDescription", pdfNoteItem.getNotesDescription());
        values.put("pageNo", pdfNoteItem.getPageNo());
        values.put("originX", pdfNoteItem.getOriginX());
        values.put("originY", pdfNoteItem.getOriginY());
        values.put("creationDate", pdfNoteItem.getCreationDate());
        values.put("modificationDate", pdfNoteItem.getModificationDate());
        values.put("noteName", pdfNoteItem.getNoteName());
        values.put("status", pdfNoteItem.getStatus());
        values.put("updated", pdfNoteItem.getUpdated());

        return values;
    }

	
    /**
     * Reads every note column without a presence check; status and updated become true for stored
     * values above 0.
     */
    private PdfNoteItem getPdfNoteItemFromCursor(Cursor c) {
    	PdfNoteItem pdfNoteSelectionItem = new PdfNoteItem();
    	pdfNoteSelectionItem.setNotesId(c.getInt(c
                .getColumnIndex("notesId")));
        pdfNoteSelectionItem.setBookId(c.getString(c
                .getColumnIndex("book_Id")));
        pdfNoteSelectionItem.setServerId(c.getInt(c
                .getColumnIndex("serverId")));
        pdfNoteSelectionItem.setNotesDescription(c.getString(c
                .getColumnIndex("notesDescription")));
        pdfNoteSelectionItem.setPageNo(c.getInt(c
                .getColumnIndex("pageNo")));
        pdfNoteSelectionItem.setOriginX(c.getFloat(c
                .getColumnIndex("originX")));
        pdfNoteSelectionItem.setOriginY(c.getFloat(c
                .getColumnIndex("originY")));
        pdfNoteSelectionItem.setCreationDate(c.getString(c
               				.getColumnIndex("creationDate")));
        pdfNoteSelectionItem.setModificationDate(c.getString(c
               				.getColumnIndex("modificationDate")));
        pdfNoteSelectionItem.setNoteName(c.getString(c
                .getColumnIndex("noteName")));
        
        int statusVal = c.getInt(c.getColumnIndex("status"));
		
       if(statusVal > 0) {
    	   pdfNoteSelectionItem.setStatus(true);
       } else {
    	   pdfNoteSelectionItem.setStatus(false);
       }
       
       
       int updateVal = c.getInt(c.getColumnIndex("updated"));
		
       if(updateVal > 0) {
    	   pdfNoteSelectionItem.setUpdated(true);
       } else {
    	   pdfNoteSelectionItem.setUpdated(false);
       }
       
       return pdfNoteSelectionItem;

	}
    
	/**
	 * Inserts with the EPUB column set, which leaves pdfSelectionId out, and returns the id parsed
	 * from the URI.
	 */
	@Override
	public int addEpubSelection(EpubSelectionItem item) {
		ContentValues values = getContentValuesFromEpubSelectionItems(item);
		Uri epubSelectionUri = resolver.insert(EpubSelections.CONTENT_URI, values);
		int epubSelectionId = (int) ContentUris.parseId(epubSelectionUri);
		return epubSelectionId;
	}
	/**
	 * Same insert as addEpubSelection but with pdfSelectionId included.
	 */
	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem item){
		ContentValues values = getPdfContentValuesFromEpubSelectionItems(item);
		Uri epubSelectionUri = resolver.insert(EpubSelections.CONTENT_URI, values);
		int epubSelectionId = (int) ContentUris.parseId(epubSelectionUri);
		return epubSelectionId;
	}
	
	/**
	 * For each incoming item, a type other than 4 is matched by serverId and type, and only
	 * unmatched items are queued as inserts; matched ones are neither inserted nor updated here.
	 * Type 4 is matched to the book's stored last-read row, which, when found, is updated at once
	 * outside the batch. Returns the batch results, or null when nothing was queued or the batch
	 * threw.
	 */
	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> items) {
		final ArrayList<ContentProviderOperation> operationBuilderArray = new ArrayList<ContentProviderOperation>();
		if (items != null) {
			int itemsSize = items.size();
			for (int index = 0; index < itemsSize; index++) {
				ContentProviderOperation.Builder builder = null;				
				EpubSelectionItem bitem = null;
				// selection type 4 is the last read page, which is kept as a single row per book
				if (items.get(index).getSelectionType() != 4) {
					bitem = getEpubItemfromTableForSync(items.get(index),items.get(index).getSelectionType());
					
				}else{
					bitem = getLastReadSyncPage(items.get(index).getBookId());
					if(bitem != null){
						// Giving the incoming item the stored selectionId makes
						// updateEpubSelection overwrite that row instead of adding a second
						// last-read row for the book.
						items.get(index).setSelectionId(bitem.getSelectionId());
						updateEpubSelection(items.get(index));	
					}
				}
                // A type 4 item with no stored last-read row reaches this branch and is inserted
                // like any other new item.
                if(bitem == null){
				builder = ContentProviderOperation.newInsert(
						EpubSelections.CONTENT_URI);
				builder.withValues(getContentValuesFromEpubSelectionItems(items
						.get(index)));
				operationBuilderArray.add(builder.build());		
                }		
			}
		}
		ContentProviderResult[] resultArray = null;
		if (!operationBuilderArray.isEmpty()) {
			try {
				resultArray = resolver.applyBatch(
						"com.zendanor.ioffline.db",
						operationBuilderArray);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "RemoteException"+" "+e.getMessage());
				
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "OperationApplicationException"+" "+e.getMessage());

				
			}
			return resultArray;

		}
		return null;
	}
	
	/**
	 * Type 0 items are looked up as type 1, then as type 2; other types by their own type. Each
	 * found row is deleted by its serverId, so every local row sharing that serverId is removed,
	 * whatever its type. Returns the number of operations applied, or 0.
	 */
	@Override
	public int deleteEpubSelectionViaSync(
			List<EpubSelectionItem> epubSelectionItemsList) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(EpubSelections.CONTENT_URI);
		final ArrayList<ContentProviderOperation> operationBuilderArray = new ArrayList<ContentProviderOperation>();
		int resultCount = 0;
		for (int index = 0; epubSelectionItemsList != null
				&& index < epubSelectionItemsList.size(); index++) {
			EpubSelectionItem bitem = null;
			// The fallback order here is 1 then 2, matching updateEpubSelectionViaSync's handling
			// of type 0.
			if (epubSelectionItemsList.get(index).getSelectionType() == 0) {					
					bitem = getEpubItemfromTableForSync(
							epubSelectionItemsList.get(index),1);
					if(bitem == null){
						bitem = getEpubItemfromTableForSync(
								epubSelectionItemsList.get(index),2);							
					}

			}else{
				
				bitem = getEpubItemfromTableForSync(
						epubSelectionItemsList.get(index),epubSelectionItemsList.get(index).getSelectionType());
				
			}
            if(bitem != null){	
		   // serverId is quoted into the clause instead of being bound; 512 gives serverId='512'.
		   String selection = "serverId"
					+ "='"
					+ bitem.getServerId()
					+ "'";
			builder.withSelection(selection, null);
		
			operationBuilderArray.add(builder.build());	
            }		
		}
		if (!operationBuilderArray.isEmpty()) {
			try {
				ContentProviderResult[] resultArray = resolver.applyBatch(
						"com.zendanor.ioffline.db",
						operationBuilderArray);
				resultCount = resultArray.length;
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "RemoteException"+" "+e.getMessage());
				
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "OperationApplicationException"+" "+e.getMessage());

			}
			return resultCount;

		}
		return resultCount;
	}
	
	/**
	 * The type 4 is written into the SQL as '4' while bookId is bound; last matching row wins,
	 * null when none.
	 */
	@Override
	public EpubSelectionItem getLastReadSyncPage(String bookId) {
		String selectionClause = "book_Id"+"=? AND " + "selectionType" + "='"
				+ 4 + "'";
		Cursor cursor = resolver.query(
				EpubSelections.CONTENT_URI, null, selectionClause, new String[] { bookId }, null);
		EpubSelectionItem epubSelectionItem = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
				}
			}
			cursor.close();
		}
		return epubSelectionItem;
	}

	/**
	 * Deletes, by local selectionId, each item whose row still exists. The return is the number of
	 * delete operations applied, not the number of rows they removed.
	 */
	@Override
	public int deleteEpubSelections(
			List<EpubSelectionItem> epubSelectionItemsList) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(EpubSelections.CONTENT_URI);
		final ArrayList<ContentProviderOperation> operationBuilderArray = new ArrayList<ContentProviderOperation>();
		int resultCount = 0;
		for (int index = 0; epubSelectionItemsList != null
				&& index < epubSelectionItemsList.size(); index++) {
			EpubSelectionItem item = null;

			item = getEpubSelectionItemfromTable(epubSelectionItemsList.get(index));
			if(item != null){	
				  String selection = "selectionId"
						+ "='"
						+ item.getSelectionId()
						+ "'";
				builder.withSelection(selection, null);
				operationBuilderArray.add(builder.build());	
			}		
		}
		if (!operationBuilderArray.isEmpty()) {
			try {
				ContentProviderResult[] resultArray = resolver.applyBatch(
						"com.zendanor.ioffline.db",
						operationBuilderArray);
				resultCount = resultArray.length;
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "RemoteException"+" "+e.getMessage());
				
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "OperationApplicationException"+" "+e.getMessage());

			}
			return resultCount;

		}
		return resultCount;
	}
	
	/**
	 * Looks each item's stored row up with type fallback (0 and 1 try type 1 then 2, 2 tries 2
	 * then 1, 4 uses the book's last-read row, others their own type). It merges the incoming data
	 * with updateContentValuesForEpubSelection and writes it at once through
	 * updateEpubSlectionItemViaSync.
	 */
	@Override
	public int updateEpubSelectionViaSync(List<EpubSelectionItem> items) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(EpubSelections.CONTENT_URI);
		final ArrayList<ContentProviderOperation> operationBuilderArray = new ArrayList<ContentProviderOperation>();
		int resultCount = 0;
		for (int index = 0; items != null
				&& index < items.size(); index++) {
			EpubSelectionItem item = null;
			// types 0, 1 and 2 fall back on one another when no stored row is found
			if (items.get(index).getSelectionType() == 0) {	
				item = getEpubItemfromTableForSync(
						items.get(index),1);	
				if(item == null){
					item = getEpubItemfromTableForSync(
							items.get(index),2);
				}

			}else if (items.get(index).getSelectionType() == 2) {				
				item = getEpubItemfromTableForSync(
						items.get(index),2);
				if(item == null){
					item = getEpubItemfromTableForSync(
							items.get(index),1);
				}
					
			}else if (items.get(index).getSelectionType() == 1) {					
				item = getEpubItemfromTableForSync(
						items.get(index),1);
				if(item == null){
					item = getEpubItemfromTableForSync(
							items.get(index),2);
				}				
					
			}else if (items.get(index).getSelectionType() == 4) {							
						item = getLastReadSyncPage(items.get(index).getBookId());					
					
			}else{
				
				item = getEpubItemfromTableForSync(
						items.get(index),items.get(index).getSelectionType());
				
			}
			if (item != null) {
				EpubSelectionItem bitem2 = updateContentValuesForEpubSelection(item,
						items.get(index));

				// Both ids are quoted into the clause; a merged row with serverId 77 and
				// selectionId 12 is matched by serverId='77' AND selectionId='12'.
				String selection = "serverId"
						+ "='"
						+ bitem2.getServerId()
						+ "'"
						+ " AND "
						+ "selectionId"
						+ "='"
						+ bitem2.getSelectionId()
						+ "'";

				updateEpubSlectionItemViaSync(bitem2, selection);
			}
		}
		if (!operationBuilderArray.isEmpty()) {
			try {
				ContentProviderResult[] resultArray = resolver.applyBatch(
						"com.zendanor.ioffline.db",
						operationBuilderArray);
				resultCount = resultArray.length;
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "RemoteException"+" "+e.getMessage());
				
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "OperationApplicationException"+" "+e.getMessage());

			}
			return resultCount;

		}
		return resultCount;
	}	
	
	/**
	 * Same flow as updateEpubSelectionViaSync, except type 2 rows are looked up in PDF form and
	 * the write goes through updatePdfSlectionItemViaSync, which includes pdfSelectionId.
	 */
	@Override
	public int updatePdfSelectionViaSync(List<EpubSelectionItem> items) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(EpubSelections.CONTENT_URI);
		final ArrayList<ContentProviderOperation> operationBuilderArray = new ArrayList<ContentProviderOperation>();
		int resultCount = 0;
		for (int index = 0; items != null
				&& index < items.size(); index++) {
			EpubSelectionItem item = null;
			// type 2 rows are looked up in the PDF form, type 1 rows in the EPUB form
			if (items.get(index).getSelectionType() == 0) {	
				item = getEpubItemfromTableForSync(
						items.get(index),1);
				if(item == null){
					item = getPdfItemfromTableForSync(
							items.get(index),2);
				}

			}else if (items.get(index).getSelectionType() == 2) {				
				item = getPdfItemfromTableForSync(
						items.get(index),2);
				if(item == null){
					item = getEpubItemfromTableForSync(
							items.get(index),1);
				}					
			}else if (items.get(index).getSelectionType() == 1) {					
				
				item = getEpubItemfromTableForSync(
						items.get(index),1);
				if(item == null){
					item = getPdfItemfromTableForSync(
							items.get(index),2);
				}		
					
			}else if (items.get(index).getSelectionType() == 4) {							
						item = getLastReadSyncPage(items.get(index).getBookId());					
					
			}else{
				
				item = getEpubItemfromTableForSync(
						items.get(index),items.get(index).getSelectionType());
				
			}
			if (item != null) {
				EpubSelectionItem bitem2 = updateContentValuesForEpubSelection(item,
						items.get(index));

				String selection = "serverId"
						+ "='"
						+ bitem2.getServerId()
						+ "'"
						+ " AND "
						+ "selectionId"
						+ "='"
						+ bitem2.getSelectionId()
						+ "'";

				updatePdfSlectionItemViaSync(bitem2, selection);
			}
		}
		if (!operationBuilderArray.isEmpty()) {
			try {
				ContentProviderResult[] resultArray = resolver.applyBatch(
						"com.zendanor.ioffline.db",
						operationBuilderArray);
				resultCount = resultArray.length;
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "RemoteException"+" "+e.getMessage());
				
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "OperationApplicationException"+" "+e.getMessage());

			}
			return resultCount;

		}
		return resultCount;
	}	

	/**
	 * For each item whose selectionId is stored, merges the incoming data and writes the row at
	 * once with updateEpubSelection; items with no stored row are skipped, not inserted.
	 */
	@Override
	public int updateEpubSelections(List<EpubSelectionItem> items) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(EpubSelections.CONTENT_URI);
		final ArrayList<ContentProviderOperation> operationBuilderArray = new ArrayList<ContentProviderOperation>();
		int resultCount = 0;
		for (int index = 0; items != null
				&& index < items.size(); index++) {
			EpubSelectionItem item = null;

			item = getEpubSelectionItemfromTable(items.get(index));
			if (item != null) {
				EpubSelectionItem bitem2 = updateContentValuesForEpubSelection(item,
						items.get(index));

				updateEpubSelection(bitem2);
			}
		}
		if (!operationBuilderArray.isEmpty()) {
			try {
				ContentProviderResult[] resultArray = resolver.applyBatch(
						"com.zendanor.ioffline.db",
						operationBuilderArray);
				resultCount = resultArray.length;
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "RemoteException"+" "+e.getMessage());
				
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "OperationApplicationException"+" "+e.getMessage());

			}
			return resultCount;

		}
		return resultCount;
	}

	/**
	 * Upserts in one batch: items whose selectionId is not stored are inserted with the EPUB
	 * column set, and stored ones are merged with updateContentValuesForEpubSelection and updated
	 * by selectionId. Returns the number of operations applied, 0 for none or a failed batch.
	 */
	@Override
	public int addEpubSelections(List<EpubSelectionItem> items) {
		String selection;
		ContentProviderOperation.Builder builder = null;
		final ArrayList<ContentProviderOperation> operationBuilderArray = new ArrayList<ContentProviderOperation>();
		int resultCount = 0;
		for (int index = 0; items != null
				&& index < items.size(); index++) {
			EpubSelectionItem item = null;

			item = getEpubSelectionItemfromTable(items.get(index));
			if (item == null) {
				builder = ContentProviderOperation
						.newInsert(EpubSelections.CONTENT_URI);
				builder.withValues(getContentValuesFromEpubSelectionItems(items
						.get(index)));
			} else {
				builder = ContentProviderOperation
						.newUpdate(EpubSelections.CONTENT_URI);
				EpubSelectionItem bitem = updateContentValuesForEpubSelection(item,
						items.get(index));

				selection = "selectionId"
						+ "='"
						+ bitem.getSelectionId()
						+ "'";
				builder.withSelection(selection, null);
				builder.withValues(getContentValuesFromEpubSelectionItems(bitem));
			}
			operationBuilderArray.add(builder.build());
		}
		if (!operationBuilderArray.isEmpty()) {
			try {
				ContentProviderResult[] resultArray = resolver.applyBatch(
						"com.zendanor.ioffline.db",
						operationBuilderArray);
				resultCount = resultArray.length;
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "RemoteException"+" "+e.getMessage());
				
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :" + "OperationApplicationException"+" "+e.getMessage());

			}
			return resultCount;

		}
		return resultCount;
	}

	/**
	 * Overwrites every EPUB column, all but pdfSelectionId, of the row with this selectionId,
	 * which is quoted into the clause.
	 */
	@Override
	public int updateEpubSelection(EpubSelectionItem item) {
		ContentValues values = getContentValuesFromEpubSelectionItems(item);
		String whereClause = "selectionId" + " = '"
				+ item.getSelectionId() + "'";
		return resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null);
	}
	/**
	 * Rows with a pdfSelectionId are matched on it and written with the PDF column set; rows
	 * without one are matched on selectionId and written with the EPUB set, so pdfSelectionId
	 * stays as stored. An SQLException becomes a return of 0.
	 */
	@Override
	public int updatePdfNoteSelection(EpubSelectionItem item){
		try{
		if(item.getPdfSelectionId() != null){
		ContentValues values = getPdfContentValuesFromEpubSelectionItems(item);
		String whereClause = "pdfSelectionId" + " = ?";
		return resolver.update(EpubSelections.CONTENT_URI, values, whereClause,
				new String[] { String.valueOf(item.getPdfSelectionId()) });
		}else{
			ContentValues values = getContentValuesFromEpubSelectionItems(item);
			String whereClause = "selectionId" + " = '"
					+ item.getSelectionId() + "'";
			return resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null);
		
		}
		}catch(SQLException exe){
			return 0;
		}
	}
	
	/**
	 * The caller builds the whole WHERE clause, values included; no arguments are bound.
	 */
	public int updateEpubSlectionItemViaSync(EpubSelectionItem item,String selections) {
		ContentValues values = getContentValuesFromEpubSelectionItems(item);
		String whereClause = selections;
		return resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null);
	}
	
	
	/**
	 * Same as updateEpubSlectionItemViaSync but writes the PDF column set, so pdfSelectionId is
	 * updated too.
	 */
	public int updatePdfSlectionItemViaSync(EpubSelectionItem item,String selections) {
		ContentValues values = getPdfContentValuesFromEpubSelectionItems(item);
		String whereClause = selections;
		return resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null);
	}

	/**
	 * Deletes the row with this selectionId, quoted into the clause, and returns the delete count.
	 */
	@Override
	public int deleteEpubSelection(Integer selectionItemId) {
		System.out.println("delete :"+selectionItemId);
		getEpubSelectionItemfromTable(selectionItemId);
		String whereClause = "selectionId" + "=" + "'"
				+ selectionItemId + "'";
		return resolver.delete(EpubSelections.CONTENT_URI,
				whereClause, null);
	}
	
	/**
	 * With a pdfSelectionId the row is looked up by it and deleted by the id read back from the
	 * stored row; otherwise it is looked up and deleted by selectionId. An SQLException from the
	 * delete returns 0.
	 */
	@Override
	public int deletePdfNotesSelection(Integer selectionItemId, String pdfSelectionId){
		try{
		if(pdfSelectionId != null){
			EpubSelectionItem epubSelectionItem = getPDFNotesSelectionItemfromTable(pdfSelectionId);
			String whereClause = "pdfSelectionId" + "=?";
			return resolver.delete(EpubSelections.CONTENT_URI,
					whereClause, new String[] { String.valueOf(epubSelectionItem.getPdfSelectionId()) });
		}else{
			EpubSelectionItem epubSelectionItem = getEpubSelectionItemfromTable(selectionItemId);
			String whereClause = "selectionId" + "=" + "'"
					+ epubSelectionItem.getSelectionId() + "'";
			return resolver.delete(EpubSelections.CONTENT_URI,
					whereClause, null);
		
		}
	}catch(SQLException exe){
		return 0;
	}

	}

	
	/**
	 * Deletes every selection row whose selectionTagId equals the id, quoted into the clause.
	 */
	@Override
	public int deleteSoldebexAnnot(Integer selectionTagId) {
		String whereClause = "selectionTagId" + "=" + "'"
				+ selectionTagId + "'";
		return resolver.delete(EpubSelections.CONTENT_URI,
				whereClause, null);
	}
	
	/**
	 * Looks the row up with pageNo as its selectionTagId. A row with a serverId above 0 gets
	 * status 0 and updated false and is written back, while any other row is deleted outright.
	 * Returns 0 when no row has that tag.
	 */
	@Override
	public int deletePdfNotesAnnot(Integer pageNo) {
		
		EpubSelectionItem epubSelectionItem = checkPdfItemExistancefromTable(pageNo.intValue());
		if(epubSelectionItem != null){
			// items already known to the server are marked deleted instead of removed
			if(epubSelectionItem.getServerId() > 0){ 
				epubSelectionItem.setUpdated(false);
				epubSelectionItem.setStatus(0);
				return updatePdfNoteSelection(epubSelectionItem);
		
		}else{
			return deletePdfNotesSelection(epubSelectionItem.getSelectionId(),epubSelectionItem.getPdfSelectionId());
		}
	}
		return 0;
	}

	/**
	 * Deletes every selection of the book, of any type.
	 */
	@Override
	public int deleteAllEpubSelectionsForBook(String bookId) {
		String whereClause = "book_Id" + "= ?";
		return resolver.delete(EpubSelections.CONTENT_URI,
				whereClause, new String[] { bookId });
	}

	@Override
	public int deleteAllEpubSelections() {
		return resolver.delete(EpubSelections.CONTENT_URI,
				null, null);
	}

	/**
	 * Every selection of the book of any type or status; an empty list when none, null only for a
	 * null cursor.
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		EpubSelectionItem epubSelectionItem;

		Cursor cursor = resolver.query(
				EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		if (cursor != null) {
			List<EpubSelectionItem> epubSelectionItemsList = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					epubSelectionItemsList.add(epubSelectionItem);
				}
			}
			cursor.close();

			return epubSelectionItemsList;
		}
		return null;
	}
	
	/**
	 * Keeps only rows with status above 0, so rows that deletePdfNotesAnnot set to status 0 are
	 * left out.
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId, int selectionType) {
		EpubSelectionItem epubSelectionItem;

		Cursor cursor = resolver.query(
				EpubSelections.getEpubBookIdSelectionTypeUri(bookId, selectionType),
				null, null, null, null);
		if (cursor != null) {
			List<EpubSelectionItem> epubSelectionItemsList = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					
					if(epubSelectionItem.getStatus() > 0){
						epubSelectionItemsList.add(epubSelectionItem);
					}
				}
			}
			cursor.close();

			return epubSelectionItemsList;
		}
		return null;
	}

	/**
	 * Every selection of the book except type 3, which getAllEpubBookmarks returns instead.
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		EpubSelectionItem epubSelectionItem;

		Cursor cursor = resolver.query(
				EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		if (cursor != null) {
			List<EpubSelectionItem> epubNotesAndHighlightList = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					if(epubSelectionItem.getSelectionType().compareTo(Integer.valueOf(3))!=0){
					epubNotesAndHighlightList.add(epubSelectionItem);
					}
				}
			}
			cursor.close();

			return epubNotesAndHighlightList;
		}
		return null;
	}


	/**
	 * Type 2 rows mapped in PDF form, so pdfSelectionId is filled; getAllPdfNotes returns the same
	 * rows without it.
	 */
	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(final String bookId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
				null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getPdfSelectionItemFromCursor(cursor);

					if (item.getSelectionType().compareTo(Integer.valueOf(2)) == 0) {
						list.add(item);
					}
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Type 2 rows of the book in EPUB form; empty list when none.
	 */
	@Override
	public List<EpubSelectionItem> getAllPdfNotes(final String bookId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
				null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

					if (item.getSelectionType().compareTo(Integer.valueOf(2)) == 0) {
						list.add(item);
					}
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Type 1 rows of the book in EPUB form; empty list when none.
	 */
	@Override
	public List<EpubSelectionItem> getAllPdfHighlights(final String bookId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
				null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

					if (item.getSelectionType().compareTo(Integer.valueOf(1)) == 0) {
						list.add(item);
					}
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Rows of one book section, the opfId, excluding type 3.
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(final String bookId, final String opfId) {

		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), null,
				null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

					if (item.getSelectionType().compareTo(Integer.valueOf(3)) != 0) {
						list.add(item);
					}
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Matches book, opfId and pageTag, all bound through String.valueOf, so a null argument
	 * matches the text "null" rather than NULL; type 3 rows are then dropped in memory.
	 */
	@Override
	public List<EpubSelectionItem> getCurrentHighlight(final String bookId, final String opfId,
			final String pageTag) {
		final String s1 = "book_Id=? AND opfId=? AND pageTag=?";
		final String[] args = { String.valueOf(bookId), String.valueOf(opfId), String.valueOf(pageTag) };
		final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, s1, args, null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

					if (item.getSelectionType().compareTo(Integer.valueOf(3)) != 0) {
						list.add(item);
					}
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Type 3 rows of one book section, the counterpart of getAllEpubNotesAndHighlights with opfId.
	 */
	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(final String bookId, final String opfId) {

		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), null,
				null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

					if (item.getSelectionType().compareTo(Integer.valueOf(3)) == 0) {
						list.add(item);
					}
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Type 3 rows for the whole book in EPUB form.
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(final String bookId) {

		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
				null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

					if (item.getSelectionType().compareTo(Integer.valueOf(3)) == 0) {
						list.add(item);
					}
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Type 3 rows for the whole book in PDF form, with pdfSelectionId.
	 */
	@Override
	public List<EpubSelectionItem> getAllPdfBookmarks(final String bookId) {

		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
				null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getPdfSelectionItemFromCursor(cursor);

					if (item.getSelectionType().compareTo(Integer.valueOf(3)) == 0) {
						list.add(item);
					}
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Nineteen columns, everything but pdfSelectionId, so the EPUB update paths never change that
	 * column.
	 */
	private ContentValues getContentValuesFromEpubSelectionItems(final EpubSelectionItem item) {
		final ContentValues values = new ContentValues();
		values.put("selectionId", item.getSelectionId());
		values.put("book_Id", item.getBookId());
		values.put("selectionRange", item.getSelectionRange());
		values.put("selectionDisplayText", item.getSelectionDisplayText());
		values.put("selectionColor", item.getSelectionColor());
		values.put("selectionNotes", item.getSelectionNotes());
		values.put("selectionMediaPath", item.getSelectionMediaPath());
		values.put("selectionDisplayTitle", item.getSelectionDisplayTitle());
		values.put("selectionCreationDate", item.getSelectionCreationDate());
		values.put("selectionType", item.getSelectionType());
		values.put("selectionTagId", item.getSelectionTagId());
		values.put("opfId", item.getOpfId());
		values.put("serverId", item.getServerId());
		values.put("status", item.getStatus());
		values.put("pageDisplayNo", item.getPageDisplayNo());
		values.put("pageTag", item.getPageTag());
		values.put("spineIndex", item.getSpineIndex());
		values.put("updated", item.getUpdated());
		values.put("page", item.getPage());

		return values;
	}

	/**
	 * The same nineteen columns plus pdfSelectionId; used wherever the PDF id must be written or
	 * matched.
	 */
	private ContentValues getPdfContentValuesFromEpubSelectionItems(final EpubSelectionItem item) {
		final ContentValues values = new ContentValues();
		values.put("selectionId", item.getSelectionId());
		values.put("book_Id", item.getBookId());
		values.put("selectionRange", item.getSelectionRange());
		values.put("selectionDisplayText", item.getSelectionDisplayText());
		values.put("selectionColor", item.getSelectionColor());
		values.put("selectionNotes", item.getSelectionNotes());
		values.put("selectionMediaPath", item.getSelectionMediaPath());
		values.put("selectionDisplayTitle", item.getSelectionDisplayTitle());
		values.put("selectionCreationDate", item.getSelectionCreationDate());
		values.put("selectionType", item.getSelectionType());
		values.put("selectionTagId", item.getSelectionTagId());
		values.put("opfId", item.getOpfId());
		values.put("serverId", item.getServerId());
		values.put("status", item.getStatus());
		values.put("pageDisplayNo", item.getPageDisplayNo());
		values.put("pageTag", item.getPageTag());
		values.put("spineIndex", item.getSpineIndex());
		values.put("updated", item.getUpdated());
		values.put("page", item.getPage());
		values.put("pdfSelectionId", item.getPdfSelectionId());

		return values;
	}

	/**
	 * Reads twelve columns, selectionId to opfId, and pdfSelectionId without a presence check. The
	 * seven columns from spineIndex to updated fall back to 0, null or false when the cursor does
	 * not have them.
	 */
	private EpubSelectionItem getPdfSelectionItemFromCursor(final Cursor cursor) {
		String pdfselectionId;
		int spineIndex;
		float page;
		int serverId;
		String pageDisplayNo;
		String pageTag;
		int status;
		boolean updated;

		final EpubSelectionItem selectionItem = new EpubSelectionItem();

		selectionItem.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
		selectionItem.setBookId(cursor.getString(cursor
				.getColumnIndex("book_Id")));
		selectionItem.setSelectionRange(cursor.getString(cursor
				.getColumnIndex("selectionRange")));
		selectionItem.setSelectionDisplayText(cursor.getString(cursor
				.getColumnIndex("selectionDisplayText")));
		selectionItem.setSelectionColor(cursor.getString(cursor
				.getColumnIndex("selectionColor")));
		selectionItem.setSelectionNotes(cursor.getString(cursor
				.getColumnIndex("selectionNotes")));
		selectionItem.setSelectionMediaPath(cursor.getString(cursor
				.getColumnIndex("selectionMediaPath")));
		selectionItem.setSelectionDisplayTitle(cursor.getString(cursor
				.getColumnIndex("selectionDisplayTitle")));
		selectionItem.setSelectionCreationDate(cursor.getString(cursor
				.getColumnIndex("selectionCreationDate")));
		selectionItem.setSelectionType(cursor.getInt(cursor
				.getColumnIndex("selectionType")));
		selectionItem.setSelectionTagId(cursor.getInt(cursor
				.getColumnIndex("selectionTagId")));
		selectionItem.setOpfId(cursor.getString(cursor.getColumnIndex("opfId")));

		// A null pdfSelectionId stays null, so the update and delete paths match such rows by
		// selectionId.
		pdfselectionId = cursor.getString(cursor.getColumnIndex("pdfSelectionId"));
		selectionItem.setPdfSelectionId(pdfselectionId);

		// Columns missing from the cursor fall back to defaults
		final int spineIntIndex = cursor.getColumnIndex("spineIndex");
		final int pageIndex = cursor.getColumnIndex("page");
		final int pageDisplayNoIndex = cursor.getColumnIndex("pageDisplayNo");
		final int pageTagIndex = cursor.getColumnIndex("pageTag");
		final int serverIdIndex = cursor.getColumnIndex("serverId");
		final int statusIndex = cursor.getColumnIndex("status");
		final int updatedNoIndex = cursor.getColumnIndex("updated");

		spineIndex = 0;
		if ((spineIntIndex != -1)) {
			spineIndex = cursor.getInt(cursor.getColumnIndex("spineIndex"));
		}
		page = 0;
		if ((pageIndex != -1)) {
			page = cursor.getFloat(cursor.getColumnIndex("page"));
		}
		pageDisplayNo = null;
		if ((pageDisplayNoIndex != -1)) {
			pageDisplayNo = cursor.getString(cursor.getColumnIndex("pageDisplayNo"));
		}
		pageTag = null;
		if ((pageTagIndex != -1)) {
			pageTag = cursor.getString(cursor.getColumnIndex("pageTag"));
		}
		serverId = 0;
		if ((serverIdIndex != -1)) {
			serverId = cursor.getInt(cursor.getColumnIndex("serverId"));
		}

		status = 0;
		if ((statusIndex != -1)) {
			status = cursor.getInt(cursor.getColumnIndex("status"));
		}
		updated = false;
		if ((updatedNoIndex != -1)) {
			// Any non-zero stored value, negatives included, reads as true, unlike the above-0
			// test in the bookmark and note mappers.
			updated = (cursor.getInt(cursor.getColumnIndex("updated")) != 0) ? true
					: false;
		}

		selectionItem.setSpineIndex(spineIndex);
		selectionItem.setPage(page);
		selectionItem.setPageDisplayNo(pageDisplayNo);
		selectionItem.setPageTag(pageTag);
		selectionItem.setServerId(serverId);
		selectionItem.setStatus(status);
		selectionItem.setUpdated(updated);
		return selectionItem;
	}

	/**
	 * Same mapping as getPdfSelectionItemFromCursor except pdfSelectionId is never read, so items
	 * built here carry whatever value EpubSelectionItem starts with.
	 */
	private EpubSelectionItem getEpubSelectionItemFromCursor(final Cursor cursor) {
		int spineIndex;
		float page;
		int serverId;
		String pageDisplayNo;
		String pageTag;
		int status;
		boolean updated;

		final EpubSelectionItem selectionItem = new EpubSelectionItem();

		selectionItem.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
		selectionItem.setBookId(cursor.getString(cursor
				.getColumnIndex("book_Id")));
		selectionItem.setSelectionRange(cursor.getString(cursor
				.getColumnIndex("selectionRange")));
		selectionItem.setSelectionDisplayText(cursor.getString(cursor
				.getColumnIndex("selectionDisplayText")));
		selectionItem.setSelectionColor(cursor.getString(cursor
				.getColumnIndex("selectionColor")));
		selectionItem.setSelectionNotes(cursor.getString(cursor
				.getColumnIndex("selectionNotes")));
		selectionItem.setSelectionMediaPath(cursor.getString(cursor
				.getColumnIndex("selectionMediaPath")));
		selectionItem.setSelectionDisplayTitle(cursor.getString(cursor
				.getColumnIndex("selectionDisplayTitle")));
		selectionItem.setSelectionCreationDate(cursor.getString(cursor
				.getColumnIndex("selectionCreationDate")));
		selectionItem.setSelectionType(cursor.getInt(cursor
				.getColumnIndex("selectionType")));
		selectionItem.setSelectionTagId(cursor.getInt(cursor
				.getColumnIndex("selectionTagId")));
		selectionItem.setOpfId(cursor.getString(cursor.getColumnIndex("opfId")));

		// Columns missing from the cursor fall back to defaults
		final int spineIntIndex = cursor.getColumnIndex("spineIndex");
		final int pageIndex = cursor.getColumnIndex("page");
		final int pageDisplayNoIndex = cursor.getColumnIndex("pageDisplayNo");
		final int pageTagIndex = cursor.getColumnIndex("pageTag");
		final int serverIdIndex = cursor.getColumnIndex("serverId");
		final int statusIndex = cursor.getColumnIndex("status");
		final int updatedNoIndex = cursor.getColumnIndex("updated");

		spineIndex = 0;
		if ((spineIntIndex != -1)) {
			spineIndex = cursor.getInt(cursor.getColumnIndex("spineIndex"));
		}
		page = 0;
		if ((pageIndex != -1)) {
			page = cursor.getFloat(cursor.getColumnIndex("page"));
		}
		pageDisplayNo = null;
		if ((pageDisplayNoIndex != -1)) {
			pageDisplayNo = cursor.getString(cursor.getColumnIndex("pageDisplayNo"));
		}
		pageTag = null;
		if ((pageTagIndex != -1)) {
			pageTag = cursor.getString(cursor.getColumnIndex("pageTag"));
		}
		serverId = 0;
		if ((serverIdIndex != -1)) {
			serverId = cursor.getInt(cursor.getColumnIndex("serverId"));
		}

		status = 0;
		if ((statusIndex != -1)) {
			status = cursor.getInt(cursor.getColumnIndex("status"));
		}
		updated = false;
		if ((updatedNoIndex != -1)) {
			updated = (cursor.getInt(cursor.getColumnIndex("updated")) != 0) ? true
					: false;
		}

		selectionItem.setSpineIndex(spineIndex);
		selectionItem.setPage(page);
		selectionItem.setPageDisplayNo(pageDisplayNo);
		selectionItem.setPageTag(pageTag);
		selectionItem.setServerId(serverId);
		selectionItem.setStatus(status);
		selectionItem.setUpdated(updated);

		return selectionItem;
	}

	/**
	 * Inserts the book, key and value and returns the id parsed from the returned URI.
	 */
	@Override
	public int addAdditionalInfoItem(final AdditionalInfoItem item) {
		final ContentValues values = getContentValuesFromAdditionalInfoItem(item);
		return (int) ContentUris
				.parseId(resolver.insert(AdditionalInfos.CONTENT_URI, values));
	}

	/**
	 * Rows are identified by book, key and value together. The item's current value selects the
	 * row and the oldValue argument is written as the stored value; afterwards the item holds
	 * oldValue. Example: item value red with oldValue blue changes the row whose value is red to
	 * blue.
	 */
	@Override
	public int updateAdditionalInfoItem(final AdditionalInfoItem item, final String oldValue) {
		final String keyOldValue = item.getValue();
		item.setValue(oldValue);

		final ContentValues values = getContentValuesFromAdditionalInfoItem(item);

		final String s1 = "book_Id = ? AND key = ? AND value = ?";
		final String[] args = { String.valueOf(item.getBookId()), String.valueOf(item.getKey()),
				String.valueOf(keyOldValue) };
		return resolver.update(AdditionalInfos.CONTENT_URI, values, s1, args);
	}

	/**
	 * All three fields must match, so only the exact book, key and value row is removed.
	 */
	@Override
	public int deleteAdditionalInfoItem(final AdditionalInfoItem item) {
		final String s1 = "book_Id = ? AND key = ? AND value = ?";
		final String[] args = { String.valueOf(item.getBookId()), String.valueOf(item.getKey()),
				String.valueOf(item.getValue()) };
		return resolver.delete(AdditionalInfos.CONTENT_URI, s1, args);
	}

	/**
	 * Removes every extra entry of the book.
	 */
	@Override
	public int deleteAllAdditionalInfoItemsForBook(final String bookId) {
		final String s1 = "book_Id= ?";
		return resolver.delete(AdditionalInfos.CONTENT_URI, s1, new String[] { String.valueOf(bookId) });
	}

	/**
	 * Removes every entry of one key for the book, whatever its value.
	 */
	@Override
	public int deleteAllAdditionalInfoItemsOfKeyForBook(final String bookId, final String key) {
		final String s1 = "book_Id = ? AND key = ?";
		final String[] args = { String.valueOf(bookId), String.valueOf(key) };
		return resolver.delete(AdditionalInfos.CONTENT_URI, s1, args);
	}

	@Override
	public int deleteAllAdditionalInfoItems() {
		return resolver.delete(AdditionalInfos.CONTENT_URI, null, null);
	}

	/**
	 * Entries of the book ordered by key descending; empty list when none, null only for a null
	 * cursor.
	 */
	@Override
	public List<AdditionalInfoItem> getAdditionalInfoItemsForBook(final String bookId) {
		final Cursor cursor = resolver.query(AdditionalInfos.getAdditionalInfosBookIdUri(bookId),
				null, null, null, "key desc");
		if (cursor != null) {
			final List<AdditionalInfoItem> list = new ArrayList<AdditionalInfoItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final AdditionalInfoItem item = getAdditionalInfoItemFromCursor(cursor);
					list.add(item);
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Entries of one key for the book via the book-and-key URI, in provider order.
	 */
	@Override
	public List<AdditionalInfoItem> getAllAdditionalInfoItemsOfKeyForBook(final String bookId,
			final String key) {
		final Cursor cursor = resolver.query(
				AdditionalInfos.getAdditionalInfosBookIdKeyUri(bookId, key), null, null, null, null);
		if (cursor != null) {
			final List<AdditionalInfoItem> list = new ArrayList<AdditionalInfoItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(getAdditionalInfoItemFromCursor(cursor));
				}
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Three columns; no id is written, so the provider assigns one.
	 */
	private ContentValues getContentValuesFromAdditionalInfoItem(final AdditionalInfoItem item) {
		final ContentValues values = new ContentValues();
		values.put("book_Id", item.getBookId());
		values.put("key", item.getKey());
		values.put("value", item.getValue());
		return values;
	}

	/**
	 * All three columns are read without a presence check.
	 */
	private AdditionalInfoItem getAdditionalInfoItemFromCursor(final Cursor cursor) {
		final AdditionalInfoItem infoObject = new AdditionalInfoItem();
		infoObject.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
		infoObject.setKey(cursor.getString(cursor.getColumnIndex("key")));
		infoObject.setValue(cursor.getString(cursor.getColumnIndex("value")));
		return infoObject;
	}

	/**
	 * Queues one insert per category with no existence check; each row's account_Id comes from its
	 * Category object. Returns the result count, or 0 for an empty list or a failed batch.
	 */
	@Override
	public int addCategoriesToCategoriesTable(final List<Category> listOfCategories, final String accountId) {
		final ArrayList<ContentProviderOperation> permissionInsertOperations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder permissionsBuilder;
		final Iterator<Category> iterator = listOfCategories.iterator();
		while (iterator.hasNext()) {
			final Category category = iterator.next();
			final ContentValues values = getContentValuesFromCategory(category);
			permissionsBuilder = ContentProviderOperation.newInsert(Categories.CONTENT_URI);
			permissionsBuilder.withValues(values);
			permissionInsertOperations.add(permissionsBuilder.build());
		}
		if (!permissionInsertOperations.isEmpty()) {
			try {
				final ContentProviderResult[] result = resolver.applyBatch("com.zendanor.ioffline.db",
						permissionInsertOperations);
				return result.length;
			} catch (final RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * Inserts one category and returns the id parsed from the returned URI.
	 */
	@Override
	public int addCategoryToCategoriesTable(final Category category) {
		final ContentValues values = getContentValuesFromCategory(category);
		return (int) ContentUris
				.parseId(resolver.insert(Categories.CONTENT_URI, values));
	}

	/**
	 * Keyed by the pair categoryId and account_Id; all four columns are rewritten.
	 */
	@Override
	public int updateCategoriesTable(final Category category) {
		final ContentValues values = getContentValuesFromCategory(category);
		final String whereClause = "categoryId =? AND account_Id =?";
		final String[] args = { String.valueOf(category.getCategoryId()),
				String.valueOf(category.getAccountId()) };
		return resolver.update(Categories.CONTENT_URI, values, whereClause, args);
	}

	/**
	 * Deletes the category matching both the id and the account.
	 */
	@Override
	public int deleteCategoryFromCategoriesTable(final int categoryId, final String accountId) {
		final String whereClause = "categoryId =? AND account_Id =?";
		final String[] args = { String.valueOf(categoryId), String.valueOf(accountId) };
		return resolver.delete(Categories.CONTENT_URI, whereClause, args);
	}

	/**
	 * Deletes every category of the account.
	 */
	@Override
	public int deleteCategoriesFromCategoriesTable(final String accountId) {
		final String whereClause = "account_Id =?";
		return resolver.delete(Categories.CONTENT_URI, whereClause, new String[] { String.valueOf(accountId) });
	}




    @Override
    public int deleteAllFromCategoriesTable() {
        return resolver.delete(Categories.CONTENT_URI, null, null);
    }

    /**
     * Queries the URI built from category and account; last row wins, null when none.
     */
    @Override
    public Category getCategoryById(int categoryId, String accountId) {
        Uri uri = Categories.getCategoriesIdUri(categoryId, accountId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        Category category = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    category = getCategoryFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return category;
    }

    /**
     * Children of one parent category for the account; empty list when none, null only for a null
     * cursor.
     */
    @Override
    public List<Category> getCategoriesByParentCategoryId(int parentCategoryId, String accountId) {
        Uri uri = Categories.getParentCategoriesUri(parentCategoryId, accountId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<Category> categories = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    categories.add(getCategoryFromCursor(cursor));
                }
            }
            cursor.close();
            return categories;
        }
        return null;
    }

    /**
     * Every category of the account; empty list when none, null only for a null cursor.
     */
    @Override
    public List<Category> getCategoriesByAccountId(String accountId) {
        Uri uri = Categories.getCategoriesAccountIdUri(accountId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<Category> categories = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    categories.add(getCategoryFromCursor(cursor));
                }
            }
            cursor.close();
            return categories;
        }
        return null;
    }

    /**
     * Four columns; relation fields and book mappings live in the category-to-book table.
     */
    private ContentValues getContentValuesFromCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("categoryId", category.getCategoryId());
        values.put("account_Id", category.getAccountId());
        values.put("parentCategoryId", category.getParentCategoryId());
        values.put("categoryName", category.getCategoryName());
        return values;
    }

    /**
     * All four columns are read without a presence check.
     */
    private Category getCategoryFromCursor(Cursor cursor) {
        Category category = new Category();
        category.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
        category.setAccountId(cursor.getString(cursor.getColumnIndex("account_Id")));
        category.setParentCategoryId(cursor.getInt(cursor.getColumnIndex("parentCategoryId")));
        category.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
        return category;
    }

    /**
     * CATEGORYTOBOOK TABLE RELATED
     */
    @Override
    public int addMappingsToCategoryToBookTable(List<CategoryToBookMapping> mappings) {
        // Every mapping becomes an insert with no existence check.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (CategoryToBookMapping mapping : mappings) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CategoryToBook.CONTENT_URI);
            final ContentValues contentValues = getContentValuesFromCategoryToBookMapping(mapping);
            builder.withValues(contentValues);
            ContentProviderOperation mOperation = builder.build();
            operationList.add(mOperation);
        }
        // Starting from an empty array means a skipped or failed batch returns 0 rather than
        // reading the length of a null array.
        ContentProviderResult[] results = {};
        if (!operationList.isEmpty()) {
            try {
                results = resolver.applyBatch(
                        "com.zendanor.ioffline.db", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }
        return results.length;
    }

    /**
     * Inserts one mapping and returns the id parsed from the returned URI.
     */
    @Override
    public int addMappingToCategoryToBookTable(CategoryToBookMapping mapping) {
        ContentValues values = getContentValuesFromCategoryToBookMapping(mapping);
        Uri uri = resolver.insert(CategoryToBook.CONTENT_URI, values);
        int count = (int)ContentUris.parseId(uri);
        return count;
    }

    /**
     * Keyed by the triple category_id, account_id and book_Id, all bound as text.
     */
    @Override
    public int updateCategoryToBookTable(CategoryToBookMapping mapping) {
        ContentValues values = getContentValuesFromCategoryToBookMapping(mapping);
        String where = "category_id" + " =? AND " + "account_id" + " =? AND " + "book_Id" + " =?";
        String[] whereArgs = {String.valueOf(mapping.getCategoryId()), String.valueOf(mapping.getAccountId()), String.valueOf(mapping.getBookId())};
        return resolver.update(CategoryToBook.CONTENT_URI, values, where, whereArgs);
    }

    /**
     * Deletes the mapping matching category, account and book.
     */
    @Override
    public int deleteMappingFromCategoryToBook(int categoryId, String accountId, String bookId) {
    	 String where = "category_id" + " =? AND " + "account_id" + " =? AND " + "book_Id" + " =?" ;
    	 String[] whereArgs = {String.valueOf(categoryId), String.valueOf(accountId), String.valueOf(bookId)};
    	return resolver.delete(CategoryToBook.CONTENT_URI, where, whereArgs);
    	
    }

    /**
     * Deletes every book mapping of one category in one account.
     */
    @Override
    public int deleteMappingsForCategoryFromCategoryToBook(int categoryId, String accountId) {
    	
    	 String where = "category_id" + " =? AND " + "account_id" + " =?";
    	 String[] whereArgs = {String.valueOf(categoryId), String.valueOf(accountId)};
    	return resolver.delete(CategoryToBook.CONTENT_URI, where, whereArgs);   	
    }

    /**
     * Deletes every category mapping of the account.
     */
    @Override
    public int deleteMappingsForAccountFromCategoryToBook(String accountId) {
    	
    	String where = "account_id" + " =?";
    	String[] whereArgs = {String.valueOf(accountId)};
    	return resolver.delete(CategoryToBook.CONTENT_URI, where, whereArgs);   	
    }

    @Override
    public int deleteAllFromCategoryToBook() {
    	return resolver.delete(CategoryToBook.CONTENT_URI, null,null);
    }

    /**
     * Builds the same category URI as getBookIdsByCategory, with accountId as the second part, and
     * maps each row fully; empty list when none.
     */
    @Override
    public List<CategoryToBookMapping> getMappingsByCategoryFromCategoryToBook(int categoryId, String accountId) {
    	Uri uri  = CategoryToBook.getCategoryToBookIdUri(categoryId,accountId);
    	Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<CategoryToBookMapping> categoryToBookMappingList = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                	categoryToBookMappingList.add(getCategoryToBookMappingFromCursor(cursor));
                }
            }
            cursor.close();
            return categoryToBookMappingList;
        }
    	    return null;
    }

    /**
     * relation is given the same value as account_id.
     */
    private ContentValues getContentValuesFromCategoryToBookMapping(CategoryToBookMapping mapping) {
        ContentValues values = new ContentValues();
        values.put("category_id", mapping.getCategoryId());
        values.put("account_id", mapping.getAccountId());
        values.put("book_Id", mapping.getBookId());
        values.put("relation", mapping.getAccountId());
        return values;
    }
    /**
     * relation is true when its stored integer is above 0.
     */
    private CategoryToBookMapping getCategoryToBookMappingFromCursor(Cursor cursor) {
    	CategoryToBookMapping categoryToBook = new CategoryToBookMapping();
    	categoryToBook.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));
    	categoryToBook.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
        categoryToBook.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        int mappingTag = cursor.getInt(cursor.getColumnIndex("relation"));
        if (mappingTag > 0)
            categoryToBook.setRelation(true);
        else
            categoryToBook.setRelation(false);

        return categoryToBook;
    }

    /**
     * BOOKS TABLE RELATED
     */

    @Override
    public List<BookItem> getBookItemsByCategory(Integer categoryId, String accountId) {
        // Unsorted counterpart of the four-argument getBookItemsByCategory: one mapping query,
        // then one book query per id, in mapping order; null when the category has no ids.
        List<String> bookIds = getBookIdsByCategory(categoryId, accountId);
        if (bookIds != null && !bookIds.isEmpty()) {
            List<BookItem> bookItems = new ArrayList<BookItem>();
            for (String bookId : bookIds) {
                BookItem bookItem = getBookItemFromBooksTable(bookId);
                bookItems.add(bookItem);
            }
            return bookItems;
        }
        return null;
    }
    /**
     * Inserts only bookmarks whose serverId is not stored yet, found through lookup mode 0.
     * Returns the number of inserts applied, 0 for none or a failed batch.
     */
    @Override
    public int addPDFBookmarks(List<PdfBookmarkItem> pdfBookmarkItems) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        for (int i=0;pdfBookmarkItems != null && i<pdfBookmarkItems.size();i++) {
            PdfBookmarkItem pdfBookmarkItem = pdfBookmarkItems.get(i);
            if(getPDFBookmarkItemForsync(pdfBookmarkItem,0)==null) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(PdfBookmarks.CONTENT_URI);
                final ContentValues contentValues = getContentValuesFromPdfBookmarkItems(pdfBookmarkItem);
                builder.withValues(contentValues);
                ContentProviderOperation mOperation = builder.build();
                operationList.add(mOperation);
            }
        }
        ContentProviderResult[] results = {};
        if (!operationList.isEmpty()) {
            try {
                results = resolver.applyBatch(
                        "com.zendanor.ioffline.db", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }
        return results.length;
    }

    /**
     * Queues updates, by bookmarkId, only for bookmarks that exist under that id (lookup mode 1);
     * each update replaces all eight columns.
     */
    @Override
    public int updatePDFBookmark(List<PdfBookmarkItem> pdfBookmarkItems) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        if(pdfBookmarkItems!=null) {
            int size = pdfBookmarkItems.size();
            for (int i = 0; i < size; i++) {
                PdfBookmarkItem pdfBookmarkItem = pdfBookmarkItems.get(i);
                if(getPDFBookmarkItemForsync(pdfBookmarkItem,1)!=null) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(PdfBookmarks.CONTENT_URI);
                    final ContentValues contentValues = getContentValuesFromPdfBookmarkItems(pdfBookmarkItem);
                    builder.withValues(contentValues);
                    String selection = ("bookmarkId" + "=?");
                    builder.withSelection(selection, new String[]{String.valueOf(pdfBookmarkItem.getBookmarkId())});
                    ContentProviderOperation mOperation = builder.build();
                    operationList.add(mOperation);
                }
            }
        }
        ContentProviderResult[] results = {};
        if (!operationList.isEmpty()) {
            try {
                results = resolver.applyBatch(
                        "com.zendanor.ioffline.db", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }
        return results.length;
    }

    /**
     * Mode 2 finds each item by serverId; the queued delete then removes every bookmark row with
     * that serverId.
     */
    @Override
    public int deletePDFBookmarks(List<PdfBookmarkItem> pdfBookmarkItems) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (int i=0;pdfBookmarkItems != null && i<pdfBookmarkItems.size();i++) {
            PdfBookmarkItem pdfBookmarkItem = pdfBookmarkItems.get(i);
            pdfBookmarkItem = getPDFBookmarkItemForsync(pdfBookmarkItem,2);
            if(pdfBookmarkItem != null) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(PdfBookmarks.CONTENT_URI);
                String selection = ("serverId" + "=?");
                builder.withSelection(selection, new String[]{String.valueOf(pdfBookmarkItem.getServerId())});
                ContentProviderOperation mOperation = builder.build();
                operationList.add(mOperation);
            }
        }
        ContentProviderResult[] results = {};
        if (!operationList.isEmpty()) {
            try {
                results = resolver.applyBatch(
                        "com.zendanor.ioffline.db", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :RemoteException " + e.getMessage());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e(TAG, "EXCEPTION------ :OperationApplicationException " + e.getMessage());
            }
        }

        return results.length;
    }

    /**
     * operationsType 0 and 2 both match on serverId and 1 matches on bookmarkId. Any other value
     * leaves the selection null, so the query reads the whole table and returns its last row. Null
     * when nothing matches.
     */
    public PdfBookmarkItem getPDFBookmarkItemForsync(PdfBookmarkItem pdfBookmarkItem,int operationsType){
        PdfBookmarkItem pdfBookmarkItemNew = null;
        String selection = null;
        String[] selectionArgs = null;
        switch (operationsType){
            case 0:
                selection =  "serverId" + "=?";
                selectionArgs = new String[]{String.valueOf(pdfBookmarkItem.getServerId())};
                break;
            case 1:
                selection = "bookmarkId" + "=?";
                selectionArgs = new String[]{String.valueOf(pdfBookmarkItem.getBookmarkId())};
                break;
            case 2:
                selection = "serverId" + "=?";
                selectionArgs = new String[]{String.valueOf(pdfBookmarkItem.getServerId())};
                break;
            default:
                break;
        }
        Uri uri  = PdfBookmarks.CONTENT_URI;
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    pdfBookmarkItemNew = getPdfBookmarkItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return pdfBookmarkItemNew;
    }

    /**
     * Appends the keyword and the clause only when the clause is non-null and non-empty; each
     * string carries its own spaces.
     */
    private static void appendClause(StringBuilder s, String name,
                                     String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }

    }

    /**
     * Returns logged-in accounts that own at least one book with downloadStatus 1, whose grouped
     * subEndDate is below currentSystemDate plus 432000. A raw join runs on a readable database
     * from SQLLiteHelper. currentSystemDate must parse as a long, since parseLong runs before the
     * try and throws NumberFormatException otherwise. Any exception inside the try falls back to
     * getAllLoggedInAccounts, the same query without the date test.
     */
    @Override
    public List<Account> sqliteQueryForAccountExpiry(Context context, String currentSystemDate) {
        final long fiveDaysMillSecs = 432000L;
        // Example: "1700000" plus 432000 gives "2132000".
        String currentSystemDateAffterAddingDays =  (Long.parseLong(currentSystemDate) + fiveDaysMillSecs) + "";
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT accounts.* FROM ");
        sb.append("accounts  INNER JOIN books");
        appendClause(sb, " ON ",  " accounts.accountId = books.account_Id ");
        appendClause(sb, " WHERE ", " books.downloadStatus=1  AND  accounts.isLoggedIn = 1 ");
        appendClause(sb, " GROUP BY ", " accounts.accountId ");
        // "% f" prints the float with a leading space and six decimals, so 2132000 becomes "
        // 2132000.000000", and the clause ends with a semicolon. HAVING tests books.subEndDate
        // after grouping by account, so SQLite compares the value from one row of each group.
        appendClause(sb, " HAVING ", String.format("books.subEndDate < % f ; ",Float.valueOf(Float.valueOf(currentSystemDateAffterAddingDays))));

        Cursor cursor = null;
        List<Account> accounts = null;
        // Same SQLLiteHelper.getInstance(context, 11) call as the other raw queries; only the
        // readable database is used.
        SQLiteDatabase sqLiteDatabase = SQLLiteHelper.getInstance(context, 11).getReadableDatabase();
        try{
            if (sqLiteDatabase != null) {
                cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // accounts is created only when rows exist, so no match returns null.
                    accounts = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Account acc = getAccountFromCursor(cursor);
                        accounts.add(acc);
                    }
                }
                cursor.close();
            }
            return accounts;
        }catch (Exception e){
            // Any failure in the query or the mapping switches to the query without the date test,
            // run on the same database.
            e.printStackTrace();
            return getAllLoggedInAccounts(sqLiteDatabase);
        }
    }

    /**
     * Same join, filter and grouping as sqliteQueryForAccountExpiry without the HAVING clause, so
     * every logged-in account with a status 1 book is returned. Null when none, when the database
     * is null, or after a logged exception.
     */
    private List<Account> getAllLoggedInAccounts(SQLiteDatabase sqLiteDatabase)
    {
        List<Account> results = null;
        StringBuilder sb = new StringBuilder();
        Cursor cursor = null;
        try {
            sb.append(" SELECT accounts.* FROM ");
            sb.append("accounts  INNER JOIN books");
            appendClause(sb, " ON ", " accounts.accountId = books.account_Id ");
            appendClause(sb, " WHERE ", " books.downloadStatus=1  AND  accounts.isLoggedIn = 1 ");
            appendClause(sb, " GROUP BY ", " accounts.accountId ");
            if (sqLiteDatabase != null) {
                cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    results = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Account acc = getAccountFromCursor(cursor);
                        results.add(acc);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
        }
        return results;
    }

    /**
     * EpubSelectionItem TABLE RELATED
     */
    @Override
    public int addSoldebexBookmark(EpubSelectionItem soldebexBookmarkItem) {
        // Writes the bookmark subset of columns, pdfSelectionId included, into the selections
        // table and returns the id parsed from the URI.
        ContentValues values = getContentValuesFromSoldebexBookmarkItems(soldebexBookmarkItem);
        Uri uri = resolver.insert(EpubSelections.CONTENT_URI, values);
        return (int)ContentUris.parseId(uri);
    }

    /**
     * Updates the bookmark subset of columns on the row with this selectionId, bound as text.
     */
    @Override
    public int updateSoldebexBookmark(EpubSelectionItem pdfBookmarkItem) {
        ContentValues values = getContentValuesFromSoldebexBookmarkItems(pdfBookmarkItem);
        String where = "selectionId" + " =?";
        String[] whereArgs = {String.valueOf(pdfBookmarkItem.getSelectionId())};
        return resolver.update(EpubSelections.CONTENT_URI, values, where, whereArgs);
    }

    /**
     * Deletes the selection row with this selectionId, of any type.
     */
    @Override
    public int deleteSoldebexBookmark(Integer selectionId) {
        String where = "selectionId" + "= ?";
        String[] whereArgs = {String.valueOf(selectionId)};
        return resolver.delete(EpubSelections.CONTENT_URI, where, whereArgs);
    }

    /**
     * Type 3 rows of the book, mapped with the bookmark mapper; empty list when none, null only
     * for a null cursor.
     */
    @Override
    public List<EpubSelectionItem> getAllSoldebexBookmarksForBook(String bookId) {
        Uri uri = EpubSelections.getEpubBookIdUri(bookId);
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<EpubSelectionItem> epubSelectionItems = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EpubSelectionItem epubSelectionItem = getSoldebexBookmarkItemFromCursor(cursor);
                    if (epubSelectionItem.getSelectionType().compareTo(Integer.valueOf(3)) == 0)
                        epubSelectionItems.add(epubSelectionItem);
                }
            }
            cursor.close();
            return epubSelectionItems;
        }
        return null;
    }

    /**
     * Eleven columns; range, notes, color, media path, titles and tag id are not written, so
     * inserts leave them to table defaults and updates leave them as stored.
     */
    private ContentValues getContentValuesFromSoldebexBookmarkItems(EpubSelectionItem pdfBookmarkItem) {
        ContentValues values = new ContentValues();
        values.put("selectionId", pdfBookmarkItem.getSelectionId());
        values.put("book_Id", pdfBookmarkItem.getBookId());
        values.put("serverId", pdfBookmarkItem.getServerId());
        values.put("page", pdfBookmarkItem.getPage());
        values.put("pageDisplayNo", pdfBookmarkItem.getPageDisplayNo());
        values.put("pageTag", pdfBookmarkItem.getPageTag());
        values.put("selectionType", pdfBookmarkItem.getSelectionType());
        values.put("selectionCreationDate", pdfBookmarkItem.getSelectionCreationDate());
        values.put("pdfSelectionId", pdfBookmarkItem.getPdfSelectionId());
        values.put("status", pdfBookmarkItem.getStatus());
        values.put("updated", pdfBookmarkItem.getUpdated());
        return values;
    }

    /**
     * Finds the type 3 row of the book on one page; bookId and cPage are bound as text while 3 is
     * written into the SQL. Last match wins, null when none.
     */
    @Override
    public EpubSelectionItem getSoldebexBookMark(String bookId, int cPage) {
        EpubSelectionItem epubSelectionItem = null;
        Uri uri = EpubSelections.CONTENT_URI;
        StringBuilder selection = new StringBuilder();
        selection.append("book_Id");
        selection.append("=?");
        selection.append(" AND ");
        selection.append("page");
        selection.append("=?");
        selection.append(" AND ");
        selection.append("selectionType");
        selection.append("=");
        selection.append(3);
        // The page argument is bound as text, so matching depends on how the stored page value
        // compares with it.
        String[] selectionArgs = {String.valueOf(bookId), String.valueOf(cPage)};
        Cursor cursor = resolver.query(uri, null, String.valueOf(selection), selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    epubSelectionItem = getSoldebexBookmarkItemFromCursor(cursor);
                }
            }
            cursor.close();
        }
        return epubSelectionItem;
    }

    /**
     * Same type 3 filter as getAllSoldebexBookmarksForBook, over the book URI, mapped with the
     * bookmark mapper.
     */
    @Override
    public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId) {
        Uri uri = EpubSelections.getEpubBookIdUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<EpubSelectionItem> pdfBookmarkItems = new ArrayList<EpubSelectionItem>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EpubSelectionItem bookItem = getSoldebexBookmarkItemFromCursor(cursor);
                    //Bookmarks
                    if (bookItem.getSelectionType().compareTo(Integer.valueOf(3)) == 0)
                        pdfBookmarkItems.add(bookItem);
                }
            }
            cursor.close();
            return pdfBookmarkItems;
        }
        return null;
    }

    /**
     * Reads the bookmark subset of columns without presence checks; updated is true for any stored
     * value above 0.
     */
    private EpubSelectionItem getSoldebexBookmarkItemFromCursor(Cursor cursor) {
        EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
        epubSelectionItem.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
        epubSelectionItem.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        epubSelectionItem.setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
        // page is read with getInt and widened to float, so a stored 12.5 comes back as 12.0.
        epubSelectionItem.setPage((float) cursor.getInt(cursor.getColumnIndex("page")));
        epubSelectionItem.setPageDisplayNo(cursor.getString(cursor.getColumnIndex("pageDisplayNo")));
        epubSelectionItem.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
        epubSelectionItem.setPageTag(cursor.getString(cursor.getColumnIndex("pageTag")));
        epubSelectionItem.setSelectionCreationDate(cursor.getString(cursor.getColumnIndex("selectionCreationDate")));

        epubSelectionItem.setPdfSelectionId(cursor.getString(cursor.getColumnIndex("pdfSelectionId")));
        int selectionStatus = cursor.getInt(cursor.getColumnIndex("status"));
        // The stored status value is kept on the item.
        Integer status = selectionStatus;
        if (selectionStatus > 0)
            epubSelectionItem.setStatus(status);
        else
            epubSelectionItem.setStatus(status);
        int syncStatus = cursor.getInt(cursor.getColumnIndex("updated"));
        // Any positive stored value reads as updated.
        if (syncStatus > 0)
            epubSelectionItem.setUpdated(true);
        else
            epubSelectionItem.setUpdated(false);

        return epubSelectionItem;
    }

    /**
     * Keyed by selectionTagId and written with the EPUB column set, so pdfSelectionId is not
     * changed.
     */
    @Override
    public int updatePDFSelection(EpubSelectionItem epubSelectionItem) {
        ContentValues values = getContentValuesFromEpubSelectionItems(epubSelectionItem);
        String where = "selectionTagId" + " = ?";
        String[] whereArgs = {String.valueOf(epubSelectionItem.getSelectionTagId())};
        return resolver.update(EpubSelections.CONTENT_URI, values, where, whereArgs);
    }



	/**
	 * Matches the note's own selectionId and writes the EPUB column set; returns the update count.
	 */
	@Override
	public int updatePDFNotesAndHighlights(EpubSelectionItem note,
			long pdfselectionID) {
		ContentValues contentvalues = getContentValuesFromEpubSelectionItems(note);
		String where = "selectionId = ?";

		int i = resolver.update(EpubSelections.CONTENT_URI, contentvalues,
				where, new String[] { String.valueOf(note.getSelectionId()) });
		System.out.println("updatePDFSelection : i = : " + i);
		return i;

	}

	/**
	 * With a pdfSelectionId the row is matched on it; otherwise pdfselectionID is used as the
	 * selectionId. Both paths write the PDF column set, pdfSelectionId included.
	 */
	@Override
	public int updatePDFNotesAnnotations(EpubSelectionItem note,
			long pdfselectionID) {
		int j = 0;
		if (note.getPdfSelectionId() != null) {
			ContentValues contentvalues = getPdfContentValuesFromEpubSelectionItems(note);
			String where = "pdfSelectionId = ?";
			j = resolver.update(EpubSelections.CONTENT_URI, contentvalues,
					where, new String[] { String.valueOf(note.getPdfSelectionId()) });

		} else {
			ContentValues contentvalues = getPdfContentValuesFromEpubSelectionItems(note);
			String where = "selectionId = ?";
			j = resolver.update(EpubSelections.CONTENT_URI, contentvalues,
					where, new String[] { String.valueOf(pdfselectionID) });
		}

		return j;

	}

	/**
	 * Raw join of presentationAccount and presentations for one account and user, excluding rows
	 * whose deleted value is '2', newest lastUpdated first. Null both for a null cursor and for no
	 * rows.
	 */
	@Override
	public List<PresentationItem> getPresentationData(String userName,
			String userId, String accountId) {

		List<PresentationItem> presentationItemList = null;

		String query = new String(
				"SELECT  "
						+ " *  "
						+ " FROM presentationAccount INNER JOIN presentations ON presentationAccount.presentationId = presentations.presentationId "
						+ "WHERE presentationAccount.accountId = ?"
						+ "  AND presentationAccount.userId = ?"
						+ " AND" + " deleted <> " + "'" + "2" + "'"
						+ " ORDER BY lastUpdated DESC");

		SQLLiteHelper dbHelper = SQLLiteHelper.getInstance(mContext, 11);

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// accountId binds the first placeholder and userId the second, in the order they appear in
		// the WHERE clause.
		Cursor cursor = db.rawQuery(query, new String[] {
				String.valueOf(accountId), String.valueOf(userId) });

		if (cursor != null) {
			presentationItemList = new ArrayList<PresentationItem>();
			PresentationItem presentationItem = null;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					presentationItem = getPresentation(cursor);
					presentationItemList.add(presentationItem);
				}
			}
			cursor.close();
			if (presentationItemList.isEmpty()) {

				presentationItemList = null;
			}
		}

		return presentationItemList;

	}

	/**
	 * Reads nine columns by name without presence checks; the same mapper serves the joined raw
	 * queries and the plain provider queries.
	 */
	private PresentationItem getPresentation(Cursor cursor) {
		PresentationItem presentationItem = new PresentationItem();
		presentationItem.setId((int) cursor.getInt(cursor
				.getColumnIndex("_id")));
		presentationItem.setPresentationId((cursor.getString(cursor
				.getColumnIndex("presentationId"))));
		presentationItem.setPresentationName(cursor.getString(cursor
				.getColumnIndex("presentationName")));
		presentationItem.setServerId(cursor.getInt(cursor
				.getColumnIndex("serverId")));
		presentationItem.setNoOfImages(cursor.getInt(cursor
				.getColumnIndex("noOfImages")));
		presentationItem.setLastUpdated(cursor.getString(cursor
				.getColumnIndex("lastUpdated")));
		presentationItem.setCreatedDate(cursor.getString(cursor
				.getColumnIndex("dateCreated")));
		presentationItem.setDeleted(cursor.getInt(cursor
				.getColumnIndex("deleted")));
		presentationItem.setState(cursor.getInt(cursor
				.getColumnIndex("state")));

		return presentationItem;
	}

	/**
	 * Inserts all presentation columns except _id and returns the id parsed from the returned URI.
	 */
	@Override
	public int addPresenation(PresentationItem presentationItem) {

		ContentValues values = getPresentation(presentationItem);

		Uri result = resolver.insert(Presentations.CONTENT_URI, values);
		return (int) ContentUris.parseId(result);
	}

	/**
	 * Eight columns without _id, so the provider assigns the row id; deleted is included here but
	 * not in doGetValuesForPresentationItem.
	 */
	private ContentValues getPresentation(PresentationItem presentationItem) {
		ContentValues values = new ContentValues();
		values.put("presentationId",
				presentationItem.getPresentationId());
		values.put("presentationName",
				presentationItem.getPresentationName());
		values.put("noOfImages",
				presentationItem.getNoOfImages());
		values.put("lastUpdated",
				presentationItem.getLastUpdated());
		values.put("serverId", presentationItem.getServerId());
		values.put("deleted", presentationItem.getDeleted());
		values.put("dateCreated",
				presentationItem.getCreatedDate());
		values.put("state", presentationItem.getState());
		return values;
	}

	/**
	 * Images of one presentation ordered by imageIndex ascending; null both for a null cursor and
	 * for no rows.
	 */
	@Override
	public List<ImagePresentationItem> getImagePresentationData(
			String presentationId) {
		List<ImagePresentationItem> imagePresentationItemList = null;
		String selection = "presentationId=?";

		Cursor cursor = resolver.query(ImagePresentation.CONTENT_URI, null,
				selection, new String[] { presentationId }, "imageIndex ASC");
		if (cursor != null) {
			imagePresentationItemList = new ArrayList<ImagePresentationItem>();
			ImagePresentationItem imagePresentationItem = null;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					imagePresentationItem = getImagePresentation(cursor);
					imagePresentationItemList.add(imagePresentationItem);
				}
			}
			cursor.close();
			if (imagePresentationItemList.isEmpty()) {
				imagePresentationItemList = null;
			}
		}
		return imagePresentationItemList;

	}

	/**
	 * Reads all sixteen image columns, _id included, without presence checks.
	 */
	private ImagePresentationItem getImagePresentation(Cursor cursor) {
		ImagePresentationItem imagePresentationItem = new ImagePresentationItem();
		imagePresentationItem.setId((int) cursor.getInt(cursor
				.getColumnIndex("_id")));
		imagePresentationItem.setPresentationId(cursor.getString(cursor
				.getColumnIndex("presentationId")));
		imagePresentationItem
				.setPresentationName(cursor.getString(cursor
						.getColumnIndex("presentationName")));

		imagePresentationItem.setBookId(cursor.getString(cursor
				.getColumnIndex("bookId")));
		imagePresentationItem.setImageId(cursor.getString(cursor
				.getColumnIndex("imageId")));
		imagePresentationItem.setImageName(cursor.getString(cursor
				.getColumnIndex("imageName")));
		imagePresentationItem.setLocalImageURL(cursor.getString(cursor
				.getColumnIndex("localImageURL")));
		imagePresentationItem.setRemoteImageURL(cursor.getString(cursor
				.getColumnIndex("remoteImageURL")));
		imagePresentationItem.setImageIndex(cursor.getInt(cursor
				.getColumnIndex("imageIndex")));
		imagePresentationItem.setServerId(cursor.getInt(cursor
				.getColumnIndex("serverId")));
		imagePresentationItem
				.setOpfPath(cursor.getString(cursor
						.getColumnIndex("opfPath")));
		imagePresentationItem
				.setChapterName(cursor.getString(cursor
						.getColumnIndex("chapterName")));
		imagePresentationItem
				.setAuthorName(cursor.getString(cursor
						.getColumnIndex("authorName")));
		imagePresentationItem.setBookName(cursor.getString(cursor
				.getColumnIndex("bookName")));
		imagePresentationItem.setDescription(cursor.getString(cursor
				.getColumnIndex("imageDescription")));
		imagePresentationItem.setStatus(cursor.getInt(cursor
				.getColumnIndex("status")));
		return imagePresentationItem;

	}

	/**
	 * Inserts every image column and returns the id parsed from the returned URI.
	 */
	@Override
	public int addImagePresenation(ImagePresentationItem imagePresenation) {
		ContentValues values = getImagePresentation(imagePresenation);
		Uri result = resolver.insert(ImagePresentation.CONTENT_URI,
				values);
		return (int) ContentUris.parseId(result);
	}

	/**
	 * Fifteen columns without _id; doGetValuesForImagePresentationItem builds the same set.
	 */
	private ContentValues getImagePresentation(
			ImagePresentationItem imagePresenation) {
		ContentValues values = new ContentValues();
		values.put("presentationId",
				imagePresenation.getPresentationId());
		values.put("presentationName",
				imagePresenation.getPresentationName());
		values.put("bookId",
				imagePresenation.getBookId());
		values.put("imageId",
				imagePresenation.getImageId());
		values.put("imageName",
				imagePresenation.getImageName());
		values.put("localImageURL",
				imagePresenation.getLocalImageURL());

		values.put("remoteImageURL",
				imagePresenation.getRemoteImageURL());
		values.put("imageIndex",
				imagePresenation.getImageIndex());
		values.put("serverId",
				imagePresenation.getServerId());

		values.put("opfPath",
				imagePresenation.getOpfPath());
		values.put("chapterName",
				imagePresenation.getChapterName());
		values.put("authorName",
				imagePresenation.getAuthorName());
		values.put("bookName",
				imagePresenation.getBookName());
		values.put("imageDescription",
				imagePresenation.getDescription());
		values.put("status",
				imagePresenation.getStatus());
		return values;
	}

	/**
	 * Only the two server-assigned fields, remoteImageURL and serverId, so updates through it
	 * leave local fields untouched.
	 */
	private ContentValues getImagePresentationRemote(
			ImagePresentationItem imagePresenation) {
		ContentValues values = new ContentValues();
		values.put("remoteImageURL",
				imagePresenation.getRemoteImageURL());

		values.put("serverId",
				imagePresenation.getServerId());

		return values;
	}

	/**
	 * Updates only noOfImages, lastUpdated and state for the presentationId and returns the update
	 * count.
	 */
	@Override
	public int updatePresenation(PresentationItem presentationItem) {

		int id = -1;
		String selection = "presentationId=?";
		ContentValues values = getPresentationUpdateLocal(presentationItem);

		id = resolver.update(Presentations.CONTENT_URI,
				values, selection,
				new String[] { presentationItem.getPresentationId() });

		return id;
	}

	/**
	 * The three locally changing fields; name, ids and dates are not written.
	 */
	private ContentValues getPresentationUpdateLocal(
			PresentationItem presentationItem) {
		ContentValues values = new ContentValues();
		values.put("noOfImages",
				presentationItem.getNoOfImages());
		values.put("lastUpdated",
				presentationItem.getLastUpdated());
		values.put("state", presentationItem.getState());

		return values;
	}

	/**
	 * Only serverId, so the update keeps every other stored field.
	 */
	private ContentValues getPresentationUpdateRemote(
			PresentationItem presentationItem) {
		ContentValues values = new ContentValues();

		values.put("serverId",
				presentationItem.getServerId());

		return values;
	}

	/**
	 * lastUpdated, serverId, dateCreated and state; used by the sync update path.
	 */
	private ContentValues getPresentationUpdateRemoteViaSync(
			PresentationItem presentationItem) {
		ContentValues values = new ContentValues();

		values.put("lastUpdated",
				presentationItem.getLastUpdated());
		values.put("serverId",
				presentationItem.getServerId());
		values.put("dateCreated",
				presentationItem.getCreatedDate());
		values.put("state", presentationItem.getState());

		return values;
	}

	/**
	 * For each incoming item with a stored row, copies its serverId onto the stored item and
	 * writes just that column at once through updatePresentationItem; items with no stored row are
	 * skipped.
	 */
	@Override
	public int updatePresentations(List<PresentationItem> presentationItemList) {

		int count = 0;

		Builder operation = ContentProviderOperation
				.newUpdate(Presentations.CONTENT_URI);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (int i = 0; presentationItemList != null
				&& i < presentationItemList.size(); i++) {

			PresentationItem tempPresentationItem = presentationItemList.get(i);

			PresentationItem refPresentationItem = getPresentationItemfromTable(tempPresentationItem);

			if (refPresentationItem != null) {

				tempPresentationItem = updateContentValuesForPresentationItem(
						refPresentationItem, tempPresentationItem);
				updatePresentationItem(tempPresentationItem);
			}

		}

		if (operations.isEmpty() == false) {
			ContentProviderResult[] result = null;
			try {
				result = resolver.applyBatch(
						"com.zendanor.ioffline.db", operations);
				count = result.length;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}

		return count;
	}

	/**
	 * Finds a presentation by presentationId; last row wins, null when none.
	 */
	public PresentationItem getPresentationItemfromTable(
			PresentationItem presentationItem) {

		PresentationItem resultPresentationItem = null;
		String selection = "presentationId=?";

		Cursor cursor = resolver.query(Presentations.CONTENT_URI, null,
				selection, new String[] { presentationItem.getPresentationId() }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					resultPresentationItem = getPresentation(cursor);

				}
			}
			cursor.close();
		}

		return resultPresentationItem;
	}

	/**
	 * Copies only serverId onto the stored item and returns that stored item.
	 */
	private PresentationItem updateContentValuesForPresentationItem(
			PresentationItem refPresentationItem,
			PresentationItem tempPresentationItem) {

		refPresentationItem.setServerId(tempPresentationItem.getServerId());
		return refPresentationItem;
	}

	/**
	 * Copies serverId, lastUpdated and createdDate; state is not copied, so the sync write puts
	 * back the stored state.
	 */
	private PresentationItem updateContentValuesForPresentationItemViaSync(
			PresentationItem refPresentationItem,
			PresentationItem tempPresentationItem) {

		refPresentationItem.setServerId(tempPresentationItem.getServerId());
		refPresentationItem.setLastUpdated(tempPresentationItem
				.getLastUpdated());
		refPresentationItem.setCreatedDate(tempPresentationItem
				.getCreatedDate());
		return refPresentationItem;
	}

	/**
	 * Writes serverId alone for the row with this presentationId.
	 */
	public int updatePresentationItem(PresentationItem presentationItem) {
		int id;

		ContentValues values = getPresentationUpdateRemote(presentationItem);

		String selection = "presentationId=?";

		id = resolver.update(Presentations.CONTENT_URI,
				values, selection,
				new String[] { presentationItem.getPresentationId() });
		return id;
	}

	public int updatePresentationItemViaSync(PresentationItem presentationItem) {
		int id;

		ContentValues values = getPresentationUpdateRemoteViaSync(presentationItem);

		String selection = "presentationId=?";

		id = resolver.update(Presentations.CONTENT_URI,
				values, selection,
				new String[] { presentationItem.getPresentationId() });
		return id;
	}

	/**
	 * For each presentation already stored, writes the server id, timestamps and state at once,
	 * then deletes its images whose serverId is above 0. Images with serverId 0 or below stay;
	 * incoming items with no stored row are skipped.
	 */
	@Override
	public int updatePresentationViaSync(
			List<PresentationItem> presentationItemList) {

		int count = 0;

		Builder operation = ContentProviderOperation
				.newUpdate(Presentations.CONTENT_URI);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (int i = 0; presentationItemList != null
				&& i < presentationItemList.size(); i++) {

			PresentationItem tempPresentationItem = presentationItemList.get(i);

			PresentationItem refPresentationItem = getPresentationItemfromTableForSync(tempPresentationItem);

			if (refPresentationItem != null) {

				refPresentationItem = updateContentValuesForPresentationItemViaSync(
						refPresentationItem, tempPresentationItem);
				updatePresentationItemViaSync(refPresentationItem);
				// false selects the delete limited to images with serverId above 0.
				deleteAllImagesforPresentation(
						refPresentationItem.getPresentationId(), false);
			}

		}

		if (operations.isEmpty() == false) {
			ContentProviderResult[] result = null;
			try {
				result = resolver.applyBatch(
						"com.zendanor.ioffline.db", operations);
				count = result.length;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}

		return count;
	}

	// With b set, removes all images of the presentation; otherwise only those already synced to the server.
	private void deleteAllImagesforPresentation(String presentationId, boolean b) {
		String where;
		if (b == true) {
			where = "presentationId = ?";

			resolver.delete(ImagePresentation.CONTENT_URI, where,
					new String[] { presentationId });

		} else {
			where = "presentationId = ? AND"
					+ " serverId > 0";

			resolver.delete(ImagePresentation.CONTENT_URI, where,
					new String[] { presentationId });
		}
	}

	/**
	 * Same presentationId lookup as getPresentationItemfromTable; last row wins, null when none.
	 */
	public PresentationItem getPresentationItemfromTableForSync(
			PresentationItem presentationItem) {

		PresentationItem resultPresentationItem = null;
		String selection = "presentationId=?";

		Cursor cursor = resolver.query(Presentations.CONTENT_URI, null,
				selection, new String[] { presentationItem.getPresentationId() }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					resultPresentationItem = getPresentation(cursor);

				}
			}
			cursor.close();
		}

		return resultPresentationItem;
	}

	/**
	 * One delete builder is reused; each stored presentation adds an operation for its
	 * presentationId. Its images are deleted at once, before the batch runs, so they go even if
	 * the batch later fails. Returns the number of operations applied, or 0.
	 */
	@Override
	public int deletePresentationViaSync(
			List<PresentationItem> presentationItemList) {

		int count = 0;

		Builder operation = ContentProviderOperation
				.newDelete(Presentations.CONTENT_URI);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (int i = 0; presentationItemList != null
				&& i < presentationItemList.size(); i++) {

			PresentationItem refPresentationItem = getPresentationItemfromTableForSync(presentationItemList
					.get(i));

			if (refPresentationItem != null) {

				operation.withSelection("presentationId=?",
						new String[] { refPresentationItem.getPresentationId() });
				operations.add(operation.build());
				// true deletes every image of the presentation, whatever its serverId.
				deleteAllImagesforPresentation(
						refPresentationItem.getPresentationId(), true);
			}

		}

		if (operations.isEmpty() == false) {
			ContentProviderResult[] result = null;
			try {
				result = resolver.applyBatch(
						"com.zendanor.ioffline.db", operations);
				count = result.length;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}

		return count;
	}

	/**
	 * Inserts only presentations whose presentationId is not stored yet; returns the batch
	 * results, or null when nothing was queued or the batch threw.
	 */
	@Override
	public ContentProviderResult[] addPresentationsViaSync(
			List<PresentationItem> presentationItemList) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; presentationItemList != null
				&& i < presentationItemList.size(); i++) {
			PresentationItem pres = getPresentationItemfromTableForSync(presentationItemList
					.get(i));
			if (pres == null) {
				Builder operation = ContentProviderOperation
						.newInsert(Presentations.CONTENT_URI);
				operation.withValues(getPresentation(presentationItemList.get(i)));
				operations.add(operation.build());

			}
		}
		if (operations.isEmpty() == false) {
			ContentProviderResult[] result = null;
			try {
				result = resolver.applyBatch(
						"com.zendanor.ioffline.db", operations);
				return result;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}
		return null;
	}

	/**
	 * Finds each image by imageId through the getPresentationItemfromTable overload that takes an
	 * ImagePresentationItem. It copies serverId and remoteImageURL onto the stored item and writes
	 * those two columns at once.
	 */
	@Override
	public int updateImagePresentations(
			List<ImagePresentationItem> imagePresentationItemList) {

		int count = 0;

		Builder operation = ContentProviderOperation
				.newUpdate(ImagePresentation.CONTENT_URI);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (int i = 0; imagePresentationItemList != null
				&& i < imagePresentationItemList.size(); i++) {

			ImagePresentationItem tempImagePresentationItem = imagePresentationItemList.get(i);

			ImagePresentationItem refImagePresentationItem = getPresentationItemfromTable(tempImagePresentationItem);

			if (refImagePresentationItem != null) {

				tempImagePresentationItem = updateContentValuesForImagePresentationItem(
						refImagePresentationItem, tempImagePresentationItem);
				updateImagePresentationItem(tempImagePresentationItem);
			}

		}

		if (operations.isEmpty() == false) {
			ContentProviderResult[] result = null;
			try {
				result = resolver.applyBatch(
						"com.zendanor.ioffline.db", operations);
				count = result.length;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}

		return count;
	}

	/**
	 * Finds an image row by imageId; last row wins, null when none.
	 */
	public ImagePresentationItem getPresentationItemfromTable(
			ImagePresentationItem imagePresentationItem) {
		ImagePresentationItem resultImagePresentationItem = null;
		String selection = "imageId=?";

		Cursor cursor = resolver.query(ImagePresentation.CONTENT_URI,
				null, selection, new String[] { imagePresentationItem.getImageId() }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					resultImagePresentationItem = getImagePresentation(cursor);

				}
			}
			cursor.close();
		}

		return resultImagePresentationItem;
	}

	/**
	 * Copies serverId and remoteImageURL onto the stored image and returns it.
	 */
	private ImagePresentationItem updateContentValuesForImagePresentationItem(
			ImagePresentationItem refImagePresentationItem,
			ImagePresentationItem tempImagePresentationItem) {
		refImagePresentationItem.setServerId(tempImagePresentationItem.getServerId());
		refImagePresentationItem.setRemoteImageURL(tempImagePresentationItem.getRemoteImageURL());
		return refImagePresentationItem;
	}

	/**
	 * Writes remoteImageURL and serverId for the row with this imageId.
	 */
	public int updateImagePresentationItem(ImagePresentationItem imagePresentationItem) {
		int id;

		ContentValues values = getImagePresentationRemote(imagePresentationItem);

		String selection = "imageId=?";

		id = resolver.update(ImagePresentation.CONTENT_URI, values,
				selection, new String[] { imagePresentationItem.getImageId() });
		return id;
	}

	/**
	 * Same two-column write as updateImagePresentationItem.
	 */
	public int updateImagePresentationItemViaSync(ImagePresentationItem imagePresentationItem) {
		int id;

		ContentValues values = getImagePresentationRemote(imagePresentationItem);

		String selection = "imageId=?";

		id = resolver.update(ImagePresentation.CONTENT_URI, values,
				selection, new String[] { imagePresentationItem.getImageId() });
		return id;
	}

	/**
	 * Same flow as updateImagePresentations, looking rows up with
	 * getImagePresentationItemfromTableForSync.
	 */
	@Override
	public int updateImagePresentationViaSync(
			List<ImagePresentationItem> imagePresentationItemList) {

		int count = 0;

		Builder operation = ContentProviderOperation
				.newUpdate(ImagePresentation.CONTENT_URI);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (int i = 0; imagePresentationItemList != null
				&& i < imagePresentationItemList.size(); i++) {

			ImagePresentationItem tempImagePresentationItem = imagePresentationItemList.get(i);

			ImagePresentationItem refImagePresentationItem = getImagePresentationItemfromTableForSync(tempImagePresentationItem);

			if (refImagePresentationItem != null) {

				refImagePresentationItem = updateContentValuesForImagePresentationItem(
						refImagePresentationItem, tempImagePresentationItem);
				updateImagePresentationItemViaSync(refImagePresentationItem);
			}

		}

		if (operations.isEmpty() == false) {
			ContentProviderResult[] result = null;
			try {
				result = resolver.applyBatch(
						"com.zendanor.ioffline.db", operations);
				count = result.length;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}

		return count;
	}

	/**
	 * Same imageId lookup as getPresentationItemfromTable for images; last row wins.
	 */
	public ImagePresentationItem getImagePresentationItemfromTableForSync(
			ImagePresentationItem imagePresentationItem) {
		ImagePresentationItem resultImagePresentationItem = null;
		String selection = "imageId=?";

		Cursor cursor = resolver.query(ImagePresentation.CONTENT_URI,
				null, selection, new String[] { imagePresentationItem.getImageId() }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					resultImagePresentationItem = getImagePresentation(cursor);

				}
			}
			cursor.close();
		}

		return resultImagePresentationItem;
	}

	/**
	 * Reuses one delete builder; each stored image adds an operation keyed by its imageId. Returns
	 * the number of operations applied, or 0.
	 */
	@Override
	public int deleteImagePresentationViaSync(
			List<ImagePresentationItem> imagePresentationItemList) {

		int count = 0;

		Builder operation = ContentProviderOperation
				.newDelete(ImagePresentation.CONTENT_URI);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (int i = 0; imagePresentationItemList != null
				&& i < imagePresentationItemList.size(); i++) {

			ImagePresentationItem refImagePresentationItem = getImagePresentationItemfromTableForSync(imagePresentationItemList
					.get(i));

			if (refImagePresentationItem != null) {

				operation.withSelection("imageId=?",
						new String[] { refImagePresentationItem.getImageId() });
				operations.add(operation.build());
			}

		}

		if (operations.isEmpty() == false) {
			ContentProviderResult[] result = null;
			try {
				result = resolver.applyBatch(
						"com.zendanor.ioffline.db", operations);
				count = result.length;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}

		return count;
	}



	/**
	 * Inserts only images whose imageId is not stored yet; returns the batch results, or null when
	 * nothing was queued or the batch threw.
	 */
	@Override
	public ContentProviderResult[] addImagePresentationsViaSync(List<ImagePresentationItem> presentationItems) {

		ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();

		for(int i=0; presentationItems !=null && i<presentationItems.size();i++){
			if(getImagePresentationItemfromTableForSync(presentationItems.get(i))== null){
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ImagePresentation.CONTENT_URI);
				builder.withValues(getImagePresentation(presentationItems.get(i)));
				operationsList.add(builder.build());
			}
		}
		if (!operationsList.isEmpty()) {
			try {
				ContentProviderResult[] results = resolver.applyBatch("com.zendanor.ioffline.db",	operationsList);
				return results;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * hideDeleted picks between two queries that differ only in excluding rows whose deleted value
	 * is '2'; both order by lastUpdated descending, then name ascending. Null both for a null
	 * cursor and for no rows.
	 */
	@Override
	public List<PresentationItem> getAllPresentations(boolean hideDeleted, final String mUserId,
														 final String mAccountId) {
		final SQLLiteHelper helper = SQLLiteHelper.getInstance(mContext, 11);
		final SQLiteDatabase db = helper.getReadableDatabase();
		String sqlQuer = new String(
				"SELECT presentations.* FROM presentations INNER JOIN presentationAccount ON presentations.presentationId = presentationAccount.presentationId WHERE presentationAccount.userId = ?"
						+ " AND presentationAccount.accountId = ?"
						+ " ORDER BY lastUpdated DESC, presentations.presentationName ASC");
		String sqlQuer1 = new String(
				"SELECT presentations.* FROM presentations INNER JOIN presentationAccount ON presentations.presentationId = presentationAccount.presentationId WHERE presentationAccount.userId = ?"
						+ " AND presentationAccount.accountId = ?"
						+ " AND deleted <> '2'  ORDER BY lastUpdated DESC, presentations.presentationName ASC");
		// Bound in the order userId then accountId, matching this query's WHERE clause and the
		// reverse of getPresentationData's.
		String[] selectionArgs = new String[] { String.valueOf(mUserId), String.valueOf(mAccountId) };
		Cursor cursor = null;
		List<PresentationItem> presentation = null;
		if(hideDeleted){
			cursor = db.rawQuery(sqlQuer1, selectionArgs);
			if (cursor != null) {
				presentation = new ArrayList<PresentationItem>();
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						presentation.add(getPresentation(cursor));
					}
				}
				cursor.close();
				if (!presentation.isEmpty()) {
					return presentation;
				}
			}
		} else{
			cursor = db.rawQuery(sqlQuer, selectionArgs);
			if (cursor != null) {
				presentation = new ArrayList<PresentationItem>();
				if (cursor.getCount() > 0) {
					while(cursor.moveToNext()) {
						presentation.add(getPresentation(cursor));
					}
				}
				cursor.close();
				if (!presentation.isEmpty()) {
					return presentation;
				}
			}
		}
		return null;
	}

	/**
	 * Deletes one image of one presentation; the delete count is not returned.
	 */
	@Override
	public void deleteIndividualImage(String presentationId, String imageId){
		String whereClause = "presentationId=? AND imageId=?";
		String[] selectionArgs = new String[] { String.valueOf(presentationId), String.valueOf(imageId) };
		resolver.delete(ImagePresentation.CONTENT_URI, whereClause, selectionArgs);
	}

	/**
	 * serverId 0 deletes the row; a value above 0 only sets deleted to 2, the value
	 * getPresentationData and getAllPresentations filter out. A negative serverId changes nothing.
	 */
	@Override
	public void deleteIndividualPresentation(String presentationId, int serverId) {
		if (serverId == 0) {
			String whereClause = "presentationId=? AND serverId = 0";
			resolver.delete(Presentations.CONTENT_URI, whereClause, new String[] { String.valueOf(presentationId) });
		} else if (serverId > 0) {
			// presentations known to the server are only flagged as deleted
			String whereClause = "presentationId=? AND serverId > 0";
			ContentValues values = new ContentValues();
			values.put("deleted", Integer.valueOf(2));
			resolver.update(Presentations.CONTENT_URI, values, whereClause, new String[] { String.valueOf(presentationId) });
		}
	}

	/**
	 * Deletes every image of the presentation, whatever its serverId.
	 */
	@Override
	public void deleteAllImagesforIndividualPresentation(String presentationId) {
		String whereClause = "presentationId=?";
		resolver.delete(ImagePresentation.CONTENT_URI, whereClause, new String[] { String.valueOf(presentationId) });
	}

	/**
	 * Removes every presentation row; images and account links are in other tables and stay.
	 */
	@Override
	public int deleteAllPresentations() {
		return resolver.delete(Presentations.CONTENT_URI, null, null);
	}

	/**
	 * Seven columns; unlike getPresentation(PresentationItem) it leaves deleted out, so updates
	 * through it keep the stored flag.
	 */
	public ContentValues doGetValuesForPresentationItem(PresentationItem aPresentationItem) {
		ContentValues values = new ContentValues();
		values.put("presentationId", aPresentationItem.getPresentationId());
		values.put("presentationName", aPresentationItem.getPresentationName());
		values.put("noOfImages", aPresentationItem.getNoOfImages());
		values.put("lastUpdated", aPresentationItem.getLastUpdated());
		values.put("serverId", aPresentationItem.getServerId());
		values.put("dateCreated", aPresentationItem.getCreatedDate());
		values.put("state", aPresentationItem.getState());
		return values;
	}

	/**
	 * Takes accountId and userId from the cursor's current row and sets presentationId to the
	 * given value.
	 */
	private ContentValues doGetValuesForPresentationAccount(Cursor cursor, String presentationId) {
		ContentValues values = new ContentValues();
		values.put("presentationId", presentationId);
		values.put("accountId", cursor.getString(cursor.getColumnIndex("accountId")));
		values.put("userId", cursor.getString(cursor.getColumnIndex("userId")));
		return values;
	}

	/**
	 * The same fifteen columns as getImagePresentation(ImagePresentationItem).
	 */
	public ContentValues doGetValuesForImagePresentationItem(ImagePresentationItem aImagePresentationItem) {
		ContentValues values = new ContentValues();

		values.put("presentationId",aImagePresentationItem.getPresentationId());
		values.put("presentationName",aImagePresentationItem.getPresentationName());
	 	values.put("bookId", aImagePresentationItem.getBookId());
		values.put("imageId", aImagePresentationItem.getImageId());
		values.put("imageName", aImagePresentationItem.getImageName());
		values.put("localImageURL",aImagePresentationItem.getLocalImageURL());
		values.put("remoteImageURL",aImagePresentationItem.getRemoteImageURL());
		values.put("imageIndex",aImagePresentationItem.getImageIndex());
		values.put("serverId",aImagePresentationItem.getServerId());
		values.put("opfPath", aImagePresentationItem.getOpfPath());
		values.put("chapterName", aImagePresentationItem.getChapterName());
		values.put("authorName", aImagePresentationItem.getAuthorName());
		values.put("bookName", aImagePresentationItem.getBookName());
		values.put("imageDescription", aImagePresentationItem.getDescription());
		values.put("status", aImagePresentationItem.getStatus());
		return values;
	}
	/**
	 * Finds one presentation by id; last row wins, null when none.
	 */
	@Override
	public PresentationItem getPresentationItem(String presentationID) {
		String whereClause = "presentationId=?";
		Cursor cursor = resolver.query(Presentations.CONTENT_URI, null, whereClause, new String[] { String.valueOf(presentationID) }, null);
		PresentationItem presentationItem = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					presentationItem = getPresentation(cursor);
				}
			}
			cursor.close();
		}
		return presentationItem;
	}
	/**
	 * Finds one image by id; last row wins, null when none.
	 */
	@Override
	public ImagePresentationItem getImagePresentationItem(String imageId) {
		String whereClause = "imageId=?";
		Cursor cursor = resolver.query(ImagePresentation.CONTENT_URI, null, whereClause, new String[] { String.valueOf(imageId) }, null);
		ImagePresentationItem imagePresentationItem = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					imagePresentationItem = getImagePresentation(cursor);
				}
			}
			cursor.close();
		}
		return imagePresentationItem;
	}

	/**
	 * The image delete matches on presentationId alone; the method returns 0 whatever was deleted.
	 */
	@Override
	public int deletePPTInfofromDB(String presentationId) {
		String presentationWhere = "presentationId=? AND serverId= ?";
		String imageWhere = "presentationId=?";
		resolver.delete(Presentations.CONTENT_URI, presentationWhere,
				new String[] { String.valueOf(presentationId), String.valueOf(presentationId) });
		resolver.delete(ImagePresentation.CONTENT_URI, imageWhere, new String[] { String.valueOf(presentationId) });
		return 0;
	}
	
	/**
	 * The presentationId argument selects the row while the item's own presentationId is written,
	 * so the call can change the row's key.
	 */
	@Override
	public int doUpdatePresentationItem(PresentationItem presentationItem, String presentationId) {
		ContentValues values = doGetValuesForPresentationItem(presentationItem);
		String where = "presentationId=?";
		int returnValue = 0;
		returnValue = resolver.update(Presentations.CONTENT_URI, values, where, new String[] { String.valueOf(presentationId) });
		return returnValue;
	}

	/**
	 * Same pattern for images: the imageId argument selects the row and the item's imageId is
	 * written.
	 */
	@Override
	public int doUpdateImagePresentationItem(ImagePresentationItem imagePresentationItem, String imageId) {
		ContentValues values = doGetValuesForImagePresentationItem(imagePresentationItem);
		String where = "imageId=?";
		return resolver.update(ImagePresentation.CONTENT_URI, values, where, new String[] { String.valueOf(imageId) });
	}

	/**
	 * operation 1 inserts a link, 2 rewrites existing links of presentationId to
	 * aNewPresentationId, 3 deletes the links of one presentation and 4 deletes all links; other
	 * values do nothing. Returns 0 in every case.
	 */
	@Override
	public int queryPresentationAccount(String presentationId,
										String userId, String accountId, int operation, String aNewPresentationId) {
		String whereClause = null;
		ContentValues values = null;
		switch(operation){
		case  1:
			values = new ContentValues();
			values.put("presentationId", presentationId);
			values.put("accountId", accountId);
			values.put("userId", userId);
			resolver.insert(PresentationsAccount.CONTENT_URI, values);
			break;
		case 2:
			whereClause = "presentationId = ?";
			String[] whereArgs = new String[] { String.valueOf(presentationId) };
			Cursor cursor = resolver.query(PresentationsAccount.CONTENT_URI, null,
					whereClause, whereArgs, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Each row overwrites values, so the update applies the accountId and userId
					// of the last row to every matching row. Example: links (p1, a, u1) and (p1,
					// b, u2) with new id p2 both become (p2, b, u2).
					values = doGetValuesForPresentationAccount(cursor,aNewPresentationId);
				}
			}
			cursor.close();
			resolver.update(PresentationsAccount.CONTENT_URI, values, whereClause,
					whereArgs);
			break;
		case 3:
			whereClause = "presentationId = ?";
			resolver.delete(PresentationsAccount.CONTENT_URI, whereClause, new String[] { String.valueOf(presentationId) });
			break;
		case 4:
			resolver.delete(PresentationsAccount.CONTENT_URI, null, null);

			break;
		}
		return 0;
	}

	private ContentValues getContentValuesForPresentationAccount(
			String presentationId, String accountId, String userId) {
		ContentValues values = new ContentValues();
		values.put("presentationId", presentationId);
		values.put("accountId", accountId);
		values.put("userId", userId);
		return values;
	}

	
	/**
	 * 1 inserts a config row, 3 deletes by account and book with presentationId bound as the
	 * bookId, 4 deletes every row; 2 and other values do nothing. Returns 0 in every case.
	 */
	@Override
	public int queryOfflineConfigTable(String accountID, String presentationId, OfflineConfigItem offlineConfigItem, int operationType) {
		
		String whereClause = null;
		ContentValues values = null;
		switch (operationType) {
		case 1:
			values = new ContentValues();
			values.put("accountId", offlineConfigItem.getAccountId());
			values.put("bookId", offlineConfigItem.getBookId());
			values.put("pptEnabled", offlineConfigItem.getPresentationEnabled());
			values.put("imageDownloadEnabled", offlineConfigItem.getImageDownloadEnabled());
			resolver.insert(OfflineConfiguration.CONTENT_URI, values);
			break;
		case 2:
			break;
		case 3:
			whereClause = "accountId = ? AND bookId = ?";
			resolver.delete(OfflineConfiguration.CONTENT_URI, whereClause,
					new String[] { String.valueOf(accountID), String.valueOf(presentationId) });
			break;
		case 4:
			resolver.delete(OfflineConfiguration.CONTENT_URI, null, null);
			break;
		default:
			break;
		}
		return 0;
	}

	

	/**
	 * Matches on bookId only; last matching row wins, null when none.
	 */
	@Override
	public OfflineConfigItem getOfflineConfigItem(String accountID, String bookId) {
		
		String whereClause = "bookId=?";
		Cursor cursor = resolver.query(OfflineConfiguration.CONTENT_URI, null,
				whereClause, new String[] { String.valueOf(bookId) }, null);
		OfflineConfigItem item = null;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				item = getConfigurationItem(cursor);
			}
			cursor.close();
		}
		return item;
	}

	/**
	 * All four columns are read without a presence check.
	 */
	private OfflineConfigItem getConfigurationItem(Cursor cursor) {
		OfflineConfigItem item = new OfflineConfigItem();
		item.setAccountId(cursor.getString(cursor.getColumnIndex("accountId")));
		item.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
		item.setPresentationEnabled(cursor.getInt(cursor.getColumnIndex("pptEnabled")));
		item.setImageDownloadEnabled(cursor.getInt(cursor.getColumnIndex("imageDownloadEnabled")));
		return item;
	}
	
	/**
	 * Accounts with isLoggedIn = 1 in provider order, unsorted; an empty list, never null.
	 */
	@Override
	public List<Account> getAllLoggedInPublisherList() 
	{
		String whereClause = null;
		whereClause = "isLoggedIn = 1";
		Cursor cursor = resolver.query(Accounts.CONTENT_URI, null, whereClause, null, null);
		List<Account> accountList = new ArrayList<Account>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				accountList.add(getAccountFromCursor(cursor));
			}
			cursor.close();
		}
	 return accountList;
  }
	
	/**
	 * Runs through mContext's helper and returns null when no book matches.
	 */
	@Override
	public List<BookItem> getAllInterruptedDownloads() 
	{
		
		List<BookItem> books = new ArrayList<BookItem>();
		final SQLLiteHelper helper = SQLLiteHelper.getInstance(mContext, 11);
		final SQLiteDatabase db = helper.getReadableDatabase();
		// Selects books on shelf 1 with downloadStatus 2; every books column is read, as the row
		// mapper needs them.
		String sqlQuery = new String(
				"SELECT books.* FROM books INNER JOIN shelfToBook ON books.bookId = shelfToBook.book_Id WHERE shelfToBook.shelf_Id = '1'  AND books.downloadStatus = 2");
		Cursor cursor = db.rawQuery(sqlQuery, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					books.add(getBookItemFromCursor(cursor));
				}
			}
			cursor.close();
		}
		return books.isEmpty() ? null : books;
	}

	/**
	 * PDF counterpart of addEpubSelectionsViaSync: non-4 items are matched by serverId and type in
	 * PDF form, and type 4 updates the stored last-read row at once. An unmatched item whose
	 * pdfSelectionId already exists under its type only gets serverId and updated written; any
	 * other unmatched item is queued as an insert with the PDF column set. Returns the batch
	 * results, or null.
	 */
	@Override
	public ContentProviderResult[] addPdfNotesHighlightViaSync(List<EpubSelectionItem> notesList, String deviceId) {
		
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for(int i=0; notesList !=null && i<notesList.size(); i++){
			
			EpubSelectionItem selectionItem = notesList.get(i);
			EpubSelectionItem epubSelectionItem =null;
			if(selectionItem.getSelectionType() != 4){
				epubSelectionItem = getPdfItemfromTableForSync(selectionItem, selectionItem.getSelectionType());
			}else{
				epubSelectionItem = getLastReadSyncPage(selectionItem.getBookId());
				if(epubSelectionItem != null){
					selectionItem.setSelectionId(epubSelectionItem.getSelectionId());
					updateEpubSelection(selectionItem);
				}
			}
			
			if(epubSelectionItem == null){
				if(notesList.get(i).getPdfSelectionId() != null){
					// Matching on pdfSelectionId lets a row created locally be tied to its server
					// copy instead of being inserted a second time.
					EpubSelectionItem epubSelectItem = getPdfItemfromTableForTag(notesList.get(i));
					if(epubSelectItem != null){
						ContentValues cv = new ContentValues();
						cv.put("serverId", notesList.get(i).getServerId());
						cv.put("updated", "1");
						String whereClauseEPub = "pdfSelectionId = ?";
						resolver.update(EpubSelections.CONTENT_URI, cv, whereClauseEPub,
								new String[] { String.valueOf(epubSelectItem.getPdfSelectionId()) });
					}else{
						ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI);
						builder.withValues(getPdfContentValuesFromEpubSelectionItems(notesList.get(i)));
						operationList.add(builder.build());
					}
				} else{
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI);
					builder.withValues(getPdfContentValuesFromEpubSelectionItems(notesList.get(i)));
					operationList.add(builder.build());
				}
			}else{
				epubSelectionItem.getSelectionType().intValue();
			}
		}
		if (!operationList.isEmpty()) {
			try {
				ContentProviderResult[] results = resolver.applyBatch("com.zendanor.ioffline.db",
						operationList);
				return results;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Matches pdfSelectionId and selectionType, both bound; last match wins, null when none.
	 */
	private EpubSelectionItem getPdfItemfromTableForTag(EpubSelectionItem epubSelections) {
		EpubSelectionItem tagSelectionItem = null;
		String whereClause = "pdfSelectionId=? AND "
				+ "selectionType=?";
		String[] selectionArgs = new String[] {
				String.valueOf(epubSelections.getPdfSelectionId()),
				String.valueOf(epubSelections.getSelectionType()) };
		Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
				whereClause, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					tagSelectionItem = getPdfSelectionItemFromCursor(cursor);
				}
			}
			cursor.close();
		}
		return tagSelectionItem;
	}

	
	/**
	 * Looks a row up by selectionTagId and the given type, in EPUB form; last match wins, null
	 * when none.
	 */
	public EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem epubSelections, int selectionType, String defaultBookId) {
		
		EpubSelectionItem item = null;
		String whereClause = "selectionTagId=? AND "
				+ "selectionType=?";
		String[] selectionArgs = new String[] {
				String.valueOf(epubSelections.getSelectionTagId()),
				String.valueOf(selectionType) };
		Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					item = getEpubSelectionItemFromCursor(cursor);
				}
			}
			cursor.close();
		}
		return item;
	}

	
	/**
	 * Same flow as addPdfNotesHighlightViaSync, except a matched type 4 row is not updated here
	 * and a matched row of a type other than 3 is only logged.
	 */
	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> bookmarkList, String deviceId) {

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for(int i=0; bookmarkList !=null && i<bookmarkList.size(); i++){
			
			EpubSelectionItem selectionItem = bookmarkList.get(i);
			EpubSelectionItem epubSelectionItem =null;
			if(selectionItem.getSelectionType() != 4){
				epubSelectionItem = getPdfItemfromTableForSync(selectionItem, selectionItem.getSelectionType());
			}else{
				epubSelectionItem = getLastReadSyncPage(selectionItem.getBookId());
			}
			if (epubSelectionItem == null) {
				if(bookmarkList.get(i).getPdfSelectionId() != null){
					EpubSelectionItem epubSelectItem = getPdfItemfromTableForTag(bookmarkList.get(i));
					if(epubSelectItem != null){
						ContentValues cv = new ContentValues();
						cv.put("serverId", bookmarkList.get(i).getServerId());
						cv.put("updated", "1");
						String whereClauseEPub = "pdfSelectionId"
								+ " = ?";
						resolver.update(EpubSelections.CONTENT_URI, cv,
								whereClauseEPub, new String[] { String.valueOf(epubSelectItem.getPdfSelectionId()) });
					}else{
						ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI);
						builder.withValues(getPdfContentValuesFromEpubSelectionItems(bookmarkList.get(i)));
						operationList.add(builder.build());
					}
				} else{
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI);
					builder.withValues(getPdfContentValuesFromEpubSelectionItems(bookmarkList.get(i)));
					operationList.add(builder.build());
				}
			} else if (epubSelectionItem.getSelectionType() != 3) {
				Log.i(TAG, "sqlstorageImpl super bookmark");
			}
		}
		if (!operationList.isEmpty()) {
			try {
				ContentProviderResult[] results = resolver.applyBatch("com.zendanor.ioffline.db",
						operationList);
				return results;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
	/**
	 * Type 0 tries an EPUB lookup as type 1, then a PDF lookup as type 2; other types use the PDF
	 * lookup with their own type. Each found row is deleted by serverId through one reused
	 * builder. Returns the operations applied, or 0.
	 */
	@Override
	public int deletePdfSelectionViaSync(List<EpubSelectionItem> bookSelectionItems) {
		
		EpubSelectionItem selectionItemExisting = null;
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(EpubSelections.CONTENT_URI);
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// selectionItemExisting is declared outside the loop but assigned on every path inside it,
		// so a match from an earlier item never carries over.
		for(int i=0; bookSelectionItems !=null && i<bookSelectionItems.size(); i++){
			EpubSelectionItem selectionItem = bookSelectionItems.get(i);
			if (selectionItem.getSelectionType() == 0) {
				selectionItemExisting = getEpubItemfromTableForSync(selectionItem, 1);
				if(selectionItemExisting == null){
					selectionItemExisting = getPdfItemfromTableForSync(selectionItem, 2);
				}
			} else{
				selectionItemExisting = getPdfItemfromTableForSync(selectionItem, selectionItem.getSelectionType());
			}
			if(selectionItemExisting != null){
				String sWhereClause ="serverId=?";
				builder.withSelection(sWhereClause, new String[] { String.valueOf(selectionItemExisting.getServerId()) });
				operationList.add(builder.build());
			}
		}
		if (!operationList.isEmpty()) {
			try {
				ContentProviderResult[] results = resolver.applyBatch("com.zendanor.ioffline.db", operationList);
				return results.length;
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG,"EXCEPTION------ :RemoteException " +e.getMessage());
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				Log.e(TAG,"EXCEPTION------ :OperationApplicationException " +e.getMessage());
			}
		}
		return 0;
	}
	
	private String todaysDateString() {
		Date now = new Date();
		return "" + now.getTime();
	}


	@Override
	public int deleteAllSoldebexBookmarks() {
		return 0;
	}

	@Override
	public int deleteAllSoldebexBookmarksForBook(String bookId) {
		return 0;
	}
}
