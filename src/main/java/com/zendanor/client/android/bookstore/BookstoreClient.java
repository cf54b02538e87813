/*
 * Singleton client that links the app's local Storage to the remote server. It loads device
 * settings from the deviceconfig.properties asset and handles three kinds of sign-in: retail
 * login, institutional login and OpenID. It pages the catalogue and bookshelf down from JSON POST
 * endpoints, and pushes and pulls EPUB and PDF bookmarks, highlights and notes. A cached settings
 * map mirrors rows in Storage; it holds the user id under AuthSettings, the user level under
 * loginlevel, and the sync anchors that let later syncs resume. Most calls build a JSONObject,
 * send it with PostRequest, give the reply text to JSONParser and write the parsed items back
 * through Storage. They then broadcast a refresh intent so listeners reload. Construction runs
 * init, which can block until the first catalogue page arrives.
 */
package com.zendanor.client.android.bookstore;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zendanor.ioffline.commons.AESEncryption;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.sdk.listener.SyncListener;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.AES256Key;
import com.zendanor.client.platform.api.task.GetRequest;
import com.zendanor.ioffline.platformapi.task.PlatformException;
import com.zendanor.ioffline.platformapi.task.PostRequest;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.iofflineCommons.security.Security;
import com.zendanor.iofflineCommons.security.SecurityProvider;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.EpubSelectionMapping;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient implements ServiceClient {

    /**
     * Suffix that getDownloadUrl adds after the ISBN to name the config file on the server. For
     * example, ISBN 123 becomes server.url followed by "/123.xml".
     */
    private static final String FILE_EXTENTION_ON_SERVER = ".xml";
    /**
     * Preference keys for the time of the last annotation sync. Each is always used with "@"
     * appended. The plain keys are chosen when loginlevel is "1" and the Cp keys for any other
     * level, so each level keeps its own bookmark and highlight clocks.
     */
    private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";
    private static String ONLINE_CPSYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkCpSyncTimeStamp";
    private static String ONLINE_CPSYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesCpSyncTimeStamp";
    /**
     * The PDF keys keep clocks separate from the EPUB ones. getPDFTimeStamp reads them and the PDF
     * sync methods write them; PDF notes are stored under the highlight keys.
     */
    private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncPdfTimeStamp";
    private static String ONLINE_CPSYNC_PDF_TIMESTAMP_BOOKMARK = "onlineBookmarkCpPdfSyncTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncPdfTimeStamp";
    private static String ONLINE_CPSYNC_PDF_TIMESTAMP_HIGHLIGHTES = "onlineHilitesCpPdfSyncTimeStamp";
    /**
     * Key under which the signed-in user id is kept, both in the settings map and in Storage.
     * isSignedUp, getUserId and several request builders read it, and sign-out paths set it to
     * null.
     */
    public static final String AUTH_SETTINGS = "AuthSettings";
    /**
     * Path suffixes added to serverURL, which is server.url followed by server.api.version, for
     * the catalogue, bookshelf, account and book download calls.
     */
    private static final String URI_PRODUCT = "/product";
    private static final String URI_MYBOOKSHELF = "/mybookshelf";
    private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
    private static final String URI_USER_LOGIN = "/login";
    private static final String URI_REGISTER = "/register";
    private static final String URI_DEREGISTER = "/deregisterdevice";
    private static final String URI_SYNCCATALOGUE = "/synccatalogue";
    private static final String URI_GETCATEGORIES = "/getcategories";
    /**
     * Annotation sync paths are not added to serverURL. They are added to the per-book base URL
     * that isExistServerUrlInDb picks, so each book can sync against its own server.
     */
    private static final String URI_SYNC_ONLINE_BOOKMARKS = "/api/v2.0/epub/syncOnlineBookmarks";
    private static final String URI_SYNC_OFFLINE_BOOKMARKS = "/api/v2.0/epub/syncOfflineBookmarks";
    private static final String URI_SYNC_ONLINE_HIGHLITES = "/api/v2.0/epub/syncOnlineHighlights";
    private static final String URI_SYNC_OFFLINE_HIGHLITES = "/api/v2.0/epub/syncOfflineHighlights";
    private static final String URI_SYNC_PDF_ONLINE_HIGHLIGHTS = "/webcall/synconlineuserhighlights";
    private static final String URI_SYNC_PDF_OFFLINE_HIGHLIGHTS = "/webcall/syncofflineuserhighlights";
    private static final String URI_SYNC_PDF_ONLINE_NOTES = "/webcall/synconlineusernotes";
    private static final String URI_SYNC_PDF_OFFLINE_NOTES = "/webcall/syncofflineusernotes";
    private static final String URI_SYNC_PDF_OFFLINE_BOOKMARKS = "/webcall/syncofflineuserbookmarks";
    private static final String URI_SYNC_PDF_ONLINE_BOOKMARKS = "/webcall/synconlineuserbookmarks";
    private static final int CP_BOOK = 0;
    private static final int RETAIL_BOOK = 1;
    /**
     * JSON field names used in request bodies. Several constants hold the same string, such as
     * "local", "appVer" and "devId", so writing either constant sets the same key in a JSONObject.
     */
    private static final String PDF_SYNC_PARAM__LOCAL = "local";
    private static final String PDF_SYNC_PARAM__APPVER = "appVer";
    private static final String PDF_SYNC_PARAM__DEVICE = "deviceId";
    private static final String PDF_SYNC_NOTES = "notes";
    private static final String PDF_SYNC_NOTES_API_KEY = "apikey";
    private static final String SYNC_PARAM_DEV_ID = "devId";
    private static final String PDF_SYNC_PARAM__DEVID = "devId";
    private static final String PDF_SYNC_PARAM__IPCMODALBOOKID = "IPCMODALBOOKID";
    private static final String PDF_SYNC_PARAM__IPC_ACCOUNT_ID = "AccountId";
    private static final String LOGIN_PARAMS_APP_VER = "appVer";
    private static final String LOGIN__API_VER = "version";
    private static final String LOGIN_PARAMS_LOCALE = "local";
    private static final String LOGIN_PARAMS_USERNAME = "uname";
    private static final String LOGIN_PARAMS_PASSWORD = "pass";
    private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";
    private static final String LOGIN_PARAMS_LOCAL = "local";
    private static final String SYNC_PARAM_BOOKMARKS = "bookmarks";
    private static final String SYNC_PARAM_HIGHLIGHTS = "highlights";
    private static final String SYNC_PARAM_INSERT_BOOKMARK = "insertRecord";
    private static final String SYNC_PARAM_UPDATE_BOOKMARK = "updateRecord";
    private static final String SYNC_PARAM_DELETE_BOOKMARK = "deleteRecord";
    private static final String PDF_SYNC_PARAM__LASTSYNC = "lastsynctime";
    private static final String PDF_SYNC_PARAM__UID = "uid";
    private static final String SYNC_PARAMS_APP_VER = "appVer";
    private static final String SYNC_PARAM_DEVICE_ID = "deviceId";
    private static final String SYNC_PARAM_API_KEY = "apiKey";
    private static final String SYNC_PARAM_LAST_SYNC = "lastSyncTime";
    private static final String TAG_DOWNLOAD_CONFIG_FILE = "Config File Download";
    /**
     * Number of items asked for in each catalogue page request. It is also the first count given
     * to RecursiveBooksDownloadTask.
     */
    private static final int PAGE_LIMIT = 20;
    /**
     * Buffer size in bytes, used both for reading the config file download and for the stream
     * returned by getConfigurationStream.
     */
    private static final int CHUNK_SIZE = 8192;
    public static final String PREFS = "PREFS";
    /**
     * These start out holding key names, but makeOpenIDAuthRequest overwrites them with the values
     * read from the OpenID user-info JSON. After that call they hold the signed-in user's data.
     * Being static, they are shared by the whole process.
     */
    public static String Elan_ID = "elanID";
    public static String uId = "uid";
    public static String uId1 = "uid1";
    public static String name = "name";
    public static String email = "email";
    static int count;
    /**
     * The only instance that getInstance hands out. The PDF sync methods also pass it to
     * JSONParser so that parsed items are written back through this client.
     */
    private static ServiceClient instance;
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_USERID = "userId";
    private Context context;
    /**
     * Flag read by doSync, doSyncCatalog, getAllArticleDetails and getAllIssueDetails; each of
     * them returns without doing any work while it is set.
     */
    private boolean isSyncInProgress;
    /**
     * Set by the initial sync listener on its first receivingItems call, so the progress callback
     * wakes the waiting constructor only once.
     */
    private boolean isFirstPageSynched;
    /**
     * host is server.url. serverURL is host followed by server.api.version. loginURL, when set and
     * not empty, replaces the default login endpoint.
     */
    private String host, loginURL, serverURL;
    /**
     * In-memory copy of the settings rows in Storage. Most writes go to both the map and Storage,
     * and the request builders read loginlevel and AuthSettings from this map instead of querying
     * Storage.
     */
    private Map<String, String> settings;
    private GoogleVersionPreferences mVersionPreferences;
    private JSONParser jParser;
    private Storage storage;
    /**
     * Book download queue. addToDownloadBasket creates it on first use; the request body, URL and
     * folder it uses are fixed at that moment.
     */
    private DownloadBookQueue basket;

    /**
     * Image download queue, created on first use by addToImageDownloadBasket with this client's
     * context and storage.
     */
    private DownloadImageQueue imageBasket;

    /**
     * Monitor shared by the constructor thread and the initial catalogue sync thread.
     * initialSyncSignalled records that a notify happened, so a wake-up that comes before the wait
     * is not lost.
     */
    private Object lock = new Object();
    private boolean initialSyncSignalled;

    /**
     * Raw display.buy setting, copied from the settings map by init and read by
     * isBuyButtonEnabled.
     */
    private String displayBuyButton;
    /**
     * Folder for ebook downloads under the app's external files directory. It ends with a slash
     * and is handed to the download queue when the queue is created.
     */
    private String downloadDirectory;

    private Security mSecurity;

    /**
     * Queue, lock object and flag kept here for other classes to share. This client only stores
     * them and returns them from its getters; isDownloadLocked starts as true.
     */
    private ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();
    private Object downloadLock = new Object();
    private Boolean isDownloadLocked = true;

    /**
     * Distinct issue ISSNs collected by setIssue. Because it is a HashSet, adding the same ISSN
     * twice leaves getIssueCount unchanged.
     */
    public Set<String> issuesList = new HashSet<>();

    /**
     * Returns the shared queue object itself, so callers that poll or add to it act on the same
     * instance every other holder sees.
     */
    @Override
    public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue() {
        return concurrentLinkedQueue;
    }

    @Override
    public Object getDownloadLock() {
        return downloadLock;
    }

    @Override
    public Boolean getIsDownloadLocked() {
        return isDownloadLocked;
    }

    @Override
    public void setIsDownloadLocked(Boolean isDownloadLocked) {
        this.isDownloadLocked = isDownloadLocked;
    }

    /**
     * Returns null until login, createNewAccount or makeOpenIDAuthRequest has parsed a server
     * reply in this process. institutionalLogin builds its own AuthSettings and does not set this
     * field.
     */
    public AuthSettings getAuthSettings() {
        return auth;
    }

    /**
     * Fixed values sent as appVer, version and local in request bodies. They are typed Object
     * because JSONObject.put accepts any value.
     */
    private Object appVersion = "3.3.0.1";
    private Object apiVersion_download = "5.1";
    private Object local = "en";
    /**
     * Last parsed login or registration reply. Only its uid and insights fields are used in this
     * class.
     */
    private AuthSettings auth;
    private JSONParser jsonParser;

    /**
     * Broadcast after syncs and deletions so listeners reload. The login paths add a "login" extra
     * to this shared intent, and the extra then stays on it for every later broadcast in the
     * process.
     */
    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    /**
     * Sent after a successful retail or OpenID login so the bookshelf screen loads the new user's
     * books.
     */
    private Intent loadBookshelfIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.bookshelf");
    /**
     * Private preferences file holding only the publisher_update flag, written by
     * setLatestSyncAnchor and read by getPublisherUpdated.
     */
    private SharedPreferences mPublisherUpdatePreferences;

    /**
     * Assigned only in the init branch taken when Storage has no settings. The annotation request
     * builders send it as deviceId.
     */
    private String androidDeviceId;
    public String username;
    private List<ShelfItem> backup;
    private String locale;
    /**
     * devicelocalId is the ANDROID_ID that init stores through setDeviceId. X1, Y1, X2 and Y2 hold
     * the coordinates parsed for the note that createNotesPDFRequest is currently encoding.
     */
    private String devicelocalId, Y1, X2, Y2, X1;
    /**
     * Set by the request builders and read right afterwards by the sync methods, which skip the
     * post when there is nothing to insert, update or delete. Keeping them as fields carries the
     * result from the builder back to the caller.
     */
    private boolean isBookmarkEmptyRequest, isHighlightEmptyRequest;

    private TelephonyManager telephonyManager;

    private String privatekey;

    //CP
    private GoogleVersionPreferences mGooglePreferences;

    /**
     * Kind of annotation sync. getTimeStamp and getPDFTimeStamp map each kind to a preference key;
     * NONE and any kind with no mapping give a null timestamp.
     */
    private enum SelectionType {
        ONLINE_BOOKMARK,
        ONLINE_HIGHLITES,
        OFFLINE_BOOKMARK,
        OFFLINE_HIGHLITES,
        NONE,
        OFFLINE_PDF_BOOKMARK, ONLINE_PDF_BOOKMARK,
        ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS,
        ONLINE_PDF_NOTES, OFFLINE_PDF_NOTES
    }

    /**
     * Private so that only getInstance creates the client. storage must be assigned before init
     * runs, because init reads and writes settings through it. Since init can wait for the first
     * catalogue page, building the client can block on the network.
     */
    private BookstoreClient(Context context) {
        jParser = new JSONParser(context);
        this.context = context;
        storage = StorageFactory.getInstance(context).getStorage();

        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        jsonParser = new JSONParser(context);
        mPublisherUpdatePreferences = context.getSharedPreferences("pubslisher_date", Context.MODE_PRIVATE);

        ThumbnailManager.setCacheMemory(context);
        init();
        initDownloadDirectory();
    }

    /**
     * Creates the instance lazily on the first call and keeps that call's context for the life of
     * the process. Later calls return the same object and ignore the context they pass.
     */
    public static ServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new BookstoreClient(context);
        }
        return instance;
    }

    /**
     * Loads the shared GoogleVersionPreferences into mGooglePreferences and writes a fixed cp user
     * id into it.
     */
    @Override
    public void updateSettingsDB() {
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        mGooglePreferences.setcpUid("1111");
    }

    /**
     * Builds the settings map. On a first run, with no stored settings, every key in the asset is
     * copied into the map and Storage. Otherwise the asset is read again only when a display key
     * is missing. In both cases server.url is reloaded from the asset, the URLs and device id are
     * derived from settings, and an empty catalogue starts a full sync that this call waits on.
     */
    @Override
    public void init() {
        if (Logger.isDebugLevel())
            Logger.debug(getClass(), "init :- Storage");
        try {
            // A NullPointerException from Storage is treated as having no settings, which sends
            // control into the first-run branch below. Any other exception leaves settings as it
            // was before.
            settings = storage.getAllSettings();
        } catch (NullPointerException ne) {
            settings = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First-run branch: the asset supplies every default, and three of its keys also set flags
        // in GoogleVersionPreferences.
        if (settings == null) {

            settings = new HashMap<String, String>();
            try {
                InputStream inputStream = context.getAssets().open("deviceconfig.properties");
                Properties properties = new Properties();
                properties.load(inputStream);
                // Properties keeps its keys as Object. The double cast treats the key set as
                // strings, which holds because Properties.load only ever produces String keys.
                Set<String> keys = (Set<String>) (Set) properties.keySet();
                for( String key : keys ) {
                    if (Logger.isDebugLevel())
                        Logger.debug(getClass(), "Loading Default Property :" + "key=" + key + "," + "value=" + (String) properties.getProperty(key));
                    settings.put(key, (String) properties.getProperty(key));

                    // display.cp, display.bookshelf and stats.enable each set a preference flag.
                    // Any value other than "false", ignoring case, turns the flag on; for example
                    // "FALSE" gives off, while "no" or an empty value gives on.
                    if(key.equalsIgnoreCase("display.cp")){
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if(properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setCPStatus(false);
                        }
                        else{
                            mGooglePreferences.setCPStatus(true);
                        }
                    }

                    if(key.equalsIgnoreCase("display.bookshelf")){
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if(properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setonbookshelf(false);
                        }
                        else{
                            mGooglePreferences.setonbookshelf(true);
                        }
                    }

                    if(key.equalsIgnoreCase("stats.enable")){
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if(properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setStatsEnable(false);
                        }
                        else{
                            mGooglePreferences.setStatsEnable(true);
                        }
                    }
                }
                // The whole defaults map is stored in a single call after the loop, so on a first
                // run the stored rows match the asset.
                storage.addSettings(settings);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // androidDeviceId and locale are read only on this first-run path. On later starts
            // they stay null for as long as the process runs.
            androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            locale = settings.get("application.locale");
        }

        else {
            // Upgrade path for stored settings that lack display.buy, display.cp or
            // display.bookshelf. The asset is read again; only display.buy is added to the map and
            // Storage, while the other keys only refresh the preference flags.
            if (!settings.containsKey("display.buy")||!settings.containsKey("display.cp")||!settings.containsKey("display.bookshelf")){
                try {
                    InputStream inputStream = context.getAssets().open("deviceconfig.properties");
                    Properties properties = new Properties();
                    properties.load(inputStream);
                    Set<String> keys = (Set<String>) (Set) properties.keySet();
                    for( String key : keys ) {
                        if (Logger.isDebugLevel())
                            Logger.debug(getClass(), "Loading Default Property :" + "key=" + key + "," + "value=" + (String) properties.getProperty(key));

                        if(key.equalsIgnoreCase("display.bookshelf")){
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                            if(properties.getProperty(key).equalsIgnoreCase("false")) {
                                mGooglePreferences.setonbookshelf(false);
                            }
                            else{
                                mGooglePreferences.setonbookshelf(true);
                            }
                        }
                        if(key.equalsIgnoreCase("display.buy")){
                            settings.put(key,(String) properties.getProperty(key));
                            storage.addSetting(key, (String) properties.getProperty(key));
                        }
                        if(key.equalsIgnoreCase("display.cp")){
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                            if(properties.getProperty(key).equalsIgnoreCase("false")) {
                                mGooglePreferences.setCPStatus(false);
                            }
                            else{
                                mGooglePreferences.setCPStatus(true);
                            }
                        }
                        if(key.equalsIgnoreCase("stats.enable")){
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                            if(properties.getProperty(key).equalsIgnoreCase("false")) {
                                mGooglePreferences.setStatsEnable(false);
                            }
                            else{
                                mGooglePreferences.setStatsEnable(true);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // A non-numeric app.log.level makes parseInt throw. The catch then leaves the logger at
        // its current level.
        String logLevel = settings.get("app.log.level");
        if (logLevel != null) {
            try {
                Logger.setLogLevel(Integer.parseInt(logLevel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //CP Changes
        try {
            // server.url is always taken from the asset and overwrites any stored value, so a
            // changed asset takes effect on the next start.
            InputStream inputStream = context.getAssets().open("deviceconfig.properties");
            Properties properties = new Properties();
            properties.load(inputStream);

            settings.put("server.url",properties.getProperty("server.url"));
            storage.addSetting("server.url", properties.getProperty("server.url"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // serverURL is a plain join of host and server.api.version with no separator added, so the
        // two values must supply the slash between them. Request paths such as /login are then
        // added the same way.
        host = settings.get("server.url");
        String remaining = settings.get("server.api.version");
        privatekey=settings.get("privatekey");
        loginURL = settings.get("login.url");
        displayBuyButton = settings.get("display.buy");
        serverURL = host + remaining;

        // setDeviceId only stores the value. devicelocalId is what login and getJSONRequestObject
        // send as deviceId.
        devicelocalId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        setDeviceId(devicelocalId);

        // Runs only when the catalogue table is empty, which is the case on the first start or
        // after the catalogue has been cleared.
        if (storage.getCatalogsCount() == 0)
        {
            if (Logger.isDebugLevel())
                Logger.debug(getClass(), "initial FULL SYNC  ");

            // The sync runs on its own thread so that this thread can wait for the first page
            // only, not for the whole catalogue.
            Thread syncCatalogThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        doSync(new SyncListener(){
                            @Override
                            public void receivingItems(int totalItems,
                                                       int currentItems, String message) {
                                // Only the first progress callback signals the waiter. Later pages
                                // keep loading on the sync thread after init has returned.
                                if(!isFirstPageSynched){
                                    isFirstPageSynched = true;
                                    synchronized (lock) {
                                        initialSyncSignalled = true;
                                        lock.notify();
                                    }
                                }

                            }
                           @Override
                            public void sendingItems(int totalItems, int currentItems,
                                                     String message) {
                            }
                        });
                    } catch (BookstoreException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block also signals, so the waiting thread is released when
                        // the sync fails before its first page, or returns at once because another
                        // sync is running.
                        synchronized (lock) {
                            initialSyncSignalled = true;
                            lock.notify();
                        }
                    }
                }
            });
            syncCatalogThread.start();

            if (Logger.isDebugLevel())
                Logger.debug(getClass(), "Fired FULL SYNC   ");
            // Blocks until the first catalogue page has arrived or the sync ended
            synchronized (lock) {
                try {
                    // The loop checks the flag again after each wake-up, so a notify sent before
                    // this thread started waiting, or a spurious wake-up, cannot leave it blocked.
                    while (!initialSyncSignalled)
                        lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    //CP Changes
    private void initDownloadDirectory() {
        // The path is the app's external files directory followed by a fixed relative tree. mkdirs
        // on the tmp subfolder also creates every missing parent, including the ebooks folder
        // itself.
        downloadDirectory = context.getExternalFilesDir(null) + "/Android/data/com.grupoasis.documentavet/ebooks/";
        File file= new File(downloadDirectory+"tmp");
        if(!file.exists()){
            System.out.println("Directory not found: creating..");
            file.mkdirs();
        }
        else{
            System.out.println("Directory found: ..");
        }
    }

    /**
     * Retail login. It posts the device id, locale, a fixed app version, the trimmed user name and
     * the trimmed password encrypted with the privatekey setting. It then stores the returned uid
     * and sets loginlevel to "1". A blank user name or password does nothing. Any failure,
     * including a server or parse error, is rethrown as BookstoreException with the original
     * message. The return value is always null; callers learn the outcome from the settings or the
     * broadcast.
     */
    @Override
    public String login(String username, String password) throws BookstoreException {
        try {

            // Recreates the download folder so that it exists before any download for the user who
            // is signing in.
            initDownloadDirectory();

            if (StringUtil.isNotBlank(username) && StringUtil.isNotBlank(password)) {

                this.username = username;
                JSONObject jsonRequestObject = new JSONObject();
                jsonRequestObject.put(LOGIN_PARAMS_DEVICE_ID, devicelocalId);
                jsonRequestObject.put(LOGIN_PARAMS_LOCALE, "en");
                jsonRequestObject.put(LOGIN_PARAMS_APP_VER, "194REYE032");
                jsonRequestObject.put(LOGIN_PARAMS_USERNAME, username.trim());
                jsonRequestObject.put(LOGIN_PARAMS_PASSWORD, AESEncryption.encrypt(password.trim(),privatekey));

                PostRequest postRequest;
                // A non-empty login.url setting replaces the default endpoint, which is serverURL
                // followed by /login.
                if(loginURL != null && !loginURL.isEmpty()) {
                    postRequest = new PostRequest(loginURL, jsonRequestObject, null);
                }
                else {
                    postRequest = new PostRequest(serverURL  + URI_USER_LOGIN, jsonRequestObject, null);
                }
                ByteArrayOutputStream baos =  postRequest.execute();

                // A null reply skips all the storing below, so the settings keep the previous
                // user's id and level.
                if (baos != null) {
                    auth = jParser.parserLoginResponse(baos.toString());
                    Log.e("login","login response "+baos.toString());
                    // Both branches leave the new uid in the map and in Storage. The else branch
                    // first removes the stored row that belongs to the previous user.
                    if (settings.get(AUTH_SETTINGS) == null) {
                        settings.put(AUTH_SETTINGS, auth.getuId());
                        storage.addSetting(AUTH_SETTINGS, auth.getuId());
                    } else {
                        storage.deleteSetting(AUTH_SETTINGS);
                        settings.put(AUTH_SETTINGS, auth.getuId());
                        storage.addSetting(AUTH_SETTINGS, auth.getuId());
                    }
                    // a bookstore (retail) user's level, read as "1" by the downloads and syncs
                    storage.deleteSetting("loginlevel");
                    settings.put("loginlevel", "1");
                    storage.addSetting("loginlevel", "1");

                    // The extra stays on the shared refreshIntent, so every later refresh
                    // broadcast also carries login=true.
                    refreshIntent.putExtra("login", true);

                    //Insights Changes
                    mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
                    // The uid is also copied into GoogleVersionPreferences. The annotation request
                    // builders read it from there as uid and userId.
                    mGooglePreferences.setuId(auth.getuId());
                    try {
                        // When the reply has no insights site id, both insight fields are set to
                        // blank so that a previous user's values do not remain. A failure here is
                        // only logged and does not fail the login.
                        if(auth.getInsightsSiteId() != null) {
                            mGooglePreferences.setInsightsSiteId(auth.getInsightsSiteId());
                            mGooglePreferences.setInsightsTenantId(auth.getInsightsTenantId());
                        }else{
                            mGooglePreferences.setInsightsSiteId("");
                            mGooglePreferences.setInsightsTenantId("");
                        }

                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // Only sent after a parsed reply, so a blank input or a null body produces no
                    // broadcast.
                    context.sendBroadcast(loadBookshelfIntent);
                }
            }
        } catch (Exception e) { e.printStackTrace();
            // Any checked or runtime failure becomes a BookstoreException; the parser's or network
            // layer's message is kept as is.
            throw new BookstoreException(e.getMessage());
        }
        return null;
    }

    /**
     * Common body for the bookshelf, category, deregister and download calls. uid comes from
     * mGooglePreferences once that has been loaded, and from the AuthSettings setting otherwise.
     */
    private JSONObject getJSONRequestObject() throws JSONException, BookstoreException {
        JSONObject jsonRequestObject = new JSONObject();
        jsonRequestObject.put(SYNC_PARAM_DEVICE_ID,devicelocalId);
        jsonRequestObject.put(PDF_SYNC_PARAM__LOCAL, local);
        jsonRequestObject.put(SYNC_PARAMS_APP_VER,appVersion );

        GoogleVersionPreferences prefs2 = mGooglePreferences;
        if(prefs2 !=null){
            jsonRequestObject.put(PDF_SYNC_PARAM__UID, prefs2.getuId());
        }
        else {
            jsonRequestObject.put(PDF_SYNC_PARAM__UID, settings.get("AuthSettings"));
        }

        // userType is the loginlevel setting. org.json's put removes the key when the value is
        // null, so a missing level leaves userType out of the body.
        jsonRequestObject.put("userType",getSetting().get("loginlevel"));


        return jsonRequestObject;
    }
    /**
     * Variant of the common body. It always takes uid from the AuthSettings setting, leaves out
     * userType and adds the download API version under the key version.
     */
    private JSONObject getJSONRequestObject_2() throws JSONException, BookstoreException {
        JSONObject jsonRequestObject = new JSONObject();
        jsonRequestObject.put(SYNC_PARAM_DEVICE_ID,devicelocalId);
        jsonRequestObject.put(PDF_SYNC_PARAM__LOCAL, local);
        jsonRequestObject.put(SYNC_PARAMS_APP_VER,appVersion );

        jsonRequestObject.put(PDF_SYNC_PARAM__UID, settings.get("AuthSettings"));

        jsonRequestObject.put(PARAM_VERSION, apiVersion_download);
        return jsonRequestObject;
    }

    /**
     * Returns true when the map holds a uid. Sign-out paths put null under the key, which this
     * reads as signed out.
     */
    @Override
    public boolean isSignedUp() {
        return settings.get(AUTH_SETTINGS) != null ? true : false;
    }

    /**
     * Clears the current user's local data without contacting the server. It stops queued
     * downloads for levels other than "2" and "3", and removes the sign-in, sync anchors, shelf
     * rows, bookmarks and the user's files. It then resets the retail online annotation timestamps
     * to "0".
     */
    private void RemoveExistingUserInfo(){
        if (storage.getBackup() != null){
            storage.getBackup().clear();
        }

        if (basket != null) {
            if (!(basket.concurrentQueue.isEmpty())) {
                ConcurrentLinkedQueue<String> clone = basket.concurrentQueue;
                // Removing from a ConcurrentLinkedQueue while iterating over it is allowed,
                // because its iterator is weakly consistent and does not throw
                // ConcurrentModificationException.
                for (String id : clone) {

                    String loginlevel =(String) getSetting().get("loginlevel");
                    if(!(loginlevel.equals("2")||loginlevel.equals("3"))) {
                        // The head of the queue is treated as the download in progress, so that
                        // download is stopped before its id is removed.
                        if (basket.concurrentQueue.peek().equals(id)) {
                            basket.setStop(true, true);
                        }
                        basket.concurrentQueue.remove(id);
                    }
                }
            }
            // Once the queue is empty, a worker that is still running is stopped as well.
            if (basket.concurrentQueue.isEmpty()) {
                if (basket.isRunning())
                    basket.setStop(true, true);
            }
        }

        storage.deleteSetting(AUTH_SETTINGS);
        // put with null keeps the key but sets its value to null, which isSignedUp reads as signed
        // out. HashMap allows null values.
        settings.put(AUTH_SETTINGS, null);

        settings.put("app.catlogs.syncanchor", null);

        storage.deleteMyBookshelf(0);
        storage.deleteSetting("app.bookshelf.syncanchor");
        storage.deleteSetting("app.catlogs.syncanchor");
        deleteAllBookmarkDatabase();
        storage.updateDownloadStatus();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        String uId = mGooglePreferences.getuId();

        String ipcURL=context.getExternalFilesDir(null)+"/Android/data/com.grupoasis.documentavet/book/"+uId;
        deleteFiles(ipcURL);

        String iflytekFilepath = context.getExternalFilesDir(null)+"/Android/data/com.grupoasis.documentavet/ebooks/"+uId+".pdf";
        deleteFiles(iflytekFilepath);

        // Only the retail EPUB keys are reset here. The next retail online request then sends
        // lastSyncTime "0", while the Cp and PDF timestamps keep their values.
        mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@", "0");
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@", "0");

    }

    /**
     * Sign-out. The device is deregistered first, and all the local clean-up below runs only when
     * the server confirms with true. A false reply leaves the user signed in locally. A network or
     * parse failure propagates as a BookstoreException from deRegister.
     */
    @Override
    public void logout() throws BookstoreException {

        if (deRegister()) {

            if (storage.getBackup() != null){
                storage.getBackup().clear();
            }

            if (basket != null) {
                if (!(basket.concurrentQueue.isEmpty())) {
                    ConcurrentLinkedQueue<String> clone = basket.concurrentQueue;
                    for (String id : clone) {
                        String loginlevel =(String) getSetting().get("loginlevel");
                        // A missing loginlevel leaves that id in the queue instead of evaluating
                        // it.
                        if(loginlevel !=null) {
                            if (!(loginlevel.equals("2") || loginlevel.equals("3"))) {
                                if (basket.concurrentQueue.peek().equals(id)) {
                                    basket.setStop(true, true);
                                }
                                basket.concurrentQueue.remove(id);
                            }
                        }
                    }
                }
                if (basket.concurrentQueue.isEmpty()) {
                    if (basket.isRunning())
                        basket.setStop(true, true);
                }
            }

            // Bookshelf rows and sign-in data are removed here. The catalogue rows stay, so the
            // next start does not need a full sync.
            storage.deleteSetting(AUTH_SETTINGS);
            storage.deleteBookshelfItems();
            settings.put(AUTH_SETTINGS, null);

            settings.put("app.catlogs.syncanchor", null);

            storage.deleteSetting("app.bookshelf.syncanchor");
            storage.deleteSetting("app.catlogs.syncanchor");

            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
            String uId = mGooglePreferences.getuId();

            //Insights Changes
            mGooglePreferences.setInsightsSiteId("");
            mGooglePreferences.setInsightsTenantId("");


            //Delete the files in the ipc location.
            String booksDownLoadPathExt;
            // Files are removed from three places: book/uid directly under the external files
            // directory, the nested tree under Android/data, and the uid PDF in the ebooks folder.
            booksDownLoadPathExt = context.getExternalFilesDir(null).getPath();
            String ipcURL = booksDownLoadPathExt + "/book" + "/" + uId;

            deleteFiles(ipcURL);

            String pdfLocation = context.getExternalFilesDir(null).getPath();
            pdfLocation=pdfLocation+"/Android/data/com.grupoasis.documentavet/book"+"/"+uId;
            deleteFiles(pdfLocation);

            String pdfLocation2 = context.getExternalFilesDir(null).getPath();
            pdfLocation2=pdfLocation2+"/Android/data/com.grupoasis.documentavet/ebooks"+"/"+uId+".pdf";
            deleteFiles(pdfLocation2);

            mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@", "0");
            mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@", "0");

            context.sendBroadcast(refreshIntent);
        }
    }

    /**
     * Clears only the sign-in id, in both the map and Storage; no other user data is removed.
     */
    @Override
    public void remove_auth_settings(){
        settings.put(AUTH_SETTINGS, null);
        storage.deleteSetting(AUTH_SETTINGS);
    }

    /**
     * Stores the given id as the sign-in id in both the map and Storage, the reverse of
     * remove_auth_settings.
     */
    @Override
    public void add_auth_settings(String auth_settings){
        settings.put(AUTH_SETTINGS, auth_settings);
        storage.addSetting(AUTH_SETTINGS,auth_settings);
    }

    /**
     * Opens the bookmarks database, clears it with the no-argument deleteBookmark and closes it
     * again.
     */
    private void deleteAllBookmarkDatabase() {
        BookmarksDAO bookmarksdbhelper = new BookmarksDAO(context);
        bookmarksdbhelper.open();
        bookmarksdbhelper.deleteBookmark();
        bookmarksdbhelper.close();
    }
    /**
     * Removes a file or a folder tree by running rm -r in a separate process. Runtime.exec returns
     * once the process has started, so the files may still exist when this method returns. A path
     * that does not exist is skipped.
     */
    public static void deleteFiles(String aFolderPath) {
        File folder = new File(aFolderPath);
        if (folder.exists())
        {
            // The "--" ends option parsing, so a path that starts with "-" is treated as a file
            // name and not as an rm option.
            String[] deleteCmd = {"rm", "-r", "--", aFolderPath};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<Category> getCategories() {
        return storage.getCategories();
    }

    @Override
    public List<Category> getSubCategories(String parentId) {
        return storage.getSubCategories(parentId);
    }

    @Override
    public List<Category> getSubCategories() {
        return storage.getSubCategories();
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public String getHost() {
        return host;
    }

    /**
     * Joins host, /product and the id with no separator. For example, id 42 gives host followed by
     * "/product42".
     */
    @Override
    public String getBooKWebURL(String productId) {
        String authSettings = settings.get("AuthSettings");
        String bookURL = null;
        bookURL = host + URI_PRODUCT + productId;

        return bookURL;
    }

    /**
     * Fetches the whole bookshelf in one POST. Books that the server lists for deletion are marked
     * as not downloaded and then removed, the returned items are added, and the new bookshelf
     * anchor is stored. JSON and platform errors become BookstoreException("Server Error"), while
     * a failure during the deletion step is only logged.
     */
    @Override
    public void manualBookShelfSync(SyncListener syncListener) throws BookstoreException {
        try {

            if(syncListener != null){
                syncListener.receivingItems(0, 0, "Syncing Bookshef...");
            }

            String url = serverURL + URI_MYBOOKSHELF;
            String lastSyncAnchor = null;
            // The stored anchor is read only to choose between updateSetting and addSetting below;
            // it is not sent in the request.
            if (storage.getSettings("app.bookshelf.syncanchor") != null) {
                lastSyncAnchor = (String) storage.getSettings(
                        "app.bookshelf.syncanchor").get(
                        "app.bookshelf.syncanchor");
            }

            JSONObject jsonRequestObject = getJSONRequestObject();
            ByteArrayOutputStream baos = new PostRequest(url, jsonRequestObject, null).execute();
            Mybookshelf mybookshelfResponse = jParser.parserMyBookshelf(baos.toString());

            String nextSyncAnchor = mybookshelfResponse.getSyncAnchor();

            List<ShelfItem> bookShelfItems = mybookshelfResponse.getBooklist();
            try {
                // Each listed id is given download status 0 in both its shelf row and the download
                // table, and only then is its shelf row deleted.
                Set<String> booksToBeDeleteList =jParser.parsemybookfordelete(baos.toString());
                if(booksToBeDeleteList.size()>0){
                    Iterator<String> iterator = booksToBeDeleteList.iterator();
                    while (iterator.hasNext()){
                        String bookId = iterator.next();
                        ShelfItem shelfItem = storage.getBookshelfItem(bookId);
                        shelfItem.setDownloadStatus(0);
                        storage.updateBookshelfBook(shelfItem);
                        storage.updateDownloadStatus(shelfItem.getId(), 0, 0, null);
                        storage.deleteBookshelfBook(bookId);
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            // The returned items are added after the deletions have run.
            storage.addBookshelfBooks(bookShelfItems);

            if (lastSyncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor", nextSyncAnchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor", nextSyncAnchor);
            }

            //Sending a broadcast to MyBookshelf Activity to update the data in the cursor.

            try {
                // Two broadcasts go out: a new intent with refresh=refreshupdate, followed by the
                // shared refreshIntent.
                Intent i = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                i.putExtra("refresh","refreshupdate");
                context.sendBroadcast(i);
            }	 catch (Exception e) {
                e.printStackTrace();
            }

            context.sendBroadcast(refreshIntent);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        }
    }

    /**
     * Pages the catalogue from the server, PAGE_LIMIT items per request. It stops when the
     * received count equals the first reported total or a page comes back empty. Each page is
     * stored, and the last anchor is saved after the loop. It then refreshes categories and
     * broadcasts. This method does not check isSyncInProgress before starting.
     */
    @Override
    public void manualCatalogSync(SyncListener syncListener) throws BookstoreException {

        if(syncListener != null){
            syncListener.receivingItems(0, 0, "Syncing Catalog...");
        }

        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

        String url = serverURL + URI_SYNCCATALOGUE;
        // With no stored anchor, paging resumes after the catalogue rows already stored. For
        // example, 45 stored rows give a first request with startIndex 45 and count 20. When the
        // catalogue migration flag is set instead, the flag is cleared and paging starts at 0.
        String lastSyncAnchor = settings.get("app.catlogs.syncanchor");
        int fromIndex = 0;
        boolean sync = true;
        if (lastSyncAnchor == null)
        {
            if(!mGooglePreferences.getCatalogMigration())
            {
                fromIndex = storage.getCatalogsCount();
            }
            else{
                mGooglePreferences.setCatalogsMigration(false);
            }
        }

        int totalCount = 0;

        int receivedCount = 0;

        // Holds the anchor from the most recent page. Only the value seen last is stored after the
        // loop.
        String tempAnchor=null;
        while (sync) {
            try {
                JSONObject jsonRequestObject = new JSONObject();
                // org.json drops lastUpdated when the anchor is null, so a first sync sends only
                // startIndex and count.
                jsonRequestObject.put("lastUpdated", lastSyncAnchor);
                jsonRequestObject.put("startIndex", fromIndex);
                jsonRequestObject.put("count", PAGE_LIMIT);

                ByteArrayOutputStream baos = new PostRequest(url, jsonRequestObject, null).execute();

                SyncCatlog syncCatalogResponse = jParser.parserSyncCatalogue(baos.toString());

                //This syncAnchor shall be saved only when it receives the last Item.
                String syncAnchor = syncCatalogResponse.getSyncAnchor();
                tempAnchor = syncAnchor;

                Log.e("Json", "jsonparser catalog totalcount=" + totalCount);
                // The total is taken from the first page that reports a positive count and is then
                // kept, so later pages cannot move the stop point.
                if (totalCount <= 0) {
                    totalCount = syncCatalogResponse.getTotalCount();

                }
                Log.e("Json", "jsonparser catalog totalcount2=" + totalCount);
                List<CatalogItem> catalogItems = syncCatalogResponse.getBooklist();
                int countOfBooks = catalogItems.size();
                Log.e("Json", "jsonparser catalog book count=" + countOfBooks);
                // An empty page ends paging even when fewer than totalCount items have arrived.
                if (countOfBooks == 0) {
                    Log.e("Json", "jsonparser catalog receviec count=" + receivedCount);
                    break;
                }
                storage.getAllSettings();
                storage.addCatlogBooks(catalogItems);

                // receivedCount counts only the items of this run. For example, pages of 20, 20
                // and 5 against a total of 45 give 20, 40 and then 45, which stops the loop.
                receivedCount = receivedCount + countOfBooks;
                fromIndex = receivedCount;
                System.out.println("startIndex********" + fromIndex);
                if (syncListener != null)
                    syncListener.receivingItems(totalCount, receivedCount,
                            "Syncing Catalogue ...");

            } catch (JSONException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");

            } catch (PlatformException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");

            }
            finally {
                isSyncInProgress = false;
            }

            // Paging stops only when the counts are exactly equal; otherwise the empty-page check
            // above is what ends the loop.
            if (receivedCount == totalCount) {
                sync = false;
            }
        }

        //This syncAnchor shall be saved only when it receives the last Item.
        if (lastSyncAnchor != null) {
            // An exception thrown inside the loop leaves the method before this point, so the
            // stored anchor changes only after a run that completes.
            storage.updateSetting("app.catlogs.syncanchor", tempAnchor);
        } else {
            storage.addSetting("app.catlogs.syncanchor", tempAnchor);
        }
        // The map copy is updated too, so the next sync in this process sends the new anchor
        // without reloading Storage.
        settings.put("app.catlogs.syncanchor", tempAnchor);

        if (Logger.isDebugLevel())
            Logger.debug(getClass(), " next Sync Anchor" + tempAnchor);

        Log.e("sync","category  syncing");
        // Errors from the category refresh propagate to the caller, after the catalogue pages and
        // the anchor have already been stored.
        doSyncCategories(syncListener);
        context.sendBroadcast(refreshIntent);
    }

    /**
     * Same paging and anchor handling as manualCatalogSync, used by the initial sync in init, by
     * the background sync after createNewAccount and by makeOpenIDAuthRequest. It returns at once
     * while isSyncInProgress is set, and sets the flag itself before paging.
     */
    @Override
    public void doSync(SyncListener syncListener) throws BookstoreException {

        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

        if (isSyncInProgress)
            return;
        isSyncInProgress = true;

        String url = serverURL + URI_SYNCCATALOGUE;
        String lastSyncAnchor = settings.get("app.catlogs.syncanchor");
        int fromIndex = 0;
        boolean sync = true;
        if (lastSyncAnchor == null) {
            if(!mGooglePreferences.getCatalogMigration()) {
                fromIndex = storage.getCatalogsCount();
            }
            else{
                mGooglePreferences.setCatalogsMigration(false);
            }
        }

        int totalCount = 0;

        int receivedCount = 0;

        String temp=null;

        while(sync)
        {
            try
            {
                JSONObject jsonRequestObject = new JSONObject();
                jsonRequestObject.put("lastUpdated", lastSyncAnchor);
                jsonRequestObject.put("startIndex", fromIndex);
                jsonRequestObject.put("count", PAGE_LIMIT);

                ByteArrayOutputStream baos = new PostRequest(url, jsonRequestObject, null).execute();

                SyncCatlog syncCatalogResponse = jParser.parserSyncCatalogue(baos.toString());

                String temp1 = syncCatalogResponse.getSyncAnchor();
                temp=temp1;

                Log.e("Json","jsonparser catalog totalcount="+totalCount);
                if (totalCount <= 0) {
                    totalCount = syncCatalogResponse.getTotalCount();

                }
                Log.e("Json","jsonparser catalog totalcount2="+totalCount);
                List<CatalogItem> catalogItems = syncCatalogResponse.getBooklist();
                int countOfBooks = catalogItems.size();
                Log.e("Json","jsonparser catalog book count="+countOfBooks);
                if(countOfBooks == 0){
                    Log.e("Json","jsonparser catalog receviec count="+receivedCount);
                    break;
                }

                storage.getAllSettings();


                storage.addCatlogBooks(catalogItems);

                receivedCount = receivedCount + countOfBooks;
                if (syncListener != null)
                    syncListener.receivingItems(totalCount, receivedCount,
                            "Syncing Catalogue ...");

            } catch (JSONException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");

            } catch (PlatformException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");

            } finally {
                isSyncInProgress = false;
            }

            if (receivedCount == totalCount) {
                sync = false;
            }
            fromIndex = receivedCount;
        }

        //This syncAnchor shall be saved only when it receives the last Item.
        if (lastSyncAnchor != null) {
            storage.updateSetting("app.catlogs.syncanchor", temp);
        } else {
            storage.addSetting("app.catlogs.syncanchor", temp);
        }
        // The map is updated so that later catalogue syncs in this process send this anchor as
        // lastUpdated.
        settings.put("app.catlogs.syncanchor", temp);

        if (Logger.isDebugLevel())
            Logger.debug(getClass(), " next Sync Anchor" + temp);

        Log.e("sync","category  syncing");
        doSyncCategories(syncListener);
        context.sendBroadcast(refreshIntent);
        // Cleared again after the categories and broadcast, so the flag is false once the whole
        // run has finished.
        isSyncInProgress = false;
    }

    /**
     * Catalogue paging like doSync, but without the logging, the category refresh and the refresh
     * broadcast; only the pages and the anchor are stored.
     */
    @Override
    public void doSyncCatalog(SyncListener syncListener) throws BookstoreException {

        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

        if (isSyncInProgress)
            return;
        isSyncInProgress = true;

        String url = serverURL + URI_SYNCCATALOGUE;
        String lastSyncAnchor = settings.get("app.catlogs.syncanchor");
        int fromIndex = 0;
        boolean sync = true;
        if (lastSyncAnchor == null) {
            if(!mGooglePreferences.getCatalogMigration()) {
                fromIndex = storage.getCatalogsCount();
            }
            else{
                mGooglePreferences.setCatalogsMigration(false);
            }
        }

        int totalCount = 0;

        int receivedCount = 0;

        String temp1 = null;

        while(sync)
        {
            try
            {
                JSONObject jsonRequestObject = new JSONObject();
                jsonRequestObject.put("lastUpdated", lastSyncAnchor);
                jsonRequestObject.put("startIndex", fromIndex);
                jsonRequestObject.put("count", PAGE_LIMIT);

                ByteArrayOutputStream baos = new PostRequest(url, jsonRequestObject, null).execute();

                SyncCatlog syncCatalogResponse = jParser.parserSyncCatalogue(baos.toString());

                temp1 = syncCatalogResponse.getSyncAnchor();

                if (totalCount <= 0) {
                    totalCount = syncCatalogResponse.getTotalCount();

                }

                List<CatalogItem> catalogItems = syncCatalogResponse.getBooklist();
                int countOfBooks = catalogItems.size();
                if (countOfBooks == 0) {
                    break;
                }

                storage.getAllSettings();

                storage.addCatlogBooks(catalogItems);

                receivedCount = receivedCount + countOfBooks;
                if (syncListener != null)
                    syncListener.receivingItems(totalCount, receivedCount,
                            "Syncing Catalogue ...");

            } catch (JSONException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");

            } catch (PlatformException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");

            } finally {
                isSyncInProgress = false;
            }

            if (receivedCount == totalCount) {
                sync = false;
            }
            fromIndex = receivedCount;
        }

        //This syncAnchor shall be saved only when it receives the last Item.
        if (lastSyncAnchor != null) {
            storage.updateSetting("app.catlogs.syncanchor", temp1);
        } else {
            storage.addSetting("app.catlogs.syncanchor", temp1);
        }
        settings.put("app.catlogs.syncanchor", temp1);

        if (Logger.isDebugLevel())
            Logger.debug(getClass(), " next Sync Anchor" + temp1);
    }

    /**
     * Replaces the stored categories with the server's list. It posts the common body, parses the
     * reply, deletes the existing categories and adds the new ones. A network or parse failure
     * throws before the delete, so the old categories are kept.
     */
    @Override
    public void doSyncCategories(SyncListener syncListener) throws BookstoreException {
        try {

            if (syncListener != null)
                syncListener.receivingItems(0, 0, "Syncing Categories ...");


            String url = serverURL+URI_GETCATEGORIES;

            JSONObject jsonData = getJSONRequestObject();

            Log.e("json object"," json data "+jsonData);
            Log.e("category syc"," category url "+jsonData);
            ByteArrayOutputStream baos = new PostRequest(url, jsonData, null).execute();
            // Parsing happens before anything in Storage changes; this order is what protects the
            // existing categories when a reply is bad.
            List<Category> categories = jParser.parseCategories(baos.toString()).getCategories();

            storage.deleteCategory("deletecategory");
            Log.e("category list","category size="+storage.getCategories().size());
            storage.addCategories(categories);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");

        } catch (PlatformException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");

        }
    }

    /**
     * Bookshelf sync for the signed-in user. It posts the common body with count 20 and startIndex
     * 0, both as strings, and removes the books the server marks for deletion. It then adds the
     * returned books, stores the new anchor, broadcasts and finally refreshes categories.
     */
    @Override
    public void doSyncMyBookShelf(SyncListener syncListener) throws BookstoreException {

        try {

            if(syncListener != null){
                syncListener.receivingItems(0, 0, "Syncing Mybookshelf ...");
            }

            String url = serverURL + URI_MYBOOKSHELF;
            String lastSyncAnchor = null;

            if (storage.getSettings("app.bookshelf.syncanchor") != null) {
                lastSyncAnchor = (String) storage.getSettings(
                        "app.bookshelf.syncanchor").get(
                        "app.bookshelf.syncanchor");
            }

            JSONObject jsonRequestObject = getJSONRequestObject();

            jsonRequestObject.put("count", "20");
            jsonRequestObject.put("startIndex", "0");

            if(Logger.isDebugLevel())
                Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);

            // When an anchor is stored, lastUpdated is sent as an empty string instead of the
            // anchor; when none is stored, the key is left out.
            if(lastSyncAnchor!=null) {
                jsonRequestObject.put("lastUpdated", "");
            }
            // The bookshelf migration flag is cleared on every run, regardless of whether an
            // anchor is stored.
            if(mGooglePreferences != null ){
                if(mGooglePreferences.getBookshelfsMigration()){
                    mGooglePreferences.setBookshelfsMigration(false);
                }
            }

            Log.e("Json object","bookshelf url "+url);
            Log.e("Json object","json value:"+jsonRequestObject);
            ByteArrayOutputStream baos = new PostRequest(url,jsonRequestObject, null).execute();
            Log.e("json data of books ",baos.toString());
            Mybookshelf mybookshelfResponse = jParser.parserMyBookshelf(baos.toString());
            String nextSyncAnchor = mybookshelfResponse.getSyncAnchor();

            if(Logger.isDebugLevel())
                Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);

            List<ShelfItem> bookShelfItems = mybookshelfResponse.getBooklist();
            for (ShelfItem item: bookShelfItems){
                Log.d("BOOK NAME", item.getFileName());
            }

            Log.e("book count","book count="+bookShelfItems.size());

            try {
                Set<String> bookToBeDeleted = jParser.parsemybookfordelete(baos.toString());
                if( bookToBeDeleted.size() <= 0){
                    Log.e("remove","dno books to remove");
                }
                else{
                    // For each deleted id, the download status is reset to 0, the catalogue
                    // entry's IsNew is set to 0 and the shelf row is removed. A failure is logged
                    // and ends the loop, so the remaining ids stay on the shelf.
                    ArrayList<String> bookId = new ArrayList<String>(bookToBeDeleted);
                    for(int i =0; i < bookId.size();i++) {
                        storage.updateDownloadStatus(bookId.get(i).toString(),0, 0, null);
                        // Reset the IsNew flag to 0 when book removed from shelf.
                        CatalogItem catalogItem = storage.getCatalogitem(bookId.get(i).toString());
                        catalogItem.setNew(0);
                        storage.updateCatlogBook(catalogItem);

                        storage.deleteBookshelfBook(bookId.get(i).toString());
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            storage.addBookshelfBooks(bookShelfItems);


            //Sending a broadcast to Catalog Fragment to update the data in the Database
            try {
                Intent i = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                i.putExtra("refresh","refreshupdate");
                context.sendBroadcast(i);
            }	 catch (Exception e) {
                e.printStackTrace();
            }

            // The new anchor is stored only after the books have been written, so a failure above
            // keeps the previous anchor.
            if (lastSyncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor",nextSyncAnchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor",nextSyncAnchor);
            }

            context.sendBroadcast(refreshIntent);
            Log.e("sync","category  syncing");
            // Categories refresh last. Their errors still reach the caller, even though the
            // bookshelf is already stored and broadcast.
            doSyncCategories(syncListener);

        } catch (JSONException e) {

            e.printStackTrace();
            throw new BookstoreException("Server Error");

        } catch (PlatformException e) {
            // Platform failures become "Server Error" without printing the stack trace.
            throw new BookstoreException("Server Error");
        }
    }

    /**
     * Lighter bookshelf sync with no listener and no count or startIndex fields. Listed deletions
     * are removed by id only, with no download or IsNew reset. The returned books are added, the
     * anchor stored, a refresh broadcast sent and the categories refreshed.
     */
    @Override
    public void partialSync() throws BookstoreException {
        try{
            String url = serverURL + URI_MYBOOKSHELF;

            String lastSyncAnchor = null;
            if (storage.getSettings("app.bookshelf.syncanchor") != null) {
                lastSyncAnchor = (String) storage.getSettings(
                        "app.bookshelf.syncanchor").get(
                        "app.bookshelf.syncanchor");
            }
            JSONObject jsonRequestObject = getJSONRequestObject();
            if(Logger.isDebugLevel())
                Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);

            // The migration flag is cleared only when no anchor is stored. mGooglePreferences must
            // already be loaded at that point, because it is used here without a null check.
            if(lastSyncAnchor!=null) {
                jsonRequestObject.put("lastUpdated", "");
            }
            else{
                if(mGooglePreferences.getBookshelfsMigration()){
                    mGooglePreferences.setBookshelfsMigration(false);
                }

            }

            Log.e("Json object","bookshelf url "+url);
            Log.e("Json object","json value:"+jsonRequestObject);
            ByteArrayOutputStream baos = new PostRequest(url, jsonRequestObject, null).execute();
            Log.e("json data of books ",baos.toString());
            Mybookshelf mybookshelfResponse = jParser.parserMyBookshelf(baos.toString());
            String nextSyncAnchor = mybookshelfResponse.getSyncAnchor();

            if(Logger.isDebugLevel())
                Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);

            List<ShelfItem> bookShelfItems = mybookshelfResponse.getBooklist();
            Log.e("book count","book count="+bookShelfItems.size());

            try {
                Set<String> bookToBeDeleted = jParser.parsemybookfordelete(baos.toString());
                if( bookToBeDeleted.size() <= 0){
                    Log.e("remove","dno books to remove");
                }
                else{
                    for(String id : bookToBeDeleted) {
                        storage.deleteBookshelfBook(id);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            storage.addBookshelfBooks(bookShelfItems);

            if (lastSyncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor",nextSyncAnchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor",nextSyncAnchor);
            }

            context.sendBroadcast(refreshIntent);
            Log.e("sync","category  syncing");
            doSyncCategories(null);

        }catch (JSONException e) {

            e.printStackTrace();
            throw new BookstoreException("Server Error");

        } catch (PlatformException e) {
            throw new BookstoreException("Server Error");
        }
    }

    @Override
    public int getCatalogsCount() {
        return storage.getCatalogsCount();
    }

    /**
     * Starts the chained bookshelf loader with count PAGE_LIMIT and start 0. Each task starts the
     * next one from onPostExecute until the window start passes totalRecords.
     */
    public void recursivebookdownload()
    {
        RecursiveBooksDownloadTask recursiveBooksDownloadtask = new RecursiveBooksDownloadTask();
        recursiveBooksDownloadtask.execute(PAGE_LIMIT,0);
    }
    /**
     * Loads one bookshelf window per run on a background thread. Its parameters are the count and
     * the previous start, and the next window is worked out from them.
     */
    class RecursiveBooksDownloadTask extends AsyncTask<Integer, String, String> {
        /**
         * Per-task state. doInBackground sets these fields and onPostExecute reads them to start
         * the next task.
         */
        int count = PAGE_LIMIT,startIndex = 0,tempcount = 0;
        int totalrecords = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means doInBackground failed, which ends the chain.
            if(result != null){
                // totalrecords stays 0 when the reply has no usable totalRecords, which also ends
                // the chain.
                if(totalrecords <= 0){
                    Log.e("totalrecords","total record count=0");
                }
                else
                {
                    int index = startIndex;

                    // The next task gets the doubled count and this start, and it adds them again
                    // to move its window forward.
                    if(index <= totalrecords)
                    {
                        new RecursiveBooksDownloadTask().execute(tempcount,startIndex);
                    }else{

                        Log.e("totalrecords","total record count="+totalrecords);
                        Log.e("startindex","total get record from server count="+totalrecords);
                    }
                }
            }
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            try{
                String url = serverURL + URI_MYBOOKSHELF;
                String lastSyncAnchor = null;
                if (storage.getSettings("app.bookshelf.syncanchor") != null) {
                    lastSyncAnchor = (String) storage.getSettings(
                            "app.bookshelf.syncanchor").get(
                            "app.bookshelf.syncanchor");
                }
                JSONObject jsonRequestObject = getJSONRequestObject();
                count = arg0[0];

                // Below 300, the start moves forward by count and the requested count is twice the
                // new start; from 300 up, the start moves forward the same way and the count is
                // capped at 300. Trace with a total of 100: (20,0) asks start 20 count 40; (40,20)
                // asks start 60 count 120; (120,60) asks start 180 count 360; 180 is above 100, so
                // the chain ends.
                if(count < 300)
                {
                    startIndex=count+arg0[1];
                    tempcount = startIndex;
                    tempcount = tempcount*2;
                    Log.e("count value", "count value in if loop "+count);
                }else
                {
                    count = arg0[0];
                    startIndex= count+arg0[1];
                    tempcount = 300;
                    Log.e("count value", "count value in else loop "+count);
                }
                jsonRequestObject.put("count", tempcount);
                jsonRequestObject.put("startIndex", startIndex);
                if (Logger.isDebugLevel())
                    Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
                if (lastSyncAnchor == null) {
                    if (mGooglePreferences.getBookshelfsMigration()) {
                        mGooglePreferences.setBookshelfsMigration(false);
                    }
                }
                Log.e("Json object","bookshelf url "+url);
                Log.e("Json object","json value:"+jsonRequestObject);
                ByteArrayOutputStream baos = new PostRequest(url,jsonRequestObject, null).execute();
                Mybookshelf mybookshelfResponse = jParser.parserMyBookshelf(baos.toString());
                String nextSyncAnchor = mybookshelfResponse.getSyncAnchor();
                try{
                    JSONObject jsonresponse = new JSONObject(baos.toString());
                    // A totalRecords holding the text "null" is skipped so that parseInt never
                    // receives it. A missing field throws into the catch and leaves the previous
                    // total in place.
                    String temprecord = jsonresponse.getString("totalRecords");
                    if(!temprecord.equalsIgnoreCase("null")) {
                        totalrecords = Integer.parseInt(temprecord);
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

                if(Logger.isDebugLevel())
                    Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);

                List<ShelfItem> bookShelfItems = mybookshelfResponse.getBooklist();
                Log.e("book count","book count="+bookShelfItems.size());
                // Books are only added here, never deleted. The anchor is written after every
                // window, so each task can read the one stored by the task before it.
                storage.addBookshelfBooks(bookShelfItems);


                if (lastSyncAnchor != null) {
                    storage.updateSetting("app.bookshelf.syncanchor",nextSyncAnchor);
                } else {
                    storage.addSetting("app.bookshelf.syncanchor",nextSyncAnchor);
                }
                Log.e("sync","category  syncing");
                doSyncCategories(null);
                // Reached only after storing and the category refresh. Any exception returns null
                // instead, which ends the chain in onPostExecute.
                return "Success";
            } catch (JSONException e) {
                e.printStackTrace();

            } catch (PlatformException e) {
                e.printStackTrace();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Queues an image task, creating the image queue on first use. Unless the queue is stopped, it
     * starts a new thread on the queue's Runnable; this happens on every call, not only the first.
     */
    @Override
    public void addToImageDownloadBasket(ImageDownloadTask task){
        debug("addToImageDownloadBasket :-"+task.getBookId());
        if (imageBasket == null) {
            imageBasket = new DownloadImageQueue(context,storage);
        }
        imageBasket.enqueueItem(task);
        if (!imageBasket.isStopped()) {
            Thread t = new Thread(imageBasket);
            t.start();
        }
    }

    public Storage getStorage(){
        return storage;
    }

    /**
     * Enqueues a book and starts a worker thread named after the book id when no worker is
     * running.
     */
    @Override
    public void addToDownloadBasket(CatalogItem catalogItem) {

        // The queue is created once, with the common request body built at that moment, the book
        // download URL and downloadDirectory. getJSONRequestObject is called only at this point.
        if (basket == null) {

            try {
                basket = new DownloadBookQueue(context,storage, getJSONRequestObject(), serverURL
                        + URI_BOOKDOWNLOADURL,downloadDirectory,mSecurity);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        }

        basket.setUserId(settings);
        basket.enqueueItem(catalogItem);

        // A single worker drains the queue, so later items only wait in line while it is running.
        if (!basket.isRunning()) {
            Thread t = new Thread(basket, catalogItem.getId());
            t.start();
        }
    }

    @Override
    public boolean isRun(){
        if(basket != null){
            return basket.isRunning();
        }else
            return false;
    }

    /**
     * Registers a new user. It sends the common body plus newusername and the password encrypted
     * with privatekey, stores the returned uid under AuthSettings and starts a catalogue sync on a
     * new thread. A blank input or a null reply falls through to the NullPointerException at the
     * end. Other failures are wrapped in BookstoreException.
     */
    @Override
    public void createNewAccount(String username, String password)
            throws BookstoreException {

        if (StringUtil.isNotBlank(username) && StringUtil.isNotBlank(password)) {
            try { JSONObject jsonRequestObject = getJSONRequestObject();
                jsonRequestObject.put("newusername", username);
                jsonRequestObject.put("newpassword", AESEncryption.encrypt(password,privatekey));

                ByteArrayOutputStream baos = new PostRequest(serverURL
                        + URI_REGISTER, jsonRequestObject, null).execute();

                if (baos != null) {

                    auth = jParser.parserCreateAccountResponse(baos.toString());

                    if (settings.get(AUTH_SETTINGS) == null) {
                        settings.put(AUTH_SETTINGS, auth.getuId());
                        storage.addSetting(AUTH_SETTINGS, auth.getuId());
                    } else {
                        storage.deleteSetting(AUTH_SETTINGS);
                        settings.put(AUTH_SETTINGS, auth.getuId());
                        storage.addSetting(AUTH_SETTINGS, auth.getuId());
                    }

                    // The sync runs on its own thread, so registration returns without waiting for
                    // the catalogue; errors from that sync are only logged.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                doSync(null);
                            } catch (BookstoreException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    return;
                }
            } catch (Exception e) {
                throw new BookstoreException(e.getMessage());
            }
        }
        throw new NullPointerException(
                "UserName and password should not be null");
    }

    @Override
    public int getCategoryCount(int type, String categoryId, String name) {
        return storage.getCategoryCount(type, categoryId, name);
    }

    @Override
    public List<CatalogItem> getCatalogs(int startIndex, int count, int type,
                                         String catalogId, String name) {

        return storage.getCatalogBooks(startIndex, count, type, catalogId, name);
    }

    @Override
    public List<ShelfItem> getBookShelfItems(int startIndex, int count,
                                             int type, int shelfId, String catId, String filterValue) {
        return storage.getBookselfItems(startIndex, count, type, shelfId, catId, filterValue);
    }
    @Override
    public List<ShelfItem> getBookShelfItemsNew(int startIndex, int count,
                                                int type, int shelfId, HashMap sBookShelfFilterMap,String catId, String filterValue) {


        return storage.getBookselfItemsNew(startIndex, count, type, shelfId, sBookShelfFilterMap, catId, filterValue);
    }

    @Override
    public int getBookShelfItemsCount() {
        return storage.getBookselfItemsCount();
    }

    @Override
    public int getCpBooksItemsCount(){
        return storage.getcpbooksItemsCount();
    }

    @Override
    public CatalogItem getCatalogBook(String bookId) {
        return storage.getCatalogBook(bookId);
    }


    /**
     * For each shelf item, sets download status 7. If the item has a downloaded location, it also
     * removes the folder book/uid/id under the external files directory. A null list does nothing
     * and sends no broadcast.
     */
    @Override
    public void deleteBook(List<ShelfItem> sBookShelfItem) {
        if (sBookShelfItem != null) {
            Iterator<ShelfItem> iterator = sBookShelfItem.iterator();
            while (iterator.hasNext()) {
                ShelfItem shelfItem = iterator.next();
                storage.updateDownloadStatus(shelfItem.getId(), 7, 0, null);
                //CP Changes
                String location = shelfItem.getDownloadedFileLocation();
                if(location !=null){
                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    // Ids that contain "_" belong to the cp user id; all other ids belong to the
                    // retail user id.
                    String uid = shelfItem.getId().contains("_")?  mGooglePreferences.getcpUid() : mGooglePreferences.getuId()  ;
                    deleteFiles(context.getExternalFilesDir(null)+"/book"+"/"+uid+"/"+shelfItem.getId());
                }
            }
            context.sendBroadcast(refreshIntent);
        }
    }

    /**
     * Removes one book's local data. It sets status 7 and removes either the .tmp download or the
     * downloaded location; for ids with "_", the books-table row goes too. In every case it then
     * removes the book/uid/id folder, the book's bookmarks and its image shelf rows, and sends a
     * refresh broadcast.
     */
    @Override
    public void deleteBook(String bookId, String downloadedFileLocation, boolean isTemp) {
        storage.updateDownloadStatus(bookId,7,0,null);
        //CP Changes
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

        // A temporary download only left a .tmp file in the ebooks folder, so the downloaded
        // location is not touched in that case.
        if(isTemp){
            String iflytekFilepath = context.getExternalFilesDir(null)+"/Android/data/com.grupoasis.documentavet/ebooks/"+bookId+".tmp";
            deleteFiles(iflytekFilepath);

        }else {
            if (bookId.contains("_")) {
                deleteBookFromBooksTable(bookId);
                deleteFiles(downloadedFileLocation);
            } else {
                deleteFiles(downloadedFileLocation);
            }
        }

        String uid = bookId.contains("_")?  mGooglePreferences.getcpUid() : mGooglePreferences.getuId();
        String ipcURL=context.getExternalFilesDir(null)+"/book/"+uid+"/"+bookId;
        deleteFiles(ipcURL);
        deleteIndividualBookmarkDatabase(bookId);
        context.sendBroadcast(refreshIntent);
        deleteImageShelf(bookId);
    }

    private void deleteIndividualBookmarkDatabase(String bookIdName) {
        BookmarksDAO bookmarksdbhelper = new BookmarksDAO(context);
        bookmarksdbhelper.open();
        bookmarksdbhelper.deleteBookmark(bookIdName);
        bookmarksdbhelper.close();
    }

    @Override
    public ShelfItem getShelfItem(String item_id) {
        return storage.getBookshelfItem(item_id);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getBooksCacheDirectory(){
        return context.getExternalFilesDir(null).getPath()+File.separatorChar
                + "Android/data/com.grupoasis.documentavet/book";
    }

    @Override
    public DownloadBookQueue getDownloadBasket() {
        return basket;
    }

    @Override
    public int getShelfCategoryCount(int type, String shelfCategoryId,
                                     String filterValue) {
        return storage.getShelfCategoryCount(type, shelfCategoryId, filterValue);
    }

    @Override
    public List<ShelfItem> getBackup() {
        return storage.getBackup();
    }

    @Override
    public int deleteImageShelf(String eBookId) {
        int mCheck = storage.deleteImageShelf(eBookId);
        Log.d("IMAGESHELF", "BookshelfAdapter deleteImageShelf = " + mCheck);
        Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from deleteImageShelf" +mCheck);
        return mCheck;
    }

    /**
     * Returns the live map itself, so changes a caller makes alter this client's settings
     * directly.
     */
    @Override
    public Map<String, String> getSetting() {
        return settings;
    }

    /**
     * Posts the common body to the deregister endpoint and returns the parsed status. Every
     * failure is wrapped in BookstoreException, so a false result comes only from the parser
     * reading the server's reply.
     */
    @Override
    public boolean deRegister() throws BookstoreException {
        boolean status = false;

        try {
            ByteArrayOutputStream baos = new PostRequest(serverURL	+ URI_DEREGISTER,
                    getJSONRequestObject(), null).execute();
            status = jParser.parseDeregisterResponse(baos.toString());
            System.out.println("deResister=>"+status);

        } catch (Exception e) {
            throw new BookstoreException(e.getMessage());
        }
        return status;
    }

    /**
     * Compares the server's Last-Modified time for the config file with the stored last-updated
     * time. Returns true only when the server time is positive and differs from the local one. For
     * example, server 1700 against local 1600 gives true, and a failed request gives a server time
     * of 0 and so false.
     */
    @Override
    public boolean checkIfFileGotUpdated(String isbnWithV){

        long lastUpdatedTimestampFromDB=-1;
        long serverTimeStamp=0;
        // For ids with "_", only the part before it names the file on the server, while the full
        // id is used to look up the stored time.
        if(isbnWithV.contains("_")){
            serverTimeStamp=getServerStamp(isbnWithV.substring(0, isbnWithV.indexOf("_")));
            lastUpdatedTimestampFromDB=getLastUpdatedTimestampFromDB(isbnWithV);
        }else{
            serverTimeStamp=getServerStamp(isbnWithV);
            lastUpdatedTimestampFromDB=getLastUpdatedTimestampFromDB(isbnWithV);
        }
        Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from serverTimeStamp:"+serverTimeStamp);
        Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from localTimeStamp"+lastUpdatedTimestampFromDB);
        if(serverTimeStamp>0){
            if(serverTimeStamp==lastUpdatedTimestampFromDB)
                return false;
            else
                return true;
        }else{
            return false;
        }
    }

    /**
     * Returns 0 on a malformed URL or an I/O error. HttpURLConnection.getLastModified also returns
     * 0 when the header is missing, so 0 means the time is unknown.
     */
    @Override
    public long getServerStamp(String isbn) {
        HttpURLConnection conn =null;
        long timeStamp=0;
        try {
            conn = getServerConnection(isbn);
            timeStamp=conn.getLastModified();
            disconnectServerConnection(conn);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    long getLastUpdatedTimestampFromDB(String isbn) {
       return storage.getLastUpdatedDate(isbn);
    }

    void disconnectServerConnection(HttpURLConnection urlConnection) {
        urlConnection.disconnect();
    }

    /**
     * Opens a GET to the ISBN's config file URL with caching off. connect() is called here, so the
     * caller receives a connected object and must disconnect it.
     */
    HttpURLConnection getServerConnection(String isbn) throws IOException
    {
        URL url = new URL(getDownloadUrl(isbn));
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestMethod("GET");
        // Connect timeout in milliseconds, so an unreachable server fails after about 8 seconds
        // instead of hanging.
        urlConnection.setConnectTimeout(8000);
        urlConnection.connect();
        return urlConnection;
    }

    /**
     * For example, ISBN 978X gives the asset's server.url followed by "/978X.xml".
     */
    String getDownloadUrl(String isbn){
        String fileUrl = getServerUrl() + File.separator +isbn + FILE_EXTENTION_ON_SERVER;
        return fileUrl;
    }
    /**
     * Reads server.url from the asset again on every call instead of using host, so setHost has no
     * effect on config downloads. If the asset cannot be read it returns an empty string, and
     * building the URL then fails.
     */
    private String getServerUrl(){
        try {
            InputStream inputStream = context.getAssets().open("deviceconfig.properties");
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties.getProperty("server.url");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same ebooks folder as downloadDirectory, but with no trailing slash.
     */
    String getDownloadDirectory(){
        return context.getExternalFilesDir(null)+ "/Android/data/com.grupoasis.documentavet/ebooks";

    }

    // Download the complete file and rename it to the config file location
    @Override
    public void DownloadConfigurationFile(String isbn) throws Exception {
        // Streams the config file into a .tmp file in the ebooks folder. When the download looks
        // complete, it moves the file to testbooks/AAO/isbn/config.xml.
        int count;
        String downloadDirectory = getDownloadDirectory();
        HttpURLConnection con = null;
        BufferedInputStream in = null;
        FileOutputStream out = null;
        try {
            // The .tmp name drops ":" and "/" so the ISBN cannot add folders to the path; for
            // example "a/b:c" becomes "abc.tmp".
            String formatedIsbn=isbn.replace(":", "").replace("/", "");
            String filename = downloadDirectory+"/"+formatedIsbn+".tmp";
            File targetFile = new File(filename);
            con = getServerConnection(isbn);

            // getContentLength returns -1 when the server sends no length. The completion check
            // below accepts that case when any bytes arrived.
            int targetFileSize = con.getContentLength();

            try {
                out = new FileOutputStream(filename,false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from FileNotFoundException block");
            }
            in = new BufferedInputStream(con.getInputStream(),
                    CHUNK_SIZE);
            byte downLoadData[] = new byte[CHUNK_SIZE];
            long totalBytesRead = 0;
            int totalProgressTime = 0;
            // read returns -1 at the end of the stream, and the > 0 test ends the loop on that
            // value.
            while ((count = in.read(downLoadData, 0, CHUNK_SIZE)) > 0) {
                totalBytesRead += count;
                // Progress is a whole percent; for example, 4096 of 8192 bytes gives 50.
                // totalProgressTime keeps the last percent seen, so reaching 100 marks the file
                // complete.
                int progress = (int) ((totalBytesRead * 100) /targetFileSize);
                Log.d(TAG_DOWNLOAD_CONFIG_FILE, "progress****=" + progress);
                out.write(downLoadData, 0, count);
                int total = progress % 1;
                if ((total == 0) && (totalProgressTime != progress)) {
                    totalProgressTime = progress;
                    Log.e("JSONTransportClient", "total = " + progress);

                }
            }
            out.flush();
            out.close();
            in.close();
            // The file is moved only when it is complete: progress reached 100, or the length was
            // unknown and some bytes were read. Otherwise the .tmp file stays in the download
            // folder.
            if(totalProgressTime==100 || (targetFileSize < 0 && totalBytesRead > 0)){
                boolean status;
                File sourceFile = new File(filename);
                Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from "+getUnzippedLocation()+File.separator+"AAO");
                // The target folder uses the raw isbn, unlike the .tmp name, which had ":" and "/"
                // removed.
                if (!createDirectoryIfNotExists(getUnzippedLocation()+File.separator+"AAO"+File.separator+isbn))
                    throw new Exception("Unable to create directory on SD Card");

                targetFile = new File(getConfigFileName(isbn));

                Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from permission"+targetFile.canWrite());
                Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from permission granted"+targetFile.setWritable(true));
                // renameTo reports failure through its return value, which is only logged, so a
                // failed move does not throw.
                status = sourceFile.renameTo(targetFile);
                Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from renamed"+status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from generic exception block");
            // The exception is logged and rethrown, so callers still see the failure after the
            // finally block closes the streams.
            throw e;
        }
        finally {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Closing again in finally does no harm after the normal close. Failures here,
            // including streams that were never opened, are only logged.
            try {

                out.flush();
                out.close();
                in.close();
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Holds the last stream handed out by getConfigurationStream, so closeConfigFileStream can
     * close it later.
     */
    BufferedInputStream bis = null;
    /**
     * Closes the held stream only when it still has bytes available; a stream that has been fully
     * read is left as it is.
     */
    @Override
    public void closeConfigFileStream() {
        try {
            if(bis!=null)
            {
                if(bis.available()>0)
                    bis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns the buffered body of the ISBN's config file. The connection is not disconnected
     * here, and closing the stream is left to the caller or to closeConfigFileStream.
     */
    @Override
    public InputStream getConfigurationStream(String isbn) throws Exception {
        HttpURLConnection connection = getServerConnection(isbn);
        InputStream input = connection.getInputStream();
        bis = new BufferedInputStream(input, CHUNK_SIZE);
        return bis;
    }


    String getUnzippedLocation() {
        String booksFolderName = "testbooks";
        String testBooksLocation = context.getExternalFilesDir(null) + File.separator
                + booksFolderName;
        return testBooksLocation;
    }
    @Override
    public String getConfigFileName(String isbn){
        return getUnzippedLocation()+File.separator+"AAO"+File.separator+isbn+File.separator+"config.xml";

    }


    /**
     * Returns true when the folder exists afterwards. If mkdirs fails but the folder now exists,
     * for example because another thread created it in the meantime, isDirectory still reports
     * success.
     */
    boolean createDirectoryIfNotExists(String dirName){
        boolean status = false;
        File dir = new File(dirName);
        if (!dir.exists())
        {
            status = dir.mkdirs();
            if(status == false && !dir.isDirectory()){
                Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from creating directory"+status);
                return false;
            }
            status = true;
            Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from creating directory"+status);
        }else{
            status = true;
        }
        return status;
    }

    @Override
    public int addImageShelf(ArrayList<ContentProviderOperation> batch) {
        return storage.addImageShelf(batch);
    }

    @Override
    public List<String> getChapterListForImageShelf(String eBookId) {
        return storage.getChapterListForImageShelf(eBookId);
    }

    @Override
    public List<String> getImageListOfChapterForImageShelf(String chap_ID,String bookID) {
        return storage.getImageListOfChapterForImageShelf(chap_ID,bookID);
    }

    @Override
    public String getImageDescription(String chapterId, String imageId) {
        return storage.getImageDescription(chapterId, imageId);
    }

    @Override
    public List<ImageShelfVO> getImageListOfChapter(String chapterId, String bookId) {
        return storage.getImageListOfChapter(chapterId, bookId);
    }

    @Override
    public void resetCatalog() {
        storage.updateDownloadStatus();
    }

   // EPUB
    @Override
    public ShelfItem getBookItemFromBooksTable(String bookIsbn) {
        return storage.getBookshelfItem(bookIsbn);
    }

    @Override
    public int updateEpubSelection(EpubSelectionItem selectionItem) {
        return storage.updateEpubSelection(selectionItem);
    }

    @Override
    public int deleteEpubSelection(Integer selectionId) {
        return storage.deleteEpubSelection(selectionId);
    }

    @Override
    public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,int selectionType) {
        return storage.getAllEpubSelectionsForBook(bookId,selectionType);
    }

    /**
     * Adds one to the read count and clears IsNew in a single storage update; for example, a count
     * of 3 becomes 4.
     */
    @Override
    public void updateBookReadCount(ShelfItem shelfItem) {
        int readCount=shelfItem.getReadCount();
        shelfItem.setNew(0);
        shelfItem.setReadCount(readCount+1);
        storage.updateBookshelfBook(shelfItem);
    }

    /**
     * Stores the current time as text with two-digit day, month and year, then hour and minute,
     * then the zone name, separated by "|".
     */
    @Override
    public void updateBookLastViewedDate(ShelfItem shelfItem) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        String localTime = date.format(currentLocalTime);
        shelfItem.setLastReadDate(localTime);
        storage.updateBookshelfBook(shelfItem);
    }
    @Override
    public int deleteBookFromBooksTable(String bookId) {
        return storage.deleteBookFromBooksTable(bookId);
    }

    @Override
    public EpubSelectionItem isBookmarkExist(String bookId, String ocfUri,
            String pageLocation, int selectionType) {
        return storage.isBookmarkExist(bookId, ocfUri, pageLocation, selectionType);
    }

    @Override
    public int addEpubSelection(EpubSelectionItem selectionItem) {
        return storage.addEpubSelection(selectionItem);
    }

    @Override
    public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId){
        return  storage.getEpubSelectionItemfromTable(selectionId);
    }

    @Override
    public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
        return storage.getAllEpubNotesAndHighlights(bookId);
    }

    @Override
    public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookID) {
        return storage.getAllEpubSelectionsForBook(bookID);
    }

    @Override
    public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String opfId) {
        return storage.getAllEpubNotesAndHighlights(bookId,opfId);
    }

    @Override
    public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> itemList) {
        return storage.addEpubSelectionsViaSync(itemList);
    }

    @Override
    public ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> itemList, String bookId) {
        return storage.addPdfSelectionsViaSync(itemList, bookId);
    }

    @Override
    public int deleteEpubSelectionViaSync(List<EpubSelectionItem> itemList) {
        return storage.deleteEpubSelectionViaSync(itemList);
    }

    @Override
    public int updateEpubSelectionViaSync(List<EpubSelectionItem> listOfInsertItems) {
        return storage.updateEpubSelectionViaSync(listOfInsertItems);
    }

    @Override
    public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> insertPDFBookmarkItems) {
        return storage.addPdfBookMarkViaSync(insertPDFBookmarkItems);
    }

    @Override
    public ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> insertPDFNotesItmList) {
        return storage.addPdfNotesViaSync(insertPDFNotesItmList);
    }

    @Override
    public int updateEpubSelections(List<EpubSelectionItem> updateList) {
        return storage.updateEpubSelections(updateList);
    }

    @Override
    public EpubSelectionItem getEpubItemFromTableForSync(
            EpubSelectionItem mEpubSelectionItem, int type) {
        return storage.getEpubItemfromTableForSync(mEpubSelectionItem,type);
    }

    /**
     * Keeps the book's selections of one type whose opfId equals ocfUri, ignoring case. Returns
     * null instead of an empty list when nothing matches.
     */
    @Override
    public List<EpubSelectionItem> getSelectionList(String bookId, String ocfUri,
                                                                int selectionType) {
            List<EpubSelectionItem> list=null;
            List<EpubSelectionItem> sBookMarkList=new ArrayList<EpubSelectionItem>();
            list=getAllEpubSelectionsForBook(bookId,selectionType);
            if(list.size()>0){
                for (EpubSelectionItem epub : list) {
                    if(epub.getOpfId().equalsIgnoreCase(ocfUri)){
                        sBookMarkList.add(epub);
                    }
                }
            }
            return sBookMarkList.size()>0?sBookMarkList: null;
    }
    @Override
    public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
        return storage.getAllEpubBookmarks(bookId);
    }

    /**
     * This no-argument form always returns null and sends nothing; the per-book form below
     * performs the sync.
     */
    @Override
    public List<EpubSelectionItem> syncOnlineHighlights() throws BookstoreException {
        return null;
    }

    /**
     * Pulls highlights from the server. It builds the online request, posts it to the book's sync
     * URL and lets JSONParser apply the reply through this client. It then stores the parser's new
     * highlight timestamp. JSON and platform errors are logged and leave the timestamp unchanged.
     * The method always returns null.
     */
    @Override
    public List<EpubSelectionItem> syncOnlineHighlights(ShelfItem shelfItem) throws BookstoreException {
        JSONObject json = createEpubOnlineJsonRequest(shelfItem, SelectionType.ONLINE_HIGHLITES);
        String syncRequestUrl = isExistServerUrlInDb(shelfItem.getId());
        Log.e("EpubSync", "syncRequestUrl=" + syncRequestUrl + URI_SYNC_ONLINE_HIGHLITES);
        Log.e("EpubSync", "syncOnlineHighlights jsonRequest=" + json.toString());
        PostRequest postRequest = new PostRequest(syncRequestUrl + URI_SYNC_ONLINE_HIGHLITES, json, null);
        try {
            ByteArrayOutputStream baos = postRequest.execute();
            Log.e("EpubSync", "syncOnlineHighlights response=" + baos.toString());
            boolean isRetailBook = isBookType(shelfItem);
            jsonParser.parseEpubHighlightsJsonResponse(baos.toString(), false, this,isRetailBook);

            // Level "1" writes the retail key and any other level writes the Cp key, matching the
            // key that getTimeStamp read when building the request.
            if (((String) getSetting().get("loginlevel")).equals("1")) {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
            } else {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_CPSYNC_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty; only the per-book form below sends a request.
     */
    @Override
    public void syncOnlineBookMarks() throws BookstoreException {

    }

    /**
     * Pulls bookmarks changed on the server for one book. The reply is applied through this
     * client, and the bookmark timestamp is stored under the key for the current level. Every
     * exception is caught and logged.
     */
    @Override
    public void syncOnlineBookMarks(ShelfItem shelfItem) throws BookstoreException {
        JSONObject json = createEpubOnlineJsonRequest(shelfItem, SelectionType.ONLINE_BOOKMARK);
        String syncRequestUrl = isExistServerUrlInDb(shelfItem.getId());
        Log.e("epubsync", " epub sync start Time " + System.currentTimeMillis());
        PostRequest postRequest = new PostRequest(syncRequestUrl + URI_SYNC_ONLINE_BOOKMARKS, json, null);
        try {
            ByteArrayOutputStream baos = postRequest.execute();
            boolean isRetailBook = isBookType(shelfItem);
            jsonParser.parseEpubBookmarkJsonResponse(baos.toString(), false, this,isRetailBook);

            if (((String) getSetting().get("loginlevel")).equals("1")) {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
            } else {

                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_CPSYNC_TIMESTAMP_BOOKMARK + "@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for book types 11, 13 and 16, and false for every other type, including 0. The
     * result is passed to the parsers as isRetailBook.
     */
    private boolean isBookType(ShelfItem shelfItem)
    {
        switch (shelfItem.getBookType()) {
            case 0:
               Log.d("isBookType", "isBookType retail case 0 ");
                return false;
            case 11:
            case 13:
            case 16:
                return true;
            default: {
                return false;
            }
        }
    }

    private String isExistServerUrlInDb(String bookId){
        String reqUrl=storage.getServerUrlFromBookshelf(bookId);
        if(reqUrl!=null){
            if(((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) return reqUrl;
            Log.d("URLTEST","reqUrl = "+reqUrl);
            if(!(reqUrl.contains("http://") || reqUrl.contains("https://"))){
                reqUrl="http://"+reqUrl;
                Log.d("URLTEST","requestUrl = "+reqUrl);
            }
        }else{
            reqUrl=host;
        }
        return reqUrl;
    }

    /**
     * userId and lastSyncTime come from the signed-in user and the retail timestamps when the
     * level is "1". Otherwise they come from the shelf item's user id and the Cp timestamps. uid
     * is always the uid from preferences.
     */
    private JSONObject createEpubOnlineJsonRequest(ShelfItem shelfItem, SelectionType onlineBookmark) throws BookstoreException {
        JSONObject mOnlineJson=new JSONObject();
        try {

            mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
            if(((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
                mOnlineJson.put(PARAM_USERID, mGooglePreferences.getuId());
                mOnlineJson.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(onlineBookmark,1));
            }else{
                mOnlineJson.put(PARAM_USERID, shelfItem.getUserId());
                mOnlineJson.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(onlineBookmark,0));
            }
            // apiKey comes from the shared IWebService constants map, so every annotation request
            // sends the same key.
            mOnlineJson.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get("apiKey"));
            mOnlineJson.put(PDF_SYNC_PARAM__UID, mGooglePreferences.getuId());

            return mOnlineJson;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }

    /**
     * Maps a user type (0 for cp, 1 for retail) and a selection kind to a stored timestamp. Online
     * and offline kinds share one key per annotation type, so a pull and a push both advance the
     * same clock. Any other kind or user type gives null, and JSONObject then leaves lastSyncTime
     * out.
     */
    private String getTimeStamp(SelectionType status, int currentUserType){
        String timeStamp=null;

        switch (currentUserType){

            // Cp User
            case 0:
                switch (status){
                    case OFFLINE_HIGHLITES:
                    case ONLINE_HIGHLITES:
                        timeStamp=mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_CPSYNC_TIMESTAMP_HIGHLIGHTES + "@");
                        Logger.debug(getClass(),"Time stamp cp online/offline highlites value is "+timeStamp);
                        break;
                    case OFFLINE_BOOKMARK:
                    case ONLINE_BOOKMARK:
                        timeStamp=mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_CPSYNC_TIMESTAMP_BOOKMARK + "@");
                        Logger.debug(getClass(),"Time stamp cp online/offline bookamrk value is "+timeStamp);
                        break;
                }
                break;

            //Retail User
            case 1:
                switch (status){
                    case OFFLINE_HIGHLITES:
                    case ONLINE_HIGHLITES:
                        timeStamp=mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
                        Logger.debug(getClass(),"Time stamp retail online/offline highlites value is "+timeStamp);
                        break;
                    case OFFLINE_BOOKMARK:
                    case ONLINE_BOOKMARK:
                        timeStamp=mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
                        Logger.debug(getClass(),"Time stamp retail online/offline bookmark value is "+timeStamp);
                        break;
                }
                break;
        }
        return timeStamp;
    }

    /**
     * Pushes local highlight and note changes for one book, then applies the server's reply and
     * stores the new highlight timestamp.
     */
    @Override
    public void syncOfflineHighlights(ShelfItem shelfItem) throws BookstoreException {
        JSONObject json=createOfflineHighlightJsonRequest(shelfItem, SelectionType.OFFLINE_HIGHLITES);
        String syncRequestUrl=isExistServerUrlInDb(shelfItem.getId());
        Log.e("syncOfflineHighlights","epub start time="+System.currentTimeMillis());
        // createHighlightRequest, called while the body was built, set this flag. When all three
        // change lists are empty, no request is sent and the timestamp is not changed.
        if(!isHighlightEmptyRequest){
            PostRequest postRequest = new PostRequest(syncRequestUrl + URI_SYNC_OFFLINE_HIGHLITES, json, null);
            try {
                ByteArrayOutputStream baos=postRequest.execute();
                Log.e("syncOfflineHighlights", "syncOfflineHighlights response=" + baos.toString());
                boolean isRetailBook = isBookType(shelfItem);
                jsonParser.parseEpubHighlightsJsonResponse(baos.toString(), true,this,isRetailBook);

                if (((String) getSetting().get("loginlevel")).equals("1")) {
                    mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
                } else {
                    mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_CPSYNC_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            }

        }else{
            Logger.debug(getClass(),"syncOfflineHighlights:: Request is empty please check");

        }
    }

    /**
     * Pushes local bookmark changes for one book. The post is skipped when createBookMarkRequest
     * found nothing to insert, update or delete.
     */
    @Override
    public void syncOfflineBookMarks(ShelfItem shelfItem) throws BookstoreException {
        JSONObject json=createOfflineBookMarkJsonRequest(shelfItem, SelectionType.OFFLINE_BOOKMARK);
        String syncRequestUrl=isExistServerUrlInDb(shelfItem.getId());
        Log.e("EpubSync","syncRequestUrl="+syncRequestUrl+URI_SYNC_OFFLINE_BOOKMARKS);
        Log.e("EpubSync","syncOfflineBookMarks jsonRequest="+json.toString());
        if(!isBookmarkEmptyRequest){
            PostRequest postRequest= new PostRequest(syncRequestUrl+ URI_SYNC_OFFLINE_BOOKMARKS, json , null);
            try {
                ByteArrayOutputStream baos=postRequest.execute();
                Log.e("syncOfflineBookMarks", "epub-syncOfflineBookMarks response=" + baos.toString());
                boolean isRetailBook = isBookType(shelfItem);
                jsonParser.parseEpubBookmarkJsonResponse(baos.toString(), true,this,isRetailBook);
                if (((String) getSetting().get("loginlevel")).equals("1")) {
                    mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
                } else {
                    mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_CPSYNC_TIMESTAMP_BOOKMARK + "@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            }
        }else{
            Logger.debug(getClass(),"syncOfflineBookmarks:: Request is empty please check");

        }
    }

    /**
     * Builds the body for the offline bookmark push. It sends fixed devId and origin values, the
     * init locale and the bookmark change lists; building those lists also sets
     * isBookmarkEmptyRequest for the caller.
     */
    private JSONObject createOfflineBookMarkJsonRequest(ShelfItem itm,
            SelectionType selectionType) throws BookstoreException {
        JSONObject mOfflineObj=new JSONObject();
        try {
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

            if(((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
                mOfflineObj.put(PARAM_USERID, mGooglePreferences.getuId());
                mOfflineObj.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(selectionType,1));
            }else{
                mOfflineObj.put(PARAM_USERID, itm.getUserId());
                mOfflineObj.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(selectionType,0));

            }
            mOfflineObj.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get("apiKey"));
            mOfflineObj.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
            mOfflineObj.put(SYNC_PARAM_DEV_ID, "3");
            mOfflineObj.put(LOGIN_PARAMS_LOCALE, locale);
            mOfflineObj.put(LOGIN_PARAMS_APP_VER, appVersion);
            mOfflineObj.put("origin", "OFFLINE");
            // The nested bookmarks object carries the insertRecord, updateRecord and deleteRecord
            // arrays.
            mOfflineObj.put(SYNC_PARAM_BOOKMARKS, createBookMarkRequest(itm));
            mOfflineObj.put(PDF_SYNC_PARAM__UID, mGooglePreferences.getuId());

            return mOfflineObj;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }

    /**
     * Builds the body for the offline highlight push, with the same user and timestamp choice as
     * the bookmark builder; createHighlightRequest supplies the change lists.
     */
    private JSONObject createOfflineHighlightJsonRequest(ShelfItem itm,
            SelectionType selectionType) throws BookstoreException {
        JSONObject mOfflineHJson=new JSONObject();
        try {
            mGooglePreferences= GoogleVersionPreferences.getGoogleAppVersion(context);
            mOfflineHJson.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get("apiKey"));

            if(((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
                mOfflineHJson.put(PARAM_USERID, mGooglePreferences.getuId());
                mOfflineHJson.put(SYNC_PARAM_LAST_SYNC,getTimeStamp(selectionType,1));
            }else{
                mOfflineHJson.put(PARAM_USERID, itm.getUserId());
                mOfflineHJson.put(SYNC_PARAM_LAST_SYNC,getTimeStamp(selectionType,0));

            }
            mOfflineHJson.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
            mOfflineHJson.put(SYNC_PARAM_DEV_ID, "3");
            mOfflineHJson.put(LOGIN_PARAMS_LOCALE, locale);
            mOfflineHJson.put(LOGIN_PARAMS_APP_VER, appVersion);
            mOfflineHJson.put(SYNC_PARAM_HIGHLIGHTS, createHighlightRequest(itm));
            mOfflineHJson.put(PDF_SYNC_PARAM__UID, mGooglePreferences.getuId());

            return mOfflineHJson;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }

    /**
     * Sorts the book's bookmarks into three arrays. serverId 0 means the bookmark was never sent,
     * so it is inserted. serverId above 0 with status 1 and not flagged as updated is sent as an
     * update. status 0 with serverId above 0 is a delete. An item that matches none of these, such
     * as serverId above 0 with status 1 and the updated flag set, is not sent.
     */
    private JSONObject createBookMarkRequest(ShelfItem shelfItem) throws JSONException
    {
        List<EpubSelectionItem> sBookMarkList=getAllEpubBookmarks(shelfItem.getId());
        JSONObject mJsonObject=new JSONObject();
        isBookmarkEmptyRequest=false;
        JSONArray insertJArray=new JSONArray();
        JSONArray updateJArray=new JSONArray();
        JSONArray deleteJArray=new JSONArray();

        if(sBookMarkList!=null){
            for (int i = 0; i < sBookMarkList.size(); i++) {
                JSONObject mChildObject=new JSONObject();
                EpubSelectionItem item=sBookMarkList.get(i);
                // damsId is the part of the book id before the first "_"; for example "9781234_7"
                // sends "9781234". Ids without "_" are sent whole.
                String isbn = item.getBookId().contains("_") ? item.getBookId().substring(0, item.getBookId().indexOf("_")) : item.getBookId();
                String key = "Epub3Preferences" + isbn;
                // The current page comes from the per-ISBN Epub3Preferences file and defaults to
                // 0. It is used only when EpubBookSettings has no entry for this book.
                SharedPreferences preferences = context.getSharedPreferences(
                        key, Context.MODE_PRIVATE);
                String currentPage = String.valueOf(preferences.getInt("Currentpage", 0));
                int pageNumber = 0;
                String val = "";
                SharedPreferences prefs = context.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
                val = prefs.getString(shelfItem.getId(), null);
                if(item.getServerId()==0){
                    mChildObject.put("damsId", isbn);
                    mChildObject.put("serverId", item.getServerId());
                    mChildObject.put("opfId", item.getOpfId());
                    mChildObject.put("offlineId", Integer.toString(item.getSelectionId()));
                    mChildObject.put("origin", "OFFLINE");
                    mChildObject.put("createdDate", item.getSelectionCreationDate());
                    mChildObject.put("modifiedDate", null);
                    mChildObject.put("selectionTitle", item.getSelectionDisplayTitle());
                    // When EpubBookSettings holds a value, the part before the first "@" is the
                    // page number; for example "12@x" gives 12, and the bookmark's range goes in
                    // actBookmark. Otherwise both fields get the current page as text.
                    if (val != null) {
                        String[] prefstr = val.split("@");
                        pageNumber = Integer.parseInt(prefstr[0]);
                        mChildObject.put("actBookmark", item.getSelectionRange());
                        mChildObject.put("pageNo", pageNumber);
                    } else {
                        mChildObject.put("pageNo", currentPage);
                        mChildObject.put("actBookmark", currentPage);
                    }
                    insertJArray.put(mChildObject);

                }else if(item.getServerId() >0 && !item.getUpdated() && item.getStatus()==1){
                    // Updates send the creation date as modifiedDate, together with status "1" and
                    // path DEVICE.
                    mChildObject.put("opfId", item.getOpfId());
                    mChildObject.put("damsId", isbn);
                    mChildObject.put("serverId", item.getServerId());
                    mChildObject.put("createdDate", item.getSelectionCreationDate());
                    mChildObject.put("offlineId", Integer.toString(item.getSelectionId()));
                    mChildObject.put("modifiedDate", item.getSelectionCreationDate());
                    mChildObject.put("selectionTitle", item.getSelectionDisplayTitle());
                    mChildObject.put("status", "1");
                    mChildObject.put("path", "DEVICE");
                    if (val != null) {
                        String[] prefstr = val.split("@");
                        pageNumber = Integer.parseInt(prefstr[0]);
                        mChildObject.put("actBookmark", item.getSelectionRange());
                        mChildObject.put("pageNo", pageNumber);
                    } else {
                        mChildObject.put("pageNo", currentPage);
                        mChildObject.put("actBookmark", currentPage);
                    }
                    updateJArray.put(mChildObject);

                }else if(item.getStatus()==0 && item.getServerId()>0){
                    // A delete needs only the server id, sent as text, and the damsId.
                    mChildObject.put("serverId", Integer.toString(item.getServerId()));
                    mChildObject.put("damsId", isbn);
                    deleteJArray.put(mChildObject);
                }
            }
        }
        mJsonObject.put(SYNC_PARAM_INSERT_BOOKMARK, insertJArray);
        mJsonObject.put(SYNC_PARAM_UPDATE_BOOKMARK, updateJArray);
        mJsonObject.put(SYNC_PARAM_DELETE_BOOKMARK, deleteJArray);
        // The flag is set only after all three arrays have been filled, and the caller reads it to
        // decide whether to post.
        if(insertJArray.length()==0 && updateJArray.length()==0 && deleteJArray.length()==0){
            isBookmarkEmptyRequest=true;

        }
        return mJsonObject;
    }

    /**
     * Same insert, update and delete split as createBookMarkRequest, but for highlights and notes.
     * isHighlightEmptyRequest is set when there is nothing to send.
     */
    private JSONObject createHighlightRequest(ShelfItem shelfItem) throws JSONException
    {
        List<EpubSelectionItem> sHightlightsList=getAllEpubNotesAndHighlights(shelfItem.getId());
        isHighlightEmptyRequest=false;
        JSONObject mHighlightObject=new JSONObject();
        JSONArray insertJArray=new JSONArray();
        JSONArray updateJArray=new JSONArray();
        JSONArray deleteJArray=new JSONArray();
        if(sHightlightsList!=null){
            for (int i = 0; i < sHightlightsList.size(); i++) {
                JSONObject mChildObject=new JSONObject();
                EpubSelectionItem item=sHightlightsList.get(i);
                String isbn = item.getBookId().contains("_") ? item.getBookId().substring(0, item.getBookId().indexOf("_")) : item.getBookId();
                if(item.getServerId()==0){

                    mChildObject.put("damsId", isbn);
                    mChildObject.put("serverId", item.getServerId());
                    mChildObject.put("highlightValue", item.getSelectionRange());
                    mChildObject.put("highlightText", item.getSelectionDisplayText());
                    mChildObject.put(EpubSelectionMapping.COLOR_CODE,item.getSelectionColor());
                    mChildObject.put("opfId", item.getOpfId());
                    mChildObject.put("offlineId", Integer.toString(item.getSelectionId()));
                    mChildObject.put("origin", "OFFLINE");
                    mChildObject.put("createdDate", item.getSelectionCreationDate());
                    mChildObject.put("modifiedDate", null);
                    mChildObject.put("selectionTitle", item.getSelectionDisplayTitle());
                    // Selection type 1 is sent as H, type 2 as N together with its note text, and
                    // any other value as SB.
                    if(item.getSelectionType()==1){
                        mChildObject.put("type", "H");
                    }
                    else if(item.getSelectionType()==2){
                        mChildObject.put("type", "N");
                        mChildObject.put("noteText", item.getSelectionNotes());
                    }else{
                        mChildObject.put("type", "SB");

                    }
                    insertJArray.put(mChildObject);

                }else if(item.getServerId() >0 && !item.getUpdated() && item.getStatus()==1){
                    mChildObject.put("opfId", item.getOpfId());
                    mChildObject.put("damsId", isbn);
                    mChildObject.put("highlightValue", item.getSelectionRange());
                    mChildObject.put("highlightText", item.getSelectionDisplayText());
                    mChildObject.put("serverId", item.getServerId());
                    mChildObject.put(EpubSelectionMapping.COLOR_CODE,item.getSelectionColor());
                    mChildObject.put("createdDate", item.getSelectionCreationDate());
                    mChildObject.put("offlineId", Integer.toString(item.getSelectionId()));
                    if(item.getSelectionType()==1){
                        mChildObject.put("type", "H");
                    }
                    else if(item.getSelectionType()==2){
                        mChildObject.put("type", "N");
                        mChildObject.put("noteText", item.getSelectionNotes());
                    }else{
                        mChildObject.put("type", "SB");

                    }
                    mChildObject.put("modifiedDate",item.getSelectionCreationDate());
                    mChildObject.put("status", "1");
                    mChildObject.put("path", "DEVICE");
                    updateJArray.put(mChildObject);

                }else if(item.getStatus()==0 && item.getServerId()>0){
                    mChildObject.put("serverId", Integer.toString(item.getServerId()));
                    mChildObject.put("damsId", isbn);
                    deleteJArray.put(mChildObject);
                }
            }
        }
        mHighlightObject.put(SYNC_PARAM_INSERT_BOOKMARK, insertJArray);
        mHighlightObject.put(SYNC_PARAM_UPDATE_BOOKMARK, updateJArray);
        mHighlightObject.put(SYNC_PARAM_DELETE_BOOKMARK, deleteJArray);
        if(insertJArray.length()==0 && updateJArray.length()==0 && deleteJArray.length()==0){
            isHighlightEmptyRequest=true;

        }
        return mHighlightObject;
    }

    /**
     * Starts a new worker thread for each call. The lock is held only while the thread is started,
     * not while it syncs.
     */
    @Override
    public void syncOfflineServices(final ShelfItem item) {
        synchronized (this) {

            final Thread mThread = new SyncOfflineBookmarkAndHighlightsThread(item);
            mThread.start();
        }
    }

    /**
     * Runs the four EPUB syncs in a fixed order: pull bookmarks, push bookmarks, pull highlights,
     * push highlights. A BookstoreException from any step skips the steps after it.
     */
    public class SyncOfflineBookmarkAndHighlightsThread extends Thread{
        ShelfItem item;

        public SyncOfflineBookmarkAndHighlightsThread(ShelfItem item) {
            this.item=item;
        }

        @Override
        public void run() {
            try {
                syncOnlineBookMarks(item);
                syncOfflineBookMarks(item);
                syncOnlineHighlights(item);
                syncOfflineHighlights(item);

            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId, String opfId) {
        return storage.getAllBookMarksForEpub(bookId, opfId);
    }

    @Override
    public EpubSelectionItem getLastReadSyncPage(String bookId) {
        return storage.getLastReadSyncPage(bookId);
    }

    @Override
    public void openProductPage(String productUrl) {
        String url = !productUrl.startsWith("http://") && !productUrl.startsWith("https://") ? "http://" + productUrl : productUrl;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * True when display.buy contains "true" anywhere, with matching case. For example "true" gives
     * true, while null or "TRUE" gives false.
     */
    @Override
    public boolean isBuyButtonEnabled() {
        return displayBuyButton != null && displayBuyButton.contains("true");
    }

    /**
     * Stores the publisher_update flag. commit writes it synchronously before returning.
     */
    @Override
    public void setLatestSyncAnchor(boolean isUpdated) {
        mPublisherUpdatePreferences.edit().putBoolean("publisher_update", isUpdated).commit();
    }

    @Override
    public boolean getPublisherUpdated() {
        return mPublisherUpdatePreferences.getBoolean("publisher_update", false);
    }

    /**
     * Looks up the shelf row by the part of the id before the first "_"; for example "123_4" looks
     * up "123".
     */
    @Override
    public ShelfItem getBookshelfItemFromBookshelfTable(String bookId) {
        String[] parts = bookId.split("_");
        return storage.getBookshelfItemFromBookshelfTable(parts[0]);
    }

    @Override
    public int updateBooksTable(ShelfItem shelfItem) {
        return storage.updateBooksTable(shelfItem);
    }

    @Override
    public int addBookshelfBook(ShelfItem shelfItem) {
        return storage.addBookshelfBook(shelfItem);
    }

    @Override
    public void addMappingToShelfToBookTable(ShelfToBookMapping mapping) {
        storage.addMappingToShelfToBookTable(mapping);
    }

    @Override
    public List<ShelfItem> getBookItemsByAccount(Account account) {
        return storage.getBookItemsByAccount(account);
    }

    @Override
    public List<ShelfItem> getAllFromBooksTable() {
        return storage.getAllFromBooksTable();
    }

    @Override
    public void deleteAllFromBookshelfTable() {
        deleteBookshelfData();
    }

    private void deleteBookshelfData() {
        storage.deleteMyBookshelf(0);
    }

    @Override
    public int getCPBooksCount() {
        return storage.getCPBooksCount();
    }

    @Override
    public int updateBookMarksBasedOnTocOpfId(String bookId, String tocId, String opfId) {
        return storage.updateBookamrksBasedonTocOpfId(bookId, tocId, opfId);
    }

    /**
     * Pulls PDF bookmarks for one book. It posts to the PDF online bookmark path, passes the
     * static instance to the parser so the items are written through the singleton, and stores the
     * bookmark timestamp under the PDF key for the current level.
     */
    @Override
    public void syncOnlineBookMarksPDF(ShelfItem shelfItem)
            throws BookstoreException {

        JSONObject json = createOnlinePDFBookmarksJsonRequest(SelectionType.ONLINE_PDF_BOOKMARK, shelfItem);
        String syncRequestUrl = isExistServerUrlInDb(shelfItem.getId());
        Log.e("pdfsync", " pdf sync start Time " + System.currentTimeMillis());
        PostRequest postRequest = new PostRequest(syncRequestUrl + URI_SYNC_PDF_ONLINE_BOOKMARKS, json, null);
        try {
            ByteArrayOutputStream baos = postRequest.execute();
            Log.e("PDFSYNC", "syncOnlineBookMarksPDF :response-"+baos.toString());
            boolean isRetailBook = isBookType(shelfItem);
            // The reply is applied before the timestamp is written, so a parse failure leaves the
            // timestamp unchanged.
            jsonParser.parsePdfBookmarkJsonResponse(baos.toString(), false, BookstoreClient.instance, isRetailBook);
            if (((String) getSetting().get("loginlevel")).equals("1")) {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
            } else {
                mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_BOOKMARK + "@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the book id as IPCMODALBOOKID, fixed AccountId and devId values, the installed app's
     * versionName as version, and the uid from preferences as userId. Only uid and lastsynctime
     * depend on the level.
     */
    private JSONObject createOnlinePDFBookmarksJsonRequest(SelectionType onpdfbookmark, ShelfItem shelfitem) throws BookstoreException {
        JSONObject mOnlinePdfbookJson=new JSONObject();
        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
        try{
            if(((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
                mOnlinePdfbookJson.put(PDF_SYNC_PARAM__LASTSYNC, getPDFTimeStamp(onpdfbookmark,1));
                mOnlinePdfbookJson.put(PDF_SYNC_PARAM__UID, mGooglePreferences.getuId());

            }
            else{
                mOnlinePdfbookJson.put(PDF_SYNC_PARAM__UID, shelfitem.getUserId());
                mOnlinePdfbookJson.put(PDF_SYNC_PARAM__LASTSYNC, getPDFTimeStamp(onpdfbookmark,0));
            }
            mOnlinePdfbookJson.put(PDF_SYNC_PARAM__IPCMODALBOOKID,shelfitem.getId());
            mOnlinePdfbookJson.put(PDF_SYNC_PARAM__APPVER, appVersion);
            mOnlinePdfbookJson.put("AccountId", 44);
            mOnlinePdfbookJson.put("devId", "3");
            // If the package lookup fails, the version key is left out and the rest of the body is
            // still sent.
            try{
                mOnlinePdfbookJson.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            }catch(PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }
            mOnlinePdfbookJson.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
            mOnlinePdfbookJson.put(PDF_SYNC_PARAM__LOCAL, locale);
            mOnlinePdfbookJson.put(PARAM_USERID, mGooglePreferences.getuId());

            return mOnlinePdfbookJson;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }

    /**
     * Pushes local PDF bookmark changes. It skips the post when createBookMarkPDFRequest found
     * nothing to send, and on success stores the PDF bookmark timestamp.
     */
    @Override
    public void syncOfflineBookMarksPDF(ShelfItem shelfItem)
            throws BookstoreException {

        JSONObject json = createOfflineBookMarkJsonRequestPDF(shelfItem,SelectionType.OFFLINE_PDF_BOOKMARK);
        String syncRequestUrl = isExistServerUrlInDb(shelfItem.getId());
        Log.e("PdfSync", "syncRequestUrl=" + syncRequestUrl + URI_SYNC_PDF_OFFLINE_BOOKMARKS);
        Log.e("PdfSync", "syncOfflineBookMarksPDF jsonRequest=" + json.toString());
        if(!isBookmarkEmptyRequest){
            PostRequest postRequest= new PostRequest(syncRequestUrl+ URI_SYNC_PDF_OFFLINE_BOOKMARKS, json , null);
            try {
                ByteArrayOutputStream baos=postRequest.execute();
                Log.e("PdfSync", "syncOfflineBookMarksPDF response=" + baos.toString());
                boolean isRetailBook = isBookType(shelfItem);
                jsonParser.parsePdfBookmarkJsonResponse(baos.toString(), true, BookstoreClient.instance,isRetailBook);
                if (((String) getSetting().get("loginlevel")).equals("1")) {
                    mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
                } else {
                    mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_BOOKMARK + "@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            }
        }else{
            Logger.debug(getClass(),"syncOfflineBookmarks:: Request is empty please check");
        }
    }

    /**
     * Both level branches send the uid from preferences; they differ only in which PDF timestamp
     * is read. local is fixed to "en" here, while the online builders send the locale read by
     * init.
     */
    private JSONObject createOfflineBookMarkJsonRequestPDF(ShelfItem shelfItem,
            SelectionType offpdfbookmark) throws BookstoreException {
        JSONObject mOfflinepdfbookmarkJson=new JSONObject();
        try {
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
            if(((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
                mOfflinepdfbookmarkJson.put(PDF_SYNC_PARAM__UID, mGooglePreferences.getuId());
                mOfflinepdfbookmarkJson.put(SYNC_PARAM_LAST_SYNC, getPDFTimeStamp(offpdfbookmark,1));
            }
            else{
                mOfflinepdfbookmarkJson.put(PDF_SYNC_PARAM__UID, mGooglePreferences.getuId());
                mOfflinepdfbookmarkJson.put(SYNC_PARAM_LAST_SYNC, getPDFTimeStamp(offpdfbookmark,0));
            }
            mOfflinepdfbookmarkJson.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get("apiKey"));
            mOfflinepdfbookmarkJson.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
            mOfflinepdfbookmarkJson.put(SYNC_PARAM_DEV_ID, "3");
            mOfflinepdfbookmarkJson.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID, 44);
            mOfflinepdfbookmarkJson.put(PDF_SYNC_PARAM__LOCAL, "en");
            mOfflinepdfbookmarkJson.put(PDF_SYNC_PARAM__APPVER, appVersion);
            mOfflinepdfbookmarkJson.put(SYNC_PARAM_BOOKMARKS, createBookMarkPDFRequest(shelfItem));
            mOfflinepdfbookmarkJson.put(PARAM_USERID, mGooglePreferences.getuId());
            return mOfflinepdfbookmarkJson;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }

    /**
     * PDF notes use the highlight timestamp keys, and bookmark kinds use the bookmark keys. Any
     * other kind or user type gives null.
     */
    private String getPDFTimeStamp(SelectionType selectionType, int currUserType) {
        String timeStamp=null;

        switch (currUserType){
            case 0:
                //cp user
                switch (selectionType){
                    case OFFLINE_PDF_BOOKMARK:
                    case ONLINE_PDF_BOOKMARK:
                        timeStamp=mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_BOOKMARK + "@");
                        Log.i("Bookstoreclient","getPDFTimeStamp Time stamp value for bookmark="+timeStamp);
                        break;
                    case ONLINE_PDF_NOTES:
                    case OFFLINE_PDF_NOTES:
                        timeStamp=mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
                        Log.i("Bookstoreclient","getPDFTimeStamp Time stamp value for notes="+timeStamp);

                        break;
                }
                break;
            case 1:
                //retail user
                switch (selectionType){
                    case OFFLINE_PDF_BOOKMARK:
                    case ONLINE_PDF_BOOKMARK:
                        timeStamp=mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
                        Log.i("Bookstoreclient","getPDFTimeStamp Time stamp value is "+timeStamp);
                        break;
                    case ONLINE_PDF_NOTES:
                    case OFFLINE_PDF_NOTES:
                        timeStamp=mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
                        Log.i("Bookstoreclient","getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES"+timeStamp);

                        break;

                }
                break;
        }
        return timeStamp;

    }

    /**
     * Sorts PDF bookmarks into insert, update and delete arrays using the same serverId, status
     * and updated rules as EPUB bookmarks. isBookmarkEmptyRequest is set when all three arrays are
     * empty.
     */
    private JSONObject createBookMarkPDFRequest(ShelfItem shelfItem) throws JSONException
    {
        List<EpubSelectionItem> sbookmarksList=getAllPdfBookmarks(shelfItem.getId());
        Log.d("BookstoreClient","createBookMarkPDFRequest"+sbookmarksList.size());
        JSONObject mJsonObject=new JSONObject();
        isBookmarkEmptyRequest=false;
        JSONArray insertJArray=new JSONArray();
        JSONArray updateJArray=new JSONArray();
        JSONArray deleteJArray=new JSONArray();
        String bId = null;
        if(sbookmarksList != null){
            for(int i=0; i < sbookmarksList.size(); i++){
                JSONObject mChildObject=new JSONObject();
                EpubSelectionItem item=sbookmarksList.get(i);
                bId =!item.getBookId().contains("_") ? item.getBookId() : item.getBookId().substring(0, item.getBookId().indexOf("_")) ;
                mChildObject.put("damsId", bId );
                int serverid = item.getServerId();
                if(serverid == 0){

                    // offlineId is the PDF selection id when one is set, and otherwise the numeric
                    // selection id as text.
                    if(item.getPdfSelectionId() == null){
                        mChildObject.put("offlineId", Integer.toString(item.getSelectionId()));

                    }else{
                        mChildObject.put("offlineId",item.getPdfSelectionId());
                    }

                    mChildObject.put("bookmarktitle","");
                    mChildObject.put("bookmarkdescription","");
                    // A page tag such as "Page 12" is sent as "12". An empty tag leaves
                    // bookmarkPageNumber out.
                    if (!item.getPageTag().isEmpty()) {
                        String pageTag = item.getPageTag();
                        if( pageTag != null && pageTag.contains("Page") ){
                            pageTag = pageTag.replace("Page ", "").trim();
                        }
                        mChildObject.put("bookmarkPageNumber",pageTag );
                    }
                    mChildObject.put("origin", "OFFLINE");
                    mChildObject.put("createdDate", item.getSelectionCreationDate());
                    mChildObject.put("modifiedDate", null);
                    mChildObject.put("serverId", item.getServerId());
                    insertJArray.put(mChildObject);

                }else if(item.getServerId() >0 && !item.getUpdated() && item.getStatus()==1){

                    if(item.getPdfSelectionId() == null){
                        mChildObject.put("offlineId", Integer.toString(item.getSelectionId()));

                    }else{
                        mChildObject.put("offlineId",item.getPdfSelectionId());
                    }

                    mChildObject.put("bookmarktitle","");
                    mChildObject.put("bookmarkdescription","");
                    if (!item.getPageTag().isEmpty()) {
                        String pageTag = item.getPageTag();
                        if( pageTag != null && pageTag.contains("Page") ){
                            pageTag = pageTag.replace("Page ", "").trim();
                        }
                        mChildObject.put("bookmarkPageNumber",pageTag );
                    }
                    mChildObject.put("origin", "OFFLINE");
                    mChildObject.put("createdDate", item.getSelectionCreationDate());
                    mChildObject.put("modifiedDate", null);
                    mChildObject.put("serverId", item.getServerId());
                    mChildObject.put("status", "1");
                    updateJArray.put(mChildObject);

                }else if(item.getStatus()==0 && item.getServerId()>0){

                    mChildObject.put("serverId", Integer.toString(item.getServerId()));
                    deleteJArray.put(mChildObject);

                }

            }
        }
        mJsonObject.put(SYNC_PARAM_INSERT_BOOKMARK, insertJArray);
        mJsonObject.put(SYNC_PARAM_UPDATE_BOOKMARK, updateJArray);
        mJsonObject.put(SYNC_PARAM_DELETE_BOOKMARK, deleteJArray);

        if(insertJArray.length()==0 && updateJArray.length()==0 && deleteJArray.length()==0){
            isBookmarkEmptyRequest=true;

        }
        return mJsonObject;

    }

    /**
     * Pulls PDF notes; their timestamp is stored under the PDF highlight keys. Every exception
     * from the post or the parse is caught and logged, and the method always returns null.
     */
    @Override
    public List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem shelfItem) throws BookstoreException {

        JSONObject json = createOnlinePDFNotesJsonRequest(SelectionType.ONLINE_PDF_NOTES, shelfItem);
        String syncRequestUrl = isExistServerUrlInDb(shelfItem.getId());
        Log.e("PdfSync", "syncRequestUrl=" + syncRequestUrl + URI_SYNC_PDF_ONLINE_NOTES);
        Log.e("PdfSync", "syncOnlineNotesPDF jsonRequest=" + json.toString());
        PostRequest postRequest = new PostRequest(syncRequestUrl + URI_SYNC_PDF_ONLINE_NOTES, json, null);
        try {
            ByteArrayOutputStream baos = postRequest.execute();
            Log.e("PdfSync", "syncOnlineNotesPDF response=" + baos.toString());
            boolean isRetailBook = isBookType(shelfItem);
            jsonParser.parsePdfNotesJsonResponse(baos.toString(), false, BookstoreClient.instance, isRetailBook);
            if (((String) getSetting().get("loginlevel")).equals("1")) {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
            } else {
                mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
            }
        } catch (JSONException e) {
            Log.d("syncOnlineNotesPDF","syncOnlineNotesPDFtest JSONException= " + e.toString());
            e.printStackTrace();
        } catch (PlatformException e) {
            Log.d("syncOnlineNotesPDF","syncOnlineNotesPDFtest PlatformException= " + e.toString());
            e.printStackTrace();
        }catch (Exception e){
            Log.d("syncOnlineNotesPDF","syncOnlineNotesPDFtest Exception= " + e.toString());
        }
        return null;
    }

    /**
     * Builds the online PDF notes request. uid and lastsynctime depend on the level, userId is
     * always the uid from preferences, and the fixed AccountId and devId values are sent as in the
     * bookmark request.
     */
    private JSONObject createOnlinePDFNotesJsonRequest(SelectionType onlinepdfnotes, ShelfItem shelfitem) throws BookstoreException {
        JSONObject mOnlinePdfNotesJson=new JSONObject();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        try{
            String currentUserType = (String) getSetting().get("loginlevel");
            String uId = mGooglePreferences.getuId();
            if(currentUserType.equalsIgnoreCase("1")) {
                mOnlinePdfNotesJson.put(PDF_SYNC_PARAM__UID, uId);
                mOnlinePdfNotesJson.put(PDF_SYNC_PARAM__LASTSYNC, getPDFTimeStamp(onlinepdfnotes,1));
            }
            else{
                mOnlinePdfNotesJson.put(PDF_SYNC_PARAM__UID, shelfitem.getUserId());
                mOnlinePdfNotesJson.put(PDF_SYNC_PARAM__LASTSYNC, getPDFTimeStamp(onlinepdfnotes,0));
            }
            mOnlinePdfNotesJson.put(PARAM_USERID, uId);
            mOnlinePdfNotesJson.put(PDF_SYNC_PARAM__IPCMODALBOOKID, shelfitem.getId());
            mOnlinePdfNotesJson.put(PDF_SYNC_PARAM__APPVER, appVersion);
            mOnlinePdfNotesJson.put("AccountId", 44);
            mOnlinePdfNotesJson.put("devId", "3");
            try{
                mOnlinePdfNotesJson.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            }catch(PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }
            mOnlinePdfNotesJson.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
            mOnlinePdfNotesJson.put(PDF_SYNC_PARAM__LOCAL, locale);

            return mOnlinePdfNotesJson;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }

    /**
     * Pushes local PDF notes. It skips the post when createNotesPDFRequest set
     * isHighlightEmptyRequest, and on success stores the PDF highlight timestamp.
     */
    @Override
    public void syncOfflineNotesPDF(ShelfItem shelfItem) throws BookstoreException {

        JSONObject json = createOfflineNotesJsonRequestPDF(shelfItem, SelectionType.OFFLINE_PDF_NOTES);
        String syncRequestUrl = isExistServerUrlInDb(shelfItem.getId());
        Log.e("PdfSync", "syncRequestUrl=" + syncRequestUrl);
        Log.e("PdfSync", "syncOfflineNotesPDF jsonRequest=" + json.toString());
        Log.e("syncOfflineNotesPDF","syncOfflineNotesPDF start time="+System.currentTimeMillis());

        if (!isHighlightEmptyRequest) {
            PostRequest postRequest = new PostRequest(syncRequestUrl + URI_SYNC_PDF_OFFLINE_NOTES, json, null);

            try {
                ByteArrayOutputStream baos = postRequest.execute();
                Log.e("PdfSync", "syncOfflineNotesPDF response=" + baos.toString());
                boolean isRetailBook = isBookType(shelfItem);
                jsonParser.parsePdfNotesJsonResponse(baos.toString(), true, BookstoreClient.instance,isRetailBook);
                if (((String) getSetting().get("loginlevel")).equals("1")) {
                    mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
                } else {
                    mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_CPSYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            }

        } else {
            Logger.debug(getClass(), "syncOfflineNotes:: Request is empty please check");

        }
    }

    /**
     * Signs a user in from values supplied by the caller, with no server call. The uid, level,
     * institution id and name go to the settings map and Storage, the uid to preferences, and the
     * user name to the account preferences. A non-null institution id also turns on institutional
     * login in AWSEvents and is passed to EncryptAndStoreInstId.
     */
    public void institutionalLogin(String uID, String loginLevel, String insitutionID, String userName, String institutionName) {
        initDownloadDirectory();
        Log.d("BookstoreClient", "institutionalLogin method called");
        AuthSettings authSettings = new AuthSettings();
        authSettings.setuId(uID);
        authSettings.setAccountStatus("success");
        authSettings.setLoginLevel(loginLevel);
        authSettings.setInstitutionID(insitutionID);
        authSettings.setInstitutionName(institutionName);
        authSettings.setLoginTimeStamp(System.currentTimeMillis()+"");
        if (insitutionID != null) {
            AWSEvents.getInstance(context).setInstitutionalLogin(true);
            EncryptAndStoreInstId(insitutionID);
        }

        // When a uid is already stored, its row and the level and institution rows are deleted
        // first, and the addSetting calls below then write the new values.
        if (settings.get(AUTH_SETTINGS) == null) {
            settings.put(AUTH_SETTINGS, authSettings.getuId());
        } else {
            storage.deleteSetting(AUTH_SETTINGS);
            storage.deleteSetting("loginlevel");
            storage.deleteSetting("institutionID");
            storage.deleteSetting("institutionName");
        }
        settings.put("loginlevel", loginLevel);
        settings.put("institutionID", insitutionID);
        settings.put("institutionName", institutionName);

        storage.addSetting(AUTH_SETTINGS, authSettings.getuId());
        storage.addSetting("loginlevel", loginLevel);
        storage.addSetting("institutionID", insitutionID);
        storage.addSetting("institutionName", institutionName);

        refreshIntent.putExtra("login", true);

        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        mGooglePreferences.setuId(authSettings.getuId());

        // The user name is kept in the account preferences, separate from the settings map, and
        // written with apply, which returns before the write reaches disk.
        SharedPreferences sharedPreferences = context.getSharedPreferences("account",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserName", userName);
        editor.apply();
    }

    /**
     * Builds the body for the offline PDF notes push. uid and lastSyncTime depend on the level,
     * locale is fixed to "en", and the notes change lists go under the notes key.
     */
    private JSONObject createOfflineNotesJsonRequestPDF(ShelfItem itm,
            SelectionType selectionType) throws BookstoreException {
        JSONObject mOfflineNotesJson=new JSONObject();
        try {
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
            if(((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
                mOfflineNotesJson.put(PDF_SYNC_PARAM__UID, mGooglePreferences.getuId());
                mOfflineNotesJson.put(SYNC_PARAM_LAST_SYNC, getPDFTimeStamp(selectionType,1));
            }
            else{
                mOfflineNotesJson.put(PDF_SYNC_PARAM__UID, itm.getUserId());
                mOfflineNotesJson.put(SYNC_PARAM_LAST_SYNC, getPDFTimeStamp(selectionType,0));
            }
            mOfflineNotesJson.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get("apiKey"));
            mOfflineNotesJson.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
            mOfflineNotesJson.put(SYNC_PARAM_DEV_ID, "3");
            mOfflineNotesJson.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID, 44);
            mOfflineNotesJson.put(PDF_SYNC_PARAM__LOCAL, "en");
            mOfflineNotesJson.put(PDF_SYNC_PARAM__APPVER, appVersion);
            mOfflineNotesJson.put(PDF_SYNC_NOTES, createNotesPDFRequest(itm));
            mOfflineNotesJson.put(PARAM_USERID, mGooglePreferences.getuId());

            return mOfflineNotesJson;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }

    /**
     * Encodes PDF notes into insert, update and delete arrays, using the same serverId, status and
     * updated rules as the bookmark builders. isHighlightEmptyRequest is set when nothing is to be
     * sent.
     */
    private JSONObject createNotesPDFRequest(ShelfItem shelfItem) throws JSONException
    {
        List<EpubSelectionItem> sNotesList=getAllPdfNotesForBook(shelfItem.getId());
        isHighlightEmptyRequest=false;
        JSONObject mHighlightObject=new JSONObject();
        JSONArray insertJArray=new JSONArray();
        JSONArray updateJArray=new JSONArray();
        JSONArray deleteJArray=new JSONArray();
        String bId = null;

        if(sNotesList!=null){
            for (int i = 0; i < sNotesList.size(); i++)
            {
                JSONObject mChildObject=new JSONObject();
                EpubSelectionItem item=sNotesList.get(i);

                String res = item.getSelectionRange();

                // The range has the form "(x1, y1, x2, y2)"
                if(!res.equals("0"))
                {
                    // For example, a range of "(10, 20, 300, 400)" gives X1 10, Y1 20, X2 300 and
                    // Y2 400 once the brackets and spaces are removed.
                    String[] result = res.split(",");
                    X1=result[0].trim();

                    if(X1.contains("(")){
                        X1=X1.replace("(", "").trim();
                    }
                    Y1=result[1].trim();
                    X2=result[2].trim();
                    Y2=result[3].trim();

                    if(Y2.contains(")")){
                        Y2=Y2.replace(")", "").trim();
                    }

                }
                // damsId is the book id up to its first "_", or the whole id when it has none.
                bId =!item.getBookId().contains("_") ? item.getBookId() : item.getBookId().substring(0, item.getBookId().indexOf("_")) ;
                mChildObject.put("damsId", bId );
                int serverid = item.getServerId();

                if(serverid == 0)
                {
                    if(item.getPdfSelectionId() == null){
                        mChildObject.put("offlineId", Integer.toString(item.getSelectionId()));
                    }else{
                        mChildObject.put("offlineId",item.getPdfSelectionId());
                    }
                    mChildObject.put("noteYcoordinate", Y1);
                    mChildObject.put("notePageNumber",item.getPageTag());
                    mChildObject.put("createdDate", item.getSelectionCreationDate());
                    mChildObject.put("noteXcoordinate", X1);
                    mChildObject.put("noteDescription", item.getSelectionDisplayText());
                    // New notes send X2 and Y2 joined as notePageWidth; the example above gives
                    // "300,400".
                    mChildObject.put("notePageWidth", X2+","+Y2);
                    mChildObject.put("modifiedDate", "");
                    mChildObject.put("selectionTitle", "");
                    mChildObject.put("notewindowcolor", "");
                    mChildObject.put("serverId", item.getServerId());
                    insertJArray.put(mChildObject);

                }else if(item.getServerId() >0 && !item.getUpdated() && item.getStatus()==1){
                    if(item.getPdfSelectionId() == null){
                        mChildObject.put("offlineId", Integer.toString(item.getSelectionId()));
                    }else{
                        mChildObject.put("offlineId",item.getPdfSelectionId());
                    }

                    mChildObject.put("offlineId", Integer.toString(item.getSelectionTagId()));
                    mChildObject.put("noteYcoordinate", Y1);
                    mChildObject.put("notePageNumber",item.getPageTag());
                    mChildObject.put("createdDate", item.getSelectionCreationDate());
                    mChildObject.put("noteXcoordinate", X1);
                    mChildObject.put("noteDescription", item.getSelectionDisplayText());
                    mChildObject.put("notePageWidth", X2);
                    mChildObject.put("modifiedDate", "");
                    mChildObject.put("selectionTitle", "");
                    mChildObject.put("notewindowcolor", "");
                    mChildObject.put("serverId", item.getServerId());
                    mChildObject.put("status", "1");
                    updateJArray.put(mChildObject);

                }else if(item.getStatus()==0 && item.getServerId()>0){

                    mChildObject.put("serverId", Integer.toString(item.getServerId()));
                    deleteJArray.put(mChildObject);

                }
            }
        }
        mHighlightObject.put(SYNC_PARAM_INSERT_BOOKMARK, insertJArray);
        mHighlightObject.put(SYNC_PARAM_UPDATE_BOOKMARK, updateJArray);
        mHighlightObject.put(SYNC_PARAM_DELETE_BOOKMARK, deleteJArray);
        if(insertJArray.length()==0 && updateJArray.length()==0 && deleteJArray.length()==0){
            isHighlightEmptyRequest=true;
        }
        return mHighlightObject;

    }

    /**
     * Runs the four PDF syncs in a fixed order: pull bookmarks, push bookmarks, pull notes, push
     * notes. A BookstoreException from any step skips the steps after it.
     */
    public class SyncOfflineBookmarkAndNotesThreadPDF extends Thread{
        ShelfItem item;

        public SyncOfflineBookmarkAndNotesThreadPDF(ShelfItem item){
            this.item=item;
        }

        @Override
        public void run(){
            try {
                syncOnlineBookMarksPDF(item);
                syncOfflineBookMarksPDF(item);
                syncOnlineNotesPDF(item);
                syncOfflineNotesPDF(item);

            } catch (BookstoreException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Starts a new PDF sync thread for each call. The lock covers only starting the thread.
     */
    @Override
    public void syncOfflineServicesPDF(final ShelfItem shelfItem) {

        synchronized (this) {
            final Thread mThread = new SyncOfflineBookmarkAndNotesThreadPDF(shelfItem);
            mThread.start();
        }
    }

    @Override
    public EpubSelectionItem getPDFSelectionItemFromTable(long pdfNotesId) {
        return storage.getPDFSelectionItemfromTable(pdfNotesId);
    }


    @Override
    public int updatePDFNotesAndHighlights(EpubSelectionItem selectionItem, long notesId) {
        return storage.updatePDFNotesAndHighlights(selectionItem,notesId);
    }

    @Override
    public int addSoldebexBookmark(EpubSelectionItem selectionItem) {
        return storage.addSoldebexBookmark(selectionItem);
    }

    @Override
    public int deleteSoldebexBookmark(Integer selectionId) {
        return storage.deleteSoldebexBookmark(selectionId);
    }

    @Override
    public int updateSoldebexBookmark(EpubSelectionItem selectionItem) {
        return storage.updateSoldebexBookmark(selectionItem);
    }

    @Override
    public EpubSelectionItem getSoldebexBookMark(String bookId, int pageNumber) {
        return storage.getSoldebexBookMark(bookId,pageNumber);
    }

    @Override
    public int deleteSoldebexAnnot(Integer makeselectionID) {

        return storage.deleteSoldebexAnnot(makeselectionID);
    }

    @Override
    public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId) {
        return storage.getAllPdfNotesUpdate(bookId);
    }

    @Override
    public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(
            String bookId) {
        return storage.getAllActiveSoldebexBookmarksForBook(bookId);
    }

    @Override
    public List<EpubSelectionItem> getAllPdfNotesForBook(String bookId) {
        return storage.getAllPdfNotesForBook(bookId);
    }

    public void EncryptAndStoreInstId(String insId){
        Log.d("AWS","Data for enc:"+insId);
        SharedPreferences preferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        Log.d("AWS","EncData:"+ EncryptionTool.encryptStringData(insId,mSecurity.getMasterKey()));
    }

    /**
     * Reads the encrypted value stored under the given key in the analytics preferences and
     * decrypts it with the security module's master key. It decrypts once for the log and again
     * for the return value.
     */
    @Override
    public String DecryptAndReadInstId(String store){
        SharedPreferences preferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);

        String encryptedValue = preferences.getString(store, "");
        Log.d("AWS", "DecData:" + DecryptionTool.decryptStringData(encryptedValue, mSecurity.getMasterKey()));
        return DecryptionTool.decryptStringData(encryptedValue,mSecurity.getMasterKey());
    }

    @Override
    public List<EpubSelectionItem> getAllPdfBookmarks(String bookId) {
        return storage.getAllPdfBookmarks(bookId);
    }

    @Override
    public int updatePdfSelections(List<EpubSelectionItem> updateList) {
        return storage.updatePdfSelections(updateList);
    }

    @Override
    public int deletePdfSelection(Integer selectionId, String bookId) {
        return storage.deletePdfSelection(selectionId, bookId);
    }

    @Override
    public int addPdfNotesAnnotation(EpubSelectionItem mEpubSelectionItem) {
        return storage.addPdfNotesAnnotation(mEpubSelectionItem);
    }

    @Override
    public int updatePdfSelection(EpubSelectionItem item) {
        return storage.updatePdfSelection(item);
    }

    @Override
    public EpubSelectionItem getPDFNotesSelectionIdFromTable(int makeSelectionId) {
        return storage.getPDFNotesSelectionIdFromTable(makeSelectionId);
    }

    @Override
    public EpubSelectionItem getItemPdfSelectionIdfromTable(String pdfSelectionId) {
        return storage.getItemPdfSelectionIdfromTable(pdfSelectionId);
    }

    @Override
    public int updatePDFNotesAnnotations(EpubSelectionItem mEpubSelectionItem,
                                         long selectionId) {
        return storage.updatePDFNotesAnnotations(mEpubSelectionItem, selectionId);
    }

    /**
     * Institution version of the bookshelf sync. uid comes only from the AuthSettings setting, the
     * reply is parsed with parseMyInstitutionBooks, and listed deletions are removed by id. The
     * anchor is stored but not sent.
     */
    @Override
    public void doSyncInstitutionBooks(SyncListener syncListener) throws BookstoreException {
        try {
            if(syncListener != null){
                syncListener.receivingItems(0, 0, "Syncing Institutionbooks ...");
            }

            String url = serverURL + URI_MYBOOKSHELF;
            String lastSyncAnchor = null;
            if (storage.getSettings("app.bookshelf.syncanchor") != null) {
                lastSyncAnchor = (String) storage.getSettings(
                        "app.bookshelf.syncanchor").get(
                        "app.bookshelf.syncanchor");
            }

            // This body has no version field and always takes userType from loginlevel, the same
            // level the common body sends.
            JSONObject jsonRequestObject = getInstitutionJSONRequestObject();
            jsonRequestObject.put("count", "20");
            jsonRequestObject.put("startIndex", "0");
            if(Logger.isDebugLevel())
                Log.d("multiuser", "Last Sync Anchor from Institutionbooks sync:-" + lastSyncAnchor);
            ByteArrayOutputStream baos = new PostRequest(url,
                    jsonRequestObject, null).execute();
            Mybookshelf mybookshelfResponse = jParser.parseMyInstitutionBooks(baos.toString());
            String nextSyncAnchor = mybookshelfResponse.getSyncAnchor();
            if(Logger.isDebugLevel())
                Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
            List<ShelfItem> bookShelfItems = mybookshelfResponse
                    .getBooklist();
            Log.d("BookstoreClient", "Books count - " + bookShelfItems.size());
            try {
                Set<String> bookToBeDeleted = jParser.parsemybookfordelete(baos.toString());
                if( bookToBeDeleted.size() <= 0){
                    Log.e("remove","dno books to remove");
                }
                else{
                    for(String id : bookToBeDeleted) {
                        storage.deleteBookshelfBook(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            storage.addBookshelfBooks(bookShelfItems);

            try {
                Intent i = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                i.putExtra("refresh","refreshupdate");
                context.sendBroadcast(i);
            }	 catch (Exception e) {
                e.printStackTrace();
            }


            if (lastSyncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor",nextSyncAnchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor",nextSyncAnchor);
            }

            context.sendBroadcast(refreshIntent);
            doSyncCategories(syncListener);
            Log.e("sync","category  syncing");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            throw new BookstoreException("Server Error");
        }
    }

    @Override
    public String getServerCpUrlSettings(String userId) {
        return storage.getServerCpUrlSettings(userId);
    }

    /**
     * Takes the OpenID user-info JSON and copies its user fields into the static fields and the
     * prefs preferences. It then asks the server for the app's user id. device_revoked broadcasts
     * a deauthorize intent to the app's own receiver, and device_limit_exceeded throws with a
     * localized message. Any other reply is handled as a login. A missing key anywhere throws
     * JSONException, which is rethrown as BookstoreException.
     */
    @Override
    public void makeOpenIDAuthRequest(String jsonString)
            throws BookstoreException {

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            uId=jsonObject.getString("user_id");
            Log.d("volley++++", "uid1----" + uId );


            name= jsonObject.getString("name");
            Log.d("volley++++", "name----" + name );
            email= jsonObject.getString("email");
            Log.d("volley++++", "email----" + email );
            username= jsonObject.getString("preferred_username");
            Log.d("volley++++", "username-----" + username );

            JSONObject	customatr= jsonObject.getJSONObject("custom_attributes");

            Elan_ID= customatr.getString("Elan_ID");
            Log.d("volley++++", "Elan_ID----" + Elan_ID );

            Log.d("volley++++", "uid----" + uId );

            String sharedPrefeName = "prefs";
            SharedPreferences prefs = context.getSharedPreferences(sharedPrefeName, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("", name);
            editor.putString("email", email);
            editor.putString("Elan_ID", Elan_ID);
            editor.putString("user_id", uId);
            editor.putString("username", username );
            editor.apply();

            String sh = prefs.getString(Elan_ID, "");
            Log.d("sharedvalue", "sharedvalue"+sh );

            String st = prefs.getString("", "");
            Log.d("sharedvalue", "sharedvalue"+st );

            JSONObject jsonRequestObject = new JSONObject();
            jsonRequestObject.put("userId", uId);
            jsonRequestObject.put("elanId", Elan_ID);
            jsonRequestObject.put("name", name);
            jsonRequestObject.put("email", email);
            jsonRequestObject.put("username", username);


            // Built from host and not from serverURL, so the API version is not part of this path.
            String url = host + "/webcall/getippuserid";
            ByteArrayOutputStream baos;

                baos = new PostRequest(url,	jsonRequestObject, null).execute();
                Log.d("volley++++","result----"+baos);
                if (baos != null) {

                    JSONObject baosjson= new JSONObject(baos.toString());
                    // The reply must have an "e" field; a missing field throws JSONException and
                    // ends the method with a BookstoreException.
                    if (baosjson.getString("e").contains("device_revoked"))
                    {
                        Intent deauthorizeMathIntent= new Intent();
                        deauthorizeMathIntent.setAction("deauthorize");
                        deauthorizeMathIntent.setComponent(new ComponentName(context.getPackageName(), "com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
                        context.sendBroadcast(deauthorizeMathIntent);
                    }
                    else if (baosjson.getString("e").contains("device_limit_exceeded"))
                    {
                        // This exception is caught below and rethrown as a new BookstoreException
                        // with the same message.
                        throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
                    }
                    else {
                        System.out.println("Before ParserLoginResponse in  BookstoreClient");
                        auth = jParser.parserLoginResponse1(baos.toString());
                        System.out.println("after ParserLoginResponse in  BookstoreClient");
                        if (settings.get(AUTH_SETTINGS) == null) {
                            System.out.println("Inside ParserLoginResponse in  BookstoreClient");
                            settings.put(AUTH_SETTINGS, auth.getuId());
                            storage.addSetting(AUTH_SETTINGS, auth.getuId());
                                    System.out.println("Inside ParserLoginResponse in  BookstoreClient");
                        } else {
                            storage.deleteSetting(AUTH_SETTINGS);
                            settings.put(AUTH_SETTINGS, auth.getuId());
                            storage.addSetting(AUTH_SETTINGS, auth.getuId());
                        }




                        refreshIntent.putExtra("login", true);

                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        mGooglePreferences.setuId(auth.getuId());

                        // The uid has just been saved to preferences. Local data is cleared only
                        // when isPreviousUser reports a different or unknown earlier user.
                        deletePreviousUserData(isPreviousUser(auth.getuId()), mGooglePreferences.getPreviousUId());

                        context.sendBroadcast(loadBookshelfIntent);
                        // The catalogue sync runs on the calling thread, so this method returns
                        // only after all pages have been stored, or at once if another sync is
                        // running.
                        doSync(null);

                    }

            }
        } catch (Exception e) {

            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }


    //CP changes

    @Override
    public int updateCpBookshelfBook(ShelfItem shelfItem, Context context) {
        return storage.updateCpBookshelfBook(shelfItem, context);
    }


    @Override
    public void setIssue(String issueISSN) {
        issuesList.add(issueISSN);
    }

    @Override
    public int getIssueCount() {
        return issuesList != null ? issuesList.size() : 0;
    }

    @Override
    public ArrayList<String> getAllCategoriesFromBookshelf() {
        return storage.getAllCategoriesFromBookshelf();
    }
    @Override
    public List<ShelfItem> getFavoriteArticle(String eBookId) {
        return storage.getFavoriteArticle(eBookId);
    }
    @Override
    public List<String> getChapterListForImageShelf(String cat_ID,boolean isFavourite) {
        return storage.getChapterListForImageShelf(cat_ID,isFavourite);
    }
    private JSONObject getInstitutionJSONRequestObject() throws JSONException, BookstoreException {
        JSONObject jsonRequestObject = new JSONObject();
        jsonRequestObject.put(SYNC_PARAM_DEVICE_ID,devicelocalId);
        jsonRequestObject.put(PDF_SYNC_PARAM__LOCAL, local);
        jsonRequestObject.put(SYNC_PARAMS_APP_VER,appVersion );
        jsonRequestObject.put(PDF_SYNC_PARAM__UID, settings.get(AUTH_SETTINGS));
        jsonRequestObject.put("userType",getSetting().get("loginlevel"));

        return jsonRequestObject;
    }

    /**
     * Returns 2 when preferences were never loaded, -1 when either id is null, 0 for the same user
     * and 1 for a different user. deletePreviousUserData clears data for 1 and also for 2.
     */
    public int isPreviousUser(String currentUserId) {
        if(mGooglePreferences == null){
            Log.d("TAG", "mGooglePreferences is  null");
            return 2;
        }

        String prevUserId = mGooglePreferences.getPreviousUId();
        Log.d("TAG", "isPreviousUser :prevUserId"+prevUserId+"current user id:-" + currentUserId);
        if(currentUserId == null || prevUserId == null ){
            Log.d("TAG", "isPreviousUser User null");
            return -1;
        }

        if( prevUserId !=null &&   currentUserId.equals(prevUserId)){
            Log.d("TAG", "isPreviousUser Same User");
            return 0;

        }
        Log.d("TAG", "isPreviousUser Different User");
        return 1;
    }

    /**
     * Returns true only for the same user. The clearing branch returns false, as the missing-user
     * case does, so the result alone does not show whether data was removed.
     */
    public boolean deletePreviousUserData( int userType,String prevUserId ) {
        Log.d("TAG", "deletePreviousUserData");
        if( userType == -1) {
            Log.d("TAG", " deletePreviousUserData:user is not available");
            return false;

        }else if( userType == 0){
            Log.d("TAG", "deletePreviousUserData:previous user");
            return true;

        }else{
            Log.d("TAG", "deletePreviousUserData: different user");
            settings.put("app.catlogs.syncanchor", null);
            storage.deleteMyBookshelf(0);
            storage.deleteSetting("app.bookshelf.syncanchor");
            storage.deleteSetting("app.catlogs.syncanchor");
            deleteAllBookmarkDatabase();
            storage.updateDownloadStatus();

            // Besides the earlier user's book folder and PDF, the shared evideos and srt folders
            // are removed, because they are not kept per user.
            String ipcURL=context.getExternalFilesDir(null)+"/Android/data/com.grupoasis.documentavet/book/"+prevUserId;
            deleteFiles(ipcURL);

            String iflytekFilepath = context.getExternalFilesDir(null)+"/Android/data/com.grupoasis.documentavet/ebooks/"+prevUserId+".pdf";
            deleteFiles(iflytekFilepath);

            //Deleting the folder of evideos under /ebooks location.
            String evideosFolderPath = context.getExternalFilesDir(null)+"/Android/data/com.grupoasis.documentavet/ebooks/evideos";
            deleteFiles(evideosFolderPath);
            // Deleting the evideos folder under /book location
            String evideosbookfilepath = context.getExternalFilesDir(null)+"/Android/data/com.grupoasis.documentavet/book/evideos";
            deleteFiles(evideosbookfilepath);

            String evideossrtpath = context.getExternalFilesDir(null)+"/Android/data/com.grupoasis.documentavet/book/srt";
            deleteFiles(evideossrtpath);

        }

        return false;
    }
    @Override
    public CatalogItem getJournalFromIssueId(String issueISSN){
        return storage.getJournalFromIssueId(issueISSN);
    }
    @Override
    public ShelfItem getVolumeFromIssueId(String issueISSN){
        return storage.getVolumeFromIssueId(issueISSN);
    }

    /**
     * Fetches the articles of one issue with a GET that passes the device id, pageCode=issue, the
     * uid and the issueId in the query. Each issue keeps its own sync anchor in settings, stored
     * under the issue ISSN.
     */
    @Override
    public void getAllArticleDetails(SyncListener syncListener,String issueISSN) {
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        // This method only reads the flag and never sets it, so two calls can run at the same
        // time.
        if (isSyncInProgress)
            return;
        // The path is added directly to host with no slash between them.
        String url = host+"api/v5.0/bookshelf?deviceId=";
        String url1="&pageCode=issue&uid="+(String)settings.get(AUTH_SETTINGS)+"&issueId="+issueISSN;
        String lastSyncAnchor = null;
        if (storage.getSettings(issueISSN) != null) {
            System.out.println("Testing_BOOKSHELF--> inside getAllarticleDetails if (storage.getSettings(Constants.SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR)");
            lastSyncAnchor = (String) storage.getSettings(
                    issueISSN).get(
                    issueISSN);
        }


        String encryptedData = "";
        String deviceid= Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        try
        {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The current UTC time, formatted as dd-MM-yyyy HH:mm:ss and encrypted with the device
            // id, is passed to GetRequest with the URL.
            encryptedData = AES256Key.encryptwith128(sdf.format(date), deviceid);
            // "+" is replaced with %2B so the value survives URL decoding, where a plain "+" would
            // turn into a space.
            if (encryptedData.contains("+")) {
                encryptedData = encryptedData.replaceAll("\\+", "%2B");
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        String urlNew = url+deviceid+url1;
        if(encryptedData != null){
            try {
                ByteArrayOutputStream baos = new GetRequest(urlNew, encryptedData, null).execute();
                Mybookshelf mybookshelfResponse = jParser.parserMyArticle(baos.toString());
                String nextSyncAnchor = mybookshelfResponse.getSyncAnchor();
                List<ShelfItem> bookShelfItems = mybookshelfResponse.getBooklist();
                try {
                    // Articles listed for deletion are removed before the returned ones are added.
                    // Errors anywhere in the request are only logged.
                    Set<String> articleToBeDeleted =jParser.parsearticlefordelete(baos.toString());
                    if(articleToBeDeleted.size()>0){
                        for (String id : articleToBeDeleted) {
                            storage.deleteBookshelfBook(id);
                        }

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                storage.addBookshelfBooks(bookShelfItems);
                // The anchor is only recorded; it is not sent, because the request is built
                // without it.
                if (lastSyncAnchor != null) {
                    storage.updateSetting(issueISSN,nextSyncAnchor);
                } else {
                    storage.addSetting(issueISSN,nextSyncAnchor);
                }
            }catch (Exception e) {


                e.printStackTrace();

            }
        }
    }
    @Override
    public void setDeviceId(String deviceId) {
        this.devicelocalId = deviceId;

    }

    @Override
    public String getDeviceId() {
        return devicelocalId;
    }

    @Override
    public List<ShelfItem> getArticlesBasedOnIssueId(String issueISSN, Context context) {
        return storage.getArticlesBasedOnIssueId(issueISSN, context);
    }

    @Override
    public String getUserId() {
        return settings.get(AUTH_SETTINGS);
    }

    /**
     * Lists a journal's issues through the bookshelf GET with pageCode=backIssues and stores them.
     * Returns null while a sync is in progress and the parsed list on success. If the request or
     * the parse fails before the list is assigned, it returns an empty list.
     */
    @Override
    public List<ShelfItem> getAllIssueDetails(SyncListener syncListener,String journalISSN) {
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        List<ShelfItem>issueList = new ArrayList<>();
        if (isSyncInProgress)
            return null;

        String url = host+"api/v5.0/bookshelf?deviceId=";
        String url1="&pageCode=backIssues&uid="+(String)settings.get(AUTH_SETTINGS)+"&journalId="+journalISSN;
        String lastSyncAnchor = null;
        if (storage.getSettings(journalISSN) != null) {
            lastSyncAnchor = (String) storage.getSettings(
                    journalISSN).get(
                    journalISSN);
        }

        String encryptedData="";
        String deviceid=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        // Same time-based token as getAllArticleDetails: the formatted UTC time encrypted with the
        // device id, with "+" escaped.
        try
        {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            encryptedData = AES256Key.encryptwith128(sdf.format(date), deviceid);
            if (encryptedData.contains("+")) {
                encryptedData = encryptedData.replaceAll("\\+", "%2B");
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        String urlNew = url+deviceid+url1;
        if(encryptedData != null){
            try {

                ByteArrayOutputStream baos = new GetRequest(urlNew, encryptedData, null).execute();

                Mybookshelf mybookshelfResponse = jParser.parserMyIssues(baos.toString());
                String nextSyncAnchor = mybookshelfResponse.getSyncAnchor();
                issueList = mybookshelfResponse.getBooklist();
                if(issueList !=null){
                    if(issueList.size()<=0)
                    {
                        Log.d("ISSUES", "EMPTY");
                    }else {
                        // The first item is labelled CURRENT ISSUE and the rest BACK ISSUE; for
                        // example, three items give CURRENT, BACK, BACK.
                        issueList.get(0).setProductType("CURRENT ISSUE");
                        if(issueList.size()>1) {
                            for (int i = 1; i < issueList.size(); i++) {
                                issueList.get(i).setProductType("BACK ISSUE");
                            }
                        }else{
                            Log.d("ISSUES", "No issues for this journal");
                        }
                    }
                }
                // The labelled list is stored, so the bookshelf rows keep the labels set above.
                storage.addBookshelfBooks(issueList);
                if (lastSyncAnchor != null) {
                    storage.updateSetting(journalISSN,nextSyncAnchor);
                } else {
                    storage.addSetting(journalISSN,nextSyncAnchor);
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return issueList;
    }

    /**
     * Discards its message, so the call in addToImageDownloadBasket has no effect.
     */
    private void debug(String msg){
    }
}
