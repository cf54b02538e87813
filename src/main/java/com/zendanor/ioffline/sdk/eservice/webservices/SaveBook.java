/*
 * Posts a prepared JSON form-data request for a book to a portal and returns the server's JSON
 * reply as a string. The second constructor supplies what the post needs: the request body, plus
 * the Account and BookItem that choose the base URL. VerificationWebService appends the fixed
 * setFormData path to that base and sends the body as UTF-8 JSON. It reads the full reply and
 * keeps the parsed object for readServerResponse and getVerificationTimeStamp.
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
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import io.realm.Realm;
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

/**
 * This class helps in creating saveBook service with constructor's parameters
 */
public class SaveBook implements IWebService {

	private final static String URI_SAVE_EPUB_FORMDATA = "/api/v2.0/epub/setFormData";
	private JSONObject m_Receive_Response = null;

	private IpcPreEntitlement m_ipef = null;
	private Context m_context;
	private PersistentStorage m_urlpersist;

	public final String m_URL_PERSISTENCE = "urlpersist";
	String userID;
	public final String m_UUID_PERSISTENCE = "uuid";
	private GoogleVersionPreferences mGooglePreferences;
	Realm realm;

	String message;
	Account account;
	BookItem bookitem;
	RealmResults<BookEntry> book;
	String request;

	/**
	 * Stores the context, IpcPreEntitlement and GoogleVersionPreferences, but sets no request
	 * body, account or book item.
	 */
	public SaveBook(Context context, IpcPreEntitlement ipc)

	{
		m_context = context;
		m_ipef = ipc;

		m_urlpersist = PersistentStorage.newInstance(m_context);

		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(m_context);

	}

	/**
	 * This is the only constructor that sets request, account and bookitem, which doWebService
	 * needs to build the post.
	 */
	public SaveBook(Context mContext, RealmResults<BookEntry> book,
			String jsonArrayRequest, Account mPubAccount, BookItem mBookItem) {
		m_context = mContext;

		m_urlpersist = PersistentStorage.newInstance(m_context);
		this.book = book;
		this.request = jsonArrayRequest;
		this.account = mPubAccount;
		this.bookitem = mBookItem;

	}

	@Override
	public String doWebService() {
		String messsage = VerificationWebService();
		return messsage;

	}

	// The JSON request is posted with UTF-8 encoding.
	private String VerificationWebService() {

		// Returns the reply's JSON text. If any exception is caught, it returns whatever message
		// already held, which is null on a fresh instance.
		try {
			DefaultHttpClient client = new DefaultHttpClient();

			String postUrl = getPortalUrl(account, bookitem)
					+ URI_SAVE_EPUB_FORMDATA;

			HttpPost post = new HttpPost(postUrl);

			// "UTF8" is a charset alias Java accepts for UTF-8.
			StringEntity entity = new StringEntity(request, "UTF8");
			entity.setContentType("application/json");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			String line;
			// All lines of the body are joined and parsed as one JSON object.
			StringBuilder body = new StringBuilder();
			// Lines are rejoined with newlines, so a reply spread over several lines still parses
			// as one object.
			while ((line = bufferedReader.readLine()) != null) {
				body.append(line).append('\n');
			}
			m_Receive_Response = new JSONObject(body.toString());
			message = m_Receive_Response.toString();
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
		return message;
	}

	private String getPortalUrl(Account account, BookItem item) {

		Log.e("savenotes",
				"getPortalUrl item entitlement url:"
						+ item.getEntitlementUrl());
		Log.e("Save notes",
				"getPortalUrl item server url:" + item.getServerUrl());
		if ((item != null) && (item.getBookType() == (int) 11)) {
			return "https://" + item.getServerUrl();
		} else if (item.getBookType() == (int) 16
				|| item.getBookType() == (int) 13) {
			return "https://" + item.getServerUrl();

		} else {
			Log.e("Save notes",
					"getPortalUrl account url:" + account.getPortalUrl());

			return account.getPortalUrl();
		}

	}

	/**
	 * to get timestamp from JSON response
	 */
	public String getVerificationTimeStamp() throws JSONException {
		// Throws JSONException when the reply has no timestamp; it needs a prior successful post
		// to have a reply at all.
		return (m_Receive_Response.getString("timestamp"));
	}

	/**
	 * Reads the UUID that Register saved under key "UUID" in the "uuid" preferences.
	 */
	private String getUUID() {
		String uuid = (m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_UUID_PERSISTENCE), "UUID"));
		return uuid;
	}

	@Override
	public JSONObject readServerResponse() {

		return m_Receive_Response;
	}
}
