/*
 * Walks one bookstore user's session in order, each step relying on the state the one before left.
 * The server's data is written first, and the client is created only after the master key. The
 * account is then created and signed in after a refused wrong password, the shelf is synced, one
 * book is downloaded and extracted, a PDF bookmark is synced twice, and the user signs out.
 * LibraryServicesTest supplies the EPUB writer and the download wait.
 */
package com.zendanor.client.android;

import static com.zendanor.ioffline.main.RetailTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.iofflineCommons.security.SecurityProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A bookstore user's session through the library edition's BookstoreClient, as its caller makes it: a new account,
 * sign-in, shelf, a book's download, a PDF bookmark's sync, categories, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySessionTest {

    @Test
    public void newUserSignsInSyncsDownloadsAndSignsOut() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        // the library's store: its categories, an EPUB and a PDF on reader2's shelf
        write("accounts/library.properties", "category.1=0,Fiction\ncategory.2=1,Mystery\n");
        write("books/s-b1.properties", "title=A Tale\nformat=epub\nfile=s-b1.epub\ncategories=2\n");
        LibraryServicesTest.writeEpub(new File(AppHost.SERVER_DATA, "books/s-b1.epub"));
        write("books/s-p1.properties", "title=A Paper\nformat=pdf\nfile=s-p1.pdf\n");
        for (String book : new String[] {"s-b1", "s-p1"}) {
            write("entitlements/" + book + ".properties", "book=" + book + "\nuser=reader2\naccount=library\nstart=2020-01-01\nend=2099-12-31\n");
        }
        SecurityProvider.getSecurityModule(app, SecurityProvider.MASTER_KEY).createMasterKey();
        BookstoreClient client = (BookstoreClient) BookstoreClient.getInstance(app);
        Storage storage = client.getStorage();

        client.createNewAccount("reader2", "secret2");
        try {
            client.login("reader2", "wrong");
            fail("a wrong password signs in");
        } catch (BookstoreException refused) {
            // A wrong password raises BookstoreException with exactly this message instead of
            // signing in.
            assertEquals("Invalid user credentials", refused.getMessage());
        }
        client.login("reader2", "secret2");
        assertTrue(client.isSignedUp());

        client.doSyncMyBookShelf(null);
        assertEquals("A Tale", storage.getBookshelfItem("s-b1").getName());
        // The book written with format=pdf is stored with format 8.
        assertEquals(8, storage.getBookshelfItem("s-p1").getFormat());
        assertEquals("1", client.getSubCategories("1").get(0).getParentCategoryId());
        assertEquals("Mystery", client.getSubCategories("1").get(0).getName());
        assertEquals(2, client.getCategories().size());

        client.addToDownloadBasket(storage.getCatalogBook("s-b1"));
        assertEquals(2, LibraryServicesTest.await(app, storage, "s-b1").getDownloadStatus());
        // The book is extracted under its account and user, library.reader2, and the package file
        // is awaited on its own after status 2.
        File opf = new File(client.getBooksCacheDirectory(), "library.reader2/s-b1/OEBPS/content.opf");
        AppHost.await(opf::exists);

        // a bookmark on page 3 of the PDF, saved with its own id as the library's code saves its PDF selections, syncs once
        EpubSelectionItem mark = new EpubSelectionItem();
        mark.setBookId("s-p1");
        mark.setSelectionType(3);
        mark.setPageTag("Page 3");
        mark.setStatus(1);
        // The selection's own id, as the library's code sets it for PDF selections; the sync fills
        // in the server id.
        mark.setPdfSelectionId("1700000000000");
        client.addSoldebexBookmark(mark);
        ShelfItem paper = storage.getBookshelfItem("s-p1");
        client.syncOfflineBookMarksPDF(paper);
        // The second sync must not send the bookmark again.
        client.syncOfflineBookMarksPDF(paper);
        assertTrue(client.getAllPdfBookmarks("s-p1").get(0).getServerId() > 0);
        String state = new String(Files.readAllBytes(new File(AppHost.SERVER_DATA, "state.properties").toPath()));
        // Counts the key prefix in the server's state: one bookmark entry splits the text into 2
        // parts, giving 1, and a second copy would give 2.
        assertEquals(1, state.split("note\\.pdf\\.bookmarks\\.").length - 1);

        client.logout();
        assertFalse(client.isSignedUp());
        // Signing out also clears the user's shelf rows.
        assertNull(storage.getBookshelfItem("s-b1"));
    }
}
