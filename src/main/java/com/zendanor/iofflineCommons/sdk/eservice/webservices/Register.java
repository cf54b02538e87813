/*
 * Registers the app with a server and saves the identifier that comes back. doWebService runs the
 * whole exchange: it takes the registration URL from the "urlpersist" storage, or first stores the
 * entitlement endpoint there. It then opens an HTTP connection through ServerActivites, sends a
 * JSON body with the API key, app id and device type, and reads a JSON reply. The reply is kept
 * for readServerResponse, and when its errorCode is empty the uuid it carries is written to the
 * "uuid" storage.
 */
package com.zendanor.iofflineCommons.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.iofflineCommons.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public class Register implements IWebService {

    private ServerActivites ServerAct = null;
    private URLConnection m_Opened_URL = null;
    private HttpURLConnection m_http_Opened;
    private JSONObject m_Receive_Response = null;

    private SharedPreferences m_PrefName;

    public static final String m_UUID_PERSISTENCE = "uuid";
    public static final String m_URL_PERSISTENCE = "urlpersist";

    private IpcPreEntitlement m_Ipef;
    private Context m_context;
    private PersistentStorage m_urlpersist;
    private GoogleVersionPreferences mAppVersion;

    public Register(Context context, IpcPreEntitlement ipef) {
        m_context = context;
        m_Ipef = ipef;
        m_urlpersist = PersistentStorage.newInstance(m_context);
    }

    public String doWebService() {
        return registrationWebService();
    }


    /**
     * Reuses the stored "url_register" value when present; otherwise updateURLPreferences stores
     * the endpoint and builds the object. Either way ServerAct is set before any connection is
     * opened.
     */
    private ServerActivites createURLPersistence() {

        // Create Shared Preferences
        if (m_urlpersist.isAvailable(m_URL_PERSISTENCE, "url_register")) {
            ServerAct = new ServerActivites(m_urlpersist.getPersistValue(
                    m_urlpersist.createPreference(m_URL_PERSISTENCE),
                    "url_register"));
        } else {
            updateURLPreferences();
        }

        return ServerAct;

    }

    /**
     * Writes the endpoint from the pre-entitlement object into the URL storage, then reads
     * "url_register" back to build ServerAct.
     */
    private void updateURLPreferences() {
        m_PrefName = m_urlpersist
                .createPreference(m_URL_PERSISTENCE);

        m_urlpersist
                .insertURLPersist(
                        m_Ipef.getEntitlementEndPoint(),
                        m_PrefName.edit());

        ServerAct = new ServerActivites(m_urlpersist.getPersistValue(
                m_PrefName, "url_register"));
    }

    private String registrationWebService() {
        String errorcode = "";
        try {
            m_Opened_URL = createURLPersistence().open_URLConnection();
            m_http_Opened = ServerAct.open_HttpURLConnection(m_Opened_URL);
            ServerAct.set_Request(m_http_Opened, createRequest());
            m_Receive_Response = ServerAct.get_Response(m_http_Opened);
            // An empty errorCode means success, and only then is the returned uuid saved. On an
            // IOException or JSONException, the exception's non-empty description is returned.
            errorcode = m_Receive_Response.getString("errorCode");
            if (errorcode.equals("")) {
                createUUIDPersistence();
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorcode = e.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            errorcode = e.toString();
        } finally {
            // Runs on success and on failure, so the connection is closed whichever path was
            // taken.
            ServerAct.closeConnection(m_http_Opened);
        }
        return errorcode;
    }

    /**
     * Holds the last reply read by this instance, and is null before any reply has been read.
     */
    public JSONObject readServerResponse() {
        return m_Receive_Response;
    }

    private void createUUIDPersistence() {
        try {
            m_PrefName = m_urlpersist
                    .createPreference(m_UUID_PERSISTENCE);
            // If the reply has no uuid, the JSONException is printed and nothing is saved, while
            // registration has still returned an empty errorCode.
            m_urlpersist.insertSinglePersist(m_PrefName.edit(), "UUID",
                    m_Receive_Response.getString("uuid"));
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    private JSONObject createRequest() throws JSONException {
        sub_GroupRequest.put("appId", ipc_Constants.get("appId"));

        // The tablet id is sent when isTablet is true, otherwise the phone id.
        if (m_urlpersist.isTablet())
            sub_GroupRequest.put("deviceTypeId", ipc_Constants.get("androidTabletId"));
        else
            sub_GroupRequest.put("deviceTypeId", ipc_Constants.get("androidPhoneId"));

        req_Param.put("apiKey", ipc_Constants.get("apiKey"));
        req_Param.put("appDetails", sub_GroupRequest);
        // The body sent is {"apiKey": ..., "appDetails": {"appId": ..., "deviceTypeId": ...}}.
        return req_Param;
    }

}
