/*
 * Downloads queued books in the background as a JobIntentService and prepares them for reading.
 * Each work item reloads pending book ids from the "pending_download_url" preferences into the
 * static concurrentMap queue, then downloadBook takes one task at a time under mBookDownloadLock:
 * ids starting with "drop" go through the Dropbox API, all others through an HTTP connection that
 * writes into a file the connection supplies. Start, progress and finish are sent as Messages to
 * BookdownloadHandler, which passes them on to the registered FileDownloadListner. When the byte
 * count reaches 100%, the file is extracted, decrypted or encrypted according to its book format,
 * analytics events are recorded and the book row is saved with status 1. Static methods let other
 * components pause or cancel tasks by setting an interrupt flag that the read loops check between
 * chunks.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.library.main.Library;
import com.zendanor.ioffline.library.main.LibraryFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.awsccr5.AWSCCR5KinesisRecord;
import org.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.listener.FileDownloadListner;
import com.zendanor.ioffline.security.NetworkUtil;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParserException;

public class BookDownloadJobIntentService extends JobIntentService implements IDownLoadService {

    private static final String TAG = BookDownloadJobIntentService.class.getSimpleName();
    private static int size = 0;
    private static BookDownloadTask mDownloadingBookTask = null;
    /**
     * Static so that a second work item, which runs on a new call to onHandleWork, sees that a
     * drain is already in progress; onDestroy resets it to false.
     */
    private static boolean isServiceRunning = false;
    /**
     * Id passed to startForeground; it is the same value, 10, that
     * updateOfflineDownloadNotification uses for the Dropbox notification, so both calls address
     * one notification slot.
     */
    private static int FOREGROUND_ID = 10;


    /* Constants */
    private static final int CHUNK_SIZE = 4096;
    /**
     * Message "what" codes read by BookdownloadHandler.handleMessage; 1 makes the handler thread
     * run downloadBook, 3 to 5 forward progress, start and finish to the listener.
     */
    private static final int DOWNLOAD_IPEF_BOOK = 1;
    private static final int PAUSE_BOOK_DOWNLOAD = 2;
    private static final int UPDATE_PROGRESS = 3;
    private static final int DOWNLOAD_START = 4;
    private static final int DOWNLOAD_FINISH = 5;
    /**
     * Also written into BookItem as a download status value (6), both here and by the literal 6 in
     * downloadBookForIpefFile and the handler.
     */
    private static final int DOWNLOAD_ERROR=6;
    private static final int PROGRESS_DELAY = 500;
    /**
     * Bundle keys written by prepareBundle and read back by every handler case, so the two sides
     * must use the same constants.
     */
    private static final String DOWNLOAD_BOOK_ID = "bookId";
    private static final String DOWNLOAD_PROGRESS = "progress";
    private static final String DOWNLOAD_STATUS = "downloadStatus";
    private static final int DEFAULT_TIMEOUT = 200000;
    /* Constants */

    private static SharedPreferences dropBoxRestart;
    /**
     * The download queue, keyed by book id; public and static so pause and cancel calls from
     * elsewhere reach the running service. It is null until init runs and again after onDestroy,
     * which is why every static method checks it for null first.
     */
    public static ConcurrentHashMap<String, BookDownloadTask> concurrentMap;

    /**
     * Guards the pick-and-finish steps of downloadBook together with isDownloadStarted, so the job
     * thread and the handler thread never run two transfers at the same time.
     */
    private Object mBookDownloadLock = new Object();

    /**
     * Keys are book ids; each value is split on "@", with part 0 used as the download URL and
     * parts 1 and 2 passed to decryptPDFBook for format-8 CP books.
     */
    private static SharedPreferences mDownloadUrlPreferences;
    /**
     * Looper owner for mBookDownloadHandler; only messages sent with sendEmptyMessage run on this
     * thread, while dispatchMessage calls run the handler on the caller's thread.
     */
    volatile HandlerThread mHandlerThread;
    private static BookDownloadTask mDownloadingBook;
    private static FileDownloadListner mFiledownloadListener;

    boolean interrupt = false;
    private String downloadDirectory;
    private String mDownloadURL;
    private String mDownloadDirectory;
    static volatile BookdownloadHandler mBookDownloadHandler;

    private Controller mController;
    private GoogleVersionPreferences mSharedPreferences;
    /**
     * Held while a finished or failed transfer is turned into a final book state, in both the HTTP
     * and the Dropbox paths.
     */
    private Object lock = new Object();
    ArrayList<String> mfilePathList;
    private Library mLibrary;

    private ServiceClient client;

    private Security mSecurity;

    private String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "book";
    /**
     * lStartTime is stamped after an HTTP transfer and by the handler on DOWNLOAD_START when a
     * listener is registered; updateContentLength subtracts it from lEndTime to get the download
     * time it records.
     */
    private long lStartTime, lEndTime;
    private static SharedPreferences mCPPendingDownload;

    public AWSEvents awsEvents;
    FileDownloadListner listener;
    Activity mContext;

    private int startId = 0;
    /**
     * True from the moment downloadBook picks a task until it has removed it again; a second
     * caller of downloadBook waits on mBookDownloadLock while it is set.
     */
    private boolean isDownloadStarted = false;
    private static LibraryListener mLibraryListener;


    /**
     * JobIntentService requires the same job id for every enqueue of this class.
     */
    static final int JOB_ID = 1000;

    /**
     * Builds the path <external files dir>/ebooks/ief, creating missing parents, and keeps it in
     * mDownloadDirectory, which every download path below uses as its base.
     */
    private void initDownoadDirectory() {
        String root = getExternalFilesDir(null).getAbsolutePath() + "/ebooks/";

        File f = new File(root
                + File.separator + "ief");
        if (!f.exists()) {
            f.mkdirs();

        }
        mDownloadDirectory = f.getAbsolutePath();
    }


    /**
     * init must run here, before any onHandleWork, because the queue, preferences, controller and
     * handler it creates are used by every download step.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * Static entry point other components call with an Intent; the work is queued and later
     * delivered to onHandleWork on a background thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, BookDownloadJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        intent.getStringExtra("download.book.id");
        startId=startId;
        populatePendingUrls();
        // isServiceRunning is true while downloadBook drains the queue; a work item that comes
        // meanwhile just adds its pending books to the queue through populatePendingUrls.
        if (!isServiceRunning) {
            isServiceRunning = true;
            try {
                try {
                    // Waits 100 ms before draining; an interruption of the sleep is ignored and
                    // the drain starts at once.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                downloadBook();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared after downloadBook returns or throws one of the three caught checked
            // exceptions, so a later work item can start a new drain.
            isServiceRunning = false;
        }
    }

    private void init() {
        // Order matters: the preferences and download directory come first because
        // populatePendingUrls and getBookDownloadPath read them, and the handler is created only
        // after its HandlerThread has started, since getLooper waits for the thread's looper.
        mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(getApplicationContext());

        initDownoadDirectory();


        Utility.createNoMediaFileForDownloadDirectory(this);

        mDownloadUrlPreferences = getApplicationContext().getSharedPreferences(
                "pending_download_url", 0);
        mCPPendingDownload = getApplicationContext().getSharedPreferences(
                "CPBookPendingDownloads", 0);
        dropBoxRestart = getApplicationContext().getSharedPreferences(
                "RestartDropBoxItem",
                0);

        // Controller used for every book row read and write in this service.
        mController = DBControllerFactory.getDBController(2,
                getBaseContext());
        mHandlerThread = new HandlerThread("Bookdownloder Thread",
                Thread.MAX_PRIORITY);
        mHandlerThread.start();
        mBookDownloadHandler = new BookdownloadHandler(mHandlerThread.getLooper());
        // A new, empty queue on each onCreate; anything left from a previous instance is reloaded
        // from the pending URL preferences by populatePendingUrls.
        concurrentMap = new ConcurrentHashMap<String, BookDownloadTask>();
        client = BookstoreClient
                .getInstance(getBaseContext());
        mSecurity = SecurityProvider.getSecurityModule(
                getApplicationContext(),
                0);
        mLibrary = LibraryFactory.getLibrary(getApplicationContext());
    }

    private void updateBookHandler(int downloadStatus) {
        // Sends "what" 1, which is DOWNLOAD_IPEF_BOOK, to the handler thread so that downloadBook
        // runs there; the status argument is not put into the message.
        mBookDownloadHandler.sendEmptyMessage(1);
    }

    /**
     * This method will read the file from server and update the progress bar.
     *
     * @throws XmlPullParserException
     * @throws IOException
     * @throws JSONException
     */
    private void updateContentLength(ConnectionObject connection, BookDownloadTask bookDownloadTask,

                                     String downloadLocation2) throws XmlPullParserException, IOException, JSONException {
        // The connection carries both the stream and the output file; responseLength is the byte
        // count that counts as 100% in the percentage below.
        HttpURLConnection urlConnection = connection.getUrlConnection();
        BufferedInputStream downloadStream = null;
        BookItem book = bookDownloadTask.getmBookItem();
        long responseLength = connection.getRemainingFileLength();

        RandomAccessFile file = null;
        try {
            // Bytes are written to this file at whatever position the connection left it, so a
            // partly written file is continued rather than replaced.
            file = connection.getRemainingFile();
            InputStream input = urlConnection.getInputStream();
            // Read bytes to the Buffer until there is nothing more to read(-1).
            downloadStream = new BufferedInputStream(input, CHUNK_SIZE);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "EXCEPTION------ :FileNotFoundException " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            // Does anything only when the device is offline; then it pauses every queued book and
            // sends DOWNLOAD_FINISH.
            checkConnectionAndDispatchMessage(book, downloadLocation2);

            Log.e(TAG, "EXCEPTION------ :IOException 418 " + e.getMessage());
            e.printStackTrace();
        }

        // Bytes already counted before this transfer; each chunk adds to it. Example: 40,000 of a
        // 100,000 byte total gives a starting percentage of 40, and one 4,096 byte chunk later
        // 44,096 gives 44.
        long remainingFileSize = connection.getFileSizeRemaining();
        byte data[] = new byte[CHUNK_SIZE];
        int count = 0;
        // Only this first value is guarded against a zero total; the loop divides by
        // responseLength unguarded.
        long percentage = (responseLength != 0)
                ? (connection.getFileSizeRemaining() * 100)
                / responseLength : 0;
        long totalCompleted = 0;
        try {
            // Status 2 is written before reading, and populatePendingUrls skips books with status
            // 2, so a work item arriving during the transfer does not queue this book a second
            // time.
            mController.updateDownloadStatus(book.getBookId(), 2);
            // The interrupt flag is tested before each read, so a pause or cancel takes effect
            // after at most one more chunk of CHUNK_SIZE bytes.
            while (!bookDownloadTask.isDownloadInterrupt()
                    && (count = downloadStream.read(data, 0, CHUNK_SIZE)) != -1) {

                remainingFileSize += count;
                percentage = (remainingFileSize * 100) / responseLength;
                file.write(data, 0, count);

                // Update progressbar
                if (percentage % 4 == 0) {
                    if (totalCompleted != percentage) {
                        Message msg = prepareBundle(book, percentage,
                                UPDATE_PROGRESS);
                        mBookDownloadHandler.dispatchMessage(msg);
                    }
                    totalCompleted = percentage;
                }
            }

            // Release the connection and files before the downloaded book is processed
            if (urlConnection != null) {
                // Each reference is set to null after closing so the cleanup block at the end of
                // the method does not close it again.
                urlConnection.disconnect();
                urlConnection = null;
            }
            if (file != null) {
                file.close();
                file = null;
            }
            if (downloadStream != null) {
                downloadStream.close();
                downloadStream = null;
            }
        } catch (IOException e) {
            // After an I/O failure, every queued id is paused (interrupt flag set, pending URL
            // removed) and its database row gets status 9; the current book object also gets
            // status 9 and its task is flagged again through updateBookDownloadTask, which writes
            // a null URL for it, and putting null removes the key.
            checkConnectionAndDispatchMessage(book, downloadLocation2);
            Log.e(TAG, "EXCEPTION------ :IOException 487 " + e.getMessage());
            e.printStackTrace();
            // Pausing all the below APP
            if (concurrentMap != null && concurrentMap.size() > 0) {
                Set<Map.Entry<String, BookDownloadTask>> mapSet = concurrentMap.entrySet();
                for (Map.Entry<String, BookDownloadTask> entry : mapSet) {
                    pauseDownloadingBook(entry.getKey());

                    book.setDownloadStatus(9);

                    mController.updateDownloadStatus(entry.getKey(), 9);

                    updateBookDownloadTask(book);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION------ :505 " + e.getMessage());

            e.printStackTrace();
        } finally {

            // Runs after success, failure or interruption; only an exact 100 counts as finished,
            // so a stopped transfer goes to the else branch and keeps its partial file.
            synchronized (lock) {
                if (percentage == 100) {

                    mSharedPreferences.setDRM_migration(book.getBookId(),
                            "true");
                    // The first matching check wins, so a book for which several of these return
                    // true is reported under the earliest type; "audio" and "" map to file format
                    // 0 in createBookDownloadCompleteEvent.
                    String bookType = "";
                    if (book.isPDF()) {
                        bookType = "pdf";
                    } else if (book.isEPUB()) {
                        bookType = "epub";
                    } else if (book.isEPUB3()) {
                        bookType = "epub3";
                    } else if (book.isAudioBook()) {
                        bookType = "audio";
                    }

                    lEndTime = System.currentTimeMillis();
                    // Milliseconds between lStartTime and now; see the note on lStartTime for
                    // which moment it was taken at.
                    long fResDownloadTime = (lEndTime - lStartTime);

                    // Turns the stored size text into bytes with decimal units for the analytics
                    // metric. Example: "2.5 MB" becomes "2.5" and then 2,500,000; "750 kb" becomes
                    // 750,000; text with neither unit, such as the plain byte count the Dropbox
                    // path stores, stays 0.
                    String fileSizeIs = book.getFileSize();
                    Long fileSiz = 0L;
                    if (fileSizeIs != null) {
                        if (fileSizeIs.contains("MB") || (fileSizeIs.contains("mb"))) {
                            String fileSize = "";
                            if (fileSizeIs.contains("MB")) {
                                fileSize = fileSizeIs.split("MB")[0];
                                fileSize = fileSize.trim();
                            }
                            if (fileSizeIs.contains("mb")) {
                                fileSize = fileSizeIs.split("mb")[0];
                                fileSize = fileSize.trim();
                            }

                            fileSiz = (long) ((Double.parseDouble(fileSize) * 1000) * 1000);

                        } else if (fileSizeIs.contains("KB") || (fileSizeIs.contains("kb"))) {
                            String fileSize = "";
                            if (fileSizeIs.contains("KB")) {
                                fileSize = fileSizeIs.split("KB")[0];
                                fileSize = fileSize.trim();
                            }
                            if (fileSizeIs.contains("kb")) {
                                fileSize = fileSizeIs.split("kb")[0];
                                fileSize = fileSize.trim();
                            }

                            fileSiz = (long) ((Double.parseDouble(fileSize) * 1000));
                        }

                    }
                    // Both analytics events are recorded before format processing, so they are
                    // sent even if extraction later fails.
                    createBookDownloadCompleteEvent(fResDownloadTime, book.getBookId(), bookType,

                            fileSiz, book);
                    createCCR5BookDownloadCompleteEvent(book);
                    // Format post-processing: 13 for retail books and 7 for retail books are
                    // extracted and encrypted by extractRetailEpubBook; 7 and 2 for other books
                    // are parsed by extractEpub, with a library checkout for book type 11; 8 for
                    // CP books is decrypted; any other format gets no processing and no storage
                    // URI here.
                    if (book.getBookFormat() == 13 && Utility.isRetailUserBook(book)) {
                        extractRetailEpubBook(downloadLocation2, book);
                    } else if (book.getBookFormat() == 7) {
                        if (Utility.isRetailUserBook(book)) {
                            extractRetailEpubBook(downloadLocation2, book);
                        } else {
                            extractEpub(downloadLocation2, book);
                            if (book.getBookType() == 11) {
                                mLibrary.checkout(book, mLibraryListener);
                            }
                        }
                    } else if (book.getBookFormat() == 8) {
                        if (mDownloadUrlPreferences != null && Utility.isCPBook(book)) {
                            // Parts 1 and 2 of the stored "@"-separated value are the two extra
                            // arguments for decryptPDFBook; the value must therefore hold at least
                            // three parts for a CP PDF.
                            BookExtractionUtil.decryptPDFBook(downloadLocation2,
                                    mDownloadUrlPreferences
                                            .getString(bookDownloadTask.getBookId(), "")
                                            .split("@")[1],
                                    mDownloadUrlPreferences
                                            .getString(bookDownloadTask.getBookId(), "")
                                            .split("@")[2],
                                    book, this);
                            if (book.getBookType() == 11) {
                                mLibrary.checkout(book, mLibraryListener);
                            }
                        }
                        // Set for every format-8 book, whether or not it went through decryption.
                        book.setBookStorageUri(downloadLocation2);
                    } else if (book.getBookFormat() == 2) {
                        if (Utility.isRetailUserBook(book)) {
                            // Retail format-2 books go through downloadHere, which extracts into
                            // the cache directory and falls back to the downloaded file on
                            // failure.
                            downloadHere(downloadLocation2, book);
                        } else {
                            extractEpub(downloadLocation2, book);
                            if (book.getBookType() == 11) {
                                mLibrary.checkout(book, mLibraryListener);
                            }
                        }
                    }


                    // Status 1 marks the book as downloaded; populatePendingUrls skips such books
                    // from then on.
                    book.setDownloadStatus(1);
                    mController.updateBooksTable(book);
                } else {
                    // A paused or cancelled task keeps its status; other failures get
                    // DOWNLOAD_ERROR on the in-memory item only, as nothing in this branch writes
                    // it to the database.
                    if (bookDownloadTask != null && !bookDownloadTask.isDownloadInterrupt()) {
                        book.setDownloadStatus(DOWNLOAD_ERROR);
                        book.setBookStorageUri(downloadLocation2);
                    }
                }
            }
        }

        // Covers the exits where the early close above did not run, such as an exception in the
        // read loop.
        try {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (file != null) {
                file.close();
            }
            if (downloadStream != null) {
                downloadStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "EXCEPTION------ :IOException 575 " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Extracts the downloaded file into the book's cache directory with the parser library's
     * ExtractEpub, using the password-protected reader when the book has an encryption key. On a
     * ParserException or any other exception the cache directory is removed and the storage URI
     * points back at the downloaded file, so the book stays openable from the raw download.
     */
    private void downloadHere(String downloadLocation2, BookItem book1) {

        String encryptionKey;
        String cacheDirectory = Utility.getExtractedBookPath(book1, this);
        Log.e("AudioBookTest", "cahce directory:" + cacheDirectory);
        Log.e("AudioBookTest", "file path:" + downloadLocation2);


        encryptionKey = book1.getEncKey();

        try {

            ExtractEpub extractEpub = new ExtractEpub(cacheDirectory, downloadLocation2, this, book1.getBookId());
            if (encryptionKey != null) {
                Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
                try {
                    // The audio-book flag is passed through so the reader can treat audio content
                    // differently.
                    extractEpub.readPasswordProtectedEpub(downloadLocation2, encryptionKey, book1.isAudioBook());
                    book1.setBookStorageUri(cacheDirectory);
                } catch (ParserException e) {
                    e.printStackTrace();
                    Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                    deleteFiles(cacheDirectory);
                    book1.setBookStorageUri(downloadLocation2);
                }
            } else {
                try {
                    extractEpub.read(downloadLocation2);
                    book1.setBookStorageUri(cacheDirectory);
                } catch (ParserException e) {
                    e.printStackTrace();
                    Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                    deleteFiles(cacheDirectory);
                    book1.setBookStorageUri(downloadLocation2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            deleteFiles(cacheDirectory);
            book1.setBookStorageUri(downloadLocation2);
        }

    }

    /**
     * Removes the directory tree by running "rm -r" through Runtime.exec when the directory
     * exists; exec returns once the process has started and does not wait for it to finish.
     */
    public void deleteFiles(String cacheDirectory) {
        File directory = new File(cacheDirectory);
        if (directory.exists()) {
            String deleteCmd = "rm -r " + cacheDirectory;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates <path>/<accountId> and any missing parents; retail books are stored in this
     * per-account folder.
     */
    private void createAccountDirectory(String path, String accountId) {
        File f = new File(path + File.separator + accountId);
        if (!f.exists()) {
            f.mkdirs();
        }

    }

    /**
     * Flags every queued task whose book belongs to the given account and removes its pending URL
     * with a synchronous commit. The tasks stay in the queue; downloadBook removes flagged tasks
     * on its next pass and marks them DOWNLOAD_ERROR.
     */
    public static void updateBookDownloadTask(boolean iscall, String accountId) {
        if (BookDownloadJobIntentService.concurrentMap != null && BookDownloadJobIntentService.concurrentMap.size() > 0) {
            Set<Map.Entry<String, BookDownloadTask>> mapSet = BookDownloadJobIntentService.concurrentMap.entrySet();
            Iterator<Map.Entry<String, BookDownloadTask>> it = mapSet.iterator();

            for (int i = 0; i < mapSet.size(); i++) {
                String key = it.next().getKey();
                if (BookDownloadJobIntentService.concurrentMap.get(key).getmBookItem().getAccountId().equals(accountId)) {
                    BookDownloadJobIntentService.concurrentMap.get(key).setDownloadInterrupt(true);
                    mDownloadUrlPreferences.edit().remove(key).commit();
                }
            }
        }
    }


    /**
     * Same flagging for each listed book that is queued; books not in the queue are left alone,
     * and their pending URLs are kept.
     */
    public static void updateBookDownloadTask(List<BookItem> book) {
        for (int i = 0; i < book.size(); i++) {
            BookItem book1 = book.get(i);
            if (BookDownloadJobIntentService.concurrentMap != null && BookDownloadJobIntentService.concurrentMap.containsKey(book1.getBookId())) {
                BookDownloadJobIntentService.concurrentMap.get(book1.getBookId()).setDownloadInterrupt(true);
                mDownloadUrlPreferences.edit().remove(book1.getBookId()).commit();
            }
        }
    }

    /**
     * Pause for one book: sets its interrupt flag, which the read loops check between chunks, and
     * removes its pending URL so populatePendingUrls will not queue it again.
     */
    public static void pauseDownloadingBook(String bookId) {
        if (BookDownloadJobIntentService.concurrentMap != null && BookDownloadJobIntentService.concurrentMap.containsKey(bookId)) {
            BookDownloadJobIntentService.concurrentMap.get(bookId).setDownloadInterrupt(true);
            mDownloadUrlPreferences.edit().remove(bookId).commit();
        }
    }

    public static void updateBookDownloadTask(BookItem book) {
        if (BookDownloadJobIntentService.concurrentMap != null && BookDownloadJobIntentService.concurrentMap.containsKey(book.getBookId())) {
            BookDownloadJobIntentService.concurrentMap.get(book.getBookId()).setDownloadInterrupt(true);
            // Putting a null string removes the key, the same result as remove; apply writes
            // asynchronously, unlike the commit in the methods above.
            mDownloadUrlPreferences.edit().putString(book.getBookId(), null).apply();
        }
    }

    /**
     * Builds an indeterminate-progress notification that opens IoffLineShelf. A separate thread
     * shows it under id 9 for normal books or id 10 for ids containing "drop" when the book's
     * status is 2, and cancels that id otherwise; the service is then made foreground with the
     * same notification.
     */
    private void updateOfflineDownloadNotification(final BookItem book) {
        final NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle("BookEntry Download");
        notificationBuilder.setContentText(book.getBookTitle() + " is downloading");
        notificationBuilder.setSmallIcon(R.drawable.app_icon);
        Intent intent = new Intent(this, IoffLineShelf.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT > 14) {
            notificationBuilder.setProgress(0, 0, true);


            Thread thread = new Thread() {
                public void run() {
                    if (book.getDownloadStatus() == 2) {
                        if (!book.getBookId().contains("drop")) {
                            mNotifyManager.notify(9, notificationBuilder.build());
                        } else {
                            mNotifyManager.notify(10, notificationBuilder.build());
                        }

                    } else {
                        if (!book.getBookId().contains("drop")) {
                            mNotifyManager.cancel(9);
                        } else {
                            mNotifyManager.cancel(10);

                        }

                    }

                }
            };
            thread.start();
        }
        /* Start a foreground Service with running notification. */
        startForeground(FOREGROUND_ID, notificationBuilder.build());
    }

    /**
     * Disables HTTP keep-alive on devices older than Froyo.
     */
    public static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Refills the queue from the pending URL preferences. Offline, it only shows a toast, posted
     * to the main looper because the worker thread has none, and queues nothing.
     */
    private void populatePendingUrls() {

        if (!NetworkUtil.checkConnectionFromService(getApplicationContext())) {
            Handler mHandler = new Handler(Looper.getMainLooper());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.msg_nw_connection, Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }

        if (mDownloadUrlPreferences.getAll() == null)
            return;

        Set<String> keys = mDownloadUrlPreferences.getAll().keySet();
        // A key is queued only when its value is a non-null string, its book row exists, its
        // status is not 1, 2 or 5, and it is not already in the queue; each queued book gets
        // status 3 and is saved before being added.
        for (String key : keys) {
            String storedUrl = mDownloadUrlPreferences.getString(key, null);
            if (key != null && !key.equals("") && storedUrl != null) {
                BookItem book = mController.getBookItemFromBooksTable(key);
                if (book != null && book.getDownloadStatus() != 1
                        && book.getDownloadStatus() != 2
                        && book.getDownloadStatus() != 5) {
                    BookDownloadTask task = new BookDownloadTask(book);
                    if (!concurrentMap.containsKey(book.getBookId())) {
                        book.setDownloadStatus(3);
                        // Non-retail books get a fresh start date on every queueing; retail books
                        // get one only when none is stored, so their first date is kept.
                        if (!Utility.isRetailUserBook(book))
                            book.setSubStartDate(updateDownloadTime());
                        if(Utility.isRetailUserBook(book)&&book.getSubStartDate()==null)
                            book.setSubStartDate(updateDownloadTime());
                        mController.updateBooksTable(book);
                        concurrentMap.put(book.getBookId(), task);
                    }
                }
            }

        }
    }

    /**
     * Formats the current time in the "IST" time zone with the pattern "EEE MMM dd   HH:mm:ss z
     * yyyy", which has three spaces between day and time, in the device's default locale.
     */
    private String updateDownloadTime() {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("IST");
        cal.setTimeZone(tz);
        Date today = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd   HH:mm:ss z yyyy");
        return formatter.format(today);
    }

    /**
     * Same format and time zone as updateDownloadTime, ten years ahead of now.
     */
    private String updateSubscriptionEndDateForDropBox() {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("IST");
        cal.setTimeZone(tz);
        cal.add(Calendar.YEAR, 10);
        Date tenYearFromToday = cal.getTime();
        SimpleDateFormat formatter2 = new SimpleDateFormat("EEE MMM dd   HH:mm:ss z yyyy");
        return formatter2.format(tenYearFromToday);

    }


    /**
     * Drains the queue one book at a time until it is empty or null. It can run on the job thread
     * and on the handler thread; the lock and isDownloadStarted let only one of them transfer at
     * once, and the transfer itself runs outside the lock so pause calls and the other thread are
     * not blocked while bytes are read.
     */
    private void downloadBook() throws XmlPullParserException, IOException, JSONException {
        while (true) {
            if (concurrentMap == null || concurrentMap.size() == 0) {
                break;
            }
            BookDownloadTask downloadBookQueue;
            synchronized (mBookDownloadLock) {
                // Waits until the other thread finishes its transfer and calls notifyAll; an
                // interrupted wait is logged and the loop tests the flag again.
                while (isDownloadStarted)
                    try {
                        mBookDownloadLock.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "EXCEPTION------ :InterruptedException 902 " + e.getMessage());
                        e.printStackTrace();
                    }

                // Tasks flagged by pause or cancel calls are dropped here, each marked
                // DOWNLOAD_ERROR and saved, before a new one is picked.
                Set<Map.Entry<String, BookDownloadTask>> mapSet = concurrentMap.entrySet();
                Iterator<Map.Entry<String, BookDownloadTask>> it = mapSet.iterator();
                for (int i = 0; i < mapSet.size(); i++) {
                    String key = it.next().getKey();
                    BookDownloadTask currentene = concurrentMap.get(key);
                    if (currentene.isDownloadInterrupt()) {
                        BookItem book = currentene.getmBookItem();
                        book.setDownloadStatus(DOWNLOAD_ERROR);
                        mController.updateBooksTable(book);
                        concurrentMap.remove(key);
                    }
                }

                if (concurrentMap.size() == 0) {
                    break;
                }
                // Takes the first key in the map's iteration order, which for a ConcurrentHashMap
                // follows hashing rather than the order books were queued.
                String key = concurrentMap.keySet().iterator().next();
                downloadBookQueue = concurrentMap.get(key);
                isDownloadStarted = true;
                // The database row gets status 2 and the listener gets DOWNLOAD_START with
                // progress 0 before the transfer begins.
                mController.updateDownloadStatus(downloadBookQueue.getBookId(), 2);
                Message m = prepareBundle(downloadBookQueue.getmBookItem(), 0, DOWNLOAD_START);
                mBookDownloadHandler.dispatchMessage(m);
                Logger.FlURRY_INFO("DownloadStartEvent",
                        downloadBookQueue.getmBookItem().getBookTitle());

            }
            // The id prefix alone chooses the transfer path.
            if (downloadBookQueue.getBookId().startsWith("drop"))
                downloadBookForDropBox(downloadBookQueue);
            else
                downloadBookForIpefFile(downloadBookQueue);

            synchronized (mBookDownloadLock) {
                // DOWNLOAD_FINISH is sent after every attempt, successful or not; the task is then
                // removed, the flag cleared and any waiting caller woken.
                Message m = prepareBundle(downloadBookQueue.getmBookItem(), 100, DOWNLOAD_FINISH);
                mBookDownloadHandler.dispatchMessage(m);
                if (concurrentMap != null && !concurrentMap.isEmpty()) {
                    concurrentMap.remove(downloadBookQueue.getBookId());
                }
                isDownloadStarted = false;
                Logger.FlURRY_INFO("FinishDownloadEvent",
                        downloadBookQueue.getmBookItem().getBookTitle());
                mBookDownloadLock.notifyAll();
            }

        }

    }

    /**
     * Returns the live queue map itself, which is null after onDestroy.
     */
    public static ConcurrentHashMap<String, BookDownloadTask> getBookDownloadQueue() {
        return concurrentMap;
    }

    public static void registerListener(FileDownloadListner fileDownloadListner) {
        // Only one download listener is kept; registering replaces the previous one, and it is
        // called from whichever thread runs the handler.
        mFiledownloadListener = fileDownloadListner;
    }

    public static void unregisterListener(FileDownloadListner fileDownloadListner) {

        // Clears the listener whatever argument is passed.
        mFiledownloadListener = null;
    }

    public static void registerLibraryListener(LibraryListener libraryListener) {
        // Listener used for library checkout after format 7, 8 and 2 downloads of book type 11 and
        // for checkout failures.
        mLibraryListener = libraryListener;
    }

    public static void unregisterLibraryListener(LibraryListener libraryListener) {
        mLibraryListener = libraryListener;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        if (mHandlerThread != null && mHandlerThread.isAlive())
            mHandlerThread.quit();
        concurrentMap = null;
        isServiceRunning = false;
        super.onDestroy();
    }

    /**
     * Resolves the download URL for a task. Offline, it sends the no-network handling, removes the
     * book's pending URL, broadcasts "MyBroadcast" with value 1000 and returns "". Online,
     * accounts "0" and "-37" take part 0 of the stored "@"-separated value, where a missing key
     * gives ""; other accounts ask the bookstore client. null or "" makes the callers treat the
     * download as failed.
     */
    private String getUrlFromPrefrences(BookDownloadTask book) {

        if (!NetworkUtil.checkConnectionFromService(getApplicationContext())) {
            checkConnectionAndDispatchMessage(book.getmBookItem(), "");
            if (mDownloadUrlPreferences.contains(book.getBookId())) {
                SharedPreferences.Editor editor = mDownloadUrlPreferences.edit();
                editor.remove(book.getBookId());
                editor.apply();
            }

            Intent intent = new Intent();
            intent.setAction("MyBroadcast");
            intent.putExtra("value", 1000);
            sendBroadcast(intent);
            return "";
        } else {
            // hit web service if it is Retail user
            if (mDownloadUrlPreferences != null) {
                if (book.getmBookItem().getAccountId().equals(Integer.toString(0))) {
                    return mDownloadUrlPreferences.getString(book.getBookId(), "")
                            .split("@")[0];
                } else if (book.getmBookItem().getAccountId().equals(Integer.toString(-37))) {
                    return mDownloadUrlPreferences.getString(book.getBookId(), "")
                            .split("@")[0];

                } else {
                    try {
                        // The request is synchronized on the task object, so two threads cannot
                        // request a URL for the same task at once.
                        synchronized (book) {

                            return client.requestUrlForRetailUser(book.getmBookItem(), mController);
                        }
                    } catch (BookstoreException e) {
                        Log.e(TAG, "EXCEPTION------ :BookstoreException 1098 " + e.getMessage());
                        e.printStackTrace();
                        if (concurrentMap != null && concurrentMap.size() > 0) {
                            Set<Map.Entry<String, BookDownloadTask>> mapSet = concurrentMap.entrySet();

                            for (Map.Entry<String, BookDownloadTask> entryKey : mapSet) {
                                if (mDownloadUrlPreferences.contains(entryKey.getKey())) {
                                    SharedPreferences.Editor editor = mDownloadUrlPreferences.edit();
                                    editor.remove(entryKey.getKey());
                                    editor.commit();

                                }
                            }
                        }
                    }
                }
            } else if (mCPPendingDownload != null) {
                if (book.getmBookItem().getAccountId().equals(Integer.toString(0))) {
                    return mCPPendingDownload.getString(book.getBookId(), "")
                            .split("@")[0];
                } else {
                    try {
                        synchronized (book) {
                            return client.requestUrlForRetailUser(book.getmBookItem(), mController);
                        }
                    } catch (BookstoreException e) {
                        Log.e(TAG, "EXCEPTION------ :BookstoreException 1133 " + e.getMessage());
                        e.printStackTrace();
                        if (concurrentMap != null && concurrentMap.size() > 0) {
                            Set<Map.Entry<String, BookDownloadTask>> mapSet = concurrentMap.entrySet();

                            for (Map.Entry<String, BookDownloadTask> entryKey : mapSet) {
                                if (mDownloadUrlPreferences.contains(entryKey.getKey())) {
                                    SharedPreferences.Editor editor = mDownloadUrlPreferences.edit();
                                    editor.remove(entryKey.getKey());
                                    editor.commit();

                                }
                            }
                        }
                    }
                }
            } else if (dropBoxRestart != null) {
                if (book.getmBookItem().getAccountId().equals(Integer.toString(0))) {
                    return dropBoxRestart.getString(book.getBookId(), "")
                            .split("@")[0];
                } else {
                    try {
                        synchronized (book) {
                            return client.requestUrlForRetailUser(book.getmBookItem(), mController);
                        }
                    } catch (BookstoreException e) {
                        Log.e(TAG, "EXCEPTION------ :BookstoreException 1169 " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

    }

    /**
     * Copies the book id, the given progress and the book's status at this moment into the message
     * bundle; later status changes do not reach a message already built.
     */
    private Message prepareBundle(BookItem item, long progressIndex, int what) {
        Message msg = mBookDownloadHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putCharSequence(DOWNLOAD_BOOK_ID, item.getBookId());
        b.putLong(DOWNLOAD_PROGRESS, progressIndex);
        b.putInt(DOWNLOAD_STATUS, item.getDownloadStatus());
        msg.what = what;
        msg.setData(b);
        return msg;
    }

    public void enqueueDropBoxDownload(String bookId) {
        if (mController != null) {
            mController.getBookItemFromBooksTable(bookId);

        }

    }

    /**
     * Queues a Dropbox book, replacing any task with the same id, and asks the handler thread to
     * run downloadBook; the hasMessages check stops a second request from piling up while one is
     * pending.
     */
    public void enqueueDropBoxDownload(BookItem book) {
        if (book.getBookId().startsWith("drop") && concurrentMap != null) {
            BookDownloadTask task = new BookDownloadTask(book);
            concurrentMap.put(task.getBookId(), task);
            if (!mBookDownloadHandler.hasMessages(DOWNLOAD_IPEF_BOOK))
                mBookDownloadHandler.sendEmptyMessage(DOWNLOAD_IPEF_BOOK);
        }
    }

    public void enqueueRetailUserDownload(String bookId) {

    }

    public void enqueueRetailUserDownload(BookItem book) {

    }


    /**
     * HTTP download for non-Dropbox books. The DRM migration flag is set to "true" before
     * getBookDownloadPath runs, so a non-retail format-7 book always resolves to the root folder
     * path rather than the ief directory.
     */
    private void downloadBookForIpefFile(BookDownloadTask task) throws XmlPullParserException, IOException, JSONException {


        String downloadURL = getUrlFromPrefrences(task);
        mSharedPreferences.setDRM_migration(task.getmBookItem().getBookId(), "true");
        // The bookstore client can return this text in place of a URL; the listener is told about
        // it by book id.
        if (downloadURL != null && downloadURL.contentEquals("Download limit exceeded") && mFiledownloadListener != null) {
            mFiledownloadListener.onBookDownloadError("Download limit exceeded", task.getmBookItem().getBookId());
        }

        // No URL, or a book already at status 1 or 2, is marked with status 6, saved and reported
        // as finished.
        if (downloadURL == null || downloadURL.equals("") || task.getmBookItem().getDownloadStatus() == 1 || task.getmBookItem().getDownloadStatus() == 2) {
            BookItem book = task.getmBookItem();
            book.setDownloadStatus(6);
            mController.updateBooksTable(book);
            Message msg = prepareBundle(task.getmBookItem(), 0, DOWNLOAD_FINISH);
            mBookDownloadHandler.dispatchMessage(msg);
        } else {
            ConnectionObject connection = null;
            String downLoadLocation = getBookDownloadPath(task.getmBookItem());

            // The download path is passed to the HTTP client, and the returned ConnectionObject
            // supplies the output file and the two lengths that updateContentLength uses for
            // progress.
            connection = BookstoreHttpClient.getInstance().openHttpUrlConnectionWithTimeout(downloadURL, DEFAULT_TIMEOUT,
                    downLoadLocation);
            if (connection == null || connection.getUrlConnection() == null) {
                Log.e("url", "url is null");
            } else {
                // A non-null error code means the server refused the download; book type 11 is
                // reported to the library listener with code 2, others to the download listener
                // with the server's code.
                if (connection.getErrorCode() == null) {
                    updateContentLength(connection, task, downLoadLocation);
                } else {
                    if (task.getmBookItem().getBookType() == 11) {
                        mLibraryListener.onCheckinCheckoutFailed(task.getmBookItem(), 2);
                    } else if (mFiledownloadListener != null)
                        mFiledownloadListener.onBookDownloadError(connection.getErrorCode(),
                                task.getmBookItem().getBookId());
                }

                mDownloadingBookTask = null;
            }
        }

        // Stamped after the transfer has finished; see the note on lStartTime.
        lStartTime = System.currentTimeMillis();
    }

    /**
     * Chooses the target file. Format 7 saves as .zip and every other format as .pdf. Example with
     * ids "abc" and account "42": a non-retail format-8 book gives <ief>/abc.pdf, a retail one
     * <ief>/42/abc.pdf, and a non-retail format-7 book with migration "true" gives <root
     * folder>/abc.zip; a retail format-13 book is then forced to <ief>/42/abc.zip.
     */
    private String getBookDownloadPath(BookItem book) {
        String downLoadLocation = null;
        String bookId = book.getBookId();
        String drm_migration = mSharedPreferences.getDRM_migration(book.getBookId());
        if (book.getBookFormat().compareTo(7) != 0) {
            if (Utility.isRetailUserBook(book)) {
                createAccountDirectory(mDownloadDirectory, book.getAccountId());
                downLoadLocation = mDownloadDirectory + File.separator + book.getAccountId() + File.separator + bookId + ".pdf";
            } else {
                downLoadLocation = mDownloadDirectory + File.separator + bookId
                        + ".pdf";
            }
        } else {
            if (Utility.isRetailUserBook(book)) {
                createAccountDirectory(mDownloadDirectory, book.getAccountId());
                downLoadLocation = mDownloadDirectory + File.separator + book.getAccountId() + File.separator + bookId + ".zip";
            } else {
                String root = Utility.getRootFolderPath(this);
                if (drm_migration != null && drm_migration.equalsIgnoreCase("true")) {
                    downLoadLocation = root + File.separator + bookId + ".zip";
                } else {
                    downLoadLocation = mDownloadDirectory + File.separator + bookId + ".zip";
                }
            }

        }

        // Overrides the .pdf path chosen above for retail format-13 books.
        if (Utility.isRetailUserBook(book) && book.getBookFormat() == 13) {
            createAccountDirectory(mDownloadDirectory, book.getAccountId());
            downLoadLocation = mDownloadDirectory + File.separator + book.getAccountId() + File.separator + bookId + ".zip";
        }
        return downLoadLocation;
    }

    /**
     * Dropbox download. It has no byte-range resume: the whole stream is read from the start into
     * the file, which replaces what an earlier attempt left. Progress is reported at multiples of 10%.
     */
    private void downloadBookForDropBox(final BookDownloadTask book) {
        // Only changes a system property on platform versions older than Froyo.
        disableConnectionReuseIfNecessary();

        String downLoadLocation = null;
        String downloadURL = getUrlFromPrefrences(book);

        long totalSize = 0;


        // mDownloadingBook is the task whose interrupt flag the read loop below checks; it is
        // static and so shared by every instance.
        isDownloadStarted = true;
        mDownloadingBook = book;


        // An early return here sends no DOWNLOAD_START; downloadBook still sends DOWNLOAD_FINISH
        // afterwards.
        if (downloadURL == null || downloadURL.equals("") || book.getmBookItem().getDownloadStatus() == 1 || book.getmBookItem().getDownloadStatus() == 2) {
            return;
        }
        BookItem item = book.getmBookItem();

        Message m = prepareBundle(item, 0, DOWNLOAD_START);
        createBookDownloadStartEvent(item.getBookId(), item.getBookFormat());
        lStartTime = System.currentTimeMillis();

        mBookDownloadHandler.dispatchMessage(m);

        String bookId = item.getBookId();
        // Unlike getBookDownloadPath, no account folder or migration root is used: format 7 goes
        // to <ief>/<id>.zip, everything else to <ief>/<id>.pdf.
        if (item.getBookFormat().compareTo(7) != 0) {
            downLoadLocation = mDownloadDirectory + File.separator + bookId
                    + ".pdf";
        } else {
            downLoadLocation = mDownloadDirectory + File.separator + bookId
                    + ".zip";
        }

        FileOutputStream out = null;
        InputStream inputStream = null;

        long percentage = 0;
        long premillisSec = 0;

        DropboxAPI<AndroidAuthSession> mApi = BookstoreClient
                .getInstance(getBaseContext()).getDropBoxInstance(getBaseContext()).mApi;

        byte[] buffer = new byte[CHUNK_SIZE];

        try {
            DropboxAPI.DropboxInputStream mFis = mApi.getFileStream(downloadURL, null);
            DropboxAPI.DropboxFileInfo info = mFis.getFileInfo();
            DropboxAPI.Entry existingEntry = info.getMetadata();
            // The thumbnail is fetched first, when the file metadata reports one, before any book
            // bytes are read.
            if (existingEntry.thumbExists) {
                downloadThumbnailImage(mApi, downloadURL, item);
            }

            totalSize = info.getFileSize();
            inputStream = mFis;
            out = new FileOutputStream(downLoadLocation, false);
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "EXCEPTION------ :FileNotFoundException " + e1.getMessage());
            e1.printStackTrace();
        } catch (DropboxException e1) {
            e1.printStackTrace();
        }
        int count = 0;
        boolean isContinue = true;
        long total = 0;
        while (isContinue && !mDownloadingBook.isDownloadInterrupt()) {
            try {
                count = inputStream.read(buffer, 0, CHUNK_SIZE);
                if (count != -1) {
                    total += count;
                    // Example: for a 1,000,000 byte file, after 100,000 bytes percentage is 10 and
                    // a progress message is sent; at 150,000 it is 15 and nothing is sent. A zero
                    // total size throws here and ends the loop through the generic catch.
                    percentage = (total * 100) / totalSize;
                    out.write(buffer, 0, count);
                    if (percentage % 10 == 0) {
                        if (premillisSec != percentage) {
                            Message m2 = prepareBundle(item, percentage, UPDATE_PROGRESS);
                            mBookDownloadHandler.dispatchMessage(m2);
                        }
                        premillisSec = percentage;
                    }
                } else {
                    isContinue = false;
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                checkConnectionAndDispatchMessage(book.getmBookItem(), "");
                isContinue = false;
            } catch (Exception e1) {
                e1.printStackTrace();
                break;
            }
        }

        // Flushed and closed before the finalization below so extraction reads the complete file.
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        synchronized (lock) {

            if (percentage == 100) {
                mSharedPreferences.setDRM_migration(item.getBookId(), "true");
                if (item.getBookFormat() == 7)
                    extractEpub(downLoadLocation, item);

                // On success the stored file size becomes the plain byte count as text and both
                // subscription dates are cleared before the row is saved.
                item.setDownloadStatus(1);
                item.setFileSize(Long.toString(totalSize));
                item.setBookStorageUri(downLoadLocation);
                item.setSubStartDate("");
                item.setSubEndDate("");
                mController.updateBooksTable(item);
            } else {
                // As in updateContentLength, a failed transfer that was not paused gets
                // DOWNLOAD_ERROR on the in-memory item only.
                if (!mDownloadingBook.isDownloadInterrupt()) {
                    item.setDownloadStatus(DOWNLOAD_ERROR);
                    item.setBookStorageUri(downLoadLocation);
                }
            }
        }

    }

    /**
     * Copies the 128x128 PNG thumbnail into the file ".png" inside a folder named after the book
     * id under the ief directory. That folder is not created here; if it is missing, opening the
     * output throws an IOException that is logged, and nothing is written.
     */
    private void downloadThumbnailImage(DropboxAPI<AndroidAuthSession> mApi, String downloadURL,
                                        BookItem item) {
        File thumbnailFile = new File(mDownloadDirectory + File.separator + item.getBookId() + File.separator + ".png");
        byte[] buffer = new byte[8092];
        DropboxAPI.DropboxInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
            inputStream = mApi.getThumbnailStream(downloadURL, DropboxAPI.ThumbSize.ICON_128x128,
                    DropboxAPI.ThumbFormat.PNG);
            if (inputStream == null)
                return;
            while (true) {
                int byteCount = inputStream.read(buffer, 0, 8092);
                if (byteCount == -1) {
                    break;
                }
                outputStream.write(buffer, 0, byteCount);
            }
        } catch (DropboxException e) {
            Log.e(TAG, "EXCEPTION------ : DropboxException 1527 " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "EXCEPTION------ : IOException 1530 " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream.flush();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "EXCEPTION------ : IOException 1545 " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Extracts a retail EPUB into the book's cache directory, trying the file-based extractor
     * first and the input-stream extractor second. On success the extracted folder is encrypted
     * with a new random key, the downloaded file is deleted, storage points at the cache directory
     * and the encrypted key is stored on the book; on failure storage points at the download.
     */
    public void extractRetailEpubBook(String downLoadLocation, BookItem book) throws XmlPullParserException, IOException, JSONException {


        String cacheDirectory = Utility.getExtractedBookPath(book, this);

        // Clears leftover unencrypted content from an earlier extraction before writing new files.
        BookExtractionUtil.deleteUnencryptedFile(cacheDirectory);

        boolean isBookExtracted = BookExtractionUtil.extractRetailEpubBook(downLoadLocation, book, cacheDirectory, getApplicationContext());

        if (!isBookExtracted) {
            Log.i(TAG, "Extracting through input stream");
            isBookExtracted = BookExtractionUtil.tryExtractingThroughInputStream(downLoadLocation, book, cacheDirectory);
        }

        if (isBookExtracted) {
            String randomKey = mSecurity.generateRandomUUIDForBookContent(book);
            BookExtractionUtil.encryptExtractedDirectory(randomKey, getApplicationContext(), book);
            BookExtractionUtil.deleteEpubFileIfExctracted(downLoadLocation);
            book.setBookStorageUri(cacheDirectory);
            book.setEncKey(mSecurity.encryptRandomKey(randomKey));
        } else {

            book.setBookStorageUri(downLoadLocation);
        }
    }


    /**
     * Parses a downloaded EPUB into the cache directory. The random key is created and its
     * encrypted form stored on the book before parsing, and the parser receives mSecurity. Unlike
     * the retail path, the storage URI stays at the downloaded file; a parse error is logged and
     * leaves the URI unchanged.
     */
    private void extractEpub(String downLoadLocation, BookItem book) {
        String cacheDirectory = Utility.getExtractedBookPath(book, this);


        BookExtractionUtil.deleteUnencryptedFile(cacheDirectory);

        String randomKey = mSecurity.generateRandomUUIDForBookContent(book);
        book.setEncKey(mSecurity.encryptRandomKey(randomKey));

        new File(downLoadLocation);

        com.zendanor.ioffline.parser.epub.parser.ExtractEpub extrace =
                new com.zendanor.ioffline.parser.epub.parser.ExtractEpub(cacheDirectory, book, mSecurity, this);

        try {
            EPub mEpub = extrace.read(downLoadLocation);
            /*added to save additional Info*/
            saveAdditionalInfo(mEpub, cacheDirectory, book);

            book.setBookStorageUri(downLoadLocation);

        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION------ : 1605 " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Stores one additional-info row per metadata entry of the parsed book; any exception, such as
     * missing metadata, is logged and the rows added so far are kept.
     */
    public void saveAdditionalInfo(EPub mEpub, String cacheDirectory, BookItem book) {
        try {

            Map<String, String> additional = mEpub.getContent().getMetadata().getAdditionalInfo();
            Iterator<String> keys = additional.keySet().iterator();
            String key, value;
            while (keys.hasNext()) {
                key = keys.next();
                value = additional.get(key);
                AdditionalInfoItem additionalInfoItem = new AdditionalInfoItem();
                additionalInfoItem.setBookId(book.getBookId());
                additionalInfoItem.setKey(key);
                additionalInfoItem.setValue(value);
                mController.addAdditionalInfoItem(additionalInfoItem);
            }

        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION------ :1629  " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the network is up. Offline, it sends a local "broadcastCheck" broadcast,
     * pauses every queued book with status 9, saves the given item with status 9 and the given
     * location, which is "" when called from the URL lookup or the Dropbox path, and sends
     * DOWNLOAD_FINISH.
     */
    private void checkConnectionAndDispatchMessage(BookItem item, String downLoadLocation) {
        if (!NetworkUtil.checkConnectionFromService(getApplicationContext())) {
            // Notifying user about pause download
            Intent intent = new Intent("broadcastCheck");
            intent.setClassName(getApplicationContext(), IoffLineShelf.class.getSimpleName());
            intent.putExtra("broad", "No network Connection");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            if (concurrentMap != null && concurrentMap.size() > 0) {
                Set<Map.Entry<String, BookDownloadTask>> mapSet = concurrentMap.entrySet();
                for (Map.Entry<String, BookDownloadTask> entry : mapSet) {
                    Log.i(TAG, "Key to pending url is-------- : " + "TEMPDOWNLOADFILE " + downLoadLocation +
                            " " + "DOWNLOADSTATUS " + item.getDownloadStatus() + " " + "KEY " + entry.getKey());

                    pauseDownloadingBook(entry.getKey());

                    item.setDownloadStatus(9);

                    mController.updateDownloadStatus(entry.getKey(), 9);

                    // Flags the given item's own task again on each pass, which also removes its
                    // pending URL by writing null.
                    updateBookDownloadTask(item);
                }
            }
            item.setBookStorageUri(downLoadLocation);
            mController.updateBooksTable(item);

            Message m = prepareBundle(item, 0, DOWNLOAD_FINISH);
            mBookDownloadHandler.dispatchMessage(m);
        }
    }

    /**
     * Records a "bookDownloadComplete" analytics event with file size and download time as
     * metrics. The type text maps "epub" to 7, "pdf" to 8 and "epub3" to 9, and anything else,
     * such as "audio", to 0; nothing is recorded when no analytics manager is available.
     */
    public void createBookDownloadCompleteEvent(long bookDownloadTime, String bookId, String bookFormat,
                                                long filesize, BookItem book) {
        int fileFormat = 0;

        AWSEvents awsEvents = AWSEvents.getInstance(mContext);

        awsEvents.getUseridFromBook(bookId);

        if (bookFormat.equals("epub")) {
            fileFormat = 7;
        } else if (bookFormat.equals("pdf")) {
            fileFormat = 8;
        } else if (bookFormat.equals("epub3")) {
            fileFormat = 9;
        }

        if (awsEvents.getMobileAnalyticsManager() != null) {

            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().
                    createEvent("bookDownloadComplete")
                    .withMetric("fileSize", (double) filesize)
                    .withMetric("bookDownloadTime", (double) bookDownloadTime);

            event.addAttribute("screenName", "Shelf");
            awsEvents.addBookId(event, bookId);
            awsEvents.addFileFormat(event, fileFormat);


            awsEvents.awsRecordEvents(event, awsEvents.addCommonAttribute(event, true));
        }

    }

    /**
     * Set by createCCR5BookDownloadCompleteEvent and used right after by ccr5AnalayticsSavedata.
     */
    AWSCCR5KinesisRecord awsccr5KinesisRecord;

    /**
     * Records a "bookDownloadStart" event; the common attributes, and the consent result used when
     * recording, are added before the screen name, whereas the complete event adds the screen name
     * first.
     */
    public void createBookDownloadStartEvent(String bookId, int fileFormat) {


        AWSEvents awsEvents = AWSEvents.getInstance(mContext);

        awsEvents.getUseridFromBook(bookId);

        if (awsEvents.getMobileAnalyticsManager() != null) {

            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().
                    createEvent("bookDownloadStart");

            awsEvents.addBookId(event, bookId);
            awsEvents.addFileFormat(event, fileFormat);
            boolean consent = awsEvents.addCommonAttribute(event, true);
            event.addAttribute("screenName", "Shelf");
            awsEvents.awsRecordEvents(event, consent);
        }

    }

    public void createCCR5BookDownloadCompleteEvent(BookItem bookItem) {

        awsccr5KinesisRecord = AWSCCR5KinesisRecord.getInstance(mContext);

        // Only book types 13 and 16 produce this Kinesis record.
        if (awsccr5KinesisRecord != null && (bookItem.getBookType() == 13 || (bookItem.getBookType() == 16))) {


            try {
                String ccr5JsonData = awsccr5KinesisRecord.bookDownloadComplete(bookItem, "bookDownloadComplete", "title_request", "");
                ccr5AnalayticsSavedata(ccr5JsonData);
            } catch (InitializationException e) {

                Log.e(getClass().getName(), "Failed to initialize Amazon Mobile Analytics", e);
                return;
            } catch (Exception ex) {

                Log.e(getClass().getName(), "Exception", ex);
            }
        }

    }

    /**
     * Saves the JSON record when present and then submits every saved record, so records kept from
     * earlier calls also go out here; a submit failure is printed and the saved records are left
     * to the record store.
     */
    private void ccr5AnalayticsSavedata(String ccr5jsondata) {
        if (ccr5jsondata != null) {
            Log.e("Jsondata", "IPC CCR5 in downloadser1 analaytics data=" + ccr5jsondata);
            awsccr5KinesisRecord.saveRecord(ccr5jsondata);
        } else {
            Log.e("splashscreen", "Kinesis data is null,unable to send server");
        }


        try {
            awsccr5KinesisRecord.submitAllRecords();
        } catch (Exception ex) {

            ex.printStackTrace();
        }


    }

    public class BookdownloadHandler extends Handler {

        public BookdownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_IPEF_BOOK:
                    try {
                        // Runs a drain on the handler thread; it may overlap a drain started from
                        // onHandleWork, and the lock in downloadBook keeps their transfers one
                        // after another.
                        downloadBook();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case UPDATE_PROGRESS:
                    if (mFiledownloadListener != null) {
                        Bundle data = msg.getData();
                        mFiledownloadListener.onProgressupdate(data.getInt(DOWNLOAD_STATUS), data.getLong(DOWNLOAD_PROGRESS),
                                data.getString(DOWNLOAD_BOOK_ID));
                    }
                    break;

                case DOWNLOAD_START:

                    if (mFiledownloadListener != null) {
                        Bundle data = msg.getData();
                        mFiledownloadListener.onBookDownloadStart(data.getInt(DOWNLOAD_STATUS),
                                data.getLong(DOWNLOAD_PROGRESS), data.getString(DOWNLOAD_BOOK_ID));
                        // Restarts the timer used for the download-time metric, only when a
                        // listener is registered.
                        lStartTime = System.currentTimeMillis();
                    }
                    break;

                case DOWNLOAD_FINISH:

                    if (mFiledownloadListener != null) {
                        Bundle data = msg.getData();
                        // The progress is always reported as 100, even for failed downloads, whose
                        // bundle holds 0; the status in the bundle is the one to tell them apart.
                        mFiledownloadListener.onBookDownloadFinished(data.getInt(DOWNLOAD_STATUS),
                                100, data.getString(DOWNLOAD_BOOK_ID));
                    }
                    break;
                case DOWNLOAD_ERROR:
                    if (mFiledownloadListener != null) {
                        Bundle data = msg.getData();

                        String bookId=data.getString(DOWNLOAD_BOOK_ID);
                        // Reloads the row by id and saves it with status 6; this happens only
                        // while a listener is registered.
                        BookItem bookItem=mController.getBookItemFromBooksTable(bookId);
                        if(bookItem != null) {

                            bookItem.setDownloadStatus(6);
                            mController.updateBooksTable(bookItem);
                        }

                    }
                    break;

            }
        }
    }
}
