/*
 * Creates and upgrades the epubbookmark.db SQLite database at version 2, holding three tables:
 * book settings, bookmarks and highlights. The constructor calls getReadableDatabase, so creating
 * a helper opens the file and runs onCreate or onUpgrade right away. On upgrade, each existing
 * bookmark row is turned into an EpubSelectionItem and passed to the BookstoreClient instance
 * through addEpubSelection.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.ioffline.db.model.EpubSelectionItem;

/**
 * Database Helper for bookmark
 */
public class BookmarksHelper extends SQLiteOpenHelper {

	public static final String TABLE_BOOKSETTINGS = "booksettings";
	public static final String TABLE_BOOKMARKS = "bookmarks";
	public static final String TABLE_HIGHLIGHT = "highlight";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BOOK_ID = "book_id";
	public static final String COLUMN_OPFID = "opf_id";
	/**
	 * The value is stored as text; onUpgrade parses it as a float and divides it by 100.
	 */
	public static final String COLUMN_BOOKMARK_PERCENT = "percentange";
	public static final String COLUMN_PAGE = "page_no";
	public static final String COLUMN_LASTPAGE = "lastpage";
	public static final String COLUMN_FONTTYPE = "fonttype";
	public static final String COLUMN_FONTSIZE = "fontsize";
	public static final String COLUMN_SERIALIZE_KEY = "serialize_key";

	/**
	 * Apart from the key, book_id is the only NOT NULL column, and there is no unique constraint
	 * on it.
	 */
	private static final String DATABASE_CREATE1 = "create table if not exists "
			+ TABLE_BOOKSETTINGS
			+ "( " + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_BOOK_ID
			+ " VARCHAR NOT NULL, " + COLUMN_LASTPAGE + " integer , "
			+ COLUMN_FONTTYPE + " VARCHAR , " + COLUMN_FONTSIZE + " integer  );";

	/**
	 * All four bookmark columns are NOT NULL, so an insert missing any one of them fails.
	 */
	private static final String DATABASE_CREATE2 = "create table if not exists "
			+ TABLE_BOOKMARKS
			+ "( "
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_BOOK_ID
			+ " VARCHAR NOT NULL, "
			+ COLUMN_OPFID
			+ " VARCHAR NOT NULL, "
			+ COLUMN_BOOKMARK_PERCENT
			+ " VARCHAR NOT NULL, "
			+ COLUMN_PAGE + " VARCHAR NOT NULL );";

	/**
	 * Highlight rows need only book_id; page_no and serialize_key may be null.
	 */
	private static final String DATABASE_CREATE3 = "create table if not exists "
			+ TABLE_HIGHLIGHT
			+ "( " + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_BOOK_ID
			+ " VARCHAR NOT NULL, " + COLUMN_PAGE + " VARCHAR , "
			+ COLUMN_SERIALIZE_KEY + " VARCHAR  );";

	private static final String DATABASE_NAME = "epubbookmark.db";
	/**
	 * Raising this runs onUpgrade on devices whose stored database has a lower version.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Kept so that onUpgrade can obtain the BookstoreClient.
	 */
	private Context context;

	public BookmarksHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Forces the database open now, so creation or upgrade runs inside the constructor, on the
		// calling thread.
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With create table if not exists, these statements can run on a file that already has
		// some of the tables.
		db.execSQL(DATABASE_CREATE1);
		db.execSQL(DATABASE_CREATE2);
		db.execSQL(DATABASE_CREATE3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w(BookmarksHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");

		ServiceClient bookstoreClient = BookstoreClient
				.getInstance(this.context);

		// Reads all columns of every bookmark row; the cursor starts before the first row, so
		// moveToNext visits each row in turn.
		Cursor cusror = db.query(TABLE_BOOKMARKS, null, null,
				null, null, null, null);

		if (cusror != null & cusror.getCount() > 0) {

			while (cusror.moveToNext()) {

				EpubSelectionItem item = new EpubSelectionItem();
				item.setBookId(cusror.getString(cusror
						.getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));
				// The stored percentage becomes a fraction string: "45" parses to 45.0, divided by
				// 100 gives 0.45, and is stored as "0.45". Text that is not a number throws
				// NumberFormatException out of onUpgrade.
				item.setSelectionRange(String
						.valueOf(Float.parseFloat(cusror.getString(cusror
								.getColumnIndex(BookmarksHelper.COLUMN_BOOKMARK_PERCENT))) / 100));
				item.setOpfId(cusror.getString(cusror
						.getColumnIndex(BookmarksHelper.COLUMN_OPFID)));
				item.setPageDisplayNo(cusror.getString(cusror
						.getColumnIndex(BookmarksHelper.COLUMN_PAGE)));
				// The page text also serves as the display title, with "Stran" replaced by "Page",
				// so "Stran 12" becomes "Page 12".
				String pageCount = cusror.getString(cusror
						.getColumnIndex(BookmarksHelper.COLUMN_PAGE));

				if (pageCount.contains("Stran")) {
					pageCount = pageCount.replace("Stran", "Page");
				}

				item.setSelectionDisplayTitle(pageCount);
				// 3 marks the selection as a bookmark
				item.setSelectionType(3);
				// Status and the updated flag are set to the same fixed values for every migrated
				// item.
				item.setStatus(1);
				item.setUpdated(false);
				// Items are handed to the client one at a time, while the upgrade is still
				// running.
				bookstoreClient.addEpubSelection(item);

			}
		}
	}
} // end class BookmarkHelper
