package com.zendanor.iofflineCommons.sdk.eservice.net;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Just to centralize all the constants and datatypes used in iOFFLINE
 * 
 * <p>For randomly accessing the URIs, a set of key value paired 
 * is stored up in the PersistentStorage for the ease of access. 
 * <p>
 * 
 * @see com.zendanor.iofflineCommons.sdk.eservice.net.ServerActivites
 */

public class ReadProperties {

	/**
	 * Base name in dotted package form, as ResourceBundle.getBundle expects, not a file path.
	 */
	public static final String PROPERTIES_REQ_CONSTANTS = "com.zendanor.client.android.bookstore.reader.constants.iOfflineConstants";

	/**
	 * Not read anywhere in this class; the bundle is found through PROPERTIES_REQ_CONSTANTS on the
	 * classpath.
	 */
	public static final String PROPERTIES_FILEPATH = "src\\com\\zendanor\\iOffline\\constants\\iOfflineConstants.properties";

	/**
	 * Shared by every getResource call; entries accumulate, and a later load overwrites keys that
	 * already exist.
	 */
	private Map<String, String> IPC_Constants = new HashMap<String, String>();


	/**
	 * Creates an unique instance of ReadProperties
	 * <p>
	 * @param   none
	 * @return  an instance of ReadProperties
	 * @return	ReadProperties
	 */

	private static ReadProperties readProperties=null;

	private ReadProperties(){
		
	}

	/**
	 * Creates a static instance of ReadProperties
	 * <p>
	 * @param  none
	 * @return an instance of ReadProperties
	 * @return	ReadProperties
	 */
	public static synchronized ReadProperties newInstance(){
		if (readProperties==null){
			readProperties=new ReadProperties();
		}
		return readProperties;
	}


	/**
	 * Key - String Pair Values for server key and the corresponding http URL string.
	 * 
	 * @param 	none
	 * @return 	Map<String, String>
	 * @see 	Map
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
	 * Converts the resource file properties to Map<String, String>
	 * 
	 * @param 	String 			- 	Properties file package name
	 * @return	Map<String, String>
	 */

	private Map<String, String> ResourceBundle(String propertyPath){

		// Uses the default locale and throws MissingResourceException if no bundle has this base
		// name.
		ResourceBundle  resourceBundle = ResourceBundle.getBundle(propertyPath);

		Enumeration<String> enumKey = resourceBundle.getKeys();

		while (enumKey.hasMoreElements()) {
			String key = enumKey.nextElement();
			String value = resourceBundle.getString(key);
			IPC_Constants.put(key, value);

		}
		// Returns the shared field itself, not a copy, so callers' changes affect later calls.
		return IPC_Constants;

	}
	/**
	 * Returns the resource file properties for constants.
	 * 
	 * @param 	none
	 * @return 	Map<String, String>
	 */

	public Map<String, String> getResource(){

		// Each call reloads the bundle into the same map.
		return ResourceBundle(PROPERTIES_REQ_CONSTANTS);
	}

}
