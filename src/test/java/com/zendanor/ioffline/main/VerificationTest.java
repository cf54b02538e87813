/*
 * Checks two app starts against the server at AppHost.serverUrl(). A device registered over HTTP,
 * with its endpoint and UUID written to the app's preferences, starts normally. After its UUID is
 * listed as revoked in the server's data, the next start flags app_upgrade, and the positive
 * button of the resulting dialog finishes the shelf. start() and register() are the shared steps,
 * and the preferences are written before the first start() so that SplashScreen finds them.
 */
package com.zendanor.ioffline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start verifies the device at the URL an entitlement file left, and a revoked app is sent to upgrade. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @Test
    public void startVerifiesDeviceAndRevokedAppGetsUpgrade() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // What an entitlement file's registration leaves: the endpoint in urlpersist and the device's UUID.
        String uuid = register(server);
        // The endpoint goes to the "urlpersist" preferences and the UUID to "uuid"; both are in
        // place before either start below runs.
        PersistentStorage storage = PersistentStorage.newInstance(app);
        storage.insertURLPersist(server, storage.createPreference("urlpersist").edit());
        storage.insertSinglePersist(storage.createPreference("uuid").edit(), "UUID", uuid);

        Intent shelf = start(app);
        assertFalse(shelf.getBooleanExtra("app_upgrade", false));

        // Writing the UUID into revoked.txt under the server data is the only change between the
        // two starts, so it alone must flip app_upgrade to true.
        Files.write(new File(AppHost.SERVER_DATA, "revoked.txt").toPath(), uuid.getBytes(StandardCharsets.UTF_8));
        shelf = start(app);
        assertTrue(shelf.getBooleanExtra("app_upgrade", false));
        assertEquals("notipef", shelf.getStringExtra("launch"));
        IoffLineShelf screen = Robolectric.buildActivity(IoffLineShelf.class, shelf).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the shelf showed while the looper idled; the cast fails if
        // it is not an AlertDialog.
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must end the shelf activity, not merely close the dialog.
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds the splash for a launcher start and returns the intent it started, after asserting
     * that it targets IoffLineShelf.
     */
    private static Intent start(Application app) throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        Intent next = AppHost.nextStarted();
        assertEquals(IoffLineShelf.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Posts apiKey and appDetails (appId, deviceTypeId), taken from IWebService.ipc_Constants, to
     * the register endpoint, and returns the "uuid" field of the JSON reply.
     */
    private static String register(String server) throws Exception {
        JSONObject details = new JSONObject().put("appId", IWebService.ipc_Constants.get("appId"))
                .put("deviceTypeId", IWebService.ipc_Constants.get("androidPhoneId"));
        JSONObject request = new JSONObject().put("apiKey", IWebService.ipc_Constants.get("apiKey")).put("appDetails", details);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/api/1.0/device/register").openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST carrying the body written below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the Scanner return the whole reply as a single token.
            return new JSONObject(scanner.useDelimiter("\\A").next()).getString("uuid");
        }
    }
}
