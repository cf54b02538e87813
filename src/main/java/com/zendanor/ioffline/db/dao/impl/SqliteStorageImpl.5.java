package com.zendanor.ioffline.db.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.AdditionalInfos;
import com.zendanor.ioffline.db.model.Categories;
import com.zendanor.ioffline.db.model.Category;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.EpubSelections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqliteStorageImpl implements Storage {
	private static final String TAG = SqliteStorageImpl.class.getSimpleName();
	private ContentResolver resolver;

	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(final String bookId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
				null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getPdfSelectionItemFromCursor(cursor);

					// Only rows whose selectionType is 2 are kept. This method differs from
					// getAllPdfNotes only in using the PDF row mapper, so the items it returns
					// carry pdfSelectionId.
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

	@Override
	public List<EpubSelectionItem> getAllPdfHighlights(final String bookId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null,
				null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

					// Keeps rows with selectionType 1; the other readers use 2 for notes and 3 for
					// bookmarks.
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

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(final String bookId, final String opfId) {

		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), null,
				null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);

					// Keeps every selectionType except 3, so notes and highlights are returned
					// together and bookmarks are left out.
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

	@Override
	public List<EpubSelectionItem> getCurrentHighlight(final String bookId, final String opfId,
			final String pageTag) {
		// The values are passed as bind arguments, not concatenated into the clause.
		// String.valueOf turns a null argument into the text "null", which then matches only that
		// literal text.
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
	 * Same columns as getContentValuesFromEpubSelectionItems plus pdfSelectionId. Use this one for
	 * PDF items so that the id is stored with the row.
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
	 * Maps one row of the selection table to an item, reading pdfSelectionId in addition to the
	 * columns that getEpubSelectionItemFromCursor reads. The first eleven columns are required:
	 * getColumnIndex returns -1 when a column is absent, and the getters then fail for that index.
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

		// A missing or null pdfSelectionId is replaced by the string from todaysDateString(), so
		// every item read here has a non-null pdfSelectionId, but that value is only in memory
		// until the item is written back.
		pdfselectionId = cursor.getString(cursor.getColumnIndex("pdfSelectionId"));
		if (pdfselectionId == null) {
			pdfselectionId = todaysDateString();
		}
		selectionItem.setPdfSelectionId(pdfselectionId);

		// Columns missing from the cursor fall back to defaults
		final int spineIntIndex = cursor.getColumnIndex("spineIndex");
		final int pageIndex = cursor.getColumnIndex("page");
		final int pageDisplayNoIndex = cursor.getColumnIndex("pageDisplayNo");
		final int pageTagIndex = cursor.getColumnIndex("pageTag");
		final int serverIdIndex = cursor.getColumnIndex("serverId");
		final int statusIndex = cursor.getColumnIndex("status");
		final int updatedNoIndex = cursor.getColumnIndex("updated");

		// Each optional column is used only when the cursor actually contains it; otherwise the
		// item gets 0, 0.0, null or false.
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
			// SQLite has no boolean type, so "updated" is stored as an integer and any non-zero
			// value reads as true.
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
	 * Same mapping as getPdfSelectionItemFromCursor without pdfSelectionId, so items read here
	 * keep the item's default for that field.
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

	@Override
	public int addAdditionalInfoItem(final AdditionalInfoItem item) {
		final ContentValues values = getContentValuesFromAdditionalInfoItem(item);
		// parseId reads the new row id from the last path segment of the returned URI. The result
		// is cast to int, so an id above Integer.MAX_VALUE would wrap. An insert that returns null
		// would fail here.
		return (int) ContentUris
				.parseId(resolver.insert(AdditionalInfos.CONTENT_URI, values));
	}

	/**
	 * The row is found by its current value, which is read from the item before the item's value
	 * is replaced by oldValue. The row's value is then set to oldValue. The item passed in is
	 * changed by this call: its value becomes oldValue.
	 */
	@Override
	public int updateAdditionalInfoItem(final AdditionalInfoItem item, final String oldValue) {
		final String keyOldValue = item.getValue();
		item.setValue(oldValue);

		final ContentValues values = getContentValuesFromAdditionalInfoItem(item);

		// book_Id, key and value together identify a row, so every row matching all three is
		// updated.
		final String s1 = "book_Id = ? AND key = ? AND value = ?";
		final String[] args = { String.valueOf(item.getBookId()), String.valueOf(item.getKey()),
				String.valueOf(keyOldValue) };
		return resolver.update(AdditionalInfos.CONTENT_URI, values, s1, args);
	}

	@Override
	public int deleteAdditionalInfoItem(final AdditionalInfoItem item) {
		// Every row matching the book, key and value is deleted, including duplicates. The return
		// value is the number of rows removed.
		final String s1 = "book_Id = ? AND key = ? AND value = ?";
		final String[] args = { String.valueOf(item.getBookId()), String.valueOf(item.getKey()),
				String.valueOf(item.getValue()) };
		return resolver.delete(AdditionalInfos.CONTENT_URI, s1, args);
	}

	@Override
	public int deleteAllAdditionalInfoItemsForBook(final String bookId) {
		final String s1 = "book_Id= ?";
		return resolver.delete(AdditionalInfos.CONTENT_URI, s1, new String[] { String.valueOf(bookId) });
	}

	@Override
	public int deleteAllAdditionalInfoItemsOfKeyForBook(final String bookId, final String key) {
		final String s1 = "book_Id = ? AND key = ?";
		final String[] args = { String.valueOf(bookId), String.valueOf(key) };
		return resolver.delete(AdditionalInfos.CONTENT_URI, s1, args);
	}

	/**
	 * A null where clause deletes every row in the table, for all books.
	 */
	@Override
	public int deleteAllAdditionalInfoItems() {
		return resolver.delete(AdditionalInfos.CONTENT_URI, null, null);
	}

	@Override
	public List<AdditionalInfoItem> getAdditionalInfoItemsForBook(final String bookId) {
		// Rows are sorted by key in descending order. Ordering within the same key is whatever the
		// provider returns.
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

	private ContentValues getContentValuesFromAdditionalInfoItem(final AdditionalInfoItem item) {
		final ContentValues values = new ContentValues();
		values.put("book_Id", item.getBookId());
		values.put("key", item.getKey());
		values.put("value", item.getValue());
		return values;
	}

	private AdditionalInfoItem getAdditionalInfoItemFromCursor(final Cursor cursor) {
		final AdditionalInfoItem infoObject = new AdditionalInfoItem();
		infoObject.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
		infoObject.setKey(cursor.getString(cursor.getColumnIndex("key")));
		infoObject.setValue(cursor.getString(cursor.getColumnIndex("value")));
		return infoObject;
	}

	/**
	 * All inserts go to the provider in one applyBatch call. accountId is not used here, so each
	 * category must already hold its own account id through getContentValuesFromCategory. The
	 * return value is the number of results, or 0 when the list is empty or the batch throws.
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
				// The authority string must match the authority of the provider that owns
				// Categories.CONTENT_URI, or the batch is rejected. When the batch throws, its
				// failure is logged and the method returns 0.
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

	@Override
	public int addCategoryToCategoriesTable(final Category category) {
		final ContentValues values = getContentValuesFromCategory(category);
		return (int) ContentUris
				.parseId(resolver.insert(Categories.CONTENT_URI, values));
	}

	@Override
	public int updateCategoriesTable(final Category category) {
		final ContentValues values = getContentValuesFromCategory(category);
		// A category is identified by categoryId together with account_Id, so the same categoryId
		// can exist under different accounts.
		final String whereClause = "categoryId =? AND account_Id =?";
		final String[] args = { String.valueOf(category.getCategoryId()),
				String.valueOf(category.getAccountId()) };
		return resolver.update(Categories.CONTENT_URI, values, whereClause, args);
	}

	@Override
	public int deleteCategoryFromCategoriesTable(final int categoryId, final String accountId) {
		final String whereClause = "categoryId =? AND account_Id =?";
		final String[] args = { String.valueOf(categoryId), String.valueOf(accountId) };
		return resolver.delete(Categories.CONTENT_URI, whereClause, args);
	}

	@Override
	public int deleteCategoriesFromCategoriesTable(final String accountId) {
		// Removes every category belonging to the account.
		final String whereClause = "account_Id =?";
		return resolver.delete(Categories.CONTENT_URI, whereClause, new String[] { String.valueOf(accountId) });
	}
	
}
