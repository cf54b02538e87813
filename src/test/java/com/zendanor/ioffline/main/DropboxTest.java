/*
 * Drives a Dropbox import end to end in Robolectric, with files written under
 * AppHost.SERVER_DATA's dropbox folder as the account's contents. The shelf's publishers list
 * links the session and opens IoffLineAddShelf, and the picked books come back to the shelf
 * through its activity result. Downloads wait in a queue until the test calls AppHost.runJobs, so
 * the download checks come after that call. The same IoffLineShelf instance and its mDropboxObj
 * are used through sign-in, import, reading and logout, so each step depends on the state the step
 * before it left. Helpers from ShelfJobsTest do the clicking, the row lookup and the title
 * listing.
 */
package com.zendanor.ioffline.main;

import static com.zendanor.ioffline.AppHost.await;
import static com.zendanor.ioffline.main.ShelfJobsTest.click;
import static com.zendanor.ioffline.main.ShelfJobsTest.launch;
import static com.zendanor.ioffline.main.ShelfJobsTest.row;
import static com.zendanor.ioffline.main.ShelfJobsTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.sdk.webservice.download.DownloadTest;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.sdk.eservice.dropbox.DropboxFileModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Dropbox import from the shelf's publishers list, against the Dropbox replacement's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.JobQueue.class)
public class DropboxTest {

    @Test
    public void signedInUserImportsDownloadsOpensAndLogsOut() throws Exception {
        // Called first, as in the other tests here, before anything is written under SERVER_DATA
        // or the app is launched.
        AppHost.serverUrl();
        File folder = new File(AppHost.SERVER_DATA, "dropbox");
        // A minimal PDF, kept so the downloaded file can be compared with it byte for byte.
        byte[] pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        write(new File(folder, "Tale.epub"), DownloadTest.epub());
        // write creates the papers subfolder, so the listing must reach one level down to find
        // this book.
        write(new File(folder, "papers/Paper.pdf"), pdf);
        // A file without a book extension, which the import must leave out.
        write(new File(folder, "notes.txt"), "not a book".getBytes(StandardCharsets.US_ASCII));
        Application app = launch();
        // The intent the splash screen started belongs to the shelf. The controller is kept so the
        // shelf can be paused and resumed later.
        ActivityController<IoffLineShelf> controller = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup();
        IoffLineShelf shelf = controller.get();
        Controller db = DBControllerFactory.getDBController(2, app);

        // Sign in from the publishers list; back on the shelf from the sign-in, the session's keys are stored.
        openDropbox(shelf);
        assertFalse(shelf.mDropboxObj.getLoggedIn());
        // Pausing and resuming stands for the return from the sign-in screen. The checks on either
        // side show the login is recorded only at this point.
        controller.pause().resume();
        assertTrue(shelf.mDropboxObj.getLoggedIn());
        assertTrue(shelf.mDropboxObj.mApi.getSession().isLinked());
        // The first stored key equals the session's access token key.
        assertEquals(shelf.mDropboxObj.mApi.getSession().getAccessTokenPair().key, shelf.mDropboxObj.getKeys()[0]);

        // Linked, the same row opens the import: the folder's books, from its subfolder too, and no text file.
        IoffLineAddShelf importer = openImport(shelf);
        List<DropboxFileModel> files = importer.getDropBoxBookList();
        // Three files are present but only the two books are listed, Tale first and then Paper.
        assertEquals(2, files.size());
        assertEquals("Tale.epub /Tale.epub epub", describe(files.get(0)));
        assertEquals("Paper.pdf /papers/Paper.pdf pdf", describe(files.get(1)));
        assertFalse(AppHost.screen(importer).contains("notes"));

        // Both picked go onto the shelf, then download (a tap on one starts the queue) with the bytes of the folder.
        ViewGroup grid = importer.findViewById(R.id.addshelf_gridview);
        // Each row comes from getView with no convertView, so it has no parent and click checks
        // only the row's own visibility.
        for (int i = 0; i < 2; i++) {
            click(importer.mAddShelfAdapter.getView(i, null, grid).findViewById(R.id.addshelf_item_booktemplate));
        }
        click(importer.findViewById(R.id.addshelf_done_btn));
        await(importer::isFinishing);
        // Robolectric does not deliver the result by itself, so receiveResult hands the importer's
        // result code and intent to the shelf.
        shadowOf(shelf).receiveResult(importer.getIntent(), shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
        // Titles are shown without their extensions, and titles joins them with spaces in the
        // adapter's order.
        assertEquals("Paper Tale", titles(shelf));
        click(row(shelf, "Paper").findViewById(R.id.bookshelf_item_booktemplate));
        AppHost.runJobs();
        // Shelf ids are "drop@" followed by the file's revision, so each book is looked up from
        // the revision the listing reported.
        BookItem tale = db.getBookItemFromBooksTable("drop@" + files.get(0).getFileRevision());
        BookItem paper = db.getBookItemFromBooksTable("drop@" + files.get(1).getFileRevision());
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) tale.getDownloadStatus());
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) paper.getDownloadStatus());
        assertArrayEquals(pdf, Files.readAllBytes(new File(paper.getBookStorageUri()).toPath()));

        // The EPUB opens in the reader, its chapter on the page.
        click(row(shelf, "Tale").findViewById(R.id.bookshelf_item_booktemplate));
        // The tap starts ReaderActivity, which in turn starts EPUBReader, and each intent is taken
        // from AppHost.nextStarted in that order.
        Intent read = AppHost.nextStarted();
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        Robolectric.buildActivity(ReaderActivity.class, read).setup();
        EPUBReader reader = Robolectric.buildActivity(EPUBReader.class, AppHost.nextStarted()).setup().get();
        // Idling lets the reader load the chapter into its web view before the shadow reports the
        // last loaded data.
        shadowOf(Looper.getMainLooper()).idle();
        String page = shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Once upon a time."));

        // Log out from the import screen: the link and keys are gone, and the Dropbox books with them.
        IoffLineAddShelf again = openImport(shelf);
        // With the session linked, openImport lands on the import screen again, and its profile
        // button opens the dialog that holds the logout button.
        click(again.findViewById(R.id.ipc_profile));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.out));
        await(again::isFinishing);
        assertFalse(shelf.mDropboxObj.getLoggedIn());
        assertFalse(shelf.mDropboxObj.mApi.getSession().isLinked());
        assertNull(shelf.mDropboxObj.getKeys());
        // Logout deletes the Dropbox books from the database, so the id taken before logout now
        // finds nothing.
        assertNull(db.getBookItemFromBooksTable(tale.getBookId()));
    }

    private static String describe(DropboxFileModel file) {
        // Joins name, path and type with single spaces, for example "Paper.pdf /papers/Paper.pdf
        // pdf", where the path starts at the folder's root with a slash.
        return file.getFileName() + " " + file.getFilePath() + " " + file.getFileType();
    }

    /** The shelf's publishers button, then the DropBox row (account -37). */
    private static void openDropbox(IoffLineShelf shelf) {
        click(shelf.findViewById(R.id.bookshelf_publishers));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The loop has no break, so every row whose account id is "-37" is clicked. Each row is
        // read as an Account item.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("-37".equals(((Account) rows.getAdapter().getItem(i)).getAccountId())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // Idling runs whatever the row click posted before the caller looks for the next activity
        // or dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IoffLineAddShelf openImport(IoffLineShelf shelf) throws Exception {
        openDropbox(shelf);
        // The row's click started the import, and the ADDSHELF_TYPE extra tells it which source to
        // show.
        Intent next = AppHost.nextStarted();
        assertEquals("Dropbox Sync", next.getStringExtra("ADDSHELF_TYPE"));
        IoffLineAddShelf importer = Robolectric.buildActivity(IoffLineAddShelf.class, next).setup().get();
        // The latest dialog right after setup is the import's progress dialog, and the caller's
        // checks run only once it has closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        return importer;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Parents are created first so that paths with a subfolder, such as papers/Paper.pdf, can
        // be written. An existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

}
