/*
 * Posts a JSON entitlement request for the book in an IpcPreEntitlement to the URL persisted under
 * url_getentitlementfile, then keeps the parsed reply. createRequest nests user, institution,
 * book, format and site under userDetails, next to the apiKey, nonce and persisted UUID.
 * doWebService returns the reply's message field. readServerResponse returns the whole JSON
 * object, so it is null until a reply line has parsed.
 */
package com.zendanor.iofflineCommons.sdk.eservice.webservices;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.iofflineCommons.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class will create Get entitlement request and process response from
 * server
 */

public class GetEntitlement implements IWebService {

	private Context m_context;

	private PersistentStorage m_urlpersist;
	private ServerActivites ServerAct = null;
	private JSONObject sub_GroupRequest;
	private JSONObject req_Param;
	private HttpURLConnection m_http_Opened;
	private URLConnection m_Opened_URL = null;
	private JSONObject m_Receive_Response = null;
	private IpcPreEntitlement m_ipef;

	public static final String m_URL_PERSISTENCE = "urlpersist";
	public static final String m_UUID_PERSISTENCE = "uuid";

	public GetEntitlement(Context context, IpcPreEntitlement ipc) {
		m_context = context;
		m_ipef = ipc;
		m_urlpersist = PersistentStorage.newInstance(m_context);

	}

	@Override
	public String doWebService() {

		return EntitlementWebService(getEntitlementURL());
	}

	private String getEntitlementURL() {

		return m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_URL_PERSISTENCE),
				"url_getentitlementfile");
	}

	/**
	 * Any failure, such as network errors, a malformed line or a missing message field, is caught
	 * and yields "". In that case m_Receive_Response keeps the last object that parsed, or null.
	 */
	private String EntitlementWebService(String req_url) {

		String responseData = "";
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost post = new HttpPost(req_url);
			StringEntity params = new StringEntity(createRequest().toString());
			Log.d("ENTITLEMENT", params.toString());
			params.setContentType("application/json");
			post.setEntity(params);
			HttpResponse response = httpclient.execute(post);
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			String decodedString = "";
			// keeps the last line of the response as the parsed JSON
			while ((decodedString = br.readLine()) != null) {
				m_Receive_Response = new JSONObject(decodedString);
			}
			responseData = m_Receive_Response.getString("message");
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();

		}

		return responseData;

	}

	@Override
	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}

	private String getUUID() {

		return m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_UUID_PERSISTENCE),
				"UUID");

	}

	/**
	 * Rebuilds both request objects on every call from the current request data.
	 */
	private JSONObject createRequest() throws JSONException {

		sub_GroupRequest = new JSONObject();
		sub_GroupRequest.put("userId", m_ipef.getInfo1());
		sub_GroupRequest.put("institutionId", m_ipef.getInfo2());
		sub_GroupRequest.put("bookId", m_ipef.getItemSystemID());
		sub_GroupRequest.put("FileFormat", m_ipef.getItemFormat());
		sub_GroupRequest.put("siteCode", m_ipef.getItemSiteID());

		req_Param = new JSONObject();
		// apiKey comes from the shared ipc_Constants map, and the UUID is read from the uuid
		// preference written at registration.
		req_Param.put("apiKey", ipc_Constants.get("apiKey"));
		req_Param.put("nonceKey", m_ipef.getNonce());
		req_Param.put("UUID", getUUID());
		req_Param.put("userDetails", sub_GroupRequest);
		return req_Param;
	}

}
