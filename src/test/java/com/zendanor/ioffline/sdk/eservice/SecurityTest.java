/*
 * Sets up a device that looks registered with the test server, with a stored server URL and a
 * UUID, while the server has no record of that UUID. It then opens a live IPEF link on that
 * device. The app must still reach the shelf, but store no book and queue no download.
 */
package com.zendanor.ioffline.sdk.eservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A device the server does not know (its stored UUID was never registered there) gets no entitlement. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void unknownDeviceIsRefusedTheBook() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        File data = AppHost.SERVER_DATA;
        new File(data, "books").mkdirs();
        new File(data, "entitlements").mkdirs();
        // A live entitlement, running from yesterday to 30 days ahead, so the refusal below can
        // only come from the device.
        Files.write(new File(data, "books/sec-b1.properties").toPath(), "title=A Tale\nformat=epub\nfile=sec-b1.epub\n".getBytes());
        Files.write(new File(data, "entitlements/sec-e1.properties").toPath(), ("book=sec-b1\nuser=reader1\nstart="
                + LocalDate.now().minusDays(1) + "\nend=" + LocalDate.now().plusDays(30) + "\ninstitution=inst1\ntype=CP\n").getBytes());
        // what a registration with this server left, but under a UUID the server has no record of
        PersistentStorage storage = PersistentStorage.newInstance(app);
        // The server URL and a UUID are stored as a registration would store them, but the
        // server's state has no device entry for this UUID.
        storage.insertURLPersist(server, storage.createPreference("urlpersist").edit());
        storage.insertSinglePersist(storage.createPreference("uuid").edit(), "UUID", "f00dfeed-0000-4000-8000-000000000000");

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(server + "/ipef/sec-e1.ipef")).setClass(app, SplashScreen.class);
        Robolectric.buildActivity(SplashScreen.class, view).setup();
        // The flow still ends on the shelf. The refusal shows only as the absent book row and the
        // absent pending download key.
        assertEquals(IoffLineShelf.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertNull(DBControllerFactory.getDBController(2, app).getBookItemFromBooksTable("sec-b1_7"));
        assertFalse(app.getSharedPreferences("pending_download_url", 0).contains("sec-b1_7"));
    }
}
