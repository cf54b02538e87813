/*
 * Runs the library edition's services as a device would, against the local bookstore server that
 * AppHost starts. The first test writes entitlements into the server's data folder, signs an
 * institution user in and syncs. It then sends the download broadcast through the manifest's
 * receivers and runs the BookDownloadService1 they start. Its await helper polls shelf storage
 * until the item reaches status 2 or a not-found broadcast names it. The second test sends a
 * power-connected broadcast and waits for the SecurityService it starts to stop itself.
 */
package com.zendanor.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.AppHost;
import com.zendanor.iofflineCommons.security.SecurityProvider;
import com.zendanor.iofflineCommons.security.SecurityService;
import com.zendanor.iofflineCommons.security.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The library edition's services through the app's manifest: an institution user's books entitled, downloaded and
 * extracted by its download service, or refused; its security check started by its receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryServicesTest {

    @Test
    public void institutionBookIsEntitledDownloadedAndExtractedOrRefused() throws Exception {
        // serverUrl starts the server and wipes its data folder only on the first call in the JVM.
        // The files entitle writes afterwards are therefore what the server serves. The returned
        // URL uses 127.0.0.1.
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // a device lists a started service as running and has free space
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BookDownloadService1.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // The external files folder is given 100000 blocks in total, free and available, so any
        // free-space check the download makes sees room.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        // the server: reader1's books at institution inst1; one ended, one from another entitlement server
        entitle("lib-b1", "2030-12-31", null);
        // This end date is already past (start is 2020-01-01 for all three), so lib-b2's
        // entitlement has ended and its download must be refused.
        entitle("lib-b2", "2020-12-31", null);
        // The endpoint reaches the same machine under localhost instead of 127.0.0.1. The string
        // therefore differs from the server the device registered with, and that difference alone
        // triggers the refusal.
        entitle("lib-b3", "2030-12-31", server.replace("127.0.0.1", "localhost"));

        // the host starts the library as the app's splash does its own: the device's master key first
        SecurityProvider.getSecurityModule(app, SecurityProvider.MASTER_KEY).createMasterKey();
        BookstoreClient client = (BookstoreClient) BookstoreClient.getInstance(app);
        // its first start synced the catalogue from the server its settings name
        Storage storage = StorageFactory.getInstance(app).getStorage();
        assertEquals("A Tale", storage.getCatalogBook("lib-b1").getName());
        // Sign-in has to come before doSyncInstitutionBooks so the sync fetches reader1's
        // entitlements at inst1. The sync is what puts the books on the shelf that download reads
        // them from.
        client.institutionalLogin("reader1", "2", "inst1", "reader1", "Institution One");
        client.doSyncInstitutionBooks(null);
        // One created controller serves every download call; each call delivers a new start intent
        // with its own startId.
        ServiceController<BookDownloadService1> service = Robolectric.buildService(BookDownloadService1.class).create();
        // an earlier, failed attempt left part of lib-b1 in the download service's temp file
        File partial = new File(app.getExternalFilesDir(null), "Android/data/com.grupoasis.documentavet/ebooks/lib-b1.tmp");
        partial.getParentFile().mkdirs();
        // These seven bytes "partial" sit where the service keeps its temp file. If the download
        // appended to this file instead of replacing it, the stored book would begin with "pa"
        // instead of "PK", the zip signature checked below.
        Files.write(partial.toPath(), "partial".getBytes());

        ShelfItem stored = download(app, storage, service, "lib-b1", 1);
        // Status 2 shows that await stopped because the download finished, not because a not-found
        // broadcast arrived.
        assertEquals(2, stored.getDownloadStatus());
        assertTrue(new File(stored.getDownloadedFileLocation()).length() > 0);
        // the stored book is the server's file, not the stale bytes with the new body after them
        assertEquals("PK", new String(Files.readAllBytes(new File(stored.getDownloadedFileLocation()).toPath()), 0, 2, StandardCharsets.ISO_8859_1));
        // The entitlement's download URL is kept under this preference key. The redownload below
        // goes through the queue and takes its URL from here.
        assertTrue(app.getSharedPreferences("pending_download_url", 0).getString("lib-b1_7", "").startsWith(server + "/download/"));

        // deleted, then downloaded again by the library's download queue from the URL its entitlement stored
        client.deleteBook("lib-b1", stored.getDownloadedFileLocation(), false);
        // After deleteBook with false as its last argument, the shelf item stays in storage with
        // status 7 instead of being removed.
        assertEquals(7, storage.getBookshelfItem("lib-b1").getDownloadStatus());
        // addToDownloadBasket uses the library's own queue rather than the broadcast, so only
        // await is needed here.
        client.addToDownloadBasket(storage.getCatalogBook("lib-b1"));
        assertEquals(2, await(app, storage, "lib-b1").getDownloadStatus());

        // refused and not downloaded: an entitlement that has ended; an .ipef naming an entitlement server other than
        // the one the device registered with (its verify URL differs)
        for (String id : new String[] {"lib-b2", "lib-b3"}) {
            // Both refused books reuse startId 2, but each call still delivers its own intent.
            stored = download(app, storage, service, id, 2);
            assertTrue(id, told(app, id));
            // A refused book gets no stored file, so its location stays null.
            assertNull(id, stored.getDownloadedFileLocation());
        }

        // the system restarts the sticky service it killed: the start brings no intent
        assertEquals(Service.START_STICKY_COMPATIBILITY, Robolectric.buildService(BookDownloadService1.class).create().get()
                .onStartCommand(null, Service.START_FLAG_RETRY, 3));
    }

    @Test
    public void powerConnectedRunsSecurityCheckWhichKeepsAnUnrootedDevicesBooks() throws Exception {
        Application app = AppHost.device();
        // The content.opf under b1/OEBPS stands for an extracted book in the default download
        // folder. The final assertion checks it survives the check.
        File book = new File(Utility.getDefaultDownloadPath(), "b1/OEBPS/content.opf");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "<package/>".getBytes());

        // broadcast instantiates each receiver the manifest lists for ACTION_POWER_CONNECTED and
        // calls its onReceive directly. The service that receiver starts is then read from the
        // shadow.
        AppHost.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SecurityService.class.getName(), start.getComponent().getClassName());
        SecurityService service = Robolectric.buildService(SecurityService.class, start).create().startCommand(0, 1).get();
        // Waits at most 600 × 50 ms = 30 s; the loop only sleeps and never idles the main looper.
        for (int i = 0; i < 600 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(book.exists());
    }

    /** The shelf's download of a synced book: the library's download intent, delivered to the manifest's receivers. */
    private static ShelfItem download(Application app, Storage storage, ServiceController<BookDownloadService1> service,
            String id, int startId) throws Exception {
        // The ShelfItem itself travels in the "book.id" extra, the same object the sync stored.
        AppHost.broadcast(new Intent(Constants.INTENT_DOWNLOAD_BOOK).putExtra("book.id", storage.getBookshelfItem(id)));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BookDownloadService1.class.getName(), start.getComponent().getClassName());
        // withIntent swaps the start intent on the shared controller before delivering
        // startCommand.
        service.withIntent(start).startCommand(0, startId);
        return await(app, storage, id);
    }

    static ShelfItem await(Application app, Storage storage, String id) throws InterruptedException {
        // Ends on status 2, on a not-found broadcast for this id, or after 600 rounds. Each round
        // advances the main looper's clock by 100 ms and sleeps 50 ms so worker threads progress.
        // On timeout it returns the item as it stands, and the caller's assertions fail.
        for (int i = 0; i < 600 && storage.getBookshelfItem(id).getDownloadStatus() != 2 && !told(app, id); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return storage.getBookshelfItem(id);
    }

    private static boolean told(Application app, String id) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // getBroadcastIntents keeps every broadcast sent so far. Matching on ItemId keeps one
            // book's refusal from satisfying another book's check.
            if (Constants.INTENT_URL_NOT_FOUND.equals(sent.getAction()) && id.equals(sent.getStringExtra("ItemId"))) {
                return true;
            }
        }
        return false;
    }

    private static void entitle(String book, String end, String endpoint) throws Exception {
        File data = AppHost.SERVER_DATA;
        new File(data, "books").mkdirs();
        new File(data, "entitlements").mkdirs();
        // Every book gets the same epub, whose identifier and title are lib-b1 and "A Tale"; only
        // the file name differs.
        writeEpub(new File(data, "books/" + book + ".epub"));
        Files.write(new File(data, "books/" + book + ".properties").toPath(),
                ("title=A Tale\nformat=epub\nfile=" + book + ".epub\n").getBytes());
        // The endpoint line is written only when one is given, so lib-b1 and lib-b2 use the server
        // the device registered with.
        Files.write(new File(data, "entitlements/" + book + ".properties").toPath(), ("book=" + book + "\nuser=reader1\nstart=2020-01-01\nend="
                + end + "\ninstitution=inst1\nsite=site1\ntype=CP\n" + (endpoint == null ? "" : "endpoint=" + endpoint + "\n")).getBytes());
    }

    static void writeEpub(File file) throws Exception {
        String[][] entries = {{"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
            {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>A Tale</dc:title><dc:identifier id=\"uid\">lib-b1</dc:identifier></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>"},
            {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                + "<navMap><navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"one.xhtml\"/></navPoint></navMap></ncx>"},
            {"OEBPS/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Once upon a time.</p></body></html>"}};
        // "mimetype" is written first, and container.xml points at OEBPS/content.opf. Entries use
        // ZipOutputStream's default compression.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
