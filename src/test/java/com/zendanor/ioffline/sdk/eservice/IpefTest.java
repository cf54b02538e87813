/*
 * Opens IPEF entitlement files through SplashScreen as Android would, and checks what the app
 * stores from each one against the test server's files. entitle writes a book and an entitlement
 * to the server's data directory. open resolves and launches the VIEW intent and returns the shelf
 * intent that follows. The single test runs in order: the live entitlement registers the device
 * and stores its book, an ended one is refused, and after the server revokes the device a third
 * file is refused too.
 */
package com.zendanor.ioffline.sdk.eservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** IPEF entitlement files opened with the app: register, verify, entitlement, expiry and revocation. */
@RunWith(RobolectricTestRunner.class)
public class IpefTest {

    @Test
    public void entitlementStoresBookUnlessExpiredOrRevoked() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        LocalDate today = LocalDate.now();
        // Three entitlements: one live, one that ended two days ago, and one live whose refusal
        // below comes from revoking the device.
        entitle("ipef-live", "ipef-b1", today.minusDays(1), today.plusDays(30));
        entitle("ipef-old", "ipef-b2", today.minusDays(60), today.minusDays(2));
        entitle("ipef-cut", "ipef-b3", today.minusDays(1), today.plusDays(30));
        Controller db = DBControllerFactory.getDBController(2, app);
        // The app records each accepted book's download URL here under its stored id, so a missing
        // key shows the book was not taken.
        SharedPreferences pending = app.getSharedPreferences("pending_download_url", 0);

        // a link to the server's .ipef: downloaded, then processed; the first one registers the device
        Intent shelf = open(app, new Intent(Intent.ACTION_VIEW, Uri.parse(server + "/ipef/ipef-live.ipef"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The shelf intent marks its launch as coming from an IPEF.
        assertEquals("ipef", shelf.getStringExtra("launch"));
        PersistentStorage storage = PersistentStorage.newInstance(app);
        // The UUID that registration on the first open stored. The server keeps registered devices
        // in state.properties as device.<uuid>.
        String uuid = storage.getPersistValue(storage.createPreference("uuid"), "UUID");
        Properties state = new Properties();
        try (FileReader in = new FileReader(new File(AppHost.SERVER_DATA, "state.properties"))) {
            state.load(in);
        }
        assertNotNull("device known to the server", state.getProperty("device." + uuid));
        // The stored id is the server's book id with _7 appended, and the title comes from the
        // book's properties on the server.
        assertEquals("Book ipef-b1", db.getBookItemFromBooksTable("ipef-b1_7").getBookTitle());
        assertTrue(pending.getString("ipef-b1_7", ""), pending.getString("ipef-b1_7", "").startsWith(server + "/download/"));

        // a file whose entitlement has ended is refused
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File old = new File(dir, "old.ipef");
        try (InputStream in = new URL(server + "/ipef/ipef-old.ipef").openStream()) {
            Files.write(old.toPath(), in.readAllBytes());
        }
        // This time the file is a downloaded copy, opened by file URI with a generic MIME type
        // rather than through the server link.
        open(app, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(old), "application/octet-stream"));
        // The entitlement ended two days ago, so it is refused with a toast and leaves no book row
        // and no pending download.
        assertEquals("BookEntry is expired", ShadowToast.getTextOfLatestToast());
        assertNull(db.getBookItemFromBooksTable("ipef-b2_7"));
        assertFalse(pending.contains("ipef-b2_7"));

        // once the server revokes this device, an IPEF from a mail app (content:) leads to the upgrade path only
        Files.write(new File(AppHost.SERVER_DATA, "revoked.txt").toPath(), (uuid + "\n").getBytes());
        File cut = new File(dir, "cut.ipef");
        try (InputStream in = new URL(server + "/ipef/ipef-cut.ipef").openStream()) {
            Files.write(cut.toPath(), in.readAllBytes());
        }
        Uri cutUri = Uri.parse("content://com.example.mail.attachments/8/cut.ipef");
        // The content URI has no real provider behind it; the shadow resolver answers it with the
        // downloaded file's bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(cutUri, () -> {
            try {
                return new FileInputStream(cut);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // revoked.txt is removed even if the launch throws, so the revocation does not remain in
        // the server's data.
        try {
            shelf = open(app, new Intent(Intent.ACTION_VIEW).setDataAndType(cutUri, "application/octet-stream"));
        } finally {
            new File(AppHost.SERVER_DATA, "revoked.txt").delete();
        }
        // The shelf gets app_upgrade, no further activity is started, and the book is neither
        // stored nor queued.
        assertTrue(shelf.getBooleanExtra("app_upgrade", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(db.getBookItemFromBooksTable("ipef-b3_7"));
        assertFalse(pending.contains("ipef-b3_7"));
    }

    private static void entitle(String id, String book, LocalDate start, LocalDate end) throws IOException {
        // Writes the book and entitlement files for one title, for user reader1 of inst1 with type
        // CP. The dates are written in ISO form, as LocalDate.toString gives them.
        File data = AppHost.SERVER_DATA;
        new File(data, "books").mkdirs();
        new File(data, "entitlements").mkdirs();
        Files.write(new File(data, "books/" + book + ".properties").toPath(),
                ("title=Book " + book + "\nformat=epub\nfile=" + book + ".epub\n").getBytes());
        Files.write(new File(data, "entitlements/" + id + ".properties").toPath(), ("book=" + book
                + "\nuser=reader1\nstart=" + start + "\nend=" + end + "\ninstitution=inst1\ntype=CP\n").getBytes());
    }

    /** Hands the intent to the launcher as Android does for the app's VIEW filters; returns the shelf intent. */
    private static Intent open(Application app, Intent view) throws Exception {
        // First checks that the manifest's filters route the intent to SplashScreen. It then
        // launches it with the class set, because buildActivity starts a given class and resolves
        // nothing.
        assertEquals(SplashScreen.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(SplashScreen.class, view.setClass(app, SplashScreen.class)).setup();
        // SplashScreen must hand over to the shelf whether the file was accepted or not.
        Intent next = AppHost.nextStarted();
        assertEquals(IoffLineShelf.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
