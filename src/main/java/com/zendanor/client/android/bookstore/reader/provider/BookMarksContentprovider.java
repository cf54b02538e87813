/*
 * Exposes the bookmarks table of the epubbookmark database through a ContentProvider. A UriMatcher
 * maps the base path to the whole table and base path plus a number to one row, and each of query,
 * insert, update and delete switches on that match. The BookmarksHelper opened in onCreate is
 * shared by all four operations, and each of them asks it for a writable database. Queries
 * register the request URI for change notification and each write calls notifyChange on its URI,
 * so cursors from query can be told of later writes.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class BookMarksContentprovider extends ContentProvider {

	// database
	private BookmarksHelper database;

	// Used for the UriMatcher
	private static final int BOOKMARKS = 10;
	private static final int BOOKMARK_ID = 20;

	/**
	 * Only URIs with this authority can match sURIMatcher; any other URI reaches the default
	 * branch and throws IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.grupoasis.documentavet.reader.epub.provider";

	private static final String BASE_PATH = "bookmarks";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/bookmarks";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/bookmark";

	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// The # wildcard matches one numeric segment only, so bookmarks/5 gives BOOKMARK_ID while
		// bookmarks/abc gives NO_MATCH.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, BOOKMARKS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", BOOKMARK_ID);
	}

	@Override
	public boolean onCreate() {
		// Building the helper opens the database at once, so table creation or upgrade runs here
		// and not on the first query.
		database = new BookmarksHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Uisng SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// check if the caller has requested a column which does not exists
		checkColumns(projection);

		// Set the table
		queryBuilder.setTables(BookmarkTable.TABLE_BOOKMARK);

		// Unmatched URIs throw here before the database is touched, though checkColumns has
		// already run on the projection.
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case BOOKMARKS:
			break;
		// appendWhere is ANDed with the caller's selection, so bookmarks/5 with selection
		// page_no=? runs WHERE (_id=5) AND (page_no=?).
		case BOOKMARK_ID:
			// adding the ID to the original query
			queryBuilder.appendWhere(BookmarkTable.COLUMN_ID + "="
					+ uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// The helper caches the open database, so asking for it on every call does not reopen the
		// file.
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		// The caller owns this cursor and must close it.
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Only the table URI is accepted; inserting at a row URI throws.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		switch (uriType) {
		case BOOKMARKS:
			// Returns the new row id, or -1 if SQLite rejects the row, for example when values
			// lacks one of the NOT NULL columns book_id, opf_id, percentange or page_no.
			id = sqlDB.insert(BookmarkTable.TABLE_BOOKMARK, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The result is the relative path bookmarks/<id>, e.g. bookmarks/7, with no scheme or
		// authority.
		return Uri.parse(BASE_PATH + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		// On the table URI the caller's selection goes straight to SQLite; a null selection
		// deletes every row and returns how many went.
		case BOOKMARKS:
			rowsDeleted = sqlDB.delete(BookmarkTable.TABLE_BOOKMARK,
					selection, selectionArgs);
			break;
		case BOOKMARK_ID:
			// A row URI deletes _id=<id>, joined with any selection: bookmarks/5 plus page_no=?
			// becomes _id=5 and page_no=?.
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(BookmarkTable.TABLE_BOOKMARK,
						BookmarkTable.COLUMN_ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(BookmarkTable.TABLE_BOOKMARK,
						BookmarkTable.COLUMN_ID + "=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notification is sent even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		// Same URI handling as delete: the table URI updates rows matching selection, a row URI
		// limits the update to that _id and ANDs in any selection; the count of changed rows is
		// returned.
		switch (uriType) {
		case BOOKMARKS:
			rowsUpdated = sqlDB.update(BookmarkTable.TABLE_BOOKMARK, values,
					selection, selectionArgs);
			break;
		case BOOKMARK_ID:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(BookmarkTable.TABLE_BOOKMARK,
						values, BookmarkTable.COLUMN_ID + "=" + id, null);
			} else {
				rowsUpdated = sqlDB.update(BookmarkTable.TABLE_BOOKMARK,
						values, BookmarkTable.COLUMN_ID + "=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * Accepts a projection only if every name is page_no, _id or book_id; a null projection means
	 * all columns and skips the check. Names go through sets, so a repeated name such as two _id
	 * entries still passes.
	 */
	private void checkColumns(String[] projection) {
		String[] available = { BookmarksHelper.COLUMN_PAGE,
				BookmarkTable.COLUMN_ID, BookmarksHelper.COLUMN_BOOK_ID };
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}
} // end content provider.
