package com.zendanor.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.zendanor.client.android.bookstore.reader.provider.BookMarksContentprovider;
import com.zendanor.client.android.bookstore.reader.provider.BookSettingDAO;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksHelper;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksModel;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.AppnameProvider;
import com.zendanor.client.android.bsa.provider.EbookBaseColumns;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library edition's providers: bookmarks and book settings, and the bsa tables behind its storage. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStorageTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a library's manifest is not merged: its providers are set up under the authorities its code names
        Robolectric.setupContentProvider(AppnameProvider.class, EbookBaseColumns.AUTHORITY);
        Robolectric.setupContentProvider(BookMarksContentprovider.class, BookMarksContentprovider.CONTENT_URI.getAuthority());
    }

    @Test
    public void bookmarkComesBackForItsBookUntilDeletedAndSettingsAreKept() {
        BookmarksDAO bookmarks = new BookmarksDAO(app);
        bookmarks.open();
        bookmarks.createBookmark("Page 12", "b1", "ch2", "45");
        bookmarks.createBookmark("Page 3", "b2", "ch1", "5");

        List<BookmarksModel> marks = bookmarks.getBookmarks("b1");
        assertEquals(1, marks.size());
        assertEquals("ch2", marks.get(0).getOpfId());
        assertEquals("45", marks.get(0).getPercentage());
        assertEquals("Page 12", bookmarks.getBookmark("b1", "ch2", "Page 12"));
        try (Cursor rows = app.getContentResolver().query(BookMarksContentprovider.CONTENT_URI, null,
                BookmarksHelper.COLUMN_BOOK_ID + "=?", new String[] {"b1"}, null)) {
            assertEquals(1, rows.getCount());
        }

        assertEquals(1, bookmarks.deleteBookmark("Page 12", "b1"));
        assertTrue(bookmarks.getBookmarks("b1").isEmpty());
        assertEquals(1, bookmarks.getBookmarks("b2").size());
        bookmarks.close();

        BookSettingDAO settings = new BookSettingDAO(app);
        settings.open();
        settings.insertSetting("b1", 7, "serif", 18);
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
        storage.addSetting("display.buy", "false");
        assertEquals("false", storage.getSettings("display.buy").get("display.buy"));

        CatalogItem entry = new CatalogItem();
        entry.setId("c1");
        entry.setName("A Tale");
        entry.setFormat(7);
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

        assertEquals(1, storage.deleteBookshelfBook("c1"));
        assertNull(storage.getBookshelfItem("c1"));
        assertTrue(app.getDatabasePath(SQLLiteHelper.DATABASE_NAME).exists());
    }
}
