/*
 * Tests the shelf's own jobs after a start from the launcher: sort orders, deleting a book,
 * searching, and opening a book only inside its subscription dates. addBook writes books straight
 * into the database with epoch-second dates set around NOW, and the shelf is then started from the
 * intent the splash screen left. The static helpers are shared with the other shelf tests, and
 * launch must be called before openShelf. click checks visibility before tapping and then idles
 * the main looper, while row and titles read the shelf's adapter through freshly made views.
 */
package com.zendanor.ioffline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/** The shelf, from the launcher: sorting, deleting a book, a book's expiry and description. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

    /**
     * One day in seconds, 86400, matching the epoch-second dates the books store.
     */
    static final long DAY = 24 * 60 * 60;
    /**
     * Epoch seconds taken once when the class loads, so every test measures its dates from the
     * same moment.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    @Test
    public void eachSortOrdersTheBooksOfTheShelf() throws Exception {
        Application app = launch();
        // The three books differ in title, read count, start, end and last-viewed stamp, so each
        // sort gives its own order.
        addBook(app, "b1", "Apple", 2, NOW - 20 * DAY, NOW + 100 * DAY, "01-02-24|10:00|GMT");
        addBook(app, "b2", "Birch", 3, NOW - 10 * DAY, NOW + 300 * DAY, "03-02-24|10:00|GMT");
        addBook(app, "b3", "Cedar", 1, NOW - 30 * DAY, NOW + 200 * DAY, "02-02-24|10:00|GMT");
        IoffLineShelf shelf = openShelf(app);
        // title A-Z, Z-A, most read, last read, subscription start, subscription end; A-Z (kept app-wide) last
        String[] orders = { "Apple Birch Cedar", "Cedar Birch Apple", "Birch Apple Cedar", "Birch Cedar Apple",
                "Cedar Apple Birch", "Apple Cedar Birch" };
        // A-Z is chosen last, after an order that differs from it, so its check sees the sort
        // actually change.
        for (int position : new int[] { 1, 2, 3, 4, 5, 0 }) {
            click(shelf.findViewById(R.id.bookshelf_sort_layout));
            // The sort popup's content holds one group, and that group's children are the options
            // by position.
            ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
            click(rows.getChildAt(position));
            assertEquals(orders[position], titles(shelf));
        }
    }

    @Test
    public void deletedBookLeavesDatabaseAndShelf() throws Exception {
        Application app = launch();
        // Both books are within their dates and unread, so only the deletion changes the shelf.
        addBook(app, "b1", "Apple", 0, NOW, NOW + 100 * DAY, null);
        addBook(app, "b2", "Birch", 0, NOW, NOW + 100 * DAY, null);
        IoffLineShelf shelf = openShelf(app);
        // A long press on the book opens the confirmation dialog, and its positive button deletes
        // the book.
        row(shelf, "Apple").findViewById(R.id.bookshelf_item_booktemplate).performLongClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(DBControllerFactory.getDBController(2, app).getBookItemFromBooksTable("b1"));
        assertEquals("Birch", titles(shelf));
        assertTrue(AppHost.screen(shelf).contains("ALL BOOKS(1)"));
    }

    /** A search that finds nothing leaves the next search free to list its match. */
    @Test
    public void searchAfterNoMatchStillFindsTheBook() throws Exception {
        Application app = launch();
        addBook(app, "b1", "Apple", 0, NOW, NOW + 100 * DAY, null);
        addBook(app, "b2", "Birch", 0, NOW, NOW + 100 * DAY, null);
        // The controller is kept so that new intents can be delivered to the running shelf.
        ActivityController<IoffLineShelf> controller = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup();
        IoffLineShelf shelf = controller.get();
        for (String query : new String[] { "Zebra", "Apple" }) {
            // Each query arrives as an ACTION_SEARCH intent through newIntent, and idling lets it
            // finish before the next one. "Zebra" matches no book.
            controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Apple", titles(shelf));
    }

    /** Expired: tag, expiry dialog, no reader; within dates: description, then reader. */
    @Test
    public void aBookOpensOnlyWithinItsDates() throws Exception {
        Application app = launch();
        addBook(app, "b1", "Fresh", 1, NOW - 10 * DAY, NOW + 100 * DAY, null);
        // Old ended a day before NOW, so it is expired, while Fresh runs for another 100 days.
        addBook(app, "b2", "Old", 1, NOW - 100 * DAY, NOW - DAY, null);
        IoffLineShelf shelf = openShelf(app);

        ImageView tag = row(shelf, "Old").findViewById(R.id.book_expire_tag);
        assertEquals(View.VISIBLE, tag.getVisibility());
        assertEquals(R.drawable.thumbnail_expired, shadowOf(tag.getDrawable()).getCreatedFromResId());
        click(row(shelf, "Old").findViewById(R.id.bookshelf_item_booktemplate));
        // Tapping an expired book starts nothing and shows the expiry dialog instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Old has expired and cannot be opened.", dialogText(ShadowDialog.getLatestDialog(), android.R.id.message));

        click(row(shelf, "Fresh").findViewById(R.id.more_options));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu's add item, which opens the
        // description dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.add));
        Dialog description = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(description, R.id.small_desc_about_book).contains("About Fresh"));
        // The description dialog's own book template opens the reader.
        click(description.findViewById(R.id.bookshelf_item_booktemplate));
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
    }

    public static Application launch() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        // An explicit launcher intent, as the home screen would send it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        // The activity the splash screen starts is left for openShelf or AppHost.nextStarted to
        // take.
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        return app;
    }

    public static IoffLineShelf openShelf(Application app) throws Exception {
        // Takes the activity the splash screen started, which must be the shelf.
        Intent next = AppHost.nextStarted();
        assertEquals(IoffLineShelf.class.getName(), next.getComponent().getClassName());
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, next).setup().get();
        // Idling lets the shelf's posted loading run before callers read its adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return shelf;
    }

    /** A downloaded book as the sync and download code store it (epoch-second dates), on ALL BOOKS. */
    static void addBook(Application app, String id, String title, int reads, long start, long end, String viewed)
            throws Exception {
        // An empty file in the app's files folder serves as the book's download, and its path
        // becomes the storage URI.
        File file = new File(app.getFilesDir(), id + ".epub");
        new FileOutputStream(file).close();
        BookItem book = new BookItem();
        book.setBookId(id);
        // The account is "0", and the dates are stored as epoch-second strings. viewed is null in
        // the tests that don't sort by it.
        book.setAccountId("0");
        book.setBookTitle(title);
        book.setDescription("About " + title);
        book.setBookFormat(BookItem.TYPE_EPUB);
        book.setBookType(BookItem.BOOK_TYPE_CP);
        book.setDownloadStatus(BookItem.STATUS_DOWNLOADED);
        book.setCoverArtUrl("");
        book.setFileSize("1");
        book.setAuthor("");
        book.setSubStartDate(Long.toString(start));
        book.setSubEndDate(Long.toString(end));
        book.setReadCount(reads);
        book.setLastViewedDate(viewed);
        book.setBookStorageUri(file.getPath());
        // AppHost.addToAllBooks puts the book on ALL BOOKS.
        AppHost.addToAllBooks(app, book);
    }

    /** A user taps only what is shown (an adapter's row counts as shown). */
    public static void click(View view) {
        // Walks up from the view, asserting each ancestor is visible. The walk stops at a parent
        // that is not a View, so a row made by an adapter with no parent checks only itself.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        view.performClick();
        // Idling runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText(Dialog dialog, int id) {
        // The view under id must be a TextView, or the cast fails.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static View row(IoffLineShelf shelf, String title) {
        // A linear search by the item's title in which the first match wins. A missing title fails
        // with the shelf's current titles in the message.
        for (int i = 0; i < shelf.mIofflineAdapter.getCount(); i++) {
            if (((BookItem) shelf.mIofflineAdapter.getItem(i)).getBookTitle().equals(title)) {
                return row(shelf, i);
            }
        }
        throw new AssertionError(title + " not on the shelf: " + titles(shelf));
    }

    static View row(IoffLineShelf shelf, int position) {
        // A fresh view is made with no convertView, so it reflects the adapter's current data
        // rather than a recycled row.
        return shelf.mIofflineAdapter.getView(position, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview));
    }

    static String titles(IoffLineShelf shelf) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < shelf.mIofflineAdapter.getCount(); i++) {
            // Reads each title as rendered in its row and joins them with single spaces, so an
            // empty shelf gives "".
            out.append(i == 0 ? "" : " ").append(((TextView) row(shelf, i).findViewById(R.id.book_title_text)).getText());
        }
        return out.toString();
    }
}
