/*
 * Registers the app with the entitlement server and keeps the UUID it returns. doWebService
 * resolves the register URL from the "urlpersist" preferences, seeding them from the entitlement
 * endpoint on first use. It posts a JSON request with the app and device-type ids and parses the
 * JSON reply. An empty errorCode marks success and saves the reply's uuid under "UUID" in the
 * "uuid" preferences, where Upgrade and SaveBook read it back.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * 
 * This Class helps in creating register service with constructor's parameters
 * and which Activity,what type of Request Parameter to be passed and what
 * request to be receiving from server, By using Register instance <br>
 * <br>
 * <b>Usage:</b> <blockquote>
 * 
 * <pre>
 *   
 * Register register = new Register(m_context, m_Ipef);
 * </pre>
 * 
 * </blockquote> <br>
 */
public class Register implements IWebService {

	private ServerActivites ServerAct = null;
	private URLConnection m_Opened_URL = null;
	private HttpURLConnection m_http_Opened;
	private JSONObject m_Receive_Response = null;
	private Context m_context;
	private SharedPreferences m_PrefName;
	private IpcPreEntitlement m_Ipef;
	private PersistentStorage m_urlpersist;
	private GoogleVersionPreferences mAppVersion;

	/**
	 * Preference names that Upgrade and SaveBook also use, so the UUID and URLs written here are
	 * the ones they read.
	 */
	public static final String m_UUID_PERSISTENCE = "uuid";
	public static final String m_URL_PERSISTENCE = "urlpersist";

	public Register(Context context, IpcPreEntitlement ipc)

	{
		m_context = context;
		m_Ipef = ipc;
		m_urlpersist = PersistentStorage.newInstance(m_context);

	}

	/**
	 * Invoke the Register service through Web service
	 * 
	 * @return String returns errorCode
	 */
	@Override
	public String doWebService() {
		String errorCode = registrationWebService();
		return errorCode;

	}

	/**
	 * Sets ServerAct as a side effect and returns it. registrationWebService then uses the field
	 * directly, so this call has to come first.
	 */
	private ServerActivites createURLPersistence() {

		if (!m_urlpersist.isAvailable(m_URL_PERSISTENCE, "url_register"))
			updateURLPreferences();
		else
			ServerAct = new ServerActivites(
					(m_urlpersist.getPersistValue(
							m_urlpersist.createPreference(m_URL_PERSISTENCE),
							"url_register")));
		return ServerAct;

	}

	/**
	 * insertURLPersist writes the endpoint-derived URLs, and the register URL is then read back
	 * from that same preference, so the preference is the single source for it.
	 */
	private void updateURLPreferences() {

		m_PrefName = m_urlpersist.createPreference(m_URL_PERSISTENCE);
		m_urlpersist.insertURLPersist(m_Ipef.getEntitlementEndPoint(),
				m_PrefName.edit());
		// after posting url to preference , getting url from preferences
		ServerAct = new ServerActivites((m_urlpersist.getPersistValue(
				m_PrefName, "url_register")));
	}

	/**
	 * Opens the connection through ServerActivites, posts the request and
	 * reads the response
	 * 
	 * @return String errorCode
	 */

	private String registrationWebService() {
		// Stays empty on success. On IOException or JSONException, including a reply without
		// errorCode, it becomes the exception text, so every caught failure returns a non-empty
		// string.
		String errorCode = "";
		try {
			m_Opened_URL = createURLPersistence().open_URLConnection();
			m_http_Opened = ServerAct.open_HttpURLConnection(m_Opened_URL);

			ServerAct.set_Request(m_http_Opened, createRequest());

			m_Receive_Response = ServerAct.get_Response(m_http_Opened);
			errorCode = m_Receive_Response.getString("errorCode");// if
																	// errorCode
																	// comes
																	// as empty

			System.out.println(m_Receive_Response.getString("message"));

			// Only an empty errorCode counts as success; any other code leaves a previously stored
			// UUID unchanged.
			if (errorCode.equals("")) {

				createUUIDPersistence();

			}

		} catch (IOException exe) {
			System.out.println("Registration process failure-1 " + exe);
			errorCode = exe.toString();

		} catch (JSONException jsonexe) {
			System.out.println("Registration process failure-2 " + jsonexe);
			errorCode = jsonexe.toString();
		} finally {
			ServerAct.closeConnection(m_http_Opened);
		}

		return errorCode;
	}

	@Override
	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}

	/**
	 * A reply without a uuid field is only logged, and the preference is not written.
	 */
	private void createUUIDPersistence() {
		try {
			m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);

			m_urlpersist.insertSinglePersist(m_PrefName.edit(), "UUID",
					m_Receive_Response.getString("uuid"));
		} catch (JSONException exe) {
			System.out.println("write UUID in Shared preference Error " + exe);
		}

	}

	/**
	 * Fills the static sub_GroupRequest and req_Param objects in IWebService, which
	 * Upgrade.createRequest also fills, and returns req_Param itself. deviceTypeId takes the
	 * tablet id when PersistentStorage reports a tablet and the phone id otherwise.
	 */
	private JSONObject createRequest() throws JSONException {
		IWebService.sub_GroupRequest.put("appId",
				IWebService.ipc_Constants.get("appId"));

		if (m_urlpersist.isTablet()) {
			IWebService.sub_GroupRequest.put("deviceTypeId",
					IWebService.ipc_Constants.get("androidTabletId"));
		} else {
			IWebService.sub_GroupRequest.put("deviceTypeId",
					IWebService.ipc_Constants.get("androidPhoneId"));
		}

		IWebService.req_Param.put("apiKey",
				IWebService.ipc_Constants.get("apiKey"));
		IWebService.req_Param.put("appDetails", IWebService.sub_GroupRequest);
		return IWebService.req_Param;
	}

}
