package com.zendanor.ioffline.commons;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.main.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J26: the app's start records its appOpen event with the common attributes (device, IP looked up, battery). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void startRecordsAppOpenWithCommonAttributes() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        AppHost.nextStarted();

        AnalyticsEvent open = AWSEvents.getInstance(app).getMobileAnalyticsManager().getEventClient().recordedEvents.stream()
                .filter(event -> event.getEventType().equals("appOpen")).findFirst().get();
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), open.attributes.get("appUUID"));
        assertEquals("reader", open.attributes.get("type"));
        // the app's outside IP look-up, answered on this machine, is kept for the next start too
        assertEquals("127.0.0.1", open.attributes.get("ip"));
        assertEquals("127.0.0.1", app.getSharedPreferences("analytics", 0).getString("ip", null));
        assertEquals(80.0, open.metrics.get("battery"), 0.001);
    }
}
