/*
 * Exercises the library edition's local stores directly on Robolectric's application, with no
 * server. The first test writes bookmarks through both BookmarksDAO and BookMarksContentprovider
 * and checks that each sees the other's rows in one table. It then stores and updates a book's
 * settings with BookSettingDAO. The second test puts a setting, a catalog row and a shelf row
 * through Storage, follows a download status from the shelf row to the catalog row, and then
 * deletes the shelf row.
 */
package com.zendanor.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zendanor.client.android.bookstore.reader.provider.BookMarksContentprovider;
import com.zendanor.client.android.bookstore.reader.provider.BookSettingDAO;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksHelper;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksModel;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library edition's providers from the app's manifest: bookmarks and book settings, and the bsa tables behind its
 * storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryStorageTest {

    private Application app;

    @Before
    public void setUp() {
        // the app's manifest declares both providers under the authorities their code names
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bookmarkComesBackForItsBookUntilDeletedAndSettingsAreKept() {
        BookmarksDAO bookmarks = new BookmarksDAO(app);
        bookmarks.open();
        // The arguments are page, book, chapter id and percentage, as the reads below show.
        bookmarks.createBookmark("Page 12", "b1", "ch2", "45");
        bookmarks.createBookmark("Page 3", "b2", "ch1", "5");

        List<BookmarksModel> marks = bookmarks.getBookmarks("b1");
        assertEquals(1, marks.size());
        assertEquals("ch2", marks.get(0).getOpfId());
        assertEquals("45", marks.get(0).getPercentage());
        // getBookmark finds the row by book, chapter and page and answers its page text.
        assertEquals("Page 12", bookmarks.getBookmark("b1", "ch2", "Page 12"));

        // the same rows through the provider, as the app resolves its authority: inserted, read, updated, deleted
        ContentResolver resolver = app.getContentResolver();
        ContentValues mark = new ContentValues();
        mark.put(BookmarksHelper.COLUMN_BOOK_ID, "b1");
        mark.put(BookmarksHelper.COLUMN_OPFID, "ch5");
        mark.put(BookmarksHelper.COLUMN_BOOKMARK_PERCENT, "80");
        mark.put(BookmarksHelper.COLUMN_PAGE, "Page 30");
        Uri row = Uri.withAppendedPath(BookMarksContentprovider.CONTENT_URI,
                resolver.insert(BookMarksContentprovider.CONTENT_URI, mark).getLastPathSegment());
        try (Cursor rows = resolver.query(BookMarksContentprovider.CONTENT_URI, null,
                BookmarksHelper.COLUMN_BOOK_ID + "=?", new String[] {"b1"}, null)) {
            // Two rows for b1, Page 12 from the DAO and Page 30 from the provider, so both write
            // to one table.
            assertEquals(2, rows.getCount());
        }
        // The same values go back with only the page changed, sent to the single row's URI with no
        // selection.
        mark.put(BookmarksHelper.COLUMN_PAGE, "Page 31");
        assertEquals(1, resolver.update(row, mark, null, null));
        // The DAO reads the provider's update, finding the row by its new page text.
        assertEquals("Page 31", bookmarks.getBookmark("b1", "ch5", "Page 31"));
        assertEquals(1, resolver.delete(row, null, null));

        // Deletes the one remaining b1 row, Page 12, by its page and book; the provider's row was
        // already deleted above.
        assertEquals(1, bookmarks.deleteBookmark("Page 12", "b1"));
        assertTrue(bookmarks.getBookmarks("b1").isEmpty());
        assertEquals(1, bookmarks.getBookmarks("b2").size());
        bookmarks.close();

        BookSettingDAO settings = new BookSettingDAO(app);
        settings.open();
        settings.insertSetting("b1", 7, "serif", 18);
        // updateSetting answers a Long row count, 1 for the b1 row inserted on the line before.
        assertEquals(1L, settings.updateSetting("b1", 9, "sans", 20).longValue());
        assertTrue(settings.isAvailable("b1") && settings.getBookSetting("b1") != null);
        assertFalse(settings.isAvailable("b2"));
        assertNull(settings.getBookSetting("b2"));
        settings.close();
        assertTrue(app.getDatabasePath("epubbookmark.db").exists());
    }

    @Test
    public void storageKeepsSettingsCatalogAndShelfRows() {
        Storage storage = StorageFactory.getInstance(app).getStorage();
        // Settings come back as a map keyed by setting name, even when only one is asked for.
        storage.addSetting("display.buy", "false");
        assertEquals("false", storage.getSettings("display.buy").get("display.buy"));

        CatalogItem entry = new CatalogItem();
        entry.setId("c1");
        entry.setName("A Tale");
        entry.setFormat(7);
        // addCatlogBook is the name Storage uses; this catalog row and the shelf row below share
        // the id c1.
        storage.addCatlogBook(entry);
        assertEquals("A Tale", storage.getCatalogBook("c1").getName());

        ShelfItem book = new ShelfItem();
        book.setId("c1");
        book.setName("A Tale");
        book.setFormat(7);
        book.setDownloadStatus(7);
        storage.addBookshelfBooks(Collections.singletonList(book));
        assertEquals("A Tale", storage.getBookshelfItem("c1").getName());

        // a download's status is kept on the shelf row, and the catalog row follows it
        storage.updateDownloadStatus("c1", 2, 100, "/books/c1.epub");
        assertEquals(2, storage.getBookshelfItem("c1").getDownloadStatus());
        assertEquals("/books/c1.epub", storage.getBookshelfItem("c1").getDownloadedFileLocation());
        assertEquals(2, storage.getCatalogBook("c1").getDownloadStatus());

        // Answers the number of rows deleted, 1 for c1.
        assertEquals(1, storage.deleteBookshelfBook("c1"));
        assertNull(storage.getBookshelfItem("c1"));
        assertTrue(app.getDatabasePath(SQLLiteHelper.DATABASE_NAME).exists());
    }
}
