/*
 * Loads every key and value from a resource bundle into a map and hands it out through a
 * synchronized singleton. IWebService's static ipc_Constants field is filled from getResource when
 * that interface is first initialized.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Read Property file and store all constants as key value pair from property
 * file
 **/
public class ReadProperties {
	/**
	 * This single map is refilled and returned by every getResource call, so all callers share one
	 * mutable instance.
	 */
	private Map<String, String> IPC_Constants = new HashMap<String, String>();
	/**
	 * Base name passed to ResourceBundle.getBundle, resolved on the classpath as a properties
	 * bundle.
	 */
	public static final String PROPERTIES_REQ_CONSTANTS = "com.zendanor.ioffline.sdk.eservice.constants.iOfflineConstants";
	public static final String PROPERTIES_FILEPATH = "src\\com\\zendanor\\iOffline\\constants\\iOfflineConstants.properties";
	private static ReadProperties readProperties = null;

	private ReadProperties() {

	}

	synchronized public static ReadProperties newInstance() {
		if (readProperties == null) {
			readProperties = new ReadProperties();
		}
		return readProperties;
	}

	private Map<String, String> urlKeyStringPair() {

		Map<String, String> keyString = new HashMap<String, String>();
		keyString.put("url_getentitlementfile", "/api/1.0/entitlement/getentitlementfile");
		keyString.put("url_register", "/api/1.0/device/register");
		keyString.put("url_verify", "/api/1.0/device/verify");
		keyString.put("url_SyncBoodData", "/api/1.0/product/syncBookData");
		keyString.put("url_upgrade", "/api/1.0/device/upgrade");
		return keyString;

	}

	/**
	 * ResourceBundle.getBundle throws MissingResourceException when no bundle matches the name.
	 * Each key overwrites any earlier value under that key, and keys already in the map are never
	 * removed.
	 */
	private Map<String, String> ResourceBundle(String filepath) {
		ResourceBundle resources = ResourceBundle.getBundle(filepath);
		Enumeration<String> enumeration = resources.getKeys();

		while (enumeration.hasMoreElements()) {
			String xmlConstants = enumeration.nextElement();
			IPC_Constants.put(xmlConstants, resources.getString(xmlConstants));

		}

		return IPC_Constants;
	}

	/**
	 * get the resource assigned as key value pair
	 * 
	 **/

	public Map<String, String> getResource() {
		// Reloads the bundle on each call instead of caching the result.
		return ResourceBundle(PROPERTIES_REQ_CONSTANTS);
	}

}
