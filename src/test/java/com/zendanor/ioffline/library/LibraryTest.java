/*
 * Runs the library-loan flow end to end against AppHost's test server. entitle writes a book and
 * an entitlement into the server's data folder; open sends an .ipef link to SplashScreen and
 * builds the shelf it starts; runJobs drives the queued downloads. The loan test checks the book
 * row, the server's loan record in state.properties and the added-book dialog. It then swipes the
 * row to return the book, waits for the row and the loan to vanish, and starts the app again to
 * see only the other loan. The refusal test lets another device take the title first, then expects
 * the import to be refused with the library's message.
 */
package com.zendanor.ioffline.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.sdk.webservice.download.DownloadTest;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;

import java.io.File;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Library loan: a library IPEF book is checked out once downloaded and checked in from the shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.JobQueue.class, AppHost.ManagedDialogs.class })
public class LibraryTest {

    @Test
    public void loanIsTakenOnDownloadAndReleasedOnCheckIn() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // Both entitlements belong to user 1001 but cover different books (5001 and 5004), so
        // after one is returned the other is still there to be shown on a fresh start.
        entitle("lib1", "5001", "1001");
        entitle("lib4", "5004", "1001");
        // Each open is followed by runJobs so its download finishes before the next step; the
        // shelf from the second open is the one used below.
        open(app, server + "/ipef/lib1.ipef");
        AppHost.runJobs();
        IoffLineShelf shelf = open(app, server + "/ipef/lib4.ipef");
        AppHost.runJobs();

        // Local book ids take the form "<book>_7" in both tests, so "5001_7" is server book 5001.
        Controller db = DBControllerFactory.getDBController(2, app);
        BookItem book = db.getBookItemFromBooksTable("5001_7");
        assertEquals(BookItem.BOOK_TYPE_LIBRARY, (int) book.getBookType());
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) book.getDownloadStatus());
        // The server keeps the loan under "loan.<book>", with a value beginning "<user>@", so
        // "1001@" shows the checkout was made for this user.
        assertTrue(state().getProperty("loan.5001", "").startsWith("1001@"));
        Dialog added = ShadowDialog.getLatestDialog();
        // The leading space is part of the app's text and is pinned exactly.
        assertEquals(" \"Loaned\" successfully added to your device. For removing book, long tap on cover.", message(added));
        added.findViewById(R.id.Ok_library_message).performClick();

        // in the list view, a swipe to the left shows the row's delete button; a library book asks to be returned
        shelf.findViewById(R.id.bookshelf_menu).performClick();
        // The test does not fix the order of the two books in the adapter, so it looks up the
        // position of 5001_7, which is either 0 or 1.
        int position = ((BookItem) shelf.mIofflineAdapter.getItem(0)).getBookId().equals("5001_7") ? 0 : 1;
        View row = shelf.mIofflineAdapter.getView(position, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_listview));
        // DOWN at x=300 and UP at x=100 on the same row make a 200-pixel swipe to the left, which
        // must reveal the row's delete button. The events go straight to the row, with no window
        // involved.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        View delete = row.findViewById(R.id.book_delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Would you like to return \"Loaned\" book to online shelf ?.", message(ask));
        ask.findViewById(R.id.Ok_library_message).performClick();
        // meanwhile the shelves redraw, the earlier start's too
        for (int i = 0; i < 600 && db.getBookItemFromBooksTable("5001_7") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(db.getBookItemFromBooksTable("5001_7"));
        assertNull(state().getProperty("loan.5001"));
        // a later start's shelf shows the remaining loan
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreen.class)).setup();
        IoffLineShelf again = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, again.mIofflineAdapter.getCount());
        assertEquals("5004_7", ((BookItem) again.mIofflineAdapter.getItem(0)).getBookId());
    }

    /** A title another reader holds is refused on this device, with the library's reason. */
    @Test
    public void titleOnLoanToAnotherReaderIsRefused() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        entitle("lib2", "5002", "1002");
        entitle("lib3", "5002", "1003");
        // Acts as a second device by checking out 5002 for user 1002 with deviceId "other"; the
        // test requires the reply {"s":1} before going on.
        HttpURLConnection other = (HttpURLConnection) new URL(server + "/webcall/checkouttitle").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write("{\"uid\":1002,\"bid\":5002,\"deviceId\":\"other\"}".getBytes());
        assertEquals("{\"s\":1}", new String(other.getInputStream().readAllBytes()));

        // lib3 entitles user 1003 to the same book 5002; there is no runJobs, because the import
        // must stop before any download.
        open(app, server + "/ipef/lib3.ipef");
        assertNull(DBControllerFactory.getDBController(2, app).getBookItemFromBooksTable("5002_7"));
        assertEquals("You have already checked out this eBook in a separate device. Please check in and try again",
                message(ShadowDialog.getLatestDialog()));
    }

    // SplashScreen handles the link and starts the shelf. AppHost.nextStarted hands back that
    // started intent, the shelf is built from it, and the looper is idled so work posted during
    // setup runs.
    private static IoffLineShelf open(Application app, String ipef) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(ipef)).setClass(app, SplashScreen.class);
        Robolectric.buildActivity(SplashScreen.class, view).setup();
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shelf;
    }

    // Writes three server files: the EPUB from DownloadTest, the book's properties, and an
    // entitlement whose window runs from yesterday to 14 days ahead, so the loan is active today.
    // mkdirs makes the folders if this is the first write.
    private static void entitle(String id, String book, String user) throws Exception {
        File data = AppHost.SERVER_DATA;
        new File(data, "books").mkdirs();
        new File(data, "entitlements").mkdirs();
        Files.write(new File(data, "books/" + book + ".epub").toPath(), DownloadTest.epub());
        Files.write(new File(data, "books/" + book + ".properties").toPath(), ("title=Loaned\nformat=epub\nfile=" + book + ".epub\n").getBytes());
        Files.write(new File(data, "entitlements/" + id + ".properties").toPath(), ("book=" + book + "\nuser=" + user + "\nstart="
                + LocalDate.now().minusDays(1) + "\nend=" + LocalDate.now().plusDays(14) + "\ninstitution=lib\ntype=LIBRARY\nlibraryUser=Reader\n").getBytes());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.library_message)).getText().toString();
    }

    // Reads the server's state file afresh on every call, so each check sees what the server has
    // written since; it throws if the file does not exist.
    private static Properties state() throws Exception {
        Properties state = new Properties();
        try (FileReader in = new FileReader(new File(AppHost.SERVER_DATA, "state.properties"))) {
            state.load(in);
        }
        return state;
    }

}
