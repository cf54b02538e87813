/*
 * Runs the library entitlement flow for one book link: it registers the device when no UUID is
 * stored, verifies it, and calls the upgrade service after an app version rise, then treats the
 * verification result as a server timestamp in seconds. That timestamp is kept in the "uuid"
 * preferences and compared with the parsed entitlement expiry. The entitlement reply then decides
 * whether an existing bookshelf row is updated or a new one is inserted, with content key data
 * queued in the "pending_download_url" preferences. Revoked carries the status between steps and
 * is also the returned value, so getWebServiceStatus reports the last outcome.
 */
package com.zendanor.client.android.bookstore.webservice.institutionflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.commons.task.ThreadLock;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.json.XML;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GetEntitlement;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.Register;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.Upgrade;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.Verification;
import com.zendanor.iofflineCommons.sdk.eservice.xmlparser.IefParserData;
import com.zendanor.iofflineCommons.sdk.eservice.xmlparser.IpcPreEntitlement;
import com.zendanor.ioffline.main.common.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @category Library Services Entitlement
 */
public class InstitutionalPreEntitlement
{
	private ServiceClient client;
	private IpcPreEntitlement m_ipef = null;
	private IefParserData m_ief = null;
	private Context m_context;
	private PersistentStorage m_urlpersist;
	private SharedPreferences m_PrefName;
	/**
	 * Name of the preferences file holding the "UUID" and "Date" keys; the three status strings
	 * below are the non-null results of findExpired.
	 */
	public static final String m_UUID_PERSISTENCE = "uuid";
	public static final String EXPIRED = "expired";
	public static final String EXPIRED_TODAY = "expired today";
	public static final String NOT_EXPIRED = "not expired";
	private static final String APPEND_STRING = "_";
	private SharedPreferences mDownloadUrlPreferences;
	/**
	 * Joins content pack, bk and biv into one preference value in insertPendingBookUrls.
	 */
	private String separator = "@";
	public boolean isAlreadyAvailable = false;
	private IWebService m_Entitlement = null;
	/**
	 * Holds, in turn, the register or verification status, the expiry status and finally the
	 * content URL or error text.
	 */
	private String Revoked;
	private GoogleVersionPreferences mAppVersionPreferences;

	/**
	 * Only opens stores and the client; no web service runs until doInBackground.
	 */
	public InstitutionalPreEntitlement(Context context)
	{
		mDownloadUrlPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
		m_context = context;
		m_urlpersist = PersistentStorage.newInstance(this.m_context);
		mAppVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(m_context);
		client = BookstoreClient.getInstance(m_context);
	}

	/**
	 * Returns ES_1006, END_PORTEL_MISMATCH, a relative content URL, EXPIRED, Url_Not_Proper, or
	 * the unchanged verification value when the entitlement reply has an error or parsing throws.
	 */
	public String doInBackground(String url)
	{
		m_ipef = new IpcPreEntitlement(url);
		m_Entitlement = new GetEntitlement(m_context, m_ipef);

		if (m_ipef != null){
			System.out.println(" URL is :: " + m_ipef.getEntitlementEndPoint());
		}
		
		// Recording the app version right after registration keeps the upgrade check below from
		// firing on a fresh install.
		if (!m_urlpersist.isAvailable(InstitutionalPreEntitlement.m_UUID_PERSISTENCE, "UUID")) {
			Logger.debug(getClass(), "Register:: webservice");
			Revoked = new Register(m_context, m_ipef).doWebService();
			mAppVersionPreferences.setCurrentAppVersion(mAppVersionPreferences.getGoogleAppVersion());
			mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants.get("appId"));
		}
		
		Logger.debug(getClass(),"Revoked status after registration is ::--> " + Revoked);
		// ES_1006 from registration ends the flow before verification runs.
		if (Revoked != null && Revoked.equals("ES_1006")) {
			return Revoked;
		} else {
			Revoked = new Verification(m_context, m_ipef).doWebService();
		}
		
		Logger.debug(getClass(),"Revoked status after verification is::--> " + Revoked);
		
		if(m_urlpersist.isAvailable(InstitutionalPreEntitlement.m_UUID_PERSISTENCE, "UUID"))
		{
           // Upgrade runs only for a registered device whose stored version is below the one
           // GoogleVersionPreferences reports; storing the new version afterwards makes it run
           // once per rise.
           if (Revoked != null && Revoked.equals("ES_1006")
					&& mAppVersionPreferences.getCurrentAppVersion() < mAppVersionPreferences.getGoogleAppVersion()) {
				
				Logger.debug(getClass(),"onVersionChange:: upgrade app webservice call");
				Revoked = new Upgrade(m_context, m_ipef).doWebService();
				mAppVersionPreferences.setCurrentAppVersion(mAppVersionPreferences.getGoogleAppVersion());
				mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants.get("appId"));
				}
		}
		
		// Any other value reaching this branch is read as a seconds timestamp by timeStampToDate.
		if (!Revoked.equals("ES_1006") && !Revoked.equals("END_PORTEL_MISMATCH"))
		{
			try {
				Log.d("InsPreEntitlement", "Revoked=" + Revoked);
				String gmtDate = timeStampToDate(Revoked);
				m_Entitlement.doWebService();
				// An empty errorCode means success; otherwise the block is skipped and Revoked
				// keeps the timestamp.
				if (m_Entitlement.readServerResponse() != null && m_Entitlement.readServerResponse().get("errorCode").equals("")) {
			    // The JSON data is turned into XML and wrapped in one root element because
			    // IefParserData parses XML.
			    m_ief = new IefParserData("<ipcPreEntitlement>"
				+ XML.toString((JSONObject) m_Entitlement.readServerResponse().get("data"))
				+ "</ipcPreEntitlement>");
			    
			// An expired entitlement keeps EXPIRED in Revoked, which the check for a book not yet on
			// the shelf refuses; otherwise the caller receives the relative content URL.
			Revoked = findExpired(gmtDate, parseDate(m_ief.getExpires()));
			Logger.debug(getClass(),"Revoked status after expiry check  ::--> " + Revoked);
	        String strRelativeUrl = null;
			if (m_ief != null) {
				strRelativeUrl = m_ief.getItemContentPack();
				if (!EXPIRED.equals(Revoked))
					Revoked = strRelativeUrl;
			}
			
			// Looked up by system ID plus format suffix, e.g. "123" as pdf becomes "123_8".
			ShelfItem oShelfItem = client.getBookshelfItemFromBookshelfTable(getBookId(m_ipef.getItemSystemID()));
			if(m_ipef != null){
				if(oShelfItem != null){
					if (oShelfItem != null && (oShelfItem.getBookType() == 13 || oShelfItem.getBookType() == 16)) 
						{
		                    String strBookType=m_ipef.getInfo6();
					            if(strBookType != null && strBookType.equals("CP-USER"))
						{
							Logger.debug(getClass(),"Book type is cp user" + m_ipef.getInfo1() + "---------");
							oShelfItem.setBookType(16);
							oShelfItem.setUserId(m_ipef.getInfo1());
							Log.d("cp user id", "cp user id" + m_ipef.getInfo1());
							oShelfItem.setAccountId(Integer.toString(0));

							oShelfItem.setSubscriptionEndDate(m_ief.getExpires());
							insertPendingBookUrls(m_ief);
							client.updateBooksTable(oShelfItem);
						}
					   else
					   {
						oShelfItem.setBookType(13);
						oShelfItem.setAccountId(Integer.toString(0));
						oShelfItem.setSubscriptionEndDate(m_ief.getExpires());
						client.updateBooksTable(oShelfItem);
						insertPendingBookUrls(m_ief);
					   }
						// The row's end date was just set from m_ief, and every branch below
						// returns the content URL whatever the expiry status.
						String expiryStatus = findExpired(gmtDate, parseDate(oShelfItem.getSubscriptionEndDate()));
						if (expiryStatus.equals(EXPIRED)) {
							if (oShelfItem.getBookType() != 11) {
								oShelfItem.setSubscriptionEndDate(m_ief.getExpires());
								client.updateBooksTable(oShelfItem);
							}
							Revoked = strRelativeUrl;
							return strRelativeUrl;
						} else if (expiryStatus.equals(EXPIRED_TODAY)) {
							Revoked = strRelativeUrl;
							return strRelativeUrl;

						} else {
							Revoked = strRelativeUrl;
							return strRelativeUrl;
						}
					} else if (oShelfItem != null) {
						// Rows of any other book type are converted to type 13; the flow then
						// falls through and returns Revoked, the URL or EXPIRED.
						oShelfItem.setBookType(13);
						oShelfItem.setAccountId(Integer.toString(0));
						oShelfItem.setSubscriptionEndDate(m_ief.getExpires());
						client.updateBooksTable(oShelfItem);
						insertPendingBookUrls(m_ief);
					}
				}
			}
			// A new row is only built when the book is absent, not expired and has a content pack;
			// the insert is serialised on the shared ThreadLock, while the preference write
			// happens after it.
			if (oShelfItem == null && !EXPIRED.equals(Revoked) && strRelativeUrl != null) {
				synchronized(ThreadLock.getLock())
				{
				insertDB();
				}
	
				insertPendingBookUrls(m_ief);
			}
			else if (oShelfItem==null && strRelativeUrl == null) {
				Revoked = new String("Url_Not_Proper");
				return "Url_Not_Proper";
				}
			}
			}
			catch (ParseException e) {
				System.out.println("date parse exception   " + e);
			}catch (JSONException e) {
				System.out.println("background process json error   " + e);
			}
		}
		else if (Revoked.equals("END_PORTEL_MISMATCH"))
		{
			Logger.debug(getClass(),"exit.. END_PORTEL_MISMATCH ");
			Revoked = "END_PORTEL_MISMATCH";
		}

		return Revoked;
	}
	
	/**
	 * Writes nothing without a content pack; otherwise the value "pack@bk@biv" replaces any
	 * earlier entry under the book ID, and apply saves it asynchronously.
	 */
	private void insertPendingBookUrls(IefParserData m_ief) {
		if (mDownloadUrlPreferences != null && m_ief.getItemContentPack() != null) {
			SharedPreferences.Editor editor = mDownloadUrlPreferences
					.edit();
			Log.e("BOOK_ID",getBookId(m_ief.getItemSystemID()));
			editor.putString(getBookId(m_ief.getItemSystemID()), m_ief
					.getItemContentPack()
					+ separator
					+ m_ief.getBk()
					+ separator
					+ m_ief.getBiv());
			editor.apply();
		}
	}

	/**
	 * Compares the reference date with the expiry at minute precision: later gives EXPIRED,
	 * earlier gives EXPIRED_TODAY when DateUtility counts fewer than 2 days and NOT_EXPIRED
	 * otherwise, an equal time gives null, and a null reference date gives NOT_EXPIRED.
	 */
	private String findExpired(String strDate, Date expireDate) throws ParseException {
		Logger.debug(getClass(),"server date is ::" + strDate + " Expiry date is" + expireDate.toLocaleString());
		if (strDate != null && expireDate != null) {
			Date preferenceDateString = parseDate(strDate);
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(expireDate);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(preferenceDateString);		
			Logger.debug(getClass(),"preferenceDateString date is  "+ preferenceDateString + "expire date is " + expireDate);
			if (cal2.after(cal1)) {
				return EXPIRED;
			} else if (cal2.before(cal1)) {
				long diff = daysBetweenDates(cal2, cal1);
				if (diff < 2)
					return EXPIRED_TODAY;
				else
					return NOT_EXPIRED;
			}
			return null;
		}
		return NOT_EXPIRED;
	}

	private Long daysBetweenDates(Calendar startDate, Calendar endDate) {
		return DateUtility.daysBetweenDates(startDate, endDate);
	}

	/**
	 * Throws ParseException for any text not in the "dd-MM-yy|HH:mm|z" form; a new formatter per
	 * call avoids sharing SimpleDateFormat, which is not thread-safe.
	 */
	private Date parseDate(String strDate) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		Date expireDate;
		System.out.println("parse date is " + strDate);
		expireDate = formatter.parse(strDate); 
	return expireDate;
	}

	// Stores the server timestamp (seconds) as the reference date and returns the later of it and now
	private String timeStampToDate(String timestamp) {
		try{
		// Seconds are scaled to milliseconds, so a timestamp of 1 becomes 1000 ms.
		java.util.Date time = new java.util.Date((long) Long.valueOf(timestamp) * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		if (!m_urlpersist.isAvailable(InstitutionalPreEntitlement.m_UUID_PERSISTENCE,"Date"))
		{ 
			m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
			m_urlpersist.insertSinglePersist(m_PrefName.edit(),"Date", sdf.format(time));
		} else if (isDateAreSameInPref(sdf.format(time))) {
			m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
			m_urlpersist.insertSinglePersist(m_PrefName.edit(),
					"Date", sdf.format(time));
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return getComparedCurrentDate();
	}

	/**
	 * Both sides go through the same format, so seconds are dropped before comparing, and a tie
	 * returns the stored date.
	 */
	private String getComparedCurrentDate() {
		String strDateNew = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
                Calendar calendar = Calendar.getInstance();
		strDateNew = sdf.format(calendar.getTime());

		SharedPreferences pref = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
		String persistPreferences = pref.getString("Date", "");

		try {
			int booleanFlag = sdf.parse(strDateNew).compareTo(
					sdf.parse(persistPreferences));
			if (booleanFlag > 0)
				return strDateNew;
			else
				return persistPreferences;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns true when the given string differs from the stored "Date", including when none is
	 * stored.
	 */
	public boolean isDateAreSameInPref(String timeStampDate) {
		String persistValue = null;
		persistValue = m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_UUID_PERSISTENCE),"Date");

		return timeStampDate.equals(persistValue) ? false : true;
	}

	/**
	 * Reflects the last value doInBackground assigned, or null before its first run.
	 */
	public String getWebServiceStatus() {
		return Revoked;
	}
	
	/**
	 * Requires m_ief from a successful entitlement parse, since setShelfItems reads it.
	 */
	public void insertDB(){
		Log.d("InsPreEntitlement", "insertDB");
		ShelfItem shelfItem = setShelfItems();
		
		int isInserted = client.updateCpBookshelfBook(shelfItem, m_context);
		// setShelfItems always sets download status 8, so a successful insert always reaches the
		// online check.
		if (isInserted > 0) {
			if (shelfItem.getDownloadStatus() == 7 || shelfItem.getDownloadStatus() == 8 || shelfItem.getDownloadStatus() == 6) {
				// insertDB runs on a worker thread, so the alert goes to the UI thread of an activity; a
				// service's context cannot show one.
				if (!isOnline()) {
					if (m_context instanceof Activity)
						((Activity) m_context).runOnUiThread(new Runnable() {
							public void run() {
								showAlert(m_context
										.getResources()
										.getString(
												R.string.network_not_available),
										m_context
												.getResources()
												.getString(
														R.string.network));
							}
						});
				}
				else{
					// When online, the new shelf item rides in the broadcast so a download
					// receiver can start the book.
					Intent intent = new Intent(
							"com.zendanor.ebindia.android.bookstore.downloadbook");
					intent.putExtra("book.id", shelfItem);
					m_context.sendBroadcast(intent);
				}
			}
			// Settings are refreshed after any successful insert, online or not.
			updateSettingsDB();
		}
	}

	/**
	 * Must run on the UI thread; the dialog cannot be cancelled and OK only dismisses it.
	 */
	public void showAlert(String msg, String title) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle(title);
			builder.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(R.string.txt_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return;
	}

	
	/**
	 * Counts a connecting network as online; a missing service or any exception yields false.
	 */
	boolean isOnline() {
        boolean isOnline = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                isOnline = netInfo.isConnectedOrConnecting();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isOnline;
    }
	
	private void updateSettingsDB(){
		client.updateSettingsDB();
	}
	
	/**
	 * Combines request fields from m_ipef with reply fields from m_ief into a new row for account
	 * 0.
	 */
	private ShelfItem setShelfItems() 
	{	
		Log.d("InsPreEntitlement", "setShelfItem");
		ShelfItem shelfItem = new ShelfItem();
		shelfItem.setId(m_ipef.getItemSystemID());		
		shelfItem.setAccountId(Integer.toString(0));
		shelfItem.setName(m_ief.getItemName());
		shelfItem.setDescription(m_ief.getItemDescription());
		String strFormat = m_ipef.getItemFormat();
		// The 8 or 7 format code matches the suffix getBookId appends.
		shelfItem.setFormat(strFormat.equals("pdf")?8:7);
		shelfItem.setDownloadStatus(8);
		shelfItem.setThumbImageDownloadURL(m_ief.getItemCoverArtURL());
		shelfItem.setMediumImageDownloadURL(m_ief.getItemCoverArtURL());
		// Math.random is below 1, so the cast gives 0 and the stored size is "0".
		shelfItem.setFileSize(Integer.toString((int)Math.random()));
			shelfItem.setAuthor("");
		shelfItem.setSubscriptionStartDate("NA");
		shelfItem.setSubscriptionEndDate(m_ief.getExpires());
		shelfItem.setReadCount(0);
		shelfItem.setLastReadPage(0);
		shelfItem.setLastReadPercent(0.0F);
		shelfItem.setLastViewedDate(shelfItem.getLastViewedDate());
		shelfItem.setUserRating(0);
		shelfItem.setRating(0);
		shelfItem.setUserId(m_ipef.getInfo1());
		Log.d("AWS", "CP:userId:"+shelfItem.getUserId()+"---------"+m_ipef.getInfo1());
		Log.d("cp user id", "cp user id----" + m_ipef.getInfo1());
		shelfItem.setSiteId(m_ipef.getItemSiteID());
		shelfItem.setInstitutionID(m_ipef.getInfo2());
		shelfItem.setUniqueKey(m_ipef.getNonce());
		shelfItem.setEntitlementUrl(m_ipef.getEntitlementEndPoint());
		Log.d("InsPreentitlement","portal url="+m_ipef.getPortalEndPoint());
		shelfItem.setServerUrl("http://" + m_ipef.getPortalEndPoint());
		shelfItem.setMediumImageURI(shelfItem.getThumbImageURI());
		shelfItem.setThumbImageURI(shelfItem.getThumbImageURI());
		shelfItem.setBookStorageUri(shelfItem.getBookStorageUri());

		String strBookType1=m_ipef.getInfo6();
		// A missing or "CP" type gives 13 and "CP-USER" gives 16; any other value leaves the book
		// type unset.
		if(strBookType1 == null || strBookType1.equals("CP"))
		{
			Logger.debug(getClass(),"Book type is cp user");
			shelfItem.setBookType(13);

		}
		else if(strBookType1.equals("CP-USER"))
		{
			Logger.debug(getClass(),"Book type is cp");
			Log.d("cp user id", "cp user id" + m_ipef.getInfo1());

			shelfItem.setBookType(16);
		}
		return shelfItem;

	}

	/**
	 * Fails if the item format is null; any format other than "pdf" gets suffix 7.
	 */
	private String getBookId(String bookId) {
        String fileFormat = m_ipef.getItemFormat();
		return bookId + APPEND_STRING
				+ (fileFormat.equals("pdf")?8:7);
	}

}
