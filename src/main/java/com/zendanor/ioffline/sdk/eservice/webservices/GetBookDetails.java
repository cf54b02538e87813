/*
 * Sends a caller-built JSON request to a portal's EPUB form-data endpoint and keeps the parsed
 * reply. A request is only sent when the second constructor was used, because the portal address
 * comes from the Account and BookItem it stores; the first constructor leaves both null, and
 * doWebService then returns null. doWebService returns the reply as text, and readServerResponse
 * afterwards returns the same reply as a JSONObject.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.util.Log;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.epubreader.Model.BookEntry;
import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;

import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetBookDetails implements IWebService {

    /**
     * Holds the reply of the latest call; it is reset at the start of each call, so it stays null
     * when that call fails.
     */
    private JSONObject m_Receive_Response = null;
    String message;
    private Context m_context;
    private PersistentStorage m_urlpersist;

    Account account;
    BookItem bookItem;
    RealmResults<BookEntry> book;
    String request;
    public final String m_UUID_PERSISTENCE = "uuid";
    public  GetBookDetails(Context context, String request)
    {
        this.m_context = context;
        m_urlpersist = PersistentStorage.newInstance(this.m_context);
        this.request = request;
    }

    public GetBookDetails(Context context,String request,Account account,BookItem bookItem){
        this.m_context = context;
        m_urlpersist = PersistentStorage.newInstance(this.m_context);
        this.request = request;
        this.account = account;
        this.bookItem = bookItem;
    }
    @Override
    public String doWebService() {

        return VerificationWebService();
    }

    private static final String URI_GET_EPUB_FORMDATA = "/api/v2.0/epub/getFormData";
    /**
     * Posts the request JSON to the portal's form-data endpoint and returns the response as text;
     * on any exception it logs to stdout and returns null.
     */
    private String VerificationWebService() {
        // Both results are cleared first, so a failed call never exposes the previous call's reply
        // through the return value or readServerResponse.
        message = null;
        m_Receive_Response = null;
        try
        {

            DefaultHttpClient httpclient = new DefaultHttpClient();
            // The fixed API path is appended directly to the base address chosen by getPortalUrl,
            // with no separator added.
            String urlString = getPortalUrl(account,bookItem) + URI_GET_EPUB_FORMDATA;
            HttpPost httppost = new HttpPost(urlString);

            // "UTF8" is a charset alias Java accepts for UTF-8, and the body is encoded with it.
            StringEntity jsonEntity = new StringEntity(request, "UTF8") ;

            jsonEntity.setContentType("application/json");

            httppost.setEntity(jsonEntity);
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";

            // All lines of the body are joined and parsed as one JSON object.
            StringBuilder body = new StringBuilder();
            while ((line = in.readLine()) != null) {
                body.append(line).append('\n');
            }
            // A body that is not one JSON object throws JSONException, so message stays null.
            m_Receive_Response = new JSONObject(body.toString());

            // An empty body fails to parse, so the connection manager is not shut down.
            message = m_Receive_Response.toString();
            httpclient.getConnectionManager().shutdown();

        }
        catch (ClientProtocolException e)
        {
            System.out.println("Protocol Error in Verification "+e);
        }
        catch (UnsupportedEncodingException e)
        {
            System.out.println("UnsupportedEncodingException in Verification " + e);
        }
        catch(JSONException e)
        {
            System.out.println("JSONException in Verification "+e);
        }
        catch(IOException e)
        {
            System.out.println("IOException in Verification "+e);
        }
        catch (Exception e)
        {
            System.out.println("IOException in Verification "+e);
        }
        return message;
    }

    private String getPortalUrl(Account account, BookItem bookItem) {
        Log.e("getbookdetails", "getPortalUrl item entitlement url:" + bookItem.getEntitlementUrl());
        Log.e("getbookdetails", "getPortalUrl item server url:" + bookItem.getServerUrl());
        if(bookItem != null && ((int)bookItem.getBookType() == 11)){
            return "https://" + bookItem.getServerUrl();
        }else if(((int)bookItem.getBookType() == 16)
                || (int)bookItem.getBookType() == 13) {
            return "https://" + bookItem.getServerUrl();
        }else {
            Log.e("getbookdetails", "getPortalUrl account url:" + account.getPortalUrl());
            return account.getPortalUrl();
        }

    }

    /**
     * Returns the reply of the latest doWebService call: null before the first call and after a
     * failed one.
     */
    @Override
    public JSONObject readServerResponse() {
        return m_Receive_Response;
    }

}
