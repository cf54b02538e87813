package com.zendanor.iofflineCommons.sdk.eservice.net;

import com.zendanor.iofflineCommons.sdk.eservice.json.JSONObject;

import java.util.Map;

/**
 * The iWebService interface
 * <p>
 * <blockquote><pre>
 * 	Declaration of the basic web service parameters
 * 
 *  All other operations classes require this implementation
 * 
 * 	etc.
 * </pre></blockquote>
 * 
 * @see		com.zendanor.iofflineCommons.sdk.eservice.net.ReadProperties
 * 
 */
public interface IWebService {
	
	/**
	 * Loaded once when this interface is initialised; if the bundle is missing, ResourceBundle
	 * throws and the interface fails to initialise. Implementers share this one map.
	 */
	public static Map<String, String> ipc_Constants = ReadProperties.newInstance().getResource();
	
	// Main request param json object
	public static JSONObject req_Param = new JSONObject();
	
	// Sub payload for request param json object
	public static JSONObject sub_GroupRequest = new JSONObject();

	public String doWebService();
	
	public JSONObject readServerResponse();
	

}
