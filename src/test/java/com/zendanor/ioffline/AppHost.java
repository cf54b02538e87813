package com.zendanor.ioffline;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BookstoreServer;

/**
 * What a device gives the app and Robolectric does not, and the server replacement on this machine
 * (port 8765, the port the app's settings name; one per test JVM).
 */
public final class AppHost {

    public static final File SERVER_DATA = new File("target/bookstore-test-data");

    private AppHost() {
    }

    public static String serverUrl() throws Exception {
        if (System.getProperty("test.server") == null) {
            deleteTree(SERVER_DATA);
            SERVER_DATA.mkdirs();
            BookstoreServer.start(8765, SERVER_DATA);
            System.setProperty("test.server", "http://127.0.0.1:8765");
        }
        return System.getProperty("test.server");
    }

    /** The storage permissions granted, the system's sticky battery broadcast, a signed package. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        // A device creates the manifest's providers when the process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zendanor.ioffline.com.squareup.picasso");
        return app;
    }

    /** Runs the main looper until the app starts its next activity (background tasks run meanwhile). */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The texts a user sees on a screen, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
