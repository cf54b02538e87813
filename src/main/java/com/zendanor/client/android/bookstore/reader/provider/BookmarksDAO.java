/*
 * Reads and writes the bookmarks table of the helper's database directly, returning rows as
 * BookmarksModel objects, page strings, id strings or raw cursors. open must run before any query
 * or write, since the database field stays null until then, and close releases the helper.
 * migrateBookmarkData copies every row into a batch of inserts on EpubSelections.CONTENT_URI, each
 * marked as selection type 3, and records success in MigrationPreference only when the batch
 * applies without an exception.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.zendanor.android.commons.MigrationPreference;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.ArrayList;
import java.util.List;

/*
 * Bookmark DAO
 */

public class BookmarksDAO {

    /**
     * Set by open; every method here except migrateBookmarkData expects it to be set already.
     */
    private SQLiteDatabase database;
    private BookmarksHelper dbHelper;
    /**
     * Every query selects these five columns, so cursorToBookmark and copyData can find each of
     * them by name.
     */
    private String[] allColumns = { BookmarksHelper.COLUMN_ID,
            BookmarksHelper.COLUMN_BOOK_ID, BookmarksHelper.COLUMN_OPFID,
            BookmarksHelper.COLUMN_BOOKMARK_PERCENT, BookmarksHelper.COLUMN_PAGE };

    /**
     * Used only by migrateBookmarkData to reach the ContentResolver.
     */
    Context context;
    /**
     * copyData writes this value as selectionType for each migrated row.
     */
    private static final int SELECTION_TYPE_BOOKMARK = 0x03; // 3

    public BookmarksDAO(Context context) {
        // Building the helper opens the database immediately, which may run its onCreate or
        // onUpgrade.
        dbHelper = new BookmarksHelper(context);
        this.context = context;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /*
     * Create Bookmark
     * 
     * @page_no page no of the Book
     * 
     * @bookid unique id for eBook
     */
    public Long createBookmark(String page_no, String bookid, String opfid,
            String percentage) {

        // Returns the new row id, or -1 if the insert fails, e.g. when any argument is null, since
        // all four columns are NOT NULL. Existing rows are not checked, so the same page can be
        // stored twice.
        ContentValues values = new ContentValues();
        values.put(BookmarksHelper.COLUMN_PAGE, page_no);
        values.put(BookmarksHelper.COLUMN_BOOK_ID, bookid);
        values.put(BookmarksHelper.COLUMN_OPFID, opfid);
        values.put(BookmarksHelper.COLUMN_BOOKMARK_PERCENT, percentage);
        return database.insert(BookmarksHelper.TABLE_BOOKMARKS, null, values);
    }

    /*
     * Delete existing bookmark
     * 
     * @bm: object of new bookmark
     */
    public void deleteComment(BookmarksModel bm) {

        // Deletes by the row id that cursorToBookmark filled in; a model built by hand keeps id 0,
        // which matches no autoincrement row because those start at 1.
        long id = bm.getmColoumId();
        System.out.println("Bookmark deleted with id: " + id);
        database.delete(BookmarksHelper.TABLE_BOOKMARKS,
                BookmarksHelper.COLUMN_ID + " = " + id, null);
    }

    /**
     * Delete Bookmark by pageno and book id
     * 
     * @param page_no
     *            Page No of the Book
     * @param bookid
     *            Book Id
     * @return
     */
    public int deleteBookmark(String page_no, String bookid) {

        System.out.println("Bookmark deleted with id: "
                + getBookmarkId(page_no, bookid));
        // The id is looked up again for the delete. If no row has that page and book,
        // getBookmarkId returns null, the clause becomes _id = null, which SQL never counts as
        // true, and 0 is returned.
        return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
                BookmarksHelper.COLUMN_ID + " = "
                        + getBookmarkId(page_no, bookid), null);
    }

    /**
     * Delete through bookmarkId
     * 
     * @param id
     *            bookmark id
     * @return
     */
    public int deleteBookmark(long id) {

        // Returns 0 or 1, since _id is the primary key.
        return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
                BookmarksHelper.COLUMN_ID + " = " + id, null);
    }

    /**
     * Delete all Bookmarks
     * 
     * @return
     */
    public int deleteBookmark() {

        System.out.println("Morgan : bookmark deleted");
        // A null where clause removes every row and returns how many were removed.
        return database.delete(BookmarksHelper.TABLE_BOOKMARKS, null, null);
    }

    /*
     * Delete bookmark by Book ID
     */

    public int deleteBookmark(String bookid) {
        // Removes all bookmarks of one book; a null bookid goes through String.valueOf and is
        // matched as the text "null".
        return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
                BookmarksHelper.COLUMN_BOOK_ID + " = ?",
                new String[] { String.valueOf(bookid) });
    }

    /**
     * Get All Bookmarks of all Books
     * 
     * @return
     */
    public List<BookmarksModel> getAllBookmarks(String bookid) {

        List<BookmarksModel> comments = new ArrayList<BookmarksModel>();

        // No selection is given, so the list holds every row of the table in the order SQLite
        // returns them.
        Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
                allColumns, null, null, null, null, null);

        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookmarksModel comment = cursorToBookmark(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Get All Bookmarks of a particular Book
     * 
     * @param bookid
     *            of the book
     * @return
     */
    public List<BookmarksModel> getBookmarks(String bookid) {

        List<BookmarksModel> comments = new ArrayList<BookmarksModel>();

        // Filters on book_id and fills the list with the same loop; a book with no bookmarks gives
        // an empty list.
        Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
                allColumns, BookmarksHelper.COLUMN_BOOK_ID + "=?",
                new String[] { String.valueOf(bookid) }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookmarksModel comment = cursorToBookmark(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Get All Bookmarks of a particular Book in the cursor form
     * 
     * @param bookid
     *            Book Id
     * @return
     */

    public Cursor getAllBookmarksCursor(String bookid) {
        // The caller owns this cursor, must close it, and should read it only while this DAO's
        // database is open.
        Cursor cs = database.query(BookmarksHelper.TABLE_BOOKMARKS, allColumns,
                BookmarksHelper.COLUMN_BOOK_ID + "=?",
                new String[] { String.valueOf(bookid) }, null, null, null);

        return cs;
    }

    /**
     * Reads only the current row and does not move the cursor; it needs all five columns in the
     * projection, since getColumnIndex returns -1 for a missing one.
     */
    private BookmarksModel cursorToBookmark(Cursor cursor) {

        BookmarksModel bookmark = new BookmarksModel();
        bookmark.setmColoumId(cursor.getLong(cursor
                .getColumnIndex(BookmarksHelper.COLUMN_ID)));

        bookmark.setBookId(cursor.getString(cursor
                .getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));

        bookmark.setOpfId(cursor.getString(cursor
                .getColumnIndex(BookmarksHelper.COLUMN_OPFID)));

        bookmark.setPageno(cursor.getString(cursor
                .getColumnIndex(BookmarksHelper.COLUMN_PAGE)));

        bookmark.setPercentage(cursor.getString(cursor
                .getColumnIndex(BookmarksHelper.COLUMN_BOOKMARK_PERCENT)));

        return bookmark;
    }

    /**
     * Get page no bookmark by Page No and Book Id
     * 
     * @param pageno
     *            Page No
     * @param bookid
     *            Book Id
     * @return
     */
    public String getBookmark(String pageno, String bookid) {

        // Returns page_no of the first row matching page and book, which is always equal to the
        // pageno passed in, or null when there is none, so a non-null result means that page is
        // bookmarked.
        Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
                allColumns, BookmarksHelper.COLUMN_PAGE + "=? and "
                        + BookmarksHelper.COLUMN_BOOK_ID + "=?",
                new String[] { String.valueOf(pageno), String.valueOf(bookid) },
                null, null, null);
        if (cursor.moveToFirst()) {

            String bm = cursor.getString(cursor
                    .getColumnIndex(BookmarksHelper.COLUMN_PAGE));

            // make sure to close the cursor
            cursor.close();
            return bm;
        }
        cursor.close();

        return null;
    }

    /**
     * Get Bookmark by Page No, Book Id and opfid.
     * 
     * @param bookId
     *            Book Id
     * @param opfid
     *            Opf Id of a Book
     * @param pageNo
     *            Page No of a Book
     * @return
     */
    public String getBookmark(String bookId, String opfid, String pageNo) {
        // Parameter order differs from the two-argument overload: book id comes first and page
        // last. A row must match page, book and opf id together.
        Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
                allColumns, BookmarksHelper.COLUMN_PAGE + "=? and "
                        + BookmarksHelper.COLUMN_BOOK_ID + "=? and "
                        + BookmarksHelper.COLUMN_OPFID + "=?",
                new String[] { String.valueOf(pageNo), String.valueOf(bookId),
                        String.valueOf(opfid) }, null, null, null);
        if (cursor.moveToFirst()) {

            String bm = cursor.getString(cursor
                    .getColumnIndex(BookmarksHelper.COLUMN_PAGE));
            cursor.close();
            return bm;
        }
        cursor.close();

        return null;
    }

    /**
     * This is used to check the particular pageno of the book as bookmarked or
     * not
     * 
     * @param pageno
     *            Page No
     * @param bookid
     *            Id of a Book
     * @return
     */
    public String getBookmarkId(String pageno, String bookid) {

        // Returns the _id text of the first row for that page and book, or null; when several rows
        // match, only the first is seen.
        Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
                allColumns, BookmarksHelper.COLUMN_PAGE + "=? and "
                        + BookmarksHelper.COLUMN_BOOK_ID + "=?",
                new String[] { String.valueOf(pageno), String.valueOf(bookid) },
                null, null, null);
        if (cursor.moveToFirst()) {

            String bm = cursor.getString(cursor
                    .getColumnIndex(BookmarksHelper.COLUMN_ID));

            // make sure to close the cursor
            cursor.close();
            return bm;
        }
        cursor.close();

        return null;
    }

    /**
     * Calls open at the start and close at the end, so the DAO's database is closed afterwards
     * even if the caller had opened it before.
     */
    public void migrateBookmarkData() {
        ContentResolver mResolver = context.getContentResolver();
        open();
        Cursor bookmarks = getAllBookmarks();
        bookmarks.moveToFirst();
        ArrayList<ContentProviderOperation> selectionsUpdate = new ArrayList<ContentProviderOperation>();
        while (!bookmarks.isAfterLast()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(EpubSelections.CONTENT_URI);
            // Each row becomes one insert operation; all of them are applied together in a single
            // applyBatch call.
            ContentValues selection = copyData(bookmarks);
            builder.withValues(selection);
            selectionsUpdate.add(builder.build());
            bookmarks.moveToNext();
        }
        // With no bookmark rows, nothing is sent and the migration flag keeps its previous value.
        if (selectionsUpdate.isEmpty() == false) {
            try {
                // The success flag is set only after applyBatch returns; an exception skips it and
                // is printed.
                mResolver
                        .applyBatch(
                                "com.grupoasis.documentavet.android.bsa", selectionsUpdate);
                MigrationPreference.setBookmarkMigration_successful(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor and database are closed after either outcome of the batch, since every
        // exception is caught above.
        bookmarks.close();
        close();
    }

    /**
     * Unfiltered cursor over every bookmark row; the migration reads it and then closes it.
     */
    private Cursor getAllBookmarks() {
        Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
                allColumns, null, null, null, null, null);
        return cursor;
    }

    /**
     * Maps one bookmark row to selection columns: book_id to book_Id, opf_id to opfId, page_no to
     * page, the percentage text unchanged to selectionRange, type 3, and the current time in
     * milliseconds as the creation date. A row holding percentage "45" therefore gives
     * selectionRange "45".
     */
    private ContentValues copyData(Cursor bookmarks) {
        ContentValues selection = new ContentValues();
        selection.put("book_Id",
                bookmarks.getString(bookmarks
                        .getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));
        selection.put("opfId",
                bookmarks.getString(bookmarks
                        .getColumnIndex(BookmarksHelper.COLUMN_OPFID)));
        selection.put("page", bookmarks.getString(bookmarks
                .getColumnIndex(BookmarksHelper.COLUMN_PAGE)));
        selection.put("selectionRange",
                bookmarks.getString(bookmarks
                        .getColumnIndex(BookmarksHelper.COLUMN_BOOKMARK_PERCENT)));
        selection.put("selectionType",
                SELECTION_TYPE_BOOKMARK);
        selection.put("selectionCreationDate",
                System.currentTimeMillis());
        return selection;
    }
} // end Bookmark Dao
