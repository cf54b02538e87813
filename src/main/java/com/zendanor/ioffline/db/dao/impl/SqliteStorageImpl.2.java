package com.zendanor.ioffline.db.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.AccontNameComparator;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.AccountLoginComparator;
import com.zendanor.ioffline.db.model.Accounts;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.BookLastViewedComparator;
import com.zendanor.ioffline.db.model.BookSubStartComparator;
import com.zendanor.ioffline.db.model.BookTitleComparator;
import com.zendanor.ioffline.db.model.Books;
import com.zendanor.ioffline.db.model.CategoryToBook;
import com.zendanor.ioffline.db.model.Settings;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBook;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SqliteStorageImpl implements Storage {
	private static final String TAG = SqliteStorageImpl.class
			.getSimpleName();
	private ContentResolver resolver;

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
				// The batch is applied as one call; on failure the errors are only logged and 0 is
				// returned, same as for an empty input list.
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
	 * Walks all shelves and queues one delete per shelf for this book. With interchangeShelf the
	 * shelf named shelfName is skipped; shelfName must not be null in that case.
	 */
	@Override
	public int deleteMappingFromAllShelvesToBookTable(ShelfToBookMapping shelfToBookMapping,String shelfName, boolean interchangeShelf) {
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		List<Shelf> shelves = getAllFromShelvesTable();
		int shelfCount = shelves.size();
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

	@Override
	public int addMappingToShelfToBookTable(ShelfToBookMapping shelfToBookMapping) {
		ContentValues cv = getContentValuesFromMapping(shelfToBookMapping);
		// Returns the new row id cut to int; parseId expects the returned uri to end in a numeric
		// id.
		return (int) ContentUris.parseId(resolver.insert(
				ShelfToBook.CONTENT_URI, cv));
	}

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

	@Override
	public int deleteAllFromShelfToBookTable() {
		return resolver.delete(ShelfToBook.CONTENT_URI, null, null);
	}

	@Override
	public List<String> getBookIdsInShelf(Integer shelfId) {
		List<String> bookIDs = null;
		Cursor cursor = resolver.query(ShelfToBook.getShelfIdUri(shelfId),
				null, null, null, null);
		if (cursor != null) {
			bookIDs = new ArrayList<String>();
			// A null cursor gives null, an empty one gives an empty list, so callers must handle
			// both.
			if (cursor.getCount() > 0)
				while (cursor.moveToNext())
					bookIDs.add(cursor.getString(cursor
							.getColumnIndex("book_Id")));
			cursor.close();
		}

		return bookIDs;
	}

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
		// No books in the category gives null rather than an empty list.
		return null;
	}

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

	@Override
	public Integer getBookCountInShelf(Integer shelfId) {
		Cursor cursor = resolver.query(ShelfToBook.getShelfIdUri(shelfId),
				null, null, null, null);
		// The cursor is not closed on this path; a null cursor returns null, not 0.
		if (cursor != null)
			return cursor.getCount();
		return null;
	}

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
		List<BookItem> books = null;
		// Built before the null check, so a missing startIndex or nCount yields the text "null"
		// here; the string is used only when both are present.
		String limit = "limit " + startIndex + ", " + nCount;
		String selection = "";
		String sortOrder = null;
		if (filterType == 3) {
			// Single quotes are doubled because the search text is spliced into the SQL literal; a
			// null search leaves the literal text "null" in the pattern.
			String escapedSearch = searchParam != null ? searchParam.replace("'", "''") : null;
			selection = "(" + "bookTitle" + " like '%" + escapedSearch +"%'"
								+ " OR " + "fileSize" + " like '%" + escapedSearch + "%'"
								+ " OR " + "description" + " like '%" + escapedSearch + "%'" + ")";
		} else if (filterType == 2) {
			selection = "downloadStatus" + " = 3";
		} else if (filterType == 1) {
			selection = "downloadStatus" + " = 1";
		} else if (filterType == 3) {
			selection = "downloadStatus" + " = 2";
		}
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
			// Sort 12 replaces the whole selection, so any filter or search chosen above is
			// dropped and only the shelf membership remains.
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
			
			     // Books with no subscription end date sort last, the rest by end date, and ties
			     // fall back to title.
			     sortOrder= "case when datetime(books.subEndDate, 'unixepoch') is null then 1 else 0 end, datetime(books.subEndDate, 'unixepoch'),bookTitle";		
		 }
		Cursor cursor;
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
		return books;
	}

	private ContentValues getContentValuesFromMapping(
			ShelfToBookMapping shelfToBookMapping) {
		ContentValues cv = new ContentValues();
		cv.put("shelf_Id", shelfToBookMapping.getShelfId());
		cv.put("book_Id", shelfToBookMapping.getBookId());
		return cv;
	}
	
	@Override
	public int addAccountsToAccountsTable(List<Account> listOfAcnts) {
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		for (Account anAccount : listOfAcnts) {
		    // Accounts already stored are updated one by one at once, outside the batch; only new
		    // accounts go into the batched insert, so the returned count covers inserts only.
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
		
    @Override
    public int addAccountToAccountsTable(Account anAccount) {
    	ContentValues cv = getContentValuesFromAccount(anAccount);
		return (int) ContentUris.parseId(resolver.insert(
				Accounts.CONTENT_URI, cv));
	}

    @Override
	public int updateAccountsTable(Account anAccount) {
		ContentValues cv = getContentValuesFromAccount(anAccount);
		String where = "accountId"
				+ "=" + "?";
		return resolver.update(Accounts.CONTENT_URI, cv, where,
				new String[] { anAccount.getAccountId() });
	}
    
	/**
	 * Merges a server account into a stored row: identity, user and login fields come from the
	 * stored row, descriptive fields, key and pass code from the new one. syncStatus is not
	 * written, so it keeps its stored value.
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
		// The enable column is written only when the existing account is logged out and the new
		// value is non-zero; otherwise the stored flag is left as it was.
		if(existingAccount.isLoggedIn()==false&&newAccount.getEnableAccount().intValue()!=0)
		cv.put("enable", newAccount.getEnableAccount());
		cv.put("encKey",newAccount.getEncryptionKey());
		cv.put("passCode",newAccount.getPassCode());
		return cv;
	}
	
	private int updateExistingAccountTableRowWithNew(Account newAccount,Account existingAccount) {
		ContentValues cv = getContentValuesForAccountFromExisting(newAccount,existingAccount);
		String where = "accountId"
				+ " =" + "?";
		return resolver.update(Accounts.CONTENT_URI, cv, where,
				new String[] { newAccount.getAccountId() });
	}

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
		
				// Two stable sorts: the second orders by login comparator, and accounts it treats
				// as equal keep the name order from the first.
				Collections.sort(accounts,new AccontNameComparator());
			    Collections.sort(accounts,new AccountLoginComparator());
			
			// An empty table returns null rather than an empty list, so callers must check for
			// null.
			if (accounts.isEmpty())
				accounts = null;
		}

		return accounts;
	}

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

	@Override
	public Account getAccountByAccountName(String accountName) {
		Account accnt = null;
		Cursor cursor = resolver.query(Accounts.getAccountsNameUri(accountName),
				null, null, null, null);
		if (cursor != null) {
			// Moves to the first row by hand and loops until after the last, so the last matching
			// account wins; an empty cursor leaves the result null.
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
		// A null syncStatus is stored as 0.
		cv.put("syncStatus", anAccount.getSyncStatus()!=null?anAccount.getSyncStatus():0);
		return cv;
	}

	/**
	 * Copies every account as is; no enable check is done, and an empty or null table gives an
	 * empty list, never null.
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
	
	@Override
	public int addBookToShelfTable(String bookId) {
		int updatedRows = 0;
		String sel = "shelf_Id" + " = ? AND "
				+ "book_Id" + " = ?";
		// Shelf 2 is fixed here; the book is inserted only when it is not already mapped there.
		// The method always returns 0.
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
	
	
	  @Override
		public int removeSingleBookFromShelfTable( String bookId ,
				int shelfId) {
			String sel = "shelf_Id" + " = ?"
					+ " AND " + "book_Id" + " = ?";
			
				// This deletes through the books uri, not the shelf mapping uri, using the shelf
				// and book columns as the filter.
				return resolver.delete(Books.CONTENT_URI, sel,
						new String[] { String.valueOf(shelfId), bookId });
		}

  @Override
	public int addIndividualBookToShelfTable(String bookId ,
			int shelfId) {
		int updatedRows = 0;
		String sel = "shelf_Id" + " = ?"
				+ " AND " + "book_Id" + " = ?";
		// Checks first so that a book is never mapped twice to the same shelf; the return value is
		// always 0.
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
  @Override
	public int addSetting(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key",key );
		cv.put("value",value);
		return (int) ContentUris.parseId(resolver.insert(
				Settings.CONTENT_URI, cv));
	}
  @Override
	public int updateSetting(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("value",value);
		String where = "key"
				+ "=" + "?";
		// Only the value column is changed, for rows whose key matches.
		return resolver.update(Settings.CONTENT_URI, cv, where,
				new String[] { key });
	}
  
}
