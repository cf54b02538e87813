package com.zendanor.iofflineCommons.sdk.eservice.net;

import com.zendanor.iofflineCommons.sdk.eservice.json.JSONException;
import com.zendanor.iofflineCommons.sdk.eservice.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 *  
 * The IServerActivities interface as apart of finishing touch, 
 * makes sure that the implementation class doesn't violate the POST method specification 
 * by two restrictive methods such as;
 * <p>
 * <blockquote><pre>
 * set_Request() - To set the request parameters
 * 
 * get_Response() - To read the server response
 * 
 * Stream close is a mandatory way to ensure that binary upload / download happens seamlessly
 * </pre></blockquote>
 * @see     com.zendanor.iofflineCommons.sdk.eservice.net.ServerActivites 
 * 
 */
public interface IServerActivities {
	
	
	/**
	 * Opens a URLConnection to the server URL
	 *
	 * @param none
	 * @return URLConnection
	 * @see URLConnection 
	 */
	public URLConnection open_URLConnection() throws IOException;
	
	/**
	 * Open a HttpURLConnection
	 *
	 * @param URLConnection
	 * @return HttpURLConnection
	 * 
	 * @see URLConnection 
	 */
	
	public HttpURLConnection open_HttpURLConnection(URLConnection uc) throws IOException;
	
	/**
	 * Sets the request for the server connection
	 *
	 * @param HttpURLConnection
	 * @return void
	 * @see HttpURLConnection 
	 */
	
	public void set_Request(HttpURLConnection con, JSONObject jobj) throws IOException;
	
	/**
	 * Reads the response returned by the server
	 *
	 * @param HttpURLConnection
	 * @return JSONObject
	 *
	 * @see HttpURLConnection 
	 */
	public JSONObject get_Response(HttpURLConnection con) throws IOException, JSONException;
	
	
	
	/**
	 * Close the connections related to the server side operation
	 *
	 * @param HttpURLConnection
	 * @return void
	 * @see HttpURLConnection 
	 */
	
	public void closeConnection(HttpURLConnection con);

}
