/*
 * Requests an entitlement from a server whose URL is read from persistent storage. The request is
 * built from a parsed IpcPreEntitlement and the stored device UUID. doWebService posts the JSON
 * made by createRequest and returns the reply's "message" field; readServerResponse then gives the
 * whole parsed reply. A failure at any step is swallowed, and the call returns an empty string.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class do a web service call to the server.
 *
 */
public class GetEntitlement implements IWebService {
    public static final String m_URL_PERSISTENCE= "urlpersist";
    public  static final String m_UUID_PERSISTENCE= "uuid";
    private ServerActivites ServerAct = null;

    private URLConnection m_Opened_URL = null;
    private HttpURLConnection m_http_Opened;
    /**
     * Only m_Receive_Response outlives a call; each createRequest call rebuilds the two request
     * objects.
     */
    private JSONObject req_Param,sub_GroupRequest,m_Receive_Response = null;
    private Context m_context;
    private IpcPreEntitlement m_ipef;
    private PersistentStorage m_urlpersist;

    public GetEntitlement(Context context,IpcPreEntitlement ipef)
    {
        this.m_context = context;
        m_ipef = ipef;
        m_urlpersist = PersistentStorage.newInstance(this.m_context);
    }

    @Override
    public String doWebService() {
        return EntitlementWebService(getEntitlementURL());
    }

    /**
     * The URL is the value stored under "url_getentitlementfile" in the preference created for
     * m_URL_PERSISTENCE.
     */
    private String getEntitlementURL() {
        String url;
        url=m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_URL_PERSISTENCE), "url_getentitlementfile");
        return url;
    }

    /**
     *Creates the JSON object to be sent to get the entitlement ticket
     * and sends to the server and gets the response .
     *@param url
     * @return
     */
    private String EntitlementWebService(final String url)
    {
        // Starts as an empty string, so the caller gets "" rather than null when the post, the
        // parse or the field lookup fails.
        String message="";
        try{

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            StringEntity jsonEntity = new StringEntity(createRequest().toString());

            jsonEntity.setContentType("application/json");

            httppost.setEntity(jsonEntity);
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            // Each line is parsed as a complete JSON object and replaces the previous one, so the
            // kept reply is the last line's object. Any line that is not valid JSON ends the call.
            while ((line = in.readLine()) != null) {
                m_Receive_Response = new JSONObject((line).toString());	        
            }

            // getString throws when the reply has no "message" field, which also gives an empty
            // result and skips the shutdown.
            message= m_Receive_Response.getString("message");
            httpclient.getConnectionManager().shutdown();

        }
        catch(Exception e){

        }

        return message;
    }

    @Override
    public JSONObject readServerResponse() {
        return m_Receive_Response;
    }

    private  String getUUID()
    {
        // The UUID stored under "UUID" in the preference created for m_UUID_PERSISTENCE is sent in
        // the request unchanged.
        String uuid = m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_UUID_PERSISTENCE), "UUID");
        return uuid;
    }

    /**
     * Creates a JSON object used to send to the server which is a request param
     * @return
     * @throws JSONException
     */
    private JSONObject createRequest() throws JSONException
    {
        // Builds a nested request such as {"apiKey":key, "nonceKey":nonce, "UUID":uuid,
        // "userDetails":{"userId":info1, "institutionId":info2, "bookId":system id,
        // "FileFormat":format, "siteCode":site id}}.
        sub_GroupRequest = new JSONObject();

        sub_GroupRequest.put("userId",m_ipef.getInfo1());
        sub_GroupRequest.put("institutionId",m_ipef.getInfo2());
        sub_GroupRequest.put("bookId",m_ipef.getItemSystemID());
        sub_GroupRequest.put("FileFormat",m_ipef.getItemFormat());
        sub_GroupRequest.put("siteCode",m_ipef.getItemSiteID());

        req_Param = new JSONObject();

        // The API key comes from the ipc_Constants lookup, not from the IpcPreEntitlement.
        req_Param.put("apiKey",ipc_Constants.get("apiKey"));
        req_Param.put("nonceKey",m_ipef.getNonce());
        req_Param.put("UUID",getUUID());
        req_Param.put("userDetails",sub_GroupRequest);

        return req_Param;

    }

}
