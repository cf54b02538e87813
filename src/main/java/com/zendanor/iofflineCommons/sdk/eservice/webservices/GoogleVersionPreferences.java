/*
 * Keeps one process-wide set of app settings in the private preference file "googleplay_version".
 * The first call to getGoogleAppVersion(Context) builds the single instance, and every accessor
 * after that reads or writes that file by key. Most entries are global flags and reader settings;
 * per-book entries join a fixed prefix to the book id, and some keys are simply the string the
 * caller passes. Dates are kept as text in the pattern dd-MM-yy|HH:mm|z, so they hold minute
 * precision only. The cached current date in dateCurrentDate is shared by getCurrentDate,
 * setCurrentDate and getDateFromLastUpdateTimeStamp. A device key is generated once, stored
 * encrypted, and exposed decrypted through the static randomUUID.
 */
package com.zendanor.iofflineCommons.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class GoogleVersionPreferences {
    private static final String TAG = "GoogleVersionPreferences";
    /**
     * The single shared instance, created lazily by getGoogleAppVersion(Context); it keeps the
     * Context from that first call.
     */
    private static GoogleVersionPreferences mGoogleAppVersion = null;
    private Context mContext;
    private SharedPreferences mVersionPreferences;
    private SharedPreferences mMigratedPDFPreferences;
    private PackageManager mPackageManager;
    private static final String CPBOOKS_UID = "cpBooksUid";
    private static final String UID = "UID";
    private static final String CPSTATUS = "cpstatus";
    private static final String LOADBOOKSHELF = "loadbookshelf";
    private static final String ATTACHMENT_COUNT = "mail_attachment_count";
    private static final String READER_FONT_SIZE = "reader_font_size";
    private static final String READER_FONT_ZOOM = "reader_font_zoom";
    private static final String READER_LAYOUT_SETTING = "reader_layout_setting";
    private static final String READER_NAVIGATION_SETTING = "reader_navigation_setting";
    private static final String READER_BRIGHTNESS = "reader_brightness";
    private static final String READER_BRIGHTNESS_AUTO = "reader_brightness_auto";
    private static final String AUTOPAGE_OPEN_PERCENT_SCROLL = "auto_pageopen_percent";
    private static final String AUTOPAGE_OPEN_CHAPTER_INDEX = "auto_pageopenchapter_no";
    private static final String AUTOBOOK_OPEN = "auto_pageopen";
    private static final String READER_FONT_TYPE = "reader_font_type";
    private static final String READER_ALIGN_TYPE = "reader_align_type";
    private static final String ISSPREADVIEW = "spread_view";
    private static final String DAYMODE = "daymode";
    private static final String FACINGCOVER = "facing_cover";
    private static final String VIEWNAME = "viewname";
    private static final String CATALOG_UPDATE = "CATALOG_UPDATE";
    private static final String LISTVIEWENABLED = "listviewenabled";
    private static final String ENABLE_STATS = "statsEnable";
    private static final String DBUpdate = "db_update";
    private static final String SWIPE_MODE = "swipe_mode";
    public static final String PREVIOUS_USER_ID= "PreviousUserID";
    /**
     * Filled by setMasterUUID, both when a stored value already exists and when it first creates
     * and stores the value.
     */
    public static String randomUUID;
    private static final String RANDOM_UUID="randomUUID";
    private static final String UNIQUE_IDENTIFIER="androidId";
    private static final String INSIGHTSTENANTID = "insightsTenantId";
    private static final String INSIGHTSSITEID = "insightsSiteId";
    /**
     * Fallback returned by getOldAppId when no "appId" entry exists.
     */
    private String DEFAULT_APP_ID = "YOUR_DEFAULT_APP_ID";
    int versionCode;
    String vesrionName;
    private String dateCurrentDate;
    private static final String CATALOG_MIGRATION = "catalog_migration";
    private static final String BOOKSHELF_MIGRATION = "bookshelfs_migration";
    private static final String INFOSCREEN_ONFIRSTLAUNCH = "showInfoScreenBookshelfOnFirstLaunch";

    /**
     * Private so that instances come only from getGoogleAppVersion(Context); both preference files
     * are opened in private mode.
     */
    private GoogleVersionPreferences(Context context) {
        mContext = context;
        mVersionPreferences = context.getSharedPreferences(
                "googleplay_version", Context.MODE_PRIVATE);
        mMigratedPDFPreferences = context.getSharedPreferences("migrated_pdf", Context.MODE_PRIVATE);

        mPackageManager = context.getPackageManager();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * the context they pass.
     */
    public static GoogleVersionPreferences getGoogleAppVersion(Context context) {
        if (mGoogleAppVersion == null) {
            Log.d(TAG, "Create Google app version preferences");
            mGoogleAppVersion = new GoogleVersionPreferences(context);
        }

        return mGoogleAppVersion;
    }

    public int getCurrentAppVersion() {
        if (mVersionPreferences != null) {
            Log.d(TAG, "getCurrentAppVersion::");
            // Returns -1 when no version code has been stored yet; the same -1 is returned when
            // the preferences are missing.
            return mVersionPreferences.getInt("googleplay_versioncode", -1);
        }
        return -1;
    }

    /**
     * Does nothing when the preferences are missing.
     */
    public void setCurrentAppVersion(int versionCode) {
        if (mVersionPreferences != null) {
            Log.d(TAG, "setCurrentAppVersion::");
            mVersionPreferences.edit()
                    .putInt("googleplay_versioncode", versionCode).apply();

        }
    }

    /**
     * Reads the installed package's versionCode from PackageManager, which is separate from the
     * stored value in getCurrentAppVersion. It returns -1 if the package lookup throws or the
     * manager is missing.
     */
    public int getGoogleAppVersion() {
        if (mPackageManager != null) {
            try {
                return mPackageManager.getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * The product id itself is the key, so it shares one key space with the other entries that are
     * keyed by a caller's string.
     */
    public void setLastTimeStamp(String productId, String timeStamp) {
        mVersionPreferences.edit().putString(productId, timeStamp).apply();
    }

    public String getLastTimeStamp(String productId) {
        return mVersionPreferences.getString(productId, null);
    }

    /**
     * Works on the entry that setDateFromTimestamp saves under "date" plus the id, not on the
     * string that setLastTimeStamp saves.
     */
    public Date getDateFromLastUpdateTimeStamp(String productId) {
        return changetimeStampToDate(productId);
    }

    public void setDateFromTimestamp(String bookId, String timeStamp) {
        // Skipped entirely when the preferences are missing.
        if (mVersionPreferences != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "dd-MM-yy|HH:mm|z");
            // timeStamp is in seconds and is scaled to milliseconds, for example "90" becomes
            // 90000 ms, then formatted in the default time zone. A non-numeric string makes
            // Long.valueOf throw NumberFormatException out of this method.
            String dateAndTime = formatter.format(new Date(Long.valueOf(timeStamp) * 1000));
            mVersionPreferences.edit().putString("date" + bookId, dateAndTime).apply();
        }
    }

    public String getDateFromTimeStamp(String bookId) {
        return mVersionPreferences.getString("date" + bookId, null);
    }

    /**
     * Formats the present moment and caches it in dateCurrentDate, replacing any earlier cached
     * value.
     */
    public String setCurrentDate() {

        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd-MM-yy|HH:mm|z");
        dateCurrentDate = formatter.format(Calendar.getInstance().getTime());
        return dateCurrentDate;
    }

    /**
     * Computes the text only on the first call or after setCurrentDateToNull; otherwise it keeps
     * returning the same cached minute.
     */
    public String getCurrentDate() {
        if (dateCurrentDate == null) {
            setCurrentDate();
        }
        return dateCurrentDate;
    }

    /**
     * Returns the later of two dates: the cached current date and the stored date for the id, with
     * a tie going to the stored one. If no date is stored, parsing null throws
     * NullPointerException; the outer catch takes it and the already parsed current date is
     * returned. If the current date itself fails to parse, the result is null.
     */
    private Date changetimeStampToDate(String productId) {

        Date convertedDate = null;
        Date convertedcurrentDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd-MM-yy|HH:mm|z");
        try {
            // Fills dateCurrentDate only if it is empty, so an older cached value is compared as
            // it stands.
            getCurrentDate();
            String updateDate = getDateFromTimeStamp(productId);


            try {
                convertedcurrentDate = formatter
                        .parse(dateCurrentDate);
                convertedDate = formatter
                        .parse(updateDate);
                if (convertedcurrentDate.compareTo(convertedDate) > 0) {
                    return convertedcurrentDate;
                } else {
                    return convertedDate;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedcurrentDate;
    }

    /**
     * Clears the cache, so the next getCurrentDate or getDateFromLastUpdateTimeStamp call takes a
     * fresh time.
     */
    public void setCurrentDateToNull() {
        dateCurrentDate = null;
    }

    public void setUniqueDeviceIdentifier(String Key){

        mVersionPreferences.edit().putString(UNIQUE_IDENTIFIER, Key).apply();

    }

    public String getUniqueDeviceIdentifier(){
        return mVersionPreferences.getString(UNIQUE_IDENTIFIER, null);
    }

    /**
     * Synchronized so two calls cannot both find no value and each store a different key. On first
     * run it stores the encrypted value and sets randomUUID from it.
     */
    public synchronized void setMasterUUID(){
        // Generation happens only when no encrypted key is stored, so an existing key is never
        // replaced.
        if (getEncryptedRandomUUID()==null){
            String masterKey= EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV(generateRandomUUID());
            Logger.debug(getClass(), "Master key is set");
            mVersionPreferences.edit().putString(RANDOM_UUID, masterKey).apply();
            // apply updates the in-memory preferences at once, so this read already sees the key
            // just stored before it reaches disk.
            randomUUID= getDecryptedRandomUUID();
        }else {
           randomUUID= getDecryptedRandomUUID();
        }
    }

    private String getEncryptedRandomUUID(){
        return mVersionPreferences.getString(RANDOM_UUID, null);
    }

    /**
     * Decrypts the stored key on each call; before setMasterUUID has stored one, null is passed to
     * the decryption tool.
     */
    public String getDecryptedRandomUUID(){
       return DecryptionTool.decryptUniqueIdentifierWithSharedKeyAndIV(mVersionPreferences.getString(RANDOM_UUID, null));
    }

    /**
     * Returns the static copy, which stays null until setMasterUUID has run in this process.
     */
    public String getRandomUUID() {
        return randomUUID;
    }

    private String generateRandomUUID(){
        // The upper 64 bits of a random UUID as 16 hex digits, leading zeros kept: the key must be
        // 16 bytes for AES.
        String mkey= String.format("%016x", UUID.randomUUID().getMostSignificantBits());
        return mkey;
    }

    /**
     * appName is used directly as the key.
     */
    public void setUniqueBookIdentifier(String appName, String Key){

        mVersionPreferences.edit().putString(appName, Key).apply();

    }

    public String getUniqueBookIdentifier(String appName){
        if (mVersionPreferences != null){
        // Returns null when nothing is stored under appName or when the preferences are missing.
        return mVersionPreferences.getString(appName, null);
        }
        return null;
    }
    public void setcpUid(String Key){

        mVersionPreferences.edit().putString(CPBOOKS_UID, Key).apply();

    }

    public String getcpUid(){
        if (mVersionPreferences != null){
            return mVersionPreferences.getString(CPBOOKS_UID, null);
        }
        return null;
    }
    public void setuId(String Key){

        mVersionPreferences.edit().putString(UID, Key).apply();

    }

    public String getuId(){
        if (mVersionPreferences != null){
            return mVersionPreferences.getString(UID, null);
        }
        return null;
    }
    public void setReaderBrightness(int value) {
        mVersionPreferences.edit().putInt(READER_BRIGHTNESS, value).apply();
    }

    public int getReaderBrightness() {
        // Falls back to 10 when no brightness has been saved.
        return mVersionPreferences.getInt(READER_BRIGHTNESS, 10);
    }
    public void setReaderAutoPageOpen(String value) {
        mVersionPreferences.edit().putString(AUTOBOOK_OPEN, value).apply();
    }

    public String getReaderAutoPageOpen() {
        return mVersionPreferences.getString(AUTOBOOK_OPEN, null);
    }

    public void setReaderAutoPageChapter(String value) {
        Logger.debug(getClass(),"setReaderAutoPageChapter::"+value);
        mVersionPreferences.edit().putString(AUTOPAGE_OPEN_CHAPTER_INDEX, value).apply();
    }

    public String getReaderAutoPageChapter() {
        return mVersionPreferences.getString(AUTOPAGE_OPEN_CHAPTER_INDEX, null);
    }
    public void setReaderAutoPagePercent(String value) {
        Logger.debug(getClass(),"setReaderAutoPagePercent::"+value);
        mVersionPreferences.edit().putString(AUTOPAGE_OPEN_PERCENT_SCROLL, value).apply();
    }

    public String getReaderAutoPagePercent() {
        return mVersionPreferences.getString(AUTOPAGE_OPEN_PERCENT_SCROLL, null);
    }

    public String getOnlineHilitesTimestamp(String hilitesTimestampkey) {
        // Returns the string "0", not null, when nothing is stored under the key; the bookmark
        // getter below does the same.
        return mVersionPreferences.getString(hilitesTimestampkey, "0");
    }

    public String getOnlineBookmarkTimestamp(String bookmarkTimestampKey) {
        return mVersionPreferences.getString(bookmarkTimestampKey, "0");
    }

    public void setCatalogsMigration(boolean catalogMigration) {
        mVersionPreferences.edit().putBoolean(CATALOG_MIGRATION, catalogMigration).apply();
    }

    public boolean getCatalogMigration() {
        if (mVersionPreferences != null) {
            return mVersionPreferences.getBoolean(CATALOG_MIGRATION, false);
        }
        return false;
    }
    public void setBookshelfsMigration(boolean bookshelfMigration) {
        mVersionPreferences.edit().putBoolean(BOOKSHELF_MIGRATION, bookshelfMigration).apply();
    }

    public boolean getBookshelfsMigration() {
        if (mVersionPreferences != null) {
            return mVersionPreferences.getBoolean(BOOKSHELF_MIGRATION, false);
        }
        return false;
    }

    public void setOnlineBookmarkTimestamp(String bookmarkTimestampKey, String timestamp) {
        // A null timestamp leaves the stored value unchanged and does not remove it.
        if (timestamp != null) {
            mVersionPreferences.edit().putString(bookmarkTimestampKey, timestamp).apply();
        }
    }

    public void setOnlineHilitesTimestamp(String hilitesTimestampkey, String timestamp) {
        if (timestamp != null) {
            mVersionPreferences.edit().putString(hilitesTimestampkey, timestamp).apply();
        }
    }

    public void setEpubLayoutSetting(String bookId, int layoutType) {
        // Per-book key made of the prefix plus the book id; book "42" is stored under
        // "reader_layout_setting42", and the getter falls back to 3 when unset.
        mVersionPreferences.edit().putInt(READER_LAYOUT_SETTING + bookId, layoutType).apply();
    }

    public void setEpubNavigationSetting(String bookId, int navType) {
        mVersionPreferences.edit().putInt(READER_NAVIGATION_SETTING + bookId, navType).apply();
    }

    public int getEpubLayoutSetting(String bookId) {
        return mVersionPreferences.getInt(READER_LAYOUT_SETTING + bookId, 3);
    }

    public int getEpubNavigationSetting(String bookId) {
        // Defaults when unset: navigation 1 here, then font size 22 and zoom 100 below; font type
        // and alignment default to null.
        return mVersionPreferences.getInt(READER_NAVIGATION_SETTING + bookId, 1);
    }

    public int getEpubFontSizeSetting(String bookId) {
        return mVersionPreferences.getInt(READER_FONT_SIZE + bookId, 22);
    }

    public void setEpubFontSizeSetting(String bookId, int size) {
        mVersionPreferences.edit().putInt(READER_FONT_SIZE + bookId, size).apply();
    }

    public int getEpubFontZoomSetting(String bookId) {
        return mVersionPreferences.getInt(READER_FONT_ZOOM + bookId, 100);
    }

    public void setEpubFontZoomSetting(String bookId, int fontZoom) {
        mVersionPreferences.edit().putInt(READER_FONT_ZOOM + bookId, fontZoom).apply();
    }

    public void setEpubFontStyleSetting(String bookId, String typeFace) {
        mVersionPreferences.edit().putString(READER_FONT_TYPE + bookId, typeFace).apply();
    }

    public String getEpubFontTypeSetting(String bookId) {
        return mVersionPreferences.getString(READER_FONT_TYPE + bookId, null);
    }

    public void setTextAlignSetting(String bookId, String typeFace) {
        mVersionPreferences.edit().putString(READER_ALIGN_TYPE + bookId, typeFace).apply();
    }

    public String getTextAlignSetting(String bookId) {
        return mVersionPreferences.getString(READER_ALIGN_TYPE + bookId, null);
    }

    public void setReaderBrightnessAutoCheck(boolean autoMode) {
        mVersionPreferences.edit().putBoolean(READER_BRIGHTNESS_AUTO, autoMode).apply();
    }

    public boolean getReaderBrightnessAutoCheck() {
        return mVersionPreferences.getBoolean(READER_BRIGHTNESS_AUTO, false);
    }

    public String getOldAppId(){
        if (mVersionPreferences!=null)
            return mVersionPreferences.getString("appId",DEFAULT_APP_ID);
        return DEFAULT_APP_ID;
    }

    public void setOldAppId(String appId){
        if (mVersionPreferences!=null)
            mVersionPreferences.edit().putString("appId",appId).apply();
    }

    public boolean isAllBookShelfUpdated() {
        return mVersionPreferences.getBoolean("all_book_update", false);
    }

    /**
     * @param all_book_update the all_book_update to set
     */
    public void setAllBookShelfUpdate(boolean all_book_update) {
        mVersionPreferences.edit().putBoolean("all_book_update",
                all_book_update).apply();
    }

    public void setInfoScreenBookshelfOnFirstLaunch(boolean showInfoScreen) {
        mVersionPreferences.edit().putBoolean(INFOSCREEN_ONFIRSTLAUNCH,
                showInfoScreen).apply();
    }

    public boolean getInfoScreenBookshelfOnFirstLaunch() {
        if (mVersionPreferences != null) {
            // Defaults to true until a value is stored; false comes back only when the preferences
            // are missing.
            return mVersionPreferences.getBoolean(INFOSCREEN_ONFIRSTLAUNCH, true);
        }
        return false;
    }
    public void setCPStatus(boolean value) {
        mVersionPreferences.edit().putBoolean(CPSTATUS, value).apply();
    }
    public void setonbookshelf(boolean value) {
        mVersionPreferences.edit().putBoolean(LOADBOOKSHELF, value).apply();
    }

    public boolean getCPStatus() {
        if (mVersionPreferences != null) {
            return mVersionPreferences.getBoolean(CPSTATUS, false);
        }
        return false;
    }
    public boolean getonbookshelf() {
        if (mVersionPreferences != null) {
            return mVersionPreferences.getBoolean(LOADBOOKSHELF, false);
        }
        return false;
    }

    /**
     * Each call increments the counter, stores it and returns the new value, so with nothing
     * stored the calls give 1, then 2, and so on.
     */
    public int getAttachmentCount() {
        int counter = mVersionPreferences.getInt(ATTACHMENT_COUNT, 0);
        mVersionPreferences.edit().putInt(ATTACHMENT_COUNT, ++counter).apply();
        return counter;
    }

    public void setSwipeOrScroll(boolean swipeMode) {
        mVersionPreferences.edit().putBoolean(SWIPE_MODE, swipeMode).apply();
    }

    public boolean getSwipeOrScroll() {
        // Defaults to true; DAYMODE and VIEWNAME also default to true, while the spread, facing
        // cover and catalog update flags default to false.
        return mVersionPreferences.getBoolean(SWIPE_MODE, true);
    }
    public boolean getISSPREADVIEW() {
        return mVersionPreferences.getBoolean(ISSPREADVIEW, false);
    }
    public void setISSPREADVIEW(boolean value) {
        mVersionPreferences.edit().putBoolean(ISSPREADVIEW, value).apply();
    }
    public boolean getFACINGCOVER() {
        return mVersionPreferences.getBoolean(FACINGCOVER, false);
    }
    public void setFACINGCOVER(boolean value) {
        mVersionPreferences.edit().putBoolean(FACINGCOVER, value).apply();
    }
    public boolean getDAYMODE() {
        return mVersionPreferences.getBoolean(DAYMODE, true);
    }
    public void setDAYMODE(boolean value) {
        mVersionPreferences.edit().putBoolean(DAYMODE, value).apply();
    }
    public boolean getViewName() {
        return mVersionPreferences.getBoolean(VIEWNAME, true);
    }
    public void setViewName(boolean value) {
        mVersionPreferences.edit().putBoolean(VIEWNAME, value).apply();
    }
    public boolean getCatalogUpdate() {
        return mVersionPreferences.getBoolean(CATALOG_UPDATE, false);
    }
    public void setCatalogUpdate(boolean value) {
        mVersionPreferences.edit().putBoolean(CATALOG_UPDATE, value).apply();
    }

    public void setIsListViewEnabled(boolean value){
        mVersionPreferences.edit().putBoolean(LISTVIEWENABLED,value).apply();
    }
    public boolean getIsListViewEnabled(){
        if(mVersionPreferences!=null)
            return mVersionPreferences.getBoolean(LISTVIEWENABLED,false);
        return false;
    }
    public void setStatsEnable(boolean value){
        mVersionPreferences.edit().putBoolean(ENABLE_STATS,value).apply();
    }
    public boolean getStatsEnable(){
        if(mVersionPreferences!=null)
            return mVersionPreferences.getBoolean(ENABLE_STATS,false);
        return false;
    }
    public void setNewDBUpdate(boolean value){
        mVersionPreferences.edit().putBoolean(DBUpdate,value).apply();
    }
    public boolean getNewDBUpdate(){
        return mVersionPreferences.getBoolean(DBUpdate,false);
    }
    /**
     * The book id alone is the key. getTouchY and getIsNewBook read that same key, and setTouchX,
     * setTouchY and setIsNewBook write it. A null id returns null without any lookup.
     */
    public String getTouchX(String bookId){
        if(bookId!=null)
            return mVersionPreferences.getString(bookId,null);
        return null;
    }
    public void setTouchX(String bookId, String value){
        mVersionPreferences.edit().putString(bookId,value).apply();
    }
    public String getTouchY(String bookId){
        if(bookId!=null)
            return mVersionPreferences.getString(bookId,null);
        return null;
    }
    public void setTouchY(String bookId, String value){
        mVersionPreferences.edit().putString(bookId,value).apply();
    }
    public void setInsightsTenantId(String Key){
        mVersionPreferences.edit().putString(INSIGHTSTENANTID,Key).apply();
    }
    public void setInsightsSiteId(String Key){
        mVersionPreferences.edit().putString(INSIGHTSSITEID,Key).apply();
    }
    public String getInsightsTenantId(){
        // Returns an empty string, not null, when no id is stored; getInsightsSiteId does the
        // same.
        return mVersionPreferences.getString(INSIGHTSTENANTID, "");
    }
    public String getInsightsSiteId(){
        return mVersionPreferences.getString(INSIGHTSSITEID, "");
    }
    public void setIsNewBook(String bookId,String value){
        mVersionPreferences.edit().putString(bookId, value).apply();
    }

    public String getIsNewBook(String bookId){
        if(bookId!=null)
            return mVersionPreferences.getString(bookId, null);
        return null;
    }
    public void setPreviousUId(String Key){

        // commit writes to disk synchronously, unlike the apply used elsewhere, and its boolean
        // result is not checked.
        mVersionPreferences.edit().putString(PREVIOUS_USER_ID, Key).commit();

    }
    public String getPreviousUId(){
        if (mVersionPreferences != null){
            return mVersionPreferences.getString(PREVIOUS_USER_ID, null);
        }
        return null;
    }

}
