/*
 * Asks the server to verify this device and reduces the reply to a status code in the same way as
 * the upgrade call. doWebService reads the stored "url_verify" URL. When an IpcPreEntitlement is
 * held, that URL is first checked against its entitlement endpoint before any network traffic.
 * createRequest chooses which app id to report by comparing version numbers from
 * GoogleVersionPreferences. The last parsed reply stays in m_Receive_Response for
 * readServerResponse and getVerificationTimeStamp.
 */
package com.zendanor.iofflineCommons.sdk.eservice.webservices;

import android.content.Context;
import android.util.Log;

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

public class Verification implements IWebService
{
    public final String m_URL_PERSISTENCE = "urlpersist";
    public final String m_UUID_PERSISTENCE = "uuid";
    
    private Context           m_context;
    private PersistentStorage m_urlpersist;
    private IpcPreEntitlement m_ipef = null;
    private GoogleVersionPreferences mGooglePreferences;
    private JSONObject                m_Receive_Response = null;
    
    public Verification(Context context,IpcPreEntitlement ipef){
    	m_context = context;
    	m_ipef = ipef;
    	m_urlpersist = PersistentStorage.newInstance(m_context);
    	mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(m_context);
    }
    /**
     * Leaves m_ipef and mGooglePreferences null: the endpoint check is skipped, and createRequest
     * then throws NullPointerException, which the generic catch turns into a "" result.
     */
    public Verification(Context context){
    	m_context = context;
    	m_urlpersist = PersistentStorage.newInstance(m_context);
    }
    @Override
	public String doWebService()
    {  	
    	return VerificationWebService(getVerificationURL());
    }
    
    private JSONObject createRequest() throws JSONException 
    {
    	boolean isAppInCurrentVersion=false;
    	
    	// The older app id is reported only when the installed version is below the store version
    	// and the old id differs from the configured appId. With current 3, store 5, old "A" and
    	// configured "B", the result is "A"; with current 5, or with old "B", it is "B".
    	if(mGooglePreferences.getCurrentAppVersion()<mGooglePreferences.getGoogleAppVersion())
    	{
    		if(!mGooglePreferences.getOldAppId().equals(ipc_Constants.get("appId")))
    		{
    			isAppInCurrentVersion=true;
    		}
    	}
    	
    	
	    // Fills sub_GroupRequest and req_Param in place, so repeated calls overwrite the same keys
	    // rather than adding new ones.
	    sub_GroupRequest.put("uuid",          	 getUUID());
	    sub_GroupRequest.put("appId",       	 isAppInCurrentVersion?mGooglePreferences.getOldAppId():(String)ipc_Constants.get("appId"));
	    
	    req_Param.put("apiKey",              ipc_Constants.get("apiKey"));
	    req_Param.put("appDetails",          sub_GroupRequest);
      
    	return req_Param;
    }
    
    @Override
	public JSONObject readServerResponse()
    {
    	return m_Receive_Response;
    }

    private String VerificationWebService(String url)
    {
    	String sReturnCode = "";
    	String inputLine;

    	if (m_ipef!=null && m_ipef.getEntitlementEndPoint()!=null){
    		// The entitlement endpoint is joined with the fixed verify path, and trim only strips
    		// whitespace around the joined string. Because the match below is exact, an endpoint
    		// ending in "/" produces "//api" and returns "END_PORTEL_MISMATCH".
    		String urlMatcher = m_ipef.getEntitlementEndPoint().concat("/api/1.0/device/verify").trim();
    		Log.e("URL SAVED",urlMatcher);
    		Log.e("URL IPEF",url);
    		// A mismatch returns before the request is built, so no network call is made and
    		// m_Receive_Response keeps its earlier value.
    		if(!(url.equals(urlMatcher)))
    			return "END_PORTEL_MISMATCH";
    	}
    	
    	try {
    		DefaultHttpClient  httpClient = new DefaultHttpClient ();
	        HttpPost           httpPost = new HttpPost(url);
	        StringEntity       SE;
	        
            SE = new StringEntity(createRequest().toString());
            
	        SE.setContentType("application/json");
            httpPost.setEntity(SE);
           
            HttpResponse response = httpClient.execute(httpPost);
            
            InputStream IS = response.getEntity().getContent();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(IS));
            
            // Only the last line survives as the parsed reply; a body split over several lines
            // makes each line parse separately and throw JSONException.
            while ((inputLine = reader.readLine()) != null)
            {
            	Log.e("output", "output="+inputLine);
            	m_Receive_Response = new JSONObject(inputLine);  
            	
            }
            
            sReturnCode = m_Receive_Response.getString("errorCode");
        	// Same rule as the upgrade call: "ES_1006" is returned as is, and any other code is
        	// replaced by the timestamp string.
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
	 

	
	private String getVerificationURL(){
		return m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_URL_PERSISTENCE), "url_verify");
	}
	
	/**
	 * Throws NullPointerException if no reply has been parsed yet, and JSONException when the
	 * reply lacks "timestamp".
	 */
	public String getVerificationTimeStamp() throws JSONException {
		return m_Receive_Response.getString("timestamp");
	}
	private String getUUID()
	{		
		return m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_UUID_PERSISTENCE), "UUID");	
	}
	
}
