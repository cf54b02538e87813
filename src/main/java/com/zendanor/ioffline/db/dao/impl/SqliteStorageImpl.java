package com.zendanor.ioffline.db.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.BookLastViewedComparator;
import com.zendanor.ioffline.db.model.BookSubEndComparator;
import com.zendanor.ioffline.db.model.BookSubStartComparator;
import com.zendanor.ioffline.db.model.Books;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.Shelves;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SqliteStorageImpl implements Storage{
    private static final String  TAG = SqliteStorageImpl.class.getSimpleName();
    private ContentResolver resolver;
    private static final int REQUEST_INSERT = 0;
    private static final int REQUEST_UPDATE = 1;
    private static final int REQUEST_DELETE = 2;
    private Context mContext;

    public SqliteStorageImpl(ContentResolver resolver, Context context) {
        this.resolver = resolver;
        this.mContext = context;
    }


    @Override
	public int addBooksToBooksTable(List<BookItem> bookItemList) {
	    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
	    for (BookItem itemFromJson : bookItemList) {
            ContentProviderOperation.Builder builder = null;
            // Each incoming item triggers its own lookup by bookId, so a known id becomes an
            // update and an unknown one an insert. Two items with the same new id in one list both
            // become inserts, because the lookup reads the table before the batch runs.
            BookItem existingBookItem = getBookItemFromBooksTable(itemFromJson.getBookId());
            if (existingBookItem == null) {
                builder = ContentProviderOperation.newInsert(Books.CONTENT_URI);
                builder.withValues(getContentValuesFromBookItem(itemFromJson));
            } else {
                builder = ContentProviderOperation.newUpdate(Books.CONTENT_URI);
                // Only the fields copied in updateContentValues come from the incoming item.
                // Everything else, such as download status, read progress, ratings and storage
                // uri, keeps the stored value, so local reading state survives a refresh.
                BookItem updatedExistingBookItem = updateContentValues(existingBookItem, itemFromJson);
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

    @Override
	public int addBookToBooksTable(BookItem bookItem) {
		ContentValues values = getContentValuesFromBookItem(bookItem);
		// The id is parsed from the uri that insert returns and then narrowed to int. A null uri
		// from the provider would throw here.
		int rowId = (int) ContentUris.parseId(resolver.insert
				(Books.CONTENT_URI, values));
		return rowId;
	}

	@Override
	public int updateBooksTable(BookItem bookItem) {
		ContentValues cv = getContentValuesFromBookItem(bookItem);
		String selection = "bookId = ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{bookItem.getBookId()});
		return rowId;
	}

	@Override
	public int deleteBookFromBooksTable(String bookId) {
		String selection = "bookId = ?";
		int rowId = resolver.delete(Books.CONTENT_URI, selection, new String[]{bookId});
		return rowId;
	}

	@Override
	public int deleteAllBooksForAccountFromBooksTable(String accountId) {
        String selection;
        // For account id "-37" (compared ignoring case), rows whose bookId contains "sd@" are
        // kept. For any other id, every row of that account is deleted.
        if(accountId.equalsIgnoreCase("-37")){
            selection = "account_Id= ?"
                    + " AND bookId not like '%sd@%'";
        }else{
            selection = "account_Id= ?";
        }
		int rowId = resolver.delete(Books.CONTENT_URI, selection, new String[]{accountId});
		return rowId;
	}

	@Override
	public int deleteAllFromBooksTable() {
		int rowId = resolver.delete(Books.CONTENT_URI, null, null);
		return rowId;
	}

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
			// An empty table and a null cursor both return null, never an empty list, so callers
			// must check for null.
			if (bookItemList.isEmpty())
				bookItemList = null;
		}
		return bookItemList;
	}

	@Override
	public BookItem getBookItemFromBooksTable(String bookId) {
		Cursor cursor = resolver.query(Books.getIdUri(bookId), null, null, null, null);
		BookItem bookItem = null;
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				// If more than one row came back, the last one read wins.
				while (cursor.moveToNext()) {
					bookItem = getBookItemFromCursor(cursor);
				}	
			}
			cursor.close();
		}
		return bookItem;
	}

	@Override
	public List<BookItem> getBookItemsByAccount(Account account) {

		List<BookItem> booksListAll = getAllFromBooksTable();
		List<BookItem> localBooksListOfAccount = new ArrayList<BookItem>();
		String accountId = account.getAccountId();

		// This returns null both when the table is empty and when no row matches the account. The
		// match on account id ignores case.
		if (booksListAll != null && booksListAll.size() > 0) {

			for (BookItem b : booksListAll) {
				// A stored book with a null account id would throw here.
				if (b.getAccountId().equalsIgnoreCase(accountId)) {
					localBooksListOfAccount.add(b);
				}
			}

			if (localBooksListOfAccount.size() > 0)
				return localBooksListOfAccount;
		}
		return null;
	}


	@Override
	public int updateBookTableCoverArtUrl(String NCXBookRef, String coverArtUrl) {
		ContentValues cv = new ContentValues();
		cv.put("coverArtUrl", coverArtUrl);
			String selection = "bookId= ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{NCXBookRef});
		return rowId;
	}

	@Override
	public int updateBookTableMediumCoverArtUrl(String  ncxBookRef, String mediumCoverArtUrl) {
		ContentValues cv = new ContentValues();
		cv.put("mediumCoverArtUrl", mediumCoverArtUrl);
		String selection = "bookId= ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{ncxBookRef});
		return rowId;
	}

	@Override
	public boolean isHavingMediumCoverArtUrl(String ncxBookReference) {
		String[] projection = { "mediumCoverArtUrl" };
		String selection = "bookId = ?" + " and " + "mediumCoverArtUrl IS NOT NULL ";
		Cursor cursor = resolver.query(Books.CONTENT_URI, projection, selection, new String[]{ncxBookReference}, null);
		boolean isHaving;
		// A null cursor here throws, because there is no null check. A true result needs a row
		// with this bookId and a non-null column value.
		isHaving = cursor.getCount() > 0;
			cursor.close();
		return isHaving;
	}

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


	@Override
	public int updateThumbnailUri(BookItem bookItem) {
		// The whole item is written back, not just the thumbnail, so the caller must pass a fully
		// loaded item.
		ContentValues cv = getContentValuesFromBookItem(bookItem);
		String selection = "bookId = ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{bookItem.getBookId()});
		return rowId;
	}

	@Override
	public int updateMediumThumbnailUri(BookItem bookItem) {
		// The whole item is written back, not just the medium thumbnail, so the caller must pass a
		// fully loaded item.
		ContentValues cv = getContentValuesFromBookItem(bookItem);
		String selection = "bookId = ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{bookItem.getBookId()});
		return rowId;
	}

	@Override
	public String getThumbnailUri(String bookId) {
		BookItem bookItem = getBookItemFromBooksTable(bookId);
		// This throws when no row has this bookId, because the lookup then returns null.
		return bookItem.getThumbnailUri();
	}

	@Override
	public String getMediumThumbnailUri(String bookId) {
		BookItem bookItem = getBookItemFromBooksTable(bookId);
		return bookItem.getMediumThumbnailUri();
	}

	@Override
	public int updateDownloadStatus(String bookId, int status) {
		ContentValues cv = new ContentValues();
		cv.put("downloadStatus", status);
		String selection = "bookId = ?";
		int rowId = resolver.update(Books.CONTENT_URI, cv, selection, new String[]{bookId});
		return rowId;
	}

	@Override
	public List<BookItem> getBooksTableRows(Integer offset, Integer limit, int filter, int sort, String text) {
		String orderBy = null;
		// This builds the text "limit <offset>, <limit>", for example offset 20 and limit 10 give
		// "limit 20, 10". It is only used when both values are non-null and limit is not 0.
		String limitOffSet="limit"+" "+offset+", "+limit;
		String condition = null;
		String[] selectionArgs = null;
		// filter codes: 3 = search text in title or description, 2 and 1 = download status, 15 = account
		if(filter==3){
			// single quotes are doubled so the search text cannot break the query
			String escapedText = text != null ? text.replace("'", "''") : null;
			// The two LIKE terms are joined with OR and no parentheses, so this condition must
			// stay the only clause. A null text with filter 3 matches the literal "null".
			condition="bookTitle like " +"'%"+escapedText+"%'"+ " OR " +"description like "+"'%"+escapedText+"%'";
		}else if(filter==2){
			// Filters 2 and 1 select download status 3 and 1. Any filter code not listed leaves
			// the condition null, which selects all rows.
			condition="downloadStatus = 3";
		}else if(filter==1){
			condition="downloadStatus = 1";
		}else if(filter ==15){
            condition="account_Id = ?";
            // String.valueOf turns a null text into "null", so a null account id matches no real
            // account rather than failing.
            selectionArgs = new String[]{String.valueOf(text)};
        }
		// Sort codes not listed here leave orderBy null, so the provider's default order applies.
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
		// A null offset, a null limit or a limit of 0 means no paging, so the whole matching set
		// is queried.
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
			// Sort codes 11, 12 and 14 are applied in memory after the query, because the orderBy
			// values above do not cover them. Code 14 reverses the last-viewed comparator, so its
			// order is the opposite of that comparator's.
			if(sort==11){
				// sort data using dates 
				Collections.sort(bookItemList, new BookSubStartComparator());
			}  
			else if(sort==12){
				Collections.sort(bookItemList, new BookSubEndComparator());
			}
			else if(sort==14){
				// This is a raw Comparator, which gives an unchecked call to Collections.sort.
				Comparator com= Collections.reverseOrder(new BookLastViewedComparator());
				Collections.sort(bookItemList, com);
			}
			cursor.close();
		}
		return bookItemList;
	}
	
	private BookItem getBookItemFromCursor(Cursor cursor) {
		BookItem bookItem = new BookItem();
		// These columns are read without a presence check, so each must exist in the Books
		// projection. getColumnIndex gives -1 for a missing one, and the getter then fails on that
		// index.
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

		// getColumnIndex returns -1 for a column the cursor lacks. From encKey on, each column is
		// read only when present, so rows without these columns still map and keep the BookItem
		// defaults.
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
			// This column is stored as an integer, and any value above 0 reads as true.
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
	 * Every column is written, including the nullable ones. Any insert or update built from this
	 * replaces the whole row with the item's current state, not just the changed fields.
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
		// These two fields are put in as booleans. On read, getBookItemFromCursor treats any
		// integer above 0 as true.
		values.put("libBookDelete",bookItem.getLibraryBookDeleteContent());
		values.put("libDeleteUserSelection",bookItem.getLibraryBookDeleteUserSelection());
        values.put("libUserDisplayName",bookItem.getLibraryBookUserName());
		return values;
	}

	@Override
	public int addShelvesToShelvesTable(List<Shelf> shelfList) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// Every shelf becomes an insert, with no existence check. A shelfId already in the table
		// depends on the provider's conflict handling.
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
	
	@Override
	public int addShelfToShelvesTable(Shelf shelf) {
		ContentValues values = getContentValuesFromShelf(shelf);
		int rowId = (int) ContentUris.parseId(resolver.insert
				(Shelves.CONTENT_URI, values));
		return rowId;
	}

	@Override
	public int updateShelvesTable(Shelf shelf) {
		ContentValues cv = getContentValuesFromShelf(shelf);
		// The shelf id is placed inside quotes as a literal, with no selection arguments.
		String selection = "shelfId ='" + shelf.getShelfId() + "'";
		int rowId = resolver.update(Shelves.CONTENT_URI, cv, selection, null);
		return rowId;
	}

	@Override
	public int deleteShelfFromShelvesTable(Integer shelfId) {
		String selection = "shelfId= '" + shelfId + "'";
		int rowId = resolver.delete(Shelves.CONTENT_URI, selection, null);
		return rowId;
	}
	
	@Override
	public int deleteAllFromShelvesTable() {
		int rowId = resolver.delete(Shelves.CONTENT_URI, null, null);
		return rowId;
	}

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

	@Override
	public Shelf getShelfByShelfName(String shelfName) {
		Shelf shelf = null;
        // Quotes are removed from the name before matching, so a stored name that contains a quote
        // can never be found here.
        if(shelfName.contains("'")){
            shelfName=shelfName.replaceAll("'","");
		}
		String condittion="shelfName = " + "'"+shelfName+"'";
		Cursor cursor = resolver.query(Shelves.CONTENT_URI, null, condittion, null, null);
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// If several shelves share the name, the last row read is returned.
					shelf = getShelfFromCursor(cursor);
				}
			}
			cursor.close();
		}
		return shelf;
	}
	
	private Shelf getShelfFromCursor(Cursor cursor) {
		Shelf shelf = new Shelf();
		shelf.setShelfId(cursor.getInt(cursor.getColumnIndex("shelfId")));
		shelf.setShelfName(cursor.getString(cursor.getColumnIndex("shelfName")));
		shelf.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		shelf.setBooksCount(cursor.getInt(cursor.getColumnIndex("booksCount")));
		return shelf;
	}

	/**
	 * shelfId is written explicitly, so inserts use the caller's id rather than a generated one.
	 */
	private ContentValues getContentValuesFromShelf(Shelf shelf) {
		ContentValues values = new ContentValues();
		values.put("shelfId", shelf.getShelfId());
		values.put("shelfName", shelf.getShelfName());
		values.put("booksCount", shelf.getBooksCount());
		values.put("description", shelf.getDescription());
		return values;
	}

	
}
