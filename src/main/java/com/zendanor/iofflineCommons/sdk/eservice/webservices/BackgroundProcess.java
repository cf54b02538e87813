/*
 * Runs the entitlement flow for one request string: it registers when no UUID is persisted,
 * verifies (and upgrades when the stored app version is older), then calls the entitlement service
 * and records the book on the bookshelf. A verification result that is not a stop code is read as
 * a server timestamp in seconds. timeStampToDate stores that timestamp in the uuid preference and
 * returns whichever is later, it or the device clock. findExpired compares that date with the
 * entitlement expiry, and the shelf item and pending-download preference are then updated or
 * created. The latest status is kept in Revoked, so getWebServiceStatus can read it after
 * doInBackground returns.
 */
package com.zendanor.iofflineCommons.sdk.eservice.webservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.WindowManager;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.commons.task.ThreadLock;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import org.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.XML;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.iofflineCommons.sdk.eservice.xmlparser.IefParserData;
import com.zendanor.iofflineCommons.sdk.eservice.xmlparser.IpcPreEntitlement;
import com.zendanor.ioffline.main.common.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BackgroundProcess {

	/**
	 * Handle on the uuid preference, set by timeStampToDate before it writes the server date.
	 */
	private SharedPreferences m_PrefName;

	private static final String APPEND_STRING = "_";
	public static final String EXPIRED = "expired";
	public static final String EXPIRED_TODAY = "expired today";
	public static final String NOT_EXPIRED = "not expired";
	/**
	 * Joins the content pack URL, bk and biv into one value in the pending download preference.
	 */
	private String seperator = "@";
	private IpcPreEntitlement m_ipef = null;
	private Context m_context;
	private IefParserData m_ief = null;
	public boolean isAlreadyAvailable = false;
	private IWebService m_Entitlement = null;
	/**
	 * Status string from the latest step. It is both the return value of doInBackground and what
	 * getWebServiceStatus reports.
	 */
	private String Revoked;
	private PersistentStorage m_urlpersist;
	private GoogleVersionPreferences mAppVersionPreferences;
	public static final String m_UUID_PERSISTENCE = "uuid";
	/**
	 * The pending_download_url preference file, keyed by book id and written by
	 * insertPendingBookUrls.
	 */
	private SharedPreferences mDownloadUrlPreferences;

	ServiceClient client;

	public BackgroundProcess(Context context) {

		mDownloadUrlPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
		m_context = context;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mAppVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(m_context);
		client = BookstoreClient.getInstance(context);
	}

	/**
	 * Synchronized because the request, entitlement and status are held in fields rather than
	 * locals. Returns ES_1006 or END_PORTEL_MISMATCH as received, Url_Not_Proper when the book is
	 * neither shelved nor has a content pack, processed or EXPIRED_TODAY for shelved books, and
	 * otherwise whatever Revoked last held.
	 */
	public synchronized String doInBackground(String s) {

		m_ipef = new IpcPreEntitlement(s);
		m_Entitlement = new GetEntitlement(m_context, m_ipef);
		// Registration runs only when no UUID is persisted. It records the current app version and
		// appId so that the upgrade check below has a baseline.
		if (!m_urlpersist.isAvailable(m_UUID_PERSISTENCE, "UUID")) {
			Logger.debug(getClass(), "Register:: webservice");
			Revoked = new Register(m_context, m_ipef).doWebService();
			mAppVersionPreferences
					.setCurrentAppVersion(mAppVersionPreferences.getGoogleAppVersion());
			mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants.get("appId"));
		}

		Logger.debug(getClass(), "Revoked status after registration is ::--> " + Revoked);

		// ES_1006 from registration ends the flow before verification runs.
		if ((Revoked != null && Revoked.equals("ES_1006"))) {
			return Revoked;
		}

		Revoked = new Verification(m_context, m_ipef).doWebService();
		Logger.debug(getClass(), "Revoked status after verification is::--> " + Revoked);
		// Upgrade runs only for an already registered device whose verification returned ES_1006
		// and whose stored app version is below the Google version.
		if (m_urlpersist.isAvailable(m_UUID_PERSISTENCE, "UUID")
				&& (Revoked != null && Revoked.equals("ES_1006"))
				&& mAppVersionPreferences.getCurrentAppVersion() < mAppVersionPreferences
						.getGoogleAppVersion()) {
			Logger.debug(getClass(), "onVersionChange:: upgrade app webservice call");
			Revoked = new Upgrade(m_context, m_ipef).doWebService();
			mAppVersionPreferences
					.setCurrentAppVersion(mAppVersionPreferences.getGoogleAppVersion());
			mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants.get("appId"));
		}
		// These two codes skip the entitlement call, and Revoked is returned unchanged.
		if (Revoked.equals("ES_1006") || Revoked.equals("END_PORTEL_MISMATCH")) {
			if (Revoked.equals("END_PORTEL_MISMATCH")) {

				Logger.debug(getClass(), "exit.. END_PORTEL_MISMATCH ");
				Revoked = "END_PORTEL_MISMATCH";
			}

		} else {

			String serverdate;
			try {
				// The verification result is taken as epoch seconds, so "86400" becomes 86400000
				// ms. The returned string is the later of the server date and the device clock.
				serverdate = timeStampToDate(Revoked);

				m_Entitlement.doWebService();
				if (m_Entitlement.readServerResponse() != null) {
					// An empty errorCode marks success. The data object is converted to XML and
					// wrapped in an ipcPreEntitlement root so IefParserData can parse it.
					if (m_Entitlement.readServerResponse().get("errorCode").equals("")) {
						m_ief = new IefParserData("<ipcPreEntitlement>"
								+ XML.toString((m_Entitlement.readServerResponse().get("data")))
								+ "</ipcPreEntitlement>");

						Log.e("m_ief", "");

						// First expiry status, comparing the server-or-device date with the
						// entitlement expiry.
						Revoked = findExpired(serverdate, parseDate(m_ief.getExpires()));

						Logger.debug(getClass(), "Revoked status after expiry check  ::--> "
								+ Revoked);

						String packUrlWithBvIdBkId = null;
						if (m_ief != null) {
							packUrlWithBvIdBkId = m_ief.getItemContentPack();
						}

						// Looks up the shelf entry by id plus format suffix, for example "123_8"
						// for a pdf.
						ShelfItem shelfItem = client.getBookshelfItemFromBookshelfTable(getBookId(
								m_ipef.getItemSystemID(), m_ipef.getItemFormat()));
						Logger.debug(getClass(), "library book "+(shelfItem==null));
						// Existing entries are refreshed when info6 is null, CP or CP-USER, or
						// when the stored type is already 13 or 16.
						if (m_ipef != null
								&& shelfItem != null
								&& shelfItem != null
								&& (m_ipef.getInfo6() == null
										|| m_ipef.getInfo6().equals("CP")
										|| m_ipef.getInfo6().equals("CP-USER")
										|| shelfItem.getBookType() == 13 || shelfItem.getBookType() == 16)) {

							String Info6 = m_ipef.getInfo6();
							// CP-USER entries become type 16 with the request's user id, and their
							// format match ignores case. The other branch sets type 13 and matches
							// case-sensitively.
							if (Info6 != null && Info6.equals("CP-USER")) {
								Logger.debug(getClass(), "Book type is cp user");
								shelfItem.setBookType(16);
								shelfItem.setUserId(m_ipef.getInfo1());
								shelfItem.setAccountId(Integer.toString(0));
								shelfItem.setSubscriptionEndDate(m_ief.getExpires());
								if (m_ipef.getItemFormat().equalsIgnoreCase("epub")
										|| m_ipef.getItemFormat().equalsIgnoreCase("pdf")) {
									shelfItem.setProductType("BOOK");
									shelfItem.setItemType(1);
								} else if (m_ipef.getItemFormat().equalsIgnoreCase("ARTICLE")) {
									shelfItem.setProductType("ARTICLE");
									shelfItem.setItemType(20);
								} else {
									shelfItem.setProductType("");
								}
								insertPendingBookUrls(m_ief);
								client.updateBooksTable(shelfItem);
							} else {
								Logger.debug(getClass(), "33 library book "+(shelfItem==null));
								shelfItem.setBookType(13);
								shelfItem.setAccountId(Integer.toString(0));
								shelfItem.setSubscriptionEndDate(m_ief.getExpires());
								if (m_ipef.getItemFormat().equals("epub")
										|| m_ipef.getItemFormat().equals("pdf")) {
									shelfItem.setProductType("BOOK");
									shelfItem.setItemType(1);
								} else if (m_ipef.getItemFormat().equals("ARTICLE")) {
									shelfItem.setProductType("ARTICLE");
									shelfItem.setItemType(20);
								} else {
									shelfItem.setProductType("");
								}
								client.updateBooksTable(shelfItem);
								insertPendingBookUrls(m_ief);
							}

							// Re-checks against the end date just stored. On EXPIRED the date is
							// rewritten unless the type is 11, and the result is still reported as
							// processed.
							String expiryDate = shelfItem.getSubscriptionEndDate();
							String status = findExpired(serverdate, parseDate(expiryDate));
							if (status.equals(EXPIRED)) {

								if (shelfItem.getBookType() != 11) {

									shelfItem.setSubscriptionEndDate(m_ief.getExpires());
									client.updateBooksTable(shelfItem);
								}
								Revoked = "processed";
								return "processed";

							} else if (status.equals(EXPIRED_TODAY)) {
								Revoked = EXPIRED_TODAY;
								return EXPIRED_TODAY;
							} else {
								Revoked = "processed";
								return "processed";
							}
						}

						else if (shelfItem == null && !Revoked.equals("expired")
								&& packUrlWithBvIdBkId != null) {
							
							synchronized (ThreadLock.getLock()) {
								insertDB();
							}
							insertPendingBookUrls(m_ief);
						} else if (shelfItem == null && packUrlWithBvIdBkId == null) {
							Revoked = "Url_Not_Proper";
							return "Url_Not_Proper";
						}
					}
					
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return Revoked;
	}

	private void insertPendingBookUrls(IefParserData ief) {
			// Stores "pack@bk@biv" under the book id. apply() writes asynchronously.
			SharedPreferences sharedPreferences = mDownloadUrlPreferences;
			if (sharedPreferences != null && ief.getItemContentPack() != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				Log.e("BOOK_ID", getBookId(ief.getItemSystemID(), m_ipef.getItemFormat()));
				Log.e("BOOK_ID", ief.getItemContentPack());
				editor.putString(getBookId(ief.getItemSystemID(), m_ipef.getItemFormat()), ief
						.getItemContentPack() + seperator + ief.getBk() + seperator + ief.getBiv());
				editor.apply();
			}
	}

	/**
	 * Returns EXPIRED when the server date is after the expiry. It returns EXPIRED_TODAY when the
	 * server date is before the expiry and DateUtility counts fewer than 2 days between them,
	 * NOT_EXPIRED for 2 or more days, null when both instants are equal, and NOT_EXPIRED when
	 * serverDate is null.
	 */
	private String findExpired(String serverDate, Date expireDate) throws ParseException {

		Logger.debug(getClass(), "server date is ::" + serverDate + " Expiry date is"
				+ expireDate.toLocaleString());

		if (serverDate != null && expireDate != null) {
			Date serverDateString = parseDate(serverDate);
			Calendar expireDateString = Calendar.getInstance();
			expireDateString.setTime(expireDate);

			Calendar preferenceDateString = Calendar.getInstance();
			preferenceDateString.setTime(serverDateString);

			Logger.debug(getClass(), "preferenceDateString date is  " + serverDateString
					+ "expire date is " + expireDate);

			if (preferenceDateString.after(expireDateString)) {
				return EXPIRED;
			} else if (preferenceDateString.before(expireDateString)) {

				long daysCount = daysBetweenDates(preferenceDateString, expireDateString);
				if (daysCount < 2) {
					return EXPIRED_TODAY;
				} else {
					return NOT_EXPIRED;
				}
			}
			// Reached only when both instants are equal to the minute, since the pattern drops
			// seconds.
			return null;
		}
		return NOT_EXPIRED;

	}

	private Long daysBetweenDates(Calendar preferenceDateString, Calendar expireDateString) {
		return DateUtility.daysBetweenDates(preferenceDateString, expireDateString);
	}

	/**
	 * Pattern is two-digit day, month and year, then 24-hour time and zone name, separated by
	 * pipes. It is the same format that timeStampToDate writes.
	 */
	private Date parseDate(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		return sdf.parse(date);
	}

	/**
	 * The Date value is written when it is absent or differs from the new one. Any failure, such
	 * as a non-numeric code, is only printed, and the stored date is still used for the
	 * comparison.
	 */
	private String timeStampToDate(String revoked) {

		try {
			Long timestamp = Long.valueOf(revoked);
			java.util.Date expdate = new java.util.Date(timestamp * 1000);
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
			if (!m_urlpersist.isAvailable("uuid", "Date")) {
				m_PrefName = m_urlpersist.createPreference("uuid");
				m_urlpersist.insertSinglePersist(m_PrefName.edit(), "Date", sdf2.format(expdate));
			} else if (isDateAreSameInPref(sdf2.format(expdate))) {
				m_PrefName = m_urlpersist.createPreference("uuid");
				m_urlpersist.insertSinglePersist(m_PrefName.edit(), "Date", sdf2.format(expdate));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return getComparedCurrentDate();

	}

	/**
	 * Formatting the current time with the same pattern truncates it to the minute. An empty or
	 * unparsable stored date makes this return null.
	 */
	private String getComparedCurrentDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		Date date = Calendar.getInstance().getTime();
		String currentDate = sdf.format(date);
		SharedPreferences pref = m_urlpersist.createPreference("uuid");
		String serverDate = pref.getString("Date", "");
		try {
			if (sdf.parse(currentDate).compareTo(sdf.parse(serverDate)) > 0) {
				return currentDate;
			} else {
				return serverDate;
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns true when strDate differs from the stored Date value.
	 */
	public boolean isDateAreSameInPref(String strDate) {
		return !strDate.equals(m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_UUID_PERSISTENCE), "Date"));

	}

	public String getWebServiceStatus() {
		return Revoked;
	}

	/**
	 * Adds the entry built by setShelfItems. Because that entry's download status is 8, the
	 * download branch runs after every successful add. When online, it broadcasts the item for
	 * download and marks its status 5. Settings are updated after any successful add.
	 */
	public void insertDB() {

		ShelfItem shelfItem = setShelfItems();

		if (client.addBookshelfBook(shelfItem) > 0) {
			if ((shelfItem.getDownloadStatus() == 7)
					|| (shelfItem.getDownloadStatus() == 8)
					|| (shelfItem.getDownloadStatus() == 6)) {
				if (!isOnline()) {
					showAlert(m_context.getResources().getString(R.string.network_not_available),
							m_context.getResources().getString(R.string.network));
				} else {

					Intent downloadBookIntent = new Intent(
							"com.zendanor.ebindia.android.bookstore.downloadbook");
					downloadBookIntent.putExtra("book.id", shelfItem);
					m_context.sendBroadcast(downloadBookIntent);
					StorageFactory.getInstance(m_context).getStorage()
							.updateDownloadStatus(shelfItem.getId(), 5, 0, null);
					HashMap<String, Object> message = new HashMap<String, Object>();
					message.put("BOOK_ID", shelfItem.getId());

				}

			}
			updateSettingsDB();
		}

	}

	/**
	 * Shows a non-cancellable alert whose only action is an OK button that dismisses it.
	 */
	public void showAlert(String message, String title) {

		AlertDialog alert = new AlertDialog.Builder(m_context).setIcon(R.drawable.ic_dialog_alert)
				.setTitle(title).setMessage(message)
				.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();

		doKeepDialog(alert);

	}

	/**
	 * Runs after show() so the window exists, then resizes it to wrap its content.
	 */
	private static void doKeepDialog(Dialog dialog) {
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Any exception while querying connectivity counts as offline.
	 */
	boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) m_context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return false;

	}

	private void updateSettingsDB() {
		client.updateSettingsDB();
	}

	/**
	 * Builds a new shelf entry from the request and entitlement data. Format 8 for pdf and 7
	 * otherwise matches the getBookId suffix. Info6 null or CP gives type 13 and CP-USER gives 16,
	 * and any other value leaves the default. Item type is set to 1 only for pdf or epub.
	 */
	private ShelfItem setShelfItems() {
		ShelfItem si = new ShelfItem();
		si.setId(getBookId(m_ipef.getItemSystemID(), m_ipef.getItemFormat()));
		si.setAccountId(Integer.toString(0));
		si.setName(m_ief.getItemName());
		si.setDescription(m_ief.getItemDescription());
		si.setFormat(m_ipef.getItemFormat().equals("pdf") ? 8 : 7);
		si.setDownloadStatus(8);
		si.setThumbImageDownloadURL(m_ief.getItemCoverArtURL());
		si.setMediumImageDownloadURL(m_ief.getItemCoverArtURL());
		si.setFileSize(Integer.toString((int) Math.random()));
		si.setAuthor("");
		si.setSubscriptionStartDate("NA");
		si.setSubscriptionEndDate(m_ief.getExpires());
		si.setReadCount(0);
		si.setLastReadPage(0);
		si.setLastReadPercent(0f);
		si.setLastViewedDate(si.getLastViewedDate());
		si.setUserRating(0);
		si.setRating(0);
		si.setUserId(m_ipef.getInfo1());
		si.setSiteId(m_ipef.getItemSiteID());
		si.setInstitutionID(m_ipef.getInfo2());
		si.setUniqueKey(m_ipef.getNonce());
		si.setEntitlementUrl(m_ipef.getEntitlementEndPoint());
		si.setServerUrl(m_ipef.getPortalEndPoint());
		si.setMediumImageURI(si.getThumbImageURI());
		si.setThumbImageURI(si.getThumbImageURI());
		si.setBookStorageUri(si.getBookStorageUri());

		if (m_ipef.getInfo6() == null || m_ipef.getInfo6().equals("CP")) {
			Logger.debug(getClass(), "Book type is cp user");
			si.setBookType(13);
		} else if (m_ipef.getInfo6().equals("CP-USER")) {
			Logger.debug(getClass(), "Book type is cp");
			si.setBookType(16);
		}

		if (m_ipef.getItemFormat().equals("pdf") || m_ipef.getItemFormat().equals("epub")) {
			si.setItemType(1);
		}

		return si;
	}

	/**
	 * The Format argument is not used, and the suffix comes from m_ipef instead: id "123" with pdf
	 * gives "123_8", and any other format gives "123_7".
	 */
	private String getBookId(String id, String Format) {
		return id + APPEND_STRING
				+ (m_ipef.getItemFormat().equals("pdf") ? 8 : 7);
	}
}
