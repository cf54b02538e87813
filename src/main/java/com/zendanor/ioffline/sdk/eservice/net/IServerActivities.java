/*
 * Declares the steps of one JSON POST exchange. ServerActivites runs them in this order: open a
 * connection, set it up as HTTP, write the request body, read and parse the reply, then
 * disconnect. Each step takes the connection returned by the one before it.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public interface IServerActivities {
	public URLConnection open_URLConnection() throws IOException;
	public HttpURLConnection open_HttpURLConnection(URLConnection urlConnection) throws IOException;
	public void set_Request(HttpURLConnection httpURLConnection,JSONObject request ) throws IOException;
	public JSONObject get_Response(HttpURLConnection httpURLConnection) throws IOException, JSONException;
	public void closeConnection(HttpURLConnection httpURLConnection);

}
