/*
 * Shows the splash screen, prepares storage, security and analytics, and then hands control to the
 * bookshelf screen. onCreate sets up the database controllers and a security master key, runs two
 * migrations guarded by preference flags, and records an appOpen analytics event. Once both
 * storage permissions are held, it inspects the launching intent. A local pdf or epub file goes to
 * OpenWithTask, which copies it into app storage and adds it as a side-loaded book on the ALL
 * BOOKS shelf. Any other launch goes to InitTask, which resolves an ipef file, content uri or http
 * link, calls the background processor or verification service, and starts IoffLineShelf with
 * extras chosen from the returned status. Shared fields such as file_path, launchedFile and
 * isLaunchedthroughIpef carry state between these steps, and startActivityWithOptions finishes
 * this activity after each hand-off.
 */
package com.zendanor.ioffline.main.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.dbcontroller.EpubController;
import com.zendanor.ioffline.epubreader.Model.BookEntry;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.parser.epub.vo.Item;
import com.zendanor.ioffline.parser.epub.vo.Manifest;
import com.zendanor.ioffline.parser.epub.vo.Metadata;
import com.zendanor.ioffline.parser.epub.vo.OPFDocument;
import com.zendanor.ioffline.parser.epub.vo.RootFile;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.TaskGetIP;
import com.zendanor.ioffline.sdk.awsccr5.AWSCCR5KinesisRecord;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.webservices.Verification;
import com.zendanor.ioffline.sdk.webservice.download.BookstoreHttpClient;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

/**
 * Implements the permission-result callback so the storage request started in onCreate resumes in
 * onRequestPermissionsResult with the same startup branch.
 */
public class SplashScreen extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = SplashScreen.class.getSimpleName();

    private Context mContext;
    private ServiceClient mClient;
    private Controller mcontroller;
    PackageManager mPackageManager;
    SharedPreferences analyticsPrefs;


    /**
     * Preferences keyed by book id whose values are download URLs; updateDownloadPreferences
     * copies an entry to a new key when a book id is rewritten.
     */
    private SharedPreferences mDownloadUrlPreferences;
    private EpubController mEpubController;
    private BookstoreHttpClient mBookstoreHttpClient;
    String Extrastring = "";
    /**
     * Key of the intent extra that InitTask sets to "ipef" for file launches and "notipef" for
     * normal starts, so IoffLineShelf can tell them apart.
     */
    static String LAUNCH = "launch";
    /**
     * Path of the ipef file resolved by LaucnchedThroughIpefClick or extractContentUri; it stays
     * null until a launch is resolved, and InitTask calls BackgroundProcess only when it is
     * non-null.
     */
    private String launchedFile = null;

    private String mDownloadDirectory;
    /**
     * Written in InitTask.doInBackground, read in its onPostExecute to choose the status handling,
     * then reset to false after the hand-off.
     */
    private boolean isLaunchedthroughIpef = false;
    private Security mSecurity;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * Local path taken from a file: uri by extractIntent; copyFilesToStorage copies from it and
     * saveDataToDb checks it, and it stays empty when the launch carried no file uri.
     */
    private String file_path = "";
    /**
     * These static identifiers, with the three below, are passed to awsccr5KinesisRecord.turnAway
     * when InitTask gets an invalid nonce key status.
     */
    public static String book_Id;
    public static String institution_Id;
    public static String file_format;
    public static String user_Id;

    String data = "";
    String ipdata = null;
    /**
     * Static and assigned in onCreate; ccr5AnalayticsSavedata uses it without a null check, so it
     * must run only after onCreate has set it.
     */
    public static AWSCCR5KinesisRecord awsccr5KinesisRecord;

    /**
     * Both storage permissions are requested together under REQUEST_STORAGE_ACCESS, and
     * onRequestPermissionsResult reacts only to that request code.
     */
    private  static  String [] PERMISSIONS_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_STORAGE_ACCESS = 1;


    /**
     * Holds the user-facing reason set by isMemoryAvailable whenever it returns false, either no
     * mounted storage or fewer than 20 MB free.
     */
    public static String sdcardStatus;
    /**
     * Sentinel that getAvailableExternalMemorySize returns when external storage is not mounted;
     * isMemoryAvailable compares against it before converting to megabytes.
     */
    static long ERROR = -1L;




    AWSEvents awsEvents;

    /**
     * Runs the whole startup on the main thread, then defers file or network work to an AsyncTask
     * chosen from the launching intent. Without both storage permissions, it requests them and
     * stops; the chosen task then starts from onRequestPermissionsResult instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          // Logs free external space in whole megabytes; when storage is not mounted, the -1
          // sentinel divided by 1048576 prints as 0.
          if (Logger.isDebugLevel()) {
            // Log device memory
            Logger.debug(getClass(),"onCreate method sdcard memory-" +  formatSize(getAvailableExternalMemorySize()));
        }


        // force portrait mode in phones only
        if (!isTabletDevice(this)) {
            // Only devices whose screen layout size is below LARGE are locked to portrait; tablets
            // keep the default orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        // Raises java.util.logging output for the AWS SDK packages to every level.
        java.util.logging.Logger.getLogger("com.amazonaws").setLevel(Level.ALL);




        // Initialize class variables
        mContext = this;
        // mcontroller serves accounts, books and shelves, and mEpubController serves the epub
        // selections rewritten by updateBookMark; both must exist before the migrations below read
        // the tables.
        mcontroller = DBControllerFactory.getDBController(2, this);
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", 0);
        mEpubController = (EpubController) DBControllerFactory.getDBController(0, this);
        mPackageManager = getPackageManager();
        mBookstoreHttpClient = BookstoreHttpClient.getInstance();

        mSecurity = SecurityProvider.getSecurityModule(this, 1);
        mSecurity = SecurityProvider.getSecurityModule(this, 0);
        // The master key is created before updateLoginUIDEncryption calls encryptUserId below.
        mSecurity.createMasterKey();

        // Must be assigned before updateLoginUIDEncryption and updateMigratedCPPdfCode, which both
        // read its migration flags.
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(SplashScreen.this);

        List<Account> listAccount = mcontroller.getAllEnabledPublisherList();
        updateLoginUIDEncryption(listAccount);


        //Rooted device testing;
        boolean nRootAccess = mSecurity.isRootAccessGiven();


        // A rooted device only gets a short toast; startup continues as normal afterwards.
        if (nRootAccess) {
            Toast.makeText(this, "Device is rooted : unable to launch your app", Toast.LENGTH_SHORT).show();
        }
        updateMigratedCPPdfCode();
        // initialise  common service screen objects
        initScreenObjects();

        //AWS integration
        awsEvents = AWSEvents.getInstance(this);
        // Kept in a static field so InitTask and ccr5AnalayticsSavedata can reach the Kinesis
        // record helper later.
        awsccr5KinesisRecord=AWSCCR5KinesisRecord.getInstance(this);

        Log.d("IP", "splashScreen:awsEvents = " + awsEvents);


        // A stored IP is applied straight away. A missing one is fetched only while a network is
        // connected, so an offline first launch leaves awsEvents without an IP until a later
        // connected launch.
        if (awsEvents != null && awsEvents.getMobileAnalyticsManager() != null) {
            analyticsPrefs = getSharedPreferences("analytics", MODE_PRIVATE);
            String ipAddress = analyticsPrefs.getString("ip", null);
            Log.d("IP", "splashScreen:" + ipAddress);


            boolean isNetConnected = checkConnectivity();
            if (isNetConnected && ipAddress == null) {

                // The look-up runs in the background and its answer is stored when it arrives, so
                // onCreate does not hold the main thread; events recorded before then carry the
                // placeholder IP.
                new TaskGetIP() {
                    @Override
                    protected void onPostExecute(String result) {
                        Log.d("IP", "TaskGetIP 1 result:" + result);
                        if (result != null) {
                            // commit writes the IP synchronously so later launches find it in
                            // preferences and skip the network lookup.
                            analyticsPrefs.edit().putString("ip", result).commit();
                            awsEvents.setIp(result);
                        }
                    }
                }.execute("http://reader-analytics.example/reader/ip/");
            } else if (ipAddress != null) {
                awsEvents.setIp(ipAddress);
            }
        }

        // Creates the appOpen event, adds the common attributes and records it; only
        // InitializationException from the analytics client is caught here.
        try {
            AnalyticsEvent openEvent = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("appOpen");

            awsEvents.addCommonAttributeCheck(openEvent,false);

            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(openEvent);

            Log.d("AWS","appOpen");

        } catch (InitializationException e) {
            Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", e);
        }
        // Both read and write permission must already be granted; if either is missing, the
        // permission request path below takes over.
        if (ActivityCompat.checkSelfPermission(SplashScreen.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(SplashScreen.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED

                ) {
            Log.e("storage_permissions","user is granted the storgae permissions till now in splash screen");

            // The download directory is created before the task runs because
            // LaucnchedThroughIpefClick writes temp.ipef into mDownloadDirectory for http links.
            initDownoadDirectory();


            String intentType = extractIntent(getIntent());

            // extractIntent never returns null, so every launch that is not a pdf or epub file
            // path, including one with no data, reaches InitTask.
            if (intentType != null) {

                if (intentType.equals("pdf") || intentType.equals("epub")) {
                    // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks
                    // instead of queuing on the serial executor.
                    new OpenWithTask(intentType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {

                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }
        }else{
            Log.e("storage_permissions","user is not granted the storgae permissions till now in splash screen");

            requestStoragePermissions();
        }

    }



    @Override
    protected void onResume() {
          if (Logger.isDebugLevel()) {
            Logger.debug(getClass(),"onResume method -");
        }
        super.onResume();
        awsEvents.resumeMobileAnalyticsSession();
    }

    @Override
    protected void onDestroy() {
          if (Logger.isDebugLevel()) {
            Logger.debug(getClass(),"onDestroy method -");
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          if (Logger.isDebugLevel()) {
            Logger.debug(getClass(),"onActivityResult method -");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Masks the size bits of screenLayout and treats LARGE and XLARGE as tablets; for example, a
     * NORMAL layout (2) is below LARGE (3) and returns false.
     */
    public static boolean isTabletDevice(Activity activity) {
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The dialog cannot be cancelled, so Ok is the only way out, and it finishes the splash
     * activity.
     */
    public void showDialog(String message) {
        new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme).setTitle("Alert").setCancelable(false)
                .setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SplashScreen.this.finish();
            }
        }).show();
    }

    @Override
    public void finish() {
        super.finish();
    }
    /**
     * On API 15 the result counts as granted whatever grantResults holds; on other levels
     * PermissionUtil.verifyPermissions decides. When granted, it repeats onCreate's directory
     * setup and task choice; when refused, it opens IoffLineShelf directly with no extras.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_ACCESS) {
            boolean grantStorage = PermissionUtil.verifyPermissions(grantResults);
            Log.e("storage_permissions"," storage permisisons length="+grantResults.length);

            for(int i=0;i<permissions.length;i++){
                Log.e("storage_permissions"," storage permisisons ="+permissions[i]);
            }


            boolean SDK_STATUS=false;
            if(Build.VERSION.SDK_INT==15){
                SDK_STATUS=true;
            }else{
                SDK_STATUS=grantStorage;
            }
            if (SDK_STATUS) {
                // Storage permission has been granted

                initDownoadDirectory();


                String intentType = extractIntent(getIntent());

                if (intentType != null) {

                    if (intentType.equals("pdf") || intentType.equals("epub")) {
                        new OpenWithTask(intentType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    } else {

                        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
            }
            else
            {
                Intent intent = new Intent(mContext.getPackageName());
                intent.setClassName(mContext, IoffLineShelf.class.getSimpleName());
                intent.putExtra("RuntimePermission", "Display Message");
                Log.e("storage_permissions","onRequestPermissionsResult else block in splashscreen");
                // Storage permission has not been granted, go to the bookshelf instead
                startActivityWithOptions(new Intent(this, IoffLineShelf.class));

            }
        }

    }
    /**
     * Both branches make the same request, so the permission dialog is requested either way and
     * the answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ActivityCompat.requestPermissions(this,PERMISSIONS_STORAGE, REQUEST_STORAGE_ACCESS);
        }else{
            ActivityCompat.requestPermissions(this,PERMISSIONS_STORAGE, REQUEST_STORAGE_ACCESS);
        }
    }


    /**
     * Above API 16 the slide animation goes in as an options bundle; older levels apply it with
     * overridePendingTransition after the start. Either way, the splash finishes so it leaves the
     * back stack, which makes every call here the end of this activity.
     */
    private void startActivityWithOptions(Intent intent) {
        if (Build.VERSION.SDK_INT > 16)
            startActivity(intent,ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left,R.anim.slide_out_left).toBundle());
        else {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        }

        finish();
    }

    /**
     * Back presses are ignored, so the splash ends only through the finish calls made after a
     * hand-off or from the dialog.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * True when the active network is connected or still connecting; a device with no active
     * network gives a null NetworkInfo and returns false.
     */
    private boolean checkConnection(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * WebServiceStatus starts empty, so an offline run or an unresolved launch falls through to
     * the default branches in onPostExecute.
     */
    class InitTask extends AsyncTask< String, Integer , Exception> {
        private String WebServiceStatus="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);
        }

        /**
         * For a file: ipef that exists, launchedFile is set and BackgroundProcess runs. A missing
         * file, or a content pdf or epub handed to DownloadAttachment, returns false, so
         * Verification runs as for a normal start. Offline, no service is called at all.
         */
        @Override
        protected Exception doInBackground(String... args) {
            mClient = BookstoreClient.getInstance(SplashScreen.this);
            if (checkConnection(SplashScreen.this)) {
                isLaunchedthroughIpef = LaucnchedThroughIpefClick(getIntent());
                if (isLaunchedthroughIpef && launchedFile != null)// started for ipef file click
                    WebServiceStatus = new BackgroundProcess(SplashScreen.this).doInBackground(launchedFile);
                else if (!isLaunchedthroughIpef)
                    WebServiceStatus = new Verification(SplashScreen.this).doWebService();
            }

            return null;
        }

        /**
         * Maps the status string to shelf extras and flags. Statuses are compared
         * case-sensitively, except the invalid nonce key case. Only the invalid nonce key branch
         * adds neither the Splash extra nor the reorder flag, and ES_1006 adds app_upgrade in both
         * launch modes.
         */
        @Override
        protected void onPostExecute (final Exception e){
              super.onPostExecute(e);
            Intent sharedintent = new Intent(SplashScreen.this, IoffLineShelf.class);
            if (isLaunchedthroughIpef) {// started for ipef file click


                sharedintent.putExtra(LAUNCH, "ipef");

                if (WebServiceStatus.equals("processed")) {
                    Toast.makeText(SplashScreen.this, "BookEntry already exists in bookshelf", Toast.LENGTH_LONG).show();
                    sharedintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    sharedintent.putExtra("Splash",3333);
                } else if (WebServiceStatus.equals("expired")) {
                    Toast.makeText(SplashScreen.this, "BookEntry is expired", Toast.LENGTH_LONG).show();
                    sharedintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    sharedintent.putExtra("Splash",3333);
                } else if (WebServiceStatus.equals("expired today")) {
                    Toast.makeText(SplashScreen.this, "BookEntry will expire today", Toast.LENGTH_LONG).show();
                    sharedintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    sharedintent.putExtra("Splash",3333);
                } else if (WebServiceStatus.equals("END_PORTEL_MISMATCH")) {
                    Toast.makeText(SplashScreen.this, "Authentication Failed: cannot download books from this portal", Toast.LENGTH_LONG).show();
                    sharedintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    sharedintent.putExtra("Splash",3333);
                    finish();
                }else if (WebServiceStatus.equalsIgnoreCase("Invalid nonce Key")) {
                    // turnAway builds a record from the static book, institution, format and user
                    // ids; ccr5AnalayticsSavedata then stores it and submits all pending records.
                    if (awsccr5KinesisRecord!=null) {

                        try {
                            String key = awsccr5KinesisRecord.turnAway(book_Id, institution_Id, file_format, user_Id, "turnAway",
                                    "title_request", "limit_exceeded");
                            ccr5AnalayticsSavedata(key);

                    } catch (InitializationException e1) {
                        Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", e1);
                    } catch (Exception e1) {
                        Log.e(this.getClass().getName(), "Exception", e1);
                    }
                }
                }else if (WebServiceStatus.equals("ES_1006")) {
                    sharedintent.putExtra("app_upgrade",true);
                    sharedintent.putExtra("Splash",3333);
                }
                else if (WebServiceStatus.equals("Url_Not_Proper")) {
                    Toast.makeText(SplashScreen.this, "Sorry , Url is not proper , unable to download", Toast.LENGTH_SHORT).show();
                    sharedintent.putExtra("Splash",3333);
                }
                else{
                    sharedintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    sharedintent.putExtra("Splash",3333);
                }

            } else {// started for normal Start Up

                // In a normal start, only ES_1006 changes the hand-off, by adding app_upgrade
                // without the reorder-to-front flag.
                if (WebServiceStatus.equals("ES_1006")) {
                Logger.debug(getClass(), "App is Revoked :: Passing Message to user");
                sharedintent.putExtra("app_upgrade", true);
                sharedintent.putExtra("Splash", 3333);
                sharedintent.putExtra(LAUNCH, "notipef");
            }
            else{
                sharedintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                sharedintent.putExtra("Splash",3333);
                sharedintent.putExtra(LAUNCH, "notipef");}

        }

        startActivityWithOptions(sharedintent);
        // Reset after the hand-off so a later run of the task does not reuse the ipef result.
        isLaunchedthroughIpef=false;
    }
}
  /**
   * A null record is not saved but submitAllRecords is still called, so records saved earlier are
   * still sent; any submit exception is printed and swallowed.
   */
  public  void ccr5AnalayticsSavedata(String data){
      if(data!=null)
      awsccr5KinesisRecord.saveRecord(data);
      else
          Log.e("splashscreen","Kinesis data is null,unable to send server");
      try {
          awsccr5KinesisRecord.submitAllRecords();
      } catch (Exception e) {
          e.printStackTrace();
      }

  }
    /**
     * Format is "pdf" or "epub" as chosen by extractIntent and picks the book id rules in
     * saveDataToDb.
     */
    class OpenWithTask extends AsyncTask< String, Void, Void > {
        String Format;

        public OpenWithTask(String Format) {
            this.Format = Format;
        }
        @Override
        protected void onPreExecute() {
            Logger.FlURRY_INFO("SideLoading ::start ", null);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... args ) {
            mClient = BookstoreClient.getInstance(SplashScreen.this);

            // Any exception from copying or saving ends in the same "already exists" toast, posted
            // to the main thread because this runs on a worker thread.
            try {

                // copyFilesToStorage returns null when the book is already stored or the source is
                // in bookstorage, and saveDataToDb then inserts nothing for a null name.
                saveDataToDb(copyFilesToStorage(),Format,false);
            }	catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG,"EXCEPTION------ : " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SplashScreen.this, "BookEntry already exists in bookshelf", Toast.LENGTH_LONG).show();
                    }
                });

            }
            return null;
        }


        @Override
        protected void onPostExecute (Void result){
            Logger.FlURRY_INFO("SideLoading ::finish ", null);
            Intent sharedintent = new Intent(SplashScreen.this, IoffLineShelf.class);
            sharedintent.putExtra("Splash", 3333);
            startActivityWithOptions(sharedintent);
            super.onPostExecute(result);
        }
    }

    /**
     * Encrypts the stored user id of each logged-in account and writes the account back. The flag
     * is set after the loop, including for a null or empty list, so later launches return at the
     * first line.
     */
    private void updateLoginUIDEncryption(List<Account> listAccount) {
        if (mGooglePreferences.isMigratedUserIdUpdated()) return; //if we have succesfully migrated we skip this function

        Account mAccount;
        for (int i = 0; listAccount != null && i < listAccount.size(); i++) {
            mAccount = listAccount.get(i);

            if (mAccount.isLoggedIn()) {
                mAccount.setUserId(mSecurity.encryptUserId(mAccount.getUserId()));
                mcontroller.updateAccountsTable(mAccount);
            }

        }
        mGooglePreferences.setMigratedUIDUpdated(true);
    }

    /**
     * Runs only while the migrated list is empty and records the ids of CP books found by
     * Utility.isCPBook; with no CP books, the list stays empty and the scan repeats on each
     * launch.
     */
    private void updateMigratedCPPdfCode() {
        if (mGooglePreferences.isMigratedListEmpty()) {
            List<BookItem> booksList = mcontroller.getAllFromBooksTable();
            if (booksList == null) return;

            for (BookItem mBookItem : booksList) {
                if (Utility.isCPBook(mBookItem)) {
                    mGooglePreferences.addMigratedPDF(mBookItem.getBookId());
                }
            }
        }
    }


    /**
     * Four cases: if the guide row exists and the PDF exists, it returns early and skips cover
     * art; if the row exists and the PDF is missing, it copies the PDF back without a new row; if
     * there is no row and no PDF, it copies and inserts; if there is no row but the PDF exists,
     * nothing is copied. Cover art is copied in every case that does not return early.
     */
    private void updateUserGuideSupport() {
        initDownoadDirectory();
        final File userGuide = new File(mDownloadDirectory + File.separator + "U_GUIDE.pdf");
        final File coverArtImage = new File(mDownloadDirectory + File.separator + "userguide_cover_art.png");
        boolean isUserGuideFileExists = userGuide.exists();
        BookItem mBookItem = mcontroller.getBookItemFromBooksTable("user@12345");


        if (mBookItem != null ) {
            if(isUserGuideFileExists)return;
            readUserGuideFromAsset(userGuide, true);
        } else if (mBookItem == null && !isUserGuideFileExists) {
            readUserGuideFromAsset(userGuide, false);

        }
        readCoverArtFromAsset(coverArtImage);
    }



    /**
     * Copies the bundled cover image in 8092-byte chunks, then passes true so updateUserGuideInDB
     * sets the image path on the existing user guide row.
     */
    private void readCoverArtFromAsset(File coverArtImage) {
        int N;
        byte[] buffer = new byte[8092];
        InputStream assetsinput = null;
        FileOutputStream fOutput = null;
        BufferedInputStream binput = null;
        BufferedOutputStream boutput = null;

        try {
            assetsinput = getAssets().open("userguide_cover_art.png",AssetManager.ACCESS_UNKNOWN);
            binput = new BufferedInputStream(assetsinput);
            boutput = new BufferedOutputStream(new FileOutputStream(coverArtImage));

            //read data until no more data to read from input stream
            while ((N = binput.read(buffer, 0, buffer.length)) != -1) {
                boutput.write(buffer, 0, N);
            }
            updateUserGuideInDB(coverArtImage, true);

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"EXCEPTION------ :IOException " + e.getMessage());
        } finally {
            closeStreams(assetsinput, binput, boutput, fOutput);
        }
    }

    /**
     * Flushes and closes the outputs before the inputs; all closes share one try, so an
     * IOException on one close skips the closes after it.
     */
    private void closeStreams(InputStream assetsinput, BufferedInputStream binput, BufferedOutputStream boutput, FileOutputStream fOutput) {
        try {
            if (boutput != null) {
                boutput.flush();
                boutput.close();
            }
            if (fOutput != null) {
                fOutput.flush();
                fOutput.close();
            }
            if (binput != null) {
                binput.close();
            }

            if (assetsinput != null) {
                assetsinput.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"EXCEPTION------ :IOException " + e.getMessage());
        }
    }

    /**
     * Copies the bundled user guide PDF from the assets to the given file.
     *
     * @param userGuide
     *            the file to write the user guide to
     * @param isPresentDB
     *            whether the user guide is already in the books table
     */
    private void readUserGuideFromAsset(File userGuide, boolean isPresentDB) {
        int N;
        byte[] buffer = new byte[8092];
        InputStream assetsinput = null;
        FileOutputStream fOutput = null;
        BufferedInputStream binput = null;
        BufferedOutputStream boutput = null;

        try {
            assetsinput = getAssets().open("U_GUIDE.pdf",AssetManager.ACCESS_UNKNOWN);
            binput = new BufferedInputStream(assetsinput);
            // Opening the FileOutputStream creates or truncates the target file, so a partial
            // earlier copy is overwritten.
            boutput = new BufferedOutputStream(new FileOutputStream(userGuide));

            //read data until no more data to read from input stream
            while ((N = binput.read(buffer, 0, buffer.length)) != -1) {
                boutput.write(buffer, 0, N);
            }

            if (!isPresentDB) {// this is to handle exception that book is in DB but pdf has been removed from user by mistake
                updateUserGuideInDB(userGuide, isPresentDB);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"EXCEPTION------ :IOException " + e.getMessage());
        } finally {
            closeStreams(assetsinput, binput, boutput, fOutput);
        }
    }


    /**
     * With isPresentDB true, it only repoints the existing user guide row's thumbnail and account;
     * otherwise, it builds a full row for the guide PDF stored at userGuide.
     */
    private void updateUserGuideInDB(File userGuide, boolean isPresentDB) {
        if (isPresentDB) {
            BookItem mBookItem = mcontroller.getBookItemFromBooksTable("user@12345");
            mBookItem.setThumbnailUri(userGuide.getAbsolutePath());
            mBookItem.setAccountId(Integer.toString(0));
            mcontroller.updateBooksTable(mBookItem);
        } else {
            BookItem mBookItem = new BookItem();
            mBookItem.setBookId("user@12345");
            mBookItem.setAccountId(Integer.toString(0));
            mBookItem.setBookTitle("User Manual Ipublish Central");
            mBookItem.setDescription("User Manual Ipublish Central");
            mBookItem.setBookFormat(8);// pdf
            mBookItem.setDownloadStatus(1);// download completed
            mBookItem.setCoverArtUrl("");
            // Math.random() returns a value in [0, 1), so the int cast is always 0 and the stored
            // size is "0".
            int fileSize = (int) Math.random();
            mBookItem.setFileSize(Integer.toString(fileSize));
            mBookItem.setAuthor("");
            mBookItem.setSubStartDate(updateDownloadTime());
            mBookItem.setSubEndDate(updateSideLoadedExpiryTime());//Expiry of this book is 10 yrs by default

            mBookItem.setReadCount(0);
            mBookItem.setLastReadPage(0);
            mBookItem.setLastReadPercent(0.0f);
            mBookItem.setLastViewedDate(null);
            mBookItem.setUserRating(0.0f);
            mBookItem.setBookRating(0.0f);
            mBookItem.setUserId(null);
            mBookItem.setSiteId(null);
            mBookItem.setInstitutionID(null);
            mBookItem.setUniqueKey(null);
            mBookItem.setEntitlementUrl(null);
            mBookItem.setServerUrl(null);
            mBookItem.setThumbnailUri(null);

            // Download required information
            mBookItem.setBookStorageUri(userGuide.getAbsolutePath());
            updateDBForUserGuide(mBookItem);
        }
    }


    private void updateDBForUserGuide(BookItem mBookItem) {

        mcontroller.addBookToBooksTable(mBookItem);


    }

    /**
     * Produces the dd-MM-yy|HH:mm|z string used as the subscription start date for side-loaded
     * books and the user guide.
     */
    private String updateDownloadTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date currentTime = calendar.getTime();
        String date = new SimpleDateFormat("dd-MM-yy|HH:mm|z").format(currentTime);
        Logger.debug(getClass(), "Date is  " + date);
        return date;
    }

    // Side loaded books expire 10 years from now
    private String updateSideLoadedExpiryTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Adding 10 to YEAR gives the end date paired with updateDownloadTime's start date, in the
        // same string pattern.
        calendar.add(Calendar.YEAR, 10);
        Date expiryTime = calendar.getTime();
        String date = new SimpleDateFormat("dd-MM-yy|HH:mm|z").format(expiryTime);
        Logger.debug(getClass(), "Date is  " + date);
        return date;
    }

    private String updateExpiryTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.add(Calendar.YEAR, 10);
        Date expiryTime = calendar.getTime();
        String date = new SimpleDateFormat("dd-MM-yy|HH:mm|z").format(expiryTime);
        Logger.debug(getClass(), "Date is  " + date);
        return date;
    }

    /**
     * Create Download directory if not created already and assign it to the
     * member reference holder
     */
    private void initDownoadDirectory() {
          // The ief folder under the app's external files ebooks directory becomes
          // mDownloadDirectory; saveDataToDb refuses files opened from a path containing
          // /ebooks/ief/.
          String path =mContext.getExternalFilesDir(null)+ "/ebooks/";
        Log.e("ScopedStorage:",path);
        File downloadDirectory = new File(path + File.separator + "ief");
        if (!downloadDirectory.exists()) {
            downloadDirectory.mkdirs();
        }
        else {
            Log.i(TAG, "Directory found: ..");
        }
        mDownloadDirectory = downloadDirectory.getAbsolutePath();
        //creating nomedia file
        File nomedia = new File(path + File.separator + ".nomedia");
        // The .nomedia marker sits in the parent ebooks folder so the media scanner does not index
        // files under it.
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"EXCEPTION------ :IOException " + e.getMessage());
            }
        }
    }

    /**
     * Uses the intent which started the application to find out whether a
     * local pdf, epub or ipef file was opened. Stores the file path and
     * returns the file type, or an empty string otherwise.
     */
    private String extractIntent(Intent sourceintent) {
        Intent Calledintent = getIntent();
        Calledintent.getType();
        Uri data = Calledintent.getData();

        String intent_result_type="";

        if (data!= null)
            if( (data != null) && (data.getScheme().equals("file") )) {

                file_path=data.getPath();

                // Matching is case-sensitive on the path end; for example, /x/Book.epub gives
                // "epub", but /x/Book.PDF gives "", which sends the launch to InitTask.
                intent_result_type= file_path.endsWith(".pdf") ? "pdf" : file_path.endsWith(".epub") ? "epub":file_path.endsWith(".ipef") ? "ipef":"";

    }
        return intent_result_type;
    }


    /**
     * Builds and inserts a side-loaded BookItem for the copied file at finalName, using attachment
     * id rules when isEmail is true and sd card rules otherwise. It does nothing for a null name.
     */
    public void saveDataToDb(String finalName,String Format,boolean isEmail){
        BookItem book=new BookItem();
            // file_path is the launch path from extractIntent, so for attachments this check still
            // looks at the launch intent's path and not at finalName.
            if (file_path.contains("/ebooks/ief/")) {
                    //then don't write it to the DB
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast= Toast.makeText(SplashScreen.this, "From This Folder BookEntry Cann't Open", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    });
                } else {
                       if( finalName!= null){

                          String name=finalName.substring(finalName.lastIndexOf("/")+1);
                           if(!isEmail) {
                               setBookIdForSDCardBooks(book, Format, name);
                               book.setBookStorageUri(finalName);
                           }else {
                               setBookIdForAttachmentBooks(book, Format, name);
                               book.setBookStorageUri(finalName);
                           }
                           book.setDownloadStatus(1);// download completed

                           book.setBookTitle(name);
                           book.setAccountId(Integer.toString(-37));// account id of side loaded books
                           book.setReadCount(0);

                           // Cover art is one of five indices picked from the name length by
                           // setcoverArt.
                           book.setCoverArtUrl(setcoverArt(name));
                           int fileSize = (int) Math.random();
                           book.setFileSize(Integer.toString(fileSize));
                           book.setAuthor("");

                           book.setSubStartDate(updateDownloadTime());
                           book.setSubEndDate(updateSideLoadedExpiryTime());//Expiry of this book is 10 yrs by default


                           book.setReadCount(0);
                           book.setLastReadPage(0);
                           book.setLastReadPercent(0.0f);
                           book.setLastViewedDate(null);
                           book.setUserRating(0.0f);
                           book.setBookRating(0.0f);
                           book.setUserId(null);
                           book.setSiteId(null);
                           book.setInstitutionID(null);
                           book.setUniqueKey(null);
                           book.setEntitlementUrl(null);
                           book.setServerUrl(null);
                           book.setThumbnailUri(null);
                           book.setBookType(14);

                           insertDB(book);

                   }

               }
        }


    private  void setBookIdForSDCardBooks(BookItem book, String Format, String name) {
        String bookId = null;
        if (Format.equals("pdf")){
            book.setBookFormat(8);
            bookId = name.substring(0,name.indexOf(".pdf"));
         }
        else if (Format.equals("epub")) {
            book.setBookFormat(7);
            bookId = name;
            if (name.endsWith(".epub")) {
                bookId = name.substring(0,name.indexOf(".epub")).replaceAll("'", "_").replaceAll("\\s+", "_");
            }
        }
        if (bookId != null) {
            book.setBookId(bookId.replace("'", ""));
            mGooglePreferences.setDRM_migration(book.getBookId(),"true");
        }
    }


    /**
     * Differs from the sd card rules only for epub: spaces are kept, and quotes are later dropped
     * rather than turned into underscores, so Notes It's.epub gives id Notes Its.
     */
    private void setBookIdForAttachmentBooks(BookItem book, String Format, String name) {
        String bookId = null;
        if (Format.equals("pdf")){
            book.setBookFormat(8);
            bookId = name.substring(0,name.indexOf(".pdf"));
        }
        else if (Format.equals("epub")){
            book.setBookFormat(7);
            bookId = name;
            if (name.endsWith(".epub")) {
                bookId = name.substring(0,name.indexOf(".epub"));
            }
        }
        if (bookId != null) {
            book.setBookId(bookId.replace("'", ""));
            mGooglePreferences.setDRM_migration(book.getBookId(),"true");
        }
    }

    /**
     * Free bytes are available blocks times block size, computed as long; for example, 262144
     * blocks of 4096 bytes give 1073741824.
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
    // Converts a size in bytes to megabytes
    public static long formatSize(long size) {
        // Integer division truncates, so 1073741824 bytes give 1024 and anything under 1048576
        // bytes gives 0.
        size = size / (1024 * 1024);

        Log.d("sdcard size","size=>>"+size);
            return  size;
    }

    /**
     * Requires at least 20 MB free; for example, 15 MB returns false and sets sdcardStatus to the
     * not-enough-memory message.
     */
    public boolean isMemoryAvailable() {
        Boolean status=false;
        long extSize = getAvailableExternalMemorySize();
        if(extSize==ERROR){
            sdcardStatus="Sdcard is not available";
            Logger.debug(getClass(),"Sdcard is not available");
            return status;
        }
        extSize = formatSize(extSize);
        if(extSize>=20) {
            Logger.debug(getClass(),"minimum memory is available");
            status=true;
        } else {
            Logger.debug(getClass(),"Not Enough memory in sdcard to download book!");
            sdcardStatus="Not enough memory to download books";
            status=false;
        }
        return status;
    }

    /**
     * Creates the bookstorage folder on demand and returns its absolute path; copyFilesToStorage
     * declines sources already inside it.
     */
    public  String creatBookStorage(){
        String path =mContext.getExternalFilesDir(null)+ "/ebooks/";
        File downloaDirectory = new File(path + File.separator + "bookstorage");
        if (!downloaDirectory.exists()) {
            downloaDirectory.mkdirs();
        }
        return downloaDirectory.getAbsolutePath();
    }


    public String  copyFilesToStorage() throws IOException {
        String destinatonPath=creatBookStorage();
            String Name="sd@"+file_path.substring( file_path.lastIndexOf("/")+1);

            Name=Name.replaceAll("'", "_");
            Name=Name.replaceAll("\\s+", "_");
            // saveDataToDb stores the book under the copied name without its extension
            if(mcontroller.getBookItemFromBooksTable(Name.substring(0, Name.lastIndexOf(".")))==null&&!file_path.contains("/ebooks/bookstorage/")) {

                destinatonPath = destinatonPath + File.separator + Name;
                File StorageFile = new File(destinatonPath);
                if (StorageFile.exists()) StorageFile.delete();

                FileUtils.copyFile(new File(file_path), StorageFile);

                return StorageFile.getAbsolutePath();
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SplashScreen.this,"BookEntry is available in shelf", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
    }
 public static String setcoverArt(String name) {
      String coverArt=null;
    int tempByte = name.length()%5;
        switch (tempByte) {
            case 0:
                coverArt = "1";
                break;
            case 1:
                coverArt = "2";
                break;
            case 2:
                coverArt = "3";
                break;
            case 3:
                coverArt = "4";
                break;
            case 4:
                coverArt = "5";
                break;
            default:
                coverArt = "1";
        }
        return coverArt;
    }

    /**
     * Adds one mapping per book and raises the ALL BOOKS count by one each time, then saves the
     * shelf once; the shelf must already exist, and a null list saves it unchanged.
     */
    private void updateAllBookToShelf(List<BookItem> booksList) {
        Shelf allBooksShelf = mcontroller.getShelfByShelfName("ALL BOOKS");
        List<ShelfToBookMapping> mappingList = new ArrayList<>();
        if (booksList != null) {
            for (int i = 0; i < booksList.size(); i++) {
                Logger.debug(getClass(), "book item added to shelf is:: " + booksList.get(i).getBookTitle());
                ShelfToBookMapping mapping = new ShelfToBookMapping();
                mapping.setShelfId(allBooksShelf.getShelfId());
                mapping.setBookId(booksList.get(i).getBookId());
                allBooksShelf.setBooksCount(allBooksShelf.getBooksCount().intValue() + 1);
                mcontroller.addMappingToShelfToBookTable(mapping);
            }
        }
        mcontroller.updateShelvesTable(allBooksShelf);
    }

    /**
     * Inserts the book, raises the ALL BOOKS count by one, saves the shelf, then adds the
     * shelf-to-book mapping; the ALL BOOKS shelf must already exist.
     */
    public void insertDB(BookItem book) {
        mcontroller.addBookToBooksTable(book);
        Shelf allBooksShelf = mcontroller.getShelfByShelfName("ALL BOOKS");
        ShelfToBookMapping mapping = new ShelfToBookMapping(allBooksShelf.getShelfId(), book.getBookId());
        allBooksShelf.setBooksCount(allBooksShelf.getBooksCount().intValue() + 1);
        mcontroller.updateShelvesTable(allBooksShelf);
        mcontroller.addMappingToShelfToBookTable(mapping);
    }

    /**
     * Creates each of the three fixed shelves only if no shelf with that name exists, so repeated
     * calls add no duplicates; ALL BOOKS starts with the list size as its count.
     */
    private void createAllBooksAndOtherShelf(List<BookItem> booksList) {
        if (mcontroller.getShelfByShelfName("ALL BOOKS") == null) {
            Shelf shelf = new Shelf();
            shelf.setShelfName("ALL BOOKS");
            shelf.setBooksCount(booksList.size());
            shelf.setDescription("This is all books shelf");
            mcontroller.addShelfToShelvesTable(shelf);
        }
        if (mcontroller.getShelfByShelfName("NOW READING") == null) {
            Shelf shelf = new Shelf();
            shelf.setShelfName("NOW READING");
            shelf.setBooksCount(0);
            shelf.setDescription("This is  now reading shelf");
            mcontroller.addShelfToShelvesTable(shelf);
        }
        if (mcontroller.getShelfByShelfName("+ ADD SHELF") == null) {
            Shelf shelf = new Shelf();
            shelf.setShelfName("+ ADD SHELF");
            shelf.setBooksCount(0);
            shelf.setDescription("This is add shelf books shelf");
            mcontroller.addShelfToShelvesTable(shelf);
        }
    }

    /**
     * Rebuilds the books table with format-suffixed ids only when there is more than one book; a
     * single book keeps its id. It then resets account ids, maps every book to ALL BOOKS, and sets
     * the flag so updateBooksToShelfMappingForAllBooks skips the migration afterwards.
     */
    private void addAllBooksToAllBookShelf(List<BookItem> booksList) {
        if (booksList != null) {
            createAllBooksAndOtherShelf(booksList);
        }
        if (booksList != null && booksList.size() > 1) {
            deleteAllBooksFromTable();
            insertAllToBooksTable(booksList);
        }
        updateAllBooksAccountId(booksList);
        updateAllBookToShelf(booksList);
        mGooglePreferences.setAllBookShelfUpdate(true);
    }

    private void deleteAllBooksFromTable() {
        Logger.debug(getClass(), "delete  books table");
        mcontroller.deleteAllFromBooksTable();
    }

    private void insertAllToBooksTable(List<BookItem> booksList) {
        // Ids are rewritten in the list before the batch insert, so rows go back into the emptied
        // table under their new ids.
        for (int i = 0; i < booksList.size(); i++) {
            updateBookItem(booksList.get(i));
        }
        Logger.debug(getClass(), "insert  books table");
        mcontroller.addBooksToBooksTable(booksList);
    }

    // Appends the book format to the book id of every book except the user guide
    private BookItem updateBookItem(BookItem book) {
        // For example, id abc with format 7 becomes abc_7; the user guide id keeps its value.
        String newBookId = book.getBookId() + "_" + book.getBookFormat();
        if (!book.getBookId().equals("user@12345")) {
            updateDownloadPreferences(newBookId, book.getBookId());
            book.setBookId(newBookId);
            updateBookMark(book.getBookId(), newBookId);
        }
        return book;
    }

    /**
     * Moves every epub selection stored under oldBookId to newBookId, saving each one through
     * mEpubController.
     */
    private void updateBookMark(String oldBookId, String newBookId) {
        for (EpubSelectionItem selection : mEpubController.getAllEpubSelectionsForBook(oldBookId)) {
            selection.setBookId(newBookId);
            mEpubController.updateEpubSelection(selection);
        }
    }

    /**
     * Copies the pending download URL to the new id and keeps the old key; if there was no URL,
     * putString with null removes any value under the new id.
     */
    private void updateDownloadPreferences(String newBookId, String oldBookId) {
        SharedPreferences mDownloadUrlPreferences = this.mDownloadUrlPreferences;
        if (mDownloadUrlPreferences != null) {
            String downloadUrl = mDownloadUrlPreferences.getString(oldBookId, null);
            this.mDownloadUrlPreferences.edit().putString(newBookId, downloadUrl).commit();
        }
    }

    /**
     * Every book except the user guide gets account id "0", and each row is written back
     * individually.
     */
    private void updateAllBooksAccountId(List<BookItem> booksList) {
        for (int i = 0; i < booksList.size(); i++) {
            BookItem book = booksList.get(i);
            if (!book.getBookId().equals("user@12345")) {
                book.setAccountId(Integer.toString(0));
            }
            mcontroller.updateBooksTable(book);
        }
    }

    /**
     * The list is read and logged on every call, but the shelf migration runs only until the
     * all-book-shelf flag is set.
     */
    private void updateBooksToShelfMappingForAllBooks() {
        List<BookItem> booksList = mcontroller.getAllFromBooksTable();
        Logger.debug(getClass(), "book list" + (booksList != null ? (Object) Integer.valueOf(booksList.size()) : "book list is null"));
        if (!mGooglePreferences.isAllBookShelfUpdated()) {
            createAllBooksShelfandMapExistingBooks(booksList);
        }
    }

    private void createAllBooksShelfandMapExistingBooks(List<BookItem> booksList) {
        addAllBooksToAllBookShelf(booksList);
    }

    /**
     * Worked example: basePath /x/ and root file OEBPS/content.opf give /x/OEBPS; a cover item
     * with href images/cover.jpg then gives /x/OEBPS/images/cover.jpg. Each metadata extra is
     * stored as one AdditionalInfoItem, and any exception is logged rather than thrown.
     */
    public void saveCoverPath(EPub ePub, String basePath, BookItem book) {
        try {
            String opfPath = basePath + ((RootFile) ePub.getRootFiles().get(0)).getFullPath();
            String coverPath = opfPath.replace(opfPath.substring(opfPath.lastIndexOf("/")), "");
            OPFDocument content = ePub.getContent();
            Metadata metadata = content.getMetadata();
            Manifest manifest = content.getManifest();
            String coverId = metadata.getCoverId();
            for (Item manifestItem : manifest.getItems()) {
                if (manifestItem.getId() != null && manifestItem.getId().equals(coverId)) {
                    coverPath = coverPath + File.separator + manifestItem.getHref();
                    book.setCoverArtUrl(coverPath);
                    mcontroller.updateBooksTable(book);
                }
            }
            Map<String, String> additionalInfo = metadata.getAdditionalInfo();
            for (String key : additionalInfo.keySet()) {
                String value = additionalInfo.get(key);
                AdditionalInfoItem infoItem = new AdditionalInfoItem();
                infoItem.setBookId(book.getBookId());
                infoItem.setKey(key);
                infoItem.setValue(value);
                mcontroller.addAdditionalInfoItem(infoItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
        }
    }

    /**
     * Returns true only when an ipef is ready in launchedFile: an existing file: path, a non-pdf
     * and non-epub content uri copied locally, or a successful http download. Content pdf and epub
     * uris are imported through DownloadAttachment instead, and the method returns false.
     */
    private boolean LaucnchedThroughIpefClick(Intent sharedintent) {
        Uri url = sharedintent.getData();

        // Accepts all picker completed and saves to a launchedFile

        final String type = sharedintent.getType();
        String path = String.valueOf(url);
        Logger.debug(SplashScreen.class,"Pick completed:uri.. " + path +" "+type);
        System.out.println("Testinf_ipef--> LaucnchedThroughIpefClick1 uri "+url+" type "+type);

        if (url != null) {
            path = url.toString();
            System.out.println("Testinf_ipef--> path "+path);
            if (path != null && path.toLowerCase().startsWith("file://")) {

                // Selected File Path conversion
                launchedFile = url.toString().replace("file://", "");
                Logger.debug(SplashScreen.class, "Uri not null pick completed path is : " + launchedFile);
                System.out.println("Testinf_ipef--> file: launchedFile "+launchedFile);
                return checkPhysicalFile(launchedFile);
            }
            if (path != null && path.toLowerCase().startsWith( "content://" )){
                    // The mime type, not the name, decides the route: anything other than pdf or
                    // epub is copied and treated as an ipef file.
                    if(!type.equals("application/pdf")&&!type.equals("application/epub+zip")) {
                        launchedFile = extractContentUri(url);
                        Logger.debug(SplashScreen.class, "Uri not null pick completed path is : " + launchedFile);
                        return checkPhysicalFile(launchedFile);
                    }
                    else{
                        final Cursor cursor = this.getContentResolver().query(url, null, null, null, null);
                        String nameIndex = null;
                        // Worked example: display name Guide.pdf matches stored id Guide, because
                        // both sides drop .epub and .pdf before the comparison.
                        cursor.moveToFirst();
                        int iDisplayName = cursor.getColumnIndex( OpenableColumns.DISPLAY_NAME);
                        if (iDisplayName >= 0) {
                            nameIndex = cursor.getString(iDisplayName);

                            // remove an earlier copy of the same book before it is saved again
                            List<BookItem> booksList=mcontroller.getBookItemsByBookName(nameIndex);
                            if(booksList !=null && booksList.size() >0){
                               Realm realm = Realm.getDefaultInstance();
                               for(int i=0;i<booksList.size();i++){
                                   if(booksList.get(i).getBookId().replace(".epub", "").replace(".pdf","").equals(nameIndex.replace(".epub", "").replace(".pdf",""))){
                                       mcontroller.deleteBookFromBooksTable(booksList.get(i).getBookId());
                                       // Realm cannot nest transactions, so any open one is
                                       // committed before a new one starts for the BookEntry
                                       // delete.
                                       if(realm.isInTransaction()){
                                           realm.commitTransaction();
                                       }
                                       realm.beginTransaction();
                                       RealmResults<BookEntry> bookEntry = realm.where(BookEntry.class).equalTo("bookId",booksList.get(i).getBookId()).findAll();
                                       bookEntry.deleteAllFromRealm();
                                       realm.commitTransaction();

                                   }
                               }
                               realm.close();
                            }
                        }
                        cursor.close();

                        // Execute Async task for downloading the files; 8 = pdf, 7 = epub
                        if (type.equals("application/pdf")){
                            // The display name becomes the attachment file name, with 8 marking
                            // pdf and 7 marking epub.
                            new DownloadAttachment(nameIndex, 8).execute(url);
                        } else {
                            new DownloadAttachment(nameIndex, 7).execute(url);
                        }
                        return false;
                    }

                } else if (path != null && ( path.startsWith( "http://" ))) {
                // Update the local file path
                File mIpefFile = new File(mDownloadDirectory + File.separator + "temp.ipef");
                // Relies on initDownoadDirectory having set mDownloadDirectory; a null result from
                // the download makes the method return false.
                this.launchedFile = mBookstoreHttpClient.downloadIpefFile(mIpefFile, path);
                return launchedFile != null;

            }
        }
        return false;
    }

    /**
     * Returns true when the file exists; otherwise, it posts a toast to the main thread, since
     * callers run on a worker thread.
     */
    private boolean checkPhysicalFile(String path) {
        File file = new File(path);
        if (file.exists()) return true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SplashScreen.this, "ipef file is not available", Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    /**
     * Copies a content uri into the attachment folder, then saves it with the attachment id rules;
     * count is read in onPreExecute and used in fallback file names.
     */
    class DownloadAttachment extends AsyncTask<Uri, Integer, String> {
        int count;
        int format = -1;
        String filename;
        DownloadAttachment(String fileName, int formatType) {
            format = formatType;
            filename = fileName;
        }
        @Override
        protected void onPreExecute() {
            count = mGooglePreferences.getAttachmentCount();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground( Uri... args) {
            // Attachments go to ebooks/attachment under the app's external files directory, which
            // is created on first use.
            String downloadPath = getExternalFilesDir(null)+ File.separator +"ebooks"+ File.separator +"attachment" ;
            File directory = new File( downloadPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            BufferedInputStream binput = null;
            BufferedOutputStream boutput = null;
            try {
                File mLocalFile;
                String localName = new File(filename).getName();
                // contains rather than endsWith is used, so a.pdf.txt keeps its own name, while a
                // name without either extension becomes Attachment_count with the extension for
                // format.
                if(localName.contains(".pdf") || localName.contains(".epub")){
                    mLocalFile = new File(directory + File.separator + localName);
                } else {
                    // 7 = epub format
                    mLocalFile = new File(directory + File.separator + (7 == format ? "Attachment_"+count+".epub" : "Attachment_"+count+".pdf") );
                }
                // Rejects a name whose canonical path falls outside the attachment directory; the
                // IOException is caught below, and the method returns null.
                if (!mLocalFile.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid attachment name: " + filename);
                }
                if (!mLocalFile.exists()) {
                    mLocalFile.createNewFile();
                }
                InputStream binputStream = getContentResolver().openInputStream(args[0]);
                if(binputStream!=null) {
                    binput = new BufferedInputStream(binputStream);
                    boutput = new BufferedOutputStream(new FileOutputStream(mLocalFile));
                    byte[] byteArray = new byte[1024];

                    int n;
                    // Copies until read returns 0 or -1; the streams are closed here, before
                    // saving, so the file is complete when saveDataToDb stores its path.
                    while ((n = binput.read(byteArray)) > 0) {

                        boutput.write(byteArray, 0, n);

                    }
                    binput.close();
                    boutput.close();
                    saveDataToDb(mLocalFile.getAbsolutePath(),(7 == format ? "epub" :"pdf"),true);
                    return mLocalFile.getAbsolutePath();
                 }
                // Reached when openInputStream returns null; nothing is saved, and the method
                // returns null.
                Log.e("onCreate","cannot access mail attachment");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG,"EXCEPTION------ :FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"EXCEPTION------ :IOException " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute (String result){
            super.onPostExecute(result);
        }
    }

    // Copies the content behind the uri to a local file and returns its path
    private String extractContentUri(Uri uri) {
        Log.d("SpalshScreen","extractContentUri"+uri);

            try{
                String filepath=uri.toString();


            String [] parts=filepath.split("/");
                String mPath=parts[parts.length-1];

            String path=getExternalFilesDir(null) + "/Download/IPCR/"+mPath;
            //create file
            File file=new File(path);
            Log.d("SplashScreen","aftre file create"+file.getPath());

            InputStream inputStream = null;

                inputStream = getContentResolver().openInputStream(uri);

            if(inputStream!=null) {
                Log.d("SplashScreen","inside inputstream");
                FileUtils.copyInputStreamToFile(inputStream, file);
                Log.d("SplashScreen","path"+file.getPath());
                Log.d("SplashScreen","absolute"+file.getAbsolutePath());

                launchedFile = file.getPath();

                return launchedFile;
            }
            return null;

            }catch(Exception e){
                Log.d("SplashScreen","exception"+e.getMessage());
            }

        return launchedFile;
    }




    @Override
     public void onConfigurationChanged(Configuration newConfig) {
          if (Logger.isDebugLevel()) {
            Logger.debug(getClass(),"onConfigurationChanged method -");
        }
        // Re-inflates the splash layout so resources for the new configuration are applied.
        initScreenObjects();
        super.onConfigurationChanged(newConfig);
    }


    private void initScreenObjects() {
        setContentView(R.layout.ipc_splash);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
          if (Logger.isDebugLevel()) {
            String message = String.format("onKeyDown method keyCode=%d", keyCode);
            Logger.debug(getClass(),message);
        }
       // Only logs the key code; handling is left to the default implementation.
       return super.onKeyDown(keyCode, event);
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Queries the _data column of the uri and returns its first row. It returns null when no row
     * exists or the query gives no cursor, and also when the column is missing, since that
     * IllegalArgumentException is caught. The cursor is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                String datavalue= cursor.getString(column_index);
                Log.e("SplashScreen","IPCR_ISSUE_597 datavalue="+datavalue);

                return datavalue;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(TAG,"EXCEPTION------ :IllegalArgumentException " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Checks whether any network of the device is connected
     * @return true if there is connection and false otherwise
     */
    private boolean checkConnectivity() {


        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Unlike checkConnection, scans every network and counts only the CONNECTED state, not
        // CONNECTING; the first connected network returns true.
        NetworkInfo ni[] = connMgr.getAllNetworkInfo();
        for (int n = 0; n < ni.length; ++n) {

            if (ni[n].getState() == NetworkInfo.State.CONNECTED) {

                Log.d("CHECK", "connected");
                return true;

            }

        }
        return false;
    }

}
