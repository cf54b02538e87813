/*
 * Keeps app-wide settings and bookkeeping values in two private SharedPreferences files.
 * "googleplay_version" holds version codes, launch data, reader settings, sync timestamps and an
 * encrypted random identifier, and "migrated_pdf" holds a set of migrated book names.
 * getGoogleAppVersion(Context) creates one shared instance and returns it on every later call.
 * Most setters write synchronously with commit, while the touch-coordinate setters use apply. The
 * current date is cached only in memory and is never stored.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class GoogleVersionPreferences {
    private static final String TAG = "GoogleVersionPreferences";
    private static final String ATTACHMENT_COUNT = "mail_attachment_count";
    private static final String AUTOPAGE_OPEN_CHAPTER_INDEX = "auto_pageopenchapter_no";
    private static final String AUTOPAGE_OPEN_PERCENT_SCROLL = "auto_pageopen_percent";
    private static final String SWIPE_MODE = "swipe_mode";
    private static final String ISSPREADVIEW = "spread_view";
    private static final String FACINGCOVER = "facing_cover";
    private static final String DAYMODE = "daymode";
    private static final String VIEWNAME = "viewname";
    /**
     * Seconds since the epoch, cached until setCurrentDateToNull clears it and never written to
     * preferences.
     */
    private Long dateCurrentDate;
    private static GoogleVersionPreferences mGoogleAppVersion;

    private SharedPreferences mVersionPreferences,mMigratedPDFPreferences;
    private PackageManager mPackageManager;
    int versionCode;
    private Context mContext;
    String vesrionName;
    private String DEFAULT_APP_ID = "<default-app-id>";
    private static final String ENABLE_STATS = "statsEnable";

    private static final String UNIQUE_IDENTIFIER = "androidId";
    private static final String RANDOM_UUID = "randomUUID";
    /**
     * Static, so once setRandomMasterUUID has filled it, every caller in the process sees the same
     * decrypted identifier.
     */
    public static String randomUUID;
    private static final String MIGRATED_USER_ID = "migratedUserId";
    private static final String AUTOBOOK_OPEN = "auto_pageopen";

    //reader settings
    private static final String READER_FONT_SIZE = "reader_font_size";
    private static final String READER_FONT_TYPE = "reader_font_type";
    private static final String READER_BRIGHTNESS = "reader_brightness_new";
    private static final String READER_BRIGHTNESS_AUTO = "reader_brightness_auto";
    private static final String READER_LAYOUT_SETTING = "reader_layout_setting";
    private static final String READER_NAVIGATION_SETTING = "reader_navigation_setting";
    private static final String READER_ALIGN_TYPE = "reader_align_type";


    private GoogleVersionPreferences(Context context){
        mContext = context;
        mVersionPreferences = mContext.getSharedPreferences("googleplay_version", Context.MODE_PRIVATE);
        mMigratedPDFPreferences = mContext.getSharedPreferences("migrated_pdf",Context.MODE_PRIVATE);
        mPackageManager = context.getPackageManager();

    }

    /**
     * Creates the instance lazily with the first context given. Later calls return that instance
     * and ignore their own context, so the first context is the one used for every preference and
     * package lookup.
     */
    public static GoogleVersionPreferences getGoogleAppVersion(Context context){
        if(mGoogleAppVersion == null){
            Log.d(TAG,"Create Google app version preferences");
            mGoogleAppVersion = new GoogleVersionPreferences(context);
            return mGoogleAppVersion;
        }else{
            return mGoogleAppVersion;
        }
    }


    /**
     * Returns the code last saved with setCurrentAppVersion, or -1 if none was saved.
     * getGoogleAppVersion returns the installed code instead.
     */
    public int getCurrentAppVersion(){
        return mVersionPreferences !=null ? mVersionPreferences.getInt("googleplay_versioncode", -1) : -1;
    }

    public void setCurrentAppVersion(int currentVersion){
        if(mVersionPreferences !=null){
            mVersionPreferences.edit().putInt("googleplay_versioncode", currentVersion).commit();
        }
    }

    /**
     * Asks the package manager for this app's own package info and returns its versionCode, or -1
     * if the package is not found.
     */
    public int getGoogleAppVersion(){
        if(mPackageManager != null){
            try {
                PackageInfo pInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), 0);
                return pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return -1;
            }
        }else{
            return -1;
        }
    }
    /**
     * The argument is only the default, returned when no value has been stored.
     */
    public boolean getDontShowAgain(boolean dontShowAgain) {
        return mVersionPreferences.getBoolean("dontshowagain",
                dontShowAgain);
    }
    public void setDontShowAgain(boolean dontShowAgain){
        if(mVersionPreferences != null){
            mVersionPreferences.edit().putBoolean("dontshowagain",dontShowAgain).commit();
        }
    }

    public void setLaunchCount(long launchCount) {
        if(mVersionPreferences != null){
        	mVersionPreferences.edit().putLong("launch_count", launchCount).commit();
        }
    }

    /**
     * The argument is the fallback both when nothing is stored and when the preferences object is
     * null; getLaunchDate behaves the same way.
     */
    public long getLaunchCount(long launchCount) {
    	if(mVersionPreferences != null){
    		return mVersionPreferences.getLong("launch_count", launchCount);
    	}
        return launchCount;
    }

    public void setLaunchDate(long launchDate) {
    	if(mVersionPreferences != null){
        	mVersionPreferences.edit().putLong("date_firstlaunch", launchDate).commit();
    	}
    }
    public long getLaunchDate(long launchDate) {
    	if(mVersionPreferences != null){
    		return mVersionPreferences.getLong("date_firstlaunch", launchDate);
    	}
        return launchDate;
    }
    
    /**
     * Falls back to DEFAULT_APP_ID until setOldAppId has saved an id.
     */
    public String getOldAppId(){
    	if(mVersionPreferences != null){
    		return mVersionPreferences.getString("appId", DEFAULT_APP_ID);
    	}
    	return DEFAULT_APP_ID;
    }
    /**
     * getStatsEnable returns false until this has stored a value.
     */
    public void setStatsEnable(boolean b)
        {
        	mVersionPreferences.edit().putBoolean(ENABLE_STATS, b).commit();
        }
    public boolean getStatsEnable()
    {
    	if(mVersionPreferences != null)
    		return mVersionPreferences.getBoolean(ENABLE_STATS, false);
    	return false;
    }

    /**
     * Each migrated book is a boolean entry keyed by its name in the separate migrated_pdf file,
     * so isMigratedPDF is false for any name never added or since removed.
     */
    public void addMigratedPDF(String bookName){
        mMigratedPDFPreferences.edit().putBoolean(bookName, true).commit();
    }
    public boolean isMigratedPDF(String bookName){
        return  mMigratedPDFPreferences.getBoolean(bookName, false);
    }
    public void removeMigratedPDF(String bookName){
        mMigratedPDFPreferences.edit().remove(bookName).commit();
    }
    public void setOldAppId(String appId){
    	if(mVersionPreferences != null){
    		mVersionPreferences.edit().putString("appId", appId).commit();
    	}
    }
    /**
     * Returns false until setAllBookShelfUpdate has stored true.
     */
    public boolean  isAllBookShelfUpdated(){
    	return mVersionPreferences.getBoolean("all_book_update", false);
    }
    public void setAllBookShelfUpdate(boolean update){
    	mVersionPreferences.edit().putBoolean("all_book_update", update).commit();

    }
    /**
     * Caller keys share one file with the fixed setting names, so a key equal to one of those
     * names would replace that setting.
     */
    public void setLastTimeStamp(String key, String timestamp){
    	mVersionPreferences.edit().putString(key, timestamp).commit();
    }
    public String getLastTimeStamp(String key){
    	return mVersionPreferences.getString(key, null);
    }
    /**
     * Takes seconds since the epoch as text, multiplies by 1000 for the Date, and stores the
     * formatted result under "date" plus the key; for example, key "sync" is kept as "datesync".
     * The zone name after the last bar is the device's default time zone. A non-numeric timestamp
     * throws NumberFormatException and nothing is stored.
     */
    public void setDateFromTimestamp(String key, String timestamp){
    	if(mVersionPreferences != null){
    	    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
    	    Long l = Long.valueOf(timestamp);
    	    Date mydate = new Date(l*1000);
    	    timestamp = sdf.format(mydate);
    		mVersionPreferences.edit().putString("date"+key, timestamp).commit();
    	}
    }
    /**
     * Returns the text stored by setDateFromTimestamp, or null if none was stored.
     */
    public String getDateFromTimeStamp(String key){
    	return mVersionPreferences.getString("date"+key, null);
    }
    /**
     * Integer division drops the milliseconds, so 1700 ms becomes 1 s. The result replaces the
     * cached value.
     */
    public Long setCurrentDateTimeStamp(){
        dateCurrentDate=(new Date().getTime()/1000);
        return dateCurrentDate;
    }
    /**
     * Stamps the current time on first use, so repeated calls return the same instant until
     * setCurrentDateToNull is called.
     */
    public Long getCurrentDate(){
        if(dateCurrentDate==null)
            setCurrentDateTimeStamp();
        return  dateCurrentDate;
    }
    public void setCurrentDateToNull(){
        dateCurrentDate=null;
    }

    public void setUniqueDeviceIdentifier(String uniqueIdentifier){
    	mVersionPreferences.edit().putString(UNIQUE_IDENTIFIER, uniqueIdentifier).commit();
    }
    public String getUniqueDeviceIdentifier(){
    	return mVersionPreferences.getString(UNIQUE_IDENTIFIER, null);
    }

    /**
     * On the first run, generates and stores an encrypted ID; every call fills randomUUID from the
     * stored value. Synchronized so two threads cannot both generate and store different IDs.
     */
    public synchronized void setRandomMasterUUID() {
		if(getEncryptedRandomUUID() == null){
			String encryptedRamdomUUID = EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV(generateRandomUUID());
			mVersionPreferences.edit().putString(RANDOM_UUID, encryptedRamdomUUID).commit();
			randomUUID = getDecryptedRandomUUID();
		}
		else{
			randomUUID = getDecryptedRandomUUID();
		}	
	}
	/**
	 * The stored form is the encrypted text; getDecryptedRandomUUID decrypts it again on each
	 * call.
	 */
	private String getEncryptedRandomUUID() {
		return mVersionPreferences.getString(RANDOM_UUID, null);
	}
	public String getDecryptedRandomUUID(){
		return DecryptionTool.decryptUniqueIdentifierWithSharedKeyAndIV(mVersionPreferences.getString(RANDOM_UUID, null));
	}
    /**
     * Null until setRandomMasterUUID has run.
     */
    public String getRandomUUID() {
    	return randomUUID;
	}
	/**
	 * The top 64 bits of a random UUID as 16 hex digits, leading zeros kept: the master key must
	 * be 16 bytes for AES.
	 */
	private String generateRandomUUID(){
		return String.format("%016x", UUID.randomUUID().getMostSignificantBits());	
	}

    public void setMigratedUIDUpdated(boolean b){
    	mVersionPreferences.edit().putBoolean(MIGRATED_USER_ID, b).commit();
    }
    /**
     * A null timestamp is ignored, so this setter cannot clear a stored value.
     */
    public void setOnlineHilitesTimestamp(String key, String timestamp){
    	if(timestamp!=null)
    		mVersionPreferences.edit().putString(key, timestamp).commit();
    }
    /**
     * Defaults to "0" when nothing is stored, whereas the presentations and offline-config getters
     * return null.
     */
    public String getOnlineHilitesTimestamp(String key){
    	return mVersionPreferences.getString(key, "0");
    }
    public void setOnlineBookmarkTimestamp(String key, String timestamp){
    	if(timestamp!=null){
    		mVersionPreferences.edit().putString(key, timestamp).commit();
    	}
    }
    public String getOnlineBookmarkTimestamp(String key){
    	return mVersionPreferences.getString(key, "0");
    }
    public boolean isMigratedUserIdUpdated(){
    	return  mVersionPreferences.getBoolean(MIGRATED_USER_ID, false);
    }
    public void setReaderBrightness(int brightness){
    	mVersionPreferences.edit().putInt(READER_BRIGHTNESS, brightness).commit();
    }
    public int getReaderBrightness(){
    	// Defaults to 10 until a brightness is saved.
    	return mVersionPreferences.getInt(READER_BRIGHTNESS, 10);
    }
    public void setReaderBrightnessAutoCheck(boolean autoCheck){
    	mVersionPreferences.edit().putBoolean(READER_BRIGHTNESS_AUTO, autoCheck).commit();
    }
    public boolean getReaderBrightnessAutoCheck(){
    	return mVersionPreferences.getBoolean(READER_BRIGHTNESS_AUTO, false);
    }
    /**
     * Settings are kept per key, with the key appended to the setting prefix; for example, key
     * "b7" stores the layout under "reader_layout_settingb7". When nothing is stored, layout
     * defaults to 3, navigation to 1, font size to 22, and font type and alignment to null.
     */
    public void setEpubLayoutSetting(String key, int layoutFormat){
    	mVersionPreferences.edit().putInt(READER_LAYOUT_SETTING+key, layoutFormat).commit();
    }
    public void setEpubNavigationSetting(String key, int pagePosition){
    	mVersionPreferences.edit().putInt(READER_NAVIGATION_SETTING+key, pagePosition).commit();
    }
    public int getEpubLayoutSetting(String key){
    	return mVersionPreferences.getInt(READER_LAYOUT_SETTING+key, 3);
    }
    public int getEpubNavigationSetting(String key){
    	return mVersionPreferences.getInt(READER_NAVIGATION_SETTING+key, 1);
    }
    public int getEpubFontSizeSetting(String key){
    	return mVersionPreferences.getInt(READER_FONT_SIZE+key, 22);
    }
    public void setEpubFontSizeSetting(String key,  int fontSize){
    	mVersionPreferences.edit().putInt(READER_FONT_SIZE+key, fontSize).commit();
    }
    /**
     * Writes the entry that getEpubFontTypeSetting reads.
     */
    public void setEpubFontStyleSetting(String key, String fontFamily){
    	mVersionPreferences.edit().putString(READER_FONT_TYPE+key, fontFamily).commit();
    }
    public String getEpubFontTypeSetting(String key){
    	return mVersionPreferences.getString(READER_FONT_TYPE+key, null);
    }
    public void setTextAlignSetting(String key,  String textAlign){
    	mVersionPreferences.edit().putString(READER_ALIGN_TYPE+key, textAlign).commit();
    }
    public String getTextAlignSetting(String key){
    	return mVersionPreferences.getString(READER_ALIGN_TYPE+key, null);
    }

    /**
     * The auto-open value, chapter and scroll percent are single global entries, not stored per
     * key, so each set replaces the last value.
     */
    public void setReaderAutoPageOpen(String autoPageOpen){
        mVersionPreferences.edit().putString(AUTOBOOK_OPEN, autoPageOpen).commit();
    }

    public String getReaderAutoPageOpen(){
        return  mVersionPreferences.getString(AUTOBOOK_OPEN,null);
    }

    public void setReaderAutoPageChapter(String autopageopenChapterNo){
    		    Logger.debug(this.getClass(), "setReaderAutoPageChapter::"+autopageopenChapterNo);
        mVersionPreferences.edit().putString(AUTOPAGE_OPEN_CHAPTER_INDEX, autopageopenChapterNo).commit();
    }
    public String getReaderAutoPageChapter(){
        return  mVersionPreferences.getString(AUTOPAGE_OPEN_CHAPTER_INDEX,null);
    }
    public void setReaderAutoPagePercent(String autopageopenPercent){
  		    Logger.debug(this.getClass(), "setReaderAutoPagePercent::"+autopageopenPercent);
        mVersionPreferences.edit().putString(AUTOPAGE_OPEN_PERCENT_SCROLL, autopageopenPercent).commit();
    }
    public String getReaderAutoPagePercent(){
        return  mVersionPreferences.getString(AUTOPAGE_OPEN_PERCENT_SCROLL,null);
    }

    /**
     * True when the migrated_pdf file has no entries at all, which includes the case where every
     * added name has been removed.
     */
    public boolean isMigratedListEmpty(){
    	boolean isMigList = mMigratedPDFPreferences.getAll().size() == 0;
    	return isMigList;
    }
    
    /**
     * Reads the counter (0 if absent), increments it, saves it and returns the new value. The
     * first call gives 1 and the next gives 2, so each call advances the counter even when the
     * caller only reads it.
     */
    public int getAttachmentCount(){
    	int mailAttachmentCnt = mVersionPreferences.getInt(ATTACHMENT_COUNT, 0);
    	mVersionPreferences.edit().putInt(ATTACHMENT_COUNT, ++mailAttachmentCnt).commit();
    	return mailAttachmentCnt;
    }
    
    public void  setSwipeOrScroll(boolean isSwipe){
        mVersionPreferences.edit().putBoolean(SWIPE_MODE,isSwipe).commit();
    }
    
    /**
     * Defaults to true until set. Spread view and facing cover default to false; day mode and view
     * name default to true.
     */
    public boolean  getSwipeOrScroll(){
        return mVersionPreferences.getBoolean(SWIPE_MODE,true);
    }
    public boolean getISSPREADVIEW(){
        return mVersionPreferences.getBoolean(ISSPREADVIEW,false);
    }

    public void setISSPREADVIEW(boolean isSpread){
        mVersionPreferences.edit().putBoolean(ISSPREADVIEW,isSpread).commit();
    }

    public boolean getFACINGCOVER(){
        return mVersionPreferences.getBoolean(FACINGCOVER,false);
    }
    public void setFACINGCOVER(boolean isFacingCover){
        mVersionPreferences.edit().putBoolean(FACINGCOVER,isFacingCover).commit();
    }
    public boolean getDAYMODE(){
        return mVersionPreferences.getBoolean(DAYMODE,true);
    }

    public void setDAYMODE(boolean isDayMode){
        mVersionPreferences.edit().putBoolean(DAYMODE,isDayMode).commit();
    }
    public boolean getViewName(){
        return mVersionPreferences.getBoolean(VIEWNAME,true);
    }

    public void setViewName(boolean isViewName){
        mVersionPreferences.edit().putBoolean(VIEWNAME,isViewName).commit();
    }
    public void setOnlinePresentationsTimestamp(String key, String timestamp){
    	if(timestamp!=null)
    		mVersionPreferences.edit().putString(key, timestamp).commit();
    }
    public String getOnlinePresentationsTimestamp(String key){
    	// A null key returns null without reading the preferences.
    	return key!=null?mVersionPreferences.getString(key, null):null;
    }
    public void setOfflineConfigTimeStamp(String key, String timestamp){
        if(timestamp!=null)
            mVersionPreferences.edit().putString(key, timestamp).commit();
    }
    public String getOffineConfigTimeStamp(String key){
        return key!=null?mVersionPreferences.getString(key, null):null;
    }

    /**
     * Unlike the other timestamp setters, this one passes a null timestamp through, and
     * SharedPreferences treats putString with null as removing the entry.
     */
    public void setDRM_migration(String key, String timestamp){
        mVersionPreferences.edit().putString(key, timestamp).commit();
    }
    public String getDRM_migration(String key) {
        return key != null ? mVersionPreferences.getString(key, null) : null;
    }

    public String getTouchX(String key) {
        return key != null ? mVersionPreferences.getString(key, null) : null;
    }

    /**
     * apply queues the write and returns before it reaches disk, unlike the commit used by the
     * other setters.
     */
    public void setTouchX(String key, String x) {
        mVersionPreferences.edit().putString(key, x).apply();
    }

    public String getTouchY(String key) {
        return key != null ? mVersionPreferences.getString(key, null) : null;
    }

    public void setTouchY(String key, String x) {
        mVersionPreferences.edit().putString(key, x).apply();
    }
}
