/*
 * Wraps Android SharedPreferences behind a process-wide singleton tied to the first Context it
 * receives. It stores full endpoint URLs built from a device base URL and fixed API paths. It also
 * reads and writes single string values and checks whether a key exists. Another method reports
 * whether the screen counts as large.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PersistentStorage {
	/**
	 * Created once, and later newInstance calls ignore their context argument, so the first
	 * caller's Context is used for every later preference lookup.
	 */
	private static PersistentStorage persist = null;
	private SharedPreferences m_urlpersit = null;
	/**
	 * Same value as Context.MODE_PRIVATE, so files are readable only by this app.
	 */
	private static final int MODE_PRIVATE = 0x0000;
	private Context m_context = null;

	synchronized public static PersistentStorage newInstance(Context context) {
		if (persist == null) {
			persist = new PersistentStorage(context);
		}
		return persist;
	}

	private PersistentStorage(Context context) {
		m_context = context;
	}

	/**
	 * A new map is built on every call, and insertURLPersist calls this once more for each key.
	 */
	private Map<String, String> urlKeyStringPair() {

		Map<String, String> keyString = new HashMap<String, String>();
		keyString.put("url_getentitlementfile", "/api/1.0/entitlement/getentitlementfile");
		keyString.put("url_register", "/api/1.0/device/register");
		keyString.put("url_verify", "/api/1.0/device/verify");
		keyString.put("url_SyncBoodData", "/api/1.0/product/syncBookData");
		keyString.put("url_upgrade", "/api/1.0/device/upgrade");
		keyString.put("url_save", "/api/v2.0/epub/setFormData");
		return keyString;

	}

	/**
	 * Each stored value is the base followed by a path, so base "B" becomes
	 * "B/api/1.0/device/register" under url_register. commit writes synchronously, and keys
	 * already present are overwritten.
	 */
	public void insertURLPersist(String deviceURL, SharedPreferences.Editor editor) {

		Iterator iterator = urlKeyStringPair().keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			editor.putString(key, deviceURL + urlKeyStringPair().get(key));

		}

		editor.commit();

	}
	
	
	 public void insertSinglePersist(SharedPreferences.Editor editor, String key,
			 String value) {
			 
			 editor.putString(key, value);
			 editor.commit();
			 }

	/* To get the shared Preference */
	public SharedPreferences createPreference(String pref) {
		// Only the most recently requested preference file is kept in m_urlpersit.
		m_urlpersit = m_context.getSharedPreferences(pref, MODE_PRIVATE);
		return m_urlpersit;
	}

	public String getPersistValue(SharedPreferences pref, String key) {
		return pref.getString(key, null);
	}

	/**
	 * Returns true only when a non-null string is stored under the key, so an absent key gives
	 * false.
	 */
	public boolean isAvailable(String pref, String key) {
		SharedPreferences prefs = m_context.getSharedPreferences(pref,
				MODE_PRIVATE);
		if (prefs.getString(key, null) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Masks out the size bits of screenLayout, so LARGE and XLARGE screens give true and SMALL or
	 * NORMAL give false.
	 */
	public boolean isTablet() {
		int screenLayout = m_context.getResources().getConfiguration().screenLayout;
		int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
