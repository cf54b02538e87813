/*
 * Drives IoffLineAddShelf from the shelf screen, using helpers from ShelfJobsTest. openAddShelf
 * either clicks the "+ ADD SHELF" row or long-presses a shelf and picks a menu item. tick clicks a
 * book cell in the add screen's grid. done clicks Done, waits for the screen to finish and feeds
 * its result back to the shelf by hand. The tests cover the shelf list's name-and-count labels,
 * the titles shown for a shelf, ticks kept across a search, and the refusal of blank or existing
 * names. Positions are fixed: 2 is the add entry, and 3 is the first shelf made.
 */
package com.zendanor.ioffline.main;

import static com.zendanor.ioffline.main.ShelfJobsTest.DAY;
import static com.zendanor.ioffline.main.ShelfJobsTest.NOW;
import static com.zendanor.ioffline.main.ShelfJobsTest.addBook;
import static com.zendanor.ioffline.main.ShelfJobsTest.click;
import static com.zendanor.ioffline.main.ShelfJobsTest.clickDialog;
import static com.zendanor.ioffline.main.ShelfJobsTest.launch;
import static com.zendanor.ioffline.main.ShelfJobsTest.openShelf;
import static com.zendanor.ioffline.main.ShelfJobsTest.row;
import static com.zendanor.ioffline.main.ShelfJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.activity.IoffLineShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shelves made and filled in IoffLineAddShelf, from the shelf's "+ ADD SHELF" entry and a shelf's long press. */
@RunWith(RobolectricTestRunner.class)
public class AddShelfTest {

    @Test
    public void newShelfShowsWithItsBooksTakesMoreAndLetsThemGo() throws Exception {
        Application app = launch();
        addBook(app, "b1", "Apple", 0, NOW, NOW + 100 * DAY, null);
        addBook(app, "b2", "Birch", 0, NOW, NOW + 100 * DAY, null);
        addBook(app, "b3", "Cedar", 0, NOW, NOW + 100 * DAY, null);
        IoffLineShelf shelf = openShelf(app);

        // Item -1 means a plain row click; position 2 opens the screen for a new shelf.
        IoffLineAddShelf add = openAddShelf(shelf, 2, -1);
        // Positions 0 and 2 are Apple and Cedar in the grid's order, leaving Birch out.
        tick(add, 0);
        tick(add, 2);
        ((EditText) add.findViewById(R.id.add_edittext)).setText("Reading");
        done(shelf, add);
        // A shelf entry shows its name followed by its book count in brackets.
        assertTrue(AppHost.screen(shelf).contains("Reading(2)"));
        ((ListView) shelf.findViewById(R.id.shelf_listview)).performItemClick(null, 3, 3);
        assertEquals("Apple Cedar", titles(shelf));

        // Menu item 0 of the shelf's long press reopens the add screen for this shelf, and ticking
        // position 1 adds Birch.
        IoffLineAddShelf more = openAddShelf(shelf, 3, 0);
        tick(more, 1);
        done(shelf, more);
        assertEquals("Apple Birch Cedar", titles(shelf));
        assertTrue(AppHost.screen(shelf).contains("Reading(3)"));

        // A long press on a book, confirmed with the positive button, takes it off the shown shelf
        // only, so ALL BOOKS still counts 3.
        row(shelf, "Apple").findViewById(R.id.bookshelf_item_booktemplate).performLongClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Birch Cedar", titles(shelf));
        String shown = AppHost.screen(shelf);
        assertTrue(shown, shown.contains("Reading(2)") && shown.contains("ALL BOOKS(3)"));

        // Menu item 1 deletes the shelf: its row leaves the database, and the list falls back to
        // all three books.
        longPressShelf(shelf, 3, 1);
        Controller db = DBControllerFactory.getDBController(2, app);
        assertNull(db.getShelfByShelfName("Reading"));
        assertEquals("Apple Birch Cedar", titles(shelf));
    }

    /** Adding to a shelf: a search, then Back, lists every book again with the shelf's books still ticked. */
    @Test
    public void backAfterSearchListsAllBooksWithTheirTicks() throws Exception {
        Application app = launch();
        addBook(app, "b1", "Apple", 0, NOW, NOW + 100 * DAY, null);
        addBook(app, "b2", "Birch", 0, NOW, NOW + 100 * DAY, null);
        addBook(app, "b3", "Cedar", 0, NOW, NOW + 100 * DAY, null);
        IoffLineShelf shelf = openShelf(app);
        IoffLineAddShelf add = openAddShelf(shelf, 2, -1);
        tick(add, 0);
        tick(add, 2);
        ((EditText) add.findViewById(R.id.add_edittext)).setText("Reading");
        done(shelf, add);

        longPressShelf(shelf, 3, 0);
        ActivityController<IoffLineAddShelf> controller = Robolectric.buildActivity(IoffLineAddShelf.class, AppHost.nextStarted()).setup();
        IoffLineAddShelf more = controller.get();
        // A search for "Birch" cuts the grid to one book; Back must then restore the full list.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Birch"));
        assertEquals(1, more.mAddShelfAdapter.getCount());
        more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = more.findViewById(R.id.addshelf_gridview);
        StringBuilder ticks = new StringBuilder();
        // Builds a string such as "Apple+ Birch- Cedar+ ", where "+" means the cell's mark was
        // created from R.drawable.bookselect.
        for (int i = 0; i < more.mAddShelfAdapter.getCount(); i++) {
            View row = more.mAddShelfAdapter.getView(i, null, grid);
            ImageView mark = row.findViewById(R.id.addshelf_item_select);
            ticks.append(((TextView) row.findViewById(R.id.book_title_text)).getText())
                    .append(shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.bookselect ? "+ " : "- ");
        }
        assertEquals("Apple+ Birch- Cedar+ ", ticks.toString());
    }

    @Test
    public void emptyOrTakenShelfNameIsRefused() throws Exception {
        Application app = launch();
        IoffLineShelf shelf = openShelf(app);
        IoffLineAddShelf add = openAddShelf(shelf, 2, -1);
        // A blank name, and "all books", which differs from the built-in "ALL BOOKS" only in case;
        // the test expects the latter to count as taken.
        for (String name : new String[] { "  ", "all books" }) {
            ((EditText) add.findViewById(R.id.add_edittext)).setText(name);
            // Clears earlier toasts so that a stale one cannot end the wait below.
            ShadowToast.reset();
            click(add.findViewById(R.id.addshelf_done_btn));
            // Waits up to 1500 × 20 ms (30 s) for the toast, idling the main looper so work posted
            // back by the check can run.
            for (int i = 0; i < 1500 && ShadowToast.getTextOfLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(name.trim().isEmpty() ? "Please insert shelf name." : "Shelf name already available.",
                    ShadowToast.getTextOfLatestToast());
            // A refused name leaves the add screen open.
            assertFalse(add.isFinishing());
        }
        // No shelf was added: the table still holds the 3 rows a fresh start has.
        assertEquals(3, DBControllerFactory.getDBController(2, app).getAllFromShelvesTable().size());
    }

    /** "+ ADD SHELF" opens it to make a shelf; a made shelf's long press item 0 opens it to add books. */
    private static IoffLineAddShelf openAddShelf(IoffLineShelf shelf, int position, int item) throws Exception {
        if (item < 0) {
            ((ListView) shelf.findViewById(R.id.shelf_listview)).performItemClick(null, position, position);
        } else {
            longPressShelf(shelf, position, item);
        }
        Intent intent = AppHost.nextStarted();
        assertEquals(IoffLineAddShelf.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IoffLineAddShelf.class, intent).setup().get();
    }

    private static void longPressShelf(IoffLineShelf shelf, int position, int item) {
        ListView shelves = shelf.findViewById(R.id.shelf_listview);
        // Calls the listener directly with a null view; the dialog it opens is then used to pick
        // the action.
        shelves.getOnItemLongClickListener().onItemLongClick(shelves, null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick(IoffLineAddShelf add, int position) {
        GridView grid = add.findViewById(R.id.addshelf_gridview);
        // getView builds a new cell for the adapter's position; clicking its template marks that
        // book for the shelf.
        click(add.mAddShelfAdapter.getView(position, null, grid).findViewById(R.id.addshelf_item_booktemplate));
    }

    /** Done saves off the main thread; the result goes back to the shelf as Android returns it. */
    private static void done(IoffLineShelf shelf, IoffLineAddShelf add) throws Exception {
        click(add.findViewById(R.id.addshelf_done_btn));
        // Saving runs off the main thread, so this waits up to 30 s, idling the main looper, until
        // the add screen finishes.
        for (int i = 0; i < 1500 && !add.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(add.isFinishing());
        // The shelf must have started the add screen for a result. Its request intent, together
        // with the add screen's result code and intent, is delivered back to the shelf, which then
        // refreshes.
        shadowOf(shelf).receiveResult(shadowOf(shelf).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
