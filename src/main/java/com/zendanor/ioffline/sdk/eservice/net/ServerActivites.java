/*
 * Sends a JSON object as an HTTP POST body to a fixed URL and parses the reply as a JSON object.
 * The caller passes the connection through the steps in order: open_URLConnection,
 * open_HttpURLConnection, set_Request, get_Response, then closeConnection. Each step throws
 * IOException on network failure, and get_Response also throws JSONException on a body that cannot
 * be parsed.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/*
 * open connection and send request and reads response from server
 * 
 */
public class ServerActivites implements IServerActivities {
	private String m_serverURL = "";
	private static final String CONTENTTYPE_JSON = "application/json";
	private static final String ALIVE_STATUS = "keep-Alive";

	public ServerActivites(String serverURL) {
		m_serverURL = serverURL;
	}

	/** opens the server URL **/
	@Override
	public URLConnection open_URLConnection() throws IOException {

		URLConnection urlConnection = null;
		// A malformed address raises MalformedURLException, which is an IOException.
		URL url = new URL(m_serverURL);
		urlConnection = url.openConnection();

		return urlConnection;
	}

	@Override
	public HttpURLConnection open_HttpURLConnection(URLConnection urlconn)
			throws IOException {

		// The cast fails with ClassCastException if the URL's scheme is not http or https.
		HttpURLConnection httpURLConnection = (HttpURLConnection) urlconn;
		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setUseCaches(false);
		httpURLConnection.setRequestMethod("POST");
		httpURLConnection.setRequestProperty("Connection", ALIVE_STATUS);
		httpURLConnection.setRequestProperty("Content-Type", CONTENTTYPE_JSON);
		// Every request property has to be set before connect, because HttpURLConnection rejects
		// header changes once the connection is made.
		httpURLConnection.connect();
		return httpURLConnection;

	}

	@Override
	public void set_Request(HttpURLConnection httpURLConnection,
			JSONObject requestParams) throws IOException {
		DataOutputStream output = new DataOutputStream(
				httpURLConnection.getOutputStream());
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		output.write(requestParams.toString().getBytes());
		output.flush();
		output.close();

	}

	@Override
	public JSONObject get_Response(HttpURLConnection httpURLConnection)
			throws IOException, JSONException {
		// For HTTP error codes such as 404 or 500, HttpURLConnection throws IOException here
		// instead of returning the error body.
		InputStream inputStream = httpURLConnection.getInputStream();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		boolean end = false;
		while (end == false) {
			// Reads one byte at a time until the stream returns -1 at the end.
			int data = inputStream.read();
			if (data == -1) {
				end = true;
				break;
			} else {
				byteArrayOutputStream.write(data);
			}

		}

		byteArrayOutputStream.close();
		String stringObject = byteArrayOutputStream.toString();
		// Fails with JSONException when the body is not a JSON object, for example an array or an
		// empty reply.
		JSONObject json = new JSONObject(stringObject);

		return json;
	}

	@Override
	public void closeConnection(HttpURLConnection httpURLConnection) {
		// Null-guarded so it can run in cleanup even when opening the connection failed.
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}

	}

}
