package com.zendanor.audioebookreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.RetailTest;
import com.zendanor.ioffline.main.ShelfJobsTest;
import com.zendanor.ioffline.main.activity.IoffLineShelf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio books: a publisher user's audio book is served, downloaded and extracted from the shelf; the reader lists
 * its tracks; play hands the track to the player service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.JobQueue.class)
public class AudioReaderTest {

    @Test
    public void audioBookFromShelfListsTracksAndPlaysTheFirst() throws Exception {
        // a publisher's two audio books on its user's shelf at the server replacement
        AppHost.serverUrl();
        RetailTest.write("accounts/pub1.properties", "name=Acme Press\nuser.alice=secret\n");
        serveAudioBook("501", "Night Tales", true);
        serveAudioBook("502", "Lost Tales", false);
        Application app = ShelfJobsTest.launch();
        IoffLineShelf shelf = ShelfJobsTest.openShelf(app);
        // the user signs in, picks both from the publisher's store; done downloads and extracts them
        RetailTest.pickFromStore(shelf, 2);
        AppHost.runJobs();
        BookItem night = DBControllerFactory.getDBController(2, app).getBookItemFromBooksTable("501");
        assertEquals(BookItem.TYPE_AUDIOBOOK, (int) night.getBookFormat());
        assertEquals(BookItem.STATUS_DOWNLOADED, (int) night.getDownloadStatus());
        // the user allows the phone-state permission the player asks for; a device grants it (and lets the player
        // service go to the foreground) only where the manifest asks for it
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.FOREGROUND_SERVICE)));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // a book whose metadata is missing closes the reader
        AudioReaderActivity lost = open(app, shelf, "Lost Tales");
        for (int i = 0; i < 600 && !lost.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Book is corrupted.Please delete it and download again...", ShadowToast.getTextOfLatestToast());

        AudioReaderActivity reader = open(app, shelf, "Night Tales");
        // the metadata is decrypted and parsed on the app's worker threads
        RecyclerView list = null;
        for (int i = 0; i < 600 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = AudioPlayerFragment.fullScreenAudioTitle.getRootView().findViewById(R.id.audioList);
        }
        assertEquals("1 Chapter One 0:10|2 Chapter Two 0:20|", rows(list));
        assertEquals("Chapter One", AudioPlayerFragment.fullScreenAudioTitle.getText().toString());

        // a device hands the bound player the service's own binder (Robolectric a null one)
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.get().onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // a device's player takes a URL
        AudioPlayerFragment.fullScreenPlayPauseButton.performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), play.getComponent().getClassName());
        service.withIntent(play).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        String shown = "";
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            shown += n.extras.getCharSequence(Notification.EXTRA_TEXT) + "|";
        }
        // the service took the track: its notification names it
        assertTrue(shown, shown.contains("1 Chapter One|"));
        // the URL it handed the player streams the first track decrypted
        DataSource source = shadowOf(MediaPlayerService.mediaPlayer).getDataSource();
        try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
            assertArrayEquals(track("t1.mp3"), in.readAllBytes());
        }

        // the user leaves the player screen; the first track ends and the service moves on to the second by itself
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(reader);
        shadowOf(MediaPlayerService.mediaPlayer).invokeCompletionListener();
        assertEquals(2, new StorageUtil(app).loadCurrentAudioIndex(AudioReaderActivity.currentBookId));

        // its last client gone, the service still takes the play command of a media button
        service.unbind();
        assertEquals(0, shadowOf(notifications).size());
        service.withIntent(new Intent(play).setAction(MediaPlayerService.ACTION_PLAY)).startCommand(0, 2);
        assertEquals(1, shadowOf(notifications).size());
    }

    private static AudioReaderActivity open(Application app, IoffLineShelf shelf, String title) {
        for (int i = 0; i < shelf.mIofflineAdapter.getCount(); i++) {
            if (((BookItem) shelf.mIofflineAdapter.getItem(i)).getBookTitle().equals(title)) {
                shelf.mIofflineAdapter.getView(i, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview))
                        .findViewById(R.id.bookshelf_item_booktemplate).performClick();
            }
        }
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioReaderActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(AudioReaderActivity.class, open).setup().get();
    }

    /** The rows the track list shows: number, title, duration. */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        AudioAdapter adapter = (AudioAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AudioAdapter.MyViewHolder row = adapter.createViewHolder(new FrameLayout(list.getContext()), 0);
            adapter.onBindViewHolder(row, i);
            out.append(row.index.getText()).append(' ').append(row.title.getText()).append(' ')
                    .append(row.duration.getText()).append('|');
        }
        return out.toString();
    }

    /** A track's plain bytes: more than one buffer of the local server's, not a whole number of blocks. */
    private static byte[] track(String name) {
        return (name + " plays. ").repeat(1000).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * An audio book as a publisher serves it: a password-protected zip of metadata.xml (encrypted as the reader
     * decrypts it) and the tracks, on its user's shelf.
     */
    private static void serveAudioBook(String id, String title, boolean metadata) throws Exception {
        String tracks = "<audio-book><audio-track order=\"1\" title=\"Chapter One\" file-path=\"t1.mp3\" duration=\"0:10\"/>"
                + "<audio-track order=\"2\" title=\"Chapter Two\" file-path=\"t2.mp3\" duration=\"0:20\"/></audio-book>";
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_PLACEHLD".getBytes(), "AES"),
                new IvParameterSpec(new byte[16]));
        RetailTest.write("books/" + id + ".properties", "title=" + title + "\nformat=audio\nfile=" + id + ".zip\npassword=pw" + id + "\n");
        ZipFile zip = new ZipFile(new File(AppHost.SERVER_DATA, "books/" + id + ".zip"));
        ZipParameters entry = new ZipParameters();
        entry.setEncryptFiles(true);
        entry.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        entry.setPassword("pw" + id);
        entry.setSourceExternalStream(true);
        if (metadata) {
            entry.setFileNameInZip("metadata.xml");
            zip.addStream(new ByteArrayInputStream(cipher.doFinal(tracks.getBytes(StandardCharsets.UTF_8))), entry);
        }
        // the tracks encrypted with the key string the player service passes, its bytes cut to 16
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("<MP3_DECRYPTION_KEY>".getBytes(), 16), "AES"),
                new IvParameterSpec(new byte[16]));
        for (String track : new String[] { "t1.mp3", "t2.mp3" }) {
            entry.setFileNameInZip(track);
            zip.addStream(new ByteArrayInputStream(cipher.doFinal(track(track))), entry);
        }
        RetailTest.write("entitlements/e" + id + ".properties", "book=" + id + "\nuser=alice\naccount=pub1\nstart="
                + LocalDate.now().minusDays(1) + "\nend=" + LocalDate.now().plusDays(30) + "\n");
    }
}
