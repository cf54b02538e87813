/*
 * Sends an upgrade request to the entitlement server and reduces the reply to one string.
 * getUpgradeUrl takes the "url_upgrade" URL from the "urlpersist" preferences, seeding them from
 * the entitlement endpoint when it is absent. createRequest builds JSON with the app id, the old
 * app id from GoogleVersionPreferences and the UUID that Register stored. UpgradeWebService posts
 * it, keeps the parsed reply for readServerResponse, and returns either errorCode "ES_1006" or the
 * reply's timestamp.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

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

/**
 * This class helps in creating Upgrade service with constructor's parameters and which Activity,what type of Request Parameter to be passed and what request to be receiving from
 * server, By using Upgrade instance <br>
 * <br>
 * <b>Usage:</b> <blockquote>
 * 
 * <pre>
 *  Upgrade upgrade = new Upgrade(m_context, m_Ipef);// constructor instantation
 * upgrade.doWebService();//Call doWebService things happen here from JSON posting to reading
 * upgrade.readServerResponse(); ////Call readServerResponse,now got what request from server
 * </pre>
 * 
 * </blockquote> <br>
 */
public class Upgrade implements IWebService {

	private JSONObject mReceivedJsonResponse = null;
	private JSONObject m_Receive_Response = null;

	private IpcPreEntitlement mIpef = null;
	private Context mContext;
	private PersistentStorage m_urlpersist;

	public final String m_URL_PERSISTENCE = "urlpersist";

	public final String m_UUID_PERSISTENCE = "uuid";
	private GoogleVersionPreferences mGoogleVersionPreferences;
	private SharedPreferences mUrlUpgradePreferences;

	public Upgrade(Context context, IpcPreEntitlement ipc)

	{
		mContext = context;
		mIpef = ipc;
		m_urlpersist = PersistentStorage.newInstance(mContext);
		mGoogleVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mContext);

	}

	/**
	 * Invoke the UPGRADE service through Web service
	 * 
	 * @return String returns errorCode or the response timestamp
	 */

	@Override
	public String doWebService() {
		// The URL is resolved before posting, so a first call can write the URL preferences as a
		// side effect.
		String errorCode = UpgradeWebService(getUpgradeUrl());
		return errorCode;

	}

	/**
	 * to get the JSON response received from the server
	 */
	@Override
	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}

	/**
	 * Posts the upgrade request and returns the errorCode "ES_1006" as it is,
	 * otherwise the timestamp of the response
	 * 
	 */
	private String UpgradeWebService(String upgradeUrl) {
		// Returned unchanged when an exception is caught. It holds "" if the failure came before
		// errorCode was read, or the reply's errorCode if only the timestamp lookup failed.
		String errorCode="";
		try {
			DefaultHttpClient client = new DefaultHttpClient();
		
			HttpPost post = new HttpPost(upgradeUrl);

			StringEntity entity = new StringEntity(createRequest().toString());
			entity.setContentType("application/json");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			String line;
			// Each line is parsed as a whole JSON object and replaces the previous one, so only
			// the last line of the body is kept and a reply has to be a single-line object.
			while ((line = bufferedReader.readLine()) != null) {
				m_Receive_Response = new JSONObject(line);// Parse the String
															// return from
															// server as Json
															// Object
			}
			errorCode = m_Receive_Response.getString("errorCode");

			// Only "ES_1006" is returned as is. Any other code, including "", is replaced by the
			// timestamp, e.g. errorCode "" with timestamp 1700 returns "1700". A missing timestamp
			// throws JSONException.
			if (errorCode.equals("ES_1006") && !errorCode.equals("")) {

			} else {

				errorCode = Long.toString(m_Receive_Response
						.getLong("timestamp"));

			}
			client.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			System.out.println("Protocol Error in Verification " + e);
		} catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException in Verification "
					+ e);
		} catch (JSONException e) {
			System.out.println("JSONException in Verification " + e);
		} catch (IOException e) {
			System.out.println("IOException in Verification " + e);
		} catch (Exception e) {
			System.out.println("IOException in Verification " + e);
		}
		return errorCode;
	}

	/**
	 * Returns the stored URL directly. When it is null, it writes the endpoint URLs through
	 * insertURLPersist and reads "url_upgrade" back from the same preference.
	 */
	private String getUpgradeUrl() {
		String url_upgradeWebservice = m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_URL_PERSISTENCE),
				"url_upgrade");

		if (url_upgradeWebservice == null) {

			mUrlUpgradePreferences = m_urlpersist
					.createPreference(m_URL_PERSISTENCE);

			m_urlpersist.insertURLPersist(mIpef.getEntitlementEndPoint(),
					mUrlUpgradePreferences.edit());

			url_upgradeWebservice = m_urlpersist.getPersistValue(

			mUrlUpgradePreferences, "url_upgrade");
			return url_upgradeWebservice;
		}
		return url_upgradeWebservice;

	}

	/**
	 * Writes into the same static sub_GroupRequest and req_Param that Register.createRequest
	 * fills, adds appIdOld and uuid, and returns the shared req_Param.
	 */
	private JSONObject createRequest() throws JSONException {
		IWebService.sub_GroupRequest.put("appId",
				IWebService.ipc_Constants.get("appId"));
		// Put the old google app id
		IWebService.sub_GroupRequest.put("appIdOld",
				mGoogleVersionPreferences.getOldAppId());
		IWebService.sub_GroupRequest.put("uuid", getUUID());

		IWebService.req_Param.put("apiKey",
				IWebService.ipc_Constants.get("apiKey"));
		IWebService.req_Param.put("appDetails", IWebService.sub_GroupRequest);

		return IWebService.req_Param;
	}

	/**
	 * Reads the UUID that Register saved under key "UUID" in the "uuid" preferences.
	 */
	private String getUUID() {
		String uuid = m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_UUID_PERSISTENCE), "UUID");
		return uuid;

	}

}
