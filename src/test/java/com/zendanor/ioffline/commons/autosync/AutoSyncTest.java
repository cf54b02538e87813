package com.zendanor.ioffline.commons.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Automatic sync (J9): the auto-sync broadcast re-syncs a logged-in publisher whose downloaded book ends within five days. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest {

    @Test
    public void expiringBookIsRenewedFromTheServer() throws Exception {
        AppHost.serverUrl();
        write("accounts/pub9.properties", "name=Nine Press\nuser.alice=secret\n");
        write("books/s9.epub", "");
        write("books/s9.properties", "title=Nine\nformat=epub\nfile=s9.epub\n");
        write("entitlements/s9e.properties", "book=s9\nuser=alice\naccount=pub9\nstart=2025-01-01\nend=" + LocalDate.now().plusYears(1) + "\n");
        Application app = AppHost.device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        Controller db = DBControllerFactory.getDBController(2, app);

        // the user signs in to the publisher from the shelf's publishers list
        AppHost.await(() -> {
            shelf.findViewById(R.id.bookshelf_publishers).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if ("pub9".equals(((Account) rows.getAdapter().getItem(i)).getAccountId())) {
                    rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                    return true;
                }
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.username)).setText("alice");
        ((EditText) form.findViewById(R.id.password)).setText("secret");
        form.findViewById(R.id.sign).performClick();
        AppHost.await(() -> db.getAccountByAccountId("pub9").isLoggedIn());

        // as an earlier session left it: its book downloaded and ending in two days, the account synced an hour ago
        long now = System.currentTimeMillis() / 1000;
        BookItem book = new BookItem();
        book.setBookId("s9");
        book.setAccountId("pub9");
        book.setBookTitle("Nine");
        book.setBookFormat(BookItem.TYPE_EPUB);
        book.setBookType(BookItem.BOOK_TYPE_RETAIL);
        book.setDownloadStatus(BookItem.STATUS_DOWNLOADED);
        book.setCoverArtUrl("");
        book.setFileSize("1");
        book.setAuthor("");
        book.setSubStartDate(Long.toString(now - 100 * 86400));
        book.setSubEndDate(Long.toString(now + 2 * 86400));
        db.addBookToBooksTable(book);
        synced(db, now - 3600);
        // within four hours of the last sync the broadcast queues nothing (a queued account is marked 4 at once)
        AppHost.broadcast(new Intent(app, AutoSyncBroadcastReciever.class));
        assertEquals(1, (int) db.getAccountByAccountId("pub9").getSyncStatus());

        synced(db, now - 5 * 3600);
        AppHost.broadcast(new Intent(app, AutoSyncBroadcastReciever.class));
        AppHost.await(() -> !Long.toString(now - 5 * 3600).equals(db.getAccountByAccountId("pub9").getLastUpdated()));
        assertEquals(1, (int) db.getAccountByAccountId("pub9").getSyncStatus());
        assertTrue(Long.parseLong(db.getBookItemFromBooksTable("s9").getSubEndDate()) > now + 300 * 86400);
    }

    private static void synced(Controller db, long when) {
        Account account = db.getAccountByAccountId("pub9");
        account.setSyncStatus(1);
        account.setLastUpdated(Long.toString(when));
        db.updateAccountsTable(account);
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(AppHost.SERVER_DATA, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

}
