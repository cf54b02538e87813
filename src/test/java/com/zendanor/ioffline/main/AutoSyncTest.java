/*
 * Sets up an account, a book whose entitlement ends in two days, and that book's EPUB on the test
 * server. It then signs in through RetailTest.pickFromStore and downloads the book. Next it
 * changes the server's data and fires the repeating alarm the shelf scheduled. The first firing
 * comes too soon after the last sync and must be skipped. After the account's last-sync time is
 * moved five hours back, a second firing must bring in the renewal and the new book. Every step is
 * observed through database reads on the Controller.
 */
package com.zendanor.ioffline.main;

import static com.zendanor.ioffline.AppHost.await;
import static com.zendanor.ioffline.main.RetailTest.pickFromStore;
import static com.zendanor.ioffline.main.RetailTest.write;
import static com.zendanor.ioffline.main.ShelfJobsTest.click;
import static com.zendanor.ioffline.main.ShelfJobsTest.launch;
import static com.zendanor.ioffline.main.ShelfJobsTest.openShelf;
import static com.zendanor.ioffline.main.ShelfJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.autosync.AutoSyncBroadcastReciever;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.sdk.webservice.download.DownloadTest;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Automatic sync: the shelf's repeating alarm re-syncs a logged-in publisher whose downloaded book ends within five days. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.JobQueue.class)
public class AutoSyncTest {

    @Test
    public void scheduledSyncBringsNewBooksAndRenewals() throws Exception {
        AppHost.serverUrl();
        write("accounts/pub1.properties", "name=Acme Press\nuser.alice=secret\n");
        write("books/s9.properties", "title=Nine\nformat=epub\nfile=s9.epub\n");
        Files.write(new File(AppHost.SERVER_DATA, "books/s9.epub").toPath(), DownloadTest.epub());
        // An end two days away falls inside the five-day window, so the book qualifies for
        // automatic sync.
        entitle("s9", LocalDate.now().plusDays(2));
        Application app = launch();
        IoffLineShelf shelf = openShelf(app);
        Controller db = DBControllerFactory.getDBController(2, app);

        // the user signs in, puts the publisher's book on the shelf and downloads it
        pickFromStore(shelf, 1);
        click(row(shelf, "Nine").findViewById(R.id.bookshelf_item_booktemplate));
        AppHost.runJobs();
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) db.getBookItemFromBooksTable("s9").getDownloadStatus());
        // The last sync time is kept as a string of seconds, as the arithmetic further down relies
        // on.
        String synced = db.getAccountByAccountId("pub1").getLastUpdated();

        // the server renews the book and adds another; the alarm the shelf set goes off within four hours of the login's sync
        entitle("s9", LocalDate.now().plusYears(1));
        write("books/s10.properties", "title=Ten\nformat=epub\nfile=s10.epub\n");
        entitle("s10", LocalDate.now().plusYears(1));
        // The shelf's alarm repeats hourly, and its PendingIntent's saved intent must target the
        // sync receiver.
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        Intent autoSync = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AutoSyncBroadcastReciever.class.getName(), autoSync.getComponent().getClassName());
        // Fired right after the login's sync, so the last-sync time is still fresh.
        AppHost.broadcast(autoSync);
        // nothing queued (a queued account is marked 4 at once), nothing synced
        assertEquals(1, (int) db.getAccountByAccountId("pub1").getSyncStatus());
        assertEquals(synced, db.getAccountByAccountId("pub1").getLastUpdated());
        assertNull(db.getBookItemFromBooksTable("s10"));

        // five hours on it syncs: the renewal and the new book come in
        Account account = db.getAccountByAccountId("pub1");
        // Subtracting 5 × 3600 = 18000 seconds makes the last sync five hours old, past the
        // four-hour gap.
        account.setLastUpdated(Long.toString(Long.parseLong(synced) - 5 * 3600));
        db.updateAccountsTable(account);
        AppHost.broadcast(autoSync);
        // The sync runs in the background, so await polls until the new book's row exists and the
        // status is back to 1.
        await(() -> db.getBookItemFromBooksTable("s10") != null && db.getAccountByAccountId("pub1").getSyncStatus() == 1);
        // The renewed end must lie more than 300 days (in seconds) past now, well beyond the old
        // two-day end; a year ahead passes.
        assertTrue(Long.parseLong(db.getBookItemFromBooksTable("s9").getSubEndDate()) > System.currentTimeMillis() / 1000 + 300 * 86400);
        assertEquals("Ten", db.getBookItemFromBooksTable("s10").getBookTitle());
    }

    private static void entitle(String book, LocalDate end) throws Exception {
        // Each book's entitlement file is named after the book plus "e", so a renewal overwrites
        // that book's single file.
        write("entitlements/" + book + "e.properties", "book=" + book + "\nuser=alice\naccount=pub1\nstart=2025-01-01\nend=" + end + "\n");
    }
}
