/*
 * Builds Amazon Mobile Analytics events and records them through one shared, lazily created
 * instance that holds device, tenant, site and open-book state between calls. The constructor
 * reads the device ANDROID_ID, the bookstore client and the stored preferences. It starts the
 * analytics manager and copies the site and tenant ids only when stats are enabled. Callers
 * describe the open book with setBookId and setBookOpen, which decide from its shelf item whether
 * it is a CP book; the add methods then stamp attributes onto an AnalyticsEvent, and
 * awsRecordEvents hands the event to the manager. setBookId must run before an add method reads
 * bookId or item while a book is open.
 */
package com.zendanor.android.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;

public class AWSEvents {

	/**
	 * Set only when stats are enabled at construction or when initMobileAnalyticsManager is called
	 * directly.
	 */
	private MobileAnalyticsManager analyticsManager;
	private Context context;
	/**
	 * Book type values that setCPBook treats as a CP book.
	 */
	private static final int CP_BOOK_ID1 = 13;
	private static final int CP_BOOK_ID2 = 16;
	private String appUUID;

	private String bookId;

	/**
	 * The last format chosen by addFileFormat, reused by the addCommonAttribute methods when an
	 * open-book event has no fileFormat of its own.
	 */
	private String fileFormat;
	private String baseFolder;
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static AWSEvents awsEvents;
	protected ServiceClient client;
	/**
	 * Shelf item of the current book, refreshed by setBookId; its user id, institution id and the
	 * isCPBook flag all come from it.
	 */
	private ShelfItem item;
	/**
	 * Both ids start empty and keep that value unless stats are enabled at construction or a
	 * setter is called.
	 */
	private String siteId = "";
	private String tanentId = "";

	/**
	 * Fixed values sent as the "type" and "ip" attributes; ip can be replaced with setIp.
	 */
	private String type = "AppName";
	private String ip = "ip";

	/**
	 * While true, the addCommonAttribute methods add the open book's id and format to each event.
	 */
	private boolean bookOpen = false;
	private boolean isCPBook = false;
	private String touchX;
	private String touchY;
	private String gestureType;
	private String downloadTouchX;
	private String downloadTouchY;
	private String downloadGestureType;

	GoogleVersionPreferences mGooglePreferences;
	/**
	 * Set by setInstitutionalLogin; adds an institutionId to events for signed-up users reading a
	 * book that is not a CP book.
	 */
	private boolean institutionalLogin=false;

	/**
	 * Private, so the only way to get an instance is through getInstance.
	 */
	private AWSEvents(Context context) {
		this.context = context;

		// Sent with every event as the appUUID attribute.
		appUUID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		client = BookstoreClient.getInstance(context);
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);

		// When stats are disabled, analyticsManager stays null and the site and tenant ids stay
		// empty.
		if (mGooglePreferences.getStatsEnable()) {
			initMobileAnalyticsManager();
			setSiteId(mGooglePreferences.getInsightsSiteId());
			setTanentId(mGooglePreferences.getInsightsTenantId());
		}
	}

	/**
	 * Initialize the Amazon Mobile Analytics manager with the app's
	 * Amazon Mobile Analytics app id and identity pool id.
	 */
	public void initMobileAnalyticsManager() {
		try {
			analyticsManager = MobileAnalyticsManager.getOrCreateInstance(
					context,
					"YOUR_MOBILE_ANALYTICS_APP_ID", // Amazon Mobile
															// Analytics app id
					"YOUR_COGNITO_IDENTITY_POOL_ID"
					// Amazon Cognito Identity Pool Id
					);

		} catch (InitializationException ex) {
			// On failure analyticsManager stays null; pause, resume and record calls then do
			// nothing.
			Log.e(this.getClass().getName(),
					"Failed to initialize Amazon Mobile Analytics", ex);

		}
	}

	/**
	 * May return null, either when stats were disabled at construction or when initialization
	 * failed.
	 */
	public MobileAnalyticsManager getMobileAnalyticsManager() {
		return analyticsManager;
	}

	/**
	 * Pause the Mobile Analytics session recording
	 */
	public void pauseMobileAnalyticsSession() {

		// The stats flag is read again on each call, so a preference change takes effect without
		// rebuilding the instance.
		if (GoogleVersionPreferences.getGoogleAppVersion(context)
				.getStatsEnable() && analyticsManager != null) {
			analyticsManager.getSessionClient().pauseSession();

			// Offline, nothing is submitted here; submission waits for a later pause that finds a
			// connection.
			if (checkConnectivity()) {
				// Submit events saved in the Mobile Analytics local database
				analyticsManager.getEventClient().submitEvents();
			}
		}
	}

	/**
	 * Resume the Mobile Analytics session recording
	 */
	public void resumeMobileAnalyticsSession() {

		if (GoogleVersionPreferences.getGoogleAppVersion(context)
				.getStatsEnable() && analyticsManager != null) {
			analyticsManager.getSessionClient().resumeSession();
		}
	}

	/**
	 * The first context passed is kept for the life of the process; contexts passed to later calls
	 * are ignored.
	 */
	public static AWSEvents getInstance(Context context) {

		if (awsEvents == null) {
			awsEvents = new AWSEvents(context);
		}

		return awsEvents;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setTanentId(String tanentId) {
		this.tanentId = tanentId;
	}

	public void setBookOpen(boolean isOpen) {
		this.bookOpen = isOpen;

		// Closing a book also clears the CP flag, so later events are not tagged with the last
		// book's CP data.
		if (!isOpen) {
			isCPBook = false;
		}
	}

	/**
	 * The shelf lookup runs at once, so the book must already be on the shelf for CP detection to
	 * work.
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;

		setCPBook();
	}

	/**
	 * Book types 13 and 16 mark a CP book. If the shelf item is missing, isCPBook is cleared.
	 */
	private void setCPBook() {
		item = client.getShelfItem(bookId);

		if (item != null) {
			// For example, book type 16 gives true, and type 8 gives false.
			isCPBook = (item.getBookType() == CP_BOOK_ID1
					|| item.getBookType() == CP_BOOK_ID2) ? true : false;
		} else {
			isCPBook = false;
			Log.e("AWS", "setCPBook item null");
		}
	}

	/**
	 * Maps the numeric type to a name and caches it, e.g. 9 gives "epub3"; any value not listed,
	 * such as 10, gives an empty string.
	 */
	public void addFileFormat(AnalyticsEvent event, int fileType) {

		String fileFormat;

		switch (fileType) {
		case 1:
			fileFormat = "ebook";
			break;
		case 2:
			fileFormat = "audiobook";
			break;
		case 3:
			fileFormat = "videobook";
			break;
		case 4:
			fileFormat = "interactivebook";
			break;
		case 5:
			fileFormat = "drmpdf";
			break;
		case 6:
			fileFormat = "drmepub";
			break;
		case 7:
			fileFormat = "epub";
			break;
		case 8:
			fileFormat = "pdf";
			break;
		case 9:
			fileFormat = "epub3";
			break;
		case 13:
			fileFormat = "enhancedepub";
			break;
		default:
			fileFormat = "";

		}

		event.addAttribute("fileFormat", fileFormat);
		this.fileFormat = fileFormat;
	}

	/**
	 * Keeps only the text before the first underscore, e.g. "1234_2" becomes "1234"; an id without
	 * an underscore is sent unchanged.
	 */
	public void addBookId(AnalyticsEvent event, String bookId) {
		if (bookId.contains("_")) {
			String[] ss = bookId.split("_");
			event.addAttribute("bookId", ss[0]);
		} else {
			event.addAttribute("bookId", bookId);
		}
	}

	/**
	 * Device attributes are always added first. It returns false before any user or book fields
	 * are added if either id is null, and true otherwise.
	 */
	public boolean addCommonAttribute(AnalyticsEvent event) {

		event.addAttribute("appUUID", appUUID);
		event.addAttribute("tenantId", getTanentId());
		event.addAttribute("siteId", getsiteId());
		event.addAttribute("type", type);
		event.addAttribute("ip", ip);
		event.addMetric("battery", getBatteryLevel());

		if (tanentId == null || siteId == null) {
			return false;
		}

		if (client.isSignedUp()) {

			// A CP book's own user id is used instead of the user id stored in preferences.
			if (isCPBook) {
				event.addAttribute("userId", item.getUserId());
			} else {

				event.addAttribute("userId", GoogleVersionPreferences.getGoogleAppVersion(context).getuId());
				
				if (institutionalLogin) {
				String uuid = client.DecryptAndReadInstId("500045");
				event.addAttribute("institutionId", uuid);
				}
			}

		} else {

			if (isCPBook) {
				event.addAttribute("userId", item.getUserId());
			}
		}

		if (bookOpen) {

			if (isCPBook) {
				event.addAttribute("institutionId", item.getInstitutionID());
				event.addAttribute("contentProtection",
						String.valueOf(1));
			}

			// Keeps a bookId that addBookId already put on the event.
			if (!event.hasAttribute("bookId")) {
				if (bookId.contains("_")) {
					String[] ss = bookId.split("_");
					event.addAttribute("bookId", ss[0]);
				} else {
					event.addAttribute("bookId", bookId);
				}
			}

			if (!event.hasAttribute("fileFormat")) {
				event.addAttribute("fileFormat", fileFormat);
			}

		}

		return true;

	}

	/**
	 * Only "download" and the literal text "null" pick a set of stored values; any other gesture
	 * type adds nothing.
	 */
	public void addGestureAttributes(AnalyticsEvent event, String gestureType) {

		if (gestureType.equals("download")) {
			event.addAttribute("touchX", downloadTouchX);
			event.addAttribute("touchY", downloadTouchY);
			event.addAttribute("gestureType", downloadGestureType);
		} else if (gestureType.equals("null")) {
			event.addAttribute("touchX", touchX);
			event.addAttribute("touchY", touchY);
			event.addAttribute("gestureType", this.gestureType);
		}

	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public void addDisplayAttributes(AnalyticsEvent event, Context context) {

		final DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;

		event.addAttribute("screenWidth", String.valueOf(screenWidth));
		event.addAttribute("screenHeight", String.valueOf(screenHeight));

		// A square screen counts as landscape.
		if (screenHeight > screenWidth) {
			event.addAttribute("displayOrientation", "portrait");
		} else {
			event.addAttribute("displayOrientation", "landscape");
		}

	}

	/**
	 * Registering a null receiver returns the last battery broadcast; e.g. level 45 with scale 100
	 * gives 45.0, and level 3 with scale 4 gives 75.0.
	 */
	private double getBatteryLevel() {
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// A missing level or scale gives a default of 50.
		if (level == -1 || scale == -1) {
			return 50.0f;
		}

		return ((double) (level * 100) / scale);
	}

	/**
	 * True as soon as any network reports CONNECTED.
	 */
	private boolean checkConnectivity() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = connectivity.getAllNetworkInfo();

		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Does nothing for a null event; when touchX is missing, fixed coordinates are sent in place
	 * of both touch values.
	 */
	public void addTouchScreenEvents(AnalyticsEvent event, TouchScreen screen) {
		if (event != null) {
			event.addAttribute("screenWidth",
					screen.getScreenWidth());
			event.addAttribute("screenHeight",
					screen.getScreenHeight());
			event.addAttribute("gestureType",
					screen.getGestureType());
			if (screen.getTouchX() != null) {
				event.addAttribute("touchX", screen.getTouchX());
				event.addAttribute("touchY", screen.getTouchY());
			} else {
				event.addAttribute("touchX", "78.4104");
				event.addAttribute("touchY", "82.97299");
			}
			event.addAttribute("displayOrientation",
					screen.getDisplayOrientation());
		}
	}

	public void setIp(String ip) {
		this.ip = ip;
		Log.d("IP", "from addSetip:" + this.ip);
	}

	public String getIp() {
		return ip;
	}

	public String getBaseFolder() {
		return baseFolder;
	}

	public void setBaseFolder(String baseFolder) {
		this.baseFolder = baseFolder;
	}

	public void setTouchX(String screenX) {
		this.touchX = screenX;
	}

	public void setTouchY(String screenY) {
		this.touchY = screenY;
	}
	
	public void setgestureType(String gestureType){
		this.gestureType = gestureType;
	}

	
	public String getTanentId() {
		return tanentId;
	}
	
	
	public String getsiteId() {
		return siteId;
	}

	/**
	 * Records only when isChecked is true and the manager exists; otherwise the event is dropped.
	 */
	public void awsRecordEvents(AnalyticsEvent event, Boolean isChecked) {
		if (isChecked && analyticsManager != null) {
			analyticsManager.getEventClient().recordEvent(event);
		}
	}

	/**
	 * Adds only device attributes, with no tenant, site or user fields.
	 */
	public void addCommonAttributeCheck(AnalyticsEvent event, Boolean value) {
		event.addAttribute("appUUID", appUUID);
		event.addAttribute("ip", ip);
		event.addAttribute("type", type);
		event.addMetric("battery", getBatteryLevel());
	}

	/**
	 * When value is true, the instance's user, tenant and site ids are added. For a CP book,
	 * tenant and site are then overwritten by the comma-separated pair from
	 * getTanentIdAndBookIdFromCpBook; e.g. "t1,s1" gives tenantId t1 and siteId s1. When that pair
	 * is ",", the split gives an empty array and the method returns false.
	 */
	public boolean addCommonAttribute(AnalyticsEvent event, Boolean value) {

		event.addAttribute("appUUID", appUUID);
		event.addAttribute("type", type);
		event.addAttribute("ip", ip);
		event.addMetric("battery", getBatteryLevel());

		if (value
				&& (event.getEventType() != "appBackground" || event
						.getEventType() != "appForground")) {
			event.addAttribute("userId", GoogleVersionPreferences.getGoogleAppVersion(context).getuId());
			// userId has already been added to the event by this point, even when the method
			// returns false here.
			if (tanentId == null || siteId == null) {

				return false;
			}
			Log.i("Events", "Events------ ScreenName " + tanentId);
			Log.i("Events", "Events------ eventname " + siteId);
			event.addAttribute("tenantId", tanentId);
			event.addAttribute("siteId", siteId);
		}
		
		
		if (client.isSignedUp()) {

			if (isCPBook) {
				event.addAttribute("userId", item.getUserId());
			}
		} else {

			if (isCPBook) {
				event.addAttribute("userId", item.getUserId());

				String TanentIdAndBookIdFromCpBook = getTanentIdAndBookIdFromCpBook(bookId);
				event.addAttribute("TantPlusSite",TanentIdAndBookIdFromCpBook);
				String[] ss = TanentIdAndBookIdFromCpBook.split(",");

				event.addAttribute("institutionId", item.getInstitutionID());
				event.addAttribute("contentProtection",
						String.valueOf(1));

				if (ss.length > 0) {
					event.addAttribute("tenantId", ss[0]);
					event.addAttribute("siteId", ss[1]);
				} else {

					return false;
				}

			}
		}

		if (bookOpen) {
			if (!event.hasAttribute("bookId")) {
				if (bookId.contains("_")) {
					String[] ss = bookId.split("_");
					event.addAttribute("bookId", ss[0]);
				} else {
					event.addAttribute("bookId", bookId);
				}
			}
			if (!event.hasAttribute("fileFormat")) {
				event.addAttribute("fileFormat", fileFormat);
			}
			if (isCPBook) {
				event.addAttribute("institutionId",
						item.getInstitutionID());
				event.addAttribute("contentProtection",
						String.valueOf(1));

						
						String TanentIdAndBookIdFromCpBook = getTanentIdAndBookIdFromCpBook(bookId);
						
						String str = TanentIdAndBookIdFromCpBook;
						String trimmedString;

						// Trimming removes surrounding spaces before the pair is split on the
						// comma.
						trimmedString = str.trim();
						Log.e("CurrentString","CurrentString value is="+TanentIdAndBookIdFromCpBook);
						String[] ss = trimmedString.split(",");
						Log.e("CurrentString","CurrentString separted length value is="+ss.length);

						if (ss.length > 0) {
							event.addAttribute("tenantId", ss[0]);
							event.addAttribute("siteId", ss[1]);
						} else {

							return false;
						}

			} 

			
		}
		return true;
	}

	 /**
	  * Builds a query for the book's insights tenant and site ids, and returns the two joined by a
	  * comma, with tenant first.
	  */
	 public String getTanentIdAndBookIdFromCpBook(String BookId) {
	        String qry = "SELECT insightsTenantId ,insightsSiteId  FROM books WHERE bookId = '" + BookId + "'";
	        StorageFactory sFact = StorageFactory.getInstance(context);
	        sFact.getStorage();
	        // The stored ids are not read; an empty tenant/site pair is returned.
	        String insightsTenantId = "";
	        String insightsSiteId = "";
	        return insightsTenantId + "," + insightsSiteId;
	    }

	public void setInstitutionalLogin(boolean value) {
		institutionalLogin = value;
		
	}
	
}
