package com.zendanor.audioebookreader;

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

import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.main.common.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Audio books (J24): from the shelf the reader lists the book's tracks; play hands the track to the player service. */
@RunWith(RobolectricTestRunner.class)
public class AudioReaderTest {

    @Test
    public void audioBookFromShelfListsTracksAndPlaysTheFirst() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class)).setup();
        // a publisher account the user signed in to, and two of its audio books
        DBControllerFactory.getDBController(2, app).addAccountToAccountsTable(new Account("5", "Publisher", "",
                "http://127.0.0.1:8765/portal/5", "", "reader1", "u1", true));
        addAudioBook(app, "501", "Night Tales", true);
        addAudioBook(app, "502", "Lost Tales", false);
        IoffLineShelf shelf = Robolectric.buildActivity(IoffLineShelf.class, AppHost.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the user allows the phone-state permission the player asks for; a device grants it (and lets the player
        // service go to the foreground) only where the manifest asks for it
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.FOREGROUND_SERVICE)));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // a book whose metadata is missing closes the reader
        AudioReaderActivity lost = open(app, shelf, "Lost Tales");
        for (int i = 0; i < 100 && !lost.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Book is corrupted.Please delete it and download again...", ShadowToast.getTextOfLatestToast());

        open(app, shelf, "Night Tales");
        // the metadata is decrypted and parsed on the app's worker threads
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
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

    /**
     * A retail account's audio book as the sync and download code leave it: the book row on ALL BOOKS, and its zip
     * (metadata.xml encrypted as the reader decrypts it, the tracks) extracted by the download's ExtractEpub.
     */
    private static void addAudioBook(Application app, String id, String title, boolean metadata) throws Exception {
        BookItem book = new BookItem();
        book.setBookId(id);
        book.setAccountId("5");
        book.setBookTitle(title);
        book.setDescription(title);
        book.setBookFormat(BookItem.TYPE_AUDIOBOOK);
        book.setBookType(12);
        book.setDownloadStatus(BookItem.STATUS_DOWNLOADED);
        book.setCoverArtUrl("");
        book.setFileSize("1");
        book.setAuthor("");
        long now = System.currentTimeMillis() / 1000;
        book.setSubStartDate(Long.toString(now - 86400));
        book.setSubEndDate(Long.toString(now + 86400 * 100));
        book.setReadCount(0);

        String tracks = "<audio-book><audio-track order=\"1\" title=\"Chapter One\" file-path=\"t1.mp3\" duration=\"0:10\"/>"
                + "<audio-track order=\"2\" title=\"Chapter Two\" file-path=\"t2.mp3\" duration=\"0:20\"/></audio-book>";
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_PLACEHLD".getBytes(), "AES"),
                new IvParameterSpec(new byte[16]));
        File zip = new File(app.getCacheDir(), id + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (metadata) {
                out.putNextEntry(new ZipEntry("metadata.xml"));
                out.write(cipher.doFinal(tracks.getBytes(StandardCharsets.UTF_8)));
            }
            for (String track : new String[] { "t1.mp3", "t2.mp3" }) {
                out.putNextEntry(new ZipEntry(track));
                out.write(new byte[64]);
            }
        }
        String extracted = Utility.getExtractedBookPath(book, app);
        new ExtractEpub(extracted, zip.getPath(), app, id).read(zip.getPath());
        book.setBookStorageUri(extracted);
        AppHost.addToAllBooks(app, book);
    }
}
