/*
 * Serves as the app's single client for the book-portal server. It handles account login and
 * logout, pulls the bookshelf and categories in pages, and runs two-way sync of EPUB and PDF
 * bookmarks, highlights, notes, presentations and offline configuration. Each call builds a
 * JSONObject from local rows and a stored sync anchor, sends it with PostRequest, writes the reply
 * through the shared Controller, then saves the server's new anchor in GoogleVersionPreferences.
 * Record builders set shared empty-request flags that the sync method reads right after, so the
 * builder must run just before that check. A full shelf sync runs categories before books so that
 * book-to-category mappings can be filtered against stored categories.
 */
package com.zendanor.ioffline.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.commons.autosync.SyncListener;
import com.zendanor.ioffline.commons.autosync.SyncManager;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.dao.Storage;
import com.zendanor.ioffline.db.dao.StorageFactory;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Category;
import com.zendanor.ioffline.db.model.CategoryToBookMapping;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.OfflineConfigItem;
import com.zendanor.ioffline.db.model.PdfBookmarkItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.db.provider.SQLLiteHelper;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.pptmaker.PPTViewerActivity;
import com.zendanor.ioffline.library.libparser.LibraryResponse;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.library.main.LibraryException;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.platformapi.task.PlatformException;
import com.zendanor.ioffline.platformapi.task.PostRequest;
import com.zendanor.ioffline.sdk.dao.model.AuthSettings;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.dropbox.Dropbox;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.sdk.webservice.download.BookDownloadJobIntentService;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;
import com.zendanor.ioffline.sdk.webservice.parser.BookShelfResponse;
import com.zendanor.ioffline.sdk.webservice.parser.JSONParser;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, created by getInstance. It holds the Context, the settings map, the
 * Controller, the security module and the per-request flags, so every method below shares that
 * state and sees whatever the previous call left in the flags.
 */
public class BookstoreClient implements ServiceClient {
    /**
     * Settings key that isSignedUp looks for; only its presence in the settings map decides the
     * result, never its value.
     */
    public static final String AUTH_SETTINGS = "AuthSettings";
    protected static final String DOWNLOAD_FOLDER = Environment.getExternalStorageDirectory()
        + "/ebooks/";
    public static final String EXPORT_PPT_SUCCESS = "SUCCESS";
    public static final String DEVICE_NOT_SUPPORTED = "DEVICE DOESN'T SUPPORT PPTX";
    /**
     * Page size for bookshelf paging. Each request asks for at most 70 books, and syncBookShelf
     * advances the start index by this amount per page.
     */
    final static int DEFAULT_BOOK_SHELF_SYNC_MAX_RECORDS = 70;
    /**
     * Start index of the first bookshelf page, used whenever sendBookShelfRequest is given a null
     * start or count.
     */
    final static int DEFAULT_BOOK_SHELF_SYNC_START_INDEX = 0;
    private static final String TAG = BookstoreClient.class.getSimpleName();
    /**
     * Separator between a timestamp prefix and an account key, so each account keeps its own
     * anchor; e.g. "onlineBookmarkSyncTimeStamp" + "@" + "7" gives
     * "onlineBookmarkSyncTimeStamp@7".
     */
    public static final String EXTRA_STRING = "@";
    private static final String LAST_UPDATED_SETTINGS_KEY = "lastUpdated";
    /**
     * Preference key prefixes for the per-account sync anchors. Each gets "@" and an account key
     * appended before use, and logout resets the EPUB and PDF ones for the account being removed.
     */
    public static String ONLINE_SYNC_EPUB_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
    public static String ONLINE_SYNC_EPUB_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";
    public static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "onlinePDFBookmarkSyncTimeStamp";
    public static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "onlinePDFHilitesSyncTimeStamp";
    public static String ONLINE_SYNC_PDF_TIMESTAMP_NOTES = "onlinePDFNotesSyncTimeStamp";
    /**
     * Holds the same text as ONLINE_TIMESTAMP_PRESENTATIONS, so either name reads and writes the
     * same preference entry.
     */
    public static String ONLINE_SYNC_TIMESTAMP_PRESENTATIONS = "onlinePresentationsSyncTimeStamp";
    /**
     * Prefix for the presentations anchor. Presentation code appends "@" and either the account ID
     * or, for book types 13 and 16, the institution ID joined directly to the book's user ID.
     */
    public static String ONLINE_TIMESTAMP_PRESENTATIONS = "onlinePresentationsSyncTimeStamp";
    public static String OFFLINE_CONFIG_PREFERENCE_TIMESTAMP = "offlineConfigPreferenceTimeStamp";

    private static final int PAGE_LIMIT = 20;
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;
    // Server related constant
    private static final String SYNC_VERSION = "version";
    /**
     * Key for the version field that only createPDFOnlineJsonRequest sends, carrying the fixed
     * value held in the version field.
     */
    private static final String PARAM_VERSION = "version";
    private static final String PDF_SYNC_PARAM__APPVER = "appVer";
    /**
     * Several key constants share their text with another constant (appVer, deviceId, devId); the
     * EPUB and PDF builders each use their own name, so changing one constant does not change the
     * other builder's key.
     */
    private static final String SYNC_PARAMS_APP_VER = "appVer";
    private static final String SYNC_PARAM_LAST_UPDATED = "lastUpdated";
    private static final String PDF_SYNC_PARAM__DEVICE = "deviceId";
    private static final String SYNC_PARAM_DEVICE_ID = "deviceId";
    private static final String PDF_SYNC_PARAM__DEVID = "devId";
    private static final String SYNC_PARAM_DEV_ID = "devId";
    private static final String PDF_SYNC_PARAM__UID = "uid";
    private static final String PDF_SYNC_PARAM__LASTSYNC = "lastsynctime";
    /**
     * EPUB and presentation requests send the anchor under this camel-case key, while PDF requests
     * use the lower-case lastsynctime key; the two differ only in case.
     */
    private static final String SYNC_PARAM_LAST_SYNC = "lastSyncTime";
    private static final String PDF_SYNC_PARAM__LOCAL = "local";
    private static final String SYNC_PARAM_PAGE_CODE = "pageCode";
    private static final String SYNC_PARAM_START_INDEX = "startIndex";
    private static final String SYNC_PARAM_MAX_RECORDS = "count";
    private static final String SYNC_PARAM_LAST_SYNC2 = "lastsynctime";
    private static final String SYNC_PARAM_HIGHLIGHTS = "highlights";
    private static final String SYNC_PARAM_HIGHLIGHTS_TIMESTAMP = "timeStamp";
    /**
     * Keys of the three arrays that every offline record push carries; EPUB highlights and PDF
     * notes reuse these bookmark names for their own arrays.
     */
    private static final String SYNC_PARAM_DELETE_BOOKMARK = "deleteRecord";
    private static final String SYNC_PARAM_UPDATE_BOOKMARK = "updateRecord";
    private static final String SYNC_PARAM_INSERT_BOOKMARK = "insertRecord";
    private static final String PARAM_USERID = "userId";
    private static final String PARAM_UID = "uid";
    private static final String SYNC_PARAM_BOOKMARKS = "bookmarks";
    private static final String OFFLINE_CONFIG_BOOKID = "bookId";
    private static final String OFFLINE_CONFIG_CP_BOOKID = "cpBookId";
    private static final String PDF_SYNC_NOTES = "notes";
    private static final String PDF_SYNC_PARAM__IPC_ACCOUNT_ID = "IPCAccountId";
    private static final String PDF_SYNC_PARAM__IPCMODALBOOKID = "IPCMODALBOOKID";

    private static final String SYNC_PARAM_IPC_ACCOUNT_ID = "IPCAccountId";
    private static final String SYNC_PARAM_DATA = "data";
    private static final String SYNC_PARAM_API_KEY = "apiKey";

    // JSON Related constant
    private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";
    private static final String LOGIN_PARAMS_LOCALE = "local";
    private static final String LOGIN_PARAMS_APP_VER = "appver";
    private static final String LOGIN_PARAMS_USERNAME = "uname";
    private static final String LOGIN_PARAMS_PASSWORD = "pass";
    private static final String OFFLINE_CONFIG_PARAM_DATA = "data";
    private static final String OFFLINE_CONFIG_PARAM_MESSAGE = "message";
    /**
     * Keys read from server replies: a status of 0 marks a failed call whose text is under message
     * and whose code is under errorCode.
     */
    private static final String OFFLINE_CONFIG_PARAM_ERROR = "errorCode";
    private static final String OFFLINE_CONFIG_PARAM_STATUS = "status";

    private static final String OFFLINE_CONFIG_TIMESTAMP = "timeStamp";
    private static final String OFFLINE_CONFIG_USERID = "userId";

    /**
     * Presentation pushes and replies use the same three array keys as bookmarks, plus timeStamp
     * for the new anchor returned by the server.
     */
    private static final String PPT_INSERT_RECORD = "insertRecord";
    private static final String PPT_DELETE_RECORD = "deleteRecord";
    private static final String PPT_LAST_SYNC_TIMESTAMP = "timeStamp";
    private static final String PPT_UPDATE_RECORD = "updateRecord";
    // URI related constant
    private static final String URI_LOGIN = "/login";
    /**
     * Account-portal paths are appended after the portal URL and serverApiVersion. The /api and
     * /webcall paths below are appended directly to the portal or book server URL with no version
     * segment in between.
     */
    private static final String URI_PRODUCT = "/product";
    private static final String URI_BOOKSHELF = "/mybookshelf";
    private static final String URI_DOWNLOAD_BOOK = "/bookdownloadurl";
    private static final String URI_LOGOUT = "/deregisterdevice";
    private static final String URI_GET_CATEGORIES = "/getcategories";
    private static final String URI_SYNC_EPUB_ONLINE_BOOKMARKS =
        "/api/v2.0/epub/syncOnlineBookmarks";
    private static final String URI_SYNC_EPUB_ONLINE_HIGHLITES =
        "/api/v2.0/epub/syncOnlineHighlights";
    private static final String URI_SYNC_EPUB_OFFLINE_BOOKMARKS =
        "/api/v2.0/epub/syncOfflineBookmarks";
    private static final String URI_SYNC_EPUB_OFFLINE_HIGHLITES =
        "/api/v2.0/epub/syncOfflineHighlights";
    private static final String URI_SYNC_PDF_ONLINE_BOOKMARKS = "/webcall/synconlineuserbookmarks";
    private static final String URI_SYNC_PDF_OFFLINE_BOOKMARKS =
        "/webcall/syncofflineuserbookmarks";
    private static final String URI_SYNC_PDF_ONLINE_NOTES = "/webcall/synconlineusernotes";
    private static final String URI_SYNC_PDF_OFFLINE_NOTES = "/webcall/syncofflineusernotes";
    private static final String URI_SYNC_OFFLINE_CONFIGURATION =
        "/api/v2.0/epub/getOfflineConfiguration";
    private static final String URI_EXPORT_PRESENTATION = "/api/v2.0/epub/exportPresentation";
    private static final String URI_SYNC_ONLINE_PRESENTATIONS =
        "/api/v2.0/epub/syncOnlinePresentations";
    private static final String URI_SYNC_OFFLINE_PRESENTATIONS =
        "/api/v2.0/epub/syncOfflinePresentations";
    /**
     * Singleton set on the first getInstance call and kept for the process lifetime.
     */
    private static ServiceClient instance;
    private Storage storage;
    private Security mSecurity;
    private Controller mController;
    private Context context;
    /**
     * Starts as the contents of application.properties; login adds entries that map an account ID
     * to the encrypted user ID, and logout removes them.
     */
    private Map<String, String> settings;
    /**
     * Error holder for login and download-URL calls. During login the JSON parser writes its
     * message into this object, and the same object is thrown on failure.
     */
    private BookstoreException mGenericException;
    public BackgroundProcess mBackGroundProcess;
    private ArrayList<IpefItem> mArrayIpefFileList;
    private String serverURL;
    /**
     * Settings.Secure.ANDROID_ID, read once in init and sent as deviceId in most requests.
     */
    String androidDeviceId;
    /**
     * Base download path set by initDownoadDirectory, always ending in /ebooks/.
     */
    private String downloadDirectory;
    private HashMap<String, String> mDownloadUrlTable = null;
    String bsaServerUrl;
    AuthSettings auth;
    String serverApiVersion;
    String locale;
    /**
     * Key read from application.properties and used only to encrypt the login password.
     */
    String privatekey;
    /**
     * Default app version, replaced in init by application.version from the properties file.
     */
    private Object appVersion = "3.3.0.1";
    /**
     * Sent as version only by createPDFOnlineJsonRequest.
     */
    private Object version = "5.0.0";
    private Object local = "en";
    String pageCode;
    private EPUBManager mEpubManager;
    private GoogleVersionPreferences mVersionPreferences;
    private JSONParser jsonParser;
    private boolean isSyncInProgress;
    public String username;
    private String devicelocalId;

    /**
     * Set by the bookmark record builders when the insert, update and delete arrays are all empty;
     * the offline bookmark syncs read it right after building to skip the POST.
     */
    private boolean isBookmarkEmptyRequest;
    private Object lock = new Object();
    private boolean isFirstPageSynched;
    private Dropbox mDropbox;
    /**
     * Same role for EPUB highlights and PDF notes; set by createHighlightRequest and
     * createNotesPDFRequest and read by the matching offline sync.
     */
    private boolean isHighlightEmptyRequest;
    /**
     * Set by both presentation record builders when nothing needs sending; read by
     * syncOfflinePresentations right after building.
     */
    private boolean isPresentationRequest;
    private SelectionType mSelectionType;

    /**
     * Picks which stored anchor getEPUBTimeStamp and getPDFTimeStamp read; a type they have no
     * case for yields a null anchor.
     */
    private enum SelectionType {
      ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES, OFFLINE_PDF_BOOKMARK, ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES, OFFLINE_PDF_NOTES, ONLINE_PRESENTATIONS, OFFLINE_PRESENTATIONS, NONE
    }

    public enum RequestType {
        INSERT, UPDATE, DELETE, NONE
    }

    /**
     * Broadcast after each bookshelf page and after logout so listening screens reload.
     */
    public Intent refreshIntent = new Intent("com.zendanor.ioffline.REFRESH_UI");

    /**
     * Wires storage, the security module and the Controller, then loads settings. mController must
     * exist before init runs, because init hands the loaded settings to it, and init must run
     * before the download directory and request fields are used. Ends by registering sync tasks
     * with SyncManager.
     */
    private BookstoreClient(Context context) {
      this.context = context;
      storage = StorageFactory.getInstance(context).getStorage();
      mSecurity = SecurityProvider.getSecurityModule(context, 0);
      mController = DBControllerFactory.getDBController(2, context);
      ThumbnailManager.setCacheMemory(context);
      jsonParser = new JSONParser();
      init();
      initDownoadDirectory("");
      mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
      SyncManager.getInstance().addSyncTasks(context, 0);
    }

    /**
     * Returns the settings parsed from the last successful login; null until a login succeeds.
     */
    public AuthSettings getAuthSettings() {
      return auth;
    }

    /* Factory method to create instances of Service client */
    public static ServiceClient getInstance(Context context) {
      // Only the first Context is kept; later callers get the same instance whatever Context they
      // pass.
      if (instance == null) {
        instance = new BookstoreClient(context);
      }
      return instance;
    }

    /**
     * Reads application.properties from assets into a fresh settings map and copies it to the
     * Controller, then caches device ID, app version, locale, API version, encryption key and page
     * code. A missing or unreadable file is only logged, leaving the map empty, so those cached
     * fields become null.
     */
    @Override
    public void init() {
      settings = new HashMap<String, String>();
      try {
        InputStream inputStream = context.getAssets().open("application.properties");
        Properties properties = new Properties();
        properties.load(inputStream);

        // Every property is copied as a string pair; Properties is already keyed, so duplicate
        // keys cannot reach the map.
        for (final Object key : properties.keySet()) {
          settings.put((String) key, properties.getProperty((String) key));
        }
        mController.addSettings(settings);

      } catch (IOException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ " + ":IOException 366 " + e.getMessage());
      }
      String LogLevel = settings.get("app.log.level");

      // ANDROID_ID is read here once and reused by every request builder.
      androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      appVersion = settings.get("application.version");
      locale = settings.get("application.locale");
      serverApiVersion = settings.get("server.api.version");
      privatekey = settings.get("application.privatekey");
      pageCode = settings.get("server.page.code");
    }

    private void debug(String string) {
      Log.i(TAG, "debug------ " + string);

    }

    @Override
    public boolean isSignedUp() {
      return settings.get(AUTH_SETTINGS) != null;
    }

    /*
     * @for deleting directory and its files and sub directory under it
     */
    /*
     *
     * @return delete file and sub directory deleted or not sub directory deleted or not
     */
    public static boolean delete(File f) {
        // Walks depth-first through directories and deletes every plain file, ANDing each result
        // into success, so one failed child makes the whole call return false. A path that does
        // not exist is logged and returns false.
        if (f.exists()) {
            boolean success = true;
            // either file or an empty directory
            if (f.isDirectory()) {
                // delete children
                for (File child : f.listFiles()) {
                    // Children are handled before the parent's own check, so a directory's
                    // contents are visited first.
                    success &= delete(child);
                }
            }
            if (f.isFile()) {
                success &= f.delete();
            }

            if (!success) {
                Log.e(TAG, "Delete failed;");
            }
            return success;
        } else {
            Log.e(TAG, "File does not exist.");
            return false;
        }

    }

    @Override
    public BookItem getBookItem(String ipefPath) {
      // Reads the book row straight from Storage, keyed by the ipef path.
      return storage.getBookItemFromBooksTable(ipefPath);
    }

    @Override
    public Map<String, String> getSetting() {
      return settings;
    }

    @Override
    public Controller getController() {
      return mController;
    }

    /*
     * @pass portal user name and password
     * @pass account info
     * @handle response for user login
     */

    @Override
    public String login(String userName, String password, Account accountsItem)
        throws BookstoreException {
      // Returns null on success and also when either credential is blank, since blank input skips
      // the request entirely. When the reply cannot be parsed into AuthSettings, returns the error
      // text the parser left in mGenericException. Any exception, including a request-building
      // failure, is copied into mGenericException and thrown.
      try {
      // Creates the ief folder for this account before anything else; an empty account name only
      // resets the base path.
      initDownoadDirectory(accountsItem.getAccountName());
      // A fresh holder per call, so an earlier login's message is not carried into this one.
      mGenericException = new BookstoreException("No Error");

      if (StringUtil.isNotBlank(userName) && StringUtil.isNotBlank(password)) {

        // The portal URL comes from the account, so each account may point at a different server.
        String remainingURL = accountsItem.getPortalUrl();
        JSONObject loginRequest = getJSONLoginRequest(userName, password);
        // the request carries the password, so only its presence is logged
        Log.e("login", "Login Problem i/p json object " + (loginRequest != null));

        ByteArrayOutputStream responseStream;
        if (loginRequest != null) {
          // Endpoint is portal URL + serverApiVersion + /login.
          PostRequest postRequest = new PostRequest(remainingURL + serverApiVersion + URI_LOGIN, loginRequest,
              null);
          Log.e("login", "Login Problem url " + remainingURL + serverApiVersion + URI_LOGIN);

          responseStream = postRequest.execute();
        } else {
          responseStream = null;
        }

        if (responseStream != null) {

          // The parser fills mGenericException when it cannot build AuthSettings; a null result
          // ends the call with that message instead of an exception.
          auth = jsonParser.parseLoginResponse(responseStream.toString(), mGenericException);
          if (auth == null) {
            return mGenericException.getErrorMessage();
          }

          // Only the encrypted user ID is stored in settings and on the account, while the
          // Controller setting gets the plain ID.
          String uid = mSecurity.encryptUserId(auth.getuId());

          String tenantsId = auth.getTenantId();
          String sitesId = auth.getSiteId();
          // Keyed by account ID, so logout can remove the entry with the same key.
          settings.put(accountsItem.getAccountId(), uid);
          mController.updateSetting(accountsItem.getAccountId(), auth.getuId());
          accountsItem.setUserName(userName);
          accountsItem.setUserId(uid);
          accountsItem.setLoggedIn(true);
          // Sync status 0 here; syncBookShelf sets it to 1 after a completed shelf pull.
          accountsItem.setSyncStatus(0);
          accountsItem.setTenantId(tenantsId);
          accountsItem.setSiteId(sitesId);
          // The account row is written before updateAccountsStas, which updates the insights
          // columns of that same row by account ID.
          mController.updateAccountsTable(accountsItem);
          updateAccountsStas(accountsItem);

          /*Adding event to AWS Insight Tool*/
          createStatsLogin("Shelf", accountsItem.getAccountId()+"_isaccountID", auth.getuId().toString());
        }
      }
      } catch (Exception e) {
        // JSON, network and parsing failures all end here.
        e.printStackTrace();
        Log.e(TAG, "EXCEPTION------ :" + " 551 " + e.getMessage());
        if (mGenericException != null) {
          mGenericException.setErrorMessage(e.getMessage());
          throw mGenericException;
        }
      }
      return null;
    }

    /*
     * @logout method
     */

    @Override
    public void logout(Account account) throws BookstoreException {
      // Deregisters with the server first; local cleanup runs only when the server confirms, so a
      // rejected call leaves the account logged in with its books. An exception from deRegister
      // propagates as BookstoreException and skips the finish log.
      Logger.FlURRY_INFO("StartLogoutEvent", "Logout started " + account.getAccountName()); 
      if (deRegister(account.getPortalUrl(), account)) {
        // The analytics event needs the decrypted user ID, so it is recorded before
        // setUserId(null) clears it.
        createStatsLogOut("Shelf", account.getAccountId()+"_isaccountID", mSecurity.decryptUserId(account.getUserId().toString()));
        account.setLoggedIn(false);
        account.setUserId(null);
        account.setUserName(null);
        mController.updateAccountsTable(account);
        // Drops the encrypted-ID entry that login stored under the account ID.
        settings.remove(account.getAccountId());
        // Removes the account's book folder, then the book rows and category mappings, and passes
        // the account to BookDownloadJobIntentService with a true flag.
        deleteFiles(Utility.getBooksPathForAccount(account.getAccountId(), context));
        mController.getBookItemsByAccount(account);
        mController.deleteAllBooksForAccountFromBooksTable(account.getAccountId());
        BookDownloadJobIntentService.updateBookDownloadTask(true, account.getAccountId());
        // Resets the EPUB highlight and PDF notes anchors to "0" for this account; the PDF notes
        // key is written through the highlights setter.
        mVersionPreferences.setOnlineHilitesTimestamp(
            ONLINE_SYNC_EPUB_TIMESTAMP_HIGHLIGHTES + BookstoreClient.EXTRA_STRING
                + account.getAccountId(),
            "0"); // this is for epub
        mVersionPreferences.setOnlineHilitesTimestamp(
                ONLINE_SYNC_PDF_TIMESTAMP_NOTES + BookstoreClient.EXTRA_STRING
                        + account.getAccountId(),
                "0"); // this is for pdf
        // Same reset to "0" for the EPUB and PDF bookmark anchors of this account.
        mVersionPreferences.setOnlineBookmarkTimestamp(
            ONLINE_SYNC_EPUB_TIMESTAMP_BOOKMARK + EXTRA_STRING + account.getAccountId(),
            "0"); // this is for epub
        mVersionPreferences.setOnlineBookmarkTimestamp(
                ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING + account.getAccountId(),
                "0"); // this is for pdf
        // The presentations anchor is written as null rather than "0".
        mVersionPreferences.setOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@"
            + account.getAccountId(), null);
        mController.deleteMappingsForAccountFromCategoryToBook(account.getAccountId());
        // A global broadcast, unlike the local broadcasts used for presentation and config
        // results.
        context.sendBroadcast(refreshIntent);
      }
        Logger.FlURRY_INFO("FinishLogoutEvent", "Logout end " + account.getAccountName());
    }

    /**
     * Points downloadDirectory at the app's external files dir plus /ebooks/ and, for a non-empty
     * account name, makes sure an ief folder exists inside it; e.g. name "Main" creates
     * .../ebooks/ief while downloadDirectory stays .../ebooks/.
     */
    private void initDownoadDirectory(String acountName) {

      String mDownloadDirectoryPath = context.getExternalFilesDir(null) + "/ebooks/";
      if (acountName != null && !acountName.equalsIgnoreCase("")) {
        File downloadDirectory = new File(mDownloadDirectoryPath + "ief");
        if (downloadDirectory.exists() == false) {
          downloadDirectory.mkdirs();
        }

      }

      downloadDirectory = mDownloadDirectoryPath;

    }

    /*
     * @deleting files from device
     */
    private void deleteFiles(String folderPath) {
      File path = new File(folderPath);
      // Nothing happens when the folder is absent.
      if (path.exists()) {
        String deleteCmd = "rm -r " + folderPath;
        Runtime runtime = Runtime.getRuntime();
        try {
          runtime.exec(deleteCmd);
        } catch (IOException e) {
          e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ " + ":IOException 628 " + e.getMessage());
        }
      }
    }

    /**
     * Builds the login body: device ID, locale, app version, the trimmed user name, and the
     * trimmed password encrypted with privatekey and trimmed again. A JSONException becomes a
     * BookstoreException carrying its message.
     */
    private JSONObject getJSONLoginRequest(String userName, String password)
        throws BookstoreException {


      JSONObject jsonRequest;
      try {
        jsonRequest = new JSONObject();
        jsonRequest.put(LOGIN_PARAMS_DEVICE_ID, androidDeviceId);
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(LOGIN_PARAMS_APP_VER, appVersion);
          // login checks both strings are non-blank before calling, so trim() here never meets
          // null on that path.
          jsonRequest.put(LOGIN_PARAMS_USERNAME, userName.trim());
          String pass = password;
          jsonRequest.put(LOGIN_PARAMS_PASSWORD,
              EncryptionTool.encryptStringData(pass.trim(), privatekey).trim());

        return jsonRequest;
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "EXCEPTION------ :" + "JSONException 678 " + e.getMessage());

        throw new BookstoreException(e.getMessage());
      }
    }

    /*
     * @Deregister the user from server
     */
    private boolean deRegister(String remainingURL, Account account) throws BookstoreException {
      // Posts the logout body to portal + serverApiVersion + /deregisterdevice and returns the
      // parser's verdict. Every failure is wrapped as BookstoreException, so logout sees a single
      // exception type.
      try {
        PostRequest postRequest = new PostRequest(remainingURL + serverApiVersion + URI_LOGOUT,
            getJSONLogoutRequest(account), null);

        ByteArrayOutputStream responseStr = postRequest.execute();
        boolean result = jsonParser.parseLogoutResponse(responseStr.toString());
        return result;
      } catch (Exception e) {
        e.printStackTrace();

        Log.e(TAG, "EXCEPTION------ :" + " 695 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }
    }

    /**
     * Logout body: the decrypted user ID plus the same device ID, locale and app version the login
     * sent.
     */
    private JSONObject getJSONLogoutRequest(Account account) throws BookstoreException {

      JSONObject jsonRequest;
      try {
        jsonRequest = new JSONObject();
        jsonRequest.put(PARAM_UID, mSecurity.decryptUserId(account.getUserId()));
        jsonRequest.put(LOGIN_PARAMS_DEVICE_ID, androidDeviceId);
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(LOGIN_PARAMS_APP_VER, appVersion);
        return jsonRequest;
      } catch (JSONException e) {
        e.printStackTrace();

        Log.e(TAG, "EXCEPTION------ :" + "JSONException 719 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }
    }

    /*
     * @Fetch book categories for particular account
     */
    private void syncCategories(Account account, SyncListener listener) throws BookstoreException {
      // Requests the category list from the account's portal, takes the parser's sorted list, and
      // stores it only when non-empty, so an empty reply keeps the old categories. JSON and
      // network errors both surface as "Server Error".
      try {
        String s = account.getPortalUrl();
        String endpointURL = s + serverApiVersion + URI_GET_CATEGORIES;

        JSONObject jsonRequest;

        jsonRequest = new JSONObject();
        jsonRequest.put(LOGIN_PARAMS_DEVICE_ID, androidDeviceId);
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(SYNC_PARAM_PAGE_CODE, pageCode);
        jsonRequest.put(LOGIN_PARAMS_APP_VER, appVersion);

        Log.e(TAG, "categories" + "------" + ":" + "Request json =" + jsonRequest.toString());
        Log.e(TAG, "categories" + "------" + ":" + "Request url =" + endpointURL);
        PostRequest postRequest = new PostRequest(endpointURL, jsonRequest, null);

        ByteArrayOutputStream responseStream = postRequest.execute();
        Log.e(TAG, "categories" + "------" + ":" + "Request response =" + responseStream.toString());
        List<Category> categoryList =
            jsonParser.parseCategoriesResponse(responseStream.toString(), account.getAccountId())
                .getSortedCategories();

        if (null != categoryList && categoryList.size() > 0) {
          mController.addCategoriesToCategoriesTable(categoryList, account.getAccountId());
        }
      } catch (JSONException e) {
        e.printStackTrace();

        Log.e(TAG, "EXCEPTION------ :" + "JSONException 756 " + e.getMessage());

        throw new BookstoreException("Server Error");
      } catch (PlatformException e) {
        e.printStackTrace();

        Log.e(TAG, "EXCEPTION------ :" + "PlatformException 761 " + e.getMessage());

        throw new BookstoreException("Server Error");
      }

    }

    /*
     * @interface for fetch bookshelf based from server
     */
    @Override
    public void syncBookShelf(Account account, SyncListener listener, boolean isBatch) throws BookstoreException {
      // Pulls the whole bookshelf in pages of 70. The first request uses the defaults; if the
      // server reports more than 70 records, further pages start at 70, 140 and so on until the
      // start passes the latest total. E.g. a total of 150 gives requests at 0, 70 and 140. A
      // total of 0 or -1 means no extra pages.
      try {
        BookShelfResponse bookShelfResponse =
            sendBookShelfRequest(account, null, null, isBatch);
        int totalRecords = bookShelfResponse.getTotalRecords();
        // Only a total above 70 triggers extra pages; a total of exactly 70 is satisfied by the
        // first request.
        if (totalRecords != 0 && totalRecords != -1
            && totalRecords - DEFAULT_BOOK_SHELF_SYNC_MAX_RECORDS > 0) {
          for (int start = DEFAULT_BOOK_SHELF_SYNC_MAX_RECORDS; start < totalRecords;
               start += DEFAULT_BOOK_SHELF_SYNC_MAX_RECORDS) {
            bookShelfResponse = sendBookShelfRequest(account, start,
                DEFAULT_BOOK_SHELF_SYNC_MAX_RECORDS, isBatch);
            // The bound is re-read from each page, so a total that changes mid-sync shortens or
            // lengthens the loop.
            totalRecords = bookShelfResponse.getTotalRecords();
            // Progress reports 70 per extra page whatever the page actually held, and nothing is
            // reported for the first page.
            if (null != listener) {
              listener.onSyncProgress(account, DEFAULT_BOOK_SHELF_SYNC_MAX_RECORDS);
            }
          }
        }
        // The anchor comes from the last page only. It is stored on the account, in preferences
        // under "lastUpdated" + account ID (e.g. "lastUpdated7"), and as a date for that account.
        if (null != bookShelfResponse) {
          String lastUpdated = bookShelfResponse.getSyncAnchor();
          String sLastUpdatedKey = SYNC_PARAM_LAST_UPDATED + account.getAccountId();
          account.setLastUpdated(lastUpdated);
          // Status 1 marks a finished shelf pull; login resets it to 0.
          account.setSyncStatus(1);
          mController.updateAccountsTable(account);
          mVersionPreferences.setLastTimeStamp(sLastUpdatedKey, lastUpdated);
          mVersionPreferences.setDateFromTimestamp(account.getAccountId(), lastUpdated);
        }

      } catch (JSONException e) {
        e.printStackTrace();

        Log.e(TAG, "EXCEPTION------ :" + "JSONException 824 " + e.getMessage());

        throw new BookstoreException("Server Error");
      } catch (PlatformException e) {
        e.printStackTrace();

        Log.e(TAG, "EXCEPTION------ :" + "PlatformException 830 " + e.getMessage());

        throw new BookstoreException("Server Error");
      }

    }

    /**
     * Fetches one bookshelf page and applies it at once: books are stored, removed books are
     * unmapped and deleted, additional info rows are added, and category mappings are stored. Both
     * paging values must be non-null to be used; otherwise start 0 and count 70 go out. Sends the
     * refresh broadcast after every page.
     */
    @Override
    public BookShelfResponse sendBookShelfRequest(Account account, Integer startIndex,
                                                  Integer maxRecords, boolean isBatch)
        throws BookstoreException, PlatformException, JSONException {
      String endpointURL;
      endpointURL = account.getPortalUrl() + serverApiVersion + URI_BOOKSHELF;

      JSONObject jsonRequest;
      if (startIndex != null && maxRecords != null) {
        jsonRequest = getJSONBookShelfRequest(account, startIndex, maxRecords, isBatch);
      } else {
        jsonRequest =
            getJSONBookShelfRequest(account, DEFAULT_BOOK_SHELF_SYNC_START_INDEX,
                DEFAULT_BOOK_SHELF_SYNC_MAX_RECORDS, isBatch);
      }

      PostRequest postRequest = new PostRequest(endpointURL, jsonRequest, null);
      ByteArrayOutputStream responseStream = postRequest.execute();
      String jsonResponse = responseStream.toString();

      BookShelfResponse bookShelfResponse =
          jsonParser.parseBookShelfResponse(jsonResponse, account);
      List<BookItem> bookList = bookShelfResponse.getBookItemList();
      mController.addBooksToBooksTable(bookList);

      if (bookShelfResponse.getDeletedBookList().size() > 0) {
        // Removed books are unmapped from the shelf named ALL BOOKS; that shelf is looked up once
        // per page, not once per book.
        Shelf shelf = mController.getShelfByShelfName("ALL BOOKS");
        for (String bookId : bookShelfResponse.getDeletedBookList()) {
          ShelfToBookMapping shelfToBookMapping =
              new ShelfToBookMapping(shelf.getShelfId(), bookId);
          mController.getBookItemFromBooksTable(bookId);
          // The shelf mapping row is removed before the book row itself.
          mController.deleteMappingFromShelfToBookTable(shelfToBookMapping);
          mController.deleteBookFromBooksTable(bookId);
        }
      }
      for (AdditionalInfoItem info : bookShelfResponse.getAdditionalInfoList()) {
        mController.addAdditionalInfoItem(info);
      }
      List<CategoryToBookMapping> mapping = bookShelfResponse.getCategoryToBookMappingList();
      List<CategoryToBookMapping> removeMapping = new ArrayList<>();
      List<Category> allCategory =
          mController.getCategoriesByAccountId(account.getAccountId());
      // Category IDs already stored for this account; categories must be synced before the shelf,
      // or this filter drops their mappings.
      List<Integer> allCategoryIds = new ArrayList<>();
      for (Category cat : allCategory) {
        allCategoryIds.add(cat.getCategoryId());
      }
      // drop mappings whose category is unknown for this account
      for (CategoryToBookMapping cat : mapping) {
        if (!allCategoryIds.contains(cat.getCategoryId())) {
          removeMapping.add(cat);
        }
      }
      // Removal runs as a second pass so the mapping list is not changed while it is being
      // iterated.
      for (CategoryToBookMapping cat : removeMapping) {
        mapping.remove(cat);
      }
      mController.addMappingsToCategoryToBookTable(mapping);
      bookShelfResponse.getTotalRecords();
      context.sendBroadcast(refreshIntent);
      return bookShelfResponse;
    }

    /*
     * @pass user request with userID,accountID
     * @generate the request need to send for bookshelf
     */


    private JSONObject getJSONBookShelfRequest(Account account, Integer startIndex,
                                               Integer maxRecords, boolean isBatch)
        throws BookstoreException {


      // Builds one page request. lastUpdated is sent only when isBatch is true and the account
      // already has an anchor, so a first sync or a non-batch call asks for everything. Start and
      // count are added only when non-null.
      JSONObject jsonRequest;
      String lastUpdated = account.getLastUpdated();
      try {
        jsonRequest = new JSONObject();
        // The server gets the plain user ID, decrypted from the account.
        jsonRequest.put(PARAM_UID, mSecurity.decryptUserId(account.getUserId()));
        if (startIndex != null) {
          jsonRequest.put(SYNC_PARAM_START_INDEX, startIndex);
        }
        jsonRequest.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
        if (null != lastUpdated && isBatch) {
          jsonRequest.put(SYNC_PARAM_LAST_UPDATED, lastUpdated);
        }
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        if (maxRecords != null) {
          jsonRequest.put(SYNC_PARAM_MAX_RECORDS, maxRecords);
        }
        jsonRequest.put(SYNC_PARAM_PAGE_CODE, pageCode);
        jsonRequest.put(LOGIN_PARAMS_APP_VER, appVersion);
        // versionName of the installed package; if the lookup fails the request still goes out
        // without it.
        try {
          jsonRequest.put("version", context.getPackageManager()
              .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();

          Log.e(TAG, "EXCEPTION------ :" + "NameNotFoundException 953 " + e.getMessage());
        }
        return jsonRequest;
      } catch (JSONException e) {
        e.printStackTrace();

        Log.e(TAG, "EXCEPTION------ :" + "JSONException 959 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }


    }

    /*
     * @Syncronise online and offline sync for book marks and highlights
     */
    @Override
    public void syncOfflineServices(BookItem book, int shelfCategoryNoneActivity) {
      // Starts a thread that syncs one book's selections; the lock covers only starting that
      // thread, not the sync work. The int picks EPUB, PDF or EPUB3 handling (20, 21, 22).
      synchronized (this) {
        new SyncOfflineBookmarkAndHighlightsThread(book, shelfCategoryNoneActivity).start();
      }

    }

    @Override
    public void doEpubPresentationsSync(Account account, BookItem bookItem, int positionOfPresentationMenu) {
      // Runs online then offline presentation sync for one book on a new thread; the int is only
      // stored in the runnable.
      new Thread(new SyncWholePresentations(account, bookItem, positionOfPresentationMenu)).start();
    }

    @Override
    public void doPresentationExport(Account account, BookItem bookItem, PresentationItem presentationItem, boolean b, String actionIntent) {
      // Exports one presentation on a new thread; results reach the caller as a local broadcast to
      // actionIntent.
      new Thread(new ExportPresentation(account, bookItem, presentationItem, b, actionIntent)).start();
    }

    @Override
    public void doSyncAndExportPresentations(final Account account, final BookItem bookItem, final PresentationItem presentationItem, final boolean b, final int requestType, final String actionIntent) {
      // Both runnables are invoked with run() on one thread, so the export starts only after both
      // presentation sync passes finish and can use the IDs they stored.
      new Thread() {
        @Override
        public void run() {
          new SyncWholePresentations(account, bookItem, requestType).run();
          new ExportPresentation(account, bookItem, presentationItem, b, actionIntent).run();
        }
      }.start();
    }

    /**
     * Asks the server to export a presentation and hands the reply to
     * parsePresentationsJSONResult, which downloads a returned file URL and reports through a
     * local broadcast. For book types 13 and 16 the account ID is the institution ID joined
     * straight to the book's user ID, e.g. "45" and "9" give "459"; other books use their account
     * ID and the decrypted account user ID. JSON and network errors are only logged, so no
     * broadcast follows them.
     */
    public void doExportPresentation(final Account account, final BookItem bookItem, final PresentationItem pptInfoItem, final boolean isFromImages, final String actionIntent) {
      JSONObject jsonRequest = new JSONObject();
      try {
        jsonRequest.put("presentationId", pptInfoItem.getPresentationId());
        if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16) {

          jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, bookItem.getInstitutionID() + (bookItem.getUserId()));
          jsonRequest.put(PARAM_USERID, bookItem.getUserId());
          // The presentations anchor key uses that same joined ID after "@", e.g.
          // "onlinePresentationsSyncTimeStamp@459".
          jsonRequest.put(SYNC_PARAM_LAST_SYNC, mVersionPreferences.getOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookItem.getInstitutionID() + (bookItem.getUserId())));

        } else {
          jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, bookItem.getAccountId());
          jsonRequest.put(PARAM_USERID, mSecurity.decryptUserId(account.getUserId()));
          jsonRequest.put(SYNC_PARAM_LAST_SYNC, mVersionPreferences.getOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookItem.getAccountId()));
        }

        String url = getPortalUrl(account, bookItem);
        PostRequest postRequest = new PostRequest(url + URI_EXPORT_PRESENTATION, jsonRequest, null);
        ByteArrayOutputStream responseStream = postRequest.execute();
        parsePresentationsJSONResult(responseStream.toString(), pptInfoItem, account, bookItem, actionIntent);

      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1290 " + e.getMessage());
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1293 " + e.getMessage());
      }
    }

    @Override
    public void syncOfflineConfiguration(Account account, BookItem bookItem, int requestType, String actionIntent) {
      // Runs OfflineConfigSync on a new thread; doOfflineConfigSync shows how requestType shapes
      // the body.
      new Thread(new OfflineConfigSync(account, bookItem, requestType, actionIntent)).start();
    }

    /**
     * Runnable wrapper that keeps the config request off the caller's thread; any exception is
     * logged and dropped.
     */
    public class OfflineConfigSync implements Runnable {
      private Account account;
      private BookItem bookItem;
      private int requestType;
      private String actionIntent;

      public OfflineConfigSync(Account account, BookItem bookItem, int requestType, String actionIntent) {
        this.account = account;
        this.bookItem = bookItem;
        this.requestType = requestType;
        this.actionIntent = actionIntent;
      }

      @Override
      public void run() {
        try {
          doOfflineConfigSync(account, bookItem, requestType, actionIntent);
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION------ :" + " 1377 " + e.getMessage());
        }
      }
    }

    /**
     * Runnable wrapper around doExportPresentation, used alone or after SyncWholePresentations.
     */
    public class ExportPresentation implements Runnable {
      private Account account;
      private BookItem bookItem;
      private PresentationItem pptInfoItem;
      private boolean isFromImages;
      private String actionIntent;

      public ExportPresentation(Account account, BookItem bookItem, PresentationItem pptInfoItem, boolean isFromImages, String actionIntent) {
        this.account = account;
        this.bookItem = bookItem;
        this.isFromImages = isFromImages;
        this.pptInfoItem = pptInfoItem;
        this.actionIntent = actionIntent;
      }

      @Override
      public void run() {
        doExportPresentation(account, bookItem, pptInfoItem, isFromImages, actionIntent);
      }
    }


    /**
     * Fetches per-book presentation and image-download switches. requestType 6 sends the book ID
     * part before the first "_" (e.g. "1234_7" gives "1234") with the book's user ID, and uses the
     * joined institution and user ID as account ID. requestType 9 sends the decrypted account user
     * ID and uses the account ID. Any other value sends an empty body with a null account ID.
     */
    private void doOfflineConfigSync(final Account account, final BookItem bookItem, final int requestType, final String actionIntent) {
      JSONObject jsonRequest = new JSONObject();
      // Same host rules as getPortalUrl, without the logging.
      String url = getConfigPortalURL(account, bookItem);
      try {
        String accountId = null;
        if (requestType == 6) {

          jsonRequest.put(OFFLINE_CONFIG_BOOKID, bookItem.getBookId().split("_")[0]);
          jsonRequest.put(OFFLINE_CONFIG_USERID, bookItem.getUserId());
          accountId = bookItem.getInstitutionID() + (bookItem.getUserId());

        } else if (requestType == 9) {

          jsonRequest.put(OFFLINE_CONFIG_USERID, mSecurity.decryptUserId(account.getUserId()));
          accountId = account.getAccountId();
        }

        PostRequest postRequest = new PostRequest(url + URI_SYNC_OFFLINE_CONFIGURATION, jsonRequest, null);
        ByteArrayOutputStream responseStream = postRequest.execute();
        parseOfflineConfigResponse(responseStream.toString(), account, bookItem, requestType, accountId, actionIntent);

      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1424 " + e.getMessage());
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1427 " + e.getMessage());
      }
    }

    /**
     * A status of 0, which optInt also returns when the field is missing, sends the server message
     * in a local broadcast to actionIntent under the actionIntent key. Otherwise an array under
     * data replaces the stored config rows; a data value of any other type leaves the table as it
     * was.
     */
    private void parseOfflineConfigResponse(String responseStr, Account account, BookItem bookItem, int requestType, String accountId, String actionIntent) {
      try {
        JSONObject response = new JSONObject(responseStr);
        String errorCode = response.optString(OFFLINE_CONFIG_PARAM_ERROR);
        String message = response.optString(OFFLINE_CONFIG_PARAM_MESSAGE);
        if (response.optInt(OFFLINE_CONFIG_PARAM_STATUS) == 0) {
            Log.e(TAG, "OfflineConfigSync------ ONLINE 1440" + " " + errorCode + " -- " + message);
          // The intent action is the package name and its class is set to actionIntent, so only
          // that receiver class is addressed.
          Intent updateErrorResponse = new Intent(context.getPackageName());
          updateErrorResponse.setClassName(context, actionIntent);
          updateErrorResponse.putExtra(actionIntent, message);
          LocalBroadcastManager.getInstance(context).sendBroadcast(updateErrorResponse);
        } else {
          if (response.opt(OFFLINE_CONFIG_PARAM_DATA) instanceof JSONArray) {
            JSONArray data = response.optJSONArray(OFFLINE_CONFIG_PARAM_DATA);
            // clear the table before inserting the fresh configuration
            mController.queryOfflineConfigTable(null, null, null, 4);

            for (int i = 0; data != null && i < data.length(); i++) {
              JSONObject record = data.getJSONObject(i);
              OfflineConfigItem offlineConfigItem = new OfflineConfigItem();
              String damsId = record.optString(OFFLINE_CONFIG_BOOKID);
              // Missing flags read as 0.
              int pptEnabled = record.optInt("pptEnabled");
              int imageEnabled = record.optInt("imageDownloadEnabled");
              offlineConfigItem.setAccountId(accountId);
              // For requestType 6 the suffix "_7" is appended, so "1234" is stored as "1234_7";
              // other types keep the ID exactly as sent.
              if (requestType == 6)
                offlineConfigItem.setBookId(damsId + "_7");
              else
                offlineConfigItem.setBookId(damsId);

              offlineConfigItem.setPresentationEnabled(pptEnabled);
              offlineConfigItem.setImageDownloadEnabled(imageEnabled);
              // Each item is written with its own Controller call, after the account ID from the
              // request has been attached.
              mController.queryOfflineConfigTable(null, null, offlineConfigItem, 1);

            }

          }
        }
      } catch (JSONException e) {
          Log.e(TAG, "Exception ------" + "JSONException" + " 1502 " + e.getMessage());
        e.printStackTrace();
      } catch (Exception e) {
          Log.e(TAG, "Exception ------" + "1505 " + e.getMessage());
        e.printStackTrace();
      }
    }

    /*
 * Syncronise both online and offline sync for presentations
 */
    public class SyncWholePresentations implements Runnable {
      private Account account;
      private BookItem bookItem;
      private int positionOfPresentationMenu;


      public SyncWholePresentations(Account account, BookItem bookItem, int positionOfPresentationMenu) {
        this.account = account;
        this.bookItem = bookItem;
        this.positionOfPresentationMenu = positionOfPresentationMenu;
      }

      /**
       * Pulls server changes first and then pushes local ones, so the offline pass sees the IDs
       * and anchor the online pass stored. An exception in the online pass skips the offline pass.
       */
      @Override
      public void run() {
        try {
          doOnlinePresentationsSync(account, bookItem);
          doOfflinePresentationsSync(account, bookItem);
        } catch (Exception e) {
          e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ :" + "BookstoreException 1282 " + e.getMessage());
        }
      }
    }

    /**
     * Asks the server for presentation changes since the stored anchor and applies them through
     * parsePresentationsJSONResultOnline. The account ID, user ID and anchor key follow the same
     * book-type rule as doExportPresentation; devId is the constant "3". Failures are only logged.
     */
    public void doOnlinePresentationsSync(Account account, BookItem bookitem) {
      JSONObject jsonRequest = new JSONObject();
      try {
        if (bookitem.getBookType() == 13 || bookitem.getBookType() == 16) {

          jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, bookitem.getInstitutionID() + (bookitem.getUserId()));
          jsonRequest.put(PARAM_USERID, bookitem.getUserId());
          jsonRequest.put(SYNC_PARAM_LAST_SYNC, mVersionPreferences.getOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookitem.getInstitutionID() + (bookitem.getUserId())));

        } else {
          jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, bookitem.getAccountId());
          jsonRequest.put(PARAM_USERID, mSecurity.decryptUserId(account.getUserId()));
          jsonRequest.put(SYNC_PARAM_LAST_SYNC, mVersionPreferences.getOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookitem.getAccountId()));
        }

        jsonRequest.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
        jsonRequest.put(SYNC_PARAM_DEV_ID, "3");
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(SYNC_PARAMS_APP_VER, appVersion);


        String url = getPortalUrl(account, bookitem);
        PostRequest postRequest = new PostRequest(url + URI_SYNC_ONLINE_PRESENTATIONS, jsonRequest, null);
        ByteArrayOutputStream responseStream = postRequest.execute();
        parsePresentationsJSONResultOnline(responseStream.toString(), null, account, bookitem);

      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1314 " + e.getMessage());
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1317 " + e.getMessage());

      }
    }

    /*
 * creates Offline sync request
 */
    public void doOfflinePresentationsSync(Account account, BookItem bookItem) {
      // Pushes local presentation changes and feeds the reply to parsePresentationsJSONResult with
      // no presentation item and an empty action string.
      try {
        JSONObject jsonRequest = doOfflinePresentationsRequest(account, bookItem, SelectionType.OFFLINE_PRESENTATIONS);
        String url = getPortalUrl(account, bookItem);
        PostRequest postRequest = new PostRequest(url + URI_SYNC_OFFLINE_PRESENTATIONS, jsonRequest, null);
        ByteArrayOutputStream responseStream = postRequest.execute();
        parsePresentationsJSONResult(responseStream.toString(), null, account, bookItem, "");
      } catch (BookstoreException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1334 " + e.getMessage());
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1338 " + e.getMessage());
      }
    }

    /**
     * Wraps the insert, update and delete arrays from getOfflineJSONPresentationRequest with
     * account, user, anchor and device fields. A JSONException becomes a BookstoreException
     * carrying its message.
     */
    public JSONObject doOfflinePresentationsRequest(Account account, BookItem bookitem, SelectionType selectionType)
        throws BookstoreException {
      JSONObject jsonRequest = new JSONObject();

      try {
        if (bookitem.getBookType() == 13 || bookitem.getBookType() == 16) {

          jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, bookitem.getInstitutionID() + (bookitem.getUserId()));
          jsonRequest.put(PARAM_USERID, bookitem.getUserId());
          jsonRequest.put(SYNC_PARAM_LAST_SYNC, mVersionPreferences.getOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookitem.getInstitutionID() + (bookitem.getUserId())));

        } else {
          jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, bookitem.getAccountId());
          jsonRequest.put(PARAM_USERID, mSecurity.decryptUserId(account.getUserId()));
          jsonRequest.put(SYNC_PARAM_LAST_SYNC, mVersionPreferences.getOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookitem.getAccountId()));
        }

        jsonRequest.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
        jsonRequest.put(SYNC_PARAM_DEV_ID, "3");
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(SYNC_PARAMS_APP_VER, appVersion);
        // Built last; this call also resets and then sets isPresentationRequest.
        jsonRequest.put(SYNC_PARAM_DATA, getOfflineJSONPresentationRequest(account, bookitem));

        return jsonRequest;
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1329 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }

    }

    /*
  * creates data for offline presentations
  */

    public JSONObject getOfflineJSONPresentationRequest(Account account, BookItem bookitem)
        throws JSONException {
      // Sorts each stored presentation of this user into insert, update or delete by its server
      // ID, state and deleted flag. Server ID 0 means never uploaded; a positive ID with state
      // above 0 means changed locally; a positive ID with deleted 2 means removed locally.
      String accountId = getAccountIdForBook(account, bookitem);
      List<PresentationItem> presentationItemList;


        // Book types 13 and 16 look up presentations by the book's user ID and the joined
        // institution and user ID; other types by the decrypted account user ID and
        // getAccountIdForBook's ID.
        if (bookitem.getBookType() == 13 || bookitem.getBookType() == 16)
          presentationItemList = mController.getAllPresentations(false, bookitem.getUserId(), bookitem.getInstitutionID() + (bookitem.getUserId()));
        else presentationItemList = mController.getAllPresentations(false, mSecurity.decryptUserId(account.getUserId()), accountId);


      JSONObject bookmarkResult = new JSONObject();
      isPresentationRequest = false;
      JSONArray insertRecords = new JSONArray();
      JSONArray updateRecords = new JSONArray();
      JSONArray deleteRecords = new JSONArray();
      // The per-presentation objects and image arrays are fresh each round, so fields from one
      // presentation never reach the next.
      for (int i = 0; presentationItemList != null && i < presentationItemList.size(); i++) {
        JSONObject insertREc = new JSONObject();
        JSONObject updateREc = new JSONObject();
        JSONObject deleteREc = new JSONObject();

        PresentationItem pptInfoItem = presentationItemList.get(i);
        List<ImagePresentationItem> imagePresentationItemList = getImagePresentationData(pptInfoItem.getPresentationId());

        JSONArray insertImgRecords = new JSONArray();
        JSONArray updateImgRecords = new JSONArray();
        JSONArray deleteImgRecords = new JSONArray();

        for (int k = 0; imagePresentationItemList != null && k < imagePresentationItemList.size(); k++) {

          ImagePresentationItem imagePresentationItem = imagePresentationItemList.get(k);

          // Not yet on the server: every image goes to the insert list with its full metadata.
          if (pptInfoItem.getServerId() == 0) {

            JSONObject imgRecords = new JSONObject();
            imgRecords.put("serverId", pptInfoItem.getServerId());
            imgRecords.put("presentationId", pptInfoItem.getPresentationId());
            imgRecords.put("presentationImageId", imagePresentationItem.getImageId());

            if (bookitem.getBookType() == 13 || bookitem.getBookType() == 16) {
              // The server gets the part before "_" as bookId and the full local ID as cpBookId,
              // e.g. "1234_7" gives "1234" and "1234_7".
              imgRecords.put("bookId", imagePresentationItem.getBookId().split("_")[0]);
              imgRecords.put("cpBookId", imagePresentationItem.getBookId());
            } else imgRecords.put("bookId", imagePresentationItem.getBookId());

            String opfPath = imagePresentationItem.getOpfPath();

            // The path is cut to what follows "ops/" or "OEBPS/", e.g. "book/ops/text/ch1.xhtml"
            // becomes "text/ch1.xhtml"; other paths go unchanged.
            if (opfPath.contains("ops")) {
              opfPath = opfPath.split("ops/")[1];
              imgRecords.put("path", opfPath);
            } else if (opfPath.contains("OEBPS")) {
              opfPath = opfPath.split("OEBPS/")[1];
              imgRecords.put("path", opfPath);
            } else {
              imgRecords.put("path", imagePresentationItem.getOpfPath());
            }

            imgRecords.put("imageURL", imagePresentationItem.getRemoteImageURL());
            imgRecords.put("description", imagePresentationItem.getDescription());
            imgRecords.put("bookTitle", imagePresentationItem.getBookName());
            imgRecords.put("authors", imagePresentationItem.getAuthorName());
            imgRecords.put("chapterTitle", imagePresentationItem.getChapterName());
            imgRecords.put("sortOrder", imagePresentationItem.getImageIndex());
            insertImgRecords.put(imgRecords);

          }

          // A changed presentation sends every image as an update. Because this is an else-if
          // chain, a presentation that is both changed and marked deleted 2 lands here, not in the
          // delete branch.
          if (pptInfoItem.getServerId() > 0 && pptInfoItem.getState() > 0) {

            JSONObject imgRecords = new JSONObject();
            // modified_date is put on the presentation's update object here, once per image.
            updateREc.put("modified_date", pptInfoItem.getLastUpdated());
            imgRecords.put("presentationImageId", imagePresentationItem.getImageId());
            imgRecords.put("imageId", imagePresentationItem.getImageId());

            if (bookitem.getBookType() == 13 || bookitem.getBookType() == 16) {
              imgRecords.put("bookId", imagePresentationItem.getBookId().split("_")[0]);
              imgRecords.put("cpBookId", imagePresentationItem.getBookId());
            } else imgRecords.put("bookId", imagePresentationItem.getBookId());

            imgRecords.put("imageURL", imagePresentationItem.getRemoteImageURL());
            String opfPath = imagePresentationItem.getOpfPath();

            if (opfPath.contains("ops")) {
              opfPath = opfPath.split("ops/")[1];
              imgRecords.put("path", opfPath);
            } else if (opfPath.contains("OEBPS")) {
              opfPath = opfPath.split("OEBPS/")[1];
              imgRecords.put("path", opfPath);
            } else {
              imgRecords.put("path", imagePresentationItem.getOpfPath());
            }

            imgRecords.put("description", imagePresentationItem.getDescription());
            imgRecords.put("bookTitle", imagePresentationItem.getBookName());
            imgRecords.put("authors", imagePresentationItem.getAuthorName());
            imgRecords.put("chapterTitle", imagePresentationItem.getChapterName());
            imgRecords.put("sortOrder", imagePresentationItem.getImageIndex());
            updateImgRecords.put(imgRecords);

          } else if (pptInfoItem.getServerId() > 0 && pptInfoItem.getDeleted() == 2) {

            // Delete entries are empty objects; only their count matters, compared with the image
            // count below.
            JSONObject imgRecords = new JSONObject();
            deleteImgRecords.put(imgRecords);

          }

        }
        // With images, at most one list receives the presentation: insert wins, then update, then
        // delete, and delete only when every image yielded a delete entry.
        if (imagePresentationItemList != null && imagePresentationItemList.size() > 0) {
          if (insertImgRecords.length() > 0) {
            insertREc.put("name", pptInfoItem.getPresentationName());
            insertREc.put("presentationId", pptInfoItem.getPresentationId());
            insertREc.put("created_date", pptInfoItem.getCreatedDate());
            insertREc.put("modified_date", pptInfoItem.getLastUpdated());
            insertREc.put("serverId", pptInfoItem.getServerId());
            insertREc.put("images", insertImgRecords);
            insertRecords.put(insertREc);
          } else if (updateImgRecords.length() > 0 && pptInfoItem.getState() > 0) {
            updateREc.put("name", pptInfoItem.getPresentationName());
            updateREc.put("presentationId", pptInfoItem.getPresentationId());
            updateREc.put("serverId", pptInfoItem.getServerId());
            updateREc.put("created_date", pptInfoItem.getCreatedDate());
            updateREc.put("images", updateImgRecords);
            updateRecords.put(updateREc);
          } else if (deleteImgRecords.length() > 0 && imagePresentationItemList.size() == deleteImgRecords.length()) {
            deleteREc.put("serverId", pptInfoItem.getServerId());
            deleteRecords.put(deleteREc);
          }

        } else {

          // Without images, the same rules apply straight to the presentation; an insert carries
          // an empty images array.
          if (pptInfoItem.getServerId() == 0) {
            insertREc.put("serverId", pptInfoItem.getServerId());
            insertREc.put("presentationId", pptInfoItem.getPresentationId());
            insertREc.put("name", pptInfoItem.getPresentationName());
            insertREc.put("created_date", pptInfoItem.getCreatedDate());
            insertREc.put("name", pptInfoItem.getPresentationName());
            insertREc.put("presentationId", pptInfoItem.getPresentationId());
            insertREc.put("modified_date", pptInfoItem.getLastUpdated());
            insertREc.put("images", insertImgRecords);
            insertRecords.put(insertREc);
          }

          // deleted 2 keeps a changed presentation out of the update list, so it reaches only the
          // delete list.
          if (pptInfoItem.getServerId() > 0 && pptInfoItem.getState() > 0 && pptInfoItem.getDeleted() != 2) {
            updateREc.put("serverId", pptInfoItem.getServerId());
            updateREc.put("presentationId", pptInfoItem.getPresentationId());
            updateREc.put("name", pptInfoItem.getPresentationName());
            updateREc.put("created_date", pptInfoItem.getCreatedDate());
            updateREc.put("name", pptInfoItem.getPresentationName());
            updateREc.put("presentationId", pptInfoItem.getPresentationId());
            updateREc.put("modified_date", pptInfoItem.getLastUpdated());
            updateREc.put("images", updateImgRecords);
            updateRecords.put(updateREc);
          }

          if (pptInfoItem.getServerId() > 0 && pptInfoItem.getDeleted() == 2) {
            deleteREc.put("serverId", pptInfoItem.getServerId());
            deleteRecords.put(deleteREc);
          }
        }



      }
      bookmarkResult.put(PPT_INSERT_RECORD, insertRecords);
      bookmarkResult.put(PPT_UPDATE_RECORD, updateRecords);
      bookmarkResult.put(PPT_DELETE_RECORD, deleteRecords);
      // True when nothing needs sending; callers must read it right after this method, before
      // another builder overwrites it.
      isPresentationRequest =
          insertRecords.length() == 0 && updateRecords.length() == 0
              && deleteRecords.length() == 0;

      return bookmarkResult;
    }

    /**
     * Applies the server's answer to an offline push or export. When data is an object, deletions
     * drop local rows, inserted presentations have their local ID replaced by the server ID,
     * updates clear the changed state, and the new anchor is saved. When data is a string it is a
     * file URL: the file is downloaded on its own thread and the result is broadcast locally to
     * actionIntent.
     */
    private void parsePresentationsJSONResult(String responseStr, PresentationItem pptInfoItem, Account account, BookItem bookItem, String actionIntent) {

      try {
        JSONObject jsonResponse = new JSONObject(responseStr);

        if (jsonResponse.opt(SYNC_PARAM_DATA) instanceof JSONObject) {
          JSONObject presentationData = jsonResponse.optJSONObject(SYNC_PARAM_DATA);
          JSONArray deleteJsonArray = presentationData.optJSONArray(PPT_DELETE_RECORD);

          for (int i = 0; deleteJsonArray != null && i < deleteJsonArray.length(); i++) {
            JSONObject record = deleteJsonArray.getJSONObject(i);
            String serverId = record.optString("serverId");
            // The row is removed by server ID before its account link is cleared.
            mController.deletePPTInfofromDB(serverId);

            if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
              mController.queryPresentationAccount(serverId, bookItem.getUserId(), bookItem.getInstitutionID() + (bookItem.getUserId()), 3, "");
            else
              mController.queryPresentationAccount(serverId, mSecurity.decryptUserId(account.getUserId()), bookItem.getAccountId(), 3, "");
          }


          JSONArray insertJsonArray = presentationData.optJSONArray(PPT_INSERT_RECORD);
          for (int i = 0; insertJsonArray != null && i < insertJsonArray.length(); i++) {
            JSONObject record = insertJsonArray.getJSONObject(i);
            String presentationId = record.optString("presentationId");
            String lastUpdated = record.optString("modified_date");
            String createdDate = record.optString("created_date");
            int serverId = record.optInt("serverId");
            // The local row is found by the local ID the push sent; after this it carries the
            // server ID as both serverId and presentationId.
            PresentationItem pptItem = mController.getPresentationItem(presentationId);
            pptItem.setServerId(serverId);
            pptItem.setPresentationId(String.valueOf(serverId));
            pptItem.setCreatedDate(createdDate);
            pptItem.setLastUpdated(lastUpdated);
            // State 0 marks it in sync, so the next push no longer lists it as an update.
            pptItem.setState(0);
            JSONArray imageArray = record.optJSONArray("images");


            for (int j = 0; imageArray != null && j < imageArray.length(); j++) {
              JSONObject imageItem = imageArray.getJSONObject(j);

              String presentationImageId = imageItem.optString("presentationImageId");
              String imageId = imageItem.optString("imageId");
              String serverUrl = imageItem.optString("imageURL");
              String localUrl = imageItem.optString("url");
              String chapterName = imageItem.optString("chapterTitle");
              String description = imageItem.optString("description");
              String bookName = imageItem.optString("bookTitle");
              String authorName = imageItem.optString("authors");
              String bookId = imageItem.optString("bookId");
              String cpbookId = imageItem.optString("cpBookId");
              String opfPath = imageItem.optString("path");

              if (opfPath.contains("ops")) {
                opfPath = opfPath.split("ops/")[1];
              } else if (opfPath.contains("OEBPS")) {
                opfPath = opfPath.split("OEBPS/")[1];
              }

              int imageIndex = imageItem.optInt("sortOrder");

              // Image rows are looked up by presentationImageId, the local image ID the push sent,
              // and then rewritten with server values.
              ImagePresentationItem pptItemImage = mController.getImagePresentationItem(presentationImageId);
              pptItemImage.setServerId(serverId);
              pptItemImage.setPresentationId(String.valueOf(serverId));
              pptItemImage.setStatus(0);
              pptItemImage.setImageId(String.valueOf(imageId));
              if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
                pptItemImage.setBookId(cpbookId);
              else
                pptItemImage.setBookId(bookId);
              pptItemImage.setOpfPath(opfPath);
              pptItemImage.setDescription(description);
              pptItemImage.setBookName(bookName);
              pptItemImage.setAuthorName(authorName);
              pptItemImage.setChapterName(chapterName);
              pptItemImage.setImageIndex(imageIndex);
              pptItemImage.setRemoteImageURL(serverUrl);
              pptItemImage.setLocalImageURL(localUrl);
              // Image count is set from the array length on every pass of the loop; only the final
              // value matters.
              pptItem.setNoOfImages(imageArray.length());
              mController.doUpdateImagePresentationItem(pptItemImage, presentationImageId);
            }
            // The update is keyed by the local ID read from the reply, not by the new server ID.
            mController.doUpdatePresentationItem(pptItem, presentationId);

            // The account link is updated with the server ID as its last argument.
            if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
              mController.queryPresentationAccount(presentationId, bookItem.getUserId(), bookItem.getInstitutionID() + (bookItem.getUserId()), 2, String.valueOf(serverId));
            else
              mController.queryPresentationAccount(presentationId, mSecurity.decryptUserId(account.getUserId()), bookItem.getAccountId(), 2, String.valueOf(serverId));


          }


          // Updates only refresh state, modified date and image fields; names and creation dates
          // stay as stored.
          JSONArray updateJsonArray = presentationData.optJSONArray(PPT_UPDATE_RECORD);
          for (int i = 0; updateJsonArray != null && i < updateJsonArray.length(); i++) {
            JSONObject record = updateJsonArray.getJSONObject(i);
            int serverId = record.optInt("serverId");
            String presentationId = record.optString("presentationId");
            String lastUpdated = record.optString("modified_date");

            PresentationItem pptItem = mController.getPresentationItem(presentationId);

            pptItem.setState(0);
            pptItem.setLastUpdated(lastUpdated);

            JSONArray imageArray = record.optJSONArray("images");

            for (int j = 0; imageArray != null && j < imageArray.length(); j++) {
              JSONObject imageItem = imageArray.getJSONObject(j);
              String presentationImageId = imageItem.optString("presentationImageId");
              String serverUrl = imageItem.optString("imageURL");
              String localUrl = imageItem.optString("url");
              String bookId = imageItem.optString("bookId");
              String cpbookId = imageItem.optString("cpBookId");
              int imageIndex = imageItem.optInt("sortOrder");
              int imageId = imageItem.optInt("imageId");

              ImagePresentationItem pptItemImage = mController.getImagePresentationItem(presentationImageId);
              pptItemImage.setImageIndex(imageIndex);
              pptItemImage.setImageId(String.valueOf(imageId));
              pptItemImage.setServerId(serverId);
              if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
                pptItemImage.setBookId(cpbookId);
              else
                pptItemImage.setBookId(bookId);
              pptItemImage.setRemoteImageURL(serverUrl);
              pptItemImage.setLocalImageURL(localUrl);
              pptItemImage.setStatus(0);
              pptItem.setNoOfImages(imageArray.length());
              mController.doUpdateImagePresentationItem(pptItemImage, presentationImageId);

            }

            mController.doUpdatePresentationItem(pptItem, presentationId);

            if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
              mController.queryPresentationAccount(presentationId, bookItem.getUserId(), bookItem.getInstitutionID() + (bookItem.getUserId()), 2, String.valueOf(serverId));
            else
              mController.queryPresentationAccount(presentationId, mSecurity.decryptUserId(account.getUserId()), bookItem.getAccountId(), 2, String.valueOf(serverId));

          }

          // The anchor is saved only when data was an object, under the same key rule the request
          // used.
          if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
            mVersionPreferences.setOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookItem.getInstitutionID() + (bookItem.getUserId()), jsonResponse.optString(PPT_LAST_SYNC_TIMESTAMP));
          else
            mVersionPreferences.setOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookItem.getAccountId(), jsonResponse.optString(PPT_LAST_SYNC_TIMESTAMP));
        }

        // status and message are read before the thread starts, because the download thread needs
        // them for its final broadcast.
        jsonResponse.optString(OFFLINE_CONFIG_PARAM_ERROR);
        String message = jsonResponse.optString(OFFLINE_CONFIG_PARAM_MESSAGE);
        int status = jsonResponse.optInt(OFFLINE_CONFIG_PARAM_STATUS);
        // A string under data is taken as the URL of a generated presentation file.
        if (jsonResponse.opt(SYNC_PARAM_DATA) instanceof String) {
          String url = jsonResponse.optString(SYNC_PARAM_DATA);
          // An ongoing notification with ID 9 shows while the download runs and is cancelled in
          // the finally block, whatever the outcome.
          NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
          mBuilder.setAutoCancel(false);
          mBuilder.setContentTitle("Ppt downloading");
          mBuilder.setContentText("PPT is downloading");
          mBuilder.setSmallIcon(R.drawable.app_icon);
          Intent resultIntent = new Intent(context, PPTViewerActivity.class);
          resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
          mBuilder.setContentIntent(resultPendingIntent).setOngoing(true);

          new Thread() {
            @Override
            public void run() {

              InputStream input = null;
              OutputStream output = null;
              HttpURLConnection connection = null;

              File file = null;
              // The notification is posted from the download thread just before the connection
              // opens.
              mNotifyManager.notify(9, mBuilder.build());
              try {
                URL sURL = new URL(url);
                connection = (HttpURLConnection) sURL.openConnection();
                connection.connect();
                File cacheDir = null;
                // Make sure the cache directory exists.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                  // Uses a Presentations folder in the app's external files when external storage
                  // is mounted, otherwise the app cache dir.
                  cacheDir = new File(context.getExternalFilesDir(null), "Presentations");
                } else {
                  cacheDir = context.getCacheDir();
                }

                if (!cacheDir.exists()) {
                  cacheDir.mkdirs();
                }
                // download the file
                input = connection.getInputStream();
                // The file name is the presentation name plus .ppt; the canonical-path check stops
                // a name such as "../x" from placing the file outside the chosen folder.
                File target = new File(cacheDir, pptInfoItem.getPresentationName() + ".ppt");
                if (!target.getCanonicalPath()
                    .startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                  throw new IOException("Invalid presentation file name");
                }
                file = target;
                // delete old file
                if (file.exists()) {
                  file.delete();
                }

                output = new FileOutputStream(file, false);
                // Copies in 4 KB chunks until read returns -1.
                byte[] buffer = new byte[4096];
                int current = 0;

                while ((current = input.read(buffer)) != -1) {
                  output.write(buffer, 0, current);
                }

              } catch (IOException e) {
                  Log.e(TAG, "Exception------ " + "IOException " + e.toString());
              } finally {
                // Streams are closed and the connection dropped even after an error in the copy.
                try {
                  if (output != null)
                    output.close();
                  if (input != null)
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception------ " + "IOException " + e.toString());
                }

                if (connection != null)
                  connection.disconnect();

                // the downloaded file, when one was created, is offered to a viewer
                mNotifyManager.cancel(9);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Intent newIntent = Intent.createChooser(intent, "Open with");
                intent.setDataAndType(file != null ? Uri.fromFile(file) : null, "application/vnd.ms-powerpoint");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Intent intentToSend = new Intent(context.getPackageName());
                intentToSend.setClassName(context, actionIntent);
                // Success needs a file and some app able to view PowerPoint files; then the
                // chooser opens and SUCCESS is broadcast. Otherwise a status of 0 broadcasts the
                // server message under the actionIntent key, and any other status broadcasts
                // DEVICE_NOT_SUPPORTED.
                if (file != null && intent.resolveActivity(context.getPackageManager()) != null) {

                  context.startActivity(newIntent);
                  intentToSend.putExtra(EXPORT_PPT_SUCCESS, EXPORT_PPT_SUCCESS);
                  LocalBroadcastManager.getInstance(context).sendBroadcast(intentToSend);

                } else {
                  if (status == 0) {
                    intentToSend.putExtra(actionIntent, message);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentToSend);
                  } else {
                    intentToSend.putExtra(DEVICE_NOT_SUPPORTED, DEVICE_NOT_SUPPORTED);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentToSend);
                  }
                }
              }

            }
          }.start();

            Log.e(TAG, "Exception ------" + "JSONException" + " 1804 " + url + " " + responseStr.toString());
        }
        // A status of 0 with a string message is only logged here.
        if (jsonResponse.optInt(OFFLINE_CONFIG_PARAM_STATUS) == 0) {
          if (jsonResponse.opt(OFFLINE_CONFIG_PARAM_MESSAGE) instanceof String) {
              Log.i(TAG, "Error message------" + " " + message);
          }
        }
      } catch (JSONException e) {
          Log.e(TAG, "Exception ------" + "JSONException" + " 1813 " + e.getMessage());
        e.printStackTrace();
      } catch (Exception e) {
          Log.e(TAG, "Exception ------" + "1816 " + e.getMessage());
        e.printStackTrace();
      }
    }

    /*
 * parse response
 */
    private void parsePresentationsJSONResultOnline(String responseStr, PresentationItem pptInfoItem, Account account, BookItem bookItem) {

      // Applies server-side presentation changes to local storage. Deletes remove rows by server
      // ID, inserts create new presentation and image rows from the reply, and updates replace all
      // images of a presentation with the server's list. Any exception, for example a non-numeric
      // serverId or sortOrder reaching Integer.parseInt, ends the whole pass and the anchor is not
      // saved, so the old anchor is sent again next time.
      try {
        JSONObject jsonResponse = new JSONObject(responseStr);

        if (jsonResponse.opt(SYNC_PARAM_DATA) instanceof JSONObject) {
            Log.i(TAG, "PresentationResponse------" + " ONLINE" + "  <---> " + jsonResponse.toString());

          JSONObject presentationData = jsonResponse.optJSONObject(SYNC_PARAM_DATA);
          JSONArray deleteJsonArray = presentationData.optJSONArray(PPT_DELETE_RECORD);
          for (int i = 0; deleteJsonArray != null && i < deleteJsonArray.length(); i++) {
            JSONObject record = deleteJsonArray.getJSONObject(i);
            String serverId = record.optString("serverId");
              Log.i(TAG, "JORDAN" + " doOfflinePresentationsSync------" + " AFTER RECIEVING DELETE: " + serverId);
            mController.deletePPTInfofromDB(serverId);

            if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
              mController.queryPresentationAccount(serverId, bookItem.getUserId(), bookItem.getInstitutionID() + (bookItem.getUserId()), 3, null);
            else
              mController.queryPresentationAccount(serverId, mSecurity.decryptUserId(account.getUserId()), bookItem.getAccountId(), 3, null);
          }


          JSONArray insertJsonArray = presentationData.optJSONArray(PPT_INSERT_RECORD);
          for (int i = 0; insertJsonArray != null && i < insertJsonArray.length(); i++) {
            JSONObject record = insertJsonArray.getJSONObject(i);
            String serverId = record.optString("serverId");
            String presentationId = record.optString("presentationId");
            String presentationName = record.optString("name");
            String createdDate = record.optString("created_date");
            String lastUpdated = record.optString("modified_date");

            // Inserted presentations arrive already in sync: deleted 0 and state 0.
            PresentationItem pptItem = new PresentationItem();
            pptItem.setServerId(Integer.parseInt(serverId));
            pptItem.setPresentationId(presentationId);
            pptItem.setPresentationName(presentationName);
            pptItem.setCreatedDate(createdDate);
            pptItem.setLastUpdated(lastUpdated);
            pptItem.setDeleted(0);
            pptItem.setState(0);
            JSONArray imageArray = record.optJSONArray("images");

            for (int j = 0; imageArray != null && j < imageArray.length(); j++) {
              JSONObject imageItem = imageArray.getJSONObject(j);
              String imageId = imageItem.optString("imageId");
              // A missing url gives null here, not an empty string.
              String localUrl = imageItem.optString("url", null);
              imageItem.optString("presentationImageId");
              String bookId = imageItem.optString("bookId");
              String cpBookId = imageItem.optString("cpBookId");
              String serverUrl = imageItem.optString("imageURL");
              String opfPath = imageItem.optString("path");

              if (opfPath.contains("ops")) {
                opfPath = opfPath.split("ops/")[1];
                  Log.i(TAG, "PresentationsMapping.OPF_PATH " + opfPath);
              } else if (opfPath.contains("OEBPS")) {
                opfPath = opfPath.split("OEBPS/")[1];
                  Log.i(TAG, "PresentationsMapping.OPF_PATH " + opfPath);
              }

              String description = imageItem.optString("description");
              String bookName = imageItem.optString("bookTitle");
              String authorName = imageItem.optString("authors");
              String chapterName = imageItem.optString("chapterTitle");
              String sortOrder = imageItem.optString("sortOrder");

              ImagePresentationItem pptItemImage = new ImagePresentationItem();
              pptItemImage.setServerId(Integer.parseInt(serverId));
              pptItemImage.setPresentationId(presentationId);
              pptItemImage.setPresentationName(presentationName);
              pptItemImage.setImageId(imageId);
              if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
                pptItemImage.setBookId(cpBookId);
              else
                pptItemImage.setBookId(bookId);
              pptItemImage.setRemoteImageURL(serverUrl);
              pptItemImage.setOpfPath(opfPath);
              pptItemImage.setDescription(description);
              pptItemImage.setBookName(bookName);
              pptItemImage.setAuthorName(authorName);
              pptItemImage.setChapterName(chapterName);
              pptItemImage.setImageIndex(Integer.parseInt(sortOrder));
              pptItemImage.setLocalImageURL(localUrl);
              pptItem.setNoOfImages(imageArray.length());
              // Each image row is added before its presentation row is added.
              mController.addImagePresenation(pptItemImage);

            }

            mController.addPresenation(pptItem);

            if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
              mController.queryPresentationAccount(presentationId, bookItem.getUserId(), bookItem.getInstitutionID() + (bookItem.getUserId()), 1, "");
            else
              mController.queryPresentationAccount(presentationId, mSecurity.decryptUserId(account.getUserId()), bookItem.getAccountId(), 1, "");
          }


          JSONArray updateJsonArray = presentationData.optJSONArray(PPT_UPDATE_RECORD);
          for (int i = 0; updateJsonArray != null && i < updateJsonArray.length(); i++) {
            JSONObject record = updateJsonArray.getJSONObject(i);
            String serverId = record.optString("serverId");
            String presentationId = record.optString("presentationId");
            String presentationName = record.optString("name");
            record.optString("created_date");
            String modifiedDate = record.optString("modified_date");

            PresentationItem pptInfoUpdateItem = mController.getPresentationItem(presentationId);

            pptInfoUpdateItem.setLastUpdated(modifiedDate);
            pptInfoUpdateItem.setState(0);

            JSONArray imageArray = record.optJSONArray("images");
            // All stored images go first, so the update leaves exactly the images the server
            // listed.
            mController.deleteAllImagesforIndividualPresentation(presentationId);
            for (int j = 0; imageArray != null && j < imageArray.length(); j++) {
              JSONObject imageItemRecord = imageArray.getJSONObject(j);
              String imageId = imageItemRecord.optString("imageId");
              String localUrl = imageItemRecord.optString("url", null);
              imageItemRecord.optString("presentationImageId");
              String bookId = imageItemRecord.optString("bookId");
              String cpBookId = imageItemRecord.optString("cpBookId");
              String serverUrl = imageItemRecord.optString("imageURL");
              String opfPath = imageItemRecord.optString("path");
              if (opfPath.contains("ops")) {
                opfPath = opfPath.split("ops/")[1];
                  Log.i(TAG, "PresentationsMapping.OPF_PATH " + opfPath);
              } else if (opfPath.contains("OEBPS")) {
                opfPath = opfPath.split("OEBPS/")[1];
                  Log.i(TAG, "PresentationsMapping.OPF_PATH " + opfPath);
              }
              String description = imageItemRecord.optString("description");
              String bookName = imageItemRecord.optString("bookTitle");
              String authorName = imageItemRecord.optString("authors");
              String chapterName = imageItemRecord.optString("chapterTitle");
              String sortOrder = imageItemRecord.optString("sortOrder");
              ImagePresentationItem pptItemImage = new ImagePresentationItem();
              pptItemImage.setServerId(Integer.parseInt(serverId));
              pptItemImage.setPresentationId(presentationId);
              pptItemImage.setPresentationName(presentationName);
              pptItemImage.setImageId(imageId);

              if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
                pptItemImage.setBookId(cpBookId);
              else
                pptItemImage.setBookId(bookId);
              pptItemImage.setRemoteImageURL(serverUrl);
              pptItemImage.setOpfPath(opfPath);
              pptItemImage.setDescription(description);
              pptItemImage.setBookName(bookName);
              pptItemImage.setAuthorName(authorName);
              pptItemImage.setChapterName(chapterName);
              pptItemImage.setImageIndex(Integer.parseInt(sortOrder));
              pptItemImage.setLocalImageURL(localUrl);
              pptInfoUpdateItem.setNoOfImages(imageArray.length());
              mController.addImagePresenation(pptItemImage);
            }

            mController.doUpdatePresentationItem(pptInfoUpdateItem, presentationId);

            if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
              mController.queryPresentationAccount(presentationId, bookItem.getUserId(), bookItem.getInstitutionID() + (bookItem.getUserId()), 2, String.valueOf(serverId));
            else
              mController.queryPresentationAccount(presentationId, mSecurity.decryptUserId(account.getUserId()), bookItem.getAccountId(), 2, String.valueOf(serverId));
          }

          // Saved only after every delete, insert and update applied without an exception.
          if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
            mVersionPreferences.setOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookItem.getInstitutionID() + (bookItem.getUserId()), jsonResponse.optString(PPT_LAST_SYNC_TIMESTAMP));
          else
            mVersionPreferences.setOnlinePresentationsTimestamp(ONLINE_TIMESTAMP_PRESENTATIONS + "@" + bookItem.getAccountId(), jsonResponse.optString(PPT_LAST_SYNC_TIMESTAMP));
        }

      } catch (JSONException e) {
          Log.e(TAG, "Exception ------" + "JSONException" + " 1813 " + e.getMessage());
        e.printStackTrace();
      } catch (Exception e) {
          Log.e(TAG, "Exception ------" + "1816 " + e.getMessage());
        e.printStackTrace();
      }
    }

    /*
     * @pass user account details,book item related value
     * @to create presentation json request based on offline details
     */
    public void syncOfflinePresentations(Account account, BookItem bookItemValue)
        throws BookstoreException {
      // The account argument is replaced by the one stored for the book's account ID.
      Account currentAccount = mController.getAccountByAccountId(bookItemValue.getAccountId());
      getAccountIdForBook(currentAccount, bookItemValue);

      JSONObject jsonRequest = createOfflinePresentationsJsonRequest(currentAccount, bookItemValue,
          SelectionType.OFFLINE_PRESENTATIONS);

      String serverURL = getPortalUrl(currentAccount, bookItemValue);
      Log.i(TAG, "createEpubOnlineJsonRequest jsonRequest = " + jsonRequest);

      Log.i(TAG, "syncOfflinePresentations isPresentationRequest = " + isPresentationRequest);
      // isPresentationRequest was just set by createPresentationRequest inside the request
      // builder.
      if (!isPresentationRequest) {
        Log.i(TAG, "syncOfflinePresentations serverURL = " + serverURL);
        Log.i(TAG, "syncOfflinePresentations URI_SYNC_OFFLINE_PRESENTATIONS = " + URI_SYNC_OFFLINE_PRESENTATIONS);
        // the request is only built, it is not executed
        new PostRequest("http://bookserver.example/api/v2.0/epub/syncOfflinePresentations", jsonRequest, null);
      } else {
          Logger.debug(this.getClass(), "syncOfflinePresentations:: Request is empty please check");
          Log.i(TAG, "syncOfflinePresentations:: Request is empty please check");
      }
    }

    public void syncOfflinePresentations(BookItem bookItemValue) throws BookstoreException {
      // Same steps as the two-argument version, with the account looked up from the book.
      Account currentAccount = mController.getAccountByAccountId(bookItemValue.getAccountId());
      getAccountIdForBook(currentAccount, bookItemValue);

      JSONObject jsonRequest = createOfflinePresentationsJsonRequest(currentAccount, bookItemValue,
          SelectionType.OFFLINE_PRESENTATIONS);

      String serverURL = getPortalUrl(currentAccount, bookItemValue);
      Log.i(TAG, "createEpubOnlineJsonRequest jsonRequest = " + jsonRequest);

      Log.i(TAG, "syncOfflinePresentations isPresentationRequest = " + isPresentationRequest);
      if (!isPresentationRequest) {
        Log.i(TAG, "syncOfflinePresentations serverURL = " + serverURL);
        Log.i(TAG, "syncOfflinePresentations URI_SYNC_OFFLINE_PRESENTATIONS = " + URI_SYNC_OFFLINE_PRESENTATIONS);
        // the request is only built, it is not executed
        new PostRequest("http://bookserver.example/api/v2.0/epub/syncOfflinePresentations", jsonRequest, null);
      } else {
          Logger.debug(this.getClass(), "syncOfflinePresentations:: Request is empty please check");
          Log.i(TAG, "syncOfflinePresentations:: Request is empty please check");
      }
    }

    /**
     * Reloads the preferences object, then builds the presentations push from every stored
     * presentation. getEPUBTimeStamp has no case for OFFLINE_PRESENTATIONS, so lastSyncTime is
     * null and org.json leaves the key out.
     */
    private JSONObject createOfflinePresentationsJsonRequest(Account account, BookItem bookItem,
                                                             SelectionType selectionType) throws BookstoreException {
      String accountId = getAccountIdForBook(account, bookItem);

      JSONObject jsonRequest = new JSONObject();
      try {
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        Log.i(TAG, "createEpubOfflineJsonRequest selectionType = " + selectionType);
        Log.i(TAG, "createEpubOfflineJsonRequest getEPUBTimeStamp(selectionType, accountId) = "
            + getEPUBTimeStamp(selectionType, accountId));
        jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, accountId);
        jsonRequest.put(SYNC_PARAM_API_KEY, "API_KEY_PLACEHOLDER");
        if (bookItem.getBookType() == 11
            || bookItem.getBookType() == 16) {
          jsonRequest.put(PARAM_USERID, "USER_ID_PLACEHOLDER");
        } else {
          jsonRequest.put(PARAM_USERID, "USER_ID_PLACEHOLDER");
        }
        jsonRequest.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
        jsonRequest.put(SYNC_PARAM_LAST_SYNC, getEPUBTimeStamp(selectionType, accountId));
        jsonRequest.put(SYNC_PARAM_DEV_ID, "3");
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(SYNC_PARAMS_APP_VER, appVersion);
        // Built last; this call resets and then sets isPresentationRequest.
        jsonRequest.put(SYNC_PARAM_DATA, createPresentationRequest());
        return jsonRequest;
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 3493 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }
    }

    /*
     * @builds the presentation sync request from the presentation table
     */
    private JSONObject createPresentationRequest() throws JSONException {
      // Variant of the presentation record builder that reads all presentations with no user or
      // account filter and sends image paths under url. Server ID 0 gives inserts and any positive
      // server ID gives updates; it sets isPresentationRequest when all three arrays are empty.
      List<PresentationItem> presentationItemList =
          mController.getAllPresentations(false, null, null);
      JSONObject bookmarkResult = new JSONObject();
      isPresentationRequest = false;
      JSONArray insertRecords = new JSONArray();
      JSONArray updateRecords = new JSONArray();
      JSONArray deleteRecords = new JSONArray();
      for (int i = 0; presentationItemList != null && i < presentationItemList.size(); i++) {
        JSONObject insertREc = new JSONObject();
        JSONObject updateREc = new JSONObject();
        JSONObject deleteREc = new JSONObject();
        PresentationItem pptInfoItem = presentationItemList.get(i);

        List<ImagePresentationItem> imagePresentationItemList =
            getImagePresentationData(pptInfoItem.getPresentationId());
        JSONArray insertImgRecords = new JSONArray();
        JSONArray updateImgRecords = new JSONArray();
        JSONArray deleteImgRecords = new JSONArray();
        for (int k = 0; imagePresentationItemList != null && k < imagePresentationItemList.size(); k++) {

          ImagePresentationItem imagePresentationItem = imagePresentationItemList.get(k);
          if (pptInfoItem.getServerId() == 0) {
            JSONObject imgRecords = new JSONObject();
            imgRecords.put("presentationImageId", imagePresentationItem.getImageId());
            imgRecords.put("bookId", imagePresentationItem.getBookId());
            imgRecords.put("url", imagePresentationItem.getOpfPath());
            imgRecords.put("description", imagePresentationItem.getDescription());
            imgRecords.put("bookTitle", imagePresentationItem.getBookName());
            imgRecords.put("authors", imagePresentationItem.getAuthorName());
            imgRecords.put("chapterTitle", imagePresentationItem.getChapterName());
            imgRecords.put("sortOrder", imagePresentationItem.getImageIndex());
            insertImgRecords.put(imgRecords);
          } else if (pptInfoItem.getServerId() > 0) {
            JSONObject imgRecords = new JSONObject();
            imgRecords.put("presentationImageId", imagePresentationItem.getImageId());
            imgRecords.put("bookId", imagePresentationItem.getBookId());
            imgRecords.put("url", imagePresentationItem.getOpfPath());
            imgRecords.put("description", imagePresentationItem.getDescription());
            imgRecords.put("bookTitle", imagePresentationItem.getBookName());
            imgRecords.put("authors", imagePresentationItem.getAuthorName());
            imgRecords.put("chapterTitle", imagePresentationItem.getChapterName());
            imgRecords.put("sortOrder", imagePresentationItem.getImageIndex());
            updateImgRecords.put(imgRecords);
          } else if (pptInfoItem.getServerId() > 0 && pptInfoItem.getDeleted() == 2) {
            JSONObject imgRecords = new JSONObject();
            deleteImgRecords.put(imgRecords);
          }

        }
        // A presentation with images goes to insert when it produced insert images, otherwise to
        // update when it produced update images.
        if (imagePresentationItemList != null && imagePresentationItemList.size() > 0) {
          if (insertImgRecords.length() > 0) {
            insertREc.put("name", pptInfoItem.getPresentationName());
            insertREc.put("presentationId", pptInfoItem.getPresentationId());
            insertREc.put("images", insertImgRecords);
            insertRecords.put(insertREc);
          } else if (updateImgRecords.length() > 0) {
            updateREc.put("name", pptInfoItem.getPresentationName());
            updateREc.put("presentationId", pptInfoItem.getPresentationId());
            updateREc.put("serverId", pptInfoItem.getServerId());
            updateREc.put("images", updateImgRecords);
            updateRecords.put(updateREc);
          } else if (deleteImgRecords.length() > 0
              && imagePresentationItemList.size() == deleteImgRecords.length()) {
            deleteREc.put("serverId", pptInfoItem.getServerId());
            deleteRecords.put(deleteREc);
          }

        } else if (pptInfoItem.getServerId() == 0) {
          // A presentation without images and with server ID 0 is inserted with its name and ID
          // only.
          insertREc.put("name", pptInfoItem.getPresentationName());
          insertREc.put("presentationId", pptInfoItem.getPresentationId());
          insertRecords.put(insertREc);
        } else if (pptInfoItem.getServerId() <= 0 && pptInfoItem.getServerId() > 0
            && pptInfoItem.getDeleted() == 2) {
          deleteREc.put("serverId", pptInfoItem.getServerId());
          deleteRecords.put(deleteREc);
        }
        Log.i(TAG, "parsePresentationsRecordsFromJsonArray------3724 INSERTOBJECT  <---> " + insertREc.toString());
        Log.i(TAG, "parsePresentationsRecordsFromJsonArray------3725 UPDATEOBJECT  <---> " + updateREc.toString());
        Log.i(TAG, "parsePresentationsRecordsFromJsonArray------3726 DELETEOBJECT  <---> " + deleteREc.toString());
      }
      bookmarkResult.put(PPT_INSERT_RECORD, insertRecords);
      bookmarkResult.put(PPT_UPDATE_RECORD, updateRecords);
      bookmarkResult.put(PPT_DELETE_RECORD, deleteRecords);
        Log.i(TAG, "parsePresentationsRecordsFromJsonArray------3733 insertArray  <---> " + insertRecords.toString());
        Log.i(TAG, "parsePresentationsRecordsFromJsonArray------3734 updateArray  <---> " + updateRecords.toString());
        Log.i(TAG, "parsePresentationsRecordsFromJsonArray------3735 deleteArray  <---> " + deleteRecords.toString());
      isPresentationRequest =
          insertRecords.length() == 0 && updateRecords.length() == 0
              && deleteRecords.length() == 0;
        Log.i(TAG, "parsePresentationsRecordsFromJsonArray------3734 BOOKMARKSJSON  <---> " + bookmarkResult.toString());
      return bookmarkResult;
    }

    /**
     * Looks the file name up in the download URL table; null when the table is absent or has no
     * entry for it.
     */
    @Override
    public String getBookDownloadURL(String fileName) {
      if(mDownloadUrlTable!=null){
        return mDownloadUrlTable.get(fileName);
      }else{
        return null;
      }
    }

    /**
     * Lists .ipef files directly inside the public Downloads folder, not its subfolders, and
     * returns a new list each call; e.g. ".../Download/guide.ipef" yields file name "guide.ipef".
     * A Downloads path that is not a directory gives an empty list.
     */
    @Override
    public ArrayList<IpefItem> scanDownLoadDirectory() {
      mArrayIpefFileList = new ArrayList<IpefItem>();
      File dir =
          new File(android.os.Environment
              .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
              .getAbsolutePath());
      if (dir.isDirectory()) {
        for (final File fileEntry : dir.listFiles()) {
          if (fileEntry.getAbsolutePath().endsWith(".ipef")) {
            final String ipefFilePath = fileEntry.getAbsolutePath();
            Log.e("BackgroundProcess", "ipefFilePath" + ipefFilePath);
            IpefItem ipefLocalItem = new IpefItem();
            ipefLocalItem.setIpefFilePath(ipefFilePath);
            ipefLocalItem.setIpefFilename(ipefFilePath.substring(ipefFilePath.lastIndexOf('/') + 1,
                ipefFilePath.length()));
            mArrayIpefFileList.add(ipefLocalItem);

          }
        }
      }

      return mArrayIpefFileList;
    }

    public Context getContext() {
      return context;
    }


    /**
     * Creates the EPUBManager on first use; setEpubManger can replace it afterwards.
     */
    @Override
    public EPUBManager getEPUBManager() {
      if (null == mEpubManager) {
        mEpubManager = new EPUBManager(this);
        return mEpubManager;
      }
      return mEpubManager;
    }

    @Override
    public void setEpubManger(EPUBManager epubManager) {
      mEpubManager = epubManager;
    }


    @Override
    public void downloadBookFromUrl(BookItem book) {
    }


    /**
     * The first Context passed creates the Dropbox helper; later Contexts are ignored.
     */
    @Override
    public Dropbox getDropBoxInstance(Context context) {
      if (null == mDropbox) {
        mDropbox = new Dropbox(context);
        return mDropbox;
      }
      return mDropbox;
    }

    /*
     * @pass book item
     * @update book read count
     */

    @Override
    public void updateBookReadCount(BookItem book) {
      // Increments the count on the caller's object and writes the whole book row back, so the
      // caller also sees the new count.
      book.setReadCount(book.getReadCount() + 1);
      mController.updateBooksTable(book);

    }


    /*
     * @pass reading book
     * @update last viewed date for book
     */

    @Override
    public void updateBookLastViewedDate(BookItem book) {
      // Formats the current moment with pattern dd-MM-yy|HH:mm|z, i.e. day, month, two-digit year,
      // hours, minutes and zone name separated by bars, and saves the book row.
      Calendar cal = Calendar.getInstance();
      TimeZone tz = TimeZone.getTimeZone("GMT");
      cal.setTimeZone(tz);
      Date currentDate = cal.getTime();
      SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
      book.setLastViewedDate(format1.format(currentDate));
      mController.updateBooksTable(book);
    }

    /**
     * Runs a full account sync on the caller's thread in a fixed order: categories, bookshelf
     * pages, EPUB bookmarks and highlights for the account, then PDF bookmarks. Categories go
     * first because sendBookShelfRequest drops mappings to unknown categories. Each helper logs
     * its own errors; an exception from the PDF step is logged here. Always returns true, between
     * a start and a complete analytics event.
     */
    @Override
    public boolean syncBookShelfAndCatogories(Account account, boolean isBatch, SyncListener listener) {
      synchronized (this) {
          createStaspublisherSync("fullSyncClick", account.getAccountName().toString(), account.getUserId());
      }
      try {
        new SyncCategoriesThread(account, listener).execute();
        new SyncBookShelfThread(account, isBatch, listener).execute();
        new SyncOnlineBookmarkAndHighlightsThread(account).execute();
        syncOnlinePDFBookMarks(account, null);
      } catch (Exception e) {
        e.printStackTrace();

          Log.e(TAG, "EXCEPTION------ :" + " 1385 " + e.getMessage());
      }
      synchronized (this) {
          createStaspublisherSync("fullSyncComplete", account.getAccountName().toString(), account.getUserId());
        Logger.FlURRY_INFO("BookShelfSyncEvent","Sync Finish  "+account.getAccountName());
        return true;
      }
    }

    /**
     * Asks the account portal for a book's download URL. A reply that fails to parse gives null; a
     * network failure throws BookstoreException with the message PlatformException.
     */
    @Override
    public String requestUrlForRetailUser(BookItem book, Controller controller)
        throws BookstoreException {
      Account currentAccount = mController.getAccountByAccountId(book.getAccountId());

      JSONObject jsonRequest = createDownloadUrlJsonRequest(book, currentAccount);
      String remainingURL = currentAccount.getPortalUrl();
      PostRequest postRequest =
          new PostRequest(remainingURL + serverApiVersion + URI_DOWNLOAD_BOOK, jsonRequest, null);
      String downloadUrl = null;
      try {
        ByteArrayOutputStream responsestr = postRequest.execute();
        try {
          downloadUrl = jsonParser.parseDownloadURL(responsestr.toString(), controller, book);
        } catch (JSONException e) {
          e.printStackTrace();

            Log.e(TAG, "EXCEPTION------ :" + "JSONException 1413 " + e.getMessage());
        }
      } catch (PlatformException e) {
        e.printStackTrace();

          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1417 " + e.getMessage());
        mGenericException = new BookstoreException("PlatformException");

        if (mGenericException != null) {
          mGenericException.setErrorMessage("PlatformException");
          throw mGenericException;
        }

      }
      return downloadUrl;
    }

    /**
     * Body for the download URL call; bid is the full local book ID. A null account user ID leaves
     * uid out, since org.json drops null values.
     */
    public JSONObject createDownloadUrlJsonRequest(BookItem book, Account account)
        throws BookstoreException {
      JSONObject jsonRequest = new JSONObject();
      try {
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(PARAM_UID, account.getUserId() != null
            ? mSecurity.decryptUserId(account.getUserId()) : null);
        jsonRequest.put(LOGIN_PARAMS_APP_VER, appVersion);
        jsonRequest.put("bid", book.getBookId());
        jsonRequest.put(LOGIN_PARAMS_DEVICE_ID, androidDeviceId);
        try {
          jsonRequest.put("version", context.getPackageManager()
              .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();

            Log.e(TAG, "EXCEPTION------ :" + "NameNotFoundException 1451 " + e.getMessage());
        }
        return jsonRequest;
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1457 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }



    }

    /**
     * Pushes one EPUB book's local bookmark changes. The request builder sets
     * isBookmarkEmptyRequest, and when nothing changed no POST is made. After a parsed reply, the
     * bookmark anchor read from EpubSelectionMapping is stored under this book's account key.
     */
    @Override
    public void syncOfflineBookMarks(BookItem bookItem) throws BookstoreException {
      Account currentAccount = mController.getAccountByAccountId(bookItem.getAccountId());
      // For books of types 11, 13 and 16 the key uses the institution and user ID joined by "_",
      // e.g. "45_9".
      String accountId = getAccountIdForBook(currentAccount, bookItem);
      JSONObject jsonRequest =
          createOfflineBookMarkJsonRequest(currentAccount, bookItem, SelectionType.OFFLINE_BOOKMARK);
      String serverURL = getPortalUrl(currentAccount, bookItem);
      if (!isBookmarkEmptyRequest) {

        PostRequest request =
            new PostRequest(serverURL + URI_SYNC_EPUB_OFFLINE_BOOKMARKS, jsonRequest, null);
        try {
          ByteArrayOutputStream responseStr = request.execute();
          jsonParser.parseEpubBookmarkJsonResponse(responseStr.toString(), true, mController, isLibraryBook(bookItem));
          mVersionPreferences.setOnlineBookmarkTimestamp(
              ONLINE_SYNC_EPUB_TIMESTAMP_BOOKMARK + EXTRA_STRING + accountId,
              EpubSelectionMapping.getOnlineBookmarksTimestamp());

        } catch (JSONException e) {
          e.printStackTrace();

            Log.e(TAG, "EXCEPTION------ :" + "JSONException 1583 " + e.getMessage());
        } catch (PlatformException e) {
          e.printStackTrace();

            Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1586 " + e.getMessage());

        }
      } else {
          Log.i(TAG, "syncOfflineBookmarks" + ":: Request is empty please check");
      }
    }

    /**
     * Same flow as the bookmark push, for EPUB highlights and notes, gated by
     * isHighlightEmptyRequest and stored under the EPUB highlights key.
     */
    @Override
    public void syncOfflineHighlights(BookItem bookItem) throws BookstoreException {
      Account currentAccount = mController.getAccountByAccountId(bookItem.getAccountId());
      String accountId = getAccountIdForBook(currentAccount, bookItem);
      JSONObject jsonRequest =
          createOfflineHighlightJsonRequest(currentAccount, bookItem, SelectionType.OFFLINE_HIGHLITES);
      String serverURL = getPortalUrl(currentAccount, bookItem);
      if (!isHighlightEmptyRequest) {

        PostRequest request =
            new PostRequest(serverURL + URI_SYNC_EPUB_OFFLINE_HIGHLITES, jsonRequest, null);

        try {
          ByteArrayOutputStream responseStr = request.execute();
          jsonParser.parseHighlightsJsonResponse(responseStr.toString(), true, mController, isLibraryBook(bookItem));
          mVersionPreferences.setOnlineHilitesTimestamp(
              ONLINE_SYNC_EPUB_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING + accountId,
              EpubSelectionMapping.getOnlineHighlightTimestamp());

        } catch (JSONException e) {
          e.printStackTrace();

            Log.e(TAG, "EXCEPTION------ :" + "JSONException 1631 " + e.getMessage());
        } catch (PlatformException e) {
          e.printStackTrace();

            Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1634 " + e.getMessage());

        }
      } else {
          Log.i(TAG, "syncOfflineHighlights" + ":: Request is empty please check");
      }
    }

    /**
     * PDF sync account key: type 12 uses the account ID; 11, 13 and 16 use institution ID + "_" +
     * user ID (e.g. "45_9"); any other type gives an empty string.
     */
    private String getAccountIdForPdfBook(Account account, BookItem bookItem) {
      String accountId = null;
      switch (bookItem.getBookType()) {
        case 12:
          accountId = account.getAccountId();
          break;
        case 11:
        case 13:
        case 16:
          accountId = bookItem.getInstitutionID() + "_" + bookItem.getUserId();
          break;
        default:
          accountId = "";
          break;
      }
      return accountId;
    }

    /**
     * EPUB sync account key: a non-null book of type 11, 13 or 16 gives institution ID + "_" +
     * user ID; anything else, including a null book, gives the account ID.
     */
    private String getAccountIdForBook(Account account, BookItem bookItem) {
      if (bookItem != null && (bookItem.getBookType() == 11
          || bookItem.getBookType() == 16
          || bookItem.getBookType() == 13)) {
        return bookItem.getInstitutionID() + "_" + bookItem.getUserId();
      } else {
        return account.getAccountId();
      }
    }

    private String getConfigPortalURL(Account account, BookItem bookItem) {
      if (bookItem == null)
        return account.getPortalUrl();
      else {
        if (bookItem.getBookType() == 11) {
          return "http://" + bookItem.getServerUrl();
        } else if (bookItem.getBookType() == 16
            || bookItem.getBookType() == 13) {

          return "http://" + bookItem.getServerUrl();
        } else
          return account.getPortalUrl();
      }
    }

    /**
     * Host for sync calls, with the same type rules as getConfigPortalURL; the book's entitlement
     * and server URLs are logged first.
     */
    private String getPortalUrl(Account account, BookItem bookItem) {
      if (bookItem == null)
        return account.getPortalUrl();
      Log.d(TAG, "getPortalUrl item entitlement url:" + bookItem.getEntitlementUrl());
      Log.d(TAG, "getPortalUrl item server url:" + bookItem.getServerUrl());
      if (bookItem != null && (bookItem.getBookType() == 11)) {
        return "http://" + bookItem.getServerUrl();
      } else if (bookItem.getBookType() == 16
          || bookItem.getBookType() == 13) {

        return "http://" + bookItem.getServerUrl();
      } else
        return account.getPortalUrl();
    }

    /**
     * Library flag passed to the parsers: true only for types 11 and 16; type 13 gives false.
     */
    private boolean isLibraryBook(BookItem bookItem) {
      if (bookItem != null && (bookItem.getBookType() == 11
          || bookItem.getBookType() == 16)) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Pulls EPUB highlights for one book. Unlike syncOnlineHighlights it sends the request to the
     * book's own server only for type 11, and it stores no new anchor.
     */
    public void syncOnlineHighlitesForBook(BookItem bookItem) throws BookstoreException {
      Account currentAccount = mController.getAccountByAccountId(bookItem.getAccountId());
      JSONObject jsonRequest =
          createEpubOnlineJsonRequest(currentAccount, SelectionType.ONLINE_HIGHLITES, bookItem);
      String serverURL = bookItem.getBookType() == 11 ? "http://" + bookItem.getServerUrl()
          : currentAccount.getPortalUrl();
      PostRequest request =
          new PostRequest(serverURL + URI_SYNC_EPUB_ONLINE_HIGHLITES, jsonRequest, null);
      try {
        ByteArrayOutputStream responseStr = request.execute();
        try {
          jsonParser.parseHighlightsJsonResponse(responseStr.toString(), false, mController, isLibraryBook(bookItem));
        } catch (JSONException e) {
          e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ :" + "JSONException 1716 " + e.getMessage());
        }
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1720 " + e.getMessage());
      }
    }

    /**
     * Background job that syncs one book's selections; the int given to the constructor picks the
     * set.
     */
    public class SyncOfflineBookmarkAndHighlightsThread extends Thread {
      BookItem book;
      int shelfOrCategory;

      public SyncOfflineBookmarkAndHighlightsThread(BookItem book, int shelfOrCategory) {
        this.book = book;
        this.shelfOrCategory = shelfOrCategory;
      }

      @Override
      public void run() {
        try {
          Account account = mController.getAccountByAccountId(book.getAccountId());
          // 20 runs the EPUB set, 21 the PDF set, 22 EPUB bookmarks only; any other value does
          // nothing.
          switch (shelfOrCategory) {
            case 20:
              epubRequest(account);
              break;
            case 21:
              pdfRequest(account);
              break;
            case 22:
              epub3Request(account);
              break;
            default:
              break;
          }
        } catch (BookstoreException e) {
          e.printStackTrace();

            Log.e(TAG, "EXCEPTION------ :" + "BookstoreException 1143 " + e.getMessage());
        }
      }

      /**
       * Each kind is pulled online before local changes are pushed. A BookstoreException from any
       * step ends the run and skips the remaining steps.
       */
      private void epubRequest(Account account) throws BookstoreException {
        syncOnlineBookMarks(account, book);
        syncOfflineBookMarks(book);
        syncOnlineHighlights(account, book);
        syncOfflineHighlights(book);
          syncOnlinePresentations(account, book);
          syncOfflinePresentations(book);
      }

      /**
       * PDF notes are synced before PDF bookmarks.
       */
      private void pdfRequest(Account account) throws BookstoreException {
        Log.d("PDFSync", "BookstoreClient : pdfRequest account = " + account);
        syncOnlineNotesPDF(account, book);
        syncOfflineNotesPDF(book);

        syncOnlineBookMarksPDF(account, book);
        syncOfflineBookMarksPDF(book);

      }

      private void epub3Request(Account account) throws BookstoreException {
        syncOnlineBookMarks(account, book);
        syncOfflineBookMarks(book);
      }
    }

    /**
     * Runs on the caller's thread despite the name; a BookstoreException is logged so the
     * bookshelf step after it still runs.
     */
    class SyncCategoriesThread {
      Account account;
      SyncListener listener;

      public SyncCategoriesThread(Account account, SyncListener listener) {
        this.account = account;
        this.listener = listener;
      }

      public void execute() {
        synchronized (this) {
          try {
            syncCategories(account, listener);
          } catch (BookstoreException e) {
            e.printStackTrace();

              Log.e(TAG, "EXCEPTION------ :" + "BookstoreException 985 " + e.getMessage());
          }
        }
      }
    }

    /**
     * Same pattern for the bookshelf: a failure is logged so the bookmark and highlight step still
     * runs.
     */
    class SyncBookShelfThread {
      Account account;
      SyncListener listener;
      private boolean isFastSync;

      public SyncBookShelfThread(Account account, boolean isFastSync, SyncListener listener) {
        this.account = account;
        this.isFastSync = isFastSync;
        this.listener = listener;
      }

      public void execute() {
        synchronized (this) {
          try {
            syncBookShelf(account, listener, isFastSync);
          } catch (BookstoreException e) {
            e.printStackTrace();

              Log.e(TAG, "EXCEPTION------ :" + "BookstoreException 1058 " + e.getMessage());
          }
        }
      }
    }

    /**
     * Passes a null book, so the account portal, account ID and account-level anchors are used.
     */
    class SyncOnlineBookmarkAndHighlightsThread {
      Account account;

      public SyncOnlineBookmarkAndHighlightsThread(Account account) {
        this.account = account;
      }

      public void execute() {
        synchronized (this) {
          try {
            syncOnlineBookMarks(account, null);
            syncOnlineHighlights(account, null);
          } catch (BookstoreException e) {
            e.printStackTrace();

              Log.e(TAG, "EXCEPTION------ :" + "BookstoreException 1093 " + e.getMessage());
          }
        }
      }
    }

    @Override
    public boolean readIpefFile() {
      return false;
    }

    @Override
    public String getBooksCacheDirectory() {
      return null;
    }

    @Override
    public boolean isrun() {
      return false;
    }

    @Override
    public String getBooKWebURL(String platformId) {

      return null;
    }

    /**
     * Checks a library title out on the book's own server. The listener hears the start first and,
     * on a parse or network failure, onCheckinCheckoutFailed with code 2 before a LibraryException
     * is thrown; success is reported by the parser.
     */
    @Override
    public void syncCheckoutRequest(BookItem currentBook, LibraryListener listener) throws LibraryException {

      try {

          listener.oncheckoutStart(currentBook);
        JSONObject jsonRequest = createCheckOutRequestForLibrary(currentBook);

          final String serverURL = "http://" + currentBook.getServerUrl();

          PostRequest postRequest =
              new PostRequest(serverURL + "/webcall/checkouttitle", jsonRequest, null);

        ByteArrayOutputStream responseStream = postRequest.execute();

        jsonParser.parseCheckoutLibraryResponse(responseStream.toString(), currentBook, listener);

      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 2956 " + e.getMessage());
          listener.onCheckinCheckoutFailed(currentBook, 2);
          throw new LibraryException(e.getMessage() + ":: Library parsing  error while parsing response");
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 2963 " + e.getMessage());
          listener.onCheckinCheckoutFailed(currentBook, 2);
          throw new LibraryException(
          e.getMessage() + ":: Library platform exception server not responding");
      }


    }

    /**
     * Checks a title back in with returntype bookshelf and returns the parsed response; failures
     * throw LibraryException without calling any listener.
     */
    @Override
    public LibraryResponse syncCheckinRequest(BookItem currentBook) throws LibraryException {
      try {
        JSONObject jsonRequest =
                  createCheckinRequestForLibraryReturnTypeBookshelf(currentBook);
         final String serverURL = "http://" + currentBook.getServerUrl();
          PostRequest postRequest =
              new PostRequest(serverURL + "/webcall/checkintitle", jsonRequest, null);
        ByteArrayOutputStream responseStream = postRequest.execute();
        return jsonParser.parseCheckinLibraryResponse(responseStream.toString(), currentBook);

      } catch (JSONException e) {
        e.printStackTrace();

          Log.e(TAG, "EXCEPTION------ :" + "JSONException 2988 " + e.getMessage());

        throw new LibraryException(e.getMessage() + ":: Library parsing  error while parsing response");
      } catch (PlatformException e) {
        e.printStackTrace();

          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 2993 " + e.getMessage());
        throw new LibraryException(e.getMessage() + ":: Library platform exception  while parsing response");
      }

    }

  /**
   * uid and bid are sent as numbers: the user ID is parsed whole, and the book ID part before "_"
   * is parsed, e.g. "1234_7" gives 1234. A non-numeric value throws NumberFormatException, which
   * is not caught here.
   */
  public JSONObject createCheckOutRequestForLibrary(BookItem book) throws LibraryException {
    JSONObject jsonRequest = new JSONObject();
    try {
      jsonRequest.put(PDF_SYNC_PARAM__UID,
        book.getUserId() != null ? Integer.valueOf(Integer.parseInt(book.getUserId())) : null);
      jsonRequest.put("bid", Integer.parseInt(book.getBookId().split("_")[0]));
      jsonRequest.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
      return jsonRequest;
    } catch (JSONException e) {
      e.printStackTrace();
        Log.e(TAG, "EXCEPTION------ :" + "JSONException 3019 " + e.getMessage());
      throw new LibraryException("JSON Error while creating request");
    }
  }

    /**
     * bid is a one-element array here, unlike checkout; the locale is fixed to "en".
     */
    public JSONObject createCheckinRequestForLibraryReturnTypeBookshelf(BookItem book) throws LibraryException {
      JSONObject jsonRequest = new JSONObject();
      JSONArray bid = new JSONArray();
      try {
        jsonRequest.put(PDF_SYNC_PARAM__UID,
          book.getUserId() != null ? book.getUserId() : null);
        jsonRequest.put(PDF_SYNC_PARAM__LOCAL, "en");
        bid.put(Integer.parseInt(book.getBookId().split("_")[0]));
        jsonRequest.put("bid", bid);
        jsonRequest.put("returntype", "bookshelf");
        jsonRequest.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
        return jsonRequest;
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 3057 " + e.getMessage());
        throw new LibraryException("JSON Error while creating request");
      }
    }

    /**
     * Same body as the bookshelf variant except returntype library.
     */
    public JSONObject createCheckinRequestForLibraryReturnTypeLibrary(BookItem book) throws LibraryException {
      JSONObject jsonRequest = new JSONObject();
      JSONArray bid = new JSONArray();
      try {
        jsonRequest.put(PDF_SYNC_PARAM__UID, book.getUserId() != null ? book.getUserId() : null);
        jsonRequest.put(PDF_SYNC_PARAM__LOCAL, "en");
        bid.put(Integer.parseInt(book.getBookId().split("_")[0]));
        jsonRequest.put("bid", bid);
        jsonRequest.put("returntype", "library");
        jsonRequest.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
        return jsonRequest;
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 3095 " + e.getMessage());
        throw new LibraryException("JSON Error while creating request");
      }
    }

    /**
     * Pulls PDF bookmark changes. Full shelf sync calls it with a null book, so no uid is added
     * and the account portal is used. The anchor is keyed through getAccountIdForBook and its
     * value read from PDFSelectionMapping.
     */
    @Override
    public void syncOnlinePDFBookMarks(Account account, BookItem bookItem) throws BookstoreException {
      JSONObject jsonRequest = createPDFOnlineJsonRequest(account, SelectionType.ONLINE_PDF_BOOKMARK, bookItem);
      String accountId = getAccountIdForBook(account, bookItem);
      String serverURL = getPortalUrl(account, bookItem);
      PostRequest request =
          new PostRequest(serverURL + URI_SYNC_PDF_ONLINE_BOOKMARKS, jsonRequest, null);
      try {
        ByteArrayOutputStream responseStr = request.execute();
        jsonParser.parsePDFBookmarkJsonResponse(responseStr.toString(), false, mController, isLibraryBook(bookItem));
        mVersionPreferences.setOnlineBookmarkTimestamp(
            ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING + accountId,
            PDFSelectionMapping.getOnlineBookmarksTimestamp());
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 3136 " + e.getMessage());
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 3139 " + e.getMessage());
      }
    }

    /**
     * Type 12 sends the decrypted account user ID; 11, 13 and 16 send the book's user ID, but only
     * when the account also has a user ID. Adds the fixed version field.
     */
    private JSONObject createPDFOnlineJsonRequest(Account account, SelectionType selectionType,
                                                  BookItem bookItem) throws BookstoreException {
      JSONObject jsonRequest = new JSONObject();
      String accountId = getAccountIdForBook(account, bookItem);
      try {
        if (bookItem != null) {
          switch (bookItem.getBookType()) {
            case 12:
              jsonRequest.put(PDF_SYNC_PARAM__UID,
                  account.getUserId() != null
                      ? mSecurity.decryptUserId(account.getUserId()) : null);
              break;
            case 11:
            case 13:
            case 16:
              jsonRequest.put(PDF_SYNC_PARAM__UID,
                  account.getUserId() != null ? bookItem.getUserId() : null);
              break;
            default:
              break;
          }
        }
        jsonRequest.put(PDF_SYNC_PARAM__LASTSYNC,
            getPDFTimeStamp(selectionType, accountId));
        jsonRequest.put(PDF_SYNC_PARAM__APPVER, appVersion);
        jsonRequest.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID, accountId);
        jsonRequest.put(PARAM_VERSION, version);
        jsonRequest.put(PDF_SYNC_PARAM__DEVID, "3");
        jsonRequest.put(PDF_SYNC_PARAM__LOCAL, locale);
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 3188 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }

      return jsonRequest;
    }

    /**
     * Pushes one PDF book's bookmark changes, skipping the POST when the builder found none; the
     * anchor key uses getAccountIdForPdfBook.
     */
    @Override
    public void syncOfflineBookMarksPDF(BookItem bookItem) throws BookstoreException {
      Account currentAccount = mController.getAccountByAccountId(bookItem.getAccountId());
      String accountId = getAccountIdForPdfBook(currentAccount, bookItem);
      JSONObject jsonRequest = createOfflineBookMarkPDFJsonRequest(currentAccount, bookItem,
          SelectionType.OFFLINE_PDF_BOOKMARK);

      String serverURL = getPortalUrl(currentAccount, bookItem);
      Log.d("PDFBSync", "Bookstoreclient : syncOfflineBookMarksPDF: jsonRequest = " + jsonRequest);
      if (!isBookmarkEmptyRequest) {

        PostRequest request =
            new PostRequest(serverURL + URI_SYNC_PDF_OFFLINE_BOOKMARKS, jsonRequest, null);
        try {
          ByteArrayOutputStream responseStr = request.execute();
          Log.d("PDFBSync", "Bookstoreclient : syncOfflineBookMarksPDF: response = " + responseStr.toString());
          jsonParser.parsePDFBookmarkJsonResponse(responseStr.toString(), true, mController, isLibraryBook(bookItem));
          mVersionPreferences.setOnlineBookmarkTimestamp(
              ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING + accountId,
              EpubSelectionMapping.getOnlineBookmarksTimestamp());
          Log.d("PDFBSync", "Bookstoreclient : syncOfflineBookMarksPDF: OnlineBookmarksTimestamp = "
              + mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_EPUB_TIMESTAMP_BOOKMARK));

        } catch (JSONException e) {
          e.printStackTrace();
        } catch (PlatformException e) {
          e.printStackTrace();
        }
      } else {
          Logger.debug(getClass(), "syncOfflineBookmarks" + ":: Request is empty please check");
      }
    }

    /**
     * Body for the PDF bookmark push; IPCMODALBOOKID carries the full local book ID while each
     * record carries the damsId derived from it.
     */
    private JSONObject createOfflineBookMarkPDFJsonRequest(Account account, BookItem bookItem,
                                                           SelectionType selectionType) throws BookstoreException {
      String accountId = getAccountIdForPdfBook(account, bookItem);

      JSONObject jsonRequest = new JSONObject();
      Log.d(TAG, "createOfflineBookMarkPDFJsonRequest book type=" + bookItem.getBookType());
      try {

        if (bookItem != null) {
          switch (bookItem.getBookType()) {
            case 12:
              jsonRequest.put(PDF_SYNC_PARAM__UID,
                  account.getUserId() != null
                      ? mSecurity.decryptUserId(account.getUserId()) : null);
              break;
            case 11:
            case 13:
            case 16:
              jsonRequest.put(PDF_SYNC_PARAM__UID,
                  bookItem.getUserId() != null ? bookItem.getUserId() : null);
              break;
            default:
              break;
          }
        }
        jsonRequest.put(PDF_SYNC_PARAM__LASTSYNC,
            getPDFTimeStamp(selectionType, accountId));
        jsonRequest.put(PDF_SYNC_PARAM__IPCMODALBOOKID, bookItem.getBookId());
        jsonRequest.put(PDF_SYNC_PARAM__APPVER, appVersion);
        jsonRequest.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID, accountId);
        jsonRequest.put(PDF_SYNC_PARAM__DEVID, "3");
        jsonRequest.put(PDF_SYNC_PARAM__LOCAL, locale);
        jsonRequest.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
        // Built last, and this call sets isBookmarkEmptyRequest for the check that follows.
        jsonRequest.put(SYNC_PARAM_BOOKMARKS, createBookMarkPDFRequest(bookItem));


      } catch (JSONException e) {
        e.printStackTrace();
        throw new BookstoreException(e.getMessage());
      }
      return jsonRequest;


    }

    private JSONObject createPDFBookMarkRequest(BookItem bookItem) throws JSONException {
      List<PdfBookmarkItem> bookmarkList =
          mController.getAllPdfBookmarksForBook(bookItem.getBookId());

      JSONObject bookmarkResult = new JSONObject();
      isBookmarkEmptyRequest = false;
      JSONArray insertRecords = new JSONArray();
      JSONArray updateRecords = new JSONArray();
      JSONArray deleteRecords = new JSONArray();

      for (int i = 0; bookmarkList != null && i < bookmarkList.size(); i++) {
        JSONObject record = new JSONObject();

        PdfBookmarkItem selection = bookmarkList.get(i);
        if (bookItem.getBookType() == 11) {
          record.put("damsId", selection.getBookId().split("_")[0]);
        } else {
          record.put("damsId", selection.getBookId());
        }
        if (selection.getServerId() == 0) {
          // insert record
          record.put("serverId", selection.getServerId());
          record.put("bookmarkPageNumber", selection.getPageIndex());
          record.put("createdDate", selection.getCreationDate());
          record.put("offlineId", Integer.toString(selection.getBookmarkId()));
          record.put("origin", "OFFLINE");
          insertRecords.put(record);
        } else if (selection.getServerId() > 0 && selection.getUpdated() == false
            && selection.getStatus()) {
          // update record
          record.put("serverId", selection.getServerId());
          record.put("bookmarkPageNumber", selection.getPageIndex());
          record.put("createdDate", selection.getCreationDate());
          record.put("offlineId", Integer.toString(selection.getBookmarkId()));
          record.put("origin", "OFFLINE");
          record.put("status", "1");
          record.put("path", "DEVICE");
          updateRecords.put(record);
        } else if (!selection.getStatus() && selection.getServerId() > 0) {
          record.put("serverId", Integer.toString(selection.getServerId()));
          deleteRecords.put(record);
        }
      }
      bookmarkResult.put(SYNC_PARAM_INSERT_BOOKMARK, insertRecords);
      bookmarkResult.put(SYNC_PARAM_UPDATE_BOOKMARK, updateRecords);
      bookmarkResult.put(SYNC_PARAM_DELETE_BOOKMARK, deleteRecords);
      isBookmarkEmptyRequest = insertRecords.length() == 0 && updateRecords.length() == 0
          && deleteRecords.length() == 0;
      return bookmarkResult;
    }

    /**
     * Classifies each PDF bookmark: server ID 0 is an insert; a positive ID, not yet updated, with
     * status 1 is an update; status 0 with a positive ID is a delete; anything else is left out.
     * Sets isBookmarkEmptyRequest when all three arrays are empty.
     */
    private JSONObject createBookMarkPDFRequest(BookItem bookItem) throws JSONException {
      List<EpubSelectionItem> bookmarkList =
          mController.getAllPdfBookmarks(bookItem.getBookId());

      JSONObject bookmarkResult = new JSONObject();
      isBookmarkEmptyRequest = false;
      JSONArray insertRecords = new JSONArray();
      JSONArray updateRecords = new JSONArray();
      JSONArray deleteRecords = new JSONArray();

      for (int i = 0; bookmarkList != null && i < bookmarkList.size(); i++) {
        JSONObject record = new JSONObject();

        EpubSelectionItem selection = bookmarkList.get(i);

        if (bookItem != null) {
          // Type 12 sends the stored book ID as damsId; 11, 13 and 16 send the part before "_";
          // other types send no damsId.
          switch (bookItem.getBookType()) {
            case 12:
              record.put("damsId", selection.getBookId());
              break;
            case 11:
            case 13:
            case 16:
              String damsId = selection.getBookId().split("_")[0];
              record.put("damsId", damsId);
              break;
            default:
              break;
          }
        }
        int serverId = selection.getServerId();
        if (serverId == 0) {
          // insert record
          if (null == selection.getPdfSelectionId()) {
            // offlineId prefers the PDF selection ID and falls back to the numeric selection ID as
            // text.
            record.put("offlineId", Integer.toString(selection.getSelectionId()));
          } else {
            record.put("offlineId", selection.getPdfSelectionId());
          }

          record.put("bookmarktitle", "");
          record.put("bookmarkdescription", "");
            // The page number is sent only when the page tag is not empty.
            if (!selection.getPageTag().isEmpty()) {
                record.put("bookmarkPageNumber", selection.getPageTag());
            }

          record.put("origin", "OFFLINE");
          record.put("createdDate", selection.getSelectionCreationDate());
          // A null modifiedDate is dropped by org.json, so the key does not appear in the record.
          record.put("modifiedDate", null);
          record.put("serverId", selection.getServerId());

          insertRecords.put(record);
        } else if (selection.getServerId() > 0 && selection.getUpdated() == false
            && selection.getStatus() == 1) {
          // update record
          if (null == selection.getPdfSelectionId()) {
            record.put("offlineId", Integer.toString(selection.getSelectionId()));
          } else {
            record.put("offlineId", selection.getPdfSelectionId());
          }

          record.put("bookmarktitle", "");
          record.put("bookmarkdescription", "");
            if (!selection.getPageTag().isEmpty()) {
                record.put("bookmarkPageNumber", selection.getPageTag());
            }
          record.put("origin", "OFFLINE");
          record.put("createdDate", selection.getSelectionCreationDate());
          record.put("modifiedDate", null);
          record.put("serverId", selection.getServerId());
            record.put("status", "1");
          updateRecords.put(record);
        } else if (selection.getStatus() == 0 && selection.getServerId() > 0) {
          record.put("serverId",
              Integer.toString(selection.getServerId()));
          deleteRecords.put(record);
        }

      }
      bookmarkResult.put(SYNC_PARAM_INSERT_BOOKMARK, insertRecords);
      bookmarkResult.put(SYNC_PARAM_UPDATE_BOOKMARK, updateRecords);
      bookmarkResult.put(SYNC_PARAM_DELETE_BOOKMARK, deleteRecords);
      isBookmarkEmptyRequest = insertRecords.length() == 0 && updateRecords.length() == 0
          && deleteRecords.length() == 0;
      return bookmarkResult;
    }

    /**
     * Pulls PDF bookmarks for one book and stores the anchor from EpubSelectionMapping under the
     * PDF bookmark key for the PDF account key.
     */
    @Override
    public void syncOnlineBookMarksPDF(Account account, BookItem bookItem) throws BookstoreException {
      JSONObject jsonRequest = createOnlinePDFJsonRequest(account, SelectionType.ONLINE_PDF_BOOKMARK, bookItem);
      String accountId = getAccountIdForPdfBook(account, bookItem);
      String serverURL = getPortalUrl(account, bookItem);
      Log.d("PDFBOSync", "Bookstoreclient : syncOnlineBookMarksPDF: jsonRequest = " + jsonRequest);
      PostRequest request =
          new PostRequest(serverURL + URI_SYNC_PDF_ONLINE_BOOKMARKS, jsonRequest, null);
      try {
        ByteArrayOutputStream responseStr = request.execute();
        Log.d("PDFBOSync", "BookstoreClient : syncOnlineBookMarksPDF : response = " + responseStr.toString());
        jsonParser.parsePDFBookmarkJsonResponse(responseStr.toString(), false, mController, isLibraryBook(bookItem));
        mVersionPreferences.setOnlineBookmarkTimestamp(
            ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING + accountId,
            EpubSelectionMapping.getOnlineBookmarksTimestamp());
        Log.d("PDFBOSync", "BookstoreClient : syncOnlineBookMarksPDF : getOnlineBookmarkTimestamp = "
            + mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK));

      } catch (JSONException e) {
        e.printStackTrace();
      } catch (PlatformException e) {
        e.printStackTrace();
      }
    }

    /**
     * Pushes one PDF book's note changes; createNotesPDFRequest sets isHighlightEmptyRequest,
     * which gates the POST. The anchor goes under the PDF notes key.
     */
    @Override
    public void syncOfflineNotesPDF(BookItem bookItem) throws BookstoreException {
      Log.d(TAG, "syncOfflineNotesPDF=" + bookItem.getAccountId());
      Account currentAccount = mController.getAccountByAccountId(bookItem.getAccountId());
      String accountId = getAccountIdForPdfBook(currentAccount, bookItem);
      JSONObject jsonRequest =
          createOfflineNotesPDFJsonRequest(currentAccount, bookItem, SelectionType.OFFLINE_PDF_NOTES);
      Log.d("PDFNSync", "Bookstoreclient : syncOfflineNotesPDF: jsonRequest = " + jsonRequest);
      String serverURL = getPortalUrl(currentAccount, bookItem);
      if (!isHighlightEmptyRequest) {

        PostRequest request =
            new PostRequest(serverURL + URI_SYNC_PDF_OFFLINE_NOTES, jsonRequest, null);

        try {
          ByteArrayOutputStream responseStr = request.execute();
          Log.d("PDFNSync", "Bookstoreclient : syncOfflineNotesPDF: jsonResponse = " + responseStr.toString());
          jsonParser.parsePDFNotesJsonResponse(responseStr.toString(), true, mController, isLibraryBook(bookItem));
          mVersionPreferences.setOnlineHilitesTimestamp(
              ONLINE_SYNC_PDF_TIMESTAMP_NOTES + EXTRA_STRING + accountId,
              EpubSelectionMapping.getOnlineHighlightTimestamp());

        } catch (JSONException e) {
          e.printStackTrace();
        } catch (PlatformException e) {
          e.printStackTrace();
        }
      } else {
          Logger.debug(getClass(), "syncOfflineHighlights" + ":: Request is empty please check");
      }
    }

    /**
     * Body for the PDF notes push, with the same uid rule by book type as the bookmark body.
     */
    private JSONObject createOfflineNotesPDFJsonRequest(Account account, BookItem bookItem,
                                                        SelectionType selectionType) throws BookstoreException {
      JSONObject jsonRequest = new JSONObject();
      String accountId = getAccountIdForPdfBook(account, bookItem);
      try {
        Log.d(TAG, "createOfflineNotesPDFJsonRequest booktype " + bookItem.getBookType());
        if (bookItem != null) {
          switch (bookItem.getBookType()) {
            case 12:
              jsonRequest.put(PDF_SYNC_PARAM__UID,
                  account.getUserId() != null
                      ? mSecurity.decryptUserId(account.getUserId()) : null);
              break;
            case 11:
            case 13:
            case 16:
              jsonRequest.put(PDF_SYNC_PARAM__UID,
                  bookItem.getUserId() != null ? bookItem.getUserId() : null);
              break;
            default:
              break;
          }
        }

        jsonRequest.put(PDF_SYNC_PARAM__APPVER, appVersion);
        jsonRequest.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID, accountId);
        jsonRequest.put(PDF_SYNC_PARAM__DEVID, "3");
        jsonRequest.put(PDF_SYNC_PARAM__LASTSYNC,
            getPDFTimeStamp(selectionType, accountId));
        jsonRequest.put(PDF_SYNC_NOTES, createNotesPDFRequest(bookItem));
        jsonRequest.put(PDF_SYNC_PARAM__IPCMODALBOOKID, bookItem.getBookId());
        jsonRequest.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
        jsonRequest.put(PDF_SYNC_PARAM__LOCAL, locale);
      } catch (JSONException e) {
        e.printStackTrace();
        throw new BookstoreException(e.getMessage());
      }

      return jsonRequest;
    }

    /**
     * Classifies PDF notes with the same server ID and status rules as PDF bookmarks and splits
     * each stored rectangle into coordinates.
     */
    private JSONObject createNotesPDFRequest(BookItem bookItem) throws JSONException {
      List<EpubSelectionItem> notesOrhighlightList =
          mController.getAllPdfNotesUpdate(bookItem.getBookId());
      isHighlightEmptyRequest = false;

      JSONObject hilitesResult = new JSONObject();
      JSONArray insertRecords = new JSONArray();
      JSONArray updateRecords = new JSONArray();
      JSONArray deleteRecords = new JSONArray();

      for (int i = 0; notesOrhighlightList != null && i < notesOrhighlightList.size(); i++) {
        JSONObject record = new JSONObject();

        EpubSelectionItem selection = notesOrhighlightList.get(i);

        if (bookItem != null) {
          switch (bookItem.getBookType()) {
            case 12:
              record.put("damsId", selection.getBookId());
              break;
            case 11:
            case 13:
            case 16:
              String damsId = selection.getBookId().split("_")[0];
              Log.d(TAG, "createNotesPDFRequest=" + damsId);
              record.put("damsId", damsId);
              break;
            default:
              break;
          }
        }
        // selection range holds "(x, y, width, height)"
        String selectionRangeH = selection.getSelectionRange();
        String selectionYCoordinate = null;
        String selectionXCoordinate = null;
        String selectionWidth = null;
        String selectionHeight = null;
        // A range of "0" leaves all four parts null, so org.json omits those keys. Otherwise
        // "(12.5, 40, 200, 30)" gives x "12.5", y "40", width "200" and height "30".
        if (selectionRangeH.equals("0")) {
          System.out.println("selectionRangeH is 0");
        } else {
          String[] sel = selectionRangeH.split(",");
          selectionXCoordinate = sel[0].trim();
          if (selectionXCoordinate.contains("(")) {
            selectionXCoordinate = selectionXCoordinate.replace("(", "").trim();
          }
          selectionYCoordinate = sel[1].trim();
          selectionWidth = sel[2].trim();
          selectionHeight = sel[3].trim();
          if (selectionHeight.contains(")")) {
            selectionHeight = selectionHeight.replace(")", "").trim();
          }
        }

        if (selection.getServerId() == 0) {
          // insert record
          if (null == selection.getPdfSelectionId()) {
            record.put("offlineId", Integer.toString(selection.getSelectionId()));
          } else {
            record.put("offlineId", selection.getPdfSelectionId());
          }
          record.put("noteYcoordinate", selectionYCoordinate);
          record.put("notePageNumber", selection.getPageTag());
          record.put("createdDate", selection.getSelectionCreationDate());
          record.put("noteXcoordinate", selectionXCoordinate);
          record.put("noteDescription", selection.getSelectionDisplayText());
          // Inserts send width and height together, e.g. "200,30".
          record.put("notePageWidth",
              selectionWidth + "," + selectionHeight);
          record.put("modifiedDate", "");
          record.put("selectionTitle", "");
          record.put("notewindowcolor", "");
          record.put("serverId", selection.getServerId());

          insertRecords.put(record);
        } else if (selection.getServerId() > 0 && selection.getUpdated() == false
            && selection.getStatus() == 1) {
          // update record
          if (null == selection.getPdfSelectionId()) {
            record.put("offlineId", Integer.toString(selection.getSelectionId()));
          } else {
            record.put("offlineId", selection.getPdfSelectionId());
          }
          record.put("noteYcoordinate", selectionYCoordinate);
          record.put("notePageNumber", selection.getPageTag());
          record.put("createdDate", selection.getSelectionCreationDate());
          record.put("noteXcoordinate", selectionXCoordinate);
          record.put("noteDescription", selection.getSelectionDisplayText());
          // Updates send the width alone, e.g. "200".
          record.put("notePageWidth", selectionWidth);
          record.put("modifiedDate", "");
          record.put("selectionTitle", "");
          record.put("notewindowcolor", "");
          record.put("serverId", selection.getServerId());
          record.put("status", "1");
          updateRecords.put(record);

        } else if (selection.getStatus() == 0 && selection.getServerId() > 0) {

          record.put("serverId",
              Integer.toString(selection.getServerId()));
          deleteRecords.put(record);

        }

      }
      hilitesResult.put(SYNC_PARAM_INSERT_BOOKMARK, insertRecords);
      hilitesResult.put(SYNC_PARAM_UPDATE_BOOKMARK, updateRecords);
      hilitesResult.put(SYNC_PARAM_DELETE_BOOKMARK, deleteRecords);
      isHighlightEmptyRequest = insertRecords.length() == 0 && updateRecords.length() == 0
          && deleteRecords.length() == 0;
      return hilitesResult;

    }

    /**
     * Pulls PDF notes for one book and parses them into the Controller; the returned list is
     * always null.
     */
    @Override
    public List<EpubSelectionItem> syncOnlineNotesPDF(Account account, BookItem bookItem) throws BookstoreException {
      JSONObject jsonRequest = createOnlinePDFJsonRequest(account, SelectionType.ONLINE_PDF_NOTES, bookItem);
      String accountId = getAccountIdForPdfBook(account, bookItem);
      String serverURL = getPortalUrl(account, bookItem);
      Log.d(TAG, "Bookstoreclient : syncOnlineNotesPDF: jsonRequest = " + jsonRequest);
      PostRequest request =
          new PostRequest(serverURL + URI_SYNC_PDF_ONLINE_NOTES, jsonRequest, null);
      try {
        ByteArrayOutputStream responseStr = request.execute();
        Log.d(TAG, "Bookstoreclient : syncOnlineNotesPDF: response = " + responseStr.toString());
        jsonParser.parsePDFNotesJsonResponse(responseStr.toString(), false, mController, isLibraryBook(bookItem));
        // The new anchor is stored under the PDF highlights key for this book's PDF account key.
        mVersionPreferences.setOnlineHilitesTimestamp(
            ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING + accountId,
            EpubSelectionMapping.getOnlineHighlightTimestamp());
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (PlatformException e) {
        e.printStackTrace();
      }
      return null;
    }

    /**
     * Body for PDF online pulls. The book must be non-null, since its ID is read outside the null
     * check; the version field is the installed package's versionName when found.
     */
    private JSONObject createOnlinePDFJsonRequest(Account account, SelectionType selectionType,
                                                  BookItem bookItem) throws BookstoreException {
      JSONObject jsonRequest = new JSONObject();
      String accountId = getAccountIdForPdfBook(account, bookItem);
      try {
        if (bookItem != null) {
          switch (bookItem.getBookType()) {
            case 12:
              jsonRequest.put(PDF_SYNC_PARAM__UID,
                  account.getUserId() != null
                      ? mSecurity.decryptUserId(account.getUserId()) : null);
              break;
            case 11:
            case 13:
            case 16:
              jsonRequest.put(PDF_SYNC_PARAM__UID,
                  bookItem.getUserId() != null ? bookItem.getUserId() : null);
              break;
            default:
              break;
          }
        }
        jsonRequest.put(PDF_SYNC_PARAM__LASTSYNC,
            getPDFTimeStamp(selectionType, accountId));
        jsonRequest.put(PDF_SYNC_PARAM__IPCMODALBOOKID, bookItem.getBookId());
        jsonRequest.put(PDF_SYNC_PARAM__APPVER, appVersion);
        jsonRequest.put(PDF_SYNC_PARAM__IPC_ACCOUNT_ID, accountId);
        jsonRequest.put(PDF_SYNC_PARAM__DEVID, "3");
        try {
          jsonRequest.put("version", context.getPackageManager()
              .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        jsonRequest.put(PDF_SYNC_PARAM__DEVICE, androidDeviceId);
        jsonRequest.put(PDF_SYNC_PARAM__LOCAL, locale);
      } catch (JSONException e) {
        e.printStackTrace();
        throw new BookstoreException(e.getMessage());
      }

      return jsonRequest;
    }

    /**
     * The presentation methods below pass straight through to the Controller and return its
     * result.
     */
    @Override
    public int addPresenation(PresentationItem pptInfoItem) {
      return mController.addPresenation(pptInfoItem);
    }

    @Override
    public List<ImagePresentationItem> getImagePresentationData(String prsentationId) {
      return mController.getImagePresentationData(prsentationId);
    }

    @Override
    public int addImagePresenation(ImagePresentationItem imagepptInfoItem) {
      return mController.addImagePresenation(imagepptInfoItem);
    }

    @Override
    public int updatePresenation(PresentationItem pptInfoItem) {
      return mController.updatePresenation(pptInfoItem);
    }


    @Override
    public void syncOnlinePresentations(Account account, BookItem bookItem) throws BookstoreException {

      // Built through the EPUB pull builder; ONLINE_PRESENTATIONS has no anchor case, so no
      // lastSyncTime key is set.
      JSONObject jsonRequest = createEpubOnlineJsonRequest(account, SelectionType.ONLINE_PRESENTATIONS, bookItem);
      getAccountIdForBook(account, bookItem);
      getPortalUrl(account, bookItem);
      // the request is only built, it is not executed
      new PostRequest("http://bookserver.example/api/v2.0/epub/syncOnlinePresentations", jsonRequest, null);

    }

    @Override
    public int updatePresentations(List<PresentationItem> pptInfoItems) {
      return mController.updatePresentations(pptInfoItems);
    }

    @Override
    public int updatePresentationViaSync(List<PresentationItem> pptInfoItems) {
      return mController.updatePresentationViaSync(pptInfoItems);
    }

    @Override
    public int deletePresentationViaSync(List<PresentationItem> pptInfoItems) {
      return mController.deletePresentationViaSync(pptInfoItems);
    }

    @Override
    public ContentProviderResult[] addPresentationsViaSync(List<PresentationItem> pptInfoItems) {
      return mController.addPresentationsViaSync(pptInfoItems);
    }

    @Override
    public int updateImagePresentations(List<ImagePresentationItem> imagepptInfoItems) {
      return mController.updateImagePresentations(imagepptInfoItems);
    }

    @Override
    public int updateImagePresentationViaSync(List<ImagePresentationItem> imagepptInfoItems) {
      return mController.updateImagePresentationViaSync(imagepptInfoItems);
    }

    @Override
    public int deleteImagePresentationViaSync(List<ImagePresentationItem> imagepptInfoItems) {
      return mController.deleteImagePresentationViaSync(imagepptInfoItems);
    }

    @Override
    public ContentProviderResult[] addImagePresentationsViaSync(List<ImagePresentationItem> imagepptInfoItems) {
      return mController.addImagePresentationsViaSync(imagepptInfoItems);
    }

    @Override
    public void deleteIndividualImage(String presentationId, String imageId) {
      mController.deleteIndividualImage(presentationId, imageId);
    }

    @Override
    public void deleteIndividualPresentation(String presentationId, int status) {
      mController.deleteIndividualPresentation(presentationId, status);
    }

    @Override
    public void deleteAllImagesforIndividualPresentation(String presentationId) {
      mController.deleteAllImagesforIndividualPresentation(presentationId);
    }

    /**
     * Pulls EPUB bookmarks. A null book means account-wide: account ID key, account portal and
     * library flag false. The new anchor comes from EpubSelectionMapping after parsing.
     */
    @Override
    public void syncOnlineBookMarks(Account account, BookItem bookItem) throws BookstoreException {
      JSONObject jsonRequest = createEpubOnlineJsonRequest(account, SelectionType.ONLINE_BOOKMARK, bookItem);
      Log.d(TAG, "epub onlinebookmark request=" + jsonRequest.toString());
      String accountId = getAccountIdForBook(account, bookItem);
      String serverURL = getPortalUrl(account, bookItem);
      Log.d(TAG, "syncOnlineBookMarks serverURL=" + serverURL);
      PostRequest request =
          new PostRequest(serverURL + URI_SYNC_EPUB_ONLINE_BOOKMARKS, jsonRequest, null);
      try {
        ByteArrayOutputStream responseStr = request.execute();
        Log.d(TAG, "epub onlinebookmark response=" + responseStr.toString());
        jsonParser.parseEpubBookmarkJsonResponse(responseStr.toString(), false, mController, isLibraryBook(bookItem));
        mVersionPreferences.setOnlineBookmarkTimestamp(
            ONLINE_SYNC_EPUB_TIMESTAMP_BOOKMARK + EXTRA_STRING + accountId,
            EpubSelectionMapping.getOnlineBookmarksTimestamp());
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1529 " + e.getMessage());
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1532 " + e.getMessage());
      }
    }

    /**
     * Same flow for EPUB highlights and notes, storing the highlight anchor; always returns null.
     */
    @Override
    public List<EpubSelectionItem> syncOnlineHighlights(Account account, BookItem bookItem) throws BookstoreException {
      JSONObject jsonRequest = createEpubOnlineJsonRequest(account, SelectionType.ONLINE_HIGHLITES, bookItem);
      Log.d(TAG, "epub syncOnlineHighlights request=" + jsonRequest.toString());
      String accountId = getAccountIdForBook(account, bookItem);
      String serverURL = getPortalUrl(account, bookItem);
      Log.d(TAG, "syncOnlineHighlights  serverURL=" + serverURL);
      PostRequest request =
          new PostRequest(serverURL + URI_SYNC_EPUB_ONLINE_HIGHLITES, jsonRequest, null);
      try {
        ByteArrayOutputStream responseStr = request.execute();
        Log.d(TAG, "epub repsone=" + responseStr.toString());
        jsonParser.parseHighlightsJsonResponse(responseStr.toString(), false, mController, isLibraryBook(bookItem));
        mVersionPreferences.setOnlineHilitesTimestamp(
            ONLINE_SYNC_EPUB_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING + accountId,
            EpubSelectionMapping.getOnlineHighlightTimestamp());
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1488 " + e.getMessage());
      } catch (PlatformException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "PlatformException 1491 " + e.getMessage());
      }
      return null;
    }

    /**
     * Minimal pull body: account key, apiKey from IWebService constants, user ID and anchor. Types
     * 11 and 16 send the book's own user ID; everything else, including a null book, sends the
     * decrypted account user ID, or omits it when the account has none.
     */
    private JSONObject createEpubOnlineJsonRequest(Account account, SelectionType selectionType,
                                                   BookItem bookItem) throws BookstoreException {
      JSONObject jsonRequest = new JSONObject();
      String accountId = getAccountIdForBook(account, bookItem);

      try {
        jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, accountId);
        jsonRequest.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get(SYNC_PARAM_API_KEY));
        if (bookItem != null
                && (bookItem.getBookType() == 11
                || bookItem.getBookType() == 16)) {
            jsonRequest.put(PARAM_USERID, bookItem.getUserId() != null ? bookItem.getUserId() : null);
        } else {
            jsonRequest.put(PARAM_USERID, account.getUserId() != null
                    ? mSecurity.decryptUserId(account.getUserId()) : null);
        }
        jsonRequest.put(SYNC_PARAM_LAST_SYNC, getEPUBTimeStamp(selectionType, accountId));
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1761 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }
      return jsonRequest;
    }

    /**
     * Push body for EPUB bookmarks; needs a non-null book. The records come last from
     * createBookMarkRequest, which sets isBookmarkEmptyRequest.
     */
    private JSONObject createOfflineBookMarkJsonRequest(Account account, BookItem bookItem,
                                                        SelectionType selectionType) throws BookstoreException {
      String accountId = getAccountIdForBook(account, bookItem);
      JSONObject jsonRequest = new JSONObject();
      try {
        jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, accountId);
        jsonRequest.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get(SYNC_PARAM_API_KEY));
        if (bookItem.getBookType() == 11
            || bookItem.getBookType() == 16) {
          jsonRequest.put(PARAM_USERID, bookItem.getUserId() != null ? bookItem.getUserId() : null);
        } else {
          jsonRequest.put(PARAM_USERID, account.getUserId() != null
              ? mSecurity.decryptUserId(account.getUserId()) : null);
        }
        jsonRequest.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
        jsonRequest.put(SYNC_PARAM_LAST_SYNC, getEPUBTimeStamp(selectionType, accountId));
        jsonRequest.put(SYNC_PARAM_DEV_ID, "3");
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(SYNC_PARAMS_APP_VER, appVersion);
        jsonRequest.put(SYNC_PARAM_BOOKMARKS, createBookMarkRequest(bookItem));
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1810 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }
      return jsonRequest;
    }

    /**
     * Push body for EPUB highlights, shaped like the bookmark body; the records come from
     * createHighlightRequest, which sets isHighlightEmptyRequest.
     */
    private JSONObject createOfflineHighlightJsonRequest(Account account, BookItem bookItem,
                                                         SelectionType selectionType) throws BookstoreException {
      JSONObject jsonRequest = new JSONObject();
      String accountId = getAccountIdForBook(account, bookItem);
      try {
        jsonRequest.put(SYNC_PARAM_IPC_ACCOUNT_ID, accountId);
        jsonRequest.put(SYNC_PARAM_API_KEY, IWebService.ipc_Constants.get(SYNC_PARAM_API_KEY));
        if (bookItem.getBookType() == 11
            || bookItem.getBookType() == 16) {
          jsonRequest.put(PARAM_USERID, bookItem.getUserId() != null ? bookItem.getUserId() : null);
        } else {
          jsonRequest.put(PARAM_USERID, account.getUserId() != null
              ? mSecurity.decryptUserId(account.getUserId()) : null);
        }
        jsonRequest.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
        jsonRequest.put(SYNC_PARAM_LAST_SYNC, getEPUBTimeStamp(selectionType, accountId));
        jsonRequest.put(SYNC_PARAM_DEV_ID, "3");
        jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
        jsonRequest.put(SYNC_PARAMS_APP_VER, appVersion);
        jsonRequest.put(SYNC_PARAM_HIGHLIGHTS, createHighlightRequest(bookItem));
      } catch (JSONException e) {
        e.printStackTrace();
          Log.e(TAG, "EXCEPTION------ :" + "JSONException 1913 " + e.getMessage());
        throw new BookstoreException(e.getMessage());
      }
      return jsonRequest;
    }

    /**
     * Picks the stored PDF anchor for a selection type: highlights, notes and bookmarks each have
     * a key, built as prefix + "@" + accountId; any other type returns null.
     */
    private String getPDFTimeStamp(SelectionType selectionType, String accountId) {
      String timeStamp = null;
      switch (selectionType) {
        case OFFLINE_PDF_HIGHLIGHTS:
        case ONLINE_PDF_HIGHLIGHTS:
          timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(
              ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING + accountId);
          Log.i(TAG, "getEPUBTimeStamp" + " OFFLINE_HIGHLITES" + timeStamp);
          break;

        case OFFLINE_PDF_NOTES:
        case ONLINE_PDF_NOTES:
          timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(
              ONLINE_SYNC_PDF_TIMESTAMP_NOTES + EXTRA_STRING + accountId);
          Log.i(TAG, "getPDFTimeStamp" + " OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);
          break;

        case OFFLINE_PDF_BOOKMARK:
        case ONLINE_PDF_BOOKMARK:
          timeStamp = mVersionPreferences.getOnlineBookmarkTimestamp(
              ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + EXTRA_STRING + accountId);
          Log.i(TAG, "Time stamp value is " + timeStamp);

          break;

        default:
          break;
      }
      return timeStamp;
    }

    /**
     * Picks the stored EPUB anchor: highlights and bookmarks each have a key; presentation and PDF
     * types fall to default and return null.
     */
    private String getEPUBTimeStamp(SelectionType selectionType, String accountId) {

      String timeStamp = null;
      switch (selectionType) {
        case OFFLINE_HIGHLITES:
        case ONLINE_HIGHLITES:
          timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(
              ONLINE_SYNC_EPUB_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING + accountId);
          Log.i(TAG, "getEPUBTimeStamp" + " highlight" + timeStamp);
          break;
        case OFFLINE_BOOKMARK:
        case ONLINE_BOOKMARK:
          timeStamp = mVersionPreferences.getOnlineBookmarkTimestamp(
              ONLINE_SYNC_EPUB_TIMESTAMP_BOOKMARK + EXTRA_STRING + accountId);
          Log.i(TAG, "getEPUBTimeStamp" + " OFFLINE_BOOKMARK" + timeStamp);
          break;
        default:
          break;
      }
      return timeStamp;
    }

    /**
     * Classifies EPUB bookmarks: server ID 0 is an insert; a positive ID, not yet updated, with
     * status 1 is an update; status 0 with a positive ID is a delete; others, such as an
     * already-updated row, are left out. Sets isBookmarkEmptyRequest when all arrays are empty.
     */
    private JSONObject createBookMarkRequest(BookItem bookItem) throws JSONException {
      List<EpubSelectionItem> bookmarkList =
          mController.getAllEpubBookmarks(bookItem.getBookId());

      JSONObject bookmarkResult = new JSONObject();
      isBookmarkEmptyRequest = false;
      JSONArray insertRecords = new JSONArray();
      JSONArray updateRecords = new JSONArray();
      JSONArray deleteRecords = new JSONArray();

      for (int i = 0; bookmarkList != null && i < bookmarkList.size(); i++) {
        JSONObject record = new JSONObject();

        EpubSelectionItem selection = bookmarkList.get(i);
        // Types 11 and 16 send the ID part before "_" as damsId, e.g. "1234_7" gives "1234".
        if (bookItem.getBookType() == 11
            || bookItem.getBookType() == 16) {
          record.put("damsId",
              selection.getBookId().split("_")[0]);
        } else {
          record.put("damsId", selection.getBookId());
        }
        int serverId = selection.getServerId();
        if (serverId == 0) {
          // insert record
          record.put("serverId", selection.getServerId());
          record.put("actBookmark", selection.getSelectionRange());
          record.put("opfId", selection.getOpfId());
          record.put("offlineId",
              Integer.toString(selection.getSelectionId()));
          record.put("origin", "OFFLINE");
          record.put("createdDate",
              selection.getSelectionCreationDate());
          record.put("modifiedDate", null);
          record.put("selectionTitle",
              selection.getSelectionDisplayTitle());

          if (selection.getPage() != null)
            record.put("page", selection.getPage());

          insertRecords.put(record);
        } else if (selection.getServerId() > 0 && selection.getUpdated() == false
            && selection.getStatus() == 1) {
          // update record
          record.put("opfId", selection.getOpfId());
          record.put("actBookmark", selection.getSelectionRange());
          record.put("serverId", selection.getServerId());
          record.put("createdDate",
              selection.getSelectionCreationDate());
          record.put("offlineId",
              Integer.toString(selection.getSelectionId()));
          // modifiedDate on an update repeats the creation date.
          record.put("modifiedDate",
              selection.getSelectionCreationDate());
          record.put("selectionTitle",
              selection.getSelectionDisplayTitle());
          record.put("status", "1");

          if (selection.getPage() != null)
            record.put("page", selection.getPage());

          updateRecords.put(record);
        } else if (selection.getStatus() == 0 && selection.getServerId() > 0) {
          record.put("serverId",
              Integer.toString(selection.getServerId()));
          deleteRecords.put(record);
        }

      }
      bookmarkResult.put(SYNC_PARAM_INSERT_BOOKMARK, insertRecords);
      bookmarkResult.put(SYNC_PARAM_UPDATE_BOOKMARK, updateRecords);
      bookmarkResult.put(SYNC_PARAM_DELETE_BOOKMARK, deleteRecords);
      isBookmarkEmptyRequest = insertRecords.length() == 0 && updateRecords.length() == 0
          && deleteRecords.length() == 0;
      return bookmarkResult;
    }

    /**
     * Classifies EPUB highlights and notes with the same server ID and status rules as bookmarks,
     * adding text, color and a type letter; sets isHighlightEmptyRequest.
     */
    private JSONObject createHighlightRequest(BookItem bookItem) throws JSONException {

      List<EpubSelectionItem> notesOrhighlightList =
          mController.getAllEpubNotesAndHighlights(bookItem.getBookId());
      isHighlightEmptyRequest = false;

      JSONObject hilitesResult = new JSONObject();
      JSONArray insertRecords = new JSONArray();
      JSONArray updateRecords = new JSONArray();
      JSONArray deleteRecords = new JSONArray();

      for (int i = 0; notesOrhighlightList != null && i < notesOrhighlightList.size(); i++) {
        JSONObject record = new JSONObject();

        EpubSelectionItem selection = notesOrhighlightList.get(i);
        if (bookItem.getBookType() == 11
            || bookItem.getBookType() == 16) {
          record.put("damsId",
              selection.getBookId().split("_")[0]);
        } else {
          record.put("damsId", selection.getBookId());
        }
        int serverId = selection.getServerId();
        if (serverId == 0) {
          // insert record
          record.put("serverId", selection.getServerId());
          record.put("highlightValue", selection.getSelectionRange());
          record.put("highlightText",
              selection.getSelectionDisplayText());
          record.put(EpubSelectionMapping.COLOR_CODE, selection.getSelectionColor());
          record.put("opfId", selection.getOpfId());
          record.put("offlineId",
              Integer.toString(selection.getSelectionId()));
          record.put("origin", "OFFLINE");
          record.put("createdDate",
              selection.getSelectionCreationDate());
          record.put("modifiedDate", null);
          record.put("selectionTitle",
              selection.getSelectionDisplayTitle());
          // Type 1 is sent as H, 2 as N with its note text, anything else as SB with the opf ID
          // and title.
          if (selection.getSelectionType() == 1) {
            record.put("type", "H");
          } else if (selection.getSelectionType() == 2) {
            record.put("type", "N");
            record.put("noteText", selection.getSelectionNotes());
          } else {
            record.put("type", "SB");
            record.put("opfId", selection.getOpfId());
            record.put("selectionTitle",
                selection.getSelectionDisplayTitle());
          }
          insertRecords.put(record);
        } else if (selection.getServerId() > 0 && selection.getUpdated() == false
            && selection.getStatus() == 1) {
          // update record
          record.put("opfId", selection.getOpfId());
          record.put("highlightValue", selection.getSelectionRange());
          record.put("highlightText",
              selection.getSelectionDisplayText());
          record.put("serverId", selection.getServerId());
          record.put(EpubSelectionMapping.COLOR_CODE, selection.getSelectionColor());
          record.put("createdDate",
              selection.getSelectionCreationDate());

          record.put("offlineId",
              Integer.toString(selection.getSelectionId()));
          if (selection.getSelectionType() == 1) {
            record.put("type", "H");
          } else if (selection.getSelectionType() == 2) {
            record.put("type", "N");
            record.put("noteText",
                selection.getSelectionNotes());

          } else {
            record.put("type", "SB");
            record.put("opfId", selection.getOpfId());
            record.put("selectionTitle",
                selection.getSelectionDisplayTitle());
          }
          record.put("modifiedDate",
              selection.getSelectionCreationDate());
          record.put("status", "1");
          updateRecords.put(record);

        } else if (selection.getStatus() == 0 && selection.getServerId() > 0) {

          record.put("serverId",
              Integer.toString(selection.getServerId()));
          deleteRecords.put(record);

        }

      }
      hilitesResult.put(SYNC_PARAM_INSERT_BOOKMARK, insertRecords);
      hilitesResult.put(SYNC_PARAM_UPDATE_BOOKMARK, updateRecords);
      hilitesResult.put(SYNC_PARAM_DELETE_BOOKMARK, deleteRecords);
      isHighlightEmptyRequest = insertRecords.length() == 0 && updateRecords.length() == 0
          && deleteRecords.length() == 0;
      return hilitesResult;
    }

    // AWS Insights integration
    public void EncryptAndStoreInstId(String data) {
      Log.d("AWS", "Data for enc:" + data);
      context.getSharedPreferences("analytics", 0);
      String encData =
          EncryptionTool.encryptStringData(data, mSecurity.getMasterKey());
      Log.d("AWS", "EncData:" + encData);
    }

    /**
     * Reads the encrypted value under key from the analytics preferences and returns it decrypted
     * with the security module's master key.
     */
    @Override
    public String DecryptAndReadInstId(String key) {
      SharedPreferences preferences = context.getSharedPreferences("analytics", 0);
      String encdata = preferences.getString(key, "");
      String decData = DecryptionTool.decryptStringData(encdata, mSecurity.getMasterKey());
      Log.d("AWS", "DecData:" + decData);
      return DecryptionTool.decryptStringData(encdata, mSecurity.getMasterKey());
    }

    /**
     * Records a siteLogin event with common attributes when the analytics manager exists; nothing
     * is recorded otherwise. The site ID and screen name are set only for a non-null account ID.
     */
    public void createStatsLogin(String screenName, String insightsAccountId, String userid) {
      AWSEvents app = AWSEvents.getInstance(context);
      Log.d("AWS", "addCommonAttrib: " + insightsAccountId);
      app.setuserid(userid);

      if (app.getMobileAnalyticsManager() != null) {
        AnalyticsEvent event =
            app.getMobileAnalyticsManager().getEventClient().createEvent("siteLogin");
        if (insightsAccountId != null) {
          Log.i(TAG, "AWS UserId : " + userid);
          app.setSiteIdAndTanentId(insightsAccountId);
          event.addAttribute("screenName", screenName);

        }

        app.addCommonAttribute(event, true);
        app.getMobileAnalyticsManager().getEventClient().recordEvent(event);
      }
    }

    /**
     * Same shape as createStatsLogin for a siteLogout event; logout calls it before clearing the
     * user ID.
     */
    public void createStatsLogOut(String screenName, String insightsAccountId, String userid) {
      AWSEvents app = AWSEvents.getInstance(context);
      app.setuserid(userid);
      if (app.getMobileAnalyticsManager() != null) {
        AnalyticsEvent event =
            app.getMobileAnalyticsManager().getEventClient().createEvent("siteLogout");
        if (insightsAccountId != null) {
          app.setSiteIdAndTanentId(insightsAccountId);
          event.addAttribute("screenName", screenName);

        }

        app.addCommonAttribute(event, true);
        app.getMobileAnalyticsManager().getEventClient().recordEvent(event);
      }
    }


    /**
     * Writes the tenant and site IDs into the insights columns of the account's row; values are
     * bound as parameters, not spliced into the SQL.
     */
    public void updateAccountsStas(Account account) {
      String update =
          "UPDATE accounts SET  insightsTenantId = ?, insightsSiteId = ?"
              + " where accountId = ?";
      Log.i(TAG, "UPDATE login response------" + "updateAcontsForStats :" + update);

      SQLLiteHelper.getInstance(context, 11)
          .getWritableDatabase().execSQL(update,
              new Object[] {account.getTenantId(), account.getSiteId(), account.getAccountId()});
    }

    /**
     * Records an event named by syncmode. With a non-null user ID it also passes that ID to
     * setSiteIdAndTanentId and adds screen and publisher attributes.
     */
    public void createStaspublisherSync(String syncmode, String publisherName, String Userid) {
      Log.i(TAG, "AWS UserId : " + Userid);
      AWSEvents app = AWSEvents.getInstance(context);
      if (app.getMobileAnalyticsManager() != null) {
        AnalyticsEvent event =
            app.getMobileAnalyticsManager().getEventClient().createEvent(syncmode);
        if (Userid != null) {
          app.setSiteIdAndTanentId(Userid);
          event.addAttribute("screenName", "Shelf");
          event.addAttribute("publisherName", publisherName);

        }

        app.addCommonAttribute(event, true);
        app.getMobileAnalyticsManager().getEventClient().recordEvent(event);

      }
    }


    private class CacheAsyncTask extends AsyncTask<Integer, Void, Void> {

      @Override
      protected Void doInBackground(Integer... params) {
        params[0].intValue();
        return null;
      }
    }
}
