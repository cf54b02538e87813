package com.zendanor.iofflineCommons.sdk.eservice.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * A class which stores the key value pair on the iOffline persistent storage.
 * <p>
 * The preference information should persist on every environment either tablet or mobile.
 * 
 * 
 * @see     com.zendanor.iofflineCommons.sdk.eservice.net.ReadProperties
 * @see		com.zendanor.iofflineCommons.sdk.eservice.net.ServerActivites
 */

public class PersistentStorage { 

	private Context m_context = null;

	private static PersistentStorage persist = null;

	private SharedPreferences m_urlpersit = null;


	/**
	 * Same value as Context.MODE_PRIVATE, so files are readable only by this app.
	 */
	private static final int MODE_PRIVATE = 0x0000;


	/**
	 * 
	 * @param Context
	 * @return void
	 */

	private PersistentStorage(Context context) {
		m_context = context;
	}

	/**
	 * The context passed on the first call is the one kept for good; later callers' contexts are
	 * ignored.
	 */
	public static synchronized PersistentStorage newInstance(Context context) {
		if (persist==null){
			persist = new PersistentStorage(context);
		}
		return persist;
	}

	
	/**
	 * Key - String Pair Values for server key and the corresponding http URL string.
	 * 
	 * @param none
	 * @return Key - String Pair Values
	 * @see Map
	 */


	private Map<String, String> urlKeyStringPair(){

		Map<String, String> keyValuePair = new HashMap<String, String>();
		keyValuePair.put("url_getentitlementfile", "/api/1.0/entitlement/getentitlementfile");
		keyValuePair.put("url_register", "/api/1.0/device/register");
		keyValuePair.put("url_verify","/api/1.0/device/verify");
		keyValuePair.put("url_SyncBoodData", "/api/1.0/product/syncBookData");
		keyValuePair.put("url_upgrade","/api/1.0/device/upgrade");
		return keyValuePair;
	}


	/**
	 * Uses Android SharedPreferences mechanism for storing up the persistent data
	 */

	/**
	 * Insert the server key - URL value.
	 * 
	 * @param String, SharedPreferences.Editor
	 * @return void
	 */


	public void insertURLPersist(String serverPortUrl,  SharedPreferences.Editor editor){

		for (String str: urlKeyStringPair().keySet()) {
			editor.putString(str, serverPortUrl+urlKeyStringPair().get(str));
		}

		// commit writes synchronously and blocks the calling thread until the preferences are on
		// disk.
		editor.commit();

	}

	public void insertSinglePersist(SharedPreferences.Editor editor, String key, String value){
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Also replaces the cached m_urlpersit field, so the last file opened wins.
	 */
	public SharedPreferences createPreference(String key){
		m_urlpersit = m_context.getSharedPreferences(key, MODE_PRIVATE);
		return m_urlpersit;
	}

	/**
	 * Get the server URL corresponding to the key.
	 * 
	 * @param SharedPreferences
	 * @return <String> the URL value.
	 */

	public String getPersistValue(SharedPreferences m_urlpersit, String keyString){

		// Returns null when the key is absent.
		return  m_urlpersit.getString(keyString, null);
	}

	/**
	 * Despite the parameter names, keyString is the preferences file name and Value is the key
	 * looked up within it.
	 */
	public boolean isAvailable(String keyString, String Value){
		SharedPreferences m_urlpersit  = m_context.getSharedPreferences(keyString, MODE_PRIVATE);
		if (m_urlpersit.getString(Value, null)!=null) {
			return true;
		}
		return false;
	}
	
	
	public boolean isTablet(){
		// True for LARGE and XLARGE screen sizes, since the size constants increase with size.
		return (m_context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
