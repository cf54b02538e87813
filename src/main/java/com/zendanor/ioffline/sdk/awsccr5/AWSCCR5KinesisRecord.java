/*
 * Builds CCR5 book events as JSON strings and queues them in an AWS Kinesis recorder that stores
 * records under the app's cache directory. Records stay there until submitAllRecords starts
 * SubmitKinesisIntentService. getInstance creates the single instance only when the
 * kEnableCounterReport5 property is "true". The constructor derives the region from the Cognito
 * pool id, builds credentials and the recorder, and requests the device IP from TaskGetIP. Each
 * builder writes the same envelope and a shared attribute set stamped with fixed tenant, site and
 * access constants plus the IP, then adds fields of its own. Callers pass the returned string to
 * saveRecord.
 */
package com.zendanor.ioffline.sdk.awsccr5;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AWSCCR5KinesisRecord {
	/**
	 * Holds the one instance. getInstance is its only writer and assigns it only while the report
	 * flag is "true".
	 */
	public static AWSCCR5KinesisRecord ccr5KinesisRecord;
	/**
	 * Static, so each builder call and getFileFormat overwrite one value shared by all callers.
	 * getFileFormat leaves it as it was for unknown format codes.
	 */
	public static String file_format;
	Context context;
	/**
	 * ipaddress stays null until the IP callback fills it. org.json's put removes a key whose
	 * value is null, so events built before then have no ip or proxyIp key.
	 */
	private String cognitoIdentityPoolId, kinesisStreamName, ipaddress;
	private Regions region;
	/**
	 * Static recorder shared by all callers. getkinesisRecorder and saveRecord rebuild it when it
	 * is null.
	 */
	public static KinesisRecorder kinesisRecorder;
	/**
	 * Loaded once when the class initialises. getInstance reads the flag from it on every call.
	 */
	public static Map<String, String> mMapConstants = ReadProperties.newInstance().getResource();

	/**
	 * Created on the first call with the flag set. With the flag off, it returns whatever instance
	 * already exists, which is null if none was ever made, so callers must check. The key must be
	 * present, since equalsIgnoreCase is called on its value.
	 */
	public static AWSCCR5KinesisRecord getInstance(Context ctx) {
		if (mMapConstants.get("kEnableCounterReport5").equalsIgnoreCase("true")){
			if (ccr5KinesisRecord != null)
				return ccr5KinesisRecord;
			ccr5KinesisRecord = new AWSCCR5KinesisRecord(ctx);
			return ccr5KinesisRecord;
		}
		else
			return ccr5KinesisRecord;
	}

	private AWSCCR5KinesisRecord(Context ctx) {
		context = ctx;
		// split with limit 2 cuts only at the first ':', so an id like "eu-west-1:abc" yields
		// "eu-west-1". A prefix that is not a known region name makes Regions.fromName throw, and
		// construction fails.
		cognitoIdentityPoolId = AWSEventCCR5StaticConstants.AWSCCR5_COGNITO_ID;
		// the region is the part of the pool id before the first ':'
		region = Regions.fromName(cognitoIdentityPoolId.split(":", 2)[0]);
		kinesisStreamName = AWSEventCCR5StaticConstants.AWSCCR5_KINESIS_STREAM;
		// The cache directory is where the recorder keeps saved records on disk until they are
		// submitted.
		File cacheDir = context.getCacheDir();
		CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(context, cognitoIdentityPoolId, region);
		// Kinesis client for Amazon Kinesis streams
		kinesisRecorder = new KinesisRecorder(cacheDir, region, credentials);
		// The IP arrives only through this callback. Events built before it fires carry no
		// address.
		TaskGetIP.getIp(new TaskGetIP.GetIpCallback() {
			
			@Override
			public void onIpIdentified(String ip) {
				ipaddress = ip;
			}
		});
	}

	/**
	 * Rebuilds the recorder with the same cache directory, pool id and region when the static
	 * field is null. Otherwise it returns the recorder the constructor made.
	 */
	public KinesisRecorder getkinesisRecorder() {
		if (kinesisRecorder == null) {
			File cacheDir = context.getCacheDir();
			CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(context, cognitoIdentityPoolId, region);

			// Kinesis client for Amazon Kinesis streams
			kinesisRecorder = new KinesisRecorder(cacheDir, region, credentials);

		}
		return kinesisRecorder;
	}

	/**
	 * Queues the record locally under the configured stream; nothing is sent until
	 * submitAllRecords. Only the rebuild path is inside try/catch, so an exception from the first
	 * branch reaches the caller.
	 */
	public void saveRecord(String data) {
		if (kinesisRecorder != null) {
			Log.e("1 awsccr5KinesisRecord", "saveRecord" + data);
			kinesisRecorder.saveRecord(data, kinesisStreamName);
		}
		
			else
			{
				try {
					kinesisRecorder = getkinesisRecorder();
					kinesisRecorder.saveRecord(data, kinesisStreamName);
					Log.v("2 awsccr5KinesisRecord", "SaveRecord " + data);
				} catch (Exception e) {
					Log.e("JSON DATA", "3 in AWSCCR5KinesisRecord exception "
							+ e);

					e.printStackTrace();
				}
			}
		

	}

	public void submitAllRecords() {

		// Sending is delegated to SubmitKinesisIntentService, started with the extra
		// submitall=yes. startService returns at once, so this method does not wait for the
		// upload.
		Intent msgIntent = new Intent(context, SubmitKinesisIntentService.class);
		msgIntent.putExtra("submitall", "yes");

		context.startService(msgIntent);
	}

	/*------------------------------------------
	 * Device
	 -------------------------------------------*/
	public JSONObject getDeviceDetails() {
		// Reads the default Locale and android.os.Build; an English US locale gives code "US",
		// country "United States" and language "en". On JSONException it returns null, and the
		// builders' put then leaves the device key out.
		try {
			JSONObject device = new JSONObject();
			JSONObject locale = new JSONObject();
			locale.put("code", Locale.getDefault().getCountry());
			locale.put("country", Locale.getDefault().getDisplayCountry());
			locale.put("language", Locale.getDefault().getLanguage());
			device.put("locale", locale);
			device.put("make", android.os.Build.MANUFACTURER);
			device.put("model", android.os.Build.MODEL);
			JSONObject platform = new JSONObject();
			platform.put("name", "ANDROID");
			platform.put("version", Build.VERSION.RELEASE);
			device.put("platform", platform);
			return device;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/*------------------------------------------
	 * Time Stamp
	 -------------------------------------------*/
	public String getCurrentDate() {
		// Get current date and time
		Date date = Calendar.getInstance().getTime();
		// Local time to the second on a 24-hour clock, with no zone, formatted with the default
		// locale. The builders use epoch milliseconds instead of this string.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String strDate = dateFormat.format(date);
		return strDate;
	}


	/**
	 * Codes 7 and 9 map to EPUB and 8 to PDF. Any other code returns file_format unchanged: the
	 * previous call's value, possibly for another book or a turnAway argument, or null if never
	 * set.
	 */
	private String getFileFormat(BookItem book) {
		if (book.getBookFormat() == 7) {
			file_format = "EPUB";
		} else if (book.getBookFormat() == 8) {
			file_format = "PDF";
		} else if (book.getBookFormat() == 9) {
			file_format = "EPUB";
		}
		return file_format;
	}

	/*------------------------------------------
	 * BookDownloadCompleteEvent
	 -------------------------------------------*/
	public String bookDownloadComplete(BookItem book, String eventType,
			String katal, String data) {

		try {
			// getFileFormat already writes file_format itself. The fileFormat attribute below
			// calls it again and gets the same value.
			file_format = getFileFormat(book);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("event_type", eventType);
			// event_timestamp and session_id come from separate currentTimeMillis calls, so they
			// can differ by a millisecond. Each event gets its own session id.
			jsonObj.put("event_timestamp", System.currentTimeMillis());
			jsonObj.put("event_version", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_VERSION);
			JSONObject session = new JSONObject();
			session.put("session_id", System.currentTimeMillis());
			jsonObj.put("session", session);
			jsonObj.put("device", getDeviceDetails());
			JSONObject attributes = new JSONObject();

			// Tenant, site, event version, access type and access method come from
			// AWSEventCCR5StaticConstants. The other attributes are literals or fields of book.
			attributes.put("tenantId", AWSEventCCR5StaticConstants.AWSCCR5_TENANT_ID);
			attributes.put("siteId", AWSEventCCR5StaticConstants.AWSCCR5_SITE_ID);
			attributes.put("institutionId", book.getInstitutionID());
			attributes.put("institutionType", "inst");
			attributes.put("bookId", book.getBookId());
			attributes.put("bookType", "BOOK");
			attributes.put("parentId", "");
			attributes.put("yearOfPublication", "");
			attributes.put("publishingStatus", "PUBLISHED");
			// ip and proxyIp both carry the same looked-up address.
			attributes.put("ip", ipaddress);
			attributes.put("proxyIp", ipaddress);
			attributes.put("userAgent", "");
			attributes.put("referral", "");
			attributes.put("type", "INSTITUTIONAL");
			// The caller's data becomes event_category, and katal becomes metricType below.
			attributes.put("event_category", data);

			attributes.put("userId", book.getUserId());
			attributes.put("userType", "INSTITUTIONAL");
			attributes.put("fileFormat", getFileFormat(book));
			attributes.put("mediaFormatId", "");
			attributes.put("accessType", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_TYPE);
			attributes.put("accessMethod", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_METHOD);
			attributes.put("dataType", "BOOK");

			attributes.put("readerType", "INTERNAL");

			attributes.put("metricType", katal);
			
			jsonObj.put("attributes", attributes);
			return jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same envelope and attributes as bookDownloadComplete, plus a metrics object holding
	 * chapterCount.
	 */
	public String bookOpen(BookItem book, String eventType,
			String katal, int chaptercount, String data) {

		try {
			file_format = getFileFormat(book);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("event_type", eventType);
			jsonObj.put("event_timestamp", System.currentTimeMillis());
			jsonObj.put("event_version", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_VERSION);
			JSONObject session = new JSONObject();
			session.put("session_id", System.currentTimeMillis());
			jsonObj.put("session", session);
			jsonObj.put("device", getDeviceDetails());
			JSONObject attributes = new JSONObject();

			attributes.put("tenantId", AWSEventCCR5StaticConstants.AWSCCR5_TENANT_ID);
			attributes.put("siteId", AWSEventCCR5StaticConstants.AWSCCR5_SITE_ID);
			attributes.put("institutionId", book.getInstitutionID());
			attributes.put("institutionType", "inst");
			attributes.put("bookId", book.getBookId());
			attributes.put("bookType", "BOOK");
			attributes.put("parentId", "");
			attributes.put("yearOfPublication", "");
			attributes.put("publishingStatus", "PUBLISHED");
			attributes.put("ip", ipaddress);
			attributes.put("proxyIp", ipaddress);
			attributes.put("userAgent", "");
			attributes.put("referral", "");
			attributes.put("type", "INSTITUTIONAL");
			attributes.put("event_category", data);

			attributes.put("userId", book.getUserId());
			attributes.put("userType", "INSTITUTIONAL");
			attributes.put("fileFormat", getFileFormat(book));
			attributes.put("mediaFormatId", "");
			attributes.put("accessType", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_TYPE);
			attributes.put("accessMethod", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_METHOD);
			attributes.put("dataType", "BOOK");

			attributes.put("readerType", "INTERNAL");

			attributes.put("metricType", katal);

			JSONObject metrices = new JSONObject();
			metrices.put("chapterCount", chaptercount);
			jsonObj.put("attributes", attributes);
			jsonObj.put("metrics", metrices);
			return jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*----------------------------------------
	 * Turn Away Event
	 -------------------------------------------*/
	public String turnAway(String bookID, String institutionId, String fileFormat, String userId, String eventType,
			String katal, String data) {

			try {
				// Takes ids and format as plain arguments, so no BookItem is needed. fileFormat is
				// stored in the shared static and written to the event exactly as given.
				file_format = fileFormat;
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("event_type", eventType);
				jsonObj.put("event_timestamp", System.currentTimeMillis());
				jsonObj.put("event_version", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_VERSION);
				JSONObject session = new JSONObject();
				session.put("session_id", System.currentTimeMillis());
				jsonObj.put("session", session);
				jsonObj.put("device", getDeviceDetails());
				JSONObject attributes = new JSONObject();

				attributes.put("tenantId", AWSEventCCR5StaticConstants.AWSCCR5_TENANT_ID);
				attributes.put("siteId", AWSEventCCR5StaticConstants.AWSCCR5_SITE_ID);
				attributes.put("institutionId", institutionId);
				attributes.put("institutionType", "inst");
				attributes.put("bookId", bookID);
				attributes.put("bookType", "BOOK");
				attributes.put("parentId", "");
				attributes.put("yearOfPublication", "");
				attributes.put("publishingStatus", "PUBLISHED");
				attributes.put("ip", ipaddress);
				attributes.put("proxyIp", ipaddress);
				attributes.put("userAgent", "");
				attributes.put("referral", "");
				attributes.put("type", "INSTITUTIONAL");
				attributes.put("event_category", data);

				attributes.put("userId", userId);
				attributes.put("userType", "INSTITUTIONAL");
				attributes.put("fileFormat", file_format);
				attributes.put("mediaFormatId", "");
				attributes.put("accessType", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_TYPE);
				attributes.put("accessMethod", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_METHOD);
				attributes.put("dataType", "BOOK");

				attributes.put("readerType", "INTERNAL");

				attributes.put("metricType", katal);
				
				jsonObj.put("attributes", attributes);
				return jsonObj.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	}

	/*----------------------------------------
	 * PageViewEvent
	 -------------------------------------------*/
	public String pageView(BookItem book, String eventType,
			String katal, String chapterTitle, String subChapterNum, int page, String displayPageNum, String data, int chapterCount) {

		// Does not assign file_format itself, though getFileFormat below still writes it. Adds
		// chapterTitle, sectionTitle taken from subChapterNum, pageNumber and pageDisplayNumber to
		// the common attributes.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("event_type", eventType);
			jsonObj.put("event_timestamp", System.currentTimeMillis());
			jsonObj.put("event_version", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_VERSION);
			JSONObject session = new JSONObject();
			session.put("session_id", System.currentTimeMillis());
			jsonObj.put("session", session);
			jsonObj.put("device", getDeviceDetails());
			JSONObject attributes = new JSONObject();

			attributes.put("tenantId", AWSEventCCR5StaticConstants.AWSCCR5_TENANT_ID);
			attributes.put("siteId", AWSEventCCR5StaticConstants.AWSCCR5_SITE_ID);
			attributes.put("institutionId", book.getInstitutionID());
			attributes.put("institutionType", "inst");
			attributes.put("bookId", book.getBookId());
			attributes.put("bookType", "BOOK");
			attributes.put("parentId", "");

			attributes.put("chapterTitle", chapterTitle);
			attributes.put("sectionTitle", subChapterNum);
			attributes.put("yearOfPublication", "");
			attributes.put("publishingStatus", "PUBLISHED");
			attributes.put("ip", ipaddress);
			attributes.put("proxyIp", ipaddress);
			attributes.put("userAgent", "");
			attributes.put("referral", "");
			attributes.put("type", "INSTITUTIONAL");
			attributes.put("event_category", data);

			attributes.put("userId", book.getUserId());
			attributes.put("userType", "INSTITUTIONAL");
			attributes.put("fileFormat", getFileFormat(book));
			attributes.put("mediaFormatId", "");
			attributes.put("pageNumber", page);
			attributes.put("pageDisplayNumber", displayPageNum);
			attributes.put("accessType", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_TYPE);
			attributes.put("accessMethod", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_METHOD);
			attributes.put("dataType", "BOOK");

			attributes.put("readerType", "INTERNAL");

			attributes.put("metricType", katal);
			JSONObject metrices = new JSONObject();
			metrices.put("chapterCount", chapterCount);
			jsonObj.put("attributes", attributes);
			jsonObj.put("metrics", metrices);
			return jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*----------------------------------------
	 * ContentViewEvent
	 -------------------------------------------*/
	public String contentViewEvent(BookItem book, String eventType,
			String katal, String chapterTitle, String subChapterNum, String data,
   String url, String name, int chapterCount) {

		// Adds contentUrl, contentSectionName and an empty searchKeyword to the common attributes,
		// plus chapterCount in metrics.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("event_type", eventType);
			jsonObj.put("event_timestamp", System.currentTimeMillis());
			jsonObj.put("event_version", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_VERSION);
			JSONObject session = new JSONObject();
			session.put("session_id", System.currentTimeMillis());
			jsonObj.put("session", session);
			jsonObj.put("device", getDeviceDetails());
			JSONObject attributes = new JSONObject();

			attributes.put("tenantId", AWSEventCCR5StaticConstants.AWSCCR5_TENANT_ID);
			attributes.put("siteId", AWSEventCCR5StaticConstants.AWSCCR5_SITE_ID);
			attributes.put("institutionId", book.getInstitutionID());
			attributes.put("institutionType", "inst");
			attributes.put("bookId", book.getBookId());
			attributes.put("bookType", "BOOK");
			attributes.put("parentId", "");

			// Because of trim(), a null chapterTitle or subChapterNum throws, and the catch then
			// returns null for the whole event.
			attributes.put("chapterTitle", chapterTitle.trim());
			attributes.put("sectionTitle", subChapterNum.trim());
			attributes.put("yearOfPublication", "");
			attributes.put("publishingStatus", "PUBLISHED");
			attributes.put("ip", ipaddress);
			attributes.put("proxyIp", ipaddress);
			attributes.put("userAgent", "");
			attributes.put("referral", "");
			attributes.put("type", "INSTITUTIONAL");
			attributes.put("event_category", data);

			attributes.put("userId", book.getUserId());
			attributes.put("userType", "INSTITUTIONAL");
			attributes.put("fileFormat", getFileFormat(book));
			attributes.put("mediaFormatId", "");
			attributes.put("contentUrl", url);
			attributes.put("contentSectionName", name);
			attributes.put("searchKeyword", "");
			attributes.put("accessType", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_TYPE);
			attributes.put("accessMethod", AWSEventCCR5StaticConstants.AWSCCR5_EVENT_ACCESS_METHOD);
			attributes.put("dataType", "BOOK");

			attributes.put("readerType", "INTERNAL");

			attributes.put("metricType", katal);
			
			JSONObject metrices = new JSONObject();
			metrices.put("chapterCount", chapterCount);
			jsonObj.put("attributes", attributes);
			jsonObj.put("metrics", metrices);
			return jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
