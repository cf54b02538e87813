package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/*
 * Data Access Object for book setting
 */
public class BookSettingDAO {

	/**
	 * Null until open() runs; every query method needs open() called first.
	 */
	private SQLiteDatabase database;
	private BookmarksHelper dbHelper;
	/**
	 * Columns read back for a setting row; they must exist in the booksettings table.
	 */
	private String[] allColumns = { BookmarksHelper.COLUMN_ID,
			BookmarksHelper.COLUMN_BOOK_ID, BookmarksHelper.COLUMN_LASTPAGE,
			BookmarksHelper.COLUMN_FONTTYPE, BookmarksHelper.COLUMN_FONTSIZE };

	/**
	 * Building the helper opens the database right away.
	 */
	public BookSettingDAO(Context context) {
		dbHelper = new BookmarksHelper(context);
	}

	/**
	 * Must be called before any read or write.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the shared helper, so the database has to be opened again before further use.
	 */
	public void close() {
		dbHelper.close();
	}

	/*
	 * insert book setting note it do not check for existence
	 */
	public Long insertSetting(String bookid, int lastpage, String fonttype,
			int fontsize) {
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.COLUMN_BOOK_ID, bookid);
		values.put(BookmarksHelper.COLUMN_LASTPAGE, lastpage);
		values.put(BookmarksHelper.COLUMN_FONTTYPE, fonttype);
		values.put(BookmarksHelper.COLUMN_FONTSIZE, fontsize);
		// Returns the new row id, or -1 if the insert failed.
		return database.insert(BookmarksHelper.TABLE_BOOKSETTINGS, null, values);
	}

	/*
	 * Retrieve book setting for a book
	 * 
	 * @bookid unique id for ebook object
	 */
	public BookSettingModel getBookSetting(String bookid) {

		// The book id is passed as a bound argument, not concatenated into the SQL.
		Cursor cursor = database
				.query(BookmarksHelper.TABLE_BOOKSETTINGS, allColumns,
						BookmarksHelper.COLUMN_BOOK_ID + "=?",
						new String[] { String.valueOf(bookid) }, null, null, null);
		// If several rows exist for a book, only the first is returned; null means no setting is
		// stored.
		if (cursor.moveToFirst()) {

			BookSettingModel bm = new BookSettingModel();
			bm.setBookid(cursor.getString(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));
			bm.setLastpage(cursor.getInt(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_LASTPAGE)));
			bm.setFonttype(cursor.getString(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_FONTTYPE)));
			bm.setFontsize(cursor.getInt(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_FONTSIZE)));

			cursor.close();
			return bm;
		}
		cursor.close();
		return null;
	}

	/*
	 * Update book setting for the book
	 * 
	 * @bookid ebook unique id
	 * 
	 * @lastpage last page number
	 * 
	 * @fonttype font type used while reading
	 * 
	 * @fontsize size of the font used for reading
	 */
	public Long updateSetting(String bookid, int lastpage, String fonttype,
			int fontsize) {

		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.COLUMN_LASTPAGE, lastpage);
		values.put(BookmarksHelper.COLUMN_FONTTYPE, fonttype);
		values.put(BookmarksHelper.COLUMN_FONTSIZE, fontsize);

		// The count of updated rows is returned; 0 means no setting existed for the book.
		long updated = database.update(BookmarksHelper.TABLE_BOOKSETTINGS,
				values, BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(bookid) });

		return updated;
	}

	/*
	 * Check if book setting exists in DB or not
	 * 
	 * @bookid unique id for ebook object
	 */
	public boolean isAvailable(final String bookId) {

		Cursor cursor = database
				.query(BookmarksHelper.TABLE_BOOKSETTINGS, allColumns,
						BookmarksHelper.COLUMN_BOOK_ID + "=?",
						new String[] { String.valueOf(bookId) }, null, null, null);
		if (cursor.moveToFirst()) {

			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

} // end BookSettingDAO class
