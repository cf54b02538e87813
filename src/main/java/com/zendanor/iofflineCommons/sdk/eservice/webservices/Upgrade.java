/*
 * Posts a JSON upgrade request for this device and reduces the server reply to a short status
 * code. doWebService gets the upgrade URL from persisted preferences, seeding it from the
 * entitlement endpoint of the IpcPreEntitlement the first time. UpgradeWebService then builds the
 * body with createRequest and sends it. The parsed reply is kept in m_Receive_Response, so
 * readServerResponse has content only after doWebService has run. The UUID in the body is read
 * from the "uuid" preference store through PersistentStorage.
 */
package com.zendanor.iofflineCommons.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.iofflineCommons.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Upgrade implements IWebService
{
    /**
     * Name of the preference store that holds the service URLs; getUpgradeUrl reads the
     * "url_upgrade" key from it.
     */
    public final String m_URL_PERSISTENCE = "urlpersist";
    /**
     * Name of the preference store from which getUUID reads the "UUID" key.
     */
    public final String m_UUID_PERSISTENCE = "uuid";
    
    private Context mContext;
    private PersistentStorage m_urlpersist;
    
    private JSONObject mReceivedJsonResponse = null;
    private JSONObject m_Receive_Response = null;
    private IpcPreEntitlement mIpef=null;
    private SharedPreferences mUrlUpgradePreferences;
    private GoogleVersionPreferences mGoogleVersionPreferences;
    
    public  Upgrade(Context context, IpcPreEntitlement ipef)
    {
    	m_Receive_Response=null;
    	mContext        = context;
    	mIpef = ipef;
    	m_urlpersist = PersistentStorage.newInstance(mContext);
    	mGoogleVersionPreferences=GoogleVersionPreferences.getGoogleAppVersion(mContext);
      
    }
    
    @Override
	public String doWebService()
    {
    	return UpgradeWebService(getUpgradeUrl());
    } 
    
    @Override
	public JSONObject readServerResponse()
    {
    	// Null until a reply line has been parsed; a later call that fails before parsing leaves
    	// the earlier reply in place.
    	return m_Receive_Response;
    }

    private String UpgradeWebService(String url)
    {
    	// Stays "" when the request or the errorCode lookup throws, so callers get an empty string
    	// on network or JSON failure.
    	String sReturnCode = "";
    	String inputLine;
    	
    	try {
    		DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(url);
	        StringEntity SE;
            SE = new StringEntity(createRequest().toString());
        
	        SE.setContentType("application/json");
            httpPost.setEntity(SE);
           
            HttpResponse response = httpClient.execute(httpPost);
            
            InputStream IS = response.getEntity().getContent();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(IS));
            
            // Each line is parsed as a whole JSON object and replaces the previous one, so only
            // the last line counts; an empty body leaves m_Receive_Response unchanged, and if it
            // is still null the getString below throws and "" is returned.
            while ((inputLine = reader.readLine()) != null)
            {
            	m_Receive_Response = new JSONObject(inputLine);    
            }
            
            sReturnCode = m_Receive_Response.getString("errorCode");
        	// Only "ES_1006" is passed back as is; any other errorCode is replaced by the reply's
        	// timestamp, so {"errorCode":"ES_0000","timestamp":1700} yields "1700". If timestamp
        	// is missing, getLong throws after sReturnCode was set, so the errorCode string itself
        	// is returned.
        	if(!sReturnCode.equals("ES_1006") || sReturnCode.equals(""))
        	{
        		sReturnCode = Long.toString(m_Receive_Response.getLong("timestamp"));
        	}
           
        	httpClient.getConnectionManager().shutdown();
    }
	catch (ClientProtocolException e)
	{
		e.printStackTrace();
	}
	catch (UnsupportedEncodingException e)
	{
		e.printStackTrace();
	}
	catch (JSONException e) {
		e.printStackTrace();
	} 
	catch (IOException e)
	{
		e.printStackTrace();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
		return sReturnCode;
	}
	
	private String getUpgradeUrl()
    {
    	String retrievedUrl;
    	// A stored URL is returned at once; otherwise insertURLPersist writes entries derived from
    	// the entitlement endpoint and "url_upgrade" is read again, which needs mIpef to be
    	// non-null.
    	retrievedUrl = m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_URL_PERSISTENCE), "url_upgrade");
    	
    	if(retrievedUrl!=null)
    	{
    		return  retrievedUrl;
    	}
    	
    	mUrlUpgradePreferences=m_urlpersist.createPreference(m_URL_PERSISTENCE);
    	m_urlpersist.insertURLPersist(mIpef.getEntitlementEndPoint(),mUrlUpgradePreferences.edit());
    	
    	return m_urlpersist.getPersistValue(mUrlUpgradePreferences, "url_upgrade");
    	
    }
	   
	private JSONObject createRequest() throws JSONException 
    { 	
		// Writes into sub_GroupRequest and req_Param, which are not created here, so each call
		// overwrites the same keys on the same objects.
		sub_GroupRequest.put("appId",       	 ipc_Constants.get("appId"));
		sub_GroupRequest.put("appIdOld",       	 mGoogleVersionPreferences.getOldAppId());
	    sub_GroupRequest.put("uuid",          	 getUUID());
	    
	    req_Param.put("apiKey",              ipc_Constants.get("apiKey"));
	    req_Param.put("appDetails",          sub_GroupRequest);
	    
	    return req_Param;
    }
	
	private String getUUID()
	{	
		return m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_UUID_PERSISTENCE), "UUID");	
	}
	    
}
