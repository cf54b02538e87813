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
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.EpubSelections;
import com.zendanor.ioffline.db.model.ImagePresentation;
import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.db.model.Presentations;
import com.zendanor.ioffline.db.provider.SQLLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage backed by the app's content provider for single-table work and by a direct SQLite read
 * for the joined presentation query. Multi-row sync methods feed a batch on the
 * "com.zendanor.ioffline.db" authority; single-row helpers call the resolver at once.
 */
public class SqliteStorageImpl implements Storage {

	private ContentResolver resolver;
	private Context mContext;

	@Override
	public int updatePDFNotesAndHighlights(EpubSelectionItem note,
			long pdfselectionID) {
		ContentValues contentvalues = getContentValuesFromEpubSelectionItems(note);
		String where = "selectionId = ?";

		// Rows are matched on the note's selectionId. The return value is the number of rows
		// changed, and 0 means no match.
		int i = resolver.update(EpubSelections.CONTENT_URI, contentvalues,
				where, new String[] { String.valueOf(note.getSelectionId()) });
		System.out.println("updatePDFSelection : i = : " + i);
		return i;

	}

	@Override
	public int updatePDFNotesAnnotations(EpubSelectionItem note,
			long pdfselectionID) {
		int j = 0;
		// When the note carries its own pdfSelectionId, rows are matched on that column. Otherwise
		// the pdfselectionID argument is matched against selectionId.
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

		// Unlike the other reads, this one opens the database through the helper instead of the
		// resolver, because the query joins two tables.
		SQLLiteHelper dbHelper = SQLLiteHelper.getInstance(mContext, 11);

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The argument order must follow the placeholders: accountId first, then userId.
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
			// An empty result is returned as null, never as an empty list. A null cursor also
			// yields null, so callers must check for null.
			if (presentationItemList.isEmpty()) {

				presentationItemList = null;
			}
		}

		return presentationItemList;

	}

	/**
	 * Column names must match the joined or table projection. A missing column gives index -1 and
	 * the cursor read fails.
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

	@Override
	public int addPresenation(PresentationItem presentationItem) {

		ContentValues values = getPresentation(presentationItem);

		Uri result = resolver.insert(Presentations.CONTENT_URI, values);
		// parseId reads the trailing row id from the returned URI. It is narrowed to int, so ids
		// beyond the int range would wrap.
		return (int) ContentUris.parseId(result);
	}

	/**
	 * Full row for inserts. _id is omitted so the database assigns it.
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
			// Same rule as for presentations: no matching rows gives null rather than an empty
			// list.
			if (imagePresentationItemList.isEmpty()) {
				imagePresentationItemList = null;
			}
		}
		return imagePresentationItemList;

	}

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

	@Override
	public int addImagePresenation(ImagePresentationItem imagePresenation) {
		ContentValues values = getImagePresentation(imagePresenation);
		Uri result = resolver.insert(ImagePresentation.CONTENT_URI,
				values);
		// Same contract as addPresenation: the new row id, narrowed to int.
		return (int) ContentUris.parseId(result);
	}

	/**
	 * Full image row for inserts. _id is left to the database, and imageDescription maps to the
	 * item's description.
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
	 * Only the server-side fields change. Local path, index and text fields stay as stored.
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
	 * A local edit touches only image count, lastUpdated and state. Name, serverId and creation
	 * date are kept.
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
	 * Used after an upload, so only the server-assigned id is written.
	 */
	private ContentValues getPresentationUpdateRemote(
			PresentationItem presentationItem) {
		ContentValues values = new ContentValues();

		values.put("serverId",
				presentationItem.getServerId());

		return values;
	}

	/**
	 * Sync updates take server timestamps, the server id and state, and leave name and image count
	 * unchanged.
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

				// Only serverId is taken from the incoming item. The write that follows also
				// stores just serverId, matched by presentationId.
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
				// count is the number of batch results. On either exception the trace is printed
				// and 0 is returned.
				count = result.length;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}

		return count;
	}

	public PresentationItem getPresentationItemfromTable(
			PresentationItem presentationItem) {

		PresentationItem resultPresentationItem = null;
		String selection = "presentationId=?";

		Cursor cursor = resolver.query(Presentations.CONTENT_URI, null,
				selection, new String[] { presentationItem.getPresentationId() }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// If several rows share the presentationId, the last one read wins. No match
				// returns null.
				while (cursor.moveToNext()) {
					resultPresentationItem = getPresentation(cursor);

				}
			}
			cursor.close();
		}

		return resultPresentationItem;
	}

	private PresentationItem updateContentValuesForPresentationItem(
			PresentationItem refPresentationItem,
			PresentationItem tempPresentationItem) {

		refPresentationItem.setServerId(tempPresentationItem.getServerId());
		return refPresentationItem;
	}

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
	 * Returns the number of rows updated, not a row id.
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

	/**
	 * Returns the count of rows matched by presentationId, which is 0 when the row is gone.
	 */
	public int updatePresentationItemViaSync(PresentationItem presentationItem) {
		int id;

		ContentValues values = getPresentationUpdateRemoteViaSync(presentationItem);

		String selection = "presentationId=?";

		id = resolver.update(Presentations.CONTENT_URI,
				values, selection,
				new String[] { presentationItem.getPresentationId() });
		return id;
	}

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

				// Starts from the stored row and overlays only serverId, lastUpdated and
				// dateCreated. The state written next is therefore the stored value, not the
				// incoming one.
				refPresentationItem = updateContentValuesForPresentationItemViaSync(
						refPresentationItem, tempPresentationItem);
				updatePresentationItemViaSync(refPresentationItem);
				// Passing false keeps images whose serverId is not above zero, so local-only
				// images survive a sync update. Images already on the server are removed, to be
				// re-added from the sync data.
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

				// The one builder is reused for every item. withSelection replaces the previous
				// selection and build() captures it, so each queued operation deletes exactly one
				// presentationId.
				operation.withSelection("presentationId=?",
						new String[] { refPresentationItem.getPresentationId() });
				operations.add(operation.build());
				// This image delete runs right away through the resolver, before the queued
				// presentation deletes are applied. If the batch later fails, the images stay
				// removed while the presentation rows remain.
				deleteAllImagesforPresentation(
						refPresentationItem.getPresentationId(), true);
			}

		}

		if (operations.isEmpty() == false) {
			ContentProviderResult[] result = null;
			try {
				result = resolver.applyBatch(
						"com.zendanor.ioffline.db", operations);
				// One result per delete applied. It stays 0 when nothing matched or the batch
				// threw.
				count = result.length;
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (OperationApplicationException e) {
				e.printStackTrace();

			}
		}

		return count;
	}

	@Override
	public ContentProviderResult[] addPresentationsViaSync(
			List<PresentationItem> presentationItemList) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; presentationItemList != null
				&& i < presentationItemList.size(); i++) {
			PresentationItem pres = getPresentationItemfromTableForSync(presentationItemList
					.get(i));
			// An insert is queued only when no row with this presentationId exists yet. The check
			// reads the table before the batch runs, so two list entries sharing an id both get
			// queued.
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
		// Returns null when nothing was queued or when the batch threw. Otherwise the results come
		// in the same order as the queued inserts.
		return null;
	}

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

	public ImagePresentationItem getPresentationItemfromTable(
			ImagePresentationItem imagePresentationItem) {
		ImagePresentationItem resultImagePresentationItem = null;
		String selection = "imageId=?";

		Cursor cursor = resolver.query(ImagePresentation.CONTENT_URI,
				null, selection, new String[] { imagePresentationItem.getImageId() }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Looked up by imageId. With duplicates, the last row read is returned, and null
				// when none match.
				while (cursor.moveToNext()) {
					resultImagePresentationItem = getImagePresentation(cursor);

				}
			}
			cursor.close();
		}

		return resultImagePresentationItem;
	}

	private ImagePresentationItem updateContentValuesForImagePresentationItem(
			ImagePresentationItem refImagePresentationItem,
			ImagePresentationItem tempImagePresentationItem) {
		refImagePresentationItem.setServerId(tempImagePresentationItem.getServerId());
		// Only serverId and the remote URL move onto the stored item. Every other field keeps its
		// table value.
		refImagePresentationItem.setRemoteImageURL(tempImagePresentationItem.getRemoteImageURL());
		return refImagePresentationItem;
	}

	public int updateImagePresentationItem(ImagePresentationItem imagePresentationItem) {
		int id;

		ContentValues values = getImagePresentationRemote(imagePresentationItem);

		// Matched by imageId, so every row with that imageId gets the same values.
		String selection = "imageId=?";

		id = resolver.update(ImagePresentation.CONTENT_URI, values,
				selection, new String[] { imagePresentationItem.getImageId() });
		return id;
	}

	public int updateImagePresentationItemViaSync(ImagePresentationItem imagePresentationItem) {
		int id;

		ContentValues values = getImagePresentationRemote(imagePresentationItem);

		String selection = "imageId=?";

		id = resolver.update(ImagePresentation.CONTENT_URI, values,
				selection, new String[] { imagePresentationItem.getImageId() });
		return id;
	}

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

				// Each queued delete removes every row with that imageId, not just the row found
				// in the lookup.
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

}
