/*
 * Drives a cold launch under Robolectric. SplashScreen is built from a launcher intent. The intent
 * it starts next is checked and then used to build IoffLineShelf, whose rendered text and a stored
 * setting are asserted. Each activity is built by hand from the intent before it, because
 * Robolectric does not start the next activity on its own.
 */
package com.zendanor.ioffline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start, as Android runs it: MyApplication, the launcher SplashScreen, then the shelf. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesShelfWithSeededShelves() throws Exception {
        // Called before device(), as in the other tests here; the URL it returns is not needed in
        // this test.
        AppHost.serverUrl();
        Application app = AppHost.device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        System.out.println("== SplashScreen shows:\n" + AppHost.screen(splash));

        // The splash's onward intent is read back instead of launched, so a wrong target fails
        // here, before the shelf is built.
        Intent next = AppHost.nextStarted();
        assertEquals(IoffLineShelf.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes an absent "Splash" extra fail this check instead of passing it.
        assertEquals(3333, next.getIntExtra("Splash", 0));
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, next).setup().get();
        // Runs the tasks queued on the main looper, so the shelf's section headings are in place
        // before its screen text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = AppHost.screen(shelf);
        System.out.println("== IoffLineShelf shows:\n" + shown);
        assertTrue(shown, shown.contains("ALL BOOKS"));
        assertTrue(shown, shown.contains("NOW READING"));
        // the settings the start stored from the app's properties read back by their key
        assertEquals("3.3.0.1", DBControllerFactory.getDBController(2, app).getSetting("application.version"));
    }
}
