/*
 * Hosts the audio player screen. On creation it reads book and user details from the launch
 * intent, saves them through StorageUtil, copies the stored values into AudioReaderConstants, and
 * adds one AudioPlayerFragment. A launch from the playback notification skips the intent details
 * and reuses the static currentBookId instead. Pressing back tears playback down: it collapses the
 * fragment's titles, stops phone-state listening, removes notifications, resets the stored
 * play-button tag, and stops the media player and the player service.
 */
package com.zendanor.audioebookreader;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class AudioReaderActivity extends AppCompatActivity {

    public String userId, databaseName, booktitle, bookImage, accountId;
    private static final String TAG = "AudioReaderActivity";
    /**
     * Static so other classes can read them. currentBookId keeps its value for the life of the
     * process, which lets a notification launch restore bookId.
     */
    public static int bookId = 0, currentBookId = 0, currentTempBookId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        this.setTheme(R.style.AudioTheme);
        super.onCreate(savedInstanceState);
        StorageUtil storageUtil = new StorageUtil(AudioReaderActivity.this);
        if (getIntent().getExtras() != null) {
            boolean isNotification = getIntent().getExtras().getBoolean("fromNotification");
            Log.d("@@@@", "AudioReaderActivity fromNotification...." + isNotification);
            // The screen is locked to portrait only when the portrait_only boolean resource is
            // true.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (isNotification) {
                Log.d(TAG, "AudioReaderActivity fromNotification....");
                bookId = currentBookId;
            } else {
                Log.d("@@@@", "AudioReaderActivity else part....");
                databaseName = getIntent().getExtras().getString(AudioReaderConstants.DB_NAME);
                // A missing BOOK_ID extra defaults to 0. The database name is read under the
                // DB_NAME key.
                bookId = getIntent().getExtras().getInt(AudioReaderConstants.BOOK_ID, 0);
                userId = getIntent().getExtras().getString(AudioReaderConstants.USER_ID);
                booktitle = getIntent().getExtras().getString(AudioReaderConstants.BOOK_TITLE);
                bookImage = getIntent().getExtras().getString(AudioReaderConstants.IMAGE_URL);
                accountId = getIntent().getExtras().getString(AudioReaderConstants.USER_ACCOUNT_ID);
                //For bookmarking
                storageUtil.storeBookId(bookId);
                storageUtil.storeUserId(userId);
                //For bookmarking
                storageUtil.storeDBname(databaseName);
                storageUtil.storeBookTitle(booktitle, bookId);
                //For bookmarking
                storageUtil.storeBookImageUrl(bookImage, bookId);
                storageUtil.storeUserAccountId(accountId, bookId);
                AudioPlayerFragment.playerItem = "Player";
                AudioPlayerFragment.currentTab = AudioPlayerFragment.playerItem;
                currentBookId = bookId;
            }
        } else {
            Log.d("@@@@", "AudioReaderActivity super else ....");
            // Without extras, finish is requested, but the rest of onCreate still runs.
            finish();
        }

        //For bookmarking
        AudioReaderConstants.bookId = storageUtil.loadBookId(bookId);
        AudioReaderConstants.userId = storageUtil.loadUserId();
        AudioReaderConstants.dbName = storageUtil.loadDBname();

        // Adds the fragment only when the content container is empty, so recreation after a
        // configuration change does not stack a second copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new AudioPlayerFragment(), "audioPlayerFragment")
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Multiplies by the system display density and truncates. At density 2.0, 24 dp gives 48 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onBackPressed() {
        AudioPlayerFragment audioPlayerFragment = (AudioPlayerFragment) getSupportFragmentManager().findFragmentByTag("audioPlayerFragment");
        if (audioPlayerFragment != null) {
            audioPlayerFragment.resetShowMore();
        }
        Log.v("Audio", "on Back pressed");
        // LISTEN_NONE unregisters the service's phone-state listener. The call is guarded because
        // the static field may still be null.
        if (MediaPlayerService.phoneStateListener != null) {
            MediaPlayerService.telephonyManager.listen(MediaPlayerService.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        removeNotification();

        //For bookmarking --
        StorageUtil storage = new StorageUtil(getApplicationContext());
        //Reset the stored tag of "fullScreenPlayPauseButton"
        storage.storeFullScreenPlayPauseButtonTag(3, bookId);

        // Stops the player only if it is playing, then asks the service to stop itself, before the
        // default back handling runs.
        if (MediaPlayerService.mediaPlayer != null && MediaPlayerService.mediaPlayer.isPlaying()) {
            MediaPlayerService.mediaPlayer.stop();
        }
        if (AudioPlayerFragment.player != null) {
            AudioPlayerFragment.player.stopSelf();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels id 101 and the service's notification id, then every notification of the app. On
     * Android O and later it also deletes the playback channel, since channels exist only from
     * that version.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
        notificationManager.cancel(MediaPlayerService.AUDIO_NOTIFICATION_ID);
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("media_playback_channel");
        }
    }
}
