/*
 * Sends a JSON verification request by HTTP POST and returns either the server's timestamp or an
 * error code as a string. doWebService reads the endpoint from persistent storage, and
 * createRequest builds the body from the stored UUID and an app id picked by comparing app
 * versions. VerificationWebService posts that body and keeps the parsed reply in
 * m_Receive_Response. readServerResponse and getVerificationTimeStamp return useful data only
 * after doWebService has parsed a reply.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Verification implements IWebService{

	public final String m_URL_PERSISTENCE = "urlpersist";
	public final String m_UUID_PERSISTENCE = "uuid";
	private Context m_context;
	private PersistentStorage m_urlpersist;
	private IpcPreEntitlement m_ipef = null;
	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * Last JSON object parsed from the server reply; it stays null until doWebService parses one
	 * and is overwritten by each reply parsed later.
	 */
	private JSONObject m_Receive_Response = null;


	public Verification(Context context) {
		m_context = context;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion( m_context );
	}

	public Verification(Context context , IpcPreEntitlement IPCEntitlement){
		m_context = context;
		m_ipef = IPCEntitlement;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion( m_context );
	}

	private JSONObject createRequest() throws JSONException{

		boolean googleversion = false;
		// The stored old app id is sent instead of the configured one only when the current app
		// version is below the Google app version and the two ids differ. For example, current 3,
		// Google 5, old id A and configured B sends A, while current 5 and Google 5 always sends
		// the configured id.
		if (mGooglePreferences
			.getCurrentAppVersion() < mGooglePreferences.getGoogleAppVersion()) {
			
			googleversion = !(mGooglePreferences.getOldAppId()
				.equals(ipc_Constants.get("appId")));
		}
		
		sub_GroupRequest.put("uuid", getUUID());
		sub_GroupRequest.put("appId", googleversion==true?mGooglePreferences.getOldAppId():(String) ipc_Constants.get("appId"));
		req_Param.put("apiKey", ipc_Constants.get("apiKey"));
		req_Param.put("appDetails", sub_GroupRequest);

		return req_Param;
	}

	@Override
	public String doWebService(){
		return VerificationWebService(getVerificationURL());
	}

	@SuppressWarnings("static-access")
	private String VerificationWebService(String url){
		HttpResponse response;
		String line = "",errorCode = "";

		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			StringEntity se = new StringEntity(createRequest().toString());
			se.setContentType("application/json");
			httppost.setEntity(se);

			response = httpclient.execute(httppost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			String responseLine;
			// Each line of the body is parsed as a complete JSON object and overwrites the
			// previous one, so only the last line is kept.
			while ((responseLine = reader.readLine()) != null) {
				m_Receive_Response = new JSONObject(responseLine);
			}

			errorCode = m_Receive_Response.getString("errorCode");
			line = errorCode;
			// Only the error code ES_1006 is returned as is. Any other code returns the reply's
			// timestamp as a decimal string instead, and a missing timestamp throws and leaves the
			// error code as the result.
			if (!errorCode.equals("ES_1006") || errorCode.equals(""))
				line = m_Receive_Response.getLong("timestamp")+"";

			httpclient.getConnectionManager().shutdown();		        

		}catch (ClientProtocolException e) {
			System.out.println("Protocol Error in Verification " + e);	
		}catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException in Verification " + e);	
		}catch (JSONException e) {
			System.out.println("JSONException in Verification " + e);	
		}catch (IOException e) {
			System.out.println("IOException in Verification " + e);	
		}catch (Exception e){
			System.out.println("IOException in Verification " + e);	
		}

		// Any failure before the error code is read leaves the empty string as the result, so
		// callers get "" for network, encoding or JSON errors.
		return line;
	}

	private String getVerificationURL(){
		return m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_URL_PERSISTENCE), "url_verify");
	}

	@Override
	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}

	public String getVerificationTimeStamp() throws JSONException {
		return m_Receive_Response.getString("timestamp");
	}

	private String getUUID(){
		return m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_UUID_PERSISTENCE), "UUID");
	}											    		   	
}
