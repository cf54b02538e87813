/*
 * Builds and records Amazon Mobile Analytics events for the reader, stamping each with device,
 * battery, user, tenant, site and book attributes. One process-wide instance keeps the current
 * book and user state. setBookId loads the book item and marks it content-protected when its type
 * is 13 or 16. It then resolves the user, tenant and site ids from the local books and accounts
 * tables. Callers fill an event with addCommonAttribute and the add* helpers and pass it to
 * awsRecordEvents. Queued events are sent when pauseMobileAnalyticsSession runs while a network is
 * connected.
 */
package com.zendanor.ioffline.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.provider.SQLLiteHelper;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

/**
 * <p>
 * Class to record mobile analytics events
 * </p>
 */
public class AWSEvents
{
    /**
     * Context from the first getInstance call; it is used for database, battery, connectivity and
     * settings access for the life of the process.
     */
    private Context context;
    private static AWSEvents awsEvents = null;
    private MobileAnalyticsManager analyticsManager;
    /**
     * Device ANDROID_ID, sent as appUUID on every event.
     */
    private String appUUID;
    private String type;
    private String ip;
    private String bookId;
    private String fileFormat;
    private boolean bookOpen;
    private String baseFolder;
    /**
     * Start empty and are replaced by setSiteIdAndTanentId; they become null when the accounts row
     * holds null, which makes addCommonAttribute return false.
     */
    private String siteId = "";
    private String tanentId = "";
    private String userid = "";
    private String touchX;
    private String touchY;
    private String gestureType;
    /**
     * Gesture values for download events, read by addGestureAttributes when its type is
     * "download".
     */
    private String downloadGestureType;
    private String downloadTouchX;
    private String downloadTouchY;


    protected ServiceClient client;
    private Security mSecurity;

    public String getTanentId() {
        return tanentId;
    }

    public String getsiteId() {
        return siteId;
    }

    public String getuserid() {
        return userid;
    }

    /**
     * Stores the id only, unlike setBookId, which also runs the content-protection and user
     * lookups.
     */
    public void setbookId(String bookid){
        bookId = bookid;
    }

    public String gettbookId(){
        return bookId;
    }

    public void setuserid(String id){
        userid = id;
    }

    public void setTanentId(String tanentId) {
        this.tanentId = tanentId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
    /*Set siteId and tanentId from Books and Accounts Table*/
    public void setSiteIdAndTanentId(String id)
    {
        // An id containing "_isaccountID" is treated as an account id: "42_isaccountID" queries
        // accounts by accountId "42" and leaves userid unchanged. Any other id is a user id. It is
        // stored in userid, decrypted first unless the current book is content-protected, while
        // the query matches the raw stored value.
        if(id != null) {
            SQLiteDatabase bookList = null;
            String selectQuery = null;
            String[] selectionArgs = null;
            if (Boolean.valueOf(id.contains("_isaccountID")))
            {
                String data[] = id.split("_");
                selectQuery = "SELECT " + "insightsTenantId " + ", "  + "insightsSiteId " + " FROM " + "accounts" + " WHERE " + "accountId" + " = ?";
                selectionArgs = new String[]{data[0]};
            }
            else
            {
                if(isCPBook)
                {
                    setuserid(id);
                }
                else {
                    setuserid(mSecurity.decryptUserId(id));

                }
                selectQuery = "SELECT " + "insightsTenantId" + " , " + "insightsSiteId" + " FROM " + "accounts" + " WHERE " + "userId" + " = ?";
                selectionArgs = new String[]{id};
            }
            // Every matching row overwrites tenant and site, so the last row wins; with no rows
            // both keep their previous values.
            bookList= SQLLiteHelper.getInstance(context, 11).getWritableDatabase();
            Cursor cursorDD = bookList.rawQuery(selectQuery, selectionArgs);
            if(cursorDD != null && cursorDD.getCount() > 0 && cursorDD.moveToFirst())
            {
                do {
                    String tenantid = cursorDD.getString(cursorDD.getColumnIndex("insightsTenantId"));
                    String siteid = cursorDD.getString(cursorDD.getColumnIndex("insightsSiteId"));
                    setTanentId(tenantid);
                    setSiteId(siteid);
                } while (cursorDD.moveToNext());
            }
            cursorDD.close();
        }
    }
    /*CPBooks TanentId And Siteid */
    public String getTanentIdAndBookIdFromCpBook(String bookID) {
        // Returns "tenant,site" from the books row, e.g. "t1,s9"; with no row both parts stay
        // empty and the result is just ",". A null column appears as "null" through string
        // concatenation.
        String selectQuery = "SELECT " + "insightsTenantId" + " , " + "insightsSiteId" + " FROM " + "books" + " WHERE " + "bookId" + " = ?";
        String tantid = "";
        String sdm = "";
        SQLiteDatabase bookList = SQLLiteHelper.getInstance(context, 11).getWritableDatabase();
        Cursor cursorDD = bookList.rawQuery(selectQuery, new String[]{String.valueOf(bookID)});
        if(cursorDD != null && cursorDD.getCount() > 0 && cursorDD.moveToFirst())
        {
            do {
                 tantid = cursorDD.getString(cursorDD.getColumnIndex("insightsTenantId"));
                 sdm = cursorDD.getString(cursorDD.getColumnIndex("insightsSiteId"));
            }while (cursorDD.moveToNext());
        }
        cursorDD.close();
        return (tantid +"," + sdm);
    }

    /*Get Userid From books*/
    public void getUseridFromBook(String bookid)
    {
        // Also records the book id, so later calls treat it as the current book.
        bookId = bookid;
        // ids containing "_" carry the user id in the books table; others are resolved through their account
        if(bookid.contains("_"))
        {
            // Each userId found is passed to setSiteIdAndTanentId, which sets userid as well as
            // tenant and site.
            String selectQuery = "SELECT " + "userId " + " FROM " + "books" + " WHERE " + "bookId" + " = ?";
            SQLiteDatabase bookList = SQLLiteHelper.getInstance(context, 11).getWritableDatabase();
            Cursor cursorDD = bookList.rawQuery(selectQuery, new String[]{bookid});
            if(cursorDD != null && cursorDD.getCount() > 0 )
            {
                if(cursorDD.moveToFirst()){
                    do {
                        String userId = cursorDD.getString(cursorDD.getColumnIndex("userId"));
                        setSiteIdAndTanentId(userId);
                    }while (cursorDD.moveToNext());
                }
                cursorDD.close();
            }
        }
        else
        {
            // Without "_", the book row gives an account id and the accounts row gives the user
            // id; if several book rows match, the last account id is used.
            String selectQuery = "SELECT " + "account_Id" + " FROM " + "books" + " WHERE " + "bookId" + " = ?";
            String accountId = "";
            SQLiteDatabase bookList = SQLLiteHelper.getInstance(context,11).getWritableDatabase();
            Cursor cursorDD = bookList.rawQuery(selectQuery, new String[]{bookid});
            if(cursorDD != null && cursorDD.getCount() > 0 ){
                if(cursorDD.moveToFirst()){
                    do{
                        accountId = cursorDD.getString(cursorDD.getColumnIndex("account_Id"));
                    }while (cursorDD.moveToNext());
                }
            }
            if(accountId != null)
            {
                selectQuery = "SELECT "+ "userId"+" " + " FROM " + "accounts" + " WHERE "+ "accountId " + " = ?";
                cursorDD = bookList.rawQuery(selectQuery, new String[]{accountId});
                if(cursorDD != null && cursorDD.getCount() > 0)
                {
                    if(cursorDD.moveToFirst()){
                        do{
                            String useridValue = cursorDD.getString(cursorDD.getColumnIndex("userId"));
                            // setSiteIdAndTanentId then processes the same raw value, setting
                            // userid again along with tenant and site.
                            setuserid(mSecurity.decryptUserId(useridValue));
                            setSiteIdAndTanentId(useridValue);
                        }while(cursorDD.moveToNext());
                    }
                }
            }
            cursorDD.close();
        }
    }


    private boolean isCPBook  = false;
    private BookItem item;
    /**
     * Book types that mark a book as content-protected (isCPBook).
     */
    private final  static  int CP_BOOK_ID1 = 13;
    private final  static  int CP_BOOK_ID2 = 16;

    private boolean institutionalLogin = false;

    /**
     * Private so that getInstance owns the only instance; the analytics manager is created before
     * the security module.
     */
    private AWSEvents(Context context)
    {
        type = "reader";
        ip = "ip";
        bookOpen = false;
        isCPBook = false;
        institutionalLogin = false;
        siteId = "";
        tanentId = "";

        this.context = context;
        appUUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        client = BookstoreClient.getInstance(context);
        initMobileAnalyticsManager();
        mSecurity =  SecurityProvider.getSecurityModule(context, 0);
    }

    /**
     * If initialisation fails, analyticsManager stays null and the session and record methods do
     * nothing.
     */
    public void initMobileAnalyticsManager()
    {
        try
        {
            analyticsManager = MobileAnalyticsManager.getOrCreateInstance(
                    context,
                    "YOUR_MOBILE_ANALYTICS_APP_ID", //Amazon Mobile Analytics App ID
                    "YOUR_COGNITO_IDENTITY_POOL_ID"//Amazon Cognito Identity Pool ID
            );
        }
        catch (InitializationException ex)
        {
        }
    }

    public MobileAnalyticsManager getMobileAnalyticsManager()
    {
        return analyticsManager;
    }

    /**
     * Pausing also sends recorded events, but only when some network reports connected; otherwise
     * they stay queued.
     */
    public void pauseMobileAnalyticsSession()
    {
        if(analyticsManager == null)
            return;
        analyticsManager.getSessionClient().pauseSession();
        if(checkConnectivity())
        {
            analyticsManager.getEventClient().submitEvents();
        }
    }

    public void resumeMobileAnalyticsSession()
    {
        if(analyticsManager == null)
            return;
        analyticsManager.getSessionClient().resumeSession();
    }

    /**
     * Lazy singleton: the first context passed is kept and later contexts are ignored.
     */
    public static AWSEvents getInstance(Context context)
    {
        if(awsEvents != null)
        {
            return awsEvents;
        }
        awsEvents = new AWSEvents(context);
        return awsEvents;
    }

    /**
     * Closing the book also clears the content-protection flag, so later events do not get the
     * book's institution, tenant and site.
     */
    public void setBookOpen(boolean open)
    {
        bookOpen = open;
        if(!bookOpen)
            isCPBook = false;
    }

    /**
     * setCPBook must run before getUseridFromBook, because the user lookup reads isCPBook to
     * decide whether to decrypt the user id.
     */
    public void setBookId(String id)
    {
        this.bookId = id;
        setCPBook();
        getUseridFromBook(id);
    }

    public void setCPBook(){

        // The fetched item is kept for addCommonAttribute, which reads its user id and institution
        // id.
        item = client.getBookItem(bookId);
        if(item.getBookType() != CP_BOOK_ID1 && item.getBookType() != CP_BOOK_ID2)
            isCPBook = false;
        else
            isCPBook = true;
    }
    public void setCp(){
        isCPBook = true;
    }

    /**
     * Maps the numeric format code to a name; unlisted codes such as 10 give an empty string. The
     * name is also kept for addCommonAttribute to reuse while a book is open.
     */
    public void addFileFormat(AnalyticsEvent event, int code)
    {
        String format = "";
        switch (code)
        {
            case 1:
                format = "ebook";
                break;
            case 2:
                format = "audiobook";
                break;
            case 3:
                format = "videobook";
                break;
            case 4:
                format = "interactivebook";
                break;
            case 5:
                format = "drmpdf";
                break;
            case 6:
                format = "drmepub";
                break;
            case 7:
                format = "epub";
                break;
            case 8:
                format = "pdf";
                break;
            case 9:
                format = "epub3";
                break;
            case 13:
                format = "enhanced";
                break;
        }
        event.addAttribute("fileFormat", format);
        fileFormat = format;
    }
    public void addBookId(AnalyticsEvent event,String bookid){
        // Sends only the part before the first "_": "123_abc" becomes "123".
        if(bookid.contains("_")){
            event.addAttribute("bookId",  bookid.split("_")[0]);
        } else {
            event.addAttribute("bookId", bookid);
        }
    }

    /**
     * Nothing is recorded unless add is true and the manager was created.
     */
    public void awsRecordEvents(AnalyticsEvent event,Boolean add)
    {
        if(add && analyticsManager != null)
        analyticsManager.getEventClient().recordEvent(event);
    }

    /**
     * Returns false when tenant or site ids cannot be found, leaving the event partly filled;
     * otherwise returns true.
     */
    public boolean addCommonAttribute(AnalyticsEvent event,Boolean check)
    {
        event.addAttribute("appUUID", appUUID);
        event.addAttribute("type", type);
        event.addAttribute("ip", ip);

        double battryLevel = getBatteryLevel();
        event.addMetric("battery", battryLevel);

            if(check && (event.getEventType() != "appBackground" || event.getEventType() != "appForground"))
            {
                // userId, tenantId and siteId here come from the last setBookId or
                // setSiteIdAndTanentId lookup.
                event.addAttribute("userId",userid);

                if(tanentId != null && siteId != null)
                {
                    event.addAttribute("tenantId",tanentId);
                    event.addAttribute("siteId",siteId);
                }
                else
                    return false;
            }
            // For a content-protected book the userId from the book item is added, for signed-up
            // and other users alike.
            if(client.isSignedUp()) {//Signup User
                if (isCPBook) {//Signup user take userid from shelf if book is CP
                    event.addAttribute("userId", item.getUserId());
                }
            } else {//NoSingupUser
                // Users who have not signed up also get the institution id, contentProtection 1,
                // the combined TantPlusSite value and tenant and site ids from the book's own row.
                if(isCPBook){//check isCPBook ture
                    event.addAttribute("userId", item.getUserId());
                    String siteAndTanentId = getTanentIdAndBookIdFromCpBook(bookId);
                    if (siteAndTanentId != null) {
                        event.addAttribute("TantPlusSite", siteAndTanentId);
                        String[] array = siteAndTanentId.split(",");
                        event.addAttribute("institutionId", item.getInstitutionID());
                        event.addAttribute("contentProtection", String.valueOf(1));
                        // "t1,".split(",") yields only ["t1"] and ",".split(",") yields an empty
                        // array, so a missing tenant or site fails the length check and returns
                        // false.
                        if (array.length > 1 && array[0].toString() != null && array[1].toString() != null ) {
                            event.addAttribute("tenantId", array[0].toString());
                            event.addAttribute("siteId", array[1].toString());
                        }
                        else
                            return false;
                    }
                }
            }


                // While a book is open, bookId and fileFormat come from the stored state unless
                // addBookId or addFileFormat already set them; bookId must be set by then.
                if(bookOpen) {
                    if (!event.hasAttribute("bookId")) {
                        if (bookId.contains("_")) {
                            event.addAttribute("bookId", bookId.split("_")[0]);
                        } else {
                            event.addAttribute("bookId", bookId);
                        }
                    }
                    if (!event.hasAttribute("fileFormat"))
                        event.addAttribute("fileFormat", fileFormat);
                    if (isCPBook) {
                        event.addAttribute("institutionId", item.getInstitutionID());
                        event.addAttribute("contentProtection", String.valueOf(1));
                        String siteAndTanentId = getTanentIdAndBookIdFromCpBook(bookId);
                        String[] array = siteAndTanentId.split(",");
                        if (array.length > 1 && array[0].toString() != null && array[1].toString() != null) {
                            event.addAttribute("tenantId", array[0].toString());
                            event.addAttribute("siteId", array[1].toString());
                        }
                        else
                            return false;
                    }
                }
        return true;

    }

    /**
     * Device-only variant: adds appUUID, ip, type and battery without any user, tenant or book
     * data, and never fails; check is not read.
     */
    public void addCommonAttributeCheck(AnalyticsEvent event,Boolean check)
    {
        event.addAttribute("appUUID", appUUID);
        event.addAttribute("ip", ip);
        event.addAttribute("type", type);

        double battryLevel = getBatteryLevel();
        event.addMetric("battery", battryLevel);

    }


    /**
     * Type "download" uses the download gesture fields, and the literal string "null" uses the
     * reading gesture fields set by setTouchX, setTouchY and setgestureType. Any other value adds
     * nothing.
     */
    public void addGestureAttributes(AnalyticsEvent event, String type){
        if(type.equals("download")) {
                event.addAttribute("touchX", downloadTouchX);
                event.addAttribute("touchY", downloadTouchY);
                event.addAttribute("gestureType", downloadGestureType);
        } else if(type.equals("null")){
                event.addAttribute("touchX", touchX);
                event.addAttribute("touchY", touchY);
                event.addAttribute("gestureType", gestureType);
        }
    }

    /**
     * context must be an Activity, since the window manager is taken from it through a cast.
     */
    public void addDisplayAttributes(AnalyticsEvent event, Context context)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        event.addAttribute("screenWidth", String.valueOf((int)width));
        event.addAttribute("screenHeight", String.valueOf((int)height));
        // Orientation is portrait only when height exceeds width: 1080x1920 is portrait, while a
        // square screen counts as landscape.
        if(height > width)
            event.addAttribute("displayOrientation", "portrait");
        else
            event.addAttribute("displayOrientation", "landscape");

    }


    public double getBatteryLevel()
    {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without keeping a registration.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Missing extras give a fixed 50 percent.
        if(level == -1 || scale == -1)
            return 50.0f;
        // Percentage from level over scale: level 3 at scale 5 gives 60.0.
        return ((double)(level * 100)) / (double)scale;
    }


    public void setIp(String sIp)
    {
        ip = sIp;
    }


    public String getIp()
    {
        return ip;
    }


    public String getBaseFolder() {
        return baseFolder;
    }

    public void setBaseFolder(String baseFolder) {
        this.baseFolder = baseFolder;
    }

    public void setTouchX(String touchX) {
        this.touchX = touchX;
    }

    public void setTouchY(String touchY) {
        this.touchY = touchY;
    }

    public void setgestureType(String gestureType) {



        this.gestureType = gestureType;
    }

    public void setInstitutionalLogin(boolean institutionalLogin) {
        this.institutionalLogin = institutionalLogin;
    }



    /**
     * True as soon as any network reports CONNECTED; false when none do.
     */
    private boolean checkConnectivity() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for(int i = 0; i <networks.length;i++)
        {
            if(networks[i].getState() == NetworkInfo.State.CONNECTED)
            {
                return true;
            }
        }
        return connected;

    }

    /**
     * A null event is ignored.
     */
    public void addTouchScreenEvents(AnalyticsEvent event,TouchScreen touchScreen)
    {
        if(event != null)
        {
            event.addAttribute("screenWidth",touchScreen.getScreenWidth());
            event.addAttribute("screenHeight",touchScreen.getScreenHeight());
            event.addAttribute("gestureType",touchScreen.getGestureType());
            // touchY is taken from touchScreen only when touchX is present; otherwise fixed
            // default coordinates are written for both.
            if(touchScreen.getTouchX() != null)
            {
                event.addAttribute("touchX", touchScreen.getTouchX());
                event.addAttribute("touchY",touchScreen.getTouchY());
            }
            else
            {
                event.addAttribute("touchX", "78.4104");
                event.addAttribute("touchY","82.97299");
            }
            event.addAttribute("displayOrientation",touchScreen.getDisplayOrientation());
        }
    }


}
