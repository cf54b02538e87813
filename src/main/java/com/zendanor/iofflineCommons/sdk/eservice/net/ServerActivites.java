package com.zendanor.iofflineCommons.sdk.eservice.net;

import com.zendanor.iofflineCommons.sdk.eservice.json.JSONException;
import com.zendanor.iofflineCommons.sdk.eservice.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * The ServerActivities class which implements the java.net (java.net.*) package
 * <p>
 * The URL and URLConnection class apart from doing the connection part.
 * <DOC>
 * <blockquote><pre>
 * HttpURLConnection - used for Network Connection
 * </pre></blockquote>
 * </DOC>
 * 
 * @see java.net.*;
 * @see java.net.URL;
 * @see java.net.HttpURLConnection;
 * @see com.zendanor.iofflineCommons.sdk.eservice.json.JSONObject;
 * @see com.zendanor.iofflineCommons.sdk.eservice.json.JSONException;
 */


	public class ServerActivites implements IServerActivities {
	
	
	
	private String m_serverURL = "";
		
	private static final String ALIVE_STATUS="keep-Alive";
	private static final String CONTENTTYPE_JSON="application/json";

	
	public ServerActivites(String serverURL){
		m_serverURL = serverURL;
	}
	
	
	 /** 
	 *  <i>Opens a URLConnection</i>
 	*  @return URLConnection
 	*  @throws IOException
 	*  @see IOException is thrown if there is a failure during reading or writing
 	*  @see URL#openConnection() basic type public URLConnection 
	*/
	 
	@Override
	 public URLConnection open_URLConnection() throws IOException {
		   	// Throws MalformedURLException, an IOException, when the stored URL has no valid
		   	// protocol.
		   	URL url = new URL(m_serverURL);
		   	URLConnection urlConnection  = url.openConnection();
		   	return urlConnection;
	   }

	/** 
	 *  <i>Opens a HttpURLConnection</i>
 	*  @param URLConnection
 	*  @return HttpURLConnection
 	*  @throws IOException
 	*  
 	*/
	
	
	 @Override
	public HttpURLConnection open_HttpURLConnection(URLConnection uc) throws IOException {
		 // Throws ClassCastException unless the URL was http or https.
		 HttpURLConnection httpURLConnection = (HttpURLConnection)uc;
		   	httpURLConnection.setDoInput(true);
		   	httpURLConnection.setDoOutput(true);
		   	httpURLConnection.setUseCaches(false);
		   	// Request properties and the method must be set before connect; after connect they
		   	// throw IllegalStateException.
		   	httpURLConnection.setRequestMethod("POST");
		   	httpURLConnection.setRequestProperty("Connection", ALIVE_STATUS); 
			httpURLConnection.setRequestProperty("Content-Type", CONTENTTYPE_JSON);
		   	// Opens the socket now, so set_Request can stream the body straight away.
		   	httpURLConnection.connect();
		return httpURLConnection;
	}

	 /** 
	 *  <i>Sets the server request parameters</i>
 	*  @param HttpURLConnection
 	*  @param JSONObject
 	*  @return void for JSON
 	*  @throws IOException
 	*  @see DataOutputStream
 	*/

	 @Override
	public void set_Request(HttpURLConnection con, JSONObject jobj) throws IOException {

		OutputStream os = con.getOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		String out = jobj.toString();
		// getBytes uses the platform default charset, which may not be UTF-8 for non-ASCII JSON.
		dos.write(out.getBytes());
		dos.flush();
		// Closing the stream completes the request body so the server's response can be read.
		dos.close();
	}

	 /** 
	 *  <i>Get the server response for the request</i>
 	*  @param HttpURLConnection
 	*  @return JSONObject
 	*  @throws IOException
 	*  @throws JSONException 
 	*/
	 
	@Override
	public JSONObject get_Response(HttpURLConnection con) throws IOException, JSONException 
	{
		// For HTTP status codes of 400 and above this throws IOException instead of returning the
		// error body.
		InputStream _iss =  con.getInputStream();
		ByteArrayOutputStream bos = new  ByteArrayOutputStream();
       int b;
       // Reads one byte at a time with no buffering, so large responses are slow.
       while ((b = _iss.read()) != -1) {
           bos.write(b);
       }
       bos.close();
       // Decodes using the platform default charset.
       String str = bos.toString();
       return new  JSONObject(str);
	
	}
	
	/**
	 * Accepts null so it can be called in cleanup even when opening the connection failed.
	 */
	@Override
	public void closeConnection(HttpURLConnection con) {
		if (con!=null) {
			con.disconnect();
		}
	}

}
