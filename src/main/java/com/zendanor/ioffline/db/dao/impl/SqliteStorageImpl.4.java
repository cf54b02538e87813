package com.zendanor.ioffline.db.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.EpubSelections;
import com.zendanor.ioffline.db.model.PdfNoteItem;

import java.util.ArrayList;
import java.util.List;

public class SqliteStorageImpl implements Storage{
	private ContentResolver resolver;
    private final static String TAG = SqliteStorageImpl.class.getSimpleName();
	
    /**
     * Builds a note from the current cursor row; the cursor must already be positioned and hold
     * every column read here.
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
        
        // Any status above 0 maps to true; 0 and negative values map to false. The updated column
        // is mapped the same way.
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
    
	@Override
	public int addEpubSelection(EpubSelectionItem item) {
		ContentValues values = getContentValuesFromEpubSelectionItems(item);
		// The insert returns the new row's URI, and the id parsed from its last segment is
		// narrowed to int.
		Uri epubSelectionUri = resolver.insert(EpubSelections.CONTENT_URI, values);
		int epubSelectionId = (int) ContentUris.parseId(epubSelectionUri);
		return epubSelectionId;
	}
	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem item){
		// Same insert as addEpubSelection but with the PDF set of content values.
		ContentValues values = getPdfContentValuesFromEpubSelectionItems(item);
		Uri epubSelectionUri = resolver.insert(EpubSelections.CONTENT_URI, values);
		int epubSelectionId = (int) ContentUris.parseId(epubSelectionUri);
		return epubSelectionId;
	}
	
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
						items.get(index).setSelectionId(bitem.getSelectionId());
						updateEpubSelection(items.get(index));	
					}
				}
                // Only items with no stored counterpart become inserts; a type 4 item whose row
                // was just updated is left out of the batch.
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
		// When every item matched an existing row, no batch is sent and the method returns null,
		// the same as for a null or empty list.
		if (!operationBuilderArray.isEmpty()) {
			try {
				// A RemoteException or OperationApplicationException is logged and swallowed, so
				// resultArray stays null and callers cannot tell a failed batch from an empty one.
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
			// A type 0 item is matched first as a type 1 row, then as a type 2 row; the first
			// match wins.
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
            // Items with no stored match add no delete; the row is removed by its serverId, so the
            // stored row's serverId is used, not the incoming one.
            if(bitem != null){	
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
				// The count is the number of operations in the batch, one per matched item, not
				// the number of rows deleted.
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
	
	@Override
	public EpubSelectionItem getLastReadSyncPage(String bookId) {
		// selectionType is compared as the quoted text '4' while book_Id is bound as an argument.
		String selectionClause = "book_Id"+"=? AND " + "selectionType" + "='"
				+ 4 + "'";
		Cursor cursor = resolver.query(
				EpubSelections.CONTENT_URI, null, selectionClause, new String[] { bookId }, null);
		EpubSelectionItem epubSelectionItem = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// If more than one last-read row exists for the book, the last row the cursor
				// returns is kept.
				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
				}
			}
			cursor.close();
		}
		return epubSelectionItem;
	}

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
			// Deletion is keyed on the stored row's selectionId found by
			// getEpubSelectionItemfromTable, so items not found in the table are skipped.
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
			// The stored row is merged with the incoming values, then written at once through
			// updateEpubSlectionItemViaSync, matched on both serverId and selectionId.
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

				updateEpubSlectionItemViaSync(bitem2, selection);
			}
		}
		// The return value comes only from the batch branch, so this method returns 0 after the
		// direct updates above.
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

				// The merged item is written with the PDF set of content values rather than the
				// EPUB set.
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

	@Override
	public int updateEpubSelections(List<EpubSelectionItem> items) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(EpubSelections.CONTENT_URI);
		final ArrayList<ContentProviderOperation> operationBuilderArray = new ArrayList<ContentProviderOperation>();
		int resultCount = 0;
		for (int index = 0; items != null
				&& index < items.size(); index++) {
			EpubSelectionItem item = null;

			// Items not already in the table are skipped rather than inserted; each match is
			// merged and written on its own through updateEpubSelection.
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
			// An item absent from the table becomes an insert; one already present is merged with
			// the incoming values and updated by its selectionId, so the batch holds exactly one
			// operation per item.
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
				// resultCount is the number of batch results, which equals the item count on
				// success and stays 0 if the batch throws.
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

	@Override
	public int updateEpubSelection(EpubSelectionItem item) {
		ContentValues values = getContentValuesFromEpubSelectionItems(item);
		String whereClause = "selectionId" + " = '"
				+ item.getSelectionId() + "'";
		return resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null);
	}
	@Override
	public int updatePdfNoteSelection(EpubSelectionItem item){
		try{
		// A note with a pdfSelectionId is matched on that id with a bound argument and written
		// with the PDF values; otherwise it falls back to selectionId with the EPUB values.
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
	
	public int updateEpubSlectionItemViaSync(EpubSelectionItem item,String selections) {
		ContentValues values = getContentValuesFromEpubSelectionItems(item);
		String whereClause = selections;
		return resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null);
	}
	
	
	public int updatePdfSlectionItemViaSync(EpubSelectionItem item,String selections) {
		ContentValues values = getPdfContentValuesFromEpubSelectionItems(item);
		String whereClause = selections;
		return resolver.update(EpubSelections.CONTENT_URI, values, whereClause, null);
	}

	@Override
	public int deleteEpubSelection(Integer selectionItemId) {
		System.out.println("delete :"+selectionItemId);
		getEpubSelectionItemfromTable(selectionItemId);
		String whereClause = "selectionId" + "=" + "'"
				+ selectionItemId + "'";
		return resolver.delete(EpubSelections.CONTENT_URI,
				whereClause, null);
	}
	
	@Override
	public int deletePdfNotesSelection(Integer selectionItemId, String pdfSelectionId){
		try{
		if(pdfSelectionId != null){
			// The stored row is looked up first and its own pdfSelectionId or selectionId is used
			// in the where clause; an SQLException yields 0.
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

	
	@Override
	public int deleteSoldebexAnnot(Integer selectionTagId) {
		String whereClause = "selectionTagId" + "=" + "'"
				+ selectionTagId + "'";
		return resolver.delete(EpubSelections.CONTENT_URI,
				whereClause, null);
	}
	
	@Override
	public int deletePdfNotesAnnot(Integer pageNo) {
		
		// The note is found by page number; when no row exists for the page nothing changes and 0
		// is returned.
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

	@Override
	public int deleteAllEpubSelectionsForBook(String bookId) {
		String whereClause = "book_Id" + "= ?";
		return resolver.delete(EpubSelections.CONTENT_URI,
				whereClause, new String[] { bookId });
	}

	@Override
	public int deleteAllEpubSelections() {
		// Null selection and arguments delete every row behind the content URI.
		return resolver.delete(EpubSelections.CONTENT_URI,
				null, null);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		EpubSelectionItem epubSelectionItem;

		// The book filter is carried in the URI built by getEpubBookIdUri rather than in a
		// selection clause.
		Cursor cursor = resolver.query(
				EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		// A null cursor gives null, while a query with no rows gives an empty list, so callers
		// must handle both.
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
					
					// Rows with status 0 or below are left out, so items marked deleted for sync
					// do not appear.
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
					// Every selection type except 3 is returned; unlike the typed query, rows are
					// not filtered by status.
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

}
