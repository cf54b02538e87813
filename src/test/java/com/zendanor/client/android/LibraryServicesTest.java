package com.zendanor.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.receiver.DownloadReceiver;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.AppnameProvider;
import com.zendanor.client.android.bsa.provider.EbookBaseColumns;
import com.zendanor.ioffline.AppHost;
import com.zendanor.iofflineCommons.security.SecurityProvider;
import com.zendanor.iofflineCommons.security.SecurityService;
import com.zendanor.iofflineCommons.security.USBConnectReciever;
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

/** The library edition's services: an institution's book downloaded through its entitlement; the security check. */
@RunWith(RobolectricTestRunner.class)
public class LibraryServicesTest {

    private static final String DOWNLOAD_BOOK = "com.zendanor.ebindia.android.bookstore.downloadbook";
    private static final String URL_NOT_FOUND = "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound";

    @Test
    public void institutionBookIsEntitledDownloadedAndExtractedOrRefused() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // a library's manifest is not merged: its provider and receiver are set up as its code names them
        Robolectric.setupContentProvider(AppnameProvider.class, EbookBaseColumns.AUTHORITY);
        app.registerReceiver(new DownloadReceiver(), new IntentFilter(DOWNLOAD_BOOK));
        // a device lists a started service as running and has free space
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BookDownloadService1.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        // the server: two books; the second one is entitled to another reader
        entitle("lib-b1", "reader1");
        entitle("lib-b2", "reader2");

        // the host starts the library as the app's splash does its own: the device's master key first
        SecurityProvider.getSecurityModule(app, SecurityProvider.MASTER_KEY).createMasterKey();
        BookstoreClient client = (BookstoreClient) BookstoreClient.getInstance(app);
        // its first start synced the catalogue from the server its settings name
        Storage storage = StorageFactory.getInstance(app).getStorage();
        assertEquals("A Tale", storage.getCatalogBook("lib-b1").getName());
        client.institutionalLogin("reader1", "2", "inst1", "reader1", "Institution One");
        ServiceController<BookDownloadService1> service = Robolectric.buildService(BookDownloadService1.class).create();

        ShelfItem stored = download(app, storage, service, server, "lib-b1", 1);
        assertEquals(2, stored.getDownloadStatus());
        assertTrue(new File(stored.getDownloadedFileLocation()).length() > 0);
        assertTrue(app.getSharedPreferences("pending_download_url", 0).getString("lib-b1_7", "").startsWith(server + "/download/"));

        // no entitlement for this reader: nothing is downloaded, the book stays to be downloaded and the shelf is told
        stored = download(app, storage, service, server, "lib-b2", 2);
        assertTrue(told(app, "lib-b2"));
        assertEquals(7, stored.getDownloadStatus());
        assertNull(stored.getDownloadedFileLocation());
    }

    @Test
    public void powerConnectedRunsSecurityCheckWhichKeepsAnUnrootedDevicesBooks() throws Exception {
        Application app = AppHost.device();
        File book = new File(Utility.getDefaultDownloadPath(), "b1/OEBPS/content.opf");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "<package/>".getBytes());
        USBConnectReciever receiver = new USBConnectReciever();

        receiver.onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(shadowOf(app).getNextStartedService());
        receiver.onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SecurityService.class.getName(), start.getComponent().getClassName());
        SecurityService service = Robolectric.buildService(SecurityService.class, start).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(book.exists());
    }

    /** The institution's shelf as its sync leaves it (the book, where its entitlement is asked for), then its download. */
    private static ShelfItem download(Application app, Storage storage, ServiceController<BookDownloadService1> service,
            String server, String id, int startId) throws Exception {
        ShelfItem book = new ShelfItem();
        book.setId(id);
        book.setName("A Tale");
        book.setFormat(7);
        book.setDownloadStatus(7);
        book.setUserId("reader1");
        book.setInstitutionID("inst1");
        storage.addBookshelfBooks(Collections.singletonList(book));
        storage.addIpeftoBook(id, server + "/entitlement/getpreentitlementfile", "site1");

        app.sendBroadcast(new Intent(DOWNLOAD_BOOK).putExtra("book.id", storage.getBookshelfItem(id)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BookDownloadService1.class.getName(), start.getComponent().getClassName());
        service.withIntent(start).startCommand(0, startId);
        for (int i = 0; i < 300 && storage.getBookshelfItem(id).getDownloadStatus() != 2 && !told(app, id); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return storage.getBookshelfItem(id);
    }

    private static boolean told(Application app, String id) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (URL_NOT_FOUND.equals(sent.getAction()) && id.equals(sent.getStringExtra("ItemId"))) {
                return true;
            }
        }
        return false;
    }

    private static void entitle(String book, String user) throws Exception {
        File data = AppHost.SERVER_DATA;
        new File(data, "books").mkdirs();
        new File(data, "entitlements").mkdirs();
        writeEpub(new File(data, "books/" + book + ".epub"));
        Files.write(new File(data, "books/" + book + ".properties").toPath(),
                ("title=A Tale\nformat=epub\nfile=" + book + ".epub\n").getBytes());
        Files.write(new File(data, "entitlements/" + book + ".properties").toPath(), ("book=" + book + "\nuser=" + user
                + "\nstart=2025-01-01\nend=2099-12-31\ninstitution=inst1\ntype=CP\n").getBytes());
    }

    private static void writeEpub(File file) throws Exception {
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
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
