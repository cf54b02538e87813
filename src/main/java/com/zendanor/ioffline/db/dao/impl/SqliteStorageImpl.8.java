package com.zendanor.ioffline.db.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.Accounts;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.EpubSelections;
import com.zendanor.ioffline.db.model.ImagePresentation;
import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.OfflineConfigItem;
import com.zendanor.ioffline.db.model.OfflineConfiguration;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.db.model.Presentations;
import com.zendanor.ioffline.db.model.PresentationsAccount;
import com.zendanor.ioffline.db.provider.SQLLiteHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteStorageImpl implements Storage {

	private ContentResolver resolver;
	private Context mContext;
	private static final String TAG = SqliteStorageImpl.class
			.getSimpleName();

	@Override
	public ContentProviderResult[] addImagePresentationsViaSync(List<ImagePresentationItem> presentationItems) {

		ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();

		// A null list is treated as empty; items already in the table according to the sync lookup
		// are skipped so a repeated sync does not duplicate rows.
		for(int i=0; presentationItems !=null && i<presentationItems.size();i++){
			if(getImagePresentationItemfromTableForSync(presentationItems.get(i))== null){
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ImagePresentation.CONTENT_URI);
				builder.withValues(getImagePresentation(presentationItems.get(i)));
				operationsList.add(builder.build());
			}
		}
		// The batch is only applied when there is at least one insert; null is returned both for
		// an empty batch and for a failed one.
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

	@Override
	public List<PresentationItem> getAllPresentations(boolean hideDeleted, final String mUserId,
														 final String mAccountId) {
		// Raw SQL is needed here for the join with presentationAccount, so this goes to the
		// database directly rather than through the resolver.
		final SQLLiteHelper helper = SQLLiteHelper.getInstance(mContext, 11);
		final SQLiteDatabase db = helper.getReadableDatabase();
		String sqlQuer = new String(
				"SELECT presentations.* FROM presentations INNER JOIN presentationAccount ON presentations.presentationId = presentationAccount.presentationId WHERE presentationAccount.userId = ?"
						+ " AND presentationAccount.accountId = ?"
						+ " ORDER BY lastUpdated DESC, presentations.presentationName ASC");
		// Same as the query above, with rows whose deleted flag is 2 left out; 2 is the value
		// deleteIndividualPresentation writes for server-known presentations.
		String sqlQuer1 = new String(
				"SELECT presentations.* FROM presentations INNER JOIN presentationAccount ON presentations.presentationId = presentationAccount.presentationId WHERE presentationAccount.userId = ?"
						+ " AND presentationAccount.accountId = ?"
						+ " AND deleted <> '2'  ORDER BY lastUpdated DESC, presentations.presentationName ASC");
		// String.valueOf turns a null id into the text "null", so a null user or account matches
		// no rows rather than failing.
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
				// An empty result gives null, not an empty list, so callers must check for null.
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

	@Override
	public void deleteIndividualImage(String presentationId, String imageId){
		String whereClause = "presentationId=? AND imageId=?";
		String[] selectionArgs = new String[] { String.valueOf(presentationId), String.valueOf(imageId) };
		resolver.delete(ImagePresentation.CONTENT_URI, whereClause, selectionArgs);
	}

	@Override
	public void deleteIndividualPresentation(String presentationId, int serverId) {
		// Presentations with serverId 0 exist only locally and are removed; those with a positive
		// serverId are kept and flagged, so the deletion can still reach the server. A negative
		// serverId changes nothing.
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

	@Override
	public void deleteAllImagesforIndividualPresentation(String presentationId) {
		String whereClause = "presentationId=?";
		resolver.delete(ImagePresentation.CONTENT_URI, whereClause, new String[] { String.valueOf(presentationId) });
	}

	@Override
	public int deleteAllPresentations() {
		// Deletes every presentation row regardless of account; the return value is the row count
		// from the provider.
		return resolver.delete(Presentations.CONTENT_URI, null, null);
	}

	/**
	 * Column names here must match the presentations table; the same values are used for updates,
	 * so every listed column is overwritten.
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
	 * Copies account and user from the current cursor row but takes the presentation id from the
	 * caller, so an existing link can be moved to a new id.
	 */
	private ContentValues doGetValuesForPresentationAccount(Cursor cursor, String presentationId) {
		ContentValues values = new ContentValues();
		values.put("presentationId", presentationId);
		values.put("accountId", cursor.getString(cursor.getColumnIndex("accountId")));
		values.put("userId", cursor.getString(cursor.getColumnIndex("userId")));
		return values;
	}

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
	 * When several rows share the id, the last one read from the cursor is returned; null when
	 * none match.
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
	 * As with presentations, the last matching row wins and null means no match.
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

	@Override
	public int deletePPTInfofromDB(String presentationId) {
		String presentationWhere = "presentationId=? AND serverId= ?";
		String imageWhere = "presentationId=?";
		resolver.delete(Presentations.CONTENT_URI, presentationWhere,
				new String[] { String.valueOf(presentationId), String.valueOf(presentationId) });
		resolver.delete(ImagePresentation.CONTENT_URI, imageWhere, new String[] { String.valueOf(presentationId) });
		// Always returns 0, whatever the deletes removed.
		return 0;
	}
	
	@Override
	public int doUpdatePresentationItem(PresentationItem presentationItem, String presentationId) {
		ContentValues values = doGetValuesForPresentationItem(presentationItem);
		String where = "presentationId=?";
		int returnValue = 0;
		returnValue = resolver.update(Presentations.CONTENT_URI, values, where, new String[] { String.valueOf(presentationId) });
		return returnValue;
	}

	@Override
	public int doUpdateImagePresentationItem(ImagePresentationItem imagePresentationItem, String imageId) {
		ContentValues values = doGetValuesForImagePresentationItem(imagePresentationItem);
		String where = "imageId=?";
		return resolver.update(ImagePresentation.CONTENT_URI, values, where, new String[] { String.valueOf(imageId) });
	}

	/**
	 * operation selects the action: 1 inserts a link, 2 moves links from presentationId to
	 * aNewPresentationId, 3 deletes the links of one presentation, 4 deletes all links. Other
	 * values do nothing; the result is always 0.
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
					// Only the values built from the last row are kept and then written to every
					// row matching the old id.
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
	 * operationType 1 inserts, 3 deletes one entry keyed by account and book (presentationId is
	 * used as the book id), 4 deletes all; 2 and others do nothing. Always returns 0.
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

	

	@Override
	public OfflineConfigItem getOfflineConfigItem(String accountID, String bookId) {
		
		// Only bookId is used in the filter; accountID does not narrow the lookup. The last
		// matching row is returned.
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

	private OfflineConfigItem getConfigurationItem(Cursor cursor) {
		OfflineConfigItem item = new OfflineConfigItem();
		item.setAccountId(cursor.getString(cursor.getColumnIndex("accountId")));
		item.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
		item.setPresentationEnabled(cursor.getInt(cursor.getColumnIndex("pptEnabled")));
		item.setImageDownloadEnabled(cursor.getInt(cursor.getColumnIndex("imageDownloadEnabled")));
		return item;
	}
	
	@Override
	public List<Account> getAllLoggedInPublisherList() 
	{
		String whereClause = null;
		// Only accounts with isLoggedIn equal to 1 are returned; the list is empty, never null,
		// when there are none.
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
	
	@Override
	public List<BookItem> getAllInterruptedDownloads() 
	{
		
		List<BookItem> books = new ArrayList<BookItem>();
		final SQLLiteHelper helper = SQLLiteHelper.getInstance(mContext, 11);
		final SQLiteDatabase db = helper.getReadableDatabase();
		// Selects books on shelf 1 with downloadStatus 2; only bookId and downloadStatus are read,
		// so the items built from these rows carry just those two columns.
		String sqlQuery = new String(
				"SELECT books.bookId ,  books.downloadStatus FROM books INNER JOIN shelfToBook ON books.bookId = shelfToBook.book_Id WHERE shelfToBook.shelf_Id = '1'  AND books.downloadStatus = 2");
		Cursor cursor = db.rawQuery(sqlQuery, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					books.add(getBookItemFromCursor(cursor));
				}
			}
			cursor.close();
		}
		// Unlike the logged-in account list, an empty result here gives null.
		return books.isEmpty() ? null : books;
	}

	@Override
	public ContentProviderResult[] addPdfNotesHighlightViaSync(List<EpubSelectionItem> notesList, String deviceId) {
		
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for(int i=0; notesList !=null && i<notesList.size(); i++){
			
			EpubSelectionItem selectionItem = notesList.get(i);
			EpubSelectionItem epubSelectionItem =null;
			// Type 4 is keyed by book rather than by selection, so it is matched through the
			// last-read page of the book and updated in place right away, before any insert is
			// queued.
			if(selectionItem.getSelectionType() != 4){
				epubSelectionItem = getPdfItemfromTableForSync(selectionItem, selectionItem.getSelectionType());
			}else{
				epubSelectionItem = getLastReadSyncPage(selectionItem.getBookId());
				if(epubSelectionItem != null){
					selectionItem.setSelectionId(epubSelectionItem.getSelectionId());
					updateEpubSelection(selectionItem);
				}
			}
			
			// With no match by the sync lookup, a second lookup by pdfSelectionId and type decides
			// between updating the row's serverId and marking it updated, or queuing a fresh
			// insert.
			if(epubSelectionItem == null){
				if(notesList.get(i).getPdfSelectionId() != null){
					EpubSelectionItem epubSelectItem = getPdfItemfromTableForTag(notesList.get(i));
					if(epubSelectItem != null){
						ContentValues cv = new ContentValues();
						cv.put("serverId", notesList.get(i).getServerId());
						cv.put("updated", "1");
						// This update runs at once through the resolver, not inside the batch, so
						// it is applied even if the batch later fails.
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
				// An existing selection of this kind is left as it is; only items with no local
				// match go on to the insert path below.
				epubSelectionItem.getSelectionType().intValue();
			}
		}
		// Inserts go in one applyBatch call so they are sent to the provider together; on a
		// RemoteException or OperationApplicationException the trace is printed and null is
		// returned, the same as when nothing needed inserting.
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
	
	private EpubSelectionItem getPdfItemfromTableForTag(EpubSelectionItem epubSelections) {
		EpubSelectionItem tagSelectionItem = null;
		// Lookup by pdfSelectionId and the item's own type; the last matching row is returned,
		// null if none.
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

	
	public EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem epubSelections, int selectionType, String defaultBookId) {
		
		EpubSelectionItem item = null;
		// Matches on the tag id and the given type rather than the type stored on the item; the
		// last matching row is returned.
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

	
	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> bookmarkList, String deviceId) {

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for(int i=0; bookmarkList !=null && i<bookmarkList.size(); i++){
			
			EpubSelectionItem selectionItem = bookmarkList.get(i);
			EpubSelectionItem epubSelectionItem =null;
			// Type 4 entries are matched by book through the last-read page; unlike the notes
			// path, no update is made here when a match is found.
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

	
	@Override
	public int deletePdfSelectionViaSync(List<EpubSelectionItem> bookSelectionItems) {
		
		EpubSelectionItem selectionItemExisting = null;
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(EpubSelections.CONTENT_URI);
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for(int i=0; bookSelectionItems !=null && i<bookSelectionItems.size(); i++){
			EpubSelectionItem selectionItem = bookSelectionItems.get(i);
			// Type 0 items are first looked up as type 1 through the epub lookup, then as type 2
			// through the pdf lookup, and the first match wins.
			if (selectionItem.getSelectionType() == 0) {
				selectionItemExisting = getEpubItemfromTableForSync(selectionItem, 1);
				if(selectionItemExisting == null){
					selectionItemExisting = getPdfItemfromTableForSync(selectionItem, 2);
				}
			} else{
				selectionItemExisting = getPdfItemfromTableForSync(selectionItem, selectionItem.getSelectionType());
			}
			// Only items that already exist locally produce a delete; each one deletes by the
			// serverId of the local row, not of the incoming item.
			if(selectionItemExisting != null){
				String sWhereClause ="serverId=?";
				builder.withSelection(sWhereClause, new String[] { String.valueOf(selectionItemExisting.getServerId()) });
				operationList.add(builder.build());
			}
		}
		if (!operationList.isEmpty()) {
			try {
				ContentProviderResult[] results = resolver.applyBatch("com.zendanor.ioffline.db", operationList);
				// Returns the number of batch results, one per queued delete; 0 means either
				// nothing matched or the batch threw.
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
		// Milliseconds since the epoch as text, for example "1700000000000".
		return "" + now.getTime();
	}


	/**
	 * Always returns 0 and touches no rows.
	 */
	@Override
	public int deleteAllSoldebexBookmarks() {
		return 0;
	}

	@Override
	public int deleteAllSoldebexBookmarksForBook(String bookId) {
		return 0;
	}
}
