/*
 * Covers a publisher account from sign-in to sign-out. seedServer writes the server's account,
 * book and entitlement files, and login fills the form reached from the shelf's publishers list.
 * The store screen that follows syncs categories, books and offline configuration into the
 * database, and a picked book returns to the shelf through receiveResult. Logout from the profile
 * dialog must clear the account's login, its books, the shelf and the server's login entry, while
 * the second test checks that a wrong password leaves the form open and nothing stored.
 * seedServer, pickFromStore, login and openPublisher are public helpers, so their server data and
 * waits also bind other callers.
 */
package com.zendanor.ioffline.main;

import static com.zendanor.ioffline.main.ShelfJobsTest.click;
import static com.zendanor.ioffline.main.ShelfJobsTest.launch;
import static com.zendanor.ioffline.main.ShelfJobsTest.openShelf;
import static com.zendanor.ioffline.main.ShelfJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.Category;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.activity.IoffLineShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

/** Publisher login, catalogue sync and logout, from the shelf's publishers button. */
@RunWith(RobolectricTestRunner.class)
public class RetailTest {

    @Test
    public void publisherUserLogsInSyncsAndLogsOut() throws Exception {
        seedServer();
        Application app = launch();
        IoffLineShelf shelf = openShelf(app);
        Controller db = DBControllerFactory.getDBController(2, app);

        login(shelf, "alice", "secret");
        // A successful sign-in starts IoffLineAddShelf in RETAILUSER mode.
        Intent next = AppHost.nextStarted();
        assertEquals(IoffLineAddShelf.class.getName(), next.getComponent().getClassName());
        assertEquals("RETAILUSER", next.getStringExtra("ADDSHELF_TYPE"));
        // The database now holds pub1 as logged in, under the user's name.
        Account account = db.getAccountByAccountId("pub1");
        assertTrue(account.isLoggedIn());
        assertEquals("alice", account.getUserName());

        // The first sync after a login brings the publisher's categories and the user's books.
        IoffLineAddShelf store = Robolectric.buildActivity(IoffLineAddShelf.class, next).setup().get();
        // The latest dialog after setup is the store's progress dialog, and the checks below run
        // once it has closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.await(() -> !progress.isShowing());
        assertTrue(AppHost.screen(store).contains("A Tale"));
        // The categories come in this order, Fiction then Mystery, matching the two category lines
        // of the account file.
        assertEquals("Fiction Mystery", db.getCategoriesByAccountId("pub1").stream().map(Category::getCategoryName)
                .collect(Collectors.joining(" ")));
        // The manual sync also fetches the offline configuration of the account's books.
        click(store.findViewById(R.id.ipc_sync));
        Dialog again = ShadowDialog.getLatestDialog();
        // The wait needs both the dialog closed and the config row stored, so the check below
        // never reads a missing row.
        AppHost.await(() -> !again.isShowing() && db.getOfflineConfigItem("pub1", "b1") != null);
        // pptEnabled=1 in the book's server file comes back as presentation enabled, 1.
        assertEquals(1, db.getOfflineConfigItem("pub1", "b1").getPresentationEnabled());

        // The user's pick goes onto ALL BOOKS.
        ViewGroup grid = store.findViewById(R.id.addshelf_gridview);
        // Only one book is on offer, at position 0.
        click(store.mAddShelfAdapter.getView(0, null, grid).findViewById(R.id.addshelf_item_booktemplate));
        click(store.findViewById(R.id.addshelf_done_btn));
        AppHost.await(store::isFinishing);
        // Robolectric does not deliver the store's result by itself, so it is passed to the shelf
        // here.
        shadowOf(shelf).receiveResult(next, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals("A Tale", titles(shelf));

        // Logout from the publisher's screen, opened again from the publishers list.
        openPublisher(shelf);
        next = AppHost.nextStarted();
        IoffLineAddShelf reopened = Robolectric.buildActivity(IoffLineAddShelf.class, next).setup().get();
        // Once the user is logged in, the publisher row opens the store directly, and its profile
        // button holds the logout.
        click(reopened.findViewById(R.id.ipc_profile));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.out));
        AppHost.await(reopened::isFinishing);
        assertFalse(db.getAccountByAccountId("pub1").isLoggedIn());
        // Logout removes the account's books, so b1 is gone from the database and the shelf shows
        // none.
        assertNull(db.getBookItemFromBooksTable("b1"));
        assertEquals("", titles(shelf));
        assertTrue(AppHost.screen(shelf).contains("ALL BOOKS(0)"));
        // The server keeps its state in state.properties under SERVER_DATA, and no entry starting
        // with login.pub1.alice@ may remain there.
        String state = new String(Files.readAllBytes(new File(AppHost.SERVER_DATA, "state.properties").toPath()));
        assertFalse(state, state.contains("login.pub1.alice@"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        seedServer();
        Application app = launch();
        IoffLineShelf shelf = openShelf(app);
        // The form is kept so the test can check that it is still open after the refusal.
        Dialog form = login(shelf, "alice", "wrong");
        // Waits until some toast has been shown before checking its text.
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login Failed: Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        // No activity has been started, so the store never opens.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(DBControllerFactory.getDBController(2, app).getAccountByAccountId("pub1").isLoggedIn());
    }

    public static void seedServer() throws Exception {
        AppHost.serverUrl();
        // The account's display name, which the publishers list shows, one user with her password,
        // and two categories.
        write("accounts/pub1.properties", "name=Acme Press\nuser.alice=secret\ncategory.1=0,Fiction\ncategory.2=1,Mystery\n");
        // An empty book file, which is enough for the listing.
        write("books/b1.epub", "");
        // The book's store title, its file, one category, and the presentation flag that is
        // checked after the manual sync.
        write("books/b1.properties", "title=A Tale\nformat=epub\nfile=b1.epub\ncategories=2\npptEnabled=1\n");
        // Entitles alice to b1 under pub1 for a window that covers the test run.
        write("entitlements/e1.properties", "book=b1\nuser=alice\naccount=pub1\nstart=2025-01-01\nend=2099-12-31\n");
    }

    public static void write(String path, String text) throws Exception {
        File file = new File(AppHost.SERVER_DATA, path);
        file.getParentFile().mkdirs();
        // Parents are created first, and the text is written with the platform's default charset.
        Files.write(file.toPath(), text.getBytes());
    }

    /** alice signs in from the shelf; her pick of the publisher store's first count books goes onto ALL BOOKS. */
    public static void pickFromStore(IoffLineShelf shelf, int count) throws Exception {
        login(shelf, "alice", "secret");
        Intent next = AppHost.nextStarted();
        IoffLineAddShelf store = Robolectric.buildActivity(IoffLineAddShelf.class, next).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The store must list exactly count books before anything is picked, so count has to match
        // what the server offers.
        AppHost.await(() -> !progress.isShowing() && store.mAddShelfAdapter.getCount() == count);
        ViewGroup grid = store.findViewById(R.id.addshelf_gridview);
        for (int i = 0; i < count; i++) {
            // Rows come from getView with no convertView, so click checks only the row's own
            // visibility.
            click(store.mAddShelfAdapter.getView(i, null, grid).findViewById(R.id.addshelf_item_booktemplate));
        }
        click(store.findViewById(R.id.addshelf_done_btn));
        AppHost.await(store::isFinishing);
        // The shelf gets the store's result here, since Robolectric does not return it by itself.
        shadowOf(shelf).receiveResult(next, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    /** The shelf's publishers button, the publisher from its list, then the login window's form. */
    public static Dialog login(IoffLineShelf shelf, String user, String password) throws Exception {
        openPublisher(shelf);
        // After the publisher's row is clicked, the latest dialog is the login window.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.username)).setText(user);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        // click idles the main looper, so the work the sign button posted has run before the form
        // is returned.
        click(form.findViewById(R.id.sign));
        return form;
    }

    /** The shelf's publishers button, then the publisher from its list (filled from the server's list). */
    static void openPublisher(IoffLineShelf shelf) throws Exception {
        // Each try opens a fresh publishers list. If Acme Press is not in it yet, the list is
        // dismissed and returning false asks await to try again.
        AppHost.await(() -> {
            click(shelf.findViewById(R.id.bookshelf_publishers));
            AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView rows = list.getListView();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (((TextView) row.findViewById(R.id.text1)).getText().toString().equals("Acme Press")) {
                    rows.performItemClick(row, i, i);
                    // Returns at the first match, so only one row is ever clicked.
                    return true;
                }
            }
            list.dismiss();
            return false;
        });
        // Idles after the search so the row's click has run before the caller reads the next
        // dialog or activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
