package com.zendanor.ioffline.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.db.provider.IOffLineProvider;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Controller controller;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(IOffLineProvider.class, "com.zendanor.ioffline.db");
        controller = DBControllerFactory.getDBController(2, app);
    }

    @Test
    public void providerCreatesDatabaseWithSeededShelvesAndAccounts() {
        List<String> names = new ArrayList<>();
        for (Shelf shelf : controller.getAllFromShelvesTable()) {
            names.add(shelf.getShelfName());
        }
        assertTrue(names.toString(), names.contains("ALL BOOKS"));
        assertTrue(names.toString(), names.contains("NOW READING"));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("ipcreader.db").exists());
        Account institutional = controller.getAccountByAccountId("0");
        assertEquals("Institutional User", institutional.getAccountName());
        assertEquals("DropBox", controller.getAccountByAccountId("-37").getAccountName());
    }

    @Test
    public void savedBookComesBackWithItsShelfMappingUntilDeleted() {
        BookItem book = new BookItem();
        book.setBookId("b-1");
        book.setBookTitle("A Tale");
        book.setAuthor("An Author");
        book.setAccountId("0");
        book.setBookFormat(BookItem.TYPE_EPUB);
        book.setDownloadStatus(BookItem.STATUS_DOWNLOADED);
        assertTrue(controller.addBookToBooksTable(book) > 0);
        Shelf nowReading = controller.getShelfByShelfName("NOW READING");
        controller.addMappingToShelfToBookTable(new ShelfToBookMapping(nowReading.getShelfId(), "b-1"));

        BookItem stored = controller.getBookItemFromBooksTable("b-1");
        assertEquals("A Tale", stored.getBookTitle());
        assertEquals("An Author", stored.getAuthor());
        assertEquals(BookItem.TYPE_EPUB, stored.getBookFormat().intValue());
        assertTrue(controller.getBookIdsInShelf(nowReading.getShelfId()).contains("b-1"));

        controller.deleteBookFromBooksTable("b-1");
        assertNull(controller.getBookItemFromBooksTable("b-1"));
        assertTrue(controller.getBookIdsInShelf(nowReading.getShelfId()) == null
                || !controller.getBookIdsInShelf(nowReading.getShelfId()).contains("b-1"));
    }
}
