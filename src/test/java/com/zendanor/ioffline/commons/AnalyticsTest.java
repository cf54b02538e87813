/*
 * Runs the reader app from its splash screen through shelf and reader under Robolectric and checks
 * the analytics it records. AWSEvents keeps the common attributes. event reads them back from the
 * event client's recorded list, newest first. contentView reads KinesisRecorder's saved or
 * submitted lists under the recorder's lock. The order is required: the IP stays at its initial
 * value until a connectivity broadcast arrives with a network up, and the counter report exists
 * only after runJobs has downloaded the entitled book and EPUBReader has opened it.
 */
package com.zendanor.ioffline.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.parser.epub.ExtractEpubTest;
import com.zendanor.ioffline.sdk.awsccr5.AWSCCR5KinesisRecord;
import com.zendanor.ioffline.sdk.awsccr5.SubmitKinesisIntentService;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The events' common attributes (device, IP looked up on a connectivity change, battery); a CP book's counter reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.JobQueue.class)
public class AnalyticsTest {

    @Test
    public void connectivityChangeSetsTheIpAndCpReadingIsReported() throws Exception {
        String server = AppHost.serverUrl();
        Application app = AppHost.device();
        // A fixed ANDROID_ID lets appUUID be compared with a known string.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c3b7d2e41");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the launch see no connection, so no IP look-up starts.
        shadowOf(network).setActiveNetworkInfo(null);

        // started offline: no IP look-up yet
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreen.class)).setup();
        // nextStarted idles the main looper until the splash starts its next activity, and the
        // shelf is built from that intent.
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        AnalyticsEvent open = event(app, "appOpen");
        assertEquals("5e1f0a9c3b7d2e41", open.attributes.get("appUUID"));
        assertEquals("reader", open.attributes.get("type"));
        // "ip" is the attribute's value before any look-up stores an answer; the await below waits
        // for it to change.
        assertEquals("ip", open.attributes.get("ip"));
        // The sticky battery broadcast from AppHost.device carries level 80 of scale 100, giving
        // 80 / 100 × 100 = 80.
        assertEquals(80.0, open.metrics.get("battery"), 0.001);

        // the network comes up: the system's broadcast has the app look its IP up, which the next event carries
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the receiver returns at once; the answer is stored when the look-up ends
        AppHost.await(() -> !AWSEvents.getInstance(app).getIp().equals("ip"));
        // the user touches the shelves pane's add-shelf row
        ListView shelves = shelf.findViewById(R.id.shelf_listview);
        // The row's view comes straight from the adapter at position 2. A single touch-down at
        // (10, 10) is enough to record shelfAdd.
        View addShelf = shelf.shelfItemListAdapter.getView(2, null, shelves);
        long now = SystemClock.uptimeMillis();
        addShelf.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The look-up's answer is the loopback address as the local server sees it.
        assertEquals("127.0.0.1", event(app, "shelfAdd").attributes.get("ip"));

        // an institutional book: entitled, downloaded and opened; its reader's counter report is recorded and submitted
        write("books/an-b1.epub", ExtractEpubTest.epub(true));
        write("books/an-b1.properties", "title=A Tale\nformat=epub\nfile=an-b1.epub\n".getBytes());
        // Start yesterday and end thirty days ahead keep the entitlement current on any run date.
        // type=CP marks the book whose reading is counted.
        write("entitlements/an-e1.properties", ("book=an-b1\nuser=reader1\nstart=" + LocalDate.now().minusDays(1) + "\nend="
                + LocalDate.now().plusDays(30) + "\ninstitution=inst1\ntype=CP\n").getBytes());
        // A VIEW intent for the server's .ipef URL of an-e1 opens the app on that entitlement.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(server + "/ipef/an-e1.ipef"))
                .setClass(app, SplashScreen.class)).setup();
        shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        // runJobs performs the work the app enqueued, downloading and extracting the book before
        // the shelf is clicked.
        AppHost.runJobs();
        shelf.mIofflineAdapter.getView(0, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview))
                .findViewById(R.id.bookshelf_item_booktemplate).performClick();
        // ReaderActivity starts EPUBReader, whose opening of the book records the contentView
        // report.
        Robolectric.buildActivity(ReaderActivity.class, AppHost.nextStarted()).setup();
        Robolectric.buildActivity(EPUBReader.class, AppHost.nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        KinesisRecorder recorder = AWSCCR5KinesisRecord.kinesisRecorder;
        String report = contentView(recorder, recorder.savedRecords);
        JSONObject attributes = new JSONObject(report).getJSONObject("attributes");
        assertEquals("an-b1_7", attributes.getString("bookId"));
        assertEquals("inst1", attributes.getString("institutionId"));
        assertEquals("reader1", attributes.getString("userId"));
        // Every started service must be the submit service; the loop drains them all, each with
        // startId 1.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(SubmitKinesisIntentService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(SubmitKinesisIntentService.class, started).create().startCommand(0, 1);
        }
        // Submission happens off the test thread, so this only sleeps, for up to 30 s.
        for (int i = 0; i < 600 && recorder.submittedRecords.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The submitted contentView record must equal the saved one exactly.
        assertEquals(report, contentView(recorder, recorder.submittedRecords));
    }

    /** The services' worker threads add records while this reads: it reads under the recorder's lock. */
    private static String contentView(KinesisRecorder recorder, List<String[]> records) throws Exception {
        // Worker threads add records while this loop reads; holding the recorder's monitor keeps
        // the list from changing under the iteration.
        synchronized (recorder) {
            for (String[] record : records) {
                if (new JSONObject(record[1]).getString("event_type").equals("contentView")) {
                    return record[1];
                }
            }
        }
        throw new AssertionError("no contentView record");
    }

    private static void write(String path, byte[] data) throws Exception {
        File file = new File(AppHost.SERVER_DATA, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static AnalyticsEvent event(Application app, String type) {
        List<AnalyticsEvent> events = AWSEvents.getInstance(app).getMobileAnalyticsManager().getEventClient().recordedEvents;
        // Walking from the end returns the newest event of the type, so repeated types give the
        // latest attributes.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getEventType().equals(type)) {
                return events.get(i);
            }
        }
        throw new AssertionError("no " + type + " event");
    }
}
