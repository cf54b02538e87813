package com.zendanor.audioebookreader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

public class MediaPlayerService extends Service implements MediaPlayer
        .OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Action strings carried by the service intents that playbackAction wraps in notification
     * PendingIntents; handleIncomingActions matches them case-insensitively. playbackAction builds
     * only the play, pause, next and previous ones, while stop and toggle are matched in
     * handleIncomingActions as well.
     */
    public static final String ACTION_PLAY = "com.grupoasis.documentavet" +
            ".audioplayer.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.grupoasis.documentavet" +
            ".audioplayer.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "com.grupoasis.documentavet" +
            ".audioplayer.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.grupoasis.documentavet" +
            ".audioplayer.ACTION_NEXT";
    public static final String ACTION_STOP = "com.grupoasis.documentavet" +
            ".audioplayer.ACTION_STOP";
    public static final String ACTION_TOGGLE_PAUSE = "com.grupoasis" +
            ".documentavet.audioplayer.ACTION_TOGGLE_PAUSE";
    /**
     * Broadcast actions the service sends to tell the UI what it changed: play/pause carries a
     * boolean "play" extra, next and previous carry nothing, and the duration one asks the
     * receiver to save the current position when the displayed book is the playing book.
     */
    public static final String Broadcast_NOTIF_PLAY_PAUSE = "com.grupoasis" +
            ".documentavet.audioplayer.notifPlayPause";
    public static final String Broadcast_NOTIF_NEXT = "com.grupoasis" +
            ".documentavet.audioplayer.notifnext";
    public static final String Broadcast_NOTIF_PREVIOUS = "com.grupoasis" +
            ".documentavet.audioplayer.notifprevious";
    public static final String Broadcast_NOTIF_UPDATE_CURRENT_DURATION =
            "com.grupoasis.documentavet.audioplayer" +
                    ".notifUpdateCurrentPlayedDuration";
    /**
     * One channel id serves both the low-importance foreground channel from createChannel and the
     * media channel created in buildNotification; removeNotification deletes it on Android O and
     * later, and the next build creates it again.
     */
    public static final String CHANNEL_ID = "media_playback_channel";
    /**
     * Id of the media-control notification that buildNotification posts and replaces on each
     * rebuild; removeNotification cancels it.
     */
    public static final int NOTIFICATION_ID = 101;
    /**
     * Foreground notification id, fixed when the class loads as the clock's milliseconds modulo
     * 10000, so it lies in 0..9999; a reading ending in 04321 gives 4321. Unless the remainder
     * happens to be 101 it differs from NOTIFICATION_ID, so the foreground notification and the
     * media notification are separate entries.
     */
    public static int AUDIO_NOTIFICATION_ID = (int) (System.currentTimeMillis
            () % 10000);
    /**
     * Folder prefix rebuilt by initMediaPlayer for every track as basePath/accountId/bookId/, to
     * which the track's file path is appended.
     */
    public String DEFAULT_PATH = "";
    /**
     * Static so that onDestroy and onTaskRemoved can remove the subscription that
     * callStateListener installs; both fields are set together when the service is created.
     */
    public static TelephonyManager telephonyManager;
    public static PhoneStateListener phoneStateListener;
    /**
     * Table name read only by playMedia; the other queries in this class spell out AudioMetaData
     * directly, so renaming the table means changing both.
     */
    public String AUDIO_METADATA_TABLE_NAME = "AudioMetaData";
    /**
     * Mirrors the last status passed to buildNotification rather than the player itself: PLAYING
     * sets it true, PAUSED false. It decides whether the notification is ongoing and which way
     * ACTION_TOGGLE_PAUSE goes.
     */
    public boolean isPlaying = false;
    /**
     * Created in onStartCommand; buildNotification, initMediaPlayer, playMedia and the duration
     * updaters dereference it, so they need a start command to have run first.
     */
    StorageUtil storage;
    private final String TAG = getClass().getSimpleName();
    /**
     * Handed to every binding client; getService on it returns this instance.
     */
    private final IBinder iBinder = new LocalBinder();
    private MediaSessionManager mediaSessionManager;
    /**
     * Created by initMediaSession and released in onUnbind; its token links the media notification
     * to it.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Taken from the session's controller; calls on it are delivered to the session callback in
     * initMediaSession. It stays null until the first session is built, which is why several
     * callers fall back to calling skipToNext, pauseMedia or resumeMedia directly.
     */
    private MediaControllerCompat.TransportControls transportControls;
    private Audio activeAudio; //an object on the currently playing audio
    /**
     * Track list of the playing book. onStartCommand fills it from storage; skipToNext,
     * skipToPrevious and buildNotification replace it through loadAudioFromDB or
     * loadBookmarkFromDB, which return it unchanged when their query finds no rows.
     */
    private ArrayList<Audio> audioList;
    /**
     * Millisecond position resumeMedia seeks to; set by pauseMedia, the forward and backward
     * receivers and setResumePosition, and reset to 0 when a track completes.
     */
    private int resumePosition;
    private AudioManager audioManager;
    /**
     * Holds the current track's orderNumber, not a list position: every lookup compares it with
     * getOrderNumber. -1 means nothing has been loaded yet.
     */
    private int audioIndex = -1;
    /**
     * Set when a ringing or active call pauses playback, so that returning to idle resumes only in
     * that case.
     */
    private boolean ongoingCall = false;
    /**
     * Set only by a transient focus loss that actually paused the player, so regaining focus
     * restarts playback only after that kind of pause, not after a user pause or a long focus
     * loss.
     */
    private boolean pausedByFocusLoss = false;

    /**
     * Step used by the forward receiver, which clamps the target to the track duration.
     */
    private int seekForwardTime = 15000; //millisec
    /**
     * Step used by the backward receiver, which clamps the target at 0.
     */
    private int seekBackwardTime = 15000; //millisec

    /**
     * One-shot flags read by the duration updaters: when set they write progress 100 with position
     * 0 instead of reading the player, then clear themselves. The completion listener sets
     * completeListener before advancing and lastTrackPlayed after the book's last track.
     */
    private boolean completeListener = false;
    private boolean lastTrackPlayed = false;

 //MediaPlayer instance
    public static MediaPlayer mediaPlayer;

    /**
     * onCreate runs once per service instance, so the phone listener and the receivers registered
     * here stay active for the instance's whole life, however many start commands or binds follow.
     */
    @Override
/**
 * Called by the Android system when a Service is first created
 */
    public void onCreate() {
        super.onCreate();
        //perform one-time setup procedures
        //Manage incoming phone calls during playback.
        // Pause MediaPlayer on incoming call,
        //Resume on hang up.
        callStateListener();
        //ACTION_AUDIO_BECOMING_NOISY -- change in audio outputs
        registerBecomingNoisyReceiver();
        //Listen for new Audio to play -- BroadcastReceiver
        register_playNewAudio();
        register_playNextAudio();
        register_playPauseAudio();
        register_playPreviousAudio();
        register_forwardAudio();
        register_backwardAudio();
        registerCancelNotification();
        register_updateCurrentPlayedDuration();

        // On Android O and later the service enters foreground state straight away with the
        // generic notification under AUDIO_NOTIFICATION_ID, before any track is loaded; older
        // versions skip foreground state here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(AUDIO_NOTIFICATION_ID, getNotification());
        }
    }

    /**
     * Builds the plain low-priority "running in background" notification used only for the
     * foreground state; it carries no playback actions.
     */
    private Notification getNotification() {

        // Channels exist only from Android O; below that an empty channel id is passed and the
        // platform ignores it.
        String channel = Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.O ? createChannel() : "";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.app_icon) // notification icon
                .setColor(getResources().getColor(R.color.seekbar_progress))
                // notification
                // icon background color
                .setContentTitle("Reader running in background") // title for
                // notification
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory("service")
                .setAutoCancel(true);
        return mBuilder.build();
    }

    /**
     * Creates or refreshes the low-importance channel under CHANNEL_ID and returns that id for the
     * builder. When no NotificationManager is available it requests a stop, yet still returns the
     * id.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelName = "ebooks024";

        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, channelName,
                        NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            stopSelf();
        }

        return CHANNEL_ID;
    }

    /**
     * The system calls this method when an activity, requests the service be
     * started
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Loads the playing book's track list and its stored current order number, then takes as
        // activeAudio the first track whose orderNumber equals it; with orders 1, 2, 3 and a
        // stored 2 the second track is chosen. A NullPointerException anywhere in this block
        // requests a stop instead of crashing the service.
        try {
            storage = new StorageUtil(getApplicationContext());
            audioList = storage.loadAudio(AudioReaderActivity.currentBookId);
            audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);

            Log.v("Media service:", "audioId" + audioIndex);


            for (int i = 0; i <= audioList.size() - 1; i++) {
                // The guard is checked on every pass: a stored -1, or a value above the list size,
                // requests a stop rather than matching. stopSelf does not return from this method,
                // so the steps below still run.
                if (audioIndex != -1 && audioIndex <= audioList.size()) {
                    if (audioList.get(i).getOrderNumber() == audioIndex) {
                        activeAudio = audioList.get(i);
                        Log.v("Media service:",
                                "@audioId" + activeAudio.getOrderNumber());
                        break;
                    }
                } else {
                    //invalid audio index was passed
                    stopSelf();
                }
            }

        } catch (NullPointerException e) {
            stopSelf();
        }

        //Request audio focus
        if (!requestAudioFocus()) {
            //Could not gain focus
            stopSelf();
        }

        // On Lollipop and later a null mediaSessionManager means no session exists yet, either on
        // the first start or after onUnbind cleared it, so the session and the player are set up
        // and a paused notification is posted; later starts go straight on to
        // handleIncomingActions. Any exception during setup requests a stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSessionManager == null) {
                Log.d(TAG, "mediaSessionManager  null");
                try {
                    initMediaSession(getApplicationContext());
                    initMediaPlayer(getApplicationContext());

                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
                // Posted after setup whether or not setup threw.
                buildNotification(PlaybackStatus.PAUSED);
            }
        } else {
            if (mediaPlayer == null) {
                initMediaPlayer(getApplicationContext());
            }
        }

        //Handle Intent action from MediaSession.TransportControls
        handleIncomingActions(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients in the same process get this instance through the binder's getService and call
        // its public methods directly.
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releasing the session when the last client unbinds also removes the notification while
        // the service may still be running; the next start command sets the session up again.
        if (mediaSession != null) {
            mediaSession.release();
            mediaSessionManager = null;
            removeNotification();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        // The player is released and the static field is cleared.
        if (mediaPlayer != null) {
            stopMedia();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // removeAudioFocus uses the AudioManager stored by requestAudioFocus, so it depends on a
        // start command having requested focus earlier.
        removeAudioFocus();
        //Disable the PhoneStateListener
        if (phoneStateListener != null) {
            // LISTEN_NONE removes the call-state subscription made in callStateListener.
            telephonyManager.listen(phoneStateListener, PhoneStateListener
                    .LISTEN_NONE);
        }

        removeNotification();
        //unregister BroadcastReceivers
        unregisterReceiver(becomingNoisyReceiver);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each receiver listed here must have been registered in onCreate.
        unregisterReceiver(playNewAudio);
        unregisterReceiver(playPauseAudio);
        unregisterReceiver(playPreviousAudio);
        unregisterReceiver(playNextAudio);
        unregisterReceiver(forwardAudio);
        unregisterReceiver(backwardAudio);
        unregisterReceiver(updateDuration);
        super.onDestroy();
    }

    // region : MediaPlayer

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // initMediaPlayer attaches this method and then replaces it with its own completion
        // listener later in the same call, so track advancing happens in that anonymous listener,
        // not here.
        Log.d(TAG, "onCompletion......");

    }

    /**
     * Buffering progress of the local HTTP stream is ignored.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    /**
     * Seek completion is not tracked; playMedia starts right after calling seekTo without waiting
     * for it.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //Log the MediaPlayer error type; the error is always reported as
        // handled
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR " +
                        "PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call the
        // completion listener; a failed track therefore does not advance to the next one.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled; nothing here reacts to them.
        return false;
    }

    /**
     * prepareAsync in loadPlayer ends here, so each prepared track starts through playMedia at its
     * stored position.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //Invoked when the media source is ready for playback
        playMedia();
    }

    /**
     * A long focus loss goes through the session when there is one, so the notification state
     * follows. A transient loss only pauses the player. Ducking lowers the volume to 0.1; focus
     * gain restores it and resumes playback paused by a transient loss.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN://We have gained the audio
                // focus of the system
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_GAIN");
                // Gaining focus always restores full volume after ducking, but restarts playback
                // only when a transient loss paused it; the flag is cleared first so a repeated
                // gain does not restart again.
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    if (pausedByFocusLoss) {
                        pausedByFocusLoss = false;
                        mediaPlayer.start();
                    }
                }
                break;

            // Through the session, pause reaches onPause, which calls pauseMedia to save the
            // position and broadcast the pause, then posts a paused notification;
            // pausedByFocusLoss is not set, so a later gain does not resume.
            case AudioManager.AUDIOFOCUS_LOSS://We have lost the audio focus
                // for a presumably
                //long time
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS");
                if (transportControls != null) {
                    transportControls.pause();
                } else {
                    // Without a session only the player is paused; resumePosition, the stored
                    // button tag and the notification are left as they were.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d("MediaPlayer", "AudioManager" +
                        ".AUDIOFOCUS_LOSS_TRANSIENT");
                // Only a pause made here sets the flag; if playback was already paused the flag
                // stays false and regaining focus will not start it.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pausedByFocusLoss = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //Focus lost but ducking is allowed, so lower the volume
                Log.d("MediaPlayer", "AudioManager" +
                        ".AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // The lowered volume lasts until the next AUDIOFOCUS_GAIN.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    //endregion

    //region : AudioFocusChange

    private boolean requestAudioFocus() {
        // Fetches the AudioManager on every call and asks for long-term focus on the music stream
        // with this service as the listener; only AUDIOFOCUS_REQUEST_GRANTED counts as success.
        // onStartCommand and the play/pause, next, previous and new-track receivers all call it
        // before acting.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager
                        .STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Gives up the focus held by this listener; onDestroy ignores the returned flag.
     */
    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    //endregion

    // MediaPlayer actions
    private void initMediaPlayer(Context mContext) {
        // Root folder of downloaded books: the app's external files directory plus "book".
        String basePath = mContext.getExternalFilesDir(null).getPath() +
                File.separatorChar + "book";

        // The static player is reused across tracks; the listeners are set on every call so that a
        // freshly created player gets them too.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        //Reset so that the MediaPlayer is not pointing to another data
        // source
        if (mediaPlayer != null) {
            // reset returns the player to the Idle state, the only state in which setDataSource
            // may be called, and drops any previous track.
            mediaPlayer.reset();
        }

        // The stream type must be set before preparing; it keeps playback on the music stream that
        // requestAudioFocus asks focus for.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {

            // A new local server is started for every track load; getUrl then returns a URL for
            // the given file that MediaPlayer opens like a network stream, so loadPlayer never
            // reads the file directly.
            AndroidEncryptedMP3LocalHTTPServer encryptedMP3LocalHTTPServer =
                    new AndroidEncryptedMP3LocalHTTPServer();
            encryptedMP3LocalHTTPServer.start();

            // For account 7, book 12 and a track file path "ch1.mp3", the final path is basePath +
            // "/7/12/ch1.mp3". Both ids are read from storage keyed by the static book ids in
            // AudioReaderActivity.
            DEFAULT_PATH = basePath + "/" + storage.loadUserAccountId
                    (AudioReaderActivity.currentBookId) + "/" +
                    storage.loadBookId(AudioReaderActivity.bookId) + "/";
            String mp3FilePath = DEFAULT_PATH + activeAudio.getFilePath();
            Log.d(TAG, "audio file path string..." + mp3FilePath);

            File bookmp3File = new File(mp3FilePath);

            String audio_url_rtl = null;

            String audio_url = null;
            String locale = java.util.Locale.getDefault().getLanguage();
            int direction = TextUtils.getLayoutDirectionFromLocale(Locale
                    .getDefault());

            // When the device's default locale lays out right to left, the process default locale
            // and this service's resource configuration are switched to English before asking for
            // the URL; the getUrl call itself is identical in both branches.
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                Locale locale_Ar = new Locale("en");
                Locale.setDefault(locale_Ar);

                Configuration configUrdu = new Configuration();
                configUrdu.locale = locale_Ar;

                getBaseContext().getResources().updateConfiguration
                        (configUrdu, getBaseContext().getResources()
                                .getDisplayMetrics());
                audio_url = encryptedMP3LocalHTTPServer
                        .getUrl(bookmp3File.getPath(),
                                "<MP3_DECRYPTION_KEY>", "");
            } else {
                audio_url = encryptedMP3LocalHTTPServer.getUrl(bookmp3File
                        .getPath(), "<MP3_DECRYPTION_KEY>", "");
            }

            // The existence check only decides which path is played; the URL for the first path
            // was already built above.
            if (bookmp3File.exists()) {
                loadPlayer(audio_url);
            } else {
                // When the first file is missing and the path contains the app's external data
                // segment directly followed by another "Android/data", every occurrence of that
                // segment is removed with String.replace and the shorter path is tried. A
                // still-missing file, or a path without that doubled segment, sends the
                // AudioCorrupted broadcast and leaves the player without a data source.
                if (mp3FilePath.contains("Android/data/com" +
                        ".grupoasis.documentavet/files/Android/data")) {
                    mp3FilePath = mp3FilePath.replace("Android/data/com" +
                                    ".grupoasis.documentavet/files/",
                            "");
                    bookmp3File = new File(mp3FilePath);
                    if (bookmp3File.exists()) {

                        int direction1 = TextUtils
                                .getLayoutDirectionFromLocale(Locale
                                        .getDefault());

                        // Same locale switch as above, applied before building the URL for the
                        // shortened path.
                        if (direction1 == View.LAYOUT_DIRECTION_RTL) {
                            Locale locale_Ar = new Locale("en");
                            Locale.setDefault(locale_Ar);

                            Configuration configUrdu = new Configuration();
                            configUrdu.locale = locale_Ar;

                            getBaseContext().getResources().updateConfiguration
                                    (configUrdu, getBaseContext().getResources()
                                            .getDisplayMetrics());
                            audio_url_rtl = encryptedMP3LocalHTTPServer
                                    .getUrl(bookmp3File.getPath(),
                                            "<MP3_DECRYPTION_KEY>", "");
                            loadPlayer(audio_url_rtl);
                        } else {
                            audio_url = encryptedMP3LocalHTTPServer.getUrl
                                    (bookmp3File.getPath(),
                                            "<MP3_DECRYPTION_KEY>", "");
                            loadPlayer(audio_url);
                        }
                    } else {
                        //Send broadcast to activity
                        Intent intent = new Intent("com.grupoasis" +
                                ".documentavet.audioplayer.AudioCorrupted");
                        // AudioCorrupted only informs the UI; the service keeps running and no
                        // track is prepared, so onPrepared never fires for this load.
                        sendBroadcast(intent);
                    }
                } else {
                    //Send broadcast to activity
                    Intent intent = new Intent("com.grupoasis" +
                            ".documentavet.audioplayer.AudioCorrupted");
                    sendBroadcast(intent);
                }
            }
        } catch (GeneralSecurityException e) {
            // Security failures are only logged, I/O failures also request a stop, and any other
            // exception is only logged; in every case the completion listener below is still
            // attached.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            stopSelf();
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // Replaces the listener attached above. It re-reads the stored track list and current
        // order number, clears resumePosition, then either hands advancing to the visible player
        // screen or advances in the service itself.
        mediaPlayer.setOnCompletionListener(new MediaPlayer
                .OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                Log.d(TAG, "setOnCompletionListener fragment active......" +
                        AudioPlayerFragment.isActive);
                ArrayList<Audio>
                        storedAudioList = storage.loadAudio(AudioReaderActivity.currentBookId);
                int audioIndex;
                audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);

                resumePosition = 0;
                // When the player fragment is visible and shows the playing book, the UI is told
                // through the AudioComplete broadcast and does its own advancing; a paused
                // notification is posted first when the stored value is at least the list size
                // minus one.
                if (AudioPlayerFragment.isActive && AudioReaderActivity.bookId
                        == AudioReaderActivity.currentBookId) {
                    //auto complete

                    if (audioIndex >= storedAudioList.size() - 1) {
                        buildNotification(PlaybackStatus.PAUSED);
                    }
                    //Send broadcast to audio Activity
                    Intent intent = new Intent("com.grupoasis" +
                            ".documentavet.audioplayer.AudioComplete");
                    sendBroadcast(intent);
                } else {
                    // Otherwise the service advances unless the finished track is the last one in
                    // the stored list: with orders 1, 2, 3 and a stored 2, 2 is below 3 so it
                    // advances; with a stored 3 it takes the last-track branch.
                    if (audioIndex < storedAudioList.get(storedAudioList.size() - 1)
                            .getOrderNumber()) {
                        //take the order number following the finished one
                        // and skip past it
                        for (int i = 0; i < audioList.size() - 1; i++) {
                            // The ++i below also moves the loop index past the match, and the loop
                            // bound of size minus one keeps that next index in range. With orders
                            // 1, 2, 3 and a stored 1: i=0 matches, the local audioIndex becomes 2,
                            // i goes to 1 then 2 and the loop ends. The list walked is the
                            // audioList field, not storedAudioList.
                            if (audioList.get(i).getOrderNumber() ==
                                    audioIndex) {
                                audioIndex = audioList.get(++i)
                                        .getOrderNumber();
                            }
                        }

                        // The next order number is stored before saving progress.
                        // updateCurrentPlayedDuration picks its database row by activeAudio, still
                        // the finished track, so that row gets progress 100 with position 0;
                        // skipToNext then searches from the field audioIndex.
                        storage.storeCurrentAudioIndex(audioIndex,
                                AudioReaderActivity.currentBookId);
                        // completeListener makes that save write 100 instead of reading the
                        // player's position.
                        completeListener = true;
                        updateCurrentPlayedDuration();
                        // With a session the skip goes through its callback, which also refreshes
                        // metadata and posts a playing notification; without one only the track is
                        // changed.
                        if (transportControls != null) {
                            transportControls.skipToNext();
                        } else {
                            skipToNext(mContext);
                        }
                        //Send broadcast to activity
                        Intent intent = new Intent(Broadcast_NOTIF_NEXT);
                        sendBroadcast(intent);
                    } else {
                        // After the book's last track the row is saved as complete, the
                        // notification switches to paused and the stored list button is marked
                        // "paused"; nothing further is prepared.
                        lastTrackPlayed = true;
                        updateCurrentPlayedDuration();
                        buildNotification(PlaybackStatus.PAUSED);
                        storage.storeListPlayPauseButtonTag("paused",
                                AudioReaderActivity.currentBookId);
                    }
                }
            }
        });
    }

    /**
     * Points the reset player at the URL and prepares it asynchronously so that onPrepared, and
     * then playMedia, start it; the value from loadDummyVarToAvoidFirstPlay decides one special
     * case below.
     */
    private void loadPlayer(String audioFileUrl) {
        Log.d("PATH", audioFileUrl);
        try {
            mediaPlayer.setDataSource(audioFileUrl);
            int dummyToAvoidFirstPlay = storage.loadDummyVarToAvoidFirstPlay
                    (0);

            Log.v("media", "dummyToAvoidFirstPlay is:" +
                    dummyToAvoidFirstPlay);

            // A positive stored value always prepares. With 0 the track is prepared unless
            // AudioPlayerFragment.fullScreenPlayPauseButtonTag is 3; in that case the player is
            // left unprepared, so nothing plays this time, and 1 is stored so every later load
            // prepares normally.
            if (dummyToAvoidFirstPlay > 0) {
                mediaPlayer.prepareAsync();
            } else {
                if (AudioPlayerFragment.fullScreenPlayPauseButtonTag != 3) {
                    mediaPlayer.prepareAsync();
                } else {
                    storage.storeDummyVarToAvoidFirstPlay(1);

                }
            }


        } catch (IOException e) {
            // An IOException from setDataSource is only logged; the player then stays without a
            // source until the next track load.
            e.printStackTrace();
        }
    }


    /**
     * Called from onPrepared. When the player is not already playing, it reads the stored row for
     * this book and track from AudioMetaData, seeks to the saved position and starts; with no row
     * it starts at 0.
     */
    private void playMedia() {

        if (!mediaPlayer.isPlaying()) {
            String databasePath = getDatabasePath(storage.loadDBname())
                    .getAbsolutePath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath,
                    null, SQLiteDatabase.OPEN_READWRITE);

            String query = "bookId=? and audioId=?";
            String[] whereArgs = new String[]{"" + storage.loadBookId
                    (AudioReaderActivity.currentBookId), "" + activeAudio.getId()};

            Cursor cr = db.query(AUDIO_METADATA_TABLE_NAME, null, query,
                    whereArgs, null, null, null);
            int currentDuration = 0;
            if (cr != null && cr.moveToFirst()) {
                // Column 7 in the table layout created by loadAudioFromDB (bookId, orderNumber,
                // title, filePath, duration, progress, audioId, currentDuration, ...) is
                // currentDuration, the saved position in milliseconds; it is read as text and
                // parsed, so a non-numeric value throws NumberFormatException.
                currentDuration = Integer.parseInt(cr.getString(7));
                cr.close();
            }

            Log.d(TAG, "playMedia bookId , audioId , currentDuration....." +
                    AudioReaderActivity.currentBookId + "....." + activeAudio.getId() + "...." +
                    currentDuration);
            // seekTo is issued before start, so playback begins at the saved position rather than
            // at 0.
            mediaPlayer.seekTo(currentDuration);
            mediaPlayer.start();
        }
    }

    /**
     * Static so it can be called without an instance; it stops only a playing player, and an
     * IllegalStateException from isPlaying or stop in an unsuitable player state is caught and
     * logged. A stopped player cannot start again without being prepared, so callers follow this
     * with reset and initMediaPlayer, or with release.
     */
    public static void stopMedia() {
        try {
            if (mediaPlayer == null) return;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the player is missing or already paused, so repeated pauses send no extra
     * broadcast. Otherwise it saves the position for resumeMedia, stores -1 as the full-screen
     * button tag and tells the UI with play=false.
     */
    public void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);

            //Send broadcast to activity
            Intent intent = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            intent.putExtra("play", false);
            sendBroadcast(intent);
        }
    }

    /**
     * Seeks to resumePosition before starting, so after a completion, which set it to 0, a resume
     * starts from the beginning. Does nothing if already playing.
     */
    public void resumeMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
        }
    }

    /**
     * Refreshes the list (all tracks, or only bookmarked ones when the player item is not
     * "Player"), asks the database for the smallest orderNumber above the current one under the
     * same filter, then makes that track active, stores it and reloads the player. With bookmarked
     * orders 2, 5, 9 and a current 5 the next is 9.
     */
    private void skipToNext(Context mContext) {

        Log.v("Media", "audioIndex skiptoNext" + audioIndex);
        String bookMarkFilter = " ";
        if (AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
        } else {
            bookMarkFilter = " AND isbookmark = 1 ";
            audioList = loadBookmarkFromDB();
        }

        Log.v("Media", "audioIndex audioList" + audioList.size());

        String databasePath = getDatabasePath(AudioPlayerFragment
                .databaseName).getAbsolutePath();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null,
                SQLiteDatabase.OPEN_READWRITE);
        String sqlQuery = "SELECT orderNumber,filePath FROM AudioMetaData " +
                "where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber > " +
                audioIndex + bookMarkFilter + " ORDER BY orderNumber Limit 1";


        Cursor cursor = db.rawQuery(sqlQuery, null);
        Log.v("MediaPlayer", "In skipToNext" + sqlQuery);
        // With no later row, activeAudio and audioIndex are unchanged, so the same track is stored
        // again and reloaded from its saved position.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int nextOrderNo = cursor.getInt(cursor.getColumnIndex
                    ("orderNumber"));

            // The row's order number must also appear in the refreshed list; if it does not, the
            // current track is kept.
            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == nextOrderNo) {
                    activeAudio = audioList.get(i);
                    audioIndex = activeAudio.getOrderNumber();
                    break;

                }
            }
        }
        // This fresh StorageUtil shadows the field for the rest of the method.
        StorageUtil storage = new StorageUtil(getApplicationContext());
        storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);
        // Stopping and resetting put the player back into the Idle state that setDataSource in
        // initMediaPlayer requires.
        stopMedia();
        //reset MediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        initMediaPlayer(mContext);
    }

    /**
     * Mirror of skipToNext: DESC with LIMIT 1 yields the largest orderNumber below the current
     * one. With orders 2, 5, 9 and a current 5 the previous is 2; with a current 2 nothing is
     * found and the same track reloads.
     */
    private void skipToPrevious(Context mContext) {

        String bookMarkFilter = " ";
        if (AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
        } else {
            bookMarkFilter = " AND isbookmark = 1 ";
            audioList = loadBookmarkFromDB();
        }

        Log.v("Media", "audioIndex audioList" + audioList.size());

        String databasePath = getDatabasePath(AudioPlayerFragment
                .databaseName).getAbsolutePath();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null,
                SQLiteDatabase.OPEN_READWRITE);
        String sqlQuery = "SELECT orderNumber,filePath FROM AudioMetaData " +
                "where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber < " +
                audioIndex + bookMarkFilter + " ORDER BY " +
                "orderNumber DESC Limit 1";


        Cursor cursor = db.rawQuery(sqlQuery, null);
        Log.v("MediaPlayer", "In skipToPrevious" + sqlQuery);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int previousOrderNo = cursor.getInt(cursor.getColumnIndex
                    ("orderNumber"));

            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == previousOrderNo) {
                    activeAudio = audioList.get(i);
                    audioIndex = activeAudio.getOrderNumber();
                    break;

                }
            }
        }
        StorageUtil storage = new StorageUtil(getApplicationContext());
        storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);
        stopMedia();
        //reset MediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        initMediaPlayer(mContext);
    }

    // endregion


    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver
            () {
        // ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to move to the speaker,
        // for example when headphones are unplugged; playback pauses instead of continuing out
        // loud.
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            pauseMedia();
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES
                    .LOLLIPOP) {
                buildNotification(PlaybackStatus.PAUSED);
            }
        }
    };

    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager
                .ACTION_AUDIO_BECOMING_NOISY);
        // This system broadcast is registered without the not-exported flag that the app's own
        // actions below use.
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * Subscribes to call-state changes for the life of the service; the subscription is removed in
     * onDestroy and onTaskRemoved.
     */
    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Context
                .TELEPHONY_SERVICE);

        //Start listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Both ringing and off-hook pause playback, so an outgoing call pauses it
                        // too; the flag is set only when a player exists.
                        if (mediaPlayer != null) {
                            pauseMedia();
                            ongoingCall = true;
                        }
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle, start playing
                        if (mediaPlayer != null) {
                            // Playback resumes after a call only when this listener set the flag
                            // during the call.
                            if (ongoingCall) {
                                ongoingCall = false;
                                resumeMedia();
                            }
                        }
                        break;
                }
            }
        };

        // Register the listener wit the telephony manager
        // Listen for changes to the device call state
        telephonyManager.listen(phoneStateListener, PhoneStateListener
                .LISTEN_CALL_STATE);

    }


    /**
     * Builds the session only while mediaSessionManager is null: creates and activates it, keeps
     * its transport controls, publishes metadata for activeAudio and attaches the callback that
     * turns transport commands into player calls plus a notification rebuild. activeAudio must be
     * set, since updateMetaData reads it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession(final Context mContext) throws
            RemoteException {
        if (mediaSessionManager != null) return; //mediaSessionManager
        // exists

        mediaSessionManager = (MediaSessionManager) getSystemService
                (Context.MEDIA_SESSION_SERVICE);
        //Create a new MediaSession
        mediaSession = new MediaSessionCompat(getApplicationContext(),
                "AudioPlayer");
        //Get MediaSessions transport controls
        transportControls = mediaSession.getController()
                .getTransportControls();
        //set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);
        //indicate that the MediaSession handles transport control commands
        // through its MediaSession.Callback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        //Set mediaSession's MetaData
        updateMetaData();

        // Attach Callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Implement callbacks
            @Override
            public void onPlay() {
                super.onPlay();
                // Play and pause do the player work first and then rebuild the notification, so
                // its buttons and isPlaying match the new state.
                resumeMedia();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onPause() {
                super.onPause();
                pauseMedia();
                buildNotification(PlaybackStatus.PAUSED);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                // The skip reloads the player and prepares it asynchronously, so the notification
                // shows playing before the track has actually started.
                skipToNext(mContext);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                skipToPrevious(mContext);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onStop() {
                super.onStop();
                // Removes every notification and requests the stop; stopSelf leads to onDestroy,
                // which releases the player, once no client is bound.
                removeNotification();
                //Stop the service
                stopSelf();
            }

            @Override
            public void onSeekTo(long position) {
                // Seek requests from the session are accepted but do not move the player.
                super.onSeekTo(position);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Hardware media buttons are handed to MediaButtonIntentReceiver.handleIntent,
                // whose result reports whether the event was handled.
                return MediaButtonIntentReceiver.handleIntent
                        (MediaPlayerService.this, mediaButtonEvent);
            }
        });

    }


    /**
     * Publishes the active track to the session: a fixed drawable as album art, the track title as
     * both artist and title, and the author as album.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void updateMetaData() {
        Bitmap albumArt = BitmapFactory.decodeResource(getResources(),
                R.drawable.fullscreen_play);
        // Update the current metadata
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        albumArt)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                        activeAudio.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,
                        activeAudio.getAuthor())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                        activeAudio.getTitle())
                .build());
    }

    /**
     * Renders a drawable into a new ARGB_8888 bitmap scaled from its intrinsic size, truncating to
     * whole pixels: 48 by 48 at scale 2 gives 96 by 96, and 25 at scale 1.5 gives 37. A drawable
     * with no intrinsic size reports -1, and Bitmap.createBitmap throws IllegalArgumentException
     * for a width or height below 1.
     */
    private static Bitmap createBitmap(Drawable source, float scale) {
        Bitmap bm = Bitmap.createBitmap((int) (source.getIntrinsicWidth() *
                        scale),
                (int) (source.getIntrinsicHeight() * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        source.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        source.draw(canvas);
        return bm;
    }


    /**
     * Rebuilds the media notification for the given status. It checks the database for a next and
     * a previous track under the same bookmark filter the skip methods use, enabling or greying
     * out those buttons, and posts the result under NOTIFICATION_ID, replacing the previous one.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void buildNotification(PlaybackStatus playbackStatus) {
        // Any status other than PLAYING or PAUSED keeps the pause icon with a null intent and
        // leaves isPlaying unchanged.
        int notificationAction = android.R.drawable.ic_media_pause;//needs to
        // be initialized
        int prevActionTag = 0;
        int nextActionTag = 0;
        PendingIntent play_pauseAction = null;
        // PLAYING shows a pause button wired to action 1 (ACTION_PAUSE); PAUSED shows a play
        // button wired to action 0 (ACTION_PLAY).
        if (playbackStatus == PlaybackStatus.PLAYING) {
            notificationAction = android.R.drawable.ic_media_pause;
            //create the pause action
            play_pauseAction = playbackAction(1);
            isPlaying = true;
        } else if (playbackStatus == PlaybackStatus.PAUSED) {
            notificationAction = android.R.drawable.ic_media_play;

            //create the play action
            play_pauseAction = playbackAction(0);
            isPlaying = false;
        }

        String title = "";
        String id = "";
        // Without an active track the title and id stay empty and the content text is a single
        // space.
        if (activeAudio != null) {
            title = activeAudio.getTitle();
            id = "" + activeAudio.getId();

        }
        int temp = 0;
        // The stored current order number is the pivot for both existence queries below.
        temp = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);

        Log.v("temp is:", "audioId:" + temp);
        int currentPrevTag = 0;
        int currentNextTag = 0;

        currentPrevTag = R.drawable.player_previous;
        currentNextTag = R.drawable.player_next;

        String queryPart = " ";
        String queryPart2 = " ";
        // Building the notification also replaces the audioList field here.
        if (AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
        } else {
            audioList = loadBookmarkFromDB();
            queryPart = " AND isbookmark = 1 ";
            queryPart2 = " AND isbookmark = 1 ";
        }
        String databasePath = getDatabasePath(AudioPlayerFragment
                .databaseName).getAbsolutePath();


        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null,
                SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("SELECT orderNumber,filePath FROM " +
                "AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + "" +
                " AND " +
                "orderNumber > " + temp + queryPart + " ORDER BY orderNumber " +
                "Limit 1", null);

        // A row above the current order enables next with action 2; otherwise the inactive icon is
        // shown with action 5, for which playbackAction returns null, so the button does nothing.
        // With orders 1, 2, 3 and a stored 3 no row matches and next is greyed out.
        if (cursor.getCount() > 0) {
            currentNextTag = R.drawable.player_next;
            nextActionTag = 2;
        } else {

            currentNextTag = R.drawable.player_next_inactive;
            nextActionTag = 5;

        }

        // Only whether some lower row exists matters, so the ascending sort has no effect; with
        // orders 1, 2, 3 and a stored 1 none exists and previous is greyed out with action 5.
        Cursor cursor2 = db.rawQuery("SELECT orderNumber FROM " +
                "AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + "" +
                " AND " +
                "orderNumber < " + temp + queryPart2 + "" +
                " ORDER BY orderNumber" +
                " Limit 1", null);

        if (cursor2.getCount() > 0) {
            currentPrevTag = R.drawable.player_previous;
            prevActionTag = 3;
        } else {
            currentPrevTag = R.drawable.player_previous_inactive;
            prevActionTag = 5;
        }
        // The clock truncated to int serves as the request code, so each rebuild gets its own
        // PendingIntent for opening the reader instead of updating a shared one.
        int notiId = (int) System.currentTimeMillis();

        // Tapping the notification brings up AudioReaderActivity with fromNotification set,
        // clearing activities above it in its task.
        Intent intent = new Intent(getApplicationContext(), AudioReaderActivity.class);
        intent.putExtra("fromNotification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent invokeServiceIntent = PendingIntent.getActivity(this,notiId  ,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);


        // On Android O and later the channel is created before posting, which matters after
        // removeNotification has deleted it; its description carries the current track id and
        // title.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new
                    NotificationChannel(CHANNEL_ID, "ebooks024",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription(id + " " + title);

            notificationChannel.setShowBadge(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel
                        (notificationChannel);
            }
        }

        // Create a new Notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat
                .Builder(this, CHANNEL_ID);

        // MediaStyle ties the notification to the session token, and the compact indexes 0, 1, 2
        // refer to the three actions in the order added: previous, play/pause, next.
        // setOngoing(isPlaying) lets the user swipe it away only while paused, and dismissing it
        // fires the delete intent.
        notificationBuilder.setShowWhen(false)
                // Set the Notification style
                .setStyle(new androidx.media.app.NotificationCompat
                        .MediaStyle()
                        // Attach our MediaSession token
                        .setMediaSession(mediaSession.getSessionToken())
                        // Show our playback controls in the compact
                        // notification view.
                        .setShowActionsInCompactView(0, 1, 2))
                // Set the Notification color
                .setColor(getResources().getColor(R.color.primary))
                // Set the small icon
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                // Set Notification content information
                .setContentTitle("ebooks024")
                .setContentText(id + " " + title)
                .setContentInfo("")
                // Add playback action to skip to previous audio if
                // possible
                .addAction(currentPrevTag, "previous", playbackAction(prevActionTag))
                // Add playback action to toggle play and pause
                .addAction(notificationAction, "pause", play_pauseAction)
                // Add playback action to skip to next audio if possible
                .addAction(currentNextTag, "next", playbackAction(nextActionTag))
                .setDeleteIntent(createOnDismissedIntent(this, NOTIFICATION_ID))
                .setContentIntent(invokeServiceIntent)
                .setOngoing(isPlaying);

        if (notificationManager != null) {
            // Posting under the fixed NOTIFICATION_ID replaces the previous media notification
            // instead of adding a new one.
            notificationManager.notify(NOTIFICATION_ID,
                    notificationBuilder.build());
        }
    }

    /**
     * Builds the broadcast fired when the notification is swiped away, aimed at the
     * NotificationDismissedReceiver class; FLAG_CANCEL_CURRENT with request code 0 replaces the
     * previous PendingIntent on each rebuild.
     */
    private PendingIntent createOnDismissedIntent(Context context,
                                                  int notificationId) {
        Intent intent = new Intent(context,
                NotificationDismissedReceiver.class);
        intent.setAction("audioreader_notification_cancelled");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    /**
     * Maps 0 to 3 onto service intents carrying ACTION_PLAY, ACTION_PAUSE, ACTION_NEXT and
     * ACTION_PREVIOUS, which come back through onStartCommand when tapped. The number doubles as
     * the request code, keeping the four PendingIntents distinct; any other number, such as the 5
     * buildNotification uses for a missing track, returns null.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, MediaPlayerService.class);
        switch (actionNumber) {
            case 0:
                // Play
                playbackAction.setAction(ACTION_PLAY);
                return PendingIntent.getService(this, actionNumber,
                        playbackAction, 0);
            case 1:
                // Pause
                playbackAction.setAction(ACTION_PAUSE);
                return PendingIntent.getService(this, actionNumber,
                        playbackAction, 0);
            case 2:
                // Next track
                playbackAction.setAction(ACTION_NEXT);
                return PendingIntent.getService(this, actionNumber,
                        playbackAction, 0);
            case 3:
                // Previous track
                playbackAction.setAction(ACTION_PREVIOUS);
                return PendingIntent.getService(this, actionNumber,
                        playbackAction, 0);
            default:
                break;
        }
        return null;
    }


    /**
     * Cancels both notification ids and then every notification this app has posted. On Android O
     * and later the channel is deleted too, so buildNotification recreates it on the next post.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.cancel(AUDIO_NOTIFICATION_ID);
        notificationManager.cancelAll();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(CHANNEL_ID);

        }
    }

    private void handleIncomingActions(Intent playbackAction) {
        // A start without an intent or without an action does nothing beyond the setup already
        // done in onStartCommand.
        if (playbackAction == null || playbackAction.getAction() == null) {
            return;
        }

        String actionString = playbackAction.getAction();
        // Every branch uses transportControls, so it requires the session built in onStartCommand.
        // Play and pause go through the session callback, then store the full-screen button tag (3
        // for play, -1 for pause) and tell the UI.
        if (actionString.equalsIgnoreCase(ACTION_PLAY)) {
            transportControls.play();
            storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);

            Intent intent = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            intent.putExtra("play", true);
            sendBroadcast(intent);
        } else if (actionString.equalsIgnoreCase(ACTION_PAUSE)) {
            transportControls.pause();
            storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);

            Intent intent = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            intent.putExtra("play", false);
            sendBroadcast(intent);
        } else if (actionString.equalsIgnoreCase(ACTION_NEXT)) {
            storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);

            // Before skipping, the old track's position is saved: when the displayed book is the
            // playing one the UI is asked by broadcast to save it, otherwise the service saves it
            // directly.
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                Intent intent = new Intent
                        (Broadcast_NOTIF_UPDATE_CURRENT_DURATION);
                sendBroadcast(intent);
            } else {
                //update current played duration of current book id
                //when book or audio changes
                updateCurrentPlayedDuration();
            }

            // The session callback performs the skip and rebuilds the notification; the broadcast
            // then tells the UI which way the track moved.
            transportControls.skipToNext();
            Intent intent = new Intent(Broadcast_NOTIF_NEXT);
            sendBroadcast(intent);
        } else if (actionString.equalsIgnoreCase(ACTION_PREVIOUS)) {
            storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);

            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                Intent intent = new Intent
                        (Broadcast_NOTIF_UPDATE_CURRENT_DURATION);
                sendBroadcast(intent);
            } else {
                //update current played duration of current book id
                //when book or audio changes
                updateCurrentPlayedDuration();
            }
            transportControls.skipToPrevious();
            Intent intent = new Intent(Broadcast_NOTIF_PREVIOUS);
            sendBroadcast(intent);
        } else if (actionString.equalsIgnoreCase(ACTION_STOP)) {
            // Stop reaches onStop in the session callback, which removes the notifications and
            // stops the service.
            transportControls.stop();
        } else if (actionString.equalsIgnoreCase(ACTION_TOGGLE_PAUSE)) {
            // The direction depends on isPlaying, which follows the last notification built rather
            // than the player.
            if (isPlaying) {
                transportControls.pause();
            } else {
                transportControls.play();
            }
        }
    }


    /**
     * Handles the cancel broadcast registered in registerCancelNotification, and every receipt
     * requests a stop first. With extras, a "logout" action or a bookId equal to the playing book
     * pauses, removes the notification, marks the current book deleted and rewinds; then the given
     * book's rows and cache are cleared. Example: bookId 12 while book 12 plays does all of this;
     * bookId 9 only deletes book 9's data.
     */
    private BroadcastReceiver NotificationDismissedReceiver = new
            BroadcastReceiver() {
                @Override
                public void onReceive(Context contex, Intent intent) {
                    int bkId = 0;
                    Log.d(TAG, "service NotificationDismissedReceiver");
                    stopSelf();
                    if(intent != null && intent.getExtras() != null) {
                        String action = intent.getStringExtra("action");
                        // A missing bookId extra yields -1, which matches the playing book only if
                        // currentBookId is -1, and rows for book -1 are then deleted.
                        bkId = intent.getIntExtra("bookId", -1);
                        Log.d(TAG, "service NotificationDismissedReceiver " +
                                "action...." + action + "...bookId...." + bkId +
                                "...currentBookId...." + AudioReaderActivity.currentBookId);
                        if ((action != null && action.equalsIgnoreCase
                                ("logout")) || bkId == AudioReaderActivity.currentBookId) {
                            pauseMedia();
                            removeNotification();
                            StorageUtil storageUtil = new StorageUtil
                                    (getApplicationContext());
                            storageUtil.storeCurrentBookDeleted(true);
                            mediaPlayer.seekTo(0);
                        }
                        deleteBookFromDB(bkId);
                        StorageUtil storageUtil = new StorageUtil
                                (getApplicationContext());
                        storageUtil.clearBookCache(bkId);
                    }
                }
            };

    /**
     * Handle PLAY_NEW_AUDIO action: called when a new Audio is chosen from
     * the Audio list
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        // Handles a track chosen in the UI: with focus granted, the stored order number is looked
        // up in the current audioList field, not a reloaded one; a match becomes activeAudio, and
        // -1 requests a stop. The player is then stopped, reset and reloaded with activeAudio's
        // file, and on Lollipop and later metadata and a playing notification follow.
        @Override
        public void onReceive(Context context, Intent intent) {
            //Request audio focus
            if (requestAudioFocus()) {
                StorageUtil storageUtil = new StorageUtil
                        (getApplicationContext());
                audioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                // If no track matches, activeAudio keeps the previous track, which is then
                // reloaded.
                if (audioIndex != -1) {
                    for (int i = 0; i <= audioList.size() - 1; i++) {
                        if (audioList.get(i).getOrderNumber() == audioIndex) {
                            activeAudio = audioList.get(i);
                            break;
                        }
                    }
                } else {
                    stopSelf();
                }

                stopMedia();
                //reset mediaPlayer
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                initMediaPlayer(context);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    updateMetaData();
                    buildNotification(PlaybackStatus.PLAYING);
                }
            }
        }
    };

    private BroadcastReceiver playNextAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (requestAudioFocus()) {
                // With a session the skip goes through its callback so metadata and the
                // notification follow; without one only the track changes.
                if (transportControls != null) {
                    transportControls.skipToNext();
                } else {
                    skipToNext(context);
                }
            }
        }
    };

    private BroadcastReceiver playPreviousAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (requestAudioFocus()) {
                if (transportControls != null) {
                    transportControls.skipToPrevious();
                } else {
                    skipToPrevious(context);
                }
            }
        }
    };

    private BroadcastReceiver playPauseAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // getBoolean returns false for an absent key, so a broadcast without "play" pauses.
            boolean play = extras.getBoolean("play");
            if (requestAudioFocus()) {
                if (play) {

                    if (transportControls != null) {
                        transportControls.play();
                    } else {
                        resumeMedia();
                    }
                } else {
                    if (transportControls != null) {
                        transportControls.pause();
                    } else {
                        pauseMedia();
                    }
                }
            }
        }
    };

    private BroadcastReceiver forwardAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Applies only when the displayed book is the playing one. The target is
            // seekForwardTime ahead, clamped to the duration: at 10000 of 60000 it goes to 25000;
            // at 50000 the target 65000 exceeds 60000, so it seeks to 60000. resumePosition
            // follows so a later resume starts there.
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                //check if seekforward time is less than total duration

                //forward song
                if ((currentPosition + seekForwardTime) <= mediaPlayer
                        .getDuration()) {
                    mediaPlayer.seekTo(currentPosition + seekForwardTime);
                    resumePosition = currentPosition + seekForwardTime;
                } else {
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                    resumePosition = mediaPlayer.getDuration();
                }
            }
        }
    };

    private BroadcastReceiver backwardAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Same book check; the target is seekBackwardTime earlier, clamped at 0: at 40000 it
            // goes to 25000, and at 10000 the target -5000 becomes 0.
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                //get current position
                int currentPosition = mediaPlayer.getCurrentPosition();
                //check if full backward time is greater than zero
                //backward song
                if ((currentPosition - seekBackwardTime) >= 0) {
                    mediaPlayer.seekTo(currentPosition - seekBackwardTime);
                    resumePosition = currentPosition - seekBackwardTime;
                } else {
                    mediaPlayer.seekTo(0);
                }
            }
        }
    };


    /**
     * Saves position and progress for AudioReaderActivity.currentTempBookId rather than
     * currentBookId.
     */
    private BroadcastReceiver updateDuration = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //update current played duration of current book id
            //when book or audio changes
            updateCurrentBookCurrentPlayedDuration();
        }
    };


    private void registerCancelNotification() {
        //Register notification cancelled receiver
        IntentFilter filter = new IntentFilter("com.grupoasis.documentavet" +
                ".notificationcancelled");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only senders within this
        // app reach the receiver; the same flag is used for every app-defined action below.
        registerReceiver(NotificationDismissedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }


    private void register_playNewAudio() {
        //Register playNewAudio receiver
        IntentFilter filter = new IntentFilter("com.grupoasis" +
                ".documentavet.audioplayer.PlayNewAudio");
        registerReceiver(playNewAudio, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void register_playNextAudio() {
        //Register playNextAudio receiver
        IntentFilter filter = new IntentFilter("com.grupoasis" +
                ".documentavet.audioplayer.PlayNextAudio");
        registerReceiver(playNextAudio, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void register_playPauseAudio() {
        //Register playPauseAudio receiver
        IntentFilter filter = new IntentFilter("com.grupoasis" +
                ".documentavet.audioplayer.PlayPauseAudio");
        registerReceiver(playPauseAudio, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void register_playPreviousAudio() {
        //Register playPreviousAudio receiver
        IntentFilter filter = new IntentFilter("com" +
                ".grupoasis.documentavet.audioplayer.PlayPreviousAudio");
        registerReceiver(playPreviousAudio, filter, Context.RECEIVER_NOT_EXPORTED);
    }


    private void register_forwardAudio() {
        //Register forwardAudio receiver
        IntentFilter filter = new IntentFilter("com.grupoasis" +
                ".documentavet.audioplayer.AudioForward");
        registerReceiver(forwardAudio, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void register_backwardAudio() {
        //Register backwardAudio receiver
        IntentFilter filter = new IntentFilter("com.grupoasis" +
                ".documentavet.audioplayer.AudioBackward");
        registerReceiver(backwardAudio, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void register_updateCurrentPlayedDuration() {
        //Register updateDuration receiver
        IntentFilter filter = new IntentFilter(
                "com.grupoasis.documentavet.audioplayer.UpdateCurrentPlayedDuration");
        registerReceiver(updateDuration, filter, Context.RECEIVER_NOT_EXPORTED);
    }


    //Binder giving bound clients access to this service
    public class LocalBinder extends Binder {
        /**
         * Clients reach the service's public methods through this reference, such as
         * getMediaPlayer, setResumePosition and updateCurrentPlayedDuration.
         */
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Returns the shared static player, which is null before the first start and after onDestroy.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * The value is in milliseconds and takes effect on the next resumeMedia.
     */
    public void setResumePosition(int pos) {
        resumePosition = pos;
    }

    /**
     * Saves the playing track's position and progress for currentBookId. Normally it reads the
     * player's position and gets a percentage from Utilities.getProgressPercentage; right after a
     * completion one of the one-shot flags makes it write progress 100 with position 0. The
     * database row is chosen by activeAudio's id, while the Audio object updated comes from the
     * stored current order number.
     */
    public void updateCurrentPlayedDuration() {
        try {
            ArrayList<Audio>
                    audioList = storage.loadAudio(AudioReaderActivity.currentBookId);
            int audioPos = currentAudioPosition(audioList, AudioReaderActivity.currentBookId);
            // An empty stored list makes currentAudioPosition return 0 and this get throw, which
            // the general catch logs.
            Audio aud = audioList.get(audioPos);

            Utilities utils = new Utilities();
            String databasePath = getDatabasePath(storage.loadDBname())
                    .getAbsolutePath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath,
                    null, SQLiteDatabase.OPEN_READWRITE);
            long currentDuration = 0;
            int progress = 0;
            if (completeListener) {
                completeListener = false;
                progress = 100;
                Log.d(TAG, "updateCurrentPlayedDuration completeListener..." +
                        completeListener);
            } else if (lastTrackPlayed) {
                lastTrackPlayed = false;
                progress = 100;
                Log.d(TAG, "updateCurrentPlayedDuration lastTrackPlayed..." +
                        lastTrackPlayed);
            } else {
                // getDuration throws IllegalStateException before the player is prepared, and both
                // calls do in the Error state; the dedicated catch logs it and nothing is written.
                currentDuration = mediaPlayer.getCurrentPosition();
                progress = utils.getProgressPercentage(currentDuration,
                        mediaPlayer.getDuration());
            }
            aud.setCurrentDuration(currentDuration);
            aud.setProgress(progress);
            (storage.loadAudio(AudioReaderActivity.currentBookId))
                    .set(audioPos, aud);
            Log.d(TAG, "updateCurrentPlayedDuration bookId, audioId , " +
                    "currentDuration and progress...." + AudioReaderActivity.currentBookId + "....." +
                    activeAudio.getId() + "......" + currentDuration + "....." + progress);
            ContentValues values = new ContentValues();
            values.put("currentDuration", currentDuration);
            values.put("progress", progress);
            // The update matches by currentBookId and activeAudio's id; when no row matches
            // nothing changes and no error is raised.
            db.update("AudioMetaData", values
                    , "bookId=? and audioId=?", new String[]{"" + AudioReaderActivity.currentBookId,
                            "" + activeAudio.getId()});
            db.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + e.getMessage());
        }
    }


    /**
     * The list position of the book's current track: the stored index is an order number, and
     * the first track's position is taken when none matches.
     */
    private int currentAudioPosition(ArrayList<Audio> audioList, int bookId) {
        // With orders 3, 4, 7 and a stored 4 the result is 1; a stored 9 falls back to 0.
        int currentOrder = storage.loadCurrentAudioIndex(bookId);
        for (int i = 0; i < audioList.size(); i++) {
            if (audioList.get(i).getOrderNumber() == currentOrder) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same as updateCurrentPlayedDuration but keyed by currentTempBookId, and it honours only
     * completeListener; lastTrackPlayed is neither read nor cleared here.
     */
    public void updateCurrentBookCurrentPlayedDuration() {
        try {
            ArrayList<Audio>
                    audioList = storage.loadAudio(AudioReaderActivity.currentTempBookId);
            int audioPos = currentAudioPosition(audioList, AudioReaderActivity.currentTempBookId);
            Audio aud = audioList.get(audioPos);

            Utilities utils = new Utilities();
            String databasePath = getDatabasePath(storage.loadDBname())
                    .getAbsolutePath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath,
                    null, SQLiteDatabase.OPEN_READWRITE);
            long currentDuration = 0;
            int progress = 0;
            if (completeListener) {
                completeListener = false;
                progress = 100;
                Log.d(TAG, "updateCurrentPlayedDuration completeListener..." +
                        completeListener);
            } else {
                currentDuration = mediaPlayer.getCurrentPosition();
                progress = utils.getProgressPercentage(currentDuration,
                        mediaPlayer.getDuration());
            }
            aud.setCurrentDuration(currentDuration);
            aud.setProgress(progress);
            (storage.loadAudio(AudioReaderActivity.currentTempBookId))
                    .set(audioPos, aud);
            Log.d(TAG, "updateCurrentPlayedDuration bookId, audioId , " +
                    "currentDuration and progress...." + AudioReaderActivity.currentTempBookId +
                    "....." + activeAudio.getId() + "......" + currentDuration
                    + "....." + progress);
            ContentValues values = new ContentValues();
            values.put("currentDuration", currentDuration);
            values.put("progress", progress);
            db.update("AudioMetaData", values
                    , "bookId=? and audioId=?", new String[]{"" + AudioReaderActivity.currentTempBookId,
                            "" + activeAudio.getId()});
            db.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + e.getMessage());
        }
    }

    /**
     * Runs when the user removes the app's task: the notifications go, a stop is requested and the
     * call-state subscription is dropped; onDestroy handles the player and the receivers.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved...");
        removeNotification();
        stopSelf();
        //Disable the PhoneStateListener
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener
                    .LISTEN_NONE);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Deletes every AudioMetaData row of the given book in the database named by
     * storage.loadDBname.
     */
    public void deleteBookFromDB(int bkId) {
        String databasePath = getDatabasePath(storage.loadDBname())
                .getAbsolutePath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        String query = "bookId=?";
        String[] whereArgs = new String[]{"" + bkId};
        db.delete("AudioMetaData", query, whereArgs);

    }

    /**
     * Makes sure the AudioMetaData table exists with the full column layout, then loads the
     * current book's bookmarked rows through AudioPlayerFragment.getBookmarkItemsFromDB into the
     * audioList field. With no rows, or on any failure, which is only logged, it returns audioList
     * as it was.
     */
    public ArrayList<Audio> loadBookmarkFromDB() {
        File databasePath = getDatabasePath(AudioPlayerFragment
                .databaseName);
        String path = databasePath.getAbsolutePath();
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READWRITE);
            // This schema fixes the column order that playMedia relies on when it reads column 7
            // as currentDuration.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "AudioMetaData" + " (" +
                    "bookId INTEGER," +
                    "orderNumber INTEGER," +
                    "title TEXT," +
                    "filePath TEXT," +
                    "duration TEXT," +
                    "progress INTEGER," +
                    "audioId INTEGER," +
                    "currentDuration INTEGER," +
                    "isbookmark boolean NOT " +
                    "NULL " +
                    "default 0," +
                    "bookmarkUpdateDate date" +
                    ");");

            Cursor cursor = db.rawQuery("SELECT * FROM " +
                    "AudioMetaData" + " where bookId = " +
                    AudioReaderActivity.currentBookId + " AND isbookmark = 1", null);
            if (cursor.getCount() > 0) {
                audioList = AudioPlayerFragment.getBookmarkItemsFromDB
                        (cursor);
                db.close();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e
                    .getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }

        return audioList;
    }


    /**
     * Same as loadBookmarkFromDB but loads every row of the current book through
     * AudioPlayerFragment.getAudioItemsFromDB.
     */
    public ArrayList<Audio> loadAudioFromDB() {
        File databasePath = getDatabasePath(AudioPlayerFragment
                .databaseName);
        String path = databasePath.getAbsolutePath();
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "AudioMetaData" + " (" +
                    "bookId INTEGER," +
                    "orderNumber INTEGER," +
                    "title TEXT," +
                    "filePath TEXT," +
                    "duration TEXT," +
                    "progress INTEGER," +
                    "audioId INTEGER," +
                    "currentDuration INTEGER," +
                    "isbookmark boolean NOT " +
                    "NULL " +
                    "default 0," +
                    "bookmarkUpdateDate date" +
                    ");");

            Cursor cursor = db.rawQuery("SELECT * FROM " +
                    "AudioMetaData" + " where bookId = " +
                    AudioReaderActivity.currentBookId, null);
            if (cursor.getCount() > 0) {
                audioList = AudioPlayerFragment.getAudioItemsFromDB(cursor);
                db.close();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e
                    .getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }

        return audioList;
    }
}
