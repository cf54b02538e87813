package com.zendanor.ioffline.sdk.eservice.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Dropbox import (J12) from the shelf's publishers list: without a Dropbox sign-in nothing is linked or opened. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Test
    public void withoutSignInDropboxStaysUnlinked() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        ActivityController<IoffLineShelf> controller = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup();
        IoffLineShelf shelf = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        shelf.findViewById(R.id.bookshelf_publishers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int dropbox = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("-37".equals(((Account) rows.getAdapter().getItem(i)).getAccountId())) {
                dropbox = i;
            }
        }
        rows.performItemClick(rows.getAdapter().getView(dropbox, null, rows), dropbox, dropbox);
        shadowOf(Looper.getMainLooper()).idle();
        // back on the shelf from the sign-in the session could not give: no import screen, no stored link
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new Dropbox(app).getLoggedIn());
        assertEquals(0, app.getSharedPreferences("prefs", 0).getAll().size());
    }
}
