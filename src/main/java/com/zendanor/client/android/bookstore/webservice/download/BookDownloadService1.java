/*
 * Downloads books inside an Android service. Each book id that arrives through onStartCommand is
 * posted to a background HandlerThread, which fetches a download URL and then runs one
 * BookDownloadTask for that book. URLs come from a server POST or, for some login levels and
 * formats, from a separate entitlement endpoint. The handler thread then waits on the
 * ServiceClient download lock until the running task clears the lock flag, so books are fetched
 * one after another. Each task streams the body to a .tmp file, renames it, extracts EPUB or audio
 * content or decrypts PDFs, and records every stage in Storage. It reports through a static
 * listener and broadcasts, while static maps hold the pending queue and the task for each book id
 * so other code can cancel downloads.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.institutionflow.InstitutionalPreEntitlement;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.ioffline.platformapi.task.PlatformException;
import com.zendanor.ioffline.platformapi.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.iofflineCommons.security.Security;
import com.zendanor.iofflineCommons.security.SecurityProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are shared by every instance and by the static methods, so queue, task map,
 * handler and listener outlive a single bound or started client; onCreate must run before
 * prepareBundle or updateBookHandler, because both use the handler it creates.
 */
public class BookDownloadService1 extends Service {

    /**
     * Message codes for BookDownloadHandler; within this class only DOWNLOAD_BOOK is posted, by
     * updateBookHandler.
     */
    private static final int DOWNLOAD_START = 4;
    private static final int DOWNLOAD_FINISH = 5;
    private static final int DOWNLOAD_ERROR = 6;

    private static final int UPDATE_PROGRESS = 3;
    private static final int DOWNLOAD_BOOK = 1;

    /**
     * Appended to serverURL (host plus API version) to form the POST target used by
     * fetchDownloadURl.
     */
    private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
    public static final String AUTH_SETTINGS = "AuthSettings";
    public static final String TAG = "DownloadBookQueue";

    /**
     * Queue of books waiting to download, keyed by book id. updateBookItem adds to it,
     * onStartCommand removes from it, onDestroy sets it to null and onCreate replaces it with a
     * new empty map.
     */
    public static ConcurrentHashMap<String, ShelfItem> concurrentHashMap;

    /**
     * Holds the task created for each book id; updateBookHandler creates the map lazily,
     * fetchDownloadURl executes the mapped task, and onPostExecute and cancelDownloading remove
     * entries.
     */
    public static ConcurrentHashMap<String, BookDownloadTask> concurrentHashMap_asynctask;

    volatile HandlerThread mHandlerThread;
    /**
     * Static so that the static-free helpers and later service instances post to the handler of
     * the most recently created HandlerThread; assigned in onCreate only.
     */
    static volatile BookDownloadHandler mBookDownloadHandler;
    /**
     * Single listener shared by all tasks; callers check it for null or wrap its use in try/catch,
     * because nothing guarantees one is registered.
     */
    private static BookFileDownloadListner mFiledownloadListener;

    /**
     * Private preferences file read in two ways: fetchDownloadURl reads it by book id, and
     * unZipContent reads keys of the form id_format whose values are split on '@'.
     */
    private SharedPreferences mDownloadUrlPreferences;

    private static final String DOWNLOAD_BOOK_URL = "downloadurl";

    private static final String DOWNLOAD_BOOK_ID = "bookId";

    private static final String DOWNLOAD_PROGRESS = "progress";

    private static final String DOWNLOAD_STATUS = "downloadStatus";

    private static final int DEFAULT_TIMEOUT = 200000;

    private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";

    private static final String LOGIN_PARAMS_LOCAL = "local";

    private static final String LOGIN_PARAMS_APP_VER = "appVer";

    private static final String LOGIN__API_VER = "version";

    /**
     * Streams of the task that is currently downloading; as fields they are assigned inside
     * doInBackground and closed both after the read loop and again in its finally block.
     */
    BufferedInputStream is;
    FileOutputStream fout;
    private Object lock = new Object();
    private Map<String, String> settings;
    private String host;
    String devicelocalId;
    private GoogleVersionPreferences mGooglePreferences;

    private String downloadDirectory;
    private String serverURL;
    /**
     * apiVersion comes from settings in init and forms serverURL; apiVersion_download is sent as
     * the "version" field of the request headers.
     */
    private String apiVersion, apiVersion_download = "5.1";
    private Security mSecurity;
    private Object appVersion = "3.3.0.1";
    private Object local = "en";
    private String androidDeviceId;
    private String locale;
    private static final int CHUNK_SIZE = 8192;

    private String url;
    /**
     * Built once in onCreate by jsonHeaders and then mutated by fetchDownloadURl, so keys such as
     * bid, institutionId and subId stay in the object between requests until overwritten.
     */
    private JSONObject headers;
    private EPub book;
    /**
     * Broadcast on each pass of onStartCommand; onPostExecute may replace it with an intent that
     * carries a "refresh" extra, and that replacement is what later passes broadcast.
     */
    public Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    public Intent connectionchange = new Intent("com.zendanor.ebindia.android.bookstore.activity.connection.change");

    private ServiceClient mClient;
    private boolean exception = false;

    private Storage storage;
    /**
     * While true the read loop stops before its next read and the partial file is handled by the
     * interrupt branch; cleared on every onStartCommand pass and in
     * notifyOtherDownloadThreadAndUpdateQueue.
     */
    private boolean interrupt = false;
    /**
     * When true, incomplete downloads are written with status 0 and no progress instead of status
     * 7.
     */
    private boolean logout = false;
    private boolean isDownloadRunning = false;

    Thread downloadThread = null;

    /**
     * Set when a failure happens while the device is offline; it keeps the book in the queue and
     * ends the onStartCommand loop.
     */
    private boolean disconnect = false;

    /**
     * Two error flags set in doInBackground and consumed in its finally block, which reads them to
     * choose the broadcast and status; exceptioncatch is only set when the file-open failure flag
     * is not already set.
     */
    boolean exceptioncatch = false;

    boolean fileNotFoundException = false;

    /**
     * Bytes returned by the most recent read of the download stream; kept as a field, so it holds
     * the last chunk size after the loop ends.
     */
    int count = 0;
    private String cacheDirectory, privatekey;

    public DownloadBinder mDownloadBinder = new DownloadBinder();

    private Context context;

    private String loginURL;

    private static final String LOGIN_PARAMS_PASSWORD = "pass";

    private static final String LOGIN_PARAMS_USERNAME = "uname";
    private String displayBuyButton;
    private JSONParser parser;
    private String userId;
    private static boolean isServiceRunning;
    /**
     * Last published integer percentage of the running download; reset to 0 in onPreExecute,
     * onPostExecute and on each failure or cancel path, and public static so other code can poll
     * it.
     */
    public static long bookdownlod_progress;

    @Override
    public void onCreate() {
        // Opened before anything else because fetchDownloadURl, unZipContent and the task read
        // these pending entries.
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
        connectionchange = new Intent("com.zendanor.ebindia.android.bookstore.activity.connection.change");
        mClient = BookstoreClient.getInstance(this);
        storage = StorageFactory.getInstance(this).getStorage();
        mSecurity = SecurityProvider.getSecurityModule(getApplicationContext(), 0);
        context = this;
        // A new empty map replaces whatever updateBookItem put in the static queue before this
        // service instance was created.
        concurrentHashMap = new ConcurrentHashMap<String, ShelfItem>();

        parser = new JSONParser(this);
        devicelocalId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // init reads settings from storage, so storage has to be assigned first; jsonHeaders then
        // reads the "AuthSettings" value that init loaded.
        init();
        initDownloadDirectory();
        // If building the headers fails, headers stays null and the later headers.put in
        // fetchDownloadURl throws, which the handler catches and prints.
        try {
            headers = jsonHeaders();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Background priority thread with its own looper; messages are handled one at a time in
        // the order they were posted.
        mHandlerThread = new HandlerThread("Bookdownloder Thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mBookDownloadHandler = new BookDownloadHandler(mHandlerThread.getLooper());

        super.onCreate();
    }

    /**
     * Returned from onBind so bound clients can call the service's public methods directly.
     */
    public class DownloadBinder extends Binder {
        public BookDownloadService1 getServiceInstance() {
            return BookDownloadService1.this;
        }
    }

    public class BookDownloadHandler extends Handler {
        public BookDownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // fetchDownloadURl blocks this thread until the download task clears the lock
                // flag, so later DOWNLOAD_BOOK messages wait in the queue; any exception is
                // printed so one failing book does not stop the thread.
                case DOWNLOAD_BOOK:
                    try {
                        String bookId = msg.getData().getString(DOWNLOAD_BOOK_ID);
                        fetchDownloadURl(bookId);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case DOWNLOAD_START:
                    // Forwards the status, progress and id stored in the message bundle to the
                    // listener, if one is registered.
                    if (mFiledownloadListener != null) {
                        Bundle b = msg.getData();
                        mFiledownloadListener.onBookDownloadStart(b.getInt(DOWNLOAD_STATUS), b.getLong(DOWNLOAD_PROGRESS), b.getString(DOWNLOAD_BOOK_ID));
                        Log.e(TAG, "Listener------Start " + b.getString(DOWNLOAD_BOOK_ID));
                    }
                    break;
                case UPDATE_PROGRESS:
                    if (mFiledownloadListener != null) {
                        msg.getData();
                    }
                    break;
                case DOWNLOAD_FINISH:
                    if (mFiledownloadListener != null) {
                        Bundle b = msg.getData();
                        mFiledownloadListener.onBookDownloadFinished(b.getInt(DOWNLOAD_STATUS), 100, b.getString(DOWNLOAD_BOOK_ID));
                        Log.e(TAG, "Listener------Finished " + b.getString(DOWNLOAD_BOOK_ID));
                    }
                    break;
                // The shelf row is set to status 8 only while a listener is registered; with no
                // listener this message changes nothing.
                case DOWNLOAD_ERROR:
                    if (mFiledownloadListener != null) {
                        String bookId = msg.getData().getString(DOWNLOAD_BOOK_ID);
                        ShelfItem sItem = storage.getBookshelfItem(bookId);
                        Log.e(TAG, "Listener------Error " + bookId);
                        if (sItem != null) {
                            Log.i(TAG, "Error while downloading ------ updating STATUS_UNKNOWN to download");
                            sItem.setDownloadStatus(8);
                            storage.updateBooksTable(sItem);

                        }
                    }
                    break;
                default:
                    Log.i(TAG, "Listener------def ");
                    break;
            }
        }
    }

    /**
     * Runs on the main thread for every start. Each pass broadcasts a UI refresh, posts the book
     * through updateBookHandler and then removes it from the queue unless the device went offline.
     * A thrown exception waits 300 ms and checks connectivity: offline sets disconnect and
     * broadcasts the connection change, online marks the book status 6 and broadcasts urlnotfound
     * with "connection".
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        // repeat the process till the download queue gets to be empty

        running = true;
        // Reset at every start so a new request is not blocked by a disconnect or interrupt left
        // over from an earlier one.
        interrupt = false;
        disconnect = false;

        boolean isFirstCall;

        if (concurrentHashMap != null || concurrentHashMap.size() != 0) {
            isFirstCall = false;
        } else {
            isFirstCall = true;
        }

        String bookId;

        this.startId = startId;

        // A start the system makes after it restarts the killed service has no intent, so no book.
        if (intent == null) {
            return Service.START_STICKY_COMPATIBILITY;
        }
        bookId = intent.getStringExtra(DOWNLOAD_BOOK_ID);

        // The loop keeps running while disconnect is false and the queue map still has entries.
        for (; !(isFirstCall);) {
            interrupt = false;

            boolean isOnline = isOnline();
            context.sendBroadcast(refreshIntent);

            try {

                // Only posts a message; the URL fetch and download happen later on the handler
                // thread, so exceptions from the download itself never reach this catch.
                updateBookHandler(bookId, startId);

                if (!disconnect) {
                    if (!concurrentHashMap.isEmpty()) {
                        concurrentHashMap.remove(bookId);
                    }
                }

            } catch (Exception e) {
                // The 300 ms pause comes before the connectivity check, so the online or offline
                // decision uses the state after the pause.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                isOnline = isOnline();
                if (!isOnline) {
                    disconnect = true;
                    context.sendBroadcast(connectionchange);
                } else {
                    storage.updateDownloadStatus(bookId, 6, 0, null);
                    Intent intent1 = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                    intent1.putExtra("ItemId", bookId);
                    intent1.putExtra("DownloadUrl", "connection");
                    context.sendBroadcast(intent1);
                    e.printStackTrace();
                }
                if (!disconnect) {
                    if (!concurrentHashMap.isEmpty()) {
                        concurrentHashMap.remove(bookId);
                    }
                }
            }
            if (!(disconnect || concurrentHashMap.size() == 0)) {
                isFirstCall = false;
            } else {
                isFirstCall = true;
            }
        }

        // START_STICKY_COMPATIBILITY lets the system recreate the service after it is killed. A
        // recreated start may be delivered with a null intent, which returns above.
        return Service.START_STICKY_COMPATIBILITY;
    }

    private void populatePendingUrls() {

        if (!NetworkUtil.checkConnectionFromService(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "No network found", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mDownloadUrlPreferences.getAll() == null) {
            return;
        }

        Iterator<String> iterator = mDownloadUrlPreferences.getAll().keySet().iterator();

        while (iterator.hasNext()) {

            String key = (String) iterator.next();
            String value = mDownloadUrlPreferences.getString(key, null);
            Log.i(TAG, "Populate Pending Url Book is value is-------- : " + value + " and key is " + key);

            if (key == null || (key.equals("")) || (value == null)) {
                continue;
            }
            ShelfItem shelfItem = storage.getBookshelfItem(key);

            if ((shelfItem != null) && ((shelfItem.getDownloadStatus() != 2)
                    && (shelfItem.getDownloadStatus() != 3) && (shelfItem.getDownloadStatus() != 6))) {
                Log.i(TAG, "Key to pending url is-------- : " + key + " DOWNLOADSTATUS " + shelfItem.getDownloadStatus());
                if (!concurrentHashMap.containsKey(shelfItem.getId())) {

                    shelfItem.setDownloadStatus(5);
                    storage.updateBooksTable(shelfItem); // to update the database item
                    concurrentHashMap.put(shelfItem.getId(), shelfItem); // put it in the queue to be downloaded

                }
            }
        }

    }

    /**
     * Pairs a DOWNLOAD_BOOK message with a task for the book and posts it to the handler thread
     * with a 100 ms delay. The bookDownloadsize value travels in the bundle but the handler reads
     * only the book id.
     */
    private void updateBookHandler(String bookId, int startId) {

        long bookDownloadsize = 100;

        Message msg = prepareBundle(bookId, bookDownloadsize, DOWNLOAD_BOOK);

        BookDownloadTask asyncTask = new BookDownloadTask();

        // An existing entry for the id is kept, so fetchDownloadURl later executes the task
        // already mapped for that book rather than the new one built above.
        if (concurrentHashMap_asynctask != null) {

            if (!(concurrentHashMap_asynctask.containsKey(bookId))) {
                concurrentHashMap_asynctask.put(bookId, asyncTask);
                Log.e("asynctask", "concurrentHashMap_asynctask adding new item " + bookId);

            }

        } else {
            // The map is null here after onDestroy or before any download; it is rebuilt with this
            // book as its first entry.
            concurrentHashMap_asynctask = new ConcurrentHashMap<String, BookDownloadService1.BookDownloadTask>();
            concurrentHashMap_asynctask.put(bookId, asyncTask);
            Log.e("asynctask", "concurrentHashMap_asynctask crating and adding new item " + bookId);

        }

        mBookDownloadHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Uses obtainMessage on the handler, so the message is already targeted at
     * mBookDownloadHandler; the book id is stored as a CharSequence and read back with getString.
     */
    private Message prepareBundle(String bookId, long progress, int status) {
        Message msg = mBookDownloadHandler.obtainMessage();

        Bundle b = new Bundle();
        b.putCharSequence(DOWNLOAD_BOOK_ID, bookId);
        b.putLong(DOWNLOAD_PROGRESS, progress);

        msg.what = status;
        msg.setData(b);

        return msg;
    }

    private boolean running;

    private int startId;

    double file_size = 0.0;

    /**
     * Scans the system's running-service list and reports true when an entry has this class's
     * name; the download task calls it first and cancels itself when it returns false.
     */
    public boolean myServiceIsRunning() {
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BookDownloadService1.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }

    /**
     * Quits the handler thread, discarding any messages still queued. It then cancels every mapped
     * task through printMap before both static maps are set to null, so the cancel runs while the
     * map still exists.
     */
    @Override
    public void onDestroy() {
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            mHandlerThread.quit();
        }
        try {
            if (concurrentHashMap_asynctask != null)
                printMap(concurrentHashMap_asynctask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes the notification of a foreground state if the service was in one.
        stopForeground(true);
        concurrentHashMap = null;
        concurrentHashMap_asynctask = null;
        isServiceRunning = false;
        Log.e("Service", "Service ondestory method");
        super.onDestroy();

    }

    /**
     * Cancels every task in the given map, looking each key up again in
     * concurrentHashMap_asynctask, and sets isCancel on it; entries are left in place until
     * onDestroy clears the map.
     */
    void printMap(Map mp) {
        Iterator it = mp.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();

            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(pair.getKey());
            Log.e("book id", "cancel book id=" + pair.getKey());

            if (asyncTask != null) {

                asyncTask.cancel(true);
                asyncTask.isCancel = true;

                Log.e("cancelDownloading", "task canceled " + asyncTask.getStatus());

            } else {

                Log.e("cancelDownloading", "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size());

            }

        }

    }

    /**
     * One task per book, executed once from fetchDownloadURl on the handler thread. doInBackground
     * downloads, renames and extracts the file. Its finally block calls
     * notifyOtherDownloadThreadAndUpdateQueue, which releases the handler thread for the next
     * book.
     */
    class BookDownloadTask extends AsyncTask<ShelfItem, Integer, String> {

        /**
         * item is assigned at the start of doInBackground and is null before that, which
         * onCancelled uses to tell whether the download code was reached.
         */
        ShelfItem item;
        EPub epub;
        /**
         * Assigned only in the completion branch, right before unZipContent and downloadHere read
         * it.
         */
        ServiceClient client;
        String uid;
        GoogleVersionPreferences mGooglePreferences;
        boolean isCancel = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e("BookdownloadTask", "pre execute");
            Log.e("BookdownloadTask", "start Time " + System.currentTimeMillis());

            bookdownlod_progress = 0;

        }

        /**
         * Returns "success" when the try block reaches its end, including when the space check
         * fails. It returns null when an exception was caught or when the service was not found
         * running. The finally block reports the failure kind, releases the download lock and
         * closes the streams.
         */
        @Override
        protected String doInBackground(ShelfItem... params) {

            // check if the service is running; if not, cancel this task
            boolean isServiceRunning = false;
            try {
                // An exception from the running-service lookup leaves the flag false, which takes
                // the cancel branch at the end.
                isServiceRunning = myServiceIsRunning();
                Log.e("bookdownloadservice", "service is running " + isServiceRunning);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("bookdownloadservice", "service is running exception");
            }
            // If service is running execute download.
            if (isServiceRunning) {

                long start_Time = System.currentTimeMillis();
                // Only the first argument is used; fetchDownloadURl passes exactly one item.
                item = params[0];

                try {
                    HttpURLConnection httpURLConnection;
                    String bookId = item.getId() ;

                    // Colons and slashes are stripped so the id is usable as a file name, for
                    // example "urn:book/42" becomes "urnbook42" and the temp file is urnbook42.tmp
                    // in the download directory.
                    bookId = bookId.replace(":", "").replace("/", "");
                    final String tempDownloadedPath = downloadDirectory + "/" + bookId + ".tmp";

                    Log.e("BookDownload", "Temp:" + tempDownloadedPath);
                    // Download the book
                    httpURLConnection = (HttpURLConnection) new URL(item.getDownloadUrl()).openConnection();

                    httpURLConnection.connect();
                    // HttpURLConnection follows same-protocol redirects on its own by default, so
                    // this branch sees a 301 only when it was not followed, such as a switch
                    // between http and https; one extra hop is made and a further redirect is not
                    // followed.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                        String bookUrl = httpURLConnection.getHeaderField("Location");
                        httpURLConnection = (HttpURLConnection) new URL(bookUrl).openConnection();
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.connect();
                    }

                    // Content-Length in bytes, or -1 when the server sends none; file_size
                    // converts it to MB for the space check, for example 52,428,800 bytes gives
                    // 50.0.
                    int fileLength = httpURLConnection.getContentLength();
                    file_size = httpURLConnection.getContentLength();
                    file_size = file_size / (1024 * 1024);// Change byte to MB
                    Log.i("sasa", "file_size = " + file_size);
                    // check if the size is less than the availale space in that case start downloading
                    if (callFreeSpaceCalculation(item, file_size)) {


                        try {

                            // Creates the download directory if it is missing, so the temp file
                            // can be opened inside it.
                            File d = new File(downloadDirectory);
                            if (!d.exists())
                                d.mkdirs();

                            // The file is opened without append, so bytes from an earlier attempt
                            // that left the same .tmp file are replaced by the new body.
                            fout = new FileOutputStream(tempDownloadedPath, false);

                        } catch (FileNotFoundException e) {
                            // fout keeps its earlier value here, so the first write fails and the
                            // exception reaches the generic catch below; this flag stops that
                            // catch from setting exceptioncatch, so the finally block reports a
                            // file error with status 6.
                            e.printStackTrace();
                            Log.i("DownloadBookQueue", "from FileNotFoundException block");
                            fileNotFoundException = true;
                            exceptioncatch = false;
                        }

                        InputStream inputStream = httpURLConnection.getInputStream();

                        is = new BufferedInputStream(inputStream, CHUNK_SIZE);

                        // One buffer of CHUNK_SIZE bytes is reused for every read; read may return
                        // fewer bytes than that, and count holds the actual number.
                        byte data[] = new byte[CHUNK_SIZE];
                        long total = 0;

                        int progress_temp = 0;
                        int progress = 0;
                        // The loop stops at end of stream (-1) or, when interrupt is true, before
                        // the next read.
                        while ((!interrupt && (count = is.read(data, 0, CHUNK_SIZE)) != -1)) {

                            total += count;

                            if (Logger.isDebugLevel()) {
                                Log.d(TAG, "progress****=" + (int) ((total * 100) / fileLength));
                            }

                            fout.write(data, 0, count);

                            // Worked example: total 409,600 of a fileLength of 8,192,000 gives
                            // (409,600 * 100) / 8,192,000 = 5. Listener and Storage are only
                            // updated when this integer changes, so one download makes at most 101
                            // status writes.
                            int progresss = (int) ((total * 100) / fileLength);

                            if (progress_temp != progresss) {
                                progress_temp = progresss;

                                bookdownlod_progress = progress_temp;
                                // write progress
                                progress = (int) ((total * 100) / fileLength);
                                publishProgress(progress);
                                if (Logger.isInfoLevel()) {
                                    Log.e(TAG, "progress = " + progress);
                                }

                                // Uses the same monitor the handler thread waits on; since that
                                // thread is inside wait(), the monitor is free and this write can
                                // enter.
                                synchronized (mClient.getDownloadLock()) {

                                    storage.updateDownloadStatus(item.getId(), 3,
                                            progress, null);
                                    if (Logger.isDebugLevel()) {
                                        System.out.println("Sending Referes Intent....");

                                    }
                                }
                            }

                            // cancel(true) interrupts this thread, so while the interrupt flag is
                            // still set Thread.sleep(1) throws InterruptedException at once and
                            // leaves through the generic catch. Otherwise the streams are closed
                            // here and the next read throws.
                            if (isCancelled()) {
                                Log.e(TAG, "async task is cancled ");

                                Thread.sleep(1);

                                try {
                                    bookdownlod_progress = 0;

                                    fout.flush();
                                    fout.close();
                                    is.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // Normal close after the loop; the finally block closes the same streams
                        // again and prints any exception that causes.
                        fout.flush();
                        fout.close();
                        is.close();

                        // Without a Content-Length the body is complete once the stream ends.
                        if (fileLength < 0 && !interrupt) {
                            progress = 100;
                        }

                        // Interrupted download: a complete file is renamed and kept at status 3
                        // with no path and is not extracted; a partial one gets status 0 after
                        // logout or status 7 with its progress.
                        if (interrupt) {

                            synchronized (mClient.getDownloadLock()) {
                                if (progress == 100) {
                                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
                                    mGooglePreferences.setIsNewBook(item.getId(), "true");
                                    File file = new File(tempDownloadedPath);
                                    File dest = new File(downloadDirectory + "/" + item.getFileName());
                                    file.renameTo(dest);
                                    storage.updateDownloadStatus(item.getId(), 3, progress,
                                            null);

                                } else {
                                    if (logout)
                                        storage.updateDownloadStatus(item.getId(), 0, 0, null);
                                    else
                                        storage.updateDownloadStatus(item.getId(), 7, progress,
                                                null);

                                }

                                Log.d("XYZ********3", interrupt + Thread.currentThread().getName());
                            }

                        } else {
                            // Normal end of stream: the temp file is renamed to the item's file
                            // name only when progress reached 100, and the path is stored with the
                            // status either way.
                            File tempfile = new File(tempDownloadedPath);
                            File fileDestination = new File(downloadDirectory + "/" + item.getFileName());

                            if (progress == 100) {
                                mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
                                mGooglePreferences.setIsNewBook(item.getId(), "true");
                                tempfile.renameTo(fileDestination);

                            }
                            Log.v(TAG, "downloading finished");
                            // The lock is held through the status writes and extraction; the
                            // handler thread is parked in wait() on it and cannot continue until
                            // the finally block notifies it.
                            synchronized (mClient.getDownloadLock()) {

                                // client must be set before unZipContent, because both
                                // unZipContent and downloadHere read its settings and cache
                                // directory.
                                client = BookstoreClient.getInstance(BookDownloadService1.this);

                                mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);

                                if (progress == 100) {
                                    mGooglePreferences.setIsNewBook(item.getId(), "true");
                                    storage.updateDownloadStatus(item.getId(), 3, progress,
                                            fileDestination.getAbsolutePath());
                                } else {
                                    if (logout)
                                        storage.updateDownloadStatus(item.getId(), 0, 0, null);
                                    else
                                        storage.updateDownloadStatus(item.getId(), 7, progress,
                                                fileDestination.getAbsolutePath());

                                }

                                Log.d(TAG, "befor unzip content milis " + System.currentTimeMillis() % 1000);

                                // Called for every finished stream, including when progress is
                                // below 100; for PDF items it returns true whatever the decryption
                                // did.
                                boolean isCompleted = unZipContent(fileDestination.getAbsolutePath());

                                // Complete PDF items get the final status whatever unZipContent
                                // returns. For other formats, an extraction failure resets the row
                                // and broadcasts "unzippingerror" instead.
                                if (item.isPDF()) {
                                    try {

                                        if (progress == 100)
                                            storage.updateDownloadStatus(item.getId(), 2, progress,
                                                    fileDestination.getAbsolutePath());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (isCompleted) {
                                        Log.e(TAG, "unzipping is successfull");

                                        try {
                                            storage.updateDownloadStatus(item.getId(), 2, progress,
                                                    fileDestination.getAbsolutePath());

                                            // Analytics are recorded only for non-PDF books that
                                            // extracted successfully; a failure inside it is
                                            // printed without changing the status already written.
                                            bookDownloadCompleteAnalytics(item, start_Time);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // A failed extraction sets status 7 with progress 0 and
                                        // tells listeners through the "unzippingerror" broadcast
                                        // with the item id.
                                        Intent intent = new Intent("unzippingerror");
                                        intent.putExtra("ItemId", item.getId());
                                        intent.putExtra("DownloadUrl", "connection");
                                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                        sendBroadcast(intent);
                                        bookdownlod_progress = 0;
                                        Log.e(TAG, "unzipping is failed due to some internal problem");

                                    }

                                }

                                Log.d(TAG, "after unzip content milis " + System.currentTimeMillis() % 1000);
                            }
                        }
                    } else {

                        // With a listener registered, a space shortfall sets status 7 and then
                        // cancels this very task. AsyncTask therefore calls onCancelled instead of
                        // onPostExecute even though "success" is returned. Without a listener the
                        // branch changes nothing and still returns "success".
                        if (mFiledownloadListener != null) {

                            storage.updateDownloadStatus(item.getId(), 7, 0, null);

                            mFiledownloadListener.fileSpaceNotAvailbale(7, item);
                            cancelDownloading(item.getId());

                        }

                    }

                    return "success";

                } catch (Exception e) {
                    e.printStackTrace();

                    Log.i("DownloadBookQueue", "from generic exception block");

                    if (!fileNotFoundException) {
                        exceptioncatch = true;
                    }

                    bookdownlod_progress = 0;

                } finally {
                    // Runs for every path that entered the try, including the "success" return;
                    // the 300 ms sleep comes before the connectivity check.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }


                    // Offline takes precedence over both error flags: the book is marked
                    // disconnected, exceptioncatch is cleared and the connection change broadcast
                    // goes out instead of an error.
                    boolean isOnline = isOnline();
                    if (!isOnline) {
                        disconnect = true;
                        exceptioncatch = false;
                        sendBroadcast(connectionchange);
                        bookdownlod_progress = 0;


                    } else {

                        // Online failures: a generic exception sets status 7 and broadcasts
                        // urlnotfound with "connection", while a file-open failure sets status 6
                        // and adds a "File not found!" error extra.
                        if (exceptioncatch) {
                            exceptioncatch = false;
                            Intent intent1 = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                            intent1.putExtra("ItemId", item.getId());
                            intent1.putExtra("DownloadUrl", "connection");
                            Log.i("DownloadBookQueue", "from exceptioncatch final block");
                            StorageFactory.getInstance(context).getStorage().updateDownloadStatus(item.getId(), 7, 0, null);
                            sendBroadcast(intent1);
                            bookdownlod_progress = 0;

                        } else if (fileNotFoundException) {
                            fileNotFoundException = false;
                            Log.i("DownloadBookQueue", "from fileNotFoundException final block");
                            Intent intent1 = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                            intent1.putExtra("ItemId", item.getId());
                            intent1.putExtra("DownloadUrl", "fileNotFoundException");
                            intent1.putExtra("error", "File not found!");
                            storage.updateDownloadStatus(item.getId(), 6, 0, null);
                            sendBroadcast(intent1);
                            bookdownlod_progress = 0;
                        }

                    }
                    // Has to run on every path, because the handler thread stays in wait() until
                    // the lock flag is cleared, and no later book starts before then.
                    notifyOtherDownloadThreadAndUpdateQueue();
                    // Second close of the same streams; exceptions from closed or unset streams
                    // are printed and ignored.
                    try {
                        fout.flush();
                        fout.close();
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Service not running: the task cancels itself and returns null. Because it is
                // cancelled, onCancelled runs, and with item still null it releases the download
                // lock there.
                cancel(true);
                Log.e(TAG, "cancel in doinbackground status" + getStatus());
                bookdownlod_progress = 0;

            }

            return null;
        }

        /**
         * Runs on the thread AsyncTask delivers progress to; a missing listener or item throws
         * inside the try and is only printed, so progress reporting cannot end the task.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {

            try {
                mFiledownloadListener.onProgressupdate(3, progress[0], item.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(progress);
        }

        /**
         * Also reached through super.onCancelled(s), because AsyncTask's default
         * onCancelled(Result) calls this method. It deletes the temp file named from the raw item
         * id; a null item throws inside the try and is only logged.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            Log.e(TAG, "onCancelled");

            // A task that was executed but never reached the download code releases the lock here.
            if (item == null && getStatus() == AsyncTask.Status.RUNNING) {
                notifyOtherDownloadThreadAndUpdateQueue();
            }

            try {

                String tempDownloadedPath = downloadDirectory + "/" + item.getId() + ".tmp";
                Log.e(TAG, "onCancelled temp file path=" + tempDownloadedPath);
                deleteFiles(tempDownloadedPath);

            } catch (Exception e) {

                Log.e(TAG, "onCancelled exception");
            }

        }

        /**
         * Called instead of onPostExecute for a cancelled task; it runs the no-argument version
         * through super and then asks deleteFiles to remove the same temp path again.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

            Log.e("cancleDownloading", "onCancelled(s)");

            try {

                String tempDownloadedPath = downloadDirectory + "/" + item.getId() + ".tmp";
                Log.e("cancleDownloading", "onCancelled(s) temp file path=" + tempDownloadedPath);
                deleteFiles(tempDownloadedPath);

            } catch (Exception e) {

                Log.e("cancleDownloading", "onCancelled(s) exception");
            }

        }

        /**
         * Runs only for tasks that were not cancelled; a non-null result means the try block
         * finished, and null means an exception was caught.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.e("BookDownloadTask", "end Time " + System.currentTimeMillis());

            bookdownlod_progress = 0;
            if (s != null) {

                try {

                    // Status 5 and 100 percent go to the listener. If that throws, for example
                    // with no listener, the shared refreshIntent field is replaced with one
                    // carrying "refresh"="refreshUpdate" and broadcast instead.
                    mFiledownloadListener.onBookDownloadFinished(5, 100, item.getId());

                } catch (Exception e) {

                    e.printStackTrace();
                    Log.e("exception ", "exception of listener");

                    refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                    refreshIntent.putExtra("refresh", "refreshUpdate");
                    sendBroadcast(refreshIntent);

                }

                try {
                    // Removing the entry lets a later request for the same book get a fresh task
                    // from updateBookHandler; an AsyncTask can execute only once.
                    concurrentHashMap_asynctask.remove(item.getId());
                } catch (Exception e) {

                    e.printStackTrace();
                }


            } else {

                Log.e("BookDownloadTask", "onPostExecute status null ");

                try {

                    refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                    refreshIntent.putExtra("refresh", "refreshUpdate");
                    sendBroadcast(refreshIntent);
                    concurrentHashMap_asynctask.remove(item.getId());

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }


        }

        /**
         * Clears the lock flag before notifying, so the woken handler thread finds it false in its
         * while check and leaves the wait loop; notify wakes one waiter, the handler thread
         * blocked in fetchDownloadURl.
         */
        private void notifyOtherDownloadThreadAndUpdateQueue() {

            // Give chance to download next book

            interrupt = false;
            mClient.setIsDownloadLocked(false);
            synchronized (mClient.getDownloadLock()) {
                mClient.getDownloadLock().notify();
            }
        }

        /**
         * EPUB and audio items are extracted by downloadHere, PDFs are decrypted only for login
         * levels other than "1", and any other format returns false.
         */
        private boolean unZipContent(String filePath) {
            Log.d(TAG, "inside unzipcontent ");
            boolean isUnzipped = false;
            if (item.isEPUB()) {
                if (epub == null) {
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), " Extracting EPUB " + client.getBooksCacheDirectory());
                    }
                    try {
                        isUnzipped = downloadHere(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (item.isPDF()) {

                // A null login level skips decryption; PDFs return true whatever happens here.
                String userloginLevel = (String) client.getSetting().get("loginlevel");
                if (userloginLevel != null) {
                    if (!(userloginLevel.equals("1")) && mDownloadUrlPreferences != null) {

                        // Key is the book id, an underscore and the format number, for example
                        // "981_8"; the stored value is split on '@' and its second and third
                        // parts, y and z in "x@y@z", go to the decryptor.
                        String downloadurl = item.getId() + "_" + item.getFormat();

                        Log.e("BOOK_ID", downloadurl);

                        BookExtractionUtil.decryptPDFBook(filePath, mDownloadUrlPreferences.getString(downloadurl, "").split("@")[1],
                                mDownloadUrlPreferences.getString(downloadurl, "").split("@")[2], item, context);
                    }
                }

                return true;
            } else if (item.isAudioBook()) {
                if (epub == null) {
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), " Extracting EPUB " + client.getBooksCacheDirectory());
                    }

                    try {
                        isUnzipped = downloadHere(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            return isUnzipped;
        }

        /**
         * Extracts the downloaded .epub at ebooks/<id>.epub in the app's external files area into
         * book/<uid>/<id>/ in the same area. Login levels "2" and "3" take the uid from getcpUid
         * and all others from getuId. A non-null encKey selects the password-protected reader. A
         * ParserException deletes the cache directory and returns false, and success stores the
         * parsed book in the book field.
         */
        private boolean downloadHere(ShelfItem item) {

            String bookDirectory = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "Android/data/com.grupoasis.documentavet/book";
            String filePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "Android/data/com.grupoasis.documentavet/ebooks" + File.separatorChar + item.getId() + ".epub";
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
            Log.d(TAG, "DownloadBookQueue unZipContent item.getId() = " + item.getId());
            String userloginLevel = (String) client.getSetting().get("loginlevel");
            String encKey;
            encKey = item.getEncKey();
            if (userloginLevel != null && (userloginLevel.equals("2") || userloginLevel.equals("3"))) {

                // This branch also catches every other exception, deleting the cache directory and
                // returning false; the other branch lets non-parser exceptions propagate to
                // unZipContent, which prints them.
                try {
                    String uId = mGooglePreferences.getcpUid();
                    cacheDirectory = bookDirectory + File.separatorChar + uId + File.separatorChar + item.getId() + File.separatorChar;

                    ExtractEpub epubExtract = new ExtractEpub(cacheDirectory, filePath, BookDownloadService1.this, item);


                    if (encKey != null) {
                        Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");

                        try {
                            book = epubExtract.readPasswordProtectedEpub(filePath, encKey, item.isAudioBook());

                            return true;

                        } catch (ParserException e1) {
                            e1.printStackTrace();
                            Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                            deleteFiles(cacheDirectory);
                            return false;
                        }
                    } else {

                        try {
                            book = epubExtract.read(filePath);
                            return true;
                        } catch (ParserException e1) {
                            e1.printStackTrace();
                            Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                            deleteFiles(cacheDirectory);
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    deleteFiles(cacheDirectory);
                    return false;
                }


            } else {
                String uId = mGooglePreferences.getuId();
                cacheDirectory = bookDirectory + File.separatorChar + uId + File.separatorChar + item.getId() + File.separatorChar;
                Log.d("ELSAPAC", "DownloadBookQueue unZipContent cacheDirectory = " + cacheDirectory);
                Log.d("ELSAPAC", "DownloadBookQueue unZipContent filepath = " + filePath);

                ExtractEpub epubExtract = new ExtractEpub(cacheDirectory, filePath, BookDownloadService1.this, item);

                if (encKey != null) {
                    Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
                    try {
                        book = epubExtract.readPasswordProtectedEpub(filePath, encKey, item.isAudioBook());

                        return true;

                    } catch (ParserException e1) {
                        e1.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                        deleteFiles(cacheDirectory);
                        return false;
                    }
                } else {
                    Log.d("PATH_FILE", "DownloadBookQueue encKey==null");
                    try {
                        book = epubExtract.read(filePath);
                        return true;
                    } catch (ParserException e1) {
                        e1.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                        deleteFiles(cacheDirectory);
                        return false;
                    }
                }
            }
        }

        /**
         * Removes a file or directory tree by running "rm -r" as a separate process. exec returns
         * without waiting for it, so the files may still exist when this method returns; nothing
         * runs for a path that does not exist.
         */
        public void deleteFiles(String fileslist) {

            File destinationFile = new File(fileslist);
            if (destinationFile.exists()) {

                String[] command = {"rm", "-r", destinationFile.getAbsolutePath()};
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(command);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Cancels the mapped task with interruption and removes its entry. It returns true only when a
     * task was found; a null map or a missing id returns false.
     */
    public static boolean cancelDownloading(String bookId) {
        if (concurrentHashMap_asynctask != null) {
            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(bookId);
            Log.e("book id", "cancel book id=" + bookId);

            if (asyncTask != null) {

                asyncTask.cancel(true);
                Log.e("cancelDownloading", "task canceled " + asyncTask.getStatus());

                try {
                    concurrentHashMap_asynctask.remove(bookId);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            } else {
                Log.e("cancelDownloading", "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size());

            }
        } else {
            Log.e("BookDownloadService", "concurrentHashMap_asynctask is null in cancel downloading");
        }
        return false;

    }

    /**
     * Cancels every mapped task but leaves the entries in the map; the ConcurrentHashMap iterator
     * is weakly consistent, so concurrent changes do not throw during the loop.
     */
    public static void removeBooksFromDownload() {

        try {
            if (concurrentHashMap_asynctask != null && concurrentHashMap_asynctask.size() > 0) {

                Iterator it = concurrentHashMap_asynctask.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();

                    BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(pair.getKey());
                    Log.e("book id", "cancel book id=" + pair.getKey());

                    if (asyncTask != null) {

                        asyncTask.cancel(true);
                        Log.e("cancledownloading", "task canceled " + asyncTask.getStatus());

                    } else {
                        Log.e("cancledownloading", "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size());

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads configuration into settings and derives the server values. With no stored settings,
     * every default from the asset deviceconfig.properties is stored and the display flags are
     * set. When stored settings lack display.buy, display.cp or display.bookshelf, only
     * display.buy is copied into settings and storage, while the other two update preferences.
     */
    public void init() {

		/*
         * initializing resources
		 */
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "init :- Storage");
        }
        // A NullPointerException from storage is treated as no stored settings; any other
        // exception leaves settings at its earlier value, which is null on the first call, so
        // defaults load then too.
        try {
            settings = storage.getAllSettings();
        } catch (NullPointerException e1) {
            settings = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (settings == null) {
            settings = new HashMap<String, String>();
            try {
                InputStream fins = this.getAssets().open("deviceconfig.properties");
                Properties properties = new Properties();
                properties.load(fins);
                Set<Object> keys = properties.keySet();
                for (Object k : keys) {
                    String key = (String) k;
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), "Loading Default Property :key=" + key + ",value=" + properties.getProperty(key));
                    }
                    settings.put(key, properties.getProperty(key));
                    // Any value other than "false", compared without case, turns the flag on.
                    if (key.equalsIgnoreCase("display.cp")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setCPStatus(false);
                        } else {
                            mGooglePreferences.setCPStatus(true);
                        }

                    }
                    if (key.equalsIgnoreCase("display.bookshelf")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setonbookshelf(false);
                        } else {
                            mGooglePreferences.setonbookshelf(true);

                        }

                    }
                }
                // The whole default set is saved, so the next start finds settings in storage and
                // takes the other branch.
                storage.addSettings(settings);
            } catch (IOException e) {
                e.printStackTrace();
            }
            androidDeviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            locale = settings.get("application.locale");

        } else {
            if (!settings.containsKey("display.buy") || !settings.containsKey("display.cp") || !settings.containsKey("display.bookshelf")) {
                try {
                    InputStream fins = this.getAssets().open("deviceconfig.properties");
                    Properties properties = new Properties();
                    properties.load(fins);
                    Set<Object> keys = properties.keySet();
                    for (Object k : keys) {
                        String key = (String) k;
                        if (Logger.isDebugLevel()) {
                            Logger.debug(getClass(), "Loading Default Property :key=" + key + ",value=" + properties.getProperty(key));
                        }
                        if (key.equalsIgnoreCase("display.bookshelf")) {
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                            if (properties.getProperty(key).equalsIgnoreCase("false")) {
                                mGooglePreferences.setonbookshelf(false);
                            } else {
                                mGooglePreferences.setonbookshelf(true);
                            }
                        }
                        if (key.equalsIgnoreCase("display.buy")) {
                            settings.put(key, properties.getProperty(key));
                            storage.addSetting(key, properties.getProperty(key));
                        }
                        if (key.equalsIgnoreCase("display.cp")) {
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                            if (properties.getProperty(key).equalsIgnoreCase("false")) {
                                mGooglePreferences.setCPStatus(false);
                            } else {
                                mGooglePreferences.setCPStatus(true);
                            }

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A non-numeric log level is printed and ignored, keeping the current Logger level.
        String level = settings.get("app.log.level");
        if (level != null) {
            try {
                Logger.setLogLevel(Integer.parseInt(level));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        host = settings.get("server.url");
        apiVersion = settings.get("server.api.version");
        privatekey = settings.get("privatekey");
        loginURL = settings.get("login.url");
        displayBuyButton = settings.get("display.buy");
        // Plain concatenation with no separator added: host "h/api/" and version "5" give
        // "h/api/5", to which fetchDownloadURl appends "/bookdownloadurl".
        serverURL = host + apiVersion;
        devicelocalId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty catalog only produces debug log lines here.
        if (storage.getCatalogsCount() == 0) {
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "initial FULL SYNC  ");
            }
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "Fired FULL SYNC   ");
            }
        }

    }

    /**
     * Creating ebooks/tmp also creates ebooks, but downloads are written straight into ebooks
     * because downloadDirectory is the path with its trailing slash, not the tmp folder.
     */
    private void initDownloadDirectory() {

        String deviceDownloadDirectory = context.getExternalFilesDir(null) + "/Android/data/com.grupoasis.documentavet/ebooks/";

        File folder = new File(deviceDownloadDirectory + "tmp");
        if (!folder.exists()) {
            System.out.println("Directory not found: creating..");
            folder.mkdirs();
        } else {
            System.out.println("Directory found: ..");
        }
        downloadDirectory = deviceDownloadDirectory;
    }

    /**
     * Only one listener is kept; registering replaces the previous one.
     */
    public static void registerListener(BookFileDownloadListner fileDownloadListener) {
        mFiledownloadListener = fileDownloadListener;

    }

    /**
     * Clears whatever listener is registered, whichever instance is passed in.
     */
    public static void unregisterListener(BookFileDownloadListner fileDownloadListener) {
        mFiledownloadListener = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mDownloadBinder;
    }

    /**
     * Builds the base request body sent to the download-URL endpoint; uid comes from the
     * "AuthSettings" setting, which may be absent and is then added as a null value.
     */
    private JSONObject jsonHeaders() throws JSONException, BookstoreException {
        JSONObject loginParams = new JSONObject();
        loginParams.put(LOGIN_PARAMS_DEVICE_ID, devicelocalId);
        loginParams.put(LOGIN_PARAMS_LOCAL, local);
        loginParams.put(LOGIN_PARAMS_APP_VER, appVersion);
        String uid = settings.get(AUTH_SETTINGS);
        loginParams.put("uid", uid);
        loginParams.put(LOGIN__API_VER, apiVersion_download);
        return loginParams;
    }

    /**
     * Runs on the handler thread and decides where the URL comes from. Login levels "2" or "3"
     * with format 2, and all other login levels, POST to serverURL plus URI_BOOKDOWNLOADURL. Other
     * formats at levels "2" or "3" go through getPreEntitlementFile. A found URL starts the mapped
     * task and blocks until it finishes; a missing one sets status 6 and broadcasts the reason.
     */
    private void fetchDownloadURl(String dbookId) throws Exception {
        // A null item makes the later item.getFormat or item.setDownloadUrl throw, which the
        // handler catches and prints.
        ShelfItem item = storage.getBookshelfItem(dbookId);
        String downloadurl = null;
        String userloginLevel = (String) BookstoreClient.getInstance(context).getSetting().get("loginlevel");

        if (userloginLevel != null
                && (userloginLevel.equals("2") || userloginLevel.equals("3"))) {
            if (item.getFormat() == 2) {
                // These keys go into the shared headers object, so institutionId and subId remain
                // in it for later requests that take the other branch.
                headers.put("bid", dbookId);
                headers.put("institutionId", item.getInstitutionID());
                headers.put("subId", 2);
                url = serverURL + URI_BOOKDOWNLOADURL;

                Log.e("fetchDownloadURl", "server url " + url);
                Log.e("fetchDownloadURl", "json object " + headers);

                // PostRequest runs synchronously on this thread and returns the body bytes;
                // parseDownloadURL returns the URL or null, keeping an error text for
                // getDownloadUrlError.
                ByteArrayOutputStream bos = new PostRequest(url, headers, null).execute();
                downloadurl = parser.parseDownloadURL(bos.toString(), storage, item);
                Log.e("fetchDownloadURl", "after post request of " + bos.toString());


            } else if (mDownloadUrlPreferences != null) {
                String downloadurldetails = mDownloadUrlPreferences.getString(dbookId, "");
                downloadurl = getPreEntitlementFile(item);

            }
        } else {
            headers.put("bid", dbookId);
            url = serverURL + URI_BOOKDOWNLOADURL;

            Log.e("fetchDownloadURl", "server url " + url);
            Log.e("fetchDownloadURl", "json object " + headers);

            ByteArrayOutputStream bos = new PostRequest(url, headers, null).execute();
            downloadurl = parser.parseDownloadURL(bos.toString(), storage, item);
            Log.e("fetchDownloadURl", "after post request of " + bos.toString());

        }
        if (downloadurl != null) {

            // run the queued download task for this item with the fetched url
            item.setDownloadUrl(downloadurl);


            // No mapped task means no status change and no lock, so the handler moves on to its
            // next message.
            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(item.getId());

            if (asyncTask == null) {
                return;
            }
            Log.e("BookDownloadService", "before calling the asynctask execute method");

            // The flag is set true and the status written before the task runs. The task's
            // finally block sets it back to false, so the wait loop below has a flag that only the
            // task can release, even when the task ends at once.
            mClient.setIsDownloadLocked(true);
            storage.updateDownloadStatus(dbookId, 3, 0, null);
            asyncTask.execute(item);
            // block until the download task releases the lock
            // The calling handler thread parks here until the download task clears the download
            // flag and notifies on the shared lock. That happens in
            // notifyOtherDownloadThreadAndUpdateQueue. Because of this, only one book's task runs
            // at a time, and the next queued DOWNLOAD_BOOK message is not handled until then. The
            // loop re-checks the flag under the lock, so a notify that comes before the wait is
            // not lost and one that arrives without the flag cleared keeps the thread waiting.
            synchronized (mClient.getDownloadLock()) {
                while (mClient.getIsDownloadLocked()) {
                    try {
                        mClient.getDownloadLock().wait();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        else {
            // Every failure sets status 6 and broadcasts urlnotfound with "downloadnu". An error
            // such as "ipc.webcall.error.download_limit_exceeded" adds the localized limit
            // message, "product_not_subscribed" adds no error text, and anything else reports an
            // empty URL.
            String error_desc = parser.getDownloadUrlError() == null ? "" : parser.getDownloadUrlError();
            if (error_desc.contains("download_limit_exceeded") || error_desc.contains("ipc.webcall.error.download_limit_exceeded") ) {
                storage.updateDownloadStatus(dbookId, 6, 0, null);
                Intent intent1 = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                intent1.putExtra("ItemId", dbookId);
                intent1.putExtra("DownloadUrl", "downloadnu");
                intent1.putExtra("error", getResources().getString(R.string.max_book_download_limit_exceeded));
                sendBroadcast(intent1);
            }
                else if(error_desc.contains("product_not_subscribed")){
                    storage.updateDownloadStatus(dbookId, 6, 0, null);
                    Intent intent1 = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                    intent1.putExtra("ItemId", dbookId);
                    intent1.putExtra("DownloadUrl", "downloadnu");
                    sendBroadcast(intent1);

            }else{
                storage.updateDownloadStatus(dbookId, 6, 0, null);
                Intent intent1 = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                intent1.putExtra("ItemId", dbookId);
                intent1.putExtra("DownloadUrl", "downloadnu");
                intent1.putExtra("error", "Book download url is empty!");
                sendBroadcast(intent1);
            }

            if (Logger.isErrorLevel()) {
                System.out.println("intent.getStringExtra() Download url not found bookid " + dbookId);

            }
        }
    }

    Message msg = null;

    /**
     * True when the active network is connected or connecting; no active network or any exception
     * gives false.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private Object mBookDownloadLock = new Object();

    /**
     * Returns the live static map, which is null after onDestroy until updateBookItem or onCreate
     * recreates it.
     */
    public static ConcurrentHashMap<String, ShelfItem> getBookDownloadQueue() {

        return concurrentHashMap;
    }

    /**
     * Adds or replaces the queued entry for the item's id, creating the map first if it is null.
     */
    public static void updateBookItem(ShelfItem item) {
        if (concurrentHashMap == null) {
            Log.e("update book", " selected book id " + item.getId());
            concurrentHashMap = new ConcurrentHashMap<String, ShelfItem>();
            concurrentHashMap.put(item.getId(), item);
        } else {
            Log.e("update book", " hashmap is null");
            concurrentHashMap.put(item.getId(), item);
        }

    }

    private boolean isDownloadStarted = false;

    /**
     * Converts the item's size text to bytes and the elapsed time since start_time to milliseconds
     * for the analytics event. start_time is taken before the connection opens, so the time covers
     * download and extraction.
     */
    public void bookDownloadCompleteAnalytics(ShelfItem sItem, long start_time) {

        String fileFormat = "";


        // isEPUB is tested before isEPUB3, so an item for which both return true is reported as
        // "epub"; items of no listed format send an empty string.
        if (sItem.isPDF()) {

            fileFormat = "pdf";

        } else if (sItem.isEPUB()) {

            fileFormat = "epub";

        } else if (sItem.isEPUB3()) {

            fileFormat = "epub3";

        }


        long end_time = System.currentTimeMillis();

        Long filesize_long = 0L;

        String filesize_str = sItem.getFileSize();

        if (filesize_str != null) {

            // Decimal units: "12.5 MB" gives 12.5 * 1000 * 1000 = 12,500,000 and "300 kb" gives
            // 300,000. When both cases appear, the lowercase split wins. Text with no unit leaves
            // 0, and an unparsable number throws to the caller.
            if (filesize_str.contains("MB") || filesize_str.contains("mb")) {
                String sizeValue = filesize_str.contains("MB") ? filesize_str.split("MB")[0].trim() : "";
                sizeValue = filesize_str.contains("mb") ? filesize_str.split("mb")[0].trim() : sizeValue;

                filesize_long = (long) (Double.parseDouble(sizeValue) * 1000 * 1000);
            } else if (filesize_str.contains("KB") || filesize_str.contains("kb")) {
                String sizeValue = filesize_str.contains("KB") ? filesize_str.split("KB")[0].trim() : "";
                sizeValue = filesize_str.contains("kb") ? filesize_str.split("kb")[0].trim() : sizeValue;
                filesize_long = (long) (Double.parseDouble(sizeValue) * 1000);
            }
        }


        long difference = end_time - start_time;

        createBookDownloadCompleteEvent(difference, sItem.getId(), fileFormat, filesize_long);

    }

    /**
     * Records a "bookDownloadComplete" event with size and time metrics through the AWS Mobile
     * Analytics client, only when the analytics manager exists; epub, pdf and epub3 map to format
     * codes 7, 8 and 9, anything else to 0.
     */
    public void createBookDownloadCompleteEvent(long difference, String bookID, String bookfileType, long filesize) {
        AWSEvents awsObj = AWSEvents.getInstance(NetworkUtil.mContext);
        Log.d("AWS", "createBookDownloadCompleteEvent bookId =" + bookID + " format = " + bookfileType);


        int formatvalue = 0;
        switch (bookfileType) {

            case "epub":
                formatvalue = 7;
                break;
            case "pdf":
                formatvalue = 8;
                break;
            case "epub3":
                formatvalue = 9;
                break;
        }


        if (awsObj.getMobileAnalyticsManager() != null) {


            AnalyticsEvent event = awsObj.getMobileAnalyticsManager().getEventClient().createEvent("bookDownloadComplete").withMetric("fileSize", (double) filesize).withMetric("bookDownloadTime", (double) difference);
            event.addAttribute("screenName", "Bookshelf");

            awsObj.addBookId(event, bookID);
            awsObj.addFileFormat(event, formatvalue);

            Boolean isbs = true;

            awsObj.awsRecordEvents(event, awsObj.addCommonAttribute(event, isbs));
        }


    }


    /**
     * POSTs user and book details to the URL stored for the book's entitlement entry, parses the
     * reply into a file path and resolves it through InstitutionalPreEntitlement, called directly
     * on this thread. It returns the result only when that is not one of three marker strings and
     * is longer than 8 characters; every other case and every exception returns null.
     */
    private String getPreEntitlementFile(ShelfItem sitem) {
        JSONObject jobj = null;
        Map<String, String> iocHashMap = null;
        String attachmentName = null;
        try {
            jobj = new JSONObject();
            JSONObject innerObj = new JSONObject();
            //inner user info
            String journalId = null;
            String bookId = sitem.getId();
            // Item type 20 is resolved to its journal id, and the journal's entitlement entry,
            // user and institution are used in place of the item's own.
            if (sitem.getItemType() == 20) {
                journalId = storage.getJournalIdFromArticleId(bookId, context);
                bookId = journalId;
            }
            iocHashMap = storage.getIpeftoBook(bookId);

            innerObj.put("userType", mClient.getSetting().get("loginlevel"));
            // Only the part before the first underscore is sent, for example "1234_7" becomes
            // "1234".
            innerObj.put("bookId", sitem.getId().split("_")[0]);

            if (sitem.getItemType() == 20) {
                ShelfItem item = storage.getBookshelfItem(journalId);
                innerObj.put("userId", item.getUserId());
                innerObj.put("institutionId", item.getInstitutionID());
            } else {
                innerObj.put("userId", sitem.getUserId());
                innerObj.put("institutionId", sitem.getInstitutionID());
            }


            // Format 8 is sent as "pdf" and 7 as "epub"; other formats leave bookFormat out of the
            // request.
            if (sitem.getFormat() == 8) {
                innerObj.put("bookFormat", "pdf");
            } else if (sitem.getFormat() == 7) {
                innerObj.put("bookFormat", "epub");
            }

            if (iocHashMap != null) {
                innerObj.put("siteCode", iocHashMap.get("siteCode"));
            }

            innerObj.put("covertartURL", sitem.getMediumImageDownloadURL());
            //static enc key
            innerObj.put("enc", "No");
            //outer info
            jobj.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
            jobj.put("userDetails", innerObj);


            String postUrl = null;
            if (iocHashMap != null) {

                postUrl = iocHashMap.get("url");
            }

            // Without a URL in the entitlement entry no request is made and null is returned.
            if (postUrl != null) {
                ByteArrayOutputStream response = new PostRequest(postUrl, jobj, null).execute();
                String filePath = parser.parseCPDownloadURL(response.toString(), sitem, context);
                InstitutionalPreEntitlement entitlement = new InstitutionalPreEntitlement(context);
                attachmentName = entitlement.doInBackground(filePath);
                try {
                    if (attachmentName != null) {


                        if (attachmentName.equals("Url_Not_Proper")) {

                            Log.e("bookDownloadUrl", "Book download url Url_Not_Proper " + attachmentName);
                        } else if (attachmentName.equals("END_PORTEL_MISMATCH")) {

                            Log.e("bookDownloadUrl", "Book download url END_PORTEL_MISMATCH " + attachmentName);
                        } else if (attachmentName.equals("ES_1006")) {

                            Log.e("bookDownloadUrl", "Book download url ES_1006 " + attachmentName);
                        } else if (attachmentName.length() > 8) {
                            Log.e("bookDownloadUrl", "Book download url " + attachmentName);
                            return attachmentName;
                        } else {

                            Log.e("bookDownloadUrl", "Book download url unknow error " + attachmentName);
                        }
                    } else {
                        Log.e("bookDownloadUrl", "Book download url " + attachmentName);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true when free space on the volume of the app's external files directory, in MB, is
     * strictly greater than bookSize. Example: 10,000 free blocks of 4,096 bytes is 40,960,000
     * bytes, or about 39.06 MB, so a 25 MB book passes and a 40 MB book does not.
     */
    private boolean callFreeSpaceCalculation(ShelfItem sItem, double bookSize) {

        Log.v("BookDownloadService1", "callFreeSpaceCalculation" + bookSize);
        Log.v("BookDownloadService1", "callFreeSpaceCalculation" + sItem.getSize());


        if (String.valueOf(bookSize) != null) {

            File path = context.getExternalFilesDir(null);
            StatFs stat;
            double availSize = 0L;

            stat = new StatFs(path.getAbsolutePath());

            // The long-returning StatFs methods exist from API 18; older devices use the int
            // versions.
            if (Build.VERSION.SDK_INT >= 18) {

                availSize = (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {

                availSize = (double) stat.getAvailableBlocks() * stat.getBlockSize();

            }

            // Binary MB, matching the 1024 * 1024 conversion of file_size in doInBackground, so
            // both sides of the comparison use the same unit.
            availSize = availSize / (1024 * 1024);// Change byte to MB

            if (availSize > bookSize) // true when the available space is larger than the downloading book
            {

                return true;

            }


        }
        return false;
    }

}
