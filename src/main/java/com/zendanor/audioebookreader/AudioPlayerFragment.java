/*
 * Runs the audiobook player screen. It lists a book's tracks, or only its bookmarked tracks, from
 * the AudioMetaData SQLite table, shows the full-screen player controls, and drives
 * MediaPlayerService by binding to it and by broadcast intents. The current track is kept in
 * StorageUtil as an orderNumber per book. AudioReaderActivity.bookId is the book on screen and
 * currentBookId is the book the service plays; most branches compare the two. When a book has no
 * rows yet, createFreshList decrypts metadata.xml and parses it into the table on background
 * tasks; after that, lifecycle methods rebuild the list from the table. A Handler-posted task
 * refreshes the seek bar and times, and updateCurrentPlayedDuration writes position and percentage
 * back to the table.
 */
package com.zendanor.audioebookreader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * onCreateView, onStart, onResume and initView each rebuild the RecyclerView adapter from the
 * database, so mAdapter, bookmarkAdapter and audioList are replaced often, and a reference kept
 * from an earlier call can point at stale data. Static helpers such as showPreviousNextButtons and
 * isPlayerBookmarkAvaliable reach the widgets through static fields, so they only work after
 * initView has assigned them.
 */
public class AudioPlayerFragment extends Fragment {
    private String TAG = this.getClass().getSimpleName();
    private RelativeLayout audioListBottomBar;
    /**
     * Rebuilt before each file lookup as the external files dir plus /book/<account id>/<book
     * id>/. Track file paths from the table are appended to it, and the metadata files are read
     * from and written to it.
     */
    public String DEFAULT_PATH = "";
    private ImageView coverImage;
    private ImageView fullScreenCoverImage;
    private View result;
    private Activity mActivity;


    /**
     * Actions of the intents this fragment sends with appContext.sendBroadcast: save the position,
     * start a new track, play or pause (with a boolean "play" extra), next, previous, and the
     * forward and backward seeks.
     */
    public static final String Broadcast_UPDATE_CURRENT_DURATION = "com.grupoasis.documentavet.audioplayer.UpdateCurrentPlayedDuration";
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.grupoasis.documentavet.audioplayer.PlayNewAudio";
    public static final String Broadcast_PLAY_PAUSE_AUDIO = "com.grupoasis.documentavet.audioplayer.PlayPauseAudio";

    public static final String Broadcast_PLAY_NEXT_AUDIO = "com.grupoasis.documentavet.audioplayer.PlayNextAudio";
    public static final String Broadcast_PLAY_PREVIOUS_AUDIO = "com.grupoasis.documentavet.audioplayer.PlayPreviousAudio";
    public static final String Broadcast_AUDIO_FORWARD = "com.grupoasis.documentavet.audioplayer.AudioForward";
    public static final String Broadcast_AUDIO_BACKWARD = "com.grupoasis.documentavet.audioplayer.AudioBackward";
    /**
     * Actions this fragment receives; register_AudioComplete and register_AudioCorrupted install
     * the receivers for these two.
     */
    public static final String Broadcast_AUDIO_COMPLETE = "com.grupoasis.documentavet.audioplayer.AudioComplete";
    public static final String Broadcast_AUDIO_CORRUPTED = "com.grupoasis.documentavet.audioplayer.AudioCorrupted";

    /**
     * Notification-side actions received here. Each of the four receivers acts only when the
     * displayed book is the book being played.
     */
    public static final String Broadcast_NOTIF_PLAY_PAUSE = "com.grupoasis.documentavet.audioplayer.notifPlayPause";
    public static final String Broadcast_NOTIF_NEXT = "com.grupoasis.documentavet.audioplayer.notifnext";
    public static final String Broadcast_NOTIF_PREVIOUS = "com.grupoasis.documentavet.audioplayer.notifprevious";
    public static final String Broadcast_NOTIF_UPDATE_CURRENT_DURATION = "com.grupoasis.documentavet.audioplayer.notifUpdateCurrentPlayedDuration";
    /**
     * Book id used in the WHERE clauses of the queries in this class; onCreateView loads it from
     * StorageUtil for AudioReaderActivity.bookId.
     */
    public static int bookId;

    private Toolbar toolbar;

    public static StorageUtil storage;
    /**
     * Holds whichever list was loaded last: every track of the book, or only its bookmarked rows,
     * depending on playerItem or currentTab at the call site. The loaders replace it only when
     * their query returns rows, so it can keep an older list.
     */
    public static ArrayList<Audio> audioList = new ArrayList<>();
    public ProgressDialog progDailog;
    /**
     * Only bottomBarBookmarkClick touches this list; it drops the first element when the book has
     * no bookmarks.
     */
    public static ArrayList bookmarkList  = new ArrayList<>();
    /**
     * Set by serviceConnection. playAudio reads it to choose between binding the service and
     * broadcasting to the service that is already bound.
     */
    public static boolean serviceBound = false;
    /**
     * Application context captured in onAttach. The static helpers open the database and read
     * colors through it, so they cannot run before the fragment is attached.
     */
    public static Application appContext = null;
    public static RecyclerView recyclerView;
    /**
     * The list the current track is played from: "Player" for all tracks, anything else for
     * bookmarks. It decides which adapter gets selection and progress updates, and whether
     * neighbour queries add the bookmark filter.
     */
    public static String playerItem;
    /**
     * The visible tab, "Player" or "Bookmark". After a restore from a bundle without the key it is
     * "", and the lifecycle branches then fall back to playerItem.
     */
    public static String currentTab;

    private LinearLayout audioBottomBar,audioPlayer;
    public static AudioAdapter mAdapter;
    private BookmarkAdapter bookmarkAdapter;
    public static ClickListener clickListener;
    /**
     * Holds an orderNumber, not a list position, since it is compared with getOrderNumber; -1
     * means no track is chosen. isPlayerBookmarkAvaliable and the lifecycle methods reload it from
     * storage, and initListView resets it to -1 when it finishes.
     */
    public static int currentAudioIndex = -1;
    /**
     * Play/pause state, also stored per book: -1 means playing with the pause icon, 3 means not
     * started or finished with the play icon, 4 means paused from the button or the notification.
     * The button's view tag is set alongside it.
     */
    public static int fullScreenPlayPauseButtonTag = -1;

    private Utilities utils;
    /**
     * Scratch copy of the stored current orderNumber, reloaded at the start of each method that
     * uses it.
     */
    private int audioIndex = -1;
    private Handler mHandler = new Handler();
    public static MediaPlayerService player;
    /**
     * One-shot flag set by audioCompleted just before it advances to the next track. The next
     * updateCurrentPlayedDuration clears it and writes 100 percent for the finished track instead
     * of reading the player position.
     */
    private boolean completeListener = false;
    /**
     * One-shot flag like completeListener, set by audioCompleted after the last track ends and by
     * onStart when the last track shows no played time. It also forces a 100 percent progress
     * write.
     */
    private boolean lastTrackPlayed = false;
    public static boolean isActive = false;
    private Animation bottomUp;
    private Animation bottomDown;
    public static TextView fullScreenDurationRemaining,fullScreenDuratioPlayed,fullScreenAudioIndex, fullScreenAudioTitle,tv_prev,tv_next,bottom_tv_player,bottom_tv_bookmark;
    public static ImageButton fullScreenNextButton, fullScreenPreviousButton, fullScreenForwardButton, fullScreenBackwardButton;
    public static ImageButton fullScreenPlayPauseButton,bookmark,bottom_bookmark,bottom_player;// play/pause updated based on tag
    private ImageButton fullScreenVolumeHighButton, fullScreenMuteButton;
    public static SeekBar fullScreenAudioSeekBar;
    /**
     * Database file name from StorageUtil.loadDBname. getDatabasePath resolves it each time a
     * query runs.
     */
    public static String databaseName;
    LinearLayout llt_bookmark,llt_player;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "lifecycle onCreateView ....");

        Log.e("PATH", Broadcast_PLAY_NEW_AUDIO);
        // Keeps this fragment object across configuration changes, so instance fields such as
        // utils and the receiver objects survive a rotation while the view is still inflated
        // again. onDestroyView unregisters the receivers and this method registers them again.
        this.setRetainInstance(true);
        result = inflater.inflate(R.layout.activity_audio_reader, container, false);


        storage = new StorageUtil(mActivity);
        // Loads the id that every query filter in this class uses, keyed by the activity's book
        // id.
        bookId = storage.loadBookId(AudioReaderActivity.bookId);
        utils = new Utilities();

        toolbar = (Toolbar) result.findViewById(R.id.toolbar);
        TextView header = (TextView)toolbar.findViewById(R.id.toolbar_title);
        String bookTitle = storage.loadBookTitle(AudioReaderActivity.bookId);

        header.setText(bookTitle);
        // Restores the last track (an orderNumber), the play/pause tag and the cached track list
        // saved for this book.
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        fullScreenPlayPauseButtonTag = storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId);
        audioList = storage.loadAudio(AudioReaderActivity.bookId);
        // A non-null bundle means the fragment is being re-created, so both tab strings come from
        // onSaveInstanceState. A fresh open starts on the Player tab in the not-started state 3,
        // and that state is stored at once.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getString("currentTab","");
            playerItem = savedInstanceState.getString("playerItem","");
            Log.v("AudioFragment","orientation is in :"+currentTab);


        }else{

            currentTab = "Player";
            playerItem = "Player";
            fullScreenPlayPauseButtonTag = 3;
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag,AudioReaderActivity.bookId);
        }

        Log.d(TAG, "lifecycle onCreateView .... at end@:" + currentAudioIndex);
        // Guards against a null from loadAudio, so later size() calls see an empty list instead.
        if (audioList == null){
            audioList = new ArrayList<>();
        }

        databaseName = storage.loadDBname();

        // When permissions are missing, the request is sent and initView waits for
        // onRequestPermissionsResult. The receivers are registered either way, so onDestroyView
        // can unregister all six.
        if( checkAndRequestPermissions()) {
            initView(result);

        }
        register_AudioComplete();
        register_AudioCorrupted();
        register_notifPlayPaused();
        register_notifNext();
        register_notifPrevious();
        register_notifUpdateDuration();

        return result;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "lifecycle onPause ....");
        // Saves the playing book's current track again before the fragment leaves the foreground.
        saveCurrentState();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "lifecycle onResume ...." + fullScreenPlayPauseButtonTag);

        // Only the book the service is playing gets its list, selection and buttons refreshed
        // here. Another book on screen keeps what initView built.
        if(AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {

            audioList = loadAudioFromDB();
            if (audioList.size() > 0) {
                // The visible tab is checked first. The playerItem branches run only when
                // currentTab is neither "Player" nor "Bookmark", for example "" after a restore
                // without the key.
                if (currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        // The loop has no break, so if two rows shared an orderNumber the last
                        // match would stay selected.
                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);

                            }
                        }
                    }
                    isPlayerBookmarkAvaliable();
                    // A whereString of " " adds no filter; " AND isbookmark = 1 " limits the
                    // neighbour search to bookmarks, so the previous and next buttons match the
                    // list on screen.
                    showPreviousNextButtons(currentAudioIndex," ");
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);


                } else if (currentTab.equalsIgnoreCase("Bookmark")) {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {

                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                if (!playerItem.equalsIgnoreCase("Player"))
                                    bookmarkAdapter.setSelection(i);

                            }
                        }
                    }


                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));

                    bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex," AND isbookmark = 1 ");


                } else if (playerItem.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);

                            }
                        }
                    }

                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");

                } else {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                bookmarkAdapter.setSelection(i);

                            }
                        }
                    }

                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));

                    bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex," AND isbookmark = 1 ");


                }

            }
            // Any tag other than 3 or 4 counts as playing: the pause icon is shown and the state
            // is normalised to -1. If the button does not exist yet, the tag is stored unchanged.
            if (fullScreenPlayPauseButtonTag != 3 && fullScreenPlayPauseButtonTag != 4) {
                if (fullScreenPlayPauseButton != null) {

                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
                    fullScreenPlayPauseButtonTag = -1;
                }
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

            } else {
                if (fullScreenPlayPauseButton != null) {
                    fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                }
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

            }


        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored value is an orderNumber; it is read again after the list is rebuilt below.
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        Log.d(TAG, "lifecycle onStart ...." + currentAudioIndex);
        isActive = true;
        if(AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
            Log.d(TAG, "lifecycle onStart AudioReaderActivity.currentBookId == AudioReaderActivity.bookId");

            // Starts the refresh task, which runs once a second; onStop removes it. Each call
            // posts another copy, and removeCallbacks clears all pending copies.
            updateProgressBar();
            Log.d(TAG, "lifecycle onStart  in middle...." + currentAudioIndex);
            if (audioList.size() > 0) {
                if (currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);

                            }
                        }
                    }

                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");
                } else if (currentTab.equalsIgnoreCase("Bookmark")) {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                if (!playerItem.equalsIgnoreCase("Player"))
                                    bookmarkAdapter.setSelection(i);

                            }
                        }
                    }

                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));

                    bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");

                } else if (playerItem.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                } else {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();

                }


                // Unlike the per-branch loops above, this loop stops at the first match and
                // scrolls the row into view. It picks the adapter by playerItem, not by the
                // visible tab.
                for (int index = 0; index <= audioList.size() - 1; index++) {
                    if (audioList.get(index).getOrderNumber() == currentAudioIndex) {

                        if (playerItem.equalsIgnoreCase("Player")) {
                            mAdapter.setSelection(index);
                        } else {
                            bookmarkAdapter.setSelection(index);
                        }
                        Log.v("playNextViewsUpdate", "setSelection 1:" + index);
                        recyclerView.getLayoutManager().scrollToPosition(index);

                        break;
                    }
                }

                // Compares the stored current value with the last position of the cached list,
                // then uses the same value as a list index. Example: five cached tracks and a
                // stored value of 4 read row 4, and its currentDuration is then fetched from the
                // table by audioId.
                if (storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) == storage.loadAudio(AudioReaderActivity.bookId).size() - 1) {
                    long durationPlayed = 0;
                    Audio currentAudio = storage.loadAudio(AudioReaderActivity.bookId).get(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                    File file = appContext.getDatabasePath(storage.loadDBname());
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    Cursor cursor = db.query("AudioMetaData",null,"bookId=? and audioId=?",new String[]{storage.loadBookId(AudioReaderActivity.currentBookId) + "",currentAudio.getId()+""},null,null,null);
                    if (cursor != null && cursor.moveToFirst()){
                        // Column 7 is currentDuration in the table layout created by
                        // loadAudioFromDB.
                        durationPlayed = Integer.parseInt(cursor.getString(7));
                        cursor.close();
                    }

                    Log.d(TAG, "onStart playMedia bookId , audioId , currentDuration....." + AudioReaderActivity.currentBookId + "....." + currentAudio.getId() + "...." + durationPlayed);

                    int playPauseTag = storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId);
                    // Zero played milliseconds on the last track: the icon follows the stored tag,
                    // and lastTrackPlayed makes the next duration save write 100 percent.
                    if (durationPlayed == 0) {
                        if (playPauseTag == 3) {
                            Log.d(TAG, "onStart tag playing .");
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                            fullScreenPlayPauseButton.setTag(3);
                            storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
                        } else {
                            Log.d(TAG, "onStart tag paused .");
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                            fullScreenPlayPauseButton.setTag(-1);
                            storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
                        }

                        lastTrackPlayed = true;

                    }

                }

            }

        }

    }



    @Override
    public void onStop() {
        super.onStop();
        try {
            Log.d(TAG, "lifecycle onStop ....");

            // Here the position is saved only when the current track is the last one; for other
            // tracks it is saved when the user moves to another track or pauses. The try block
            // also absorbs index errors from an empty cache.
            if (storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) == storage.loadAudio(AudioReaderActivity.bookId).size() - 1) {
                updateCurrentPlayedDuration();
            }
            isActive = false;
            // Stops the refresh task so it no longer updates views while the fragment is stopped.
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (Exception e){
            e.printStackTrace();
        }


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState ....");
        // onCreateView reads these keys back, with "" as the default.
        outState.putString("currentTab",currentTab);
        outState.putString("playerItem",playerItem);

        saveCurrentState();


    }

    //Binding this Client to the AudioPlayer Service
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        // The connection is static and shared, so player and serviceBound describe the same
        // service whichever fragment instance binds. playAudio unbinds through it before it
        // switches books.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("TAG", "binding services");
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            // LocalBinder gives a direct reference to the running MediaPlayerService, used for
            // seeking and for reading the MediaPlayer position.
            player = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; player keeps its last value.
            serviceBound = false;
            Log.d("TAG", "service disconnected..."+ player );
        }
    };


    /**
     * Assigns the views to their fields, then restores the list. With a stored track it rebuilds
     * from the table and continues in initListView; otherwise createFreshList loads the rows or
     * creates them from the metadata. It must run after onAttach, because it reads appContext.
     */
    public void initView(View result) {


        audioBottomBar = (LinearLayout) result.findViewById(R.id.audioBottomBar);
        recyclerView = (RecyclerView) result.findViewById(R.id.audioList);

        /*bottom bar*/
        llt_player = (LinearLayout) result.findViewById(R.id.llt_player);
        bottom_player = (ImageButton) result.findViewById(R.id.bottom_player);
        bottom_tv_player = (TextView) result.findViewById(R.id.bottom_tv_player);

        llt_bookmark = (LinearLayout) result.findViewById(R.id.llt_bookmark);
        bottom_bookmark = (ImageButton) result.findViewById(R.id.bottom_bookmark);
        bottom_tv_bookmark = (TextView) result.findViewById(R.id.bottom_tv_bookmark);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(appContext);

        recyclerView.setLayoutManager(mLinearLayoutManager);
        // With no item animator, the frequent setSelection and updateProgress calls redraw rows in
        // place without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(appContext));
        audioPlayer = (LinearLayout) result.findViewById(R.id.audioPlayer);

        // The adapters receive this listener and report the tapped row position, which
        // onListPositionClicked resolves against the current list.
        clickListener = new ClickListener() {
            @Override
            public void onPositionClicked(int position,View v) {
                onListPositionClicked(position,v);
            }


        };

        // Must come before the tag restore below, which uses fullScreenPlayPauseButton and
        // fullScreenPreviousButton.
        initFullScreenPlayer(result);


        // Same tag rule as in onResume. In the not-started or paused case the previous button is
        // also disabled until showPreviousNextButtons checks it again.
        if (fullScreenPlayPauseButtonTag != 3 && fullScreenPlayPauseButtonTag != 4) {
            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
            fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
            fullScreenPlayPauseButtonTag = -1;
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

        }else {
            fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
            fullScreenPreviousButton.setEnabled(false);
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

        }

        // A track was stored for this book, so the list is rebuilt from the table. If a track is
        // stored but the cached list is empty, nothing is restored here.
        if (currentAudioIndex != -1) {
            if (audioList.size() > 0) {
                if (currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {

                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);

                            }
                        }
                    }


                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");


                } else if (currentTab.equalsIgnoreCase("Bookmark")) {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                if (!playerItem.equalsIgnoreCase("Player"))
                                    bookmarkAdapter.setSelection(i);

                            }
                        }
                    }


                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));

                    bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex," AND isbookmark = 1 ");

                } else if (playerItem.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {

                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);

                            }
                        }
                    }


                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");
                } else {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {

                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                if (!playerItem.equalsIgnoreCase("Player"))
                                    bookmarkAdapter.setSelection(i);

                            }
                        }
                    }


                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));

                    bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex," AND isbookmark = 1 ");

                }
                // The full-screen title and number come from the row whose orderNumber matches the
                // stored track.
                audioBottomBar.setVisibility(View.VISIBLE);

                for (int index = 0; index <= audioList.size() - 1; index++) {
                    if (audioList.get(index).getOrderNumber() == currentAudioIndex) {
                        fullScreenAudioTitle.setText(audioList.get(index).getTitle());
                        fullScreenAudioTitle.setSelected(true);
                        fullScreenAudioIndex.setText(String.valueOf(audioList.get(index).getOrderNumber()));
                        break;
                    }
                }


                // initListView then binds the service and scrolls to the track. It reads
                // currentAudioIndex, which isPlayerBookmarkAvaliable has just reloaded from
                // storage.
                initListView();
            }
        } else {
            // No stored track: createFreshList loads this book's rows or, when there are none,
            // decrypts and parses the metadata first.
            createFreshList();
        }


        // Each tab has three tappable views (the layout row, the icon and the label), and all
        // three go to one handler.
        llt_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarBookmarkClick();
            }
        });

        bottom_bookmark.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarBookmarkClick();

            }
        });

        bottom_tv_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarBookmarkClick();

            }
        });

        llt_player.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarPlayerClick();

            }
        });

        bottom_tv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarPlayerClick();

            }
        });

        bottom_player.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarPlayerClick();

            }
        });



    }



    /**
     * Works in two modes. With a stored track it reloads the right list, starts and binds
     * MediaPlayerService, and restores the row with its saved progress. Without one it selects the
     * first row as the not-started starting point, and binds the service only when the
     * deleted-book flag is set.
     */
    public void initListView() {
        if (currentAudioIndex != -1) {
            String whereString = " ";

            if (playerItem.equalsIgnoreCase("Player")) {
                audioList = loadAudioFromDB();
                mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                recyclerView.setAdapter(mAdapter);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
            } else {
                audioList = loadBookmarkFromDB();
                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                recyclerView.setAdapter(bookmarkAdapter);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);

                whereString = " AND isbookmark = 1 ";
            }

            showPreviousNextButtons(currentAudioIndex,whereString);

            Log.d(TAG, "currentAudioIndex != -1 case" +currentAudioIndex);
            Log.d(TAG, "currentAudioIndex != -1 case" +audioList.size());
            Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
            getActivity().startService(playerIntent);
            appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            storage.storeCurrentBookDeleted(false);

            for (int index = 0; index <= audioList.size() - 1; index++) {
                if (audioList.get(index).getOrderNumber() == currentAudioIndex) {
                    storage.storeCurrentAudioIndex(audioList.get(index).getOrderNumber(), AudioReaderActivity.bookId);
                    recyclerView.getLayoutManager().scrollToPosition(index);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(index);
                        // Reads back the list that was just stored, so index refers to the same
                        // row as in audioList.
                        Audio audio = storage.loadAudio(AudioReaderActivity.bookId).get(index);
                        mAdapter.updateProgress(index, (int)audio.getProgress());
                    } else {
                        bookmarkAdapter.setSelection(index);
                        Audio audio = storage.loadAudio(AudioReaderActivity.bookId).get(index);
                        bookmarkAdapter.updateProgress(index, (int)audio.getProgress());
                    }
                    Log.v("playNextViewsUpdate", "setSelection 2:" + index);
                    break;
                }


            }
            if (MediaPlayerService.mediaPlayer!=null){
                if (MediaPlayerService.mediaPlayer.isPlaying()){
                    Log.v("media","mediaplayer playing");
                }
            }

            // Clears the static marker once the track is restored, so a later call without a fresh
            // value takes the first-row path.
            currentAudioIndex = -1;
        }else {
            // When the deleted-book flag is set, the service is started and bound here as well,
            // and the flag is cleared.
            if (storage.loadCurrentBookDeleted()){
                Log.d(TAG, "currentAudioIndex != -1 else case...." + storage.loadCurrentBookDeleted() );
                Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(playerIntent);
                appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                storage.storeCurrentBookDeleted(false);
            }
            // Example: rows with orderNumbers 1 to 12 make 1 the stored current track, with
            // previous disabled and next enabled before showPreviousNextButtons checks both again.
            // Tag 3 on the button marks the not-started state.
            if (audioList.size() > 0) {
                Log.d(TAG, "currentAudioIndex != -1 in if case...." + audioList.get(0).getOrderNumber());
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(0).getOrderNumber()));
                fullScreenAudioTitle.setText(audioList.get(0).getTitle() + "");
                fullScreenDuratioPlayed.setText("0.00");
                fullScreenDurationRemaining.setText("-" + audioList.get(0).getDuration());
                mAdapter.setSelection(0);
                Log.v("playNextViewsUpdate", "setSelection 3:" );
                storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                fullScreenPreviousButton.setEnabled(false);
                tv_prev.setEnabled(false);
                tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
                fullScreenNextButton.setEnabled(true);
                tv_next.setEnabled(true);
                tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
                fullScreenPlayPauseButton.setTag(3);

                showPreviousNextButtons(audioList.get(0).getOrderNumber()," ");

            }
        }

        // The refresh task is started only for the book the service is playing.
        if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
            updateProgressBar();
        }

    }



    /**
     * Static loader for every row of bookId. It replaces and returns audioList when rows exist.
     * With no rows, or on any failure (including a parse error in a row), it returns audioList
     * unchanged, so a caller can get a stale or bookmark-only list.
     */
    public static ArrayList<Audio> loadAudioFromDB() {
        SQLiteDatabase db;
        File file = appContext.getDatabasePath(databaseName);

        try {
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);


            // Creates the table on first use. Its column order is what getAudioItemsFromDB reads
            // by position, 0 to 9.
            db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");

            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
            if (cursor.getCount() > 0) {
                audioList = getAudioItemsFromDB(cursor);

                // The database is closed only on the path that found rows.
                db.close();

                return audioList;

            }
        } catch (SQLiteCantOpenDatabaseException s) {
            Log.d("loadAudioFromDB", "SQLiteCantOpenDatabaseException...." + s.getMessage());
        } catch (Exception e) {
            Log.d("loadAudioFromDB", "Exception e...." + e.getMessage());
        }
        return audioList;

    }

    /**
     * Same contract as loadAudioFromDB, limited to isbookmark = 1. When no bookmark exists it
     * returns the previous audioList, which may be the full list, so callers that must know the
     * count run their own query first.
     */
    public ArrayList<Audio> loadBookmarkFromDB() {

        SQLiteDatabase db;

        File file = appContext.getDatabasePath(databaseName);

        try {
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");

            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId+" AND isbookmark = 1", null);
            if (cursor.getCount() > 0) {
                audioList = getBookmarkItemsFromDB(cursor);
                db.close();

                return audioList;
            }
        } catch (SQLiteCantOpenDatabaseException s) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + s.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
        return audioList;
    }


    /**
     * Uses existing rows if there are any. Otherwise it hands the still-open database to
     * DecryptMetadataFileTask, which decrypts metadata.xml and then starts AudioParsingTask to
     * fill the table and close the database.
     */
    public void createFreshList() {
        SQLiteDatabase db;

        File file = appContext.getDatabasePath(databaseName);

        try {
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");

            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
            if (cursor.getCount() > 0) {
                audioList = getAudioItemsFromDB(cursor);
                db.close();
                initListView();
            } else {
                // On API 11 and later the pool executor lets this task run alongside other
                // AsyncTasks instead of in the serial default queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new DecryptMetadataFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
                } else {
                    new DecryptMetadataFileTask().execute(db);
                }

                Log.d(TAG, "Data inserted....");
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
    }



    /**
     * Assigns the player widgets to static fields and installs their handlers. The handlers follow
     * one pattern: read the stored track, pick the list and filter by playerItem, act, then
     * refresh the selection, the icons and the neighbour buttons.
     */
    private void initFullScreenPlayer(View result) {

        fullScreenAudioTitle = (TextView) result.findViewById(R.id.screenTitle);
        fullScreenAudioIndex = (TextView) result.findViewById(R.id.screenIndex);
        fullScreenPreviousButton = (ImageButton) result.findViewById(R.id.previousButton);
        fullScreenNextButton = (ImageButton) result.findViewById(R.id.nextButton);
        tv_prev = (TextView) result.findViewById(R.id.tv_prev);
        tv_next = (TextView) result.findViewById(R.id.tv_next);
        fullScreenDuratioPlayed = (TextView) result.findViewById(R.id.durationPlayed);
        fullScreenDurationRemaining = (TextView) result.findViewById(R.id.durationRemain);
        fullScreenAudioSeekBar = (SeekBar) result.findViewById(R.id.playerSeekBar);
        fullScreenPlayPauseButton = (ImageButton) result.findViewById(R.id.playerPlayPause);
        fullScreenForwardButton = (ImageButton) result.findViewById(R.id.forwardButton);
        fullScreenBackwardButton = (ImageButton) result.findViewById(R.id.backwardButton);
        bookmark = (ImageButton) result.findViewById(R.id.bookmark);

        // mutate gives this seek bar its own drawable state, so the color filter does not reach
        // other views that share the same drawable.
        Drawable progressDrawable = fullScreenAudioSeekBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(appContext.getResources().getColor(R.color.seekbar_progress), PorterDuff.Mode.SRC_IN);
        fullScreenAudioSeekBar.setProgressDrawable(progressDrawable);
        Drawable thumb = fullScreenAudioSeekBar.getThumb();
        thumb.setColorFilter(appContext.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);


        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark toggle works on the stored orderNumber of the current track and
                // flips that row's isbookmark column.
                currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);

                File file = appContext.getDatabasePath(databaseName);
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

                // If the table has no row for the stored track, the click does nothing.
                Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where orderNumber = " + currentAudioIndex + " AND bookId = " + bookId, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int isBookmark = cursor.getInt(cursor.getColumnIndex("isbookmark"));

                    if (isBookmark == 1) {
                        Log.v("bookmark click", " in if isBookmark:" + isBookmark);
                        updateBookmark(0, AudioReaderActivity.bookId, currentAudioIndex, null);
                        // Removing a bookmark while the Bookmark tab is shown: if other bookmarks
                        // remain the list is reloaded; otherwise the screen returns to the Player
                        // tab with the full list and playerItem reset. The count query comes first
                        // because loadBookmarkFromDB would return the old list when none remain.
                        if (currentTab.equalsIgnoreCase("Bookmark")) {
                            String query = "SELECT * FROM AudioMetaData where isbookmark = " + 1 + " AND bookId = " + bookId;
                            cursor = db.rawQuery(query, null);
                            if (cursor.getCount() > 0) {
                                audioList = loadBookmarkFromDB();
                                Log.v("bookmark click", "audio list size is:" + audioList.size());
                                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(bookmarkAdapter);
                                bookmarkAdapter.notifyDataSetChanged();
                            } else {
                                bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                                bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));

                                bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                                bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                                audioList = loadAudioFromDB();
                                mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(mAdapter);
                                playerItem = "Player";
                                currentTab = "Player";
                                isPlayerBookmarkAvaliable();
                                currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                                if (currentAudioIndex != -1) {

                                    for (int i = 0; i <= audioList.size() - 1; i++) {
                                        if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                            mAdapter.setSelection(i);
                                        }
                                    }
                                }
                                showPreviousNextButtons(currentAudioIndex," ");
                            }

                        }
                        bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);

                    } else {
                        Log.v("bookmark click", " in else  isBookmark:" + isBookmark);
                        // Adding a bookmark stores the click time from
                        // getCurrentDateAndTimeForBookMarks as bookmarkUpdateDate.
                        updateBookmark(1, AudioReaderActivity.bookId, currentAudioIndex, getCurrentDateAndTimeForBookMarks());
                        bookmark.setBackgroundResource(R.drawable.bookmark_checked);

                        if (currentTab.equalsIgnoreCase("Bookmark")) {
                            String query = "SELECT * FROM AudioMetaData where isbookmark = " + 1 + " AND bookId = " + bookId;
                            cursor = db.rawQuery(query, null);
                            if (cursor.getCount() > 0) {
                                audioList = loadBookmarkFromDB();
                                Log.v("bookmark click", "audio list size is:" + audioList.size());
                                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(bookmarkAdapter);
                                bookmarkAdapter.notifyDataSetChanged();
                            }

                        }

                    }

                }





            }
        });


        fullScreenNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Track files live under the external files dir; DEFAULT_PATH below adds the
                // account id and the book id.
                String path = appContext.getExternalFilesDir(null).getPath() + File.separatorChar + "book";

                File f = appContext.getDatabasePath(databaseName);
                SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

                String whereString = " ";

                // Same book as the service: the neighbour comes from the list the track is played
                // from, and the service is told to skip. Otherwise the whole book is searched, and
                // loadAudioOnNext switches the service to this book.
                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {


                    Log.v("next", "PlayPauseButtonTag" + storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId));
                    Boolean nextState = true;

                    if (playerItem.equalsIgnoreCase("Player")) {

                        audioList = loadAudioFromDB();
                    } else {

                        audioList = loadBookmarkFromDB();
                        whereString = " AND isbookmark = 1 ";
                    }

                    // No stored track yet: the first row becomes current. nextState false then
                    // makes loadAudioTrackOnNext call playAudio rather than broadcast
                    // PLAY_NEXT_AUDIO while playing. The query below finds the row after that
                    // first one.
                    if (storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) == -1) {

                        storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                        nextState = false;
                    }

                    DEFAULT_PATH = path + "/" + storage.loadUserAccountId(bookId) + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";


                    int index = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);


                    // Picks the smallest orderNumber above the current one. Example: with current
                    // 3 and bookmarks at 2, 5 and 7, the bookmark filter gives 5; without the
                    // filter it gives 4 if that row exists. With no row the current track is the
                    // last, and the click does nothing.
                    String queryString = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + index+whereString + " ORDER BY orderNumber Limit 1";

                    Cursor cursor = db.rawQuery(queryString, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                        String mediaFile = cursor.getString(cursor.getColumnIndex("filePath"));
                        String audioFilePath = DEFAULT_PATH + mediaFile;

                        File file = new File(audioFilePath);

                        // The file is only checked for existence here; loadAudioTrackOnNext
                        // receives the order number, not this path.
                        if (file.exists()) {

                            loadAudioTrackOnNext(orderNumber, nextState,whereString);
                        }else if (audioFilePath.contains("Android/data/com.grupoasis.documentavet/files/Android/data")){
                            // stored path already is absolute; retry without the duplicated app directory prefix
                            String replacedString = audioFilePath.replace("Android/data/com.grupoasis.documentavet/files/","");
                            // String.replace removes every occurrence of the prefix, and the
                            // shortened path gets the same existence check.
                            File f1 = new File(replacedString);
                            if (f1.exists()){
                                loadAudioTrackOnNext(orderNumber, nextState,whereString);
                            }else {
                                Log.v("audio","audioNotFound 1");
                                audioNotFound();
                            }

                        } else {
                            Log.v("audio","audioNotFound 1");
                            audioNotFound();
                        }





                    }
                } else {
                    // The neighbour is searched over the whole book without the bookmark filter,
                    // and loadAudioOnNext plays the track it finds.
                    int index = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    DEFAULT_PATH = path + "/" + storage.loadUserAccountId(bookId) + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
                    String queryString = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + index + " " + " ORDER BY orderNumber Limit 1";

                    Cursor cursor = db.rawQuery(queryString, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                        String mediaFile = cursor.getString(cursor.getColumnIndex("filePath"));
                        String audioFilePath = DEFAULT_PATH + mediaFile;

                        Log.d(TAG, "audio file path string in else ..." + audioFilePath);
                        File file = new File(audioFilePath);
                        if (file.exists()) {

                            loadAudioOnNext(orderNumber);
                        }else if (audioFilePath.contains("Android/data/com.grupoasis.documentavet/files/Android/data")){
                            String replacedString = audioFilePath.replace("Android/data/com.grupoasis.documentavet/files/","");
                            File f1 = new File(replacedString);
                            if (f1.exists()){
                                loadAudioOnNext(orderNumber);
                            }else {
                                Log.v("audio","audioNotFound 2");
                                audioNotFound();
                            }

                        } else {
                            Log.v("audio","audioNotFound 2");
                            audioNotFound();

                        }



                    }
                }
            }
        });

        fullScreenPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = appContext.getExternalFilesDir(null).getPath() + File.separatorChar + "book";

                File f = appContext.getDatabasePath(databaseName);
                SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);


                // Same split as the next button: for the playing book, loadAudioTrackOnPrevious
                // and a broadcast; for another book, loadAudioOnPrevious and playAudio.
                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    DEFAULT_PATH = path + "/" + storage.loadUserAccountId(bookId) + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";

                    int index = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    String whereString = " ";
                    Log.v("audioIndex", "audioIndex in prev:" + index);

                    if (playerItem.equalsIgnoreCase("Player")) {

                        audioList = loadAudioFromDB();
                    } else {

                        audioList = loadBookmarkFromDB();
                        whereString = " AND isbookmark = 1 ";
                    }

                    // DESC with LIMIT 1 picks the largest orderNumber below the current one.
                    // Example: with current 5 and bookmarks at 2 and 4, the filter gives 4.
                    String queryString = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber < " + index + whereString + " ORDER BY orderNumber DESC Limit 1";

                    Cursor cursor = db.rawQuery(queryString, null);

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                        String mediaFile = cursor.getString(cursor.getColumnIndex("filePath"));
                        String audioFilePath = DEFAULT_PATH + mediaFile;

                        File file = new File(audioFilePath);
                        if (file.exists()) {

                            loadAudioTrackOnPrevious(orderNumber,whereString);

                        }else if (audioFilePath.contains("Android/data/com.grupoasis.documentavet/files/Android/data")){
                            String replacedString = audioFilePath.replace("Android/data/com.grupoasis.documentavet/files/","");
                            File f1 = new File(replacedString);
                            if (f1.exists()){
                                loadAudioTrackOnPrevious(orderNumber,whereString);
                            }else {
                                Log.v("audio","audioNotFound 3");
                                audioNotFound();
                            }

                        } else {
                            Log.v("audio","audioNotFound 3");
                            audioNotFound();

                        }

                    }

                } else {

                    int index = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    DEFAULT_PATH = path + "/" + storage.loadUserAccountId(bookId) + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
                    String queryString = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber < " + index + " " + " ORDER BY orderNumber DESC Limit 1";

                    Cursor cursor = db.rawQuery(queryString, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                        String mediaFile = cursor.getString(cursor.getColumnIndex("filePath"));
                        String audioFilePath = DEFAULT_PATH + mediaFile;

                        File file = new File(audioFilePath);
                        if (file.exists()) {

                            loadAudioOnPrevious(orderNumber);

                        }else if (audioFilePath.contains("Android/data/com.grupoasis.documentavet/files/Android/data")){
                            String replacedString = audioFilePath.replace("Android/data/com.grupoasis.documentavet/files/","");
                            File f1 = new File(replacedString);
                            if (f1.exists()){
                                loadAudioOnPrevious(orderNumber);
                            }else {
                                Log.v("audio","audioNotFound 4");
                                audioNotFound();
                            }

                        } else {
                            Log.v("audio","audioNotFound 4");
                            audioNotFound();

                        }

                    }
                }
            }
        });

        fullScreenPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    // Tag 3 or 4 starts the stored track through playAudio. With the service bound
                    // that sends PLAY_NEW_AUDIO, so resuming after a pause goes through a
                    // new-audio request, not the play/pause broadcast.
                    if (fullScreenPlayPauseButtonTag == 3 || fullScreenPlayPauseButtonTag == 4) {
                        Log.v("@@@@@@@@@@", "fullScreenPlayPauseButton:" + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                        playAudio(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1); // sets pause image state
                        fullScreenPlayPauseButtonTag = -1;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    } else {
                        // Tag -1 (playing): the position is saved first, then play=false is
                        // broadcast and the state becomes 4. Any other tag outside 3 and 4
                        // broadcasts play=true and sets the state to -1.
                        Intent intent = new Intent(Broadcast_PLAY_PAUSE_AUDIO);
                        int tag = fullScreenPlayPauseButtonTag;
                        if (tag == -1) {
                            updateCurrentPlayedDuration();
                            Log.v("@@@@@@@@@@", "play audio if tag is -1");
                            intent.putExtra("play", false);
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                            fullScreenPlayPauseButton.setTag(4); // sets play image state
                            fullScreenPlayPauseButtonTag = 4;
                            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                        } else {
                            Log.v("@@@@@@@@@@", "play audio if tag is not -1");
                            intent.putExtra("play", true);
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                            fullScreenPlayPauseButton.setTag(-1); // sets pause image state
                            fullScreenPlayPauseButtonTag = -1;
                            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                        }

                        appContext.sendBroadcast(intent);
                    }
                } else {

                    // The displayed book is not the one playing: playAudio switches the service to
                    // this book, and either branch leaves the play icon with tag 3.
                    playAudio(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                    if (Integer.valueOf(fullScreenPlayPauseButtonTag) == R.drawable.fullscreen_play) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        fullScreenPlayPauseButton.setTag(3); // sets play image state
                        fullScreenPlayPauseButtonTag = 3;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    } else {

                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        fullScreenPlayPauseButton.setTag(3); // sets play image state
                        fullScreenPlayPauseButtonTag = 3;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

                    }


                }



            }
        });


        fullScreenForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only broadcasts; the receiver of this action does the seek, and the views change
                // when the refresh task runs next.
                Intent intent = new Intent(Broadcast_AUDIO_FORWARD);
                appContext.sendBroadcast(intent);


            }
        });
        fullScreenBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Broadcast_AUDIO_BACKWARD);
                appContext.sendBroadcast(intent);

            }
        });


        fullScreenAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Removes any pending refresh post before seeking.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    if (player != null && player.getMediaPlayer() != null) {
                        int totalDuration = player.getMediaPlayer().getDuration();
                        // Turns the bar value into milliseconds of the current track with
                        // Utilities.progressToTimer, using the MediaPlayer duration.
                        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                        // forward or backward to certain seconds
                        player.getMediaPlayer().seekTo(currentPosition);
                        // The same position is passed to the service through setResumePosition.
                        player.setResumePosition(currentPosition);
                        // update timer progress again
                        if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
                            updateProgressBar();
                        }
                    }
                } catch (IllegalStateException e) {
                    // MediaPlayer.getDuration and seekTo throw IllegalStateException when the
                    // player is in an invalid state. The drag is then ignored and the refresh task
                    // is not restarted.
                    e.printStackTrace();
                    Log.d(TAG, "onStopTrackingTouch exception...." + e.getMessage());
                }
            }
        });


    }

    /**
     * Used when the displayed book is not the one playing. It saves the old position, makes
     * orderNumber the current track, and plays it at once through playAudio, which switches the
     * service to this book. It does not recheck the neighbour buttons, and it only prints
     * exceptions.
     */
    private void loadAudioOnPrevious(int orderNumber) {
        try {

            // The save comes before the stored current track changes, because
            // updateCurrentPlayedDuration finds its row by that stored value.
            updateCurrentPlayedDuration();
            for (int index = 0; index <= audioList.size() - 1; index++) {
                if (audioList.get(index).getOrderNumber() == orderNumber) {

                    storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);

                    Log.v("@@@@@@@@@", "3rd in i next:" + index);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(index);
                    } else {
                        bookmarkAdapter.setSelection(index);
                    }

                    recyclerView.getLayoutManager().scrollToPosition(index);
                    playAudio(orderNumber);
                    fullScreenAudioTitle.setText(audioList.get(index).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(index).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    break;
                }


            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same-book variant. It updates the selection and labels, and only while playing (tag not 3 or
     * 4) broadcasts PLAY_PREVIOUS_AUDIO so the service moves. When not started or paused, the
     * selection moves without starting playback.
     */
    private void loadAudioTrackOnPrevious(int orderNumber,String str) {
        try {

            updateCurrentPlayedDuration();
            for (int index = 0; index <= audioList.size() - 1; index++) {
                if (audioList.get(index).getOrderNumber() == orderNumber) {

                    storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);

                    Log.v("@@@@@@@@@", "3rd in i next:" + index);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(index);
                        // The list is reloaded after the selection, and index still points at the
                        // same row as long as the reload returns the same rows.
                        audioList = loadAudioFromDB();
                    } else {
                        bookmarkAdapter.setSelection(index);
                        audioList = loadBookmarkFromDB();
                    }


                    recyclerView.getLayoutManager().scrollToPosition(index);
                    Log.v("playNextViewsUpdate", "setSelection 4:" + index);
                    fullScreenAudioTitle.setText(audioList.get(index).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(index).getOrderNumber()));
                    isPlayerBookmarkAvaliable();

                    if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1);
                        fullScreenPlayPauseButtonTag = -1;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    }

                    break;
                }


            }

            if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                Intent intent = new Intent(Broadcast_PLAY_PREVIOUS_AUDIO);
                appContext.sendBroadcast(intent);
            }
            isPlayerBookmarkAvaliable();

            showPreviousNextButtons(orderNumber,str);



        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Counterpart of loadAudioOnPrevious for the next track, used when another book is playing; it
     * also skips the neighbour-button check.
     */
    private void loadAudioOnNext(int orderNumber) {
        try {
            updateCurrentPlayedDuration();
            for (int index = 0; index <= audioList.size() - 1; index++) {
                if (audioList.get(index).getOrderNumber() == orderNumber) {

                    storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);

                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(index);
                    } else {
                        bookmarkAdapter.setSelection(index);
                    }

                    recyclerView.getLayoutManager().scrollToPosition(index);
                    playAudio(orderNumber);
                    fullScreenAudioTitle.setText(audioList.get(index).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(index).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    break;
                }


            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same-book next step. While playing, nextState true sends PLAY_NEXT_AUDIO to the service;
     * nextState false, set when no track was stored, calls playAudio instead. When not started or
     * paused, neither happens and only the views move.
     */
    private void loadAudioTrackOnNext(int orderNumber, boolean nextState,String str) {
        try {
            updateCurrentPlayedDuration();
            for (int index = 0; index <= audioList.size() - 1; index++) {
                if (audioList.get(index).getOrderNumber() == orderNumber) {

                    storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);

                    Log.v("@@@@@@@@@", "3rd in i next:" + index);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(index);
                    } else {
                        bookmarkAdapter.setSelection(index);
                    }
                    recyclerView.getLayoutManager().scrollToPosition(index);
                    Log.v("playNextViewsUpdate", "setSelection 4:" + index);
                    fullScreenAudioTitle.setText(audioList.get(index).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(index).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1);
                        fullScreenPlayPauseButtonTag = -1;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    }
                    break;
                }


            }

            if (nextState) {
                if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                    Intent intent = new Intent(Broadcast_PLAY_NEXT_AUDIO);
                    appContext.sendBroadcast(intent);
                }
            } else {
                if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                    playAudio(orderNumber);
                }
            }

            showPreviousNextButtons(orderNumber,str);



        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns true when nothing needs asking, including below API 23, where these permissions are
     * granted at install. Otherwise it requests the missing ones and returns false; the answer
     * arrives in onRequestPermissionsResult with request code REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    private  boolean checkAndRequestPermissions() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int phoneStatePermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
            int externalStoragePermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            // 0 is PackageManager.PERMISSION_GRANTED, so any other result marks the permission as
            // missing.
            if (phoneStatePermission != 0) {

                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (externalStoragePermission != 0) {

                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }


            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }

        }
        return true;
    }
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {

            case REQUEST_ID_MULTIPLE_PERMISSIONS:{

                // Both start as granted, so a permission left out of the request because it was
                // already held counts as granted. An empty grantResults, as when the request is
                // cancelled, leaves the screen without initView.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both permissions
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Phone state and storage permissions granted");
                        // initView was skipped in onCreateView and runs now on the view inflated
                        // there.
                        initView(result);
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // permission denied but the rationale may still be shown, so explain and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)
                                ) {
                            showDialogOK("Phone state and storage permissions required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Both dialog buttons share this listener: OK asks
                                            // again and Cancel closes the activity.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    getActivity().finish();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            Toast.makeText(appContext, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                            getActivity().finish();
                        }
                    }

                }
            }
        }

    }

    /**
     * Builds on mActivity, since an AlertDialog needs an activity context rather than the
     * application context.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }



    /**
     * Play audio
     */
    private void playAudio(int audioIndex) {

        // The argument is an orderNumber. When switching books: the old book's tag becomes -1, a
        // bound service is unbound and stopped, the service is started and bound again, the track
        // is stored, PLAY_NEW_AUDIO is broadcast, and the displayed book becomes currentBookId.
        // For the same book: if not bound, it stores the list and track and starts and binds the
        // service without a broadcast; if bound, it stores the track and broadcasts.
        Log.v("Play audio" ,"play audio audioIndex in: "+audioIndex);

        if (AudioReaderActivity.currentBookId != AudioReaderActivity.bookId) {
            Log.v("Play audio" ,"in if play audio audioIndex in: "+audioIndex);


            // Stored under the book that was playing, before currentBookId changes below.
            storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
            Log.d(TAG, "currentBookId != bookId...");
            if (serviceBound) {
                Log.d(TAG, "unbindService ..." + audioIndex);
                appContext.unbindService(serviceConnection);
                //service is active
                player.stopSelf();
            }

            Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);

            getActivity().startService(playerIntent);
            appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.bookId);
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            appContext.sendBroadcast(broadcastIntent);
            // The bar restarts at 0 of 100, because its value is a percentage.
            fullScreenAudioSeekBar.setProgress(0);
            fullScreenAudioSeekBar.setMax(100);
            // After this assignment the check below is true, so the refresh task is started.
            AudioReaderActivity.currentBookId = AudioReaderActivity.bookId;
            if(AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
                updateProgressBar();
            }

        } else {
            Log.v("Play audio" ,"in else play audio audioIndex in: "+audioIndex);

            if (!serviceBound) {
                Log.d(TAG, " binding service ..." + audioIndex);
                Log.v("Play audio" ," in else if play audio audioIndex in: "+audioIndex);

                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                //store the new audio index to preferences
                storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.bookId);

                Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(playerIntent);

                appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Log.v("Play audio" ,"in else else play audio audioIndex in: "+audioIndex);

                Log.d(TAG, " service already bound ..." + audioIndex);
                storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.bookId);
                //Service is active
                //Send audio information to service via BroadcastReceiver
                Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
                appContext.sendBroadcast(broadcastIntent);
            }

            fullScreenAudioSeekBar.setProgress(0);
            fullScreenAudioSeekBar.setMax(100);

            if(AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
                updateProgressBar();
            }


        }

    }

    /**
     * Maps each cursor row by column position, 0 to 9, so it relies on SELECT * returning the
     * table's declared column order. A null or non-numeric value in a numeric column throws
     * NumberFormatException. The cursor is closed after the loop.
     */
    public static ArrayList<Audio> getAudioItemsFromDB(Cursor cursor) {
        ArrayList<Audio> list = new ArrayList<Audio>();
        if (cursor.moveToFirst()) {
            do {
                String bid = cursor.getString(0);
                String order = cursor.getString(1);
                String title = cursor.getString(2);
                String filePath = cursor.getString(3);
                String duration = cursor.getString(4);
                String progress = cursor.getString(5);
                String audioId = cursor.getString(6);
                String currentDuration = cursor.getString(7);
                boolean isbookmark = Boolean.parseBoolean(cursor.getString(8));
                String bookmarkUpdateDate = cursor.getString(9);
                StringBuffer sb = new StringBuffer();
                sb.append(bid + "$").append(order + "$").append(title + "$").append(filePath + "$").append(duration + "$").append(progress + "$").append(audioId + "$").append(currentDuration);

                Audio audio = new Audio();
                audio.setOrderNumber(Integer.parseInt(order));
                audio.setTitle(title);
                audio.setFilePath(filePath);
                audio.setDuration(duration);
                audio.setProgress(Float.parseFloat(progress));
                audio.setId(Integer.parseInt(audioId));
                audio.setCurrentDuration(Long.parseLong(currentDuration));
                audio.setBookmark(isbookmark);
                audio.setBookmarkDateTime(bookmarkUpdateDate);

                list.add(audio);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Runs on the AudioParsingTask worker thread. It reads the metadataDec.xml written by
     * DecryptMetadataFileTask, lets AudioBookHandler write rows through the given database, then
     * loads those rows into audioList.
     */
    private void audioBookParser(SQLiteDatabase db) {

        try {
            String root = appContext.getExternalFilesDir(null).getPath() + File.separatorChar + "book";

            DEFAULT_PATH = root + "/" + storage.loadUserAccountId(bookId) + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";

            File f = new File(DEFAULT_PATH + "metadataDec.xml");
            if (f.exists()) {

                InputStream inputStream = new FileInputStream(f);

                SAXParserFactory spFactory = SAXParserFactory.newInstance();
                SAXParser sp = spFactory.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // do not resolve external entities from the metadata file
                try {
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception featureException) {
                    // If the parser rejects these features, it only logs and parsing continues
                    // with its defaults.
                    Log.d(TAG, "audioBookParser feature not supported...." + featureException.getMessage());
                }

                // The handler gets the open database and bookId, so its rows are written for the
                // book this fragment shows.
                AudioBookHandler currentHandler = new AudioBookHandler(db, bookId);
                xr.setContentHandler(currentHandler);

                xr.parse(new InputSource(inputStream));


                Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
                if (cursor.getCount() > 0) {
                    audioList = getAudioItemsFromDB(cursor);

                    // Closed only when rows came back. createFreshList opened this database and
                    // passed it down the task chain.
                    db.close();

                }
            } else {
                Toast.makeText(mActivity, "metadataDec.xml file is not availble...", Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "audioBookParser Exception...." + e.getMessage());
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // Matches the six registrations made in onCreateView.
        mActivity.unregisterReceiver(audioCompleted);
        appContext.unregisterReceiver(audioCorrupted);
        appContext.unregisterReceiver(notifPlayPause);
        appContext.unregisterReceiver(notifyNext);
        appContext.unregisterReceiver(notifyPrevious);
        appContext.unregisterReceiver(notifyCurrentDuration);
        super.onDestroyView();
    }

    private void register_AudioComplete() {
        IntentFilter filter = new IntentFilter(Broadcast_AUDIO_COMPLETE);
        // This one receiver is registered on the activity. The others go on the application
        // context. All are unregistered in onDestroyView.
        mActivity.registerReceiver(audioCompleted, filter);
    }

    private BroadcastReceiver audioCorrupted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the same toast as a missing file and leaves the playback state as it is.
            Log.d(TAG, "audioNotFound 22 audio file path not found BroadcastReceiver...");

            audioNotFound();

        }
    };
    private void register_AudioCorrupted() {
        IntentFilter filter = new IntentFilter(Broadcast_AUDIO_CORRUPTED);
        appContext.registerReceiver(audioCorrupted, filter);
    }
    private BroadcastReceiver audioCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Runs when a track ends. If the list in use has a later track, it sets
            // completeListener and clicks the next button, reusing that button's lookup and file
            // check. Otherwise the book is finished and the button goes to the play icon with
            // state 3.
            Log.d(TAG, "audio completed audioIndex, audioListSize...." + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) + "...." + storage.loadAudio(AudioReaderActivity.bookId).size());

            File f = appContext.getDatabasePath(databaseName);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);


            String whereString = " ";

            if (playerItem.equalsIgnoreCase("Player")) {

                audioList = loadAudioFromDB();
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
            } else {

                audioList = loadBookmarkFromDB();
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                whereString = " AND isbookmark = 1 ";
            }


            String query = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) + whereString + " ORDER BY orderNumber Limit 1";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {

                // Set before performClick, so the duration save inside the next step writes 100
                // percent for the finished track.
                completeListener = true;
                fullScreenNextButton.performClick();
            } else {

                lastTrackPlayed = true;
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                fullScreenPlayPauseButton.setTag(3); // sets play image state
                fullScreenPlayPauseButtonTag = 3;
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);



            }
        }
    };




    private void register_notifPlayPaused() {
        IntentFilter filter = new IntentFilter(Broadcast_NOTIF_PLAY_PAUSE);
        appContext.registerReceiver(notifPlayPause, filter);
    }

    private BroadcastReceiver notifPlayPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notifPlayPause BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                // Mirrors a play or pause done from the notification. play true shows the pause
                // icon with -1, and false shows play with 4, which keeps the button's click logic
                // in step.
                if (intent.getExtras().getBoolean("play")) {


                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1); // sets pause image state
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                } else {

                    Log.d(TAG, "notifPause BroadcastReceiver...");

                    if (fullScreenPlayPauseButton != null) {

                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        fullScreenPlayPauseButton.setTag(4); // sets play image state
                        fullScreenPlayPauseButtonTag = 4;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

                    }
                }
            }

        }
    };

    private void register_notifNext() {
        IntentFilter filter = new IntentFilter(Broadcast_NOTIF_NEXT);
        appContext.registerReceiver(notifyNext, filter);
    }

    private BroadcastReceiver notifyNext = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify next BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                // Only refreshes the selection, labels and buttons for the track storage now names
                // as current; no playback request is sent from here.
                playNextViewsUpdate();
            }


        }
    };

    private void register_notifPrevious() {
        IntentFilter filter = new IntentFilter(Broadcast_NOTIF_PREVIOUS);
        appContext.registerReceiver(notifyPrevious, filter);
    }

    private BroadcastReceiver notifyPrevious = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify previous BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                playPreviousViewsUpdate();
            }

        }
    };

    private void register_notifUpdateDuration() {
        IntentFilter filter = new IntentFilter(Broadcast_NOTIF_UPDATE_CURRENT_DURATION);
        appContext.registerReceiver(notifyCurrentDuration, filter);
    }

    private BroadcastReceiver notifyCurrentDuration = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify previous BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                // Saves the position of the track playing in this book when asked.
                updateCurrentPlayedDuration();
            }


        }
    };

    public void updateProgressBar() {
        // The first run comes after 500 ms; mUpdateTimeTask then posts itself again every 1000 ms.
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    public void updateCurrentPlayedDuration() {
        // Saves progress for the stored current track. It finds the track's row in audioList by
        // orderNumber, takes the row at the same position of the cached storage list, sets
        // currentDuration and a percentage, and writes both to AudioMetaData by bookId and
        // audioId. Without a player nothing is saved.
        long currentDuration = 0;
        long totalDuration = 0;
        int index = 0;
        int progress = 0;
        try {
            if (player != null && player.getMediaPlayer() != null) {
                Log.d(TAG, "updateCurrentPlayedDuration storage.loadAudioIndex()..." + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                for (index = 0; index <= audioList.size() - 1; index++) {
                    if (audioList.get(index).getOrderNumber() == storage.loadCurrentAudioIndex(AudioReaderActivity.bookId)) {
                        Audio currentAudio = storage.loadAudio(AudioReaderActivity.bookId).get(index);
                        Log.d(TAG, "updateCurrentPlayedDuration currentAudio..." + currentAudio.getId());
                        // The completion flags take priority over the player position. Each is
                        // cleared when used and leaves currentDuration at 0 and progress at 100.
                        if (completeListener) {
                            completeListener = false;
                            progress = 100;

                            Log.d(TAG, "updateCurrentPlayedDuration completeListener..." + completeListener);
                        } else if (lastTrackPlayed) {
                            lastTrackPlayed = false;
                            progress = 100;
                            Log.d(TAG, "updateCurrentPlayedDuration lastTrackPlayed..." + lastTrackPlayed);
                        } else {
                            // Example: 30000 ms played of 120000 are passed to
                            // getProgressPercentage, and its result is written to the progress
                            // column.
                            currentDuration = player.getMediaPlayer().getCurrentPosition();
                            totalDuration = player.getMediaPlayer().getDuration();
                            // Updating progress bar
                            progress = (utils.getProgressPercentage(currentDuration, totalDuration));
                            Log.d(TAG, "updateCurrentPlayedDuration else..." + currentDuration + "..." + totalDuration + "...." + progress);
                        }

                        currentAudio.setCurrentDuration(currentDuration);
                        currentAudio.setProgress(progress);


                        storage.loadAudio(AudioReaderActivity.bookId).set(index, currentAudio);
                        mAdapter.updateDataItem(index, currentAudio);

                        SQLiteDatabase db = SQLiteDatabase.openDatabase(mActivity.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                        Log.d(TAG, "updateCurrentPlayedDuration audioId , currentDuration and progress...." + currentAudio.getId() + "......" + currentDuration + "....." + progress);
                        ContentValues values = new ContentValues();
                        values.put("currentDuration", currentDuration);
                        values.put("progress", progress);
                        // The row is matched by audioId, not by orderNumber.
                        db.update("AudioMetaData", values, "bookId=? and audioId=?", new String[]{bookId + "", currentAudio.getId() + ""});
                        db.close();

                        break;
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e.getMessage());
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + e.getMessage());
        }


    }

    private Runnable mUpdateTimeTask = new Runnable() {
        // One refresh step. It reads the position and duration from the service's MediaPlayer,
        // shows the played and remaining time, moves the seek bar and the row's progress, then
        // posts itself again after 1000 ms. It stops posting when player is null or an
        // IllegalStateException is thrown, until updateProgressBar starts it again.
        public void run() {
            try {
                if (player != null && player.getMediaPlayer() != null) {

                    long totalDuration = player.getMediaPlayer().getDuration();
                    long currentDuration = player.getMediaPlayer().getCurrentPosition();


                    // Example: a duration of 200000 ms and a position of 50000 ms leave 150000 ms,
                    // shown with a leading minus.
                    long DurationRemaining = totalDuration - currentDuration;

                    Log.d(TAG, "mUpdateTimeTask totalDuration...." + totalDuration + ".....currentDuration..." + currentDuration + "....DurationRemaining....." + utils.milliSecondsToTimer(DurationRemaining));


                    // At position 0 the labels are left alone, so the values set when a track was
                    // selected stay until playback moves.
                    if(currentDuration != 0) {

                        fullScreenDurationRemaining.setText("-" + utils.milliSecondsToTimer(DurationRemaining));
                        fullScreenDuratioPlayed.setText("" + utils.milliSecondsToTimer(currentDuration));
                    }


                    // Updating progress bar
                    int progress = (utils.getProgressPercentage(currentDuration, totalDuration));
                    Log.d("Progress", "" + progress);

                    fullScreenAudioSeekBar.setProgress(progress);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        // The adapter gets the stored current value, an orderNumber, as its row
                        // argument.
                        mAdapter.updateProgress(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId), progress);
                    } else {


                        bookmarkAdapter.updateProgress(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId), progress);
                    }

                    Log.d("Progress", "" + progress);
                    Log.d("Progress index:", "is:" + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));

                    // Running this thread after 1 second
                    mHandler.postDelayed(this, 1000);
                } else {
                    Log.d(TAG, "player is null");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.d(TAG, "mUpdateTimeTask exception...." + e.getMessage());
            }

        }
    };


    public void audioNotFound() {
        Toast.makeText(appContext, "audio file not found.", Toast.LENGTH_LONG).show();

    }





    private void playNextViewsUpdate() {


        // Runs after the service has moved to the next track, so storage already names the new
        // track. This selects its row, fills the labels and neighbour buttons, and shows the pause
        // icon.
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        String whereString = " ";
        if (playerItem.equalsIgnoreCase("Player")) {

            audioList = loadAudioFromDB();
        } else {

            audioList = loadBookmarkFromDB();
            whereString = " AND isbookmark = 1 ";
        }

        for (int i = 0; i <= audioList.size() - 1; i++) {

            if (audioList.get(i).getOrderNumber() == audioIndex) {
                Log.v("playNextViewsUpdate", "i value in next" + i);
                if (playerItem.equalsIgnoreCase("Player")) {
                    mAdapter.setSelection(i);
                    audioList = loadAudioFromDB();
                } else {
                    bookmarkAdapter.setSelection(i);
                    audioList = loadBookmarkFromDB();
                }
                Log.v("playNextViewsUpdate", "setSelection 9:" + i);

                fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                fullScreenDuratioPlayed.setText("" + audioList.get(i).getCurrentDuration());
                // smoothScrollToPosition takes a State argument, and a new RecyclerView.State is
                // passed.
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), i);
                break;
            }
        }


        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
        fullScreenPlayPauseButton.setTag(-1); // sets pause image state
        storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.bookId);

        showPreviousNextButtons(audioIndex,whereString);



    }


    private void playPreviousViewsUpdate() {

        // Mirror of playNextViewsUpdate for a step back taken from the notification.
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        String whereString = " ";
        if (playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();

        } else {

            audioList = loadBookmarkFromDB();
            whereString = " AND isbookmark = 1 ";
        }
        for (int i = 0; i <= audioList.size() - 1; i++) {

            if (audioList.get(i).getOrderNumber() == audioIndex) {
                Log.v("playPreviousViewsUpdate", "i value in next" + i);
                if (playerItem.equalsIgnoreCase("Player")) {
                    mAdapter.setSelection(i);
                    audioList = loadAudioFromDB();
                } else {
                    bookmarkAdapter.setSelection(i);
                    audioList = loadBookmarkFromDB();
                }

                fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                fullScreenDuratioPlayed.setText("" + audioList.get(i).getCurrentDuration());
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), i);
                break;
            }

        }
        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
        fullScreenPlayPauseButton.setTag(-1); // sets pause image state
        storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.bookId);

        showPreviousNextButtons(audioIndex,whereString);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads capture the host activity and its Application; the static
        // helpers rely on the appContext set here.
        if(context instanceof Activity){
            mActivity=(Activity) context;
            appContext = (Application) mActivity.getApplicationContext();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        appContext = (Application) mActivity.getApplicationContext();
    }




    public void onListPositionClicked(int position, View v) {

        // Resolves a tapped row to a track. If another book is playing, the tap plays from the
        // full list, so a bookmark row position is translated. Example: with bookmarks at
        // orderNumbers 2, 5 and 9, tapping row 1 gives orderNumber 5, which is position 4 in a
        // full list numbered 1 upward.
        String path = appContext.getExternalFilesDir(null).getPath() + File.separatorChar + "book";
        if(AudioReaderActivity.bookId != AudioReaderActivity.currentBookId){
            if (currentTab.equalsIgnoreCase("Bookmark")) {
                // A bookmark row is mapped to its position in the full list.
                int orderNumber = loadBookmarkFromDB().get(position).getOrderNumber();
                ArrayList<Audio> fullList = loadAudioFromDB();
                for (int i = 0; i <= fullList.size() - 1; i++) {
                    if (fullList.get(i).getOrderNumber() == orderNumber) {
                        position = i;
                        break;
                    }
                }
            }
            playerItem = "Player";
        }else {
            // Same book: the list the track is played from becomes the visible tab.
            playerItem = currentTab;
        }

        storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);

        String whereString = " ";
        if (playerItem.equalsIgnoreCase("Player")) {

            audioList = loadAudioFromDB();
            storage.storeAudio(audioList,AudioReaderActivity.bookId);
        }else {
            audioList = loadBookmarkFromDB();
            storage.storeAudio(audioList,AudioReaderActivity.bookId);
            whereString = " AND isbookmark = 1 ";

        }


        DEFAULT_PATH = path + "/" + storage.loadUserAccountId(bookId) + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
        // The path comes from the list that was just stored, at the tapped position.
        String audioFilePath = DEFAULT_PATH + storage.loadAudio(AudioReaderActivity.bookId).get(position).getFilePath();

        Log.d(TAG, "audio file path string..." + audioFilePath);
        Log.d(TAG, "audio bid string..." + AudioReaderActivity.bookId);
        Log.d(TAG, "bookId, currentBookid..." + bookId+"...."+AudioReaderActivity.currentBookId);
        File file = new File(audioFilePath);
        if (file.exists()) {

            loadAudioTrackOnClick(position,whereString);
        }else if (audioFilePath.contains("Android/data/com.grupoasis.documentavet/files/Android/data")){
            String s = audioFilePath.replace("Android/data/com.grupoasis.documentavet/files/","");
            File f1 = new File(s);
            if (f1.exists()) {
                loadAudioTrackOnClick(position,whereString);

            } else {
                Log.v("audio","audioNotFound 5");
                audioNotFound();
            }
        } else {
            Log.v("audio","audioNotFound 5");
            audioNotFound();
        }



    }

    private void loadAudioTrackOnClick(int position,String str) {
        try {
            // Another book is playing: its id is kept in currentTempBookId, and
            // UPDATE_CURRENT_DURATION asks the receiver to save that book's position. For this
            // book the save happens directly.
            if (AudioReaderActivity.bookId != AudioReaderActivity.currentBookId){
                AudioReaderActivity.currentTempBookId = AudioReaderActivity.currentBookId;
                Intent intent = new Intent(Broadcast_UPDATE_CURRENT_DURATION);
                appContext.sendBroadcast(intent);
            } else {
                updateCurrentPlayedDuration();
            }


            audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
            Log.v("playNextViewsUpdate", "audioIndex value in on click" + audioIndex);
            if (playerItem.equalsIgnoreCase("Player")) {

                mAdapter.setSelection(position);
                audioList = loadAudioFromDB();
            } else {

                bookmarkAdapter.setSelection(position);
                audioList = loadBookmarkFromDB();
            }
            Log.v("playNextViewsUpdate", "setSelection 12:" + position);

            Log.v("playNextViewsUpdate", "position value in on click" + position);
            fullScreenAudioTitle.setText(audioList.get(position).getTitle());
            fullScreenAudioTitle.setSelected(true);
            fullScreenAudioIndex.setText(String.valueOf(audioList.get(position).getOrderNumber()));

            // Stores two values: the list position, and the track's orderNumber, which the
            // neighbour queries compare against.
            storage.storeAudioIndex(position, AudioReaderActivity.bookId);
            storage.storeCurrentAudioIndex(audioList.get(position).getOrderNumber(), AudioReaderActivity.bookId);
            showPreviousNextButtons(audioList.get(position).getOrderNumber(),str);

            // Not started or paused (3 or 4): the row becomes current but nothing plays, and the
            // play icon stays. Otherwise the tapped track starts at once.
            if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == 4 || storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == 3) {

                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                fullScreenPlayPauseButton.setTag(3); // sets play image state
                storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            } else {


                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                fullScreenPlayPauseButton.setTag(-1); // sets pause image state
                storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
                playAudio(audioList.get(position).getOrderNumber());
            }
            isPlayerBookmarkAvaliable();




        }catch (Exception e){
            e.printStackTrace();
        }

    }



    public void saveCurrentState() {
        // Reads the playing book's current track and writes it back under the same id, saving the
        // value again through StorageUtil.
        Log.v("@@@@@@", "audioIndex is in onsave:" + storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId));

        storage.storeCurrentAudioIndex(storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId),AudioReaderActivity.currentBookId);

    }



    public void resetShowMore(){

        // Clears AudioAdapter's static showMoreState, but only when an adapter has been created.
        if (mAdapter != null) {
            AudioAdapter.showMoreState.clear();
        }



    }

    public void updateBookmark(int updateBookmark, int bookId, int currentAudioId,String bookmarkUpdateDate) {
        // Sets isbookmark and bookmarkUpdateDate on the row matching bookId and, through the third
        // argument, orderNumber. A null date is concatenated as the text null. Errors are only
        // logged, and the row stays unchanged.
        File file = appContext.getDatabasePath(databaseName);
        try {

            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String updateBookmarkDB = "UPDATE AudioMetaData SET isbookmark = '" + updateBookmark + "' , bookmarkUpdateDate = '" + bookmarkUpdateDate + "' WHERE bookId = '" + bookId + "' AND orderNumber = '" + currentAudioId + "'";

            db.execSQL(updateBookmarkDB);

            Log.v("Query", "updateUPDATE AudioMetaData SET isbookmark = '" + updateBookmark + "' , bookmarkUpdateDate = '" + bookmarkUpdateDate + "' WHERE bookId = '" + bookId + "' AND orderNumber = '" + currentAudioId + "'");
        } catch (SQLiteCantOpenDatabaseException s) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + s.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }


    }

    public String getCurrentDateAndTimeForBookMarks(){

        String bookmarkupdateDate ;
        // The pattern gives a two-digit month and day, a four-digit year and a 12-hour clock with
        // an AM/PM marker, in the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        Date date = new Date();
        bookmarkupdateDate = dateFormat.format(date);
        return bookmarkupdateDate;
    }

    public static void isPlayerBookmarkAvaliable(){
        // Sets the bookmark icon for the stored current track. It also overwrites the static
        // currentAudioIndex with the stored value, which later code in the same caller then reads.
        File f = appContext.getDatabasePath(databaseName);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getAbsolutePath(),null,SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);


        String queryString = "SELECT * FROM AudioMetaData where isbookmark = 1 AND orderNumber = "+currentAudioIndex+" AND bookId = "+bookId+ "";
        Cursor cursor = db.rawQuery(queryString,null);
        if (cursor.getCount() > 0){

            bookmark.setBackgroundResource(R.drawable.bookmark_checked);
        }else {

            bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
        }

    }

    public void bottomBarPlayerClick() {

        // Shows the full list but keeps playerItem's neighbour filter, so previous and next still
        // follow the list the track is played from.
        currentTab = "Player";
        String whereString = " ";

        audioList = loadAudioFromDB();
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        Log.v("bottomBarPlayerClick", "audioIndex is in bottom player click:" + audioIndex);
        if (playerItem.equalsIgnoreCase("Player")){

            whereString = " ";
        }else {
            whereString = " AND isbookmark = 1 ";
        }

        bookmark.setEnabled(true);
        fullScreenPlayPauseButton.setEnabled(true);
        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
        bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
        if (audioList.size() > 0) {
            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
            recyclerView.setAdapter(mAdapter);
            storage.storeAudio(audioList, AudioReaderActivity.bookId);
            for (int index = 0; index <= audioList.size() - 1; index++) {
                if (audioList.get(index).getOrderNumber() == audioIndex) {
                    fullScreenAudioTitle.setText(audioList.get(index).getTitle());
                    mAdapter.setSelection(index);
                    recyclerView.getLayoutManager().scrollToPosition(index);
                    break;
                }
            }
            fullScreenAudioTitle.setSelected(true);
            fullScreenAudioIndex.setText(audioIndex + "");
            showPreviousNextButtons(audioIndex,whereString);
            isPlayerBookmarkAvaliable();

            // Compares the stored list position with the last position of the cached list.
            // Example: five tracks and a stored position of 4 give 4 < 4, which is false, so on
            // the last track the icon is left as it is.
            if (storage.loadAudioIndex(AudioReaderActivity.bookId) < (storage.loadAudio(AudioReaderActivity.bookId).size() - 1)) {
                if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == -1) {
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1); // sets pause image state
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);

                } else {
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                    fullScreenPlayPauseButton.setTag(3); // sets play image state
                    fullScreenPlayPauseButtonTag = 3;
                    storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
                }
            }
        }
    }

    public void bottomBarBookmarkClick() {
        // Counts bookmarks with its own query first, because loadBookmarkFromDB would return an
        // older list when there are none. With bookmarks it switches the list; without any, it
        // restores the Player tab and shows a toast.
        currentTab = "Bookmark";

        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        String whereString = " ";
        if (playerItem.equalsIgnoreCase("Player")) {

            whereString = " ";
        } else {

            whereString = " AND isbookmark = 1 ";
        }

        File f = appContext.getDatabasePath(databaseName);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        String queryString = "SELECT * FROM AudioMetaData where isbookmark = 1 AND bookId = " + bookId;
        Cursor cursor = db.rawQuery(queryString, null);
        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
        bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
        isPlayerBookmarkAvaliable();
        if (cursor.getCount() > 0) {
            audioList = getBookmarkItemsFromDB(cursor);
            // Stores the current track again under currentBookId.
            storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);

            bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
            recyclerView.setAdapter(bookmarkAdapter);
            bookmarkAdapter.notifyDataSetChanged();
            showPreviousNextButtons(audioIndex,whereString);



        } else {
            audioList = loadAudioFromDB();
            if (bookmarkList.size() > 0){
                bookmarkList.remove(0);
            }
            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            playerItem = "Player";
            currentTab = "Player";
            isPlayerBookmarkAvaliable();

            showPreviousNextButtons(currentAudioIndex," ");
            if (audioList.size() > 0) {
                for (int index = 0; index <= audioList.size() - 1; index++) {
                    if (audioList.get(index).getOrderNumber() == audioIndex) {

                        fullScreenAudioTitle.setText(audioList.get(index).getTitle());
                        fullScreenAudioIndex.setText(audioList.get(index).getOrderNumber() + "");
                        fullScreenDurationRemaining.setText(audioList.get(index).getDuration() + "");
                        mAdapter.setSelection(index);
                        recyclerView.getLayoutManager().scrollToPosition(index);

                        break;
                    }
                }

            }
            Toast.makeText(appContext, "Bookmarks have not been added.", Toast.LENGTH_LONG).show();
            bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
            bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
            bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
            bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
            bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
        }

    }

    private void removeNotification() {
        NotificationManager notifManager = (NotificationManager) appContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // assuming there only one notification is to be cancelled.
        notifManager.cancel(101);
    }

    /**
     * Same positional mapping as getAudioItemsFromDB, applied to the bookmark query's rows.
     */
    public static ArrayList<Audio> getBookmarkItemsFromDB(Cursor cursor) {
        ArrayList<Audio> list = new ArrayList<Audio>();
        if (cursor.moveToFirst()) {
            do {
                String bid = cursor.getString(0);
                String order = cursor.getString(1);
                String title = cursor.getString(2);
                String filePath = cursor.getString(3);
                String duration = cursor.getString(4);
                String progress = cursor.getString(5);
                String audioId = cursor.getString(6);
                String currentDuration = cursor.getString(7);
                boolean isbookmark = Boolean.parseBoolean(cursor.getString(8));
                String bookmarkUpdateDate = cursor.getString(9);
                StringBuffer sb = new StringBuffer();
                sb.append(bid + "$").append(order + "$").append(title + "$").append(filePath + "$").append(duration + "$").append(progress + "$").append(audioId + "$").append(currentDuration);

                Audio audio = new Audio();
                audio.setOrderNumber(Integer.parseInt(order));
                audio.setTitle(title);
                audio.setFilePath(filePath);
                audio.setDuration(duration);
                audio.setProgress(Float.parseFloat(progress));
                audio.setId(Integer.parseInt(audioId));
                audio.setCurrentDuration(Long.parseLong(currentDuration));
                audio.setBookmark(isbookmark);
                audio.setBookmarkDateTime(bookmarkUpdateDate);


                list.add(audio);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public static void showPreviousNextButtons(int currentIndex,String str){
        // Enables next and previous only when a neighbouring row exists. str is appended right
        // after the number, so it must start with a space, for example " AND isbookmark = 1 ".
        // Example: with bookmarks 2, 5 and 9, current 5 enables both buttons, and current 9
        // disables next.
        File f = appContext.getDatabasePath(databaseName);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getAbsolutePath(),null,SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = null;
        String selectQuery = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = "+bookId+" AND orderNumber > "+currentIndex+str+" ORDER BY orderNumber Limit 1";
        cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
            fullScreenNextButton.setEnabled(true);
            tv_next.setEnabled(true);
            tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));

        } else {
            fullScreenNextButton.setBackgroundResource(R.drawable.player_next_inactive);
            fullScreenNextButton.setEnabled(false);
            tv_next.setEnabled(false);
            tv_next.setTextColor(appContext.getResources().getColor(R.color.grainsboro));

        }


        // Only whether a lower row exists matters here, so ascending order with LIMIT 1 is enough.
        String selectQuery2 = "SELECT orderNumber FROM AudioMetaData where bookId = "+bookId+" AND orderNumber < "+currentIndex+str+" ORDER BY orderNumber Limit 1";
        cursor = db.rawQuery(selectQuery2, null);
        if (cursor.getCount() > 0) {
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous);
            fullScreenPreviousButton.setEnabled(true);
            tv_prev.setEnabled(true);
            tv_prev.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));

        } else {
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
            fullScreenPreviousButton.setEnabled(false);
            tv_prev.setEnabled(false);
            tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));

        }

    }

    /**
     * First step in loading a new book. It shows a spinner, writes a decrypted copy of
     * metadata.xml as metadataDec.xml in the book folder, and on success starts AudioParsingTask
     * with the same open database.
     */
    class DecryptMetadataFileTask extends AsyncTask<SQLiteDatabase, String, String> {
        SQLiteDatabase db = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(mActivity);
            progDailog.setMessage("Loading...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(SQLiteDatabase... params) {

            // The database opened in createFreshList, kept in a field so onPostExecute can pass it
            // on.
            db = params[0];
            String root = appContext.getExternalFilesDir(null).getPath() + File.separatorChar + "book";

            DEFAULT_PATH = root + "/" + storage.loadUserAccountId(bookId) + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";

            try {
                byte[] keyAndIV = new byte[16];
                byte[] b = new byte[8192];
                int count = 0;
                // AES in CFB mode with no padding gives output the same length as the input, and
                // CipherOutputStream decrypts each 8192-byte chunk as it is written.
                Cipher encCipher = Cipher.getInstance("AES/CFB/NoPadding");
                SecretKeySpec key = new SecretKeySpec("AES_KEY_PLACEHLD".getBytes(), "AES");
                IvParameterSpec iv = new IvParameterSpec(keyAndIV);
                encCipher.init(Cipher.DECRYPT_MODE, key, iv);
                File sourceFile = new File(DEFAULT_PATH + "metadata.xml");
                if (sourceFile.exists()) {
                    InputStream is = new FileInputStream(sourceFile);
                    OutputStream os = new CipherOutputStream(new FileOutputStream(DEFAULT_PATH + "metadataDec.xml"), encCipher);
                    while ((count = is.read(b)) != -1) {
                        os.write(b, 0, count);
                    }
                    // Closing the cipher stream writes the final decrypted bytes to
                    // metadataDec.xml.
                    os.close();
                    is.close();
                } else {
                    // A missing file and any exception both return "fileNotFound"; null means
                    // success.
                    return "fileNotFound";
                }

            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                return "fileNotFound";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.equalsIgnoreCase("fileNotFound")) {
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
                // On failure the spinner is closed and the activity finished, so no empty list is
                // shown.
                mActivity.finish();
                Toast.makeText(mActivity, "Book is corrupted.Please delete it and download again...", Toast.LENGTH_LONG).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new AudioParsingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
                } else {
                    new AudioParsingTask().execute(db);
                }
            }
        }
    }

    private class AudioParsingTask extends AsyncTask<SQLiteDatabase, Void, Void> {

        @Override
        protected Void doInBackground(SQLiteDatabase... params) {
            // Parses the decrypted metadata off the main thread; audioBookParser fills audioList.
            audioBookParser(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. It dismisses the spinner, builds the adapter from the
            // parsed list, then either restores the stored track with the service bound, or
            // selects the first track as the not-started start with tag 3.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }

            Log.d(TAG, "AudioParsingTask Audio List size...." + audioList.size());
            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
            recyclerView.setAdapter(mAdapter);
            Log.d(TAG, "AudioParsingTask currentAudioIndex...." + currentAudioIndex);
            if (currentAudioIndex != -1) {
                for (int i = 0; i <= audioList.size() - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                        mAdapter.setSelection(i);
                        Log.v("playNextViewsUpdate", "setSelection 8:" + i);
                        Log.d(TAG, "i value in parser " + i);
                        break;
                    }
                }
                Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(playerIntent);
                appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                storage.storeCurrentBookDeleted(false);

            } else {
                if (storage.loadCurrentBookDeleted()) {
                    Log.d(TAG, "currentAudioIndex != -1 else case...." + storage.loadCurrentBookDeleted());
                    Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
                    getActivity().startService(playerIntent);
                    appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    if (audioList.size() > 0) {
                        // When the deleted flag was set, the refresh task is stopped, the first
                        // track is stored as current, and its row progress is reset to 0.
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                        mAdapter.updateProgress(0, 0);
                    }
                    storage.storeCurrentBookDeleted(false);
                }
                if (audioList.size() > 0) {
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(0).getOrderNumber()));
                    fullScreenAudioTitle.setText(audioList.get(0).getTitle() + "");
                    fullScreenDuratioPlayed.setText("0.00");
                    fullScreenDurationRemaining.setText(audioList.get(0).getDuration() + "");
                    mAdapter.setSelection(0);
                    Log.v("playNextViewsUpdate", "setSelection 8:");
                    storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                    storage.storeAudio(audioList,AudioReaderActivity.bookId);
                    fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                    fullScreenPreviousButton.setEnabled(false);
                    tv_prev.setEnabled(false);
                    tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                    fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
                    fullScreenNextButton.setEnabled(true);
                    tv_next.setEnabled(true);
                    tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
                    fullScreenPlayPauseButton.setTag(3);
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                    storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
                }


            }
        }
    }
}
