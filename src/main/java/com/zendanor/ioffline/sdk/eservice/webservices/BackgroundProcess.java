/*
 * Runs the entitlement sequence for one pre-entitlement file and records the resulting book
 * locally. doInBackground drives it: it registers when no UUID is stored, verifies, may upgrade,
 * derives a server date from the returned timestamp, then fetches the entitlement and parses its
 * data into IefParserData. That parsed data and any existing book row decide what happens next:
 * subscription dates are refreshed, a library checkout is synced, or a new book or library book is
 * inserted with its pending download URL. The status in Revoked is overwritten at each step and is
 * what the caller gets back. The checkout callbacks reuse the parser data from the last run, so
 * they rely on doInBackground having parsed an entitlement first.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.commons.task.ThreadLock;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.db.provider.SQLLiteHelper;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.library.main.Library;
import com.zendanor.ioffline.library.main.LibraryFactory;
import com.zendanor.ioffline.library.main.LibrarySync;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.main.common.DateUtility;
import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.json.XML;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IefParserData;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Also acts as the LibraryListener passed to the checkout sync started from doInBackground; only
 * the checkout-finish and failure callbacks do any work.
 */
public class BackgroundProcess implements LibraryListener {
	private static final String TAG = BackgroundProcess.class.getSimpleName();

	/**
	 * Joins the system id and the numeric format code in getBookId.
	 */
	private static final String APPEND_STRING = "_";
	
	public boolean isAlreadyAvailable = false;
	/**
	 * Separates content pack, bk and biv inside each stored pending-download value.
	 */
	private String mSeparator = "@";
	/**
	 * Rebuilt from the file on every doInBackground call; supplies ids, format, endpoints and the
	 * info fields read throughout.
	 */
	private IpcPreEntitlement mPreEntitle = null;
	/**
	 * Set only when the entitlement response carries an empty errorCode; setBookItems,
	 * setLibraryBookItem and oncheckoutFinish read it afterwards.
	 */
	private IefParserData mParserData = null;
	private IWebService mService = null;
	public static final String EXPIRED = "expired";
	public static final String EXPIRED_TODAY = "expired today";
	public static final String NOT_EXPIRED = "not expired";
	/**
	 * Name of the preference store that holds both the "UUID" and the "Date" entries.
	 */
	public static final String m_UUID_PERSISTENCE = "uuid";
	private Context mContext;
	private PersistentStorage mPStorage;
	private SharedPreferences mPreference;
	/**
	 * This store and mCPPendingDownload receive the same key and value from insertPendingBookUrls.
	 */
	private SharedPreferences mDownloadUrlPreferences;
	private SharedPreferences mCPPendingDownload;
	/**
	 * Latest status of the sequence: a web service result, a timestamp, an expiry status or a
	 * marker string; returned by doInBackground and getWebServiceStatus.
	 */
	private String Revoked;
	private GoogleVersionPreferences mAppVersionPreferences;
	private Controller mDBController;
	private Library mLibrary;
	private LibrarySync mLibrarySync;
	
	/**
	 * Opens both pending-download stores, persistent storage, version preferences, the database
	 * controller and the library sync client; library message 4 is set on every construction.
	 */
	public BackgroundProcess(Context context) {
		super();
		mDownloadUrlPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
		mCPPendingDownload = context.getSharedPreferences("CPBookPendingDownloads", Context.MODE_PRIVATE);
		mContext = context;
		mPStorage = PersistentStorage.newInstance(mContext);
		mAppVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
		mDBController = DBControllerFactory.getDBController(2, context);
		mLibrary = LibraryFactory.getLibrary(mContext);
		mLibrarySync = mLibrary.getLibrarySyncClient();
		mLibrary.setLibraryMessage(4);
	}

	
	/**
	 * Returns "ES_1006" straight away when registration yields it; otherwise the verification or
	 * upgrade result feeds the next step. The final value is whatever Revoked holds, with early
	 * returns of "expired today", "processed" and "Url_Not_Proper".
	 */
	public String doInBackground(String fileName) {
		Logger.FlURRY_INFO("IpefFileProcessEvent", "IPEF File Event Init()");
		mPreEntitle = new IpcPreEntitlement(fileName);
		mService = new GetEntitlement(mContext, mPreEntitle);
		// Registration runs only while no UUID is stored; it also records the current app version
		// and app id, so the later version comparison starts from them.
		if (!mPStorage.isAvailable(m_UUID_PERSISTENCE, "UUID")) {
			Log.i(TAG, "Register:: webservice");
			Revoked = new Register(mContext, mPreEntitle).doWebService();
			mAppVersionPreferences.setCurrentAppVersion(mAppVersionPreferences.getGoogleAppVersion());
			mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants.get("appId"));
		}
		Log.i(TAG, "Revoked status after registration is ::--> " + Revoked);
		if (Revoked != null && Revoked.equals("ES_1006")) {
			return Revoked;
		}
		Revoked = new Verification(mContext, mPreEntitle).doWebService();
		Log.i(TAG, "Revoked status after verification is::--> " + Revoked);
		// Upgrade only for a registered device whose verification returned "ES_1006" and whose
		// stored version is below the Google version; raising the stored version afterwards keeps
		// the upgrade from repeating for the same version.
		if (mPStorage.isAvailable(m_UUID_PERSISTENCE, "UUID")
				&& Revoked != null && Revoked.equals("ES_1006")
				&& mAppVersionPreferences.getCurrentAppVersion() < mAppVersionPreferences.getGoogleAppVersion()) {
			Log.i(TAG, "onVersionChange:: upgrade app webservice call");
			Revoked = new Upgrade(mContext, mPreEntitle).doWebService();
			mAppVersionPreferences.setCurrentAppVersion(mAppVersionPreferences.getGoogleAppVersion());
			mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants.get("appId"));
		}
		if (!Revoked.equals("ES_1006") && !Revoked.equals("END_PORTEL_MISMATCH")) {
			try {
				// The verification result becomes the reference "now": timeStampToDate stores it
				// and returns the later of it and the device clock, in dd-MM-yy|HH:mm|z form.
				String serverDate = timeStampToDate(Revoked);
				Log.i(TAG, "Checking server dates------158 " + Revoked);
				Revoked = mService.doWebService();
				// On "Invalid nonce Key" nothing is written to the database; the book's format,
				// id, institution and user go into SplashScreen's static fields instead.
				if (Revoked.equalsIgnoreCase("Invalid nonce Key")) {
					SplashScreen.file_format = mPreEntitle.getItemFormat();
					SplashScreen.book_Id = getBookId(
							mPreEntitle.getItemSystemID(), mPreEntitle.getItemFormat());
					SplashScreen.institution_Id =  mPreEntitle.getInfo2();
					SplashScreen.user_Id = mPreEntitle.getInfo1();
				} else {
					// Only a response whose errorCode equals "" is processed; the JSON "data"
					// object is turned back into XML and wrapped in an ipcPreEntitlement root so
					// IefParserData can read it.
					if (mService.readServerResponse() != null
							&& mService.readServerResponse().get("errorCode").equals("")) {							
						mParserData = new IefParserData(
								"<ipcPreEntitlement>"
										+ XML.toString((JSONObject) mService
												.readServerResponse().get(
														"data"))
										+ "</ipcPreEntitlement>");
						// Compares the server date with the entitlement expiry; this status later
						// decides whether a missing book may be inserted.
						Revoked = findExpired(serverDate, parseDate(mParserData.getExpires()));
						Log.i(TAG, "Checking server dates------166 " + Revoked + " serverdate " + serverDate);
						Log.i(TAG, "Revoked status after expiry check  ::--> " + Revoked);
						String mUrl = null;
						if (mParserData != null) {
							mUrl = mParserData.getItemContentPack();
							Log.d(TAG, "value of mParserData " + mParserData);
							Log.d(TAG, "value of Url " + mUrl);
						}
						// Looks up an existing row by the same id that a new insert would use.
						BookItem item = mDBController.getBookItemFromBooksTable(getBookId(mPreEntitle.getItemSystemID(),
										mPreEntitle.getItemFormat()));
						if (mPreEntitle != null && item != null) {
							// An existing type 11 row only sets the library user and message 1; no
							// dates change, and the new-book checks below do nothing because the
							// row exists.
							if( item != null && item.getBookType().intValue() == 11){
								mLibrary.setUser(item.getLibraryBookUserName());
								mLibrary.setLibraryMessage(1);
							}else if (item != null && (item.getBookType().intValue() == 13 || item.getBookType().intValue() == 16)) {
								String userType = mPreEntitle.getInfo6();
								if(userType != null && userType.equals("CP-USER")){
									Log.i(TAG, "BookEntry type is cp user");
									item.setBookType(16);
									item.setBookTanentId(mPreEntitle.getItemTanentId());
									item.setBookSiteId(mPreEntitle.getItemSiteId());
									item.setUserId(mPreEntitle.getInfo1());
									mLibrary.setBookName(item.getBookTitle());
									mLibrary.setLibraryMessage(11);
									mDBController.updateBooksTable(item);
								}
								// The stored end date is in seconds, so it is multiplied by 1000
								// for Date; for example "1700000000" becomes 1700000000000
								// milliseconds.
								long expiryDate = Long.parseLong(item.getSubEndDate());
								Date date = new Date(expiryDate * 1000L);
								String expiredStatus = findExpired(serverDate, date);
								// When the stored end date has passed, execution continues after
								// the update and Revoked keeps the status from the entitlement
								// check.
								if (expiredStatus.equals("expired")) {
									System.out.println("Testing--date inside if (expiredStatus.equals(EXPIRED))");
									if (item.getBookType().intValue() != 11) {
										System.out.println("Testing--date inside item.getBookType() != BookItem.BOOK_TYPE_LIBRARY");
										// Both dates go through cpDateToUnixTimeStamp, so the row
										// stores seconds as strings.
										item.setSubStartDate(cpDateToUnixTimeStamp(serverDate));
										item.setSubEndDate(cpDateToUnixTimeStamp(mParserData.getExpires()));
										mDBController.updateBooksTable(item);
									} else {
										System.out.println("Testing--date inside mLibrarySync.syncCheckOutService(item, this);)");
										mLibrarySync.syncCheckOutService(item,this);
									}
								} else if (expiredStatus.equals("expired today")) {
									System.out.println("Testing--date inside if (expiredStatus.equals(EXPIRED_TODAY)");
									item.setSubStartDate(cpDateToUnixTimeStamp(serverDate));
									item.setSubEndDate(cpDateToUnixTimeStamp(mParserData.getExpires()));
									mDBController.updateBooksTable(item);
									Revoked = EXPIRED_TODAY;
									return EXPIRED_TODAY;
								}else {
									System.out.println("Testing--date inside processed");
									Revoked = "processed";
									return "processed";
								}
							}
						}
						// A new book needs no existing row, a status other than "expired", and a
						// content pack URL; the ThreadLock monitor serializes the insert with
						// other code holding the same lock.
						if (item == null && !Revoked.equals(EXPIRED)&& mUrl != null) {
							synchronized (ThreadLock.getLock()) {
								// A library book not yet opened elsewhere gets a type 11 row
								// through the library database; one already opened on another
								// device gets message 0 and no row, yet its pending URL is still
								// recorded.
								if (mParserData.isLibraryBook()) {
									if(!mParserData.isLibraryBookOpened()){
										Log.i(TAG, "library book is not present and not opened");
										mLibrary.setLibraryMessage(4);
										mLibrary.getLibraryDB().insertLibraryBook(setLibraryBookItem());
									}else{
										Log.i(TAG, "library book already  opened in other device");
										mLibrary.setLibraryMessage(0);
									}
								} else {
									insertDB();
								}
								insertPendingBookUrls(mParserData);
							}
						} else if (item == null && mUrl == null) {
							Revoked = "Url_Not_Proper";
							return Revoked;
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :ParseException "
						+ e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :JSONException "
						+ e.getMessage());
			}
		} else if (Revoked.equals("END_PORTEL_MISMATCH")) {
			Log.i(TAG, "exit.. END_PORTEL_MISMATCH ");
			Revoked = "END_PORTEL_MISMATCH";
		}
		return Revoked;
	}

	/**
	 * Converts a dd-MM-yy|HH:mm|z date to epoch seconds as a string. Example: "05-03-24|14:30|GMT"
	 * splits on '-', '|', ':' and '+' into 05, 03, 24, 14, 30, GMT, is rebuilt as "05 03 2024 14
	 * 30 GMT " and parsed as 5 March 2024 14:30 GMT.
	 */
	private String cpDateToUnixTimeStamp(String date) {
		Log.i(TAG, "cpDateToUnixTimeStamp------date " + date);
		StringBuilder builder = new StringBuilder();
		StringTokenizer st1 = new StringTokenizer(date, "-|:+");
		int count = st1.countTokens();
		String tokens[] = new String[count];
		if (st1.countTokens() > 0) {
			for (int i = 0; i < count; i++) {
				// The third token is the two-digit year; prefixing "20" gives the four digits the
				// yyyy pattern expects.
				if (i == 2) {
					tokens[i] = "20" + st1.nextToken();
				} else {
					tokens[i] = st1.nextToken();
				}
				builder.append(tokens[i]);
				builder.append(" ");
			}
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy HH mm z");
		Date d = null;
		Log.i(TAG, "cpDateToUnixTimeStamp------builder " + builder.toString());
		// Uses a Gregorian calendar in the default zone; a zone token in the text still decides
		// the parsed instant.
		dateFormat.setCalendar(Calendar.getInstance(TimeZone.getDefault(), Locale.US));
		try {
			d = dateFormat.parse(builder.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getExpires------UNIX " + Long.toString(d.getTime() / 1000L));
		return Long.toString(d.getTime() / 1000L);
	}

	/**
	 * Both stores get the same book-id key and "contentPack@bk@biv" value, each committed
	 * synchronously; nothing is written if either store is null.
	 */
	private void insertPendingBookUrls(IefParserData parserdata) {
		if (mDownloadUrlPreferences != null && mCPPendingDownload != null) {
			SharedPreferences.Editor downloadUrlEditor = mDownloadUrlPreferences.edit();
			downloadUrlEditor.putString(getBookId(
					parserdata.getItemSystemID(), mPreEntitle.getItemFormat()),
					parserdata.getItemContentPack() + mSeparator
							+ parserdata.getBk() + mSeparator
							+ parserdata.getBiv());
			downloadUrlEditor.commit();
			SharedPreferences.Editor cPPendingDownloadeEditor = mCPPendingDownload.edit();
			String value = getBookId(parserdata.getItemSystemID(), mPreEntitle.getItemFormat());
			Log.i(TAG, "insertPendingBookUrls-------------- : "+ value);
			cPPendingDownloadeEditor.putString(value, parserdata.getItemContentPack() + mSeparator + parserdata.getBk() + mSeparator + parserdata.getBiv());
			cPPendingDownloadeEditor.commit();
		}
	}
	

	/**
	 * Returns "not expired" when either input is null. Otherwise it returns "expired" when the
	 * server date is after the expiry. It returns "expired today" when the expiry is later but
	 * DateUtility counts fewer than 2 days, and "not expired" for 2 or more. Identical instants
	 * match neither comparison and return null.
	 */
	private String findExpired(String serverDateString, java.util.Date expiredDate) throws ParseException {
		Log.i(TAG, "Server Date is------ " + serverDateString + " Expiry Date is------ " + expiredDate.toLocaleString());
		if (serverDateString == null || expiredDate == null) {
			return NOT_EXPIRED;
		}
		Date preferenceDateString = parseDate(serverDateString);
		Calendar cal_expire_date = Calendar.getInstance();
		cal_expire_date.setTime(expiredDate);
		Calendar cal_current_date = Calendar.getInstance();
		cal_current_date.setTime(preferenceDateString);
		Log.i(TAG, "PreferenceDateString Date is  " + preferenceDateString + "Expire date is------ " + expiredDate);
		if (cal_current_date.after(cal_expire_date)) {
			return EXPIRED;
		}
		if (cal_current_date.before(cal_expire_date)) {
			Long count = daysBetweenDates(cal_current_date, cal_expire_date);
			if (count < 2) {
				Log.i(TAG, "Checking server dates------404 " + Revoked + " prefercal " + cal_current_date + " expirecal "+ cal_expire_date);
				return EXPIRED_TODAY;
			} else {
				Log.i(TAG, "Checking server dates------407 " + Revoked);
				return NOT_EXPIRED;
			}
		}
		return null;
	}

	private Long daysBetweenDates(Calendar startDate, Calendar endDate) {
		return DateUtility.daysBetweenDates(startDate, endDate);
	}

	/**
	 * Parses dd-MM-yy|HH:mm|z with two-digit years placed from 2000 onward, so "24" reads as 2024
	 * and "99" as 2099, never 1924 or 1999.
	 */
	private Date parseDate(String dateStr) throws ParseException {
		SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		parser.set2DigitYearStart(new java.text.SimpleDateFormat("MM/dd/yy").parse("01/01/2000"));
		return parser.parse(dateStr);
	}

	/**
	 * Treats the input as epoch seconds and formats it with minute precision. The "Date" entry is
	 * written when absent, and rewritten only when isDateAreSameInPref reports a difference.
	 */
	private String timeStampToDate(String timeStamp) {
		try {
			Long timestamp = Long.valueOf(timeStamp);
			Date date = new Date(timestamp * 1000);
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
			if (!mPStorage.isAvailable(m_UUID_PERSISTENCE, "Date")) {
				mPreference = mPStorage.createPreference(m_UUID_PERSISTENCE);
				mPStorage.insertSinglePersist(mPreference.edit(), "Date",
						format.format(date));
			} else if (isDateAreSameInPref(format.format(date))) {
				mPreference = mPStorage.createPreference(m_UUID_PERSISTENCE);
				mPStorage.insertSinglePersist(mPreference.edit(), "Date",
						format.format(date));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
		}
		return getComparedCurrentDate();
	}

	/**
	 * Returns whichever is later, the device clock or the stored date, both compared after
	 * formatting to the minute; an equal or later stored value wins. Returns null when either
	 * string fails to parse.
	 */
	private String getComparedCurrentDate() {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		String date = format.format(Calendar.getInstance().getTime());
		String prefrence = mPStorage.createPreference(m_UUID_PERSISTENCE)
				.getString("Date", "");

		try {
			if (format.parse(date).compareTo(format.parse(prefrence)) > 0) {
				Log.i(TAG, "Checking server dates------492 " + Revoked
						+ " date " + date);
				return date;
			} else {
				Log.i(TAG, "Checking server dates------495 " + Revoked
						+ " server date " + prefrence);
				return prefrence;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :ParseException "
					+ e.getMessage());
		}
		return null;

	}

	/**
	 * True when serverDate differs from the stored "Date" value and false when they match exactly
	 * as strings.
	 */
	public boolean isDateAreSameInPref(String serverDate) {
		Log.i(TAG, "Checking server dates------506 " + serverDate
				+ " persist value "
				+ mPStorage.getPersistValue(mPStorage.createPreference(m_UUID_PERSISTENCE), "Date"));

		return serverDate.equals(mPStorage.getPersistValue(mPStorage.createPreference(m_UUID_PERSISTENCE),"Date")) ? false
				: true;

	}

	/**
	 * Read mid-run, this returns whatever intermediate status doInBackground last stored.
	 */
	public String getWebServiceStatus() {
		return Revoked;
	}

	/**
	 * Inserts the book row first, because the tenant and site UPDATE and the shelf mapping both
	 * refer to its id. The "ALL BOOKS" shelf count is raised by one so it stays in step with the
	 * new mapping.
	 */
	public void insertDB() {
		BookItem item = setBookItems();
		mDBController.addBookToBooksTable(item);
		Shelf shelf = mDBController.getShelfByShelfName("ALL BOOKS");
		updateBookTables(item.getBookId());
		// Insert new mapping in ShelfToBook Table
		ShelfToBookMapping shelfToBookMapping = new ShelfToBookMapping(
				shelf.getShelfId(), item.getBookId());
		int bookCount = shelf.getBooksCount();
		shelf.setBooksCount(bookCount + 1);
		mDBController.updateShelvesTable(shelf);
		mDBController.addMappingToShelfToBookTable(shelfToBookMapping);
	}

	/**
	 * Builds a non-library row from the entitlement and parsed data, with zeroed reading and
	 * rating fields and the end date converted to seconds.
	 */
	private BookItem setBookItems() {
		BookItem item = new BookItem();
		item.setBookId(getBookId(mPreEntitle.getItemSystemID(), mPreEntitle.getItemFormat()));
		String accountId = Integer.toString(0);
		item.setAccountId(accountId);
		item.setBookTitle(mParserData.getItemName());
		item.setDescription(mParserData.getItemDescription());
		// Format code 8 for "pdf" and 7 otherwise, matching the book id suffix.
		item.setBookFormat(mPreEntitle.getItemFormat().equals("pdf") ? 8 : 7);
		item.setDownloadStatus(6);
		item.setCoverArtUrl(mParserData.getItemCoverArtURL());
		item.setFileSize(Integer.toString((int) Math.random()));
		item.setAuthor("");
		item.setSubStartDate("");
		System.out.println("Checking_db--> setSubEndDate mParserData.getExpires()--> "+mParserData.getExpires());
		System.out.println("Checking_db--> setSubEndDate cpDateToUnixTimeStamp(mParserData.getExpires()--> "+cpDateToUnixTimeStamp(mParserData.getExpires()));
		item.setSubEndDate(cpDateToUnixTimeStamp(mParserData.getExpires()));
		item.setReadCount(0);
		item.setLastReadPage(0);
		item.setLastReadPercent(0.0f);
		item.setLastViewedDate(item.getLastViewedDate());
		item.setUserRating(0.0f);
		item.setBookRating(0.0f);
		item.setUserId(mPreEntitle.getInfo1());
		item.setSiteId(mPreEntitle.getItemSiteID());
		item.setInstitutionID(mPreEntitle.getInfo2());
		item.setUniqueKey(mPreEntitle.getNonce());
		item.setEntitlementUrl(mPreEntitle.getEntitlementEndPoint());
		item.setServerUrl(mPreEntitle.getPortalEndPoint());
		item.setThumbnailUri(item.getThumbnailUri());
		item.setBookStorageUri(item.getBookStorageUri());
		// An info6 of null or "CP" gives type 13; "CP-USER" gives type 16 with tenant and site
		// ids; any other value leaves the type as BookItem sets it.
		if (mPreEntitle.getInfo6() != null && !mPreEntitle.getInfo6().equals("CP")) {
			if ((mPreEntitle.getInfo6() != null && mPreEntitle.getInfo6().equals("CP-USER"))) {
				Log.i(TAG, "BookEntry type is cp");
				item.setBookType(16);
				item.setBookTanentId(mPreEntitle.getItemTanentId());
				item.setBookSiteId(mPreEntitle.getItemSiteId());
				Log.i("AWS", "Tanent ID and Site ID " + mPreEntitle.getItemSiteId() + "getItemTanentId = " + mPreEntitle.getItemTanentId());
			}
		} else {
			Log.i(TAG, "BookEntry type is cp user");
			item.setBookType(13);
		}
		item.setLibraryBookDeleteContent(false);
		item.setLibraryBookDeleteUserSelection(false);
		item.setLibraryBookUserName(null);
		return item;
	}
	
	/**
	 * Same fields as setBookItems, but always type 11 with tenant and site ids, plus library
	 * delete flags and user name taken from info3 to info5.
	 */
	private BookItem setLibraryBookItem() {
		BookItem item = new BookItem();
		item.setBookId(getBookId(mPreEntitle.getItemSystemID(), mPreEntitle.getItemFormat()));
		String accountId = Integer.toString(0);
		item.setAccountId(accountId);
		item.setBookTitle(mParserData.getItemName());
		item.setDescription(mParserData.getItemDescription());
		item.setBookFormat(mPreEntitle.getItemFormat().equals("pdf") ? 8 : 7);
		item.setDownloadStatus(6);
		item.setCoverArtUrl(mParserData.getItemCoverArtURL());
		item.setFileSize(Integer.toString((int) Math.random()));
		item.setAuthor("");
		item.setSubStartDate("");
		item.setSubEndDate(cpDateToUnixTimeStamp(mParserData.getExpires()));
		item.setReadCount(0);
		item.setLastReadPage(0);
		item.setLastReadPercent(0.0f);
		item.setLastViewedDate(item.getLastViewedDate());
		item.setUserRating(0.0f);
		item.setBookRating(0.0f);
		item.setUserId(mPreEntitle.getInfo1());
		item.setSiteId(mPreEntitle.getItemSiteID());
		item.setInstitutionID(mPreEntitle.getInfo2());
		item.setUniqueKey(mPreEntitle.getNonce());
		item.setEntitlementUrl(mPreEntitle.getEntitlementEndPoint());
		item.setServerUrl(mPreEntitle.getPortalEndPoint());
		item.setThumbnailUri(item.getThumbnailUri());
		item.setBookStorageUri(item.getBookStorageUri());
		item.setBookType(11);
		item.setBookTanentId(mPreEntitle.getItemTanentId());
		item.setBookSiteId(mPreEntitle.getItemSiteId());
		Log.i("AWS", "Tanent ID and Site ID 33 " + mPreEntitle.getItemSiteId() + "getItemTanentId = " + mPreEntitle.getItemTanentId());
		// Boolean.parseBoolean yields true only for "true" in any letter case, and false for null
		// or anything else.
		item.setLibraryBookDeleteContent(Boolean.parseBoolean(mPreEntitle.getInfo4()));
		item.setLibraryBookDeleteUserSelection(Boolean.parseBoolean(mPreEntitle.getInfo5()));
		item.setLibraryBookUserName(mPreEntitle.getInfo3());
		return item;
	}
	
	

	/**
	 * Example: system id "A1" with a "pdf" entitlement format gives "A1_8"; any other format gives
	 * "A1_7".
	 */
	private String getBookId(String mSystemId, String mItemFormat) {
		// the suffix is taken from the entitlement's format, not from mItemFormat
		String id = mSystemId + APPEND_STRING + (mPreEntitle.getItemFormat().equals("pdf") ? 8 : 7) ;
		return id;
	}


	@Override
	public void onReturnToBookShelfStart(BookItem bookId) {
	}


	@Override
	public void onReturnToBookShelfFinish(BookItem bookId) {
	}


	@Override
	public void onReturnToBookShelfStart(String[] listId) {
	}


	@Override
	public void onReturnToBookShelfFinish(String[] listId) {
		
	}


	@Override
	public void oncheckinStart(BookItem item) {
	
	}


	@Override
	public void oncheckinFinish(BookItem item) {
	}


	@Override
	public void oncheckinStart(String[] listId) {
	}


	@Override
	public void oncheckinFinish(String[] listId) {
		
	}


	@Override
	public void oncheckoutStart(BookItem item) {
	}

	
	/**
	 * Casts mContext to Activity, so the sync only works when this was built with an Activity. The
	 * new end date comes from the most recently parsed entitlement.
	 */
	@Override
	public void oncheckoutFinish(final BookItem bookId) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				bookId.setSubEndDate(cpDateToUnixTimeStamp(mParserData.getExpires()));
				mDBController.updateBooksTable(bookId);
			}
		});
	}


	/**
	 * Status 2 is logged; every other status does nothing.
	 */
	@Override
	public void onCheckinCheckoutFailed(BookItem bookId, final int status) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (status == 2) {
					Log.i(TAG, "Checkout Failed ::  please try again later");
				}
			}
		});
	}


	@Override
	public void oncheckoutStart(String[] listId) {
	}


	@Override
	public void oncheckoutFinish(String[] listId) {
	}


	/**
	 * The tenant and site ids are bound as parameters of a raw UPDATE on the row with the given
	 * id; a missing row simply updates nothing.
	 */
	public void updateBookTables(String id) {

		String updateBookQuery = "UPDATE books SET  insightsTenantId  = ?, insightsSiteId  = ? where bookId = ?";
		Log.i(TAG, "UPDATE login response------updateBookTable :" + updateBookQuery);
		SQLLiteHelper.getInstance(mContext, 11).getWritableDatabase().execSQL(updateBookQuery,
				new Object[] { mPreEntitle.getItemTanentId(), mPreEntitle.getItemSiteId(), id });
	}


	/**
	 * Always answers false for every item passed in.
	 */
	@Override
	public boolean isLibraryBook(BookItem item) {
		return false;
	}
}
