/*
 * Turns server JSON replies into the app's models: catalog and shelf items, categories, login
 * settings, delete lists, and add/update/delete sets of EPUB and PDF bookmarks, highlights and
 * notes. Most parsers only read their input, but the shelf, institution, article and issue parsers
 * also write through the Storage from StorageFactory, so they need the Context constructor.
 * Selection sync runs in three steps: a public parse*JsonResponse method checks status, error code
 * and data; a records method refills the three shared instance lists; an updateDB method hands
 * those lists to the ServiceClient. Each records call replaces the lists, so they only ever hold
 * the most recent reply.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import android.content.Context;
import android.util.Log;

import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.EpubSelectionMapping;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.JSONMapper;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Key names the EPUB selection sync replies use: status under "status" (JSON_KEY_STATUS2) and
	 * error under "errorCode". The PDF replies read "s" and "e" instead.
	 */
	private static final String JSON_KEY_ERROR_CODE = "errorCode";
	public static final String JSON_KEY_DATA = "data";
	/**
	 * Short status key. It is read by the create-account, categories and PDF notes replies; the
	 * deregister and download URL replies use the same text written inline.
	 */
	public static final String JSON_KEY_STATUS = "s";
	/**
	 * Wrapper key that holds the insert/update/delete records inside data when a PDF sync runs
	 * with the login flag set.
	 */
	public static final String JSON_KEY_RESULT_OFFLINE = "result";
	private static final String JSON_KEY_UID = "uid";
	private static final String JSON_KEY_PASSWORD = "bk";
	 /**
	  * Sentinel passed to optInt and optLong. A serverId that reads back as this value is stored
	  * as 0, and a missing timeStamp becomes the text "-37".
	  */
	 public static final int FALL_BACK_INT_VALUE = -37;
     /**
      * Sentinel default for optString that marks a missing key, compared with equals.
      * updateEpubSelectionCreationDate compares against the same text written out, so the two must
      * stay identical.
      */
     public static final String FALL_BACK_STRING_VALUE = "Null value in Server Response";
	private String myString = "";
	private String JSON_INSIGHTS_TENANTID = "insightsTenantId";
	private String JSON_INSIGHTS_SITEID = "insightsSiteId";
	/**
	 * Both stay null after the no-argument constructor. The shelf, institution, article and issue
	 * parsers and the device-limit branch of parserLoginResponse1 dereference them, so they fail
	 * with NullPointerException on such an instance.
	 */
	private Context mContext;
	private Storage mDBController;
	/**
	 * Insert, delete and update sets of the sync reply being applied. Each records method replaces
	 * all three before parsing, and the updateDB methods read them afterwards.
	 */
	List<EpubSelectionItem> epubSelectionInsertList = null;
	List<EpubSelectionItem> epubSelectionDeleteList = null;
	List<EpubSelectionItem> epubSelectionupdateList = null;
	/**
	 * Last "e" value seen by parseDownloadURL, read back through getDownloadUrlError.
	 */
	private String downloadUrlError;
	
	private static final String JSON_KEY_ACCOUNTSTATUS = "accountstatus";
	private static final String JSON_KEY_TIME_STAMP = "timeStamp";
	private static final String JSON_KEY_ERROR = "e";
	private static final String JSON_KEY_ID = "id";
	private static final String JSON_KEY_INSTITUTION_ID = "institutionId";
	private static final String JSON_KEY_RECORD_INSERT = "insertRecord";
	private static final String JSON_KEY_RECORD_UPDATE = "updateRecord";
	private static final String JSON_KEY_RECORD_DELETE = "deleteRecord";
	
	private static final String JSON_KEY_STATUS2 = "status";
	
	
	/**
	 * Looks up the storage once, so every later parse call on this instance shares it.
	 */
	public JSONParser(Context context) {
		this.mContext = context;
		this.mDBController = StorageFactory.getInstance(mContext).getStorage();
	}
	
	/**
	 * Leaves context and storage unset, which suits only the parsers that touch neither.
	 */
	public JSONParser(){
		
	}
	/**
	 * Fills a new CatalogItem by reflection. For each declared field with a JSONMapper annotation
	 * whose tagName is present in the object, the JSON value is converted by valueType (1 int, 2
	 * double, 0 string, 3 additional-info array) and written into the field. Unannotated fields
	 * and absent keys keep their defaults. Null input, or a class that cannot be instantiated,
	 * gives null. If a field write fails part way, the returned item holds only the fields written
	 * before the failure.
	 */
	public CatalogItem parseEbook(JSONObject jsonObject,boolean isPurchasePending)
			throws JSONException {

		if (jsonObject == null)
			return null;

		Annotation[] annotations;
		CatalogItem catalogItem = null;
		try {
			catalogItem = CatalogItem.class.newInstance();

			Field[] fields = CatalogItem.class.getDeclaredFields();
			int count = fields.length;
			for (int i = 0; i < count; i++) {

				Field field = fields[i];
				annotations = field.getAnnotations();
				// Lifts Java access checks so private fields of CatalogItem can be written;
				// without it setInt and set would throw IllegalAccessException.
				field.setAccessible(true);

				int feildannotatincount = annotations.length;
				for (int j = 0; j < feildannotatincount; j++) {

					Annotation annotation = annotations[j];

					if (annotation instanceof JSONMapper) {

						JSONMapper jsonMapper = (JSONMapper) annotation;
						String jsonKey = jsonMapper.tagName();

						if (jsonObject.has(jsonKey)) {
							
							// int
							if (jsonMapper.valueType() == 1) {
								// A non-numeric value such as "abc" lands in the catch and stores
								// 0. A bad double in the next branch instead escapes to the caller
								// as JSONException.
								int value = 0;
								try {
									value = jsonObject.getInt(jsonKey);
								} catch (Exception e) {
									value = 0;
								}

								field.setInt(catalogItem, value);

							}
							// double
							else if (jsonMapper.valueType() == 2) {
								field.setDouble(catalogItem,
										jsonObject.getDouble(jsonKey));

							 } else if (jsonMapper.valueType() == 0) {
								
								 // Only the published_date tag is reshaped by
								 // convertToOtherformat. Every other string tag is copied as
								 // getString returns it, which is the text "null" for a JSON null.
								 if(jsonKey.equalsIgnoreCase("published_date")) {
									 
									  field.set(catalogItem,  convertToOtherformat(jsonObject.getString(jsonKey)));
								 }else{
								 field.set(catalogItem, jsonObject.getString(jsonKey));
								 }
								 
								 

							}
							
							else if (jsonMapper.valueType() == 3) {
								// Each array element is an object whose keys map to arrays of
								// strings; every key becomes one entry through addAdditionalInfo.
								JSONArray extraInfos = jsonObject.getJSONArray(jsonKey);
								final int length = extraInfos.length();
								for (int index = 0; index < length; index++) {
									JSONObject info = extraInfos.getJSONObject(index);
									Iterator<String> iter = info.keys();
									while (iter.hasNext()) {
										String key = iter.next();
										JSONArray tags = info.getJSONArray(key);
										String value = null;
										int tagslen = tags.length();
										for(int i1=0;i1<tagslen;i1++){
											if(tags !=null)
												value += ",";
											value = tags.getString(i1);
										}
										catalogItem.addAdditionalInfo(key, value);
									}
								}
							}
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return catalogItem;
	}

	/**
	 * Accepts the status under "status" or "s"; under "s" it may be a number or a boolean, with
	 * true read as 1 and false as 0. A status below 1 or equal to 2 throws a BookstoreException
	 * with a fixed message. Any other value builds AuthSettings from data.id, data.accountstatus,
	 * the optional top-level timeStamp and, when data has insightsTenantId, both insights ids.
	 * Every JSON failure is wrapped in BookstoreException, so callers catch one type.
	 */
	public AuthSettings parserLoginResponse(String response)
			throws BookstoreException {
		JSONObject jsonObj = null;
		try {

			debug("AuthSettings Response :-" + response);
			jsonObj = new JSONObject(response);
			int status;
			if (jsonObj.has("status" )) {
				status = jsonObj.getInt("status" );
			} else {
					try {
						status = jsonObj.getInt("s" );
					} catch (Exception e) {
						// Reached when "s" is not numeric. getBoolean then accepts true/false or
						// their text; anything else throws a JSONException that the outer catch
						// wraps.
						status = jsonObj.getBoolean("s") == true ? 1 : 0;
					}
			}
			
			
			String timestamp = null;
			if(jsonObj.has("timeStamp")){
				timestamp = jsonObj.getString("timeStamp");
			}
			
			// Worked cases: status 0 or -1 fails as bad credentials, 2 fails as the device limit,
			// while 1 and 3 both go on to the data parse.
			if (status < 1) 
				throw new BookstoreException("Invalid user credentials");
			else if (status == 2) 
				throw new BookstoreException("Maximum device limit exceeded !");
			
			// getJSONObject throws when data is missing or not an object, so data is never null
			// past this point.
			Object obj = jsonObj.getJSONObject(JSON_KEY_DATA);
			JSONObject data = null;
			if (obj instanceof JSONObject)
				data = (JSONObject) obj;

			AuthSettings authSettings = new AuthSettings();
			
			// id and accountstatus are required; a missing one throws and surfaces as a
			// BookstoreException.
			authSettings.setuId(data.getString(JSON_KEY_ID));
			authSettings.setAccountStatus(data.getString(JSON_KEY_ACCOUNTSTATUS));
			authSettings.setLoginTimeStamp(timestamp);
			// insightsSiteId is read only when the tenant id exists, and is then required as well.
			if(data.has(JSON_INSIGHTS_TENANTID)){
				authSettings.setInsightsTenantId(data.getString(JSON_INSIGHTS_TENANTID));
				authSettings.setInsightsSiteId(data.getString(JSON_INSIGHTS_SITEID));
			}
			return authSettings;

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}

	}
	
	/**
	 * Reads the status only from "s", and it must be numeric. A status below 1 throws with the
	 * server's "e" text as the message. On success only data.uid is copied into the returned
	 * settings.
	 */
	public AuthSettings parserCreateAccountResponse(String response)
			throws BookstoreException {

		JSONObject jsonObj = null;
		try {

			debug("AuthSettings Response :-" + response);
			jsonObj = new JSONObject(response);
			int status = jsonObj.getInt(JSON_KEY_STATUS);

			if (status < 1) {
				// If "e" is absent, getString throws here. That JSONException is caught below and
				// rethrown wrapped, in place of the server message.
				throw new BookstoreException(jsonObj.getString(JSON_KEY_ERROR));
			}

			Object obj = jsonObj.getJSONObject(JSON_KEY_DATA);
			JSONObject data = null;
			if (obj instanceof JSONObject)
				data = (JSONObject) obj;

			AuthSettings authSettings = new AuthSettings();
			authSettings.setuId(data.getString(JSON_KEY_UID));
			return authSettings;

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}
	}
	
	/**
	 * Reads s and timeStamp only to require them; if either is missing, JSONException is thrown
	 * before any category is parsed. Each entry of the data array becomes a Category through
	 * parseCategory, except entries named "Collection" in any letter case.
	 */
	public Categories parseCategories(String json) throws JSONException {
		Categories categories = new Categories();
	
		JSONObject jObject = new JSONObject(json);
		jObject.getInt(JSONParser.JSON_KEY_STATUS);
		jObject.getString(JSON_KEY_TIME_STAMP);
		
		JSONArray data = jObject.getJSONArray(JSONParser.JSON_KEY_DATA);
		int length = 0;
		if (data != null)
			length = data.length();
		for (int i = 0; i < length; i++) {
			JSONObject jObject2 = data.getJSONObject(i);
			String categoryName = jObject2.getString("categoryName");
			if(!categoryName.equalsIgnoreCase("Collection"))
				categories.getCategories().add(parseCategory(jObject2));
		}
		return categories;
	}

	/**
	 * cid, categoryName and parentCategoryId are all required. getString returns "null" for a JSON
	 * null, so a null parent arrives as that text rather than as null.
	 */
	public Category parseCategory(JSONObject jsonObject) throws JSONException {
		String id = jsonObject.getString("cid");
		String name = jsonObject.getString("categoryName");
		String parentId = jsonObject.getString("parentCategoryId");
		Category category = new Category(id, name, parentId);
		return category;
	}

	/**
	 * Downloads the whole body into memory and returns it. A malformed URL gives null, and so does
	 * any IOException, including the one HttpURLConnection raises on reading the body of an error
	 * status. The finally block releases the connection on every path.
	 */
	public byte[] downloadFile(String downloadUrl) {
		URL url = null;

		try {
			url = new URL(downloadUrl);
		} catch (MalformedURLException e) {

			e.printStackTrace();
			return null;
		}

		InputStream fis = null;

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			
			conn.connect();

			fis = conn.getInputStream();

			int i;
			ByteArrayOutputStream fos = new ByteArrayOutputStream();

			// Copies one byte per read call. Everything accumulates in the byte array stream, so
			// the body size is bounded only by memory.
			while ((i = fis.read()) != -1) {
				fos.write(i);
			}
			fos.flush();
			fos.close();
			fis.close();

			byte[] response = fos.toByteArray();

			return response;

		} catch (IOException e) {

			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
	}

	/**
	 * Builds a SyncCatlog from an optional top-level timeStamp, used as the sync anchor, and an
	 * optional data object. Inside data, totalCount must be present as a key but may be JSON null,
	 * which counts as zero. The catalogue array is read only when the count is above zero, and
	 * each entry is parsed by parseEbook.
	 */
	public SyncCatlog parserSyncCatalogue(String json) throws JSONException {

		SyncCatlog syncCatlog = new SyncCatlog();

		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.has("timeStamp"))
			syncCatlog.setSyncAnchor(jsonObj.getString("timeStamp"));

		if (jsonObj.has(JSON_KEY_DATA)) {

			JSONObject data = jsonObj.getJSONObject(JSON_KEY_DATA);

			 String totalCountString = data.getString("totalCount");
			 int totalCount = 0;

			 // getString turns a JSON null into the text "null", which is mapped to 0 here before
			 // getInt could fail on it. Example: totalCount null gives 0 and the catalogue is
			 // skipped even if present; totalCount "3" gives 3.
			 totalCount = (((totalCountString != null) &!("null").equalsIgnoreCase(totalCountString))? (data
			 .getInt("totalCount")):0);

			syncCatlog.setTotalCount(totalCount);
			Log.e("Json", "jsonparser totalcount="+totalCount);
			if (totalCount > 0) {

				JSONArray ebooks = data.getJSONArray("catalogue");
				int length = ebooks.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = ebooks.getJSONObject(i);
					// parseEbook returns null only when CatalogItem cannot be created; in that
					// case a null entry is added to the list.
					CatalogItem ebook = parseEbook(obj,true);
					syncCatlog.getBooklist().add(ebook);
				}
			}
		}
		return syncCatlog;

	}

	/**
	 * data must be a JSON array for any item to be parsed. An object there yields an empty shelf,
	 * while a missing data key makes get throw. Each entry goes through parseBookshlef, which also
	 * writes catalog rows through storage.
	 */
	public Mybookshelf parserMyBookshelf(String json) throws JSONException {

		Mybookshelf myBookshelf = new Mybookshelf();
		JSONObject jsonObj = new JSONObject(json);

		if (jsonObj.has("timeStamp"))
			myBookshelf.setSyncAnchor(jsonObj.getString("timeStamp"));
		if (jsonObj.get(JSON_KEY_DATA) instanceof JSONArray) {
			JSONArray data = jsonObj.getJSONArray(JSON_KEY_DATA);
			if (data != null) {
				int length = data.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = data.getJSONObject(i);
					ShelfItem bookShelfItem = parseBookshlef(obj,false);
					bookShelfItem.setDownloadStatus(7);
					myBookshelf.getBooklist().add(bookShelfItem);
				}
			}
		}
		return myBookshelf;

	}

	/**
	 * Maps one bookshelf entry to a ShelfItem and fills a parallel CatalogItem that is passed to
	 * storage through queryCatalogBookTable. bid, bookname, sortTitleName, both image URLs,
	 * startDate, expiryDate and desc are required and throw JSONException out of the method.
	 * Product type, subscription flag, published date, format, additional info, rating and
	 * categories are each read in their own try, so a missing one leaves only that field unset.
	 */
	private ShelfItem parseBookshlef(JSONObject jsonObject, boolean isPurchasePending)
			throws JSONException {

		if (jsonObject == null)
			return null;
		
		

		ShelfItem shelfItem = new ShelfItem();
		CatalogItem catalogItem = new CatalogItem();
		String id = jsonObject.getString("bid");
		String title = jsonObject.getString("bookname");
		String shortTitle = jsonObject.getString("sortTitleName");
		String thumblnail = jsonObject.getString("mediumImageURL");
		String cover = jsonObject.getString("thumbImageURL");
		catalogItem.setId(id);
		catalogItem.setName(title);
		catalogItem.setShortTitle(shortTitle);
		catalogItem.setMediumImageDownloadURL(thumblnail);
		catalogItem.setThumbImageDownloadURL(cover);
		shelfItem.setName(jsonObject.getString("bookname"));
		shelfItem.setId(jsonObject.getString("bid"));
		shelfItem.setName(jsonObject.getString("bookname"));
		shelfItem.setId(jsonObject.getString("bid"));
		shelfItem.setSubscriptionStartDate(jsonObject.getString("startDate"));
		shelfItem.setSubscriptionEndDate(jsonObject.getString("expiryDate"));
		
		// The server URL comes from stored settings, not from the reply; a null setting leaves the
		// item's URL untouched.
		String url = mDBController.getServerCpUrlSettings("server.url");
		if(url!=null){
			shelfItem.setServerUrl(url);
		}
		
		try{
		// With productType, "ARTICLE" gives item type 20, "E-BOOK" gives 1 and any other text
		// gives 0; the text itself is stored as is. Without it, bookFormat decides: 7 or 8 gives
		// "BOOK" and 1, 20 gives "ARTICLE" and 20, and other formats give 0 with no product type.
		// A missing bookFormat in that branch throws and is only printed, leaving the item type at
		// its default.
		if(jsonObject.has("productType")){
			if(jsonObject.getString("productType").equals("ARTICLE")){
				shelfItem.setItemType(20);
			}else if(jsonObject.getString("productType").equals("E-BOOK")){
				shelfItem.setItemType(1);
			}else{
				shelfItem.setItemType(0);
			}
			shelfItem.setProductType(jsonObject.getString("productType"));
		}else{
				if(jsonObject.getInt("bookFormat")==7||jsonObject.getInt("bookFormat")==8){
					shelfItem.setProductType("BOOK");
					shelfItem.setItemType(1);
				}else if(jsonObject.getInt("bookFormat")==20){
					shelfItem.setProductType("ARTICLE");
					shelfItem.setItemType(20);
					
				}else{
					shelfItem.setItemType(0);
				}
		
		}
			}catch(Exception e){
				e.printStackTrace();
			}
		
		try{
		// A missing flag counts as subscribed ("1") here, whereas the institution, article and
		// issue parsers default to "0".
		if(jsonObject.has("subscribed")){
			shelfItem.setSubscribed(jsonObject.getString("subscribed"));
		}else{
			shelfItem.setSubscribed("1");
		}
		}catch(Exception e){
			e.printStackTrace();
		
		}
		
		try{
				
				// Optional. A missing key or a conversion failure is swallowed and the published
				// date stays unset.
				shelfItem.setPublishedDate(convertToOtherformat(jsonObject.getString("published_date")));
			 }catch(Exception e){
			 
			 }
			
		 try{
		 
		 // bookFormat 13 is recorded as 7 on both items and in the storage call; any other value
		 // is copied through unchanged. If bookFormat is missing or the storage call throws, the
		 // exception is only logged, and whatever was set before the failure remains.
		 if(jsonObject.getInt("bookFormat")==13){
			 shelfItem.setFormat(7);
			 Log.i("JSONParser", "setFormat------");
			 catalogItem.setFormat(7);
			 mDBController.queryCatalogBookTable(85,7,false,id,catalogItem);
		 }else{
		 shelfItem.setFormat(jsonObject.getInt("bookFormat"));
		 int format=jsonObject.getInt("bookFormat");
		 catalogItem.setFormat(format);
		 Log.i("JSONParser", "setFormat------"+format+"book is:"+jsonObject.getString("bookname"));
		 mDBController.queryCatalogBookTable(85,format,false,id,catalogItem);
		 }
		 }catch (Exception e) {
			 Log.i("JSONParser", "Exception------ : "+e.getMessage());
		}
		 
		 
		shelfItem.setShortTitle(jsonObject.getString("sortTitleName"));
		shelfItem.setMediumImageDownloadURL(jsonObject
				.getString("mediumImageURL"));
		shelfItem.setThumbImageDownloadURL(jsonObject
				.getString("thumbImageURL"));
		shelfItem.setDescription(jsonObject.getString("desc"));

		// For each additionalInfo entry, every key is added as additional info. A "By (author)"
		// array is also joined into the "Authors" extra info with a newline after each name, so
		// ["A","B"] gives "A\nB\n". A "File Size" array is concatenated with no separator. A
		// JSONException part way through stops the loop but keeps what was added before it.
		try {
			JSONArray extraInfos = jsonObject
					.getJSONArray("additionalInfo");
			final int length = extraInfos.length();
			for (int index = 0; index < length; index++) {
				JSONObject info = extraInfos.getJSONObject(index);
				Iterator<String> iter = info.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					JSONArray tags = info.getJSONArray(key);
					String value = null;
					int tagslen = tags.length();
					for(int i1=0;i1<tagslen;i1++){
						if(tags !=null)
							value += ",";
						value = tags.getString(i1);
					}
					shelfItem.addAdditionalInfo(key, value);
				}
				if (info.has("By (author)")) {
					JSONArray authors = info.getJSONArray("By (author)");
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < authors.length(); i++) {
						sb.append(authors.getString(i)).append("\n");
					}
					shelfItem.getExtraInfos().put("Authors", sb.toString());
				}
				if(info.has("File Size"))
				{
				      JSONArray authors = info.getJSONArray("File Size");
                      StringBuilder sb = new StringBuilder();
                      for (int i = 0; i < authors.length(); i++) {
                              sb.append(authors.getString(i));
                      }
                    
                      shelfItem.setFileSize(sb.toString());

				
				}

			}

		} catch (JSONException e) {
		}

		try {
			// rating and categories are optional; categories is kept as the raw JSON array text,
			// for example ["x","y"].
			shelfItem.setRating(jsonObject.getInt("rating"));
		} catch (JSONException e) {
		}

		try {
			shelfItem.setCategories(jsonObject.getJSONArray("categories")
					.toString());
		} catch (JSONException e) {
		}

		return shelfItem;

	}

	/**
	 * Returns true when "s" is above 0 and throws otherwise, so callers never see false. Malformed
	 * JSON or a missing "s" is also wrapped in BookstoreException.
	 */
	public boolean parseDeregisterResponse(String response) throws BookstoreException {
		JSONObject jObject;
		try {
			jObject = new JSONObject(response);
		

		int status = jObject.getInt("s");

		if (status <= 0) {
			throw new BookstoreException("Signout Failed");
		}

		return true;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}
	}

	/**
	 * Reads a download URL reply. When "bk" is present and not the text "null", it becomes the
	 * item's encryption key and is persisted through updateBooksTableEnc, even if the status later
	 * marks failure. The "e" value is always stored for getDownloadUrlError, so "e" must be
	 * present or JSONException is thrown.
	 */
	public String parseDownloadURL(String response,Storage database,ShelfItem shelfItem)
			throws JSONException {
		JSONObject jObject = new JSONObject(response);
		int status = jObject.getInt("s");
		
		if(jObject.has("bk")){
			String key = jObject.getString("bk");
			if(key!=null && !(key.equals("null"))){
				
			shelfItem.setEncKey(key);
				
				
				database.updateBooksTableEnc(shelfItem);
				
			}
			
		}
		if(jObject.getString("e")!=null){
			downloadUrlError = jObject.getString("e");
		}
		
		// Example: s 1 returns the data text, while s 0 returns null and leaves the caller to
		// consult getDownloadUrlError.
		return status > 0 ? jObject.getString(JSON_KEY_DATA) : null;

	}

	/**
	 * Holds the value from the most recent parseDownloadURL call on this instance, or null if none
	 * has run.
	 */
	public String getDownloadUrlError() {
		return downloadUrlError;
	}
	
	/**
	 * Success needs status 1 under "status", an errorCode that reads as "null", and an object
	 * under data. optString gives "" for a missing errorCode, so only an explicit JSON null or the
	 * text "null" passes. On success the records are applied through the ServiceClient first, and
	 * only then is the server timestamp saved in the shared static bookmark anchor. A
	 * JSONException from the records therefore leaves the anchor unchanged. iscomingfromlogin is
	 * forwarded as the offline-mode flag.
	 */
	public boolean parseEpubBookmarkJsonResponse(String responseString,boolean iscomingfromlogin,ServiceClient serviceClient,boolean isInstitutional) throws JSONException{
		JSONObject jObject = new JSONObject(responseString);
		int status = jObject.optInt(JSON_KEY_STATUS2);
		String errorCode = jObject.optString(JSON_KEY_ERROR_CODE);
		String serverTimeStamp =jObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);
		 // Only a missing key yields the fallback, because optString already returns numeric
		 // timestamps as text. optLong then also returns the sentinel, so the anchor becomes
		 // "-37".
		 if(serverTimeStamp.equals(FALL_BACK_STRING_VALUE)){
			 try{
			 //try to get as a timeStamp
			 long newTimeStamp =jObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE);
			 serverTimeStamp=Long.toString(newTimeStamp);
			 }catch (Exception e) {
			
			}
		 }
		
		boolean isResultSuccess = false;
		if(status==1 && errorCode.equals("null") && jObject.opt(JSON_KEY_DATA) instanceof JSONObject){
			parseEPubBookmarkRecordsFromJsonArray(jObject.optJSONObject(JSON_KEY_DATA),iscomingfromlogin,serviceClient,isInstitutional);
			EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP=serverTimeStamp;
			isResultSuccess=true;
			
		
			
		}
		
		return isResultSuccess;
	}
	
	/**
	 * Same checks and timestamp handling as the bookmark reply, but the records go through the
	 * highlight parser and the timestamp lands in the static highlight anchor.
	 */
	public boolean parseEpubHighlightsJsonResponse(String responseString,boolean iscomingfromlogin,ServiceClient serviceClient,boolean isInstitutional) throws JSONException{
		JSONObject jObject = new JSONObject(responseString);
		int status = jObject.optInt(JSON_KEY_STATUS2);
		String errorCode = jObject.optString(JSON_KEY_ERROR_CODE);
		String serverTimeStamp =jObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);
		 if(serverTimeStamp.equals(FALL_BACK_STRING_VALUE)){
			 try{
			 //try to get as a timeStamp
			 long newTimeStamp =jObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE);
			 serverTimeStamp=Long.toString(newTimeStamp);
			 }catch (Exception e) {
			
			}
		 }
		
		boolean isResultSuccess = false;
		if(status==1 && errorCode.equals("null") && jObject.opt(JSON_KEY_DATA) instanceof JSONObject){
			parseEpubHighlightsRecordsFromJsonArray(jObject.optJSONObject(JSON_KEY_DATA),iscomingfromlogin,serviceClient,isInstitutional);
			EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP=serverTimeStamp;
			isResultSuccess=true;
			
		
			
		}
		
		return isResultSuccess;
	}
	
	/**
	 * Refills the three shared lists from insertRecord, updateRecord and deleteRecord, each read
	 * only when present and not JSON null, then applies them. A section holding something other
	 * than an array makes getJSONArray throw, which leaves the earlier lists filled but applies
	 * nothing.
	 */
	private void parseEPubBookmarkRecordsFromJsonArray(JSONObject jObject,boolean isCommingFromOfflineMode,ServiceClient serviceClient,boolean isInstitutional) throws JSONException{
		
		epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
		epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
		epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
		boolean isInsertPresent = jObject.has(JSON_KEY_RECORD_INSERT);
		boolean isUpdatePresent = jObject.has(JSON_KEY_RECORD_UPDATE);
		boolean isDeletePresent = jObject.has(JSON_KEY_RECORD_DELETE);
		// Every record is parsed the same way whatever its section; only the list it lands in
		// decides whether it is added, updated or deleted.
		if(isInsertPresent && !(jObject.optString(JSON_KEY_RECORD_INSERT).equals("null"))){
			JSONArray insertRecords = jObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			int insertRecordCount = insertRecords.length();
			for(int i=0;i<insertRecordCount;i++){
				EpubSelectionItem bookmarkItem = parseEpubBookmarkItem(insertRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionInsertList.add(bookmarkItem);
			}
		}
		// optString gives "null" when the server sends JSON null. getJSONArray would throw on
		// that, so the update array, like the insert array above, is read only when it is real.
		if(isUpdatePresent && !(jObject.optString(JSON_KEY_RECORD_UPDATE).equals("null"))){
			JSONArray updateRecords = jObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int updateRecordCount = updateRecords.length();
			for(int i=0;i<updateRecordCount;i++){
				EpubSelectionItem bookmarkItem = parseEpubBookmarkItem(updateRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionupdateList.add(bookmarkItem);
			}
		}
		if(isDeletePresent && !(jObject.optString(JSON_KEY_RECORD_DELETE).equals("null"))){
			JSONArray deleteRecords = jObject.getJSONArray(JSON_KEY_RECORD_DELETE);
			int deleteRecordCount = deleteRecords.length();
			for(int i=0;i<deleteRecordCount;i++){
				EpubSelectionItem bookmarkItem = parseEpubBookmarkItem(deleteRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionDeleteList.add(bookmarkItem);
			}
		}
		updateDBForBookmarks(serviceClient,isCommingFromOfflineMode);
		
	}
	
	/**
	 * The offline flag routes to updateOfflineBookmarksSelection. Otherwise inserts are added
	 * first, then updates and deletes are applied, in that order, through the sync calls.
	 */
	private void updateDBForBookmarks(ServiceClient serviceClient,boolean isCommingFromOfflineMode){
		if(isCommingFromOfflineMode){
			updateOfflineBookmarksSelection(serviceClient);
		}else{
			serviceClient.addEpubSelectionsViaSync(epubSelectionInsertList);
			serviceClient.updateEpubSelectionViaSync(epubSelectionupdateList);
			serviceClient.deleteEpubSelectionViaSync(epubSelectionDeleteList);
		}
	}
	
	/**
	 * The online path runs updatePageTagId straight after the add, because it looks up the
	 * inserted rows in storage; it must stay after addEpubSelectionsViaSync.
	 */
	private void updateDBForHighlights(ServiceClient serviceClient,boolean isCommingFromOfflineMode){
		
		
		if(isCommingFromOfflineMode){
			updateOfflineHighlightsSelection(serviceClient);
			
		}else{
			serviceClient.addEpubSelectionsViaSync(epubSelectionInsertList);
			updatePageTagId(serviceClient, epubSelectionInsertList);
			serviceClient.updateEpubSelectionViaSync(epubSelectionupdateList);
			serviceClient.deleteEpubSelectionViaSync(epubSelectionDeleteList);
		}
	}
	
	/**
	 * Inserted records are passed to updateEpubSelections instead of addEpubSelectionsViaSync;
	 * updates and deletes use the same calls as the online path.
	 */
	private void updateOfflineBookmarksSelection(ServiceClient serviceClient){
		serviceClient.updateEpubSelections(epubSelectionInsertList);
		serviceClient.updateEpubSelectionViaSync(epubSelectionupdateList);
		serviceClient.deleteEpubSelectionViaSync(epubSelectionDeleteList);
	}
	
	/**
	 * The body matches updateOfflineBookmarksSelection call for call.
	 */
	private void updateOfflineHighlightsSelection(ServiceClient serviceClient){
		serviceClient.updateEpubSelections(epubSelectionInsertList);
		serviceClient.updateEpubSelectionViaSync(epubSelectionupdateList);
		serviceClient.deleteEpubSelectionViaSync(epubSelectionDeleteList);
	}
	
	/**
	 * Builds a bookmark selection: status 1, marked updated, selection type 3, range from
	 * actBookmark, and book id from damsId with "_7" appended for institutional books ("123"
	 * becomes "123_7"). A missing title or text becomes null rather than the fallback text. Online
	 * replies get the creation date converted to epoch milliseconds. Offline replies keep the
	 * server text and, when offlineId is present, use it as the local selection id, which must
	 * then be an integer or Integer.parseInt throws.
	 */
	private EpubSelectionItem parseEpubBookmarkItem(JSONObject epubSelectionJsonObject,boolean iscommingfromOfflineMode,boolean isInstitutional){
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
		String serverId =epubSelectionJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		 // When serverId is present as a string it must be numeric, otherwise Integer.parseInt
		 // throws an unchecked NumberFormatException out of the whole parse. The else branch runs
		 // only when the key is absent or null, so it always stores 0.
		 if(!serverId.equals(FALL_BACK_STRING_VALUE) && !serverId.equals("null")){
		 epubSelectionItem.setServerId(Integer.parseInt(serverId));
		 
		}else{
		 int newTimeStamp =epubSelectionJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);
		 epubSelectionItem.setServerId(newTimeStamp == FALL_BACK_INT_VALUE ? 0 : newTimeStamp);
		 }
		
		
		String offlineId =epubSelectionJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		String createdDate =epubSelectionJsonObject.optString("createdDate", FALL_BACK_STRING_VALUE);
		String highlightValue =epubSelectionJsonObject.optString("highlightValue", FALL_BACK_STRING_VALUE);
		String highlightText =epubSelectionJsonObject.optString("highlightText", FALL_BACK_STRING_VALUE);
		String status =epubSelectionJsonObject.optString("status", FALL_BACK_STRING_VALUE);
		String opfId =epubSelectionJsonObject.optString("opfId", FALL_BACK_STRING_VALUE);
		String damsId =epubSelectionJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle =epubSelectionJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String actBookmark =epubSelectionJsonObject.optString("actBookmark", FALL_BACK_STRING_VALUE);
		
		epubSelectionItem.setSelectionRange(actBookmark);
		
		
		
		epubSelectionItem.setStatus(1);
		epubSelectionItem.setUpdated(true);
		epubSelectionItem.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE)?null:selectionTitle);
		// The page display number copies the selection title, and only for offline-mode replies.
		if(!selectionTitle.equals(FALL_BACK_STRING_VALUE) && iscommingfromOfflineMode)
			epubSelectionItem.setPageDisplayNo(selectionTitle.equals(FALL_BACK_STRING_VALUE)?null:selectionTitle);
		epubSelectionItem.setOpfId(opfId);
		epubSelectionItem.setBookId(isInstitutional?damsId+"_7":damsId);
		epubSelectionItem.setSelectionType(3);
		// updateEpubSelectionCreationDate never throws and falls back to the current time, so a
		// bad date in an online reply still yields an item.
		epubSelectionItem.setSelectionCreationDate(iscommingfromOfflineMode?createdDate:updateEpubSelectionCreationDate(createdDate));
		epubSelectionItem.setSelectionDisplayText(highlightText.equals(FALL_BACK_STRING_VALUE)?null:highlightText);
		
		if(!offlineId.equals(FALL_BACK_STRING_VALUE) && iscommingfromOfflineMode){
			epubSelectionItem.setSelectionId(Integer.parseInt(offlineId));
		}
		
		return epubSelectionItem;
		
	}
	/**
	 * Same shape as the bookmark records method, but each record goes through
	 * parseEpubHighliteItem and the lists are applied by updateDBForHighlights. It is public, so a
	 * caller can apply a data object directly without the status checks in
	 * parseEpubHighlightsJsonResponse.
	 */
	public void parseEpubHighlightsRecordsFromJsonArray(JSONObject jObject,boolean isCommingFromOfflineMode,ServiceClient serviceClient,boolean isInstitutional) throws JSONException{
		
		epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
		epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
		epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
		boolean isInsertPresent = jObject.has(JSON_KEY_RECORD_INSERT);
		boolean isUpdatePresent = jObject.has(JSON_KEY_RECORD_UPDATE);
		boolean isDeletePresent = jObject.has(JSON_KEY_RECORD_DELETE);
		if(isInsertPresent && !(jObject.optString(JSON_KEY_RECORD_INSERT).equals("null"))){
			JSONArray insertRecords = jObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			int insertRecordCount = insertRecords.length();
			for(int i=0;i<insertRecordCount;i++){
				EpubSelectionItem highlighItem = parseEpubHighliteItem(insertRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionInsertList.add(highlighItem);
			}
		}
		if(isUpdatePresent && !(jObject.optString(JSON_KEY_RECORD_UPDATE).equals("null"))){
			JSONArray updateRecords = jObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int updateRecordCount = updateRecords.length();
			for(int i=0;i<updateRecordCount;i++){
				EpubSelectionItem highlighItem = parseEpubHighliteItem(updateRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionupdateList.add(highlighItem);
			}
		}
		if(isDeletePresent && !(jObject.optString(JSON_KEY_RECORD_DELETE).equals("null"))){
			JSONArray deleteRecords = jObject.getJSONArray(JSON_KEY_RECORD_DELETE);
			int deleteRecordCount = deleteRecords.length();
			for(int i=0;i<deleteRecordCount;i++){
				EpubSelectionItem highlighItem = parseEpubHighliteItem(deleteRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionDeleteList.add(highlighItem);
			}
		}
		updateDBForHighlights(serviceClient,isCommingFromOfflineMode);
		
	}
		

	/**
	 * Builds a highlight, note or other selection from one record. The range is set first from
	 * actBookmark and then replaced by highlightValue, so the final range is highlightValue, or
	 * null when it is absent. Color, title, text and note text become null when missing. The book
	 * id gets "_7" for institutional books, and creation date and offline id follow the same rules
	 * as bookmarks.
	 */
	public EpubSelectionItem parseEpubHighliteItem(JSONObject epubSelectionJsonObject,boolean iscommingfromOfflineMode,boolean isInstitutional){
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
	
		
		 String serverId =epubSelectionJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		 if(!serverId.equals(FALL_BACK_STRING_VALUE) && !serverId.equals("null")){
		 epubSelectionItem.setServerId(Integer.parseInt(serverId));
		 
		}else{
		 int newTimeStamp =epubSelectionJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);
		 epubSelectionItem.setServerId(newTimeStamp == FALL_BACK_INT_VALUE ? 0 : newTimeStamp);
		 
		}
		 
		 
		 
		 
		String offlineId =epubSelectionJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		String createdDate =epubSelectionJsonObject.optString("createdDate", FALL_BACK_STRING_VALUE);
		String highlightValue =epubSelectionJsonObject.optString("highlightValue", FALL_BACK_STRING_VALUE);
		String highlightText =epubSelectionJsonObject.optString("highlightText", FALL_BACK_STRING_VALUE);
		String status =epubSelectionJsonObject.optString("status", FALL_BACK_STRING_VALUE);
		String opfId =epubSelectionJsonObject.optString("opfId", FALL_BACK_STRING_VALUE);
		String damsId =epubSelectionJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle =epubSelectionJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String actBookmark =epubSelectionJsonObject.optString("actBookmark", FALL_BACK_STRING_VALUE);
		String colorCode =epubSelectionJsonObject.optString(EpubSelectionMapping.COLOR_CODE, FALL_BACK_STRING_VALUE);
		String type =epubSelectionJsonObject.optString("type", FALL_BACK_STRING_VALUE);
		String noteText =epubSelectionJsonObject.optString("noteText", FALL_BACK_STRING_VALUE);
		epubSelectionItem.setSelectionRange(actBookmark);
		
		epubSelectionItem.setStatus(1);
		epubSelectionItem.setUpdated(true);
		epubSelectionItem.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE)?null:selectionTitle);
		epubSelectionItem.setOpfId(opfId);
		epubSelectionItem.setBookId(isInstitutional?damsId+"_7" :damsId);
		epubSelectionItem.setSelectionColor(colorCode.equals(FALL_BACK_STRING_VALUE)?null:colorCode);
		epubSelectionItem.setSelectionRange(highlightValue.equals(FALL_BACK_STRING_VALUE)?null:highlightValue);
		
		// type is trimmed before matching: "H" gives 1, " N " gives 2 and "SB" gives 4; any other
		// text, or a missing key, gives 0.
		if(!type.equals(FALL_BACK_STRING_VALUE)){
			if((type.trim()).equals("H")){
				epubSelectionItem.setSelectionType(1);
			}else if((type.trim()).equals("N")){
				epubSelectionItem.setSelectionType(2);
			}else if((type.trim()).equals("SB")){
				epubSelectionItem.setSelectionType(4);
			}else{
				epubSelectionItem.setSelectionType(0);
			}
		}else{
			epubSelectionItem.setSelectionType(0);
		}
		epubSelectionItem.setSelectionCreationDate(iscommingfromOfflineMode?createdDate:updateEpubSelectionCreationDate(createdDate));
		epubSelectionItem.setSelectionDisplayText(highlightText.equals(FALL_BACK_STRING_VALUE)?null:highlightText);
		if(!offlineId.equals(FALL_BACK_STRING_VALUE) && iscommingfromOfflineMode)
		epubSelectionItem.setSelectionId(Integer.parseInt(offlineId));
		
		epubSelectionItem.setSelectionNotes(noteText.equals(FALL_BACK_STRING_VALUE)?null:noteText);
		
		return epubSelectionItem;
		
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
	 * milliseconds as decimal text. The fallback text, or any failure caught below, is replaced by
	 * the current time, so the result is always a number string.
	 */
	private String updateEpubSelectionCreationDate(String creationDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date convertedDate;
		try {
			if(creationDate.equals("Null value in Server Response")){
				convertedDate = new Date();
				Log.e("date", "new date bcz of null value "+convertedDate.getTime());
			}
			else
				convertedDate = dateFormat.parse(creationDate);
		} catch (Exception e) {
			convertedDate = new Date();
			e.printStackTrace();
		}
		return convertedDate.getTime()+"";
	}
	
	
	/**
	 * Parses a date-only "yyyy-MM-dd" text in the default time zone into epoch milliseconds as
	 * text; input that does not parse gives the current time instead.
	 */
	public String convertTotimestamp(String createdDate){
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        Date convertedDate;
	        try {
	            convertedDate = dateFormat.parse(createdDate);
	        } catch (ParseException e) {
	            convertedDate = new Date();
	            e.printStackTrace();
	        }
	        return convertedDate.getTime() + "";
	    }
	
	/**
	 * Reformats a slash-separated date into a dash-separated one using the two patterns below.
	 * Text the first pattern cannot parse is returned unchanged, so callers may receive either
	 * form. SimpleDateFormat.parse stops where its pattern ends, so trailing text after a matching
	 * prefix is ignored.
	 */
	public String convertToOtherformat(String createdDate){
		 SimpleDateFormat dateFormat = new SimpleDateFormat("mm/dd/yyyy");
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
	        Date convertedDate = null;
	        try {
	            convertedDate = dateFormat.parse(createdDate);
	        } catch (ParseException e) {
	            
	            e.printStackTrace();
	            return createdDate;
	        }
	        return sdf.format(convertedDate);
	    }
	
	/**
	 * For each inserted selection, re-reads the stored row by selection and type, sets its page
	 * tag to "dt" plus the stored selection id (id 42 gives "dt42"), and writes it back.
	 * Selections not found in storage are skipped, and a null list does nothing.
	 */
	private void updatePageTagId(ServiceClient serviceClient,List<EpubSelectionItem> epubSelections){
		if(epubSelections!=null){
			for (int i = 0; i < epubSelections.size(); i++) {
				EpubSelectionItem selectionItem = epubSelections.get(i) ;
				EpubSelectionItem epubSelectionItem = serviceClient.getEpubItemFromTableForSync(selectionItem, selectionItem.getSelectionType());
				if(epubSelectionItem!=null){
					epubSelectionItem.setPageTag("dt"+epubSelectionItem.getSelectionId());
					serviceClient.updateEpubSelection(epubSelectionItem);
				}
			}
		}
		
	}
	/**
	 * Parses a PDF notes reply: status from "s" and error from "e". Success needs status 1, error
	 * text "null" and an object under data. With the login flag the records sit under data.result.
	 * A missing result is only logged, yet it still counts as success and moves the static
	 * highlight anchor, which PDF notes share with EPUB highlights.
	 */
	public boolean parsePdfNotesJsonResponse(String responseString,boolean iscomingfromlogin,ServiceClient serviceClient,boolean isInstitutional) throws JSONException{
		JSONObject jObject = new JSONObject(responseString);
		int status = jObject.optInt(JSON_KEY_STATUS);
		String errorCode = jObject.optString("e");
		String serverTimeStamp =jObject.optString("timeStamp", FALL_BACK_STRING_VALUE);
		 if(serverTimeStamp.equals(FALL_BACK_STRING_VALUE)){
			 try{
			 //try to get as a timeStamp
			 long newTimeStamp =jObject.optLong("timeStamp", FALL_BACK_INT_VALUE);
			 serverTimeStamp=Long.toString(newTimeStamp);
			 }catch (Exception e) {
			
			}
		 }
		 Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: response = "+jObject
					+ "status =  "+status+" errorCode = "+errorCode +" timeStamp = "+serverTimeStamp);
		
		boolean isResultSuccess = false;
		if(status==1 && errorCode.equals("null") && jObject.opt(JSON_KEY_DATA) instanceof JSONObject){
			JSONObject jsonData = jObject.optJSONObject(JSON_KEY_DATA);
			if(iscomingfromlogin){
				JSONObject  resultJsonObject = jsonData.optJSONObject(JSON_KEY_RESULT_OFFLINE);
				if(resultJsonObject!=null){
					PdfparseNotesRecordsFromJsonArray(resultJsonObject,iscomingfromlogin,serviceClient,isInstitutional);
				}else{
					Log.d("NewMethod", "parsePdfNotesJsonResponse result is null");
				}
			}else{
				PdfparseNotesRecordsFromJsonArray(jsonData,iscomingfromlogin,serviceClient,isInstitutional);
			}
			
			EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP=serverTimeStamp;
			isResultSuccess=true;
		}
		 Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: result = "+isResultSuccess);
		
		return isResultSuccess;
	}	
	/**
	 * Same three-section parse as the other records methods; each record is built by
	 * parsePdfNotesItem and the lists are applied through updateDBForPdfNotes.
	 */
	public void PdfparseNotesRecordsFromJsonArray(JSONObject jObject,boolean isCommingFromOfflineMode,ServiceClient serviceClient,boolean isInstitutional) throws JSONException{
		
		epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
		epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
		epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
		boolean isInsertPresent = jObject.has(JSON_KEY_RECORD_INSERT);
		boolean isUpdatePresent = jObject.has(JSON_KEY_RECORD_UPDATE);
		boolean isDeletePresent = jObject.has(JSON_KEY_RECORD_DELETE);
		if(isInsertPresent && !(jObject.optString(JSON_KEY_RECORD_INSERT).equals("null"))){
			JSONArray insertRecords = jObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			int insertRecordCount = insertRecords.length();
			for(int i=0;i<insertRecordCount;i++){
				EpubSelectionItem notesItem = parsePdfNotesItem(insertRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionInsertList.add(notesItem);
			}
		}
		if(isUpdatePresent && !(jObject.optString(JSON_KEY_RECORD_UPDATE).equals("null"))){
			JSONArray updateRecords = jObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int updateRecordCount = updateRecords.length();
			for(int i=0;i<updateRecordCount;i++){
				EpubSelectionItem notesItem = parsePdfNotesItem(updateRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionupdateList.add(notesItem);
			}
		}
		if(isDeletePresent && !(jObject.optString(JSON_KEY_RECORD_DELETE).equals("null"))){
			JSONArray deleteRecords = jObject.getJSONArray(JSON_KEY_RECORD_DELETE);
			int deleteRecordCount = deleteRecords.length();
			for(int i=0;i<deleteRecordCount;i++){
				EpubSelectionItem notesItem = parsePdfNotesItem(deleteRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionDeleteList.add(notesItem);
			}
		}
		updateDBForPdfNotes(serviceClient,isCommingFromOfflineMode);
		
	}
	/**
	 * Online inserts go through addPdfNotesViaSync. Offline replies share
	 * updateOfflinePdfSelection with PDF bookmarks.
	 */
	private void updateDBForPdfNotes(ServiceClient serviceClient,boolean isCommingFromOfflineMode){
		if(isCommingFromOfflineMode){
			updateOfflinePdfSelection(serviceClient);
		}else{
			serviceClient.addPdfNotesViaSync(epubSelectionInsertList);
			serviceClient.updateEpubSelectionViaSync(epubSelectionupdateList);
			serviceClient.deleteEpubSelectionViaSync(epubSelectionDeleteList);
		}
	}
	
	/**
	 * Builds a PDF note: selection type 2, range from the coordinates and page size, book id
	 * suffixed "_8" for institutional books, and page number from notePageNumber. Unlike the other
	 * item parsers, it reads the creation date key in lower case, "createddate".
	 */
	public EpubSelectionItem parsePdfNotesItem(JSONObject epubSelectionJsonObject,boolean iscommingfromOfflineMode,boolean isInstitutional){
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
		String serverId =epubSelectionJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		 if(!serverId.equals(FALL_BACK_STRING_VALUE) && !serverId.equals("null")){
		 epubSelectionItem.setServerId(Integer.parseInt(serverId));
		 
		}else{
		 int newTimeStamp =epubSelectionJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);
		 epubSelectionItem.setServerId(newTimeStamp == FALL_BACK_INT_VALUE ? 0 : newTimeStamp);
		
		 }
		 
		String offlineId =epubSelectionJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		// An offlineId of "0" gets a fresh millisecond timestamp as the PDF selection id; any
		// other value, including the fallback text, is used directly. For offline replies the
		// check near the end restores offlineId, so "0" stays "0" there and only online replies
		// get the timestamp.
		if(offlineId != null && (offlineId.equals("0")) || offlineId == "0"){
					epubSelectionItem.setPdfSelectionId(todaysDateString());
				}else{
					epubSelectionItem.setPdfSelectionId(offlineId);
				}
		
		
		String createdDate =epubSelectionJsonObject.optString("createddate", FALL_BACK_STRING_VALUE);
		String damsId =epubSelectionJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle =epubSelectionJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String noteXcoordinate =epubSelectionJsonObject.optString("noteXcoordinate", FALL_BACK_STRING_VALUE);
		String noteYcoordinate =epubSelectionJsonObject.optString("noteYcoordinate", FALL_BACK_STRING_VALUE);
		String notePageHeight =epubSelectionJsonObject.optString("notePageWidth", FALL_BACK_STRING_VALUE);
		String noteDescription =epubSelectionJsonObject.optString("noteDescription", FALL_BACK_STRING_VALUE);
		
		
		
		epubSelectionItem.setSelectionType(2);
		// notePageWidth holds one or two comma-separated numbers. Example: x "10", y "20" and
		// width "300, 400" give range "10,20,300,400", while width "300" gives "10,20,300,200".
		// Three or more parts leave the range unset.
		String[] pageinfo=notePageHeight.split(",");
		if(pageinfo.length == 1){
			
			epubSelectionItem.setSelectionRange(noteXcoordinate+","+noteYcoordinate+","+(pageinfo[0]).trim()+","+"200");
		}else if(pageinfo.length==2){
			
			epubSelectionItem.setSelectionRange(noteXcoordinate+","+noteYcoordinate+","+(pageinfo[0]).trim()+","+(pageinfo[1]).trim());
		}
		
		String notePageNumber =epubSelectionJsonObject.optString("notePageNumber", FALL_BACK_STRING_VALUE);
		
		epubSelectionItem.setStatus(1);
		epubSelectionItem.setUpdated(true);
		epubSelectionItem.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE)?null:selectionTitle);
		epubSelectionItem.setBookId(isInstitutional? damsId+"_8" : damsId);
		epubSelectionItem.setSelectionDisplayText(noteDescription.equals(FALL_BACK_STRING_VALUE)?null:noteDescription);
		if(!offlineId.equals(FALL_BACK_STRING_VALUE) && iscommingfromOfflineMode)
		epubSelectionItem.setPdfSelectionId(offlineId);
		Log.e("creationDate", " creationDate "+createdDate);
		epubSelectionItem.setSelectionCreationDate(iscommingfromOfflineMode?createdDate:updateEpubSelectionCreationDate(createdDate));
		// parseFloat runs before any setter, so a non-numeric page such as "iv" ends with page 0
		// and sets neither the tag nor the display number. "12" sets page 12.0, with tag and
		// display number "12".
		if(!notePageNumber.equals(FALL_BACK_STRING_VALUE)){
			try {
				
			epubSelectionItem.setPage(Float.parseFloat(notePageNumber));
			epubSelectionItem.setPageTag(notePageNumber);
			epubSelectionItem.setPageDisplayNo(notePageNumber);
			
			}catch(NumberFormatException e){
				epubSelectionItem.setPage(Float.parseFloat(String.valueOf(0)));
			}
			
			
		}
		
		return epubSelectionItem;
	}
	
	/**
	 * Parses a PDF bookmark reply: status from "s" and error from "e". Success needs status 1,
	 * error text "null" and an object under data; a non-object data with a good status returns
	 * false. With the login flag the records come from data.result, and a missing result still
	 * counts as success. On success the static bookmark anchor takes the server timestamp.
	 */
	public boolean parsePdfBookmarkJsonResponse(String responseString,boolean iscomingfromlogin,ServiceClient serviceClient,boolean isInstitutional) throws JSONException{
		JSONObject jObject = new JSONObject(responseString);
		int status = jObject.optInt("s");
		String errorCode = jObject.optString("e");
		String serverTimeStamp =jObject.optString("timeStamp", FALL_BACK_STRING_VALUE);
		 if(serverTimeStamp.equals(FALL_BACK_STRING_VALUE)){
			 try{
			 //try to get as a timeStamp
			 long newTimeStamp =jObject.optLong("timeStamp", FALL_BACK_INT_VALUE);
			 serverTimeStamp=Long.toString(newTimeStamp);
			 }catch (Exception e) {
			
			}
		 }
		 Log.d("PDFSync", "Epubselectionparser boomarks : response = "+jObject
					+ " status = "+status+" errorCode = "+errorCode +" timeStamp = "+serverTimeStamp);
		
		boolean isResultSuccess = false;
		Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = "+status+" errorCode = "+errorCode);
		if(status==1 && errorCode.equals("null")){
			Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = "+status);
			if(jObject.opt(JSON_KEY_DATA) instanceof JSONObject){
				JSONObject jsonData = jObject.optJSONObject(JSON_KEY_DATA);
				if(iscomingfromlogin){
					JSONObject  resultJsonObject = jsonData.optJSONObject(JSON_KEY_RESULT_OFFLINE);
					Log.d("PDFSYNC", "parsePdfBookmarkJsonResponse resultJsonObject :" +String.valueOf(resultJsonObject) );
					if(resultJsonObject!=null){
						parsePdfBookmarkRecordsFromJsonArray(resultJsonObject,iscomingfromlogin,serviceClient,isInstitutional);
					}else{
						Log.d("PDFSYNC", "parsePdfBookmarkJsonResponse result is null");
					}
				}else{
					parsePdfBookmarkRecordsFromJsonArray(jsonData,iscomingfromlogin,serviceClient,isInstitutional);
				}
				
				EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP=serverTimeStamp;
				isResultSuccess=true;
			}
				
		}
		Log.d("PDFSync", "Epubselectionparser bookmarks : not null errorcode : result = "+isResultSuccess);
		
		return isResultSuccess;
	}
	
	
	
	/**
	 * Same three-section parse; each record is built by parsePdfBookmarkItem and the lists are
	 * applied through updateDBForPdfBookmarks.
	 */
	private void parsePdfBookmarkRecordsFromJsonArray(JSONObject jObject,boolean isCommingFromOfflineMode,ServiceClient serviceClient,boolean isInstitutional) throws JSONException{
		
		epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
		epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
		epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
		boolean isInsertPresent = jObject.has(JSON_KEY_RECORD_INSERT);
		boolean isUpdatePresent = jObject.has(JSON_KEY_RECORD_UPDATE);
		boolean isDeletePresent = jObject.has(JSON_KEY_RECORD_DELETE);
		
		Log.d("PDFSync", "Epubselectionparser : bookmarks:  what is it  = "+isInsertPresent + isUpdatePresent + isDeletePresent);
		if(isInsertPresent && !(jObject.optString(JSON_KEY_RECORD_INSERT).equals("null"))){
			JSONArray insertRecords = jObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			int insertRecordCount = insertRecords.length();
			for(int i=0;i<insertRecordCount;i++){
				EpubSelectionItem bookmarkItem = parsePdfBookmarkItem(insertRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionInsertList.add(bookmarkItem);
			}
		}
		if(isUpdatePresent && !(jObject.optString(JSON_KEY_RECORD_UPDATE).equals("null"))){
			JSONArray updateRecords = jObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int updateRecordCount = updateRecords.length();
			for(int i=0;i<updateRecordCount;i++){
				EpubSelectionItem bookmarkItem = parsePdfBookmarkItem(updateRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionupdateList.add(bookmarkItem);
			}
		}
		if(isDeletePresent && !(jObject.optString(JSON_KEY_RECORD_DELETE).equals("null"))){
			JSONArray deleteRecords = jObject.getJSONArray(JSON_KEY_RECORD_DELETE);
			int deleteRecordCount = deleteRecords.length();
			for(int i=0;i<deleteRecordCount;i++){
				EpubSelectionItem bookmarkItem = parsePdfBookmarkItem(deleteRecords.getJSONObject(i),isCommingFromOfflineMode,isInstitutional);
				epubSelectionDeleteList.add(bookmarkItem);
			}
		}
		updateDBForPdfBookmarks(serviceClient,isCommingFromOfflineMode);
		
	}
	
	/**
	 * Builds a PDF bookmark: selection type 3, book id suffixed "_8" for institutional books, and
	 * page, page tag and display number from bookmarkPageNumber. The PDF selection id follows the
	 * notes rule: "0" becomes the current millisecond count for online replies, and offline
	 * replies keep offlineId when it is present. In offline mode the selection title first fills
	 * the display number, and a valid bookmarkPageNumber then replaces it.
	 */
	private EpubSelectionItem parsePdfBookmarkItem(JSONObject epubSelectionJsonObject,boolean iscommingfromOfflineMode,boolean isInstitutional){
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
		String serverId =epubSelectionJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		 if(!serverId.equals(FALL_BACK_STRING_VALUE) && !serverId.equals("null")){
		 epubSelectionItem.setServerId(Integer.parseInt(serverId));
		 
		}else{
		 int newTimeStamp =epubSelectionJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);
		 epubSelectionItem.setServerId(newTimeStamp == FALL_BACK_INT_VALUE ? 0 : newTimeStamp);
		
		 }
		 
		 
		String offlineId =epubSelectionJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		if(offlineId != null && (offlineId.equals("0")) || offlineId == "0"){
					epubSelectionItem.setPdfSelectionId(todaysDateString());
				}else{
					epubSelectionItem.setPdfSelectionId(offlineId);
				}
		String createdDate =epubSelectionJsonObject.optString("createdDate", FALL_BACK_STRING_VALUE);
		String damsId =epubSelectionJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle =epubSelectionJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String bookmarkPageNumber = epubSelectionJsonObject.optString("bookmarkPageNumber", FALL_BACK_STRING_VALUE);
		
		
		epubSelectionItem.setStatus(1);
		epubSelectionItem.setUpdated(true);
		
		epubSelectionItem.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE)?null:selectionTitle);
		if(!selectionTitle.equals(FALL_BACK_STRING_VALUE) && iscommingfromOfflineMode)
			epubSelectionItem.setPageDisplayNo(selectionTitle.equals(FALL_BACK_STRING_VALUE)?null:selectionTitle);
		epubSelectionItem.setBookId(isInstitutional?damsId+"_8" :damsId);
		epubSelectionItem.setSelectionType(3);
		epubSelectionItem.setSelectionCreationDate(iscommingfromOfflineMode?createdDate:updateEpubSelectionCreationDate(createdDate));
		if(!offlineId.equals(FALL_BACK_STRING_VALUE) && iscommingfromOfflineMode)
		epubSelectionItem.setPdfSelectionId(offlineId);
		
		// A non-numeric page number leaves page 0 with no tag or display number, because
		// parseFloat fails before any setter runs.
		if(!bookmarkPageNumber.equals(FALL_BACK_STRING_VALUE)){
			try {
				
			epubSelectionItem.setPage(Float.parseFloat(bookmarkPageNumber));
			epubSelectionItem.setPageTag(bookmarkPageNumber);
			epubSelectionItem.setPageDisplayNo(bookmarkPageNumber);
			
			}catch(NumberFormatException e){
				epubSelectionItem.setPage(Float.parseFloat(String.valueOf(0)));
			}
			
			
		}
		
		
		return epubSelectionItem;
		
	}
	/**
	 * Online inserts go through addPdfBookMarkViaSync; updates and deletes use the same calls as
	 * every other selection kind.
	 */
	private void updateDBForPdfBookmarks(ServiceClient serviceClient,boolean isCommingFromOfflineMode){
		if(isCommingFromOfflineMode){
			updateOfflinePdfSelection(serviceClient);
		}else{
			serviceClient.addPdfBookMarkViaSync(epubSelectionInsertList);
			serviceClient.updateEpubSelectionViaSync(epubSelectionupdateList);
			serviceClient.deleteEpubSelectionViaSync(epubSelectionDeleteList);
		}
	}
	/**
	 * Inserted PDF records from offline-mode replies go to updatePdfSelections; updates and
	 * deletes use the shared sync calls.
	 */
	private void updateOfflinePdfSelection(ServiceClient serviceClient){
		serviceClient.updatePdfSelections(epubSelectionInsertList);
		serviceClient.updateEpubSelectionViaSync(epubSelectionupdateList);
		serviceClient.deleteEpubSelectionViaSync(epubSelectionDeleteList);
	}

/**
 * Returns the current epoch time in milliseconds as decimal text, not a formatted date. It serves
 * as a fresh PDF selection id.
 */
private String todaysDateString() {
		  Long timeStamp=System.currentTimeMillis();
		    String myTime=timeStamp.toString();
		    return myTime;
	}

/**
 * Returns data.institutionId when present. A missing key, a missing data object or a response that
 * does not parse gives null, and the JSON error is only printed.
 */
public String checkForInstitutionalId (String response) {
	JSONObject jObject = null;
	JSONObject data;
	try {
		
		jObject = new JSONObject(response);
		data = jObject.getJSONObject(JSON_KEY_DATA);
		if(data.has(JSON_KEY_INSTITUTION_ID)) {
			String institutionId = data.getString(JSON_KEY_INSTITUTION_ID);
			return institutionId;
		}
		
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	return null;

	
}
/**
 * Collects the string form of each element of the top-level booksToBeDeleted array; numbers become
 * their decimal text and duplicates collapse in the set. A non-array value gives an empty set,
 * while a missing key makes get throw JSONException.
 */
public Set<String> parsemybookfordelete(String json) throws JSONException {

	Set<String> myBookid = new HashSet<String>();
	JSONObject jsonObj = new JSONObject(json);
	String bookshelfresponse;

	if (jsonObj.get("booksToBeDeleted") instanceof JSONArray) {
		JSONArray data = jsonObj.getJSONArray("booksToBeDeleted");

		if (data != null) {
			int length = data.length();
			for (int i = 0; i < length; i++) {
				
				 bookshelfresponse = data.get(i).toString();
				
				
				System.out.println("JSONParser : = bookshelfresponse = "+ bookshelfresponse) ;

				
				
				 myBookid.add(bookshelfresponse);
			}
		}
	}

	return myBookid;

}
/**
 * Parses an institution shelf; entitlementEndPoint, siteCode, userId and institutionId are
 * required top-level keys. Each data entry goes through parseInstitutionBookshelf. Kept entries
 * get download status 7, the user and institution ids, account id "0", and an addIpeftoBook
 * storage call with the endpoint and site code.
 */
public Mybookshelf parseMyInstitutionBooks(String json) throws JSONException {
	
	Mybookshelf myBookshelf = new Mybookshelf();
	JSONObject jsonObj = new JSONObject(json);

	if (jsonObj.has("timeStamp"))
		myBookshelf.setSyncAnchor(jsonObj.getString("timeStamp"));
	
	String  entitlementEndPoint = jsonObj.getString("entitlementEndPoint");
	String  siteCode = jsonObj.getString("siteCode");
	String userId = jsonObj.getString("userId");
	String institutionId = jsonObj.getString("institutionId");
	
	if (jsonObj.get(JSON_KEY_DATA) instanceof JSONArray) {
		JSONArray data = jsonObj.getJSONArray(JSON_KEY_DATA);
		final int length = data.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = data.getJSONObject(i);
			
			// parseInstitutionBookshelf returns null for an unrecognised format, and those entries
			// are dropped here instead of being added.
			ShelfItem bookShelfItem = parseInstitutionBookshelf(obj,false,entitlementEndPoint);
			if(bookShelfItem == null)
				continue;
			
			bookShelfItem.setDownloadStatus(7);
			bookShelfItem.setUserId(userId);
			bookShelfItem.setInstitutionID(institutionId);
			bookShelfItem.setAccountId("0");
			 int format = bookShelfItem.getFormat();
			
			 Log.d("JSONParser","NAME : "+bookShelfItem.getName()+"  Format :- "+ format);
		
			
			 myBookshelf.getBooklist().add(bookShelfItem);
			 try
          {
                  // A failing storage call is only printed; the item has already been added to the
                  // shelf and stays there.
                  int i1 = mDBController.addIpeftoBook(bookShelfItem.getId(), entitlementEndPoint, siteCode);
                  
                  Log.d("mDBController", bookShelfItem.getFormat() + "  -  " + i1);
          }
          catch (Exception e)
          {
                  e.printStackTrace();
          }
		}
	
	for (ShelfItem shelfItem : myBookshelf.getBooklist())
	{
		Log.d("JSONParser","BookName : "+shelfItem.getName());

	}
	}
	return myBookshelf;
	
}


/**
 * Maps one institution entry. It requires bid, bookname, largeImageURL (used as the medium image)
 * and desc, and defaults subscribed to "0". Each format case records the catalog item through
 * storage, passing 1 as the format for epub and pdf and the format itself for the other cases. A
 * missing bookFormat or a storage failure is only printed, and the item is still returned.
 */
private ShelfItem parseInstitutionBookshelf(JSONObject jsonObject, boolean isPurchasePending,String entitlementEndPoint)
		throws JSONException {

	if (jsonObject == null)
		return null;
	
	CatalogItem catalogItem = new CatalogItem();
	String id = jsonObject.getString("bid");
	String title = jsonObject.getString("bookname");
	String thumblnail = jsonObject.getString("largeImageURL");
	catalogItem.setId(id);
	catalogItem.setName(title);
	catalogItem.setMediumImageDownloadURL(thumblnail);
	
	
	ShelfItem shelfItem = new ShelfItem();
	shelfItem.setName(title);
	shelfItem.setId(id);
	shelfItem.setMediumImageDownloadURL(thumblnail);
	shelfItem.setDescription(jsonObject.getString("desc"));
	
	 int format = shelfItem.getFormat();
		
	 Log.d("JSONParser","NAME : "+shelfItem.getName()+"  Format :- "+ format);
		
		
		  try{
				// With productType the usual mapping applies (ARTICLE 20, E-BOOK 1, else 0).
				// Without it the product type is "BOOK", and the format switch below sets the item
				// type.
				if(jsonObject.has("productType")){
					if(jsonObject.getString("productType").equals("ARTICLE")){
						shelfItem.setItemType(20);
					}else if(jsonObject.getString("productType").equals("E-BOOK")){
						shelfItem.setItemType(1);
					}else{
						shelfItem.setItemType(0);
					}
					shelfItem.setProductType(jsonObject.getString("productType"));
				}else{
						shelfItem.setProductType("BOOK");
				
				}
					}catch(Exception e){
						e.printStackTrace();
					}
		  try{
				if(jsonObject.has("subscribed")){
					shelfItem.setSubscribed(jsonObject.getString("subscribed"));
				}else{
					shelfItem.setSubscribed("0");
				}
				}catch(Exception e){
					e.printStackTrace();
				
				}
	
	try {
		String bookType = jsonObject.getString("bookFormat");
         // Matches the bookFormat text in any letter case: epub gives format 7 and item type 1,
         // journal 19 and 0, zip 2 and 0, video 3 and 0, pdf 8 and 1. Any other text returns null
         // from the method.
         switch (bookType.toLowerCase()) {
         case "epub":
              	   shelfItem.setFormat(7);
 					 catalogItem.setFormat(7);
              	   shelfItem.setItemType(1);
 					 mDBController.queryCatalogBookTable(85,1,false,id,catalogItem);
                 
                 break;

         case "journal":
        	
         	   shelfItem.setFormat(19);
					 catalogItem.setFormat(19);
       	   shelfItem.setItemType(0);
					 mDBController.queryCatalogBookTable(85,19,false,id,catalogItem);
        	 
             
             break;
             
             case "zip":
                 
	           	   shelfItem.setFormat(2);
						 catalogItem.setFormat(2);
	           	   shelfItem.setItemType(0);
						 mDBController.queryCatalogBookTable(85,2,false,id,catalogItem);
            	 
                 
                 break;
                 
             case "video":
                 
	           	   shelfItem.setFormat(3);
						 catalogItem.setFormat(3);
	           	   shelfItem.setItemType(0);
						 mDBController.queryCatalogBookTable(85,3,false,id,catalogItem);
            	 
                 
                 break;
            
             case "pdf":
                 
	           	   shelfItem.setFormat(8);
						 catalogItem.setFormat(8);
	           	   shelfItem.setItemType(1);
						 mDBController.queryCatalogBookTable(85,1,false,id,catalogItem);
            	 
                 
                 break;
                 
         default:
         	
                 return null;
         }
	}
          catch (Exception e) {
                  e.printStackTrace();
                  
          }
	return shelfItem;
}

/**
 * The status must be present as "status" but does not affect the result. With a data key, a JSON
 * null gives "", and any other content is written to a file whose path is returned, or "" if the
 * write fails. Without data the result is "". The mContext parameter, not the field, supplies the
 * storage location.
 */
public String parseCPDownloadURL(String response,ShelfItem mShelfItem,Context mContext)
		throws JSONException {
	JSONObject jObject = new JSONObject(response);
	int status = jObject.getInt("status");
	String fileContent;
	if(jObject.has("data")){
		
	fileContent = jObject.getString(JSON_KEY_DATA);
	System.out.println("fileContent :" + fileContent);
	if(fileContent!=null ){
		if(fileContent.equals("null"))
			fileContent="";
		else
			fileContent = writeToFile(fileContent,mShelfItem.getId(),mContext);
		}
	
	return fileContent;
	}
		return "";	

}



/**
 * Writes the content to <bookId>.ipef inside an ief folder under the app's external files
 * directory and the fixed subpath below. It creates the directories when missing and replaces any
 * existing file, then returns the full path. The writer uses the platform default charset, and an
 * IOException is logged and gives "".
 */
private String writeToFile(String iefContent, String bookId,Context mContext) {

    File directoryNew = null;
    FileOutputStream fos = null;
	File file = null;
    OutputStreamWriter myOutWriter;
 
                String bookPath =  mContext.getExternalFilesDir(null)
                                    +"/Android/data/com.example.ebookreader/"+ "ebooks/";
                directoryNew = new File(bookPath
                               + File.separator + "ief" + File.separator);
                boolean exists = directoryNew.exists();
                if (!exists) {
                               System.out.println("Directory not found: creating..");
                               directoryNew.mkdirs();

                } else {

                               System.out.println("Directory found: ..");
                }
                file = new File(directoryNew, bookId +".ipef");
                
                try {
				file.createNewFile();
				
				fos = new FileOutputStream(file);
				myOutWriter =
						new OutputStreamWriter(fos);
						
						myOutWriter.append(iefContent);
				myOutWriter.close();
				
				fos.flush();
				fos.close();
				
				
				return directoryNew  + File.separator + bookId +".ipef";
              
                } catch(IOException e) {
				Log.e("Exception", "File write failed: " + e.toString());
                return "";
                               
				}
}

/**
 * Variant login parser: the status comes from "status" or a numeric "s", with the same failure
 * thresholds as parserLoginResponse. The device-limit message comes from app string resources, so
 * that branch needs the Context constructor. Every JSON error becomes a BookstoreException with a
 * fixed message.
 */
public AuthSettings parserLoginResponse1(String response)
		throws BookstoreException {
	System.out.println("inside jsonparser ParserLoginResponse in  BookstoreClient");
	JSONObject jsonObj = null;
	try {

		debug("AuthSettings Response :-" + response);
		
		System.out.println("inside try jsonparser ParserLoginResponse in  BookstoreClient");
		
		jsonObj = new JSONObject(response);
		
		System.out.println("inside try jsonparser response ParserLoginResponse in  BookstoreClient" + jsonObj);
		
		int status;
		if (jsonObj.has("status" )) {
			status = jsonObj.getInt("status" );
			System.out.println("inside if jsonparser ParserLoginResponse in  BookstoreClient"+ status);
		} else {
			status = jsonObj.getInt("s" );
			System.out.println("inside else jsonparser ParserLoginResponse in  BookstoreClient"+ status);
			
		}
		
		if(jsonObj.has("timeStamp")){
			String timeStamp = jsonObj.getString("timeStamp");
			Log.d("TimeStamp","Server TimeStamp - "+timeStamp);
		}

		if (status < 1) {
			throw new BookstoreException("Invalid user credentials" );
		} else if (status == 2) {
			throw new BookstoreException(mContext.getResources().getString(
					R.string.max_device_limit_exceeded));
		}
		System.out.println("inside else second   BookstoreClient" + response);
		// data must exist, since getString throws otherwise, but its content is only printed. The
		// uid comes from the top-level "userid".
		String dataString=jsonObj.getString("data");
		System.out.println("inside else third jsonparser ParserLoginResponse in  BookstoreClient"+ dataString);
		AuthSettings authSettings = new AuthSettings();
		authSettings.setuId(jsonObj.getString("userid"));
		Log.v("elanaaaaaaa", "++++++"+authSettings.getuId());
		
		

		return authSettings;

	} catch (JSONException e) {
		e.printStackTrace();
		throw new BookstoreException("Login attempt failed");
	}

}

/**
 * Parses an article shelf. A missing data object gives an empty shelf. data.articles must be an
 * array to yield items; each is parsed by parseArticle and given download status 7. A missing
 * articles key makes get throw JSONException.
 */
public Mybookshelf parserMyArticle(String json) throws JSONException {

	Mybookshelf myBookshelf = new Mybookshelf();
	System.out.println("Testing_1234-->  json == "+ json.toString());
	JSONObject jsonObj = new JSONObject(json);
	
	
	if (jsonObj.has("timeStamp")){
		System.out.println("Json_check-->  timestamp == "+ jsonObj.getString("timeStamp"));
		myBookshelf.setSyncAnchor(jsonObj.getString("timeStamp"));
	}
	if (jsonObj.has("success")){ 
		System.out.println("Testing_1234-->  success == "+ jsonObj.getString("success"));
	}
	
	if (jsonObj.has("data")) {
		// getJSONObject throws when data is present but not an object.
		JSONObject data = jsonObj.getJSONObject("data");
		System.out.println("Testing_1234--> data json "+ data.toString());
		

	if (data.get("articles") instanceof JSONArray) {
		System.out.println("Testing_1234--> inside bookshelf ");
		JSONArray articles = data.getJSONArray("articles");
		if(articles.length() == 0) {
			System.out.println("Testing_1234-->  success == "+ articles.toString());
		}
		
		
		if(articles != null){
			final int length = articles.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = articles.getJSONObject(i);
				
				ShelfItem bookShelfItem = parseArticle(obj,false);
				bookShelfItem.setDownloadStatus(7);
				myBookshelf.getBooklist().add(bookShelfItem);
				
			}
		}
		
	} else {
		Log.d("Testing_1234-->","bookshlef is not available");
		
	}
	}else {
		Log.d("Testing_1234-->","data is not available");
	}
		
	
	return myBookshelf;

}

/**
 * Maps one article and opens its own SqliteStorageImpl on each call. bid, bookname, the three
 * image URLs, productType, productParentId, productURL, productForm, free, productCode,
 * bookFormat, subscribed, startDate, expiryDate and desc are required and throw out of the method.
 * published_date, additionalInfo and extra-meta are optional, and a failure in any of them is only
 * printed.
 */
private ShelfItem parseArticle(JSONObject jsonObject, boolean isPurchasePending)
		throws JSONException {

	if (jsonObject == null){
		return null;
	}
	
	SqliteStorageImpl mStorageController = new SqliteStorageImpl(mContext, mContext.getContentResolver());
	
	System.out.println("Test_article--> isnide parseJournalBookshlef");
	ShelfItem shelfItem = new ShelfItem();
	CatalogItem catalogItem = new CatalogItem();
	String id = jsonObject.getString("bid");
	String title = jsonObject.getString("bookname");
	String thumblnail = jsonObject.getString("mediumImageURL");
	String cover = jsonObject.getString("thumbImageURL");
	String coverImage = jsonObject.getString("largeImageURL");
	String productType = jsonObject.getString("productType");
	String productParentId = jsonObject.getString("productParentId");
	String productUrl = jsonObject.getString("productURL");
	String productForm = jsonObject.getString("productForm");
	String productFree = jsonObject.getString("free");
	String productCode = jsonObject.getString("productCode");
	catalogItem.setId(id);
	catalogItem.setName(title);
	catalogItem.setMediumImageDownloadURL(thumblnail);
	catalogItem.setThumbImageDownloadURL(cover);
	catalogItem.setProductParentId(productParentId);
	catalogItem.setProductType(productType);
	catalogItem.setProductURL(productUrl);
	catalogItem.setProductform(productForm);
	catalogItem.setProductCode(productCode);
	catalogItem.setProductFree(productFree);
	
	
	
	shelfItem.setId(jsonObject.getString("bid"));
	shelfItem.setName(jsonObject.getString("bookname"));
	shelfItem.setProductType(productType);
	// The server URL comes from stored settings; a null setting leaves the item's URL untouched.
	String url = mDBController.getServerCpUrlSettings("server.url");
	if(url!=null){
		shelfItem.setServerUrl(url);
	}
	try{
		shelfItem.setPublishedDate(convertToOtherformat(jsonObject.getString("published_date")));
		System.out.println("Testing_publishedDate--> published date original  "+jsonObject.getString("published_date"));
		System.out.println("Testing_publishedDate--> published date after converted  "+convertToOtherformat(jsonObject.getString("published_date")));
	 }catch(Exception e){
			e.printStackTrace();
	 
	 }
	shelfItem.setMediumImageDownloadURL(jsonObject.getString("mediumImageURL"));
	shelfItem.setThumbImageDownloadURL(jsonObject.getString("thumbImageURL"));
	shelfItem.setLargeImageDownloadURL(jsonObject.getString("largeImageURL"));
	shelfItem.setProductParentId(jsonObject.getString("productParentId"));
	shelfItem.setProductType(jsonObject.getString("productType"));
	shelfItem.setProductURL(jsonObject.getString("productURL"));
	shelfItem.setProductform(jsonObject.getString("productForm"));
	shelfItem.setProductCode(jsonObject.getString("productCode"));
	shelfItem.setProductFree(jsonObject.getString("free"));
	shelfItem.setFormat(jsonObject.getInt("bookFormat"));
	shelfItem.setArticleSubscribed(jsonObject.getString("subscribed"));
	shelfItem.setSubscriptionStartDate(jsonObject.getString("startDate"));
	shelfItem.setSubscriptionEndDate(jsonObject.getString("expiryDate"));
	
	 try{
			if(jsonObject.has("productType")){
				if(jsonObject.getString("productType").equals("ARTICLE")){
					shelfItem.setItemType(20);
				}else if(jsonObject.getString("productType").equals("E-BOOK")){
					shelfItem.setItemType(1);
				}else{
					shelfItem.setItemType(0);
				}
				shelfItem.setProductType(jsonObject.getString("productType"));
			}else{
					shelfItem.setProductType("BOOK");
			}
				}catch(Exception e){
					e.printStackTrace();
				}
	  try{
			if(jsonObject.has("subscribed")){
				shelfItem.setSubscribed(jsonObject.getString("subscribed"));
			}else{
				shelfItem.setSubscribed("0");
			}
			}catch(Exception e){
				e.printStackTrace();
			
			}
	shelfItem.setDescription(jsonObject.getString("desc"));
	System.out.println("Check_parsing--> parse article inside everything is done");
	try {
		System.out.println("Testing_extrainfo_articles--> inside addtion info before try   ");
		JSONArray extraInfos = jsonObject
				.getJSONArray("additionalInfo");
		System.out.println("Testing_extrainfo_articles--> inside addtion info after try   ");
		final int length = extraInfos.length();
		for (int index = 0; index < length; index++) {
			JSONObject info = extraInfos.getJSONObject(index);
			Iterator<String> iter = info.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONArray tags = info.getJSONArray(key);
				String value = null;
				int tagslen = tags.length();
				for(int i1=0;i1<tagslen;i1++){
					if(tags !=null)
						value += ",";
					value = tags.getString(i1);
					System.out.println("Testing_extrainfo_articles--> inside addtion info value = "+value);
				}
				shelfItem.addAdditionalInfo(key, value);
			}
			if (info.has("By (author)")) {
				JSONArray authors = info.getJSONArray("By (author)");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < authors.length(); i++) {
					sb.append(authors.getString(i)).append("\n");
				}
				shelfItem.getExtraInfos().put("Authors", sb.toString());
			}
		}

	} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("Testing_extrainfo_articles--> inside addtion exception = "+e.toString());
	}
	
	try
	{
	  System.out.println("TESTING_META_INFO-->  ------------------------------------------------  ");
		System.out.println("TESTING_META_INFO--> inside try extra meta  ");
	      // Stores one key/value pair per article through insertArticleDetails with the bid and 0.
	      // When meta_key or meta_value is missing, both are stored as "empty". A missing
	      // extra-meta object throws here and skips the insert.
	      JSONObject json = jsonObject.getJSONObject("extra-meta");
	      
	      String key = "";
	      String value = "";
	     String id1 = jsonObject.getString("bid");
	     if(json.has("meta_key") && json.has("meta_value"))
	     {
	          key = json.getString("meta_key");
	          value = json.getString("meta_value");
	     }
	     else
	     {
	          key = "empty";
	          value = "empty";
	     }
	    
	     System.out.println("checking_value--> key = "+key);
	     System.out.println("checking_value--> value =   "+value);
	     System.out.println("checking_value--> id = "+id1);
	     int i = 0;
	     System.out.println("checking_value-->  for return ******  "+i);
	     i = mStorageController.insertArticleDetails(id1, 0,key,value); 
	  
	}
	catch (Exception e)
	{
		e.printStackTrace();
		System.out.println("TESTING_META_INFO--> inside Jsonexception   "+e.toString());
	}
	
	return shelfItem;

}

/**
 * Same flow as parserMyArticle, but it reads data.issues and parses each entry with parseIssues.
 */
public Mybookshelf parserMyIssues(String json) throws JSONException {

	Mybookshelf myBookshelf = new Mybookshelf();
	System.out.println("Testing_1234-->  json == "+ json.toString());
	JSONObject jsonObj = new JSONObject(json);
	
	if (jsonObj.has("timeStamp")){
		System.out.println("Json_check-->  timestamp == "+ jsonObj.getString("timeStamp"));
		myBookshelf.setSyncAnchor(jsonObj.getString("timeStamp"));
	}
	if (jsonObj.has("success")){ 
		System.out.println("Testing_1234-->  success == "+ jsonObj.getString("success"));
	}
	
	if (jsonObj.has("data")) {
		JSONObject data = jsonObj.getJSONObject("data");
		System.out.println("Testing_1234--> data json "+ data.toString());
		

	if (data.get("issues") instanceof JSONArray) {
		System.out.println("Testing_1234--> inside bookshelf ");
		JSONArray articles = data.getJSONArray("issues");
		if(articles.length() == 0) {
			System.out.println("Testing_1234-->  success == "+ articles.toString());
		}
		
		
		if(articles != null){
			final int length = articles.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = articles.getJSONObject(i);
				
				ShelfItem bookShelfItem = parseIssues(obj,false);
				bookShelfItem.setDownloadStatus(7);
				myBookshelf.getBooklist().add(bookShelfItem);
				
			}
		}
		
	} else {
		Log.d("Testing_1234-->","bookshlef is not available");
		
	}
	}else {
		Log.d("Testing_1234-->","data is not available");
	}
		
	
	return myBookshelf;

}

/**
 * Maps one journal issue like parseArticle, and additionally requires journalId at the top. Unlike
 * parseArticle it stores no extra-meta, and its format is always 0. The server URL comes from
 * stored settings when set.
 */
private ShelfItem parseIssues(JSONObject jsonObject, boolean isPurchasePending)
		throws JSONException {

	if (jsonObject == null){
		return null;
	}
	
	SqliteStorageImpl mStorageController = new SqliteStorageImpl(mContext, mContext.getContentResolver());
	
	System.out.println("Test_article--> isnide parseJournalBookshlef");
	ShelfItem shelfItem = new ShelfItem();
	CatalogItem catalogItem = new CatalogItem();
	String id = jsonObject.getString("bid");
	String title = jsonObject.getString("bookname");
	String thumblnail = jsonObject.getString("mediumImageURL");
	String cover = jsonObject.getString("thumbImageURL");
	String coverImage = jsonObject.getString("largeImageURL");
	String productType = jsonObject.getString("productType");
	String productParentId = jsonObject.getString("productParentId");
	String journalId = jsonObject.getString("journalId");
	String productUrl = jsonObject.getString("productURL");
	String productForm = jsonObject.getString("productForm");
	String productFree = jsonObject.getString("free");
	String productCode = jsonObject.getString("productCode");
	catalogItem.setId(id);
	catalogItem.setName(title);
	catalogItem.setMediumImageDownloadURL(thumblnail);
	catalogItem.setThumbImageDownloadURL(cover);
	catalogItem.setProductParentId(productParentId);
	catalogItem.setJournalId(journalId);
	catalogItem.setProductType(productType);
	catalogItem.setProductURL(productUrl);
	catalogItem.setProductform(productForm);
	catalogItem.setProductCode(productCode);
	catalogItem.setProductFree(productFree);
	
	
	
	shelfItem.setId(jsonObject.getString("bid"));
	shelfItem.setName(jsonObject.getString("bookname"));
	shelfItem.setProductType(productType);
	try {
		if(jsonObject.has("journalId")) {
		shelfItem.setJournalId(jsonObject.getString("journalId"));
		}else{
			shelfItem.setJournalId(jsonObject.getString("productParentId"));
		}
		
	}catch(Exception e) {
		e.printStackTrace();
	}
	
	
	 try{
			if(jsonObject.has("productType")){
				if(jsonObject.getString("productType").equals("ARTICLE")){
					shelfItem.setItemType(20);
				}else if(jsonObject.getString("productType").equals("E-BOOK")){
					shelfItem.setItemType(1);
				}else{
					shelfItem.setItemType(0);
				}
				shelfItem.setProductType(jsonObject.getString("productType"));
			}else{
					shelfItem.setProductType("BOOK");
			}
				}catch(Exception e){
					e.printStackTrace();
				}
	  try{
			if(jsonObject.has("subscribed")){
				shelfItem.setSubscribed(jsonObject.getString("subscribed"));
			}else{
				shelfItem.setSubscribed("0");
			}
			}catch(Exception e){
				e.printStackTrace();
			
			}
	
	String url = mDBController.getServerCpUrlSettings("server.url");
	if(url!=null){
		shelfItem.setServerUrl(url);
	}
	try{
		shelfItem.setPublishedDate(convertToOtherformat(jsonObject.getString("published_date")));
		System.out.println("Testing_publishedDate--> published date original  "+jsonObject.getString("published_date"));
		System.out.println("Testing_publishedDate--> published date after converted  "+convertToOtherformat(jsonObject.getString("published_date")));
	 }catch(Exception e){
			e.printStackTrace();
	 
	 }
	shelfItem.setMediumImageDownloadURL(jsonObject.getString("mediumImageURL"));
	shelfItem.setThumbImageDownloadURL(jsonObject.getString("thumbImageURL"));
	shelfItem.setLargeImageDownloadURL(jsonObject.getString("largeImageURL"));
	shelfItem.setProductParentId(jsonObject.getString("productParentId"));
	shelfItem.setJournalId(jsonObject.getString("journalId"));
	shelfItem.setProductType(jsonObject.getString("productType"));
	shelfItem.setProductURL(jsonObject.getString("productURL"));
	shelfItem.setProductform(jsonObject.getString("productForm"));
	shelfItem.setProductCode(jsonObject.getString("productCode"));
	shelfItem.setProductFree(jsonObject.getString("free"));
	// The format is fixed at 0 for every issue, whatever bookFormat the reply holds.
	shelfItem.setFormat(0);
	shelfItem.setArticleSubscribed(jsonObject.getString("subscribed"));
	shelfItem.setSubscriptionStartDate(jsonObject.getString("startDate"));
	shelfItem.setSubscriptionEndDate(jsonObject.getString("expiryDate"));
	shelfItem.setDescription(jsonObject.getString("desc"));
	System.out.println("Check_parsing--> parse article inside everything is done");
	try {
		System.out.println("Testing_extrainfo_articles--> inside addtion info before try   ");
		JSONArray extraInfos = jsonObject
				.getJSONArray("additionalInfo");
		System.out.println("Testing_extrainfo_articles--> inside addtion info after try   ");
		final int length = extraInfos.length();
		for (int index = 0; index < length; index++) {
			JSONObject info = extraInfos.getJSONObject(index);
			Iterator<String> iter = info.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONArray tags = info.getJSONArray(key);
				String value = null;
				int tagslen = tags.length();
				for(int i1=0;i1<tagslen;i1++){
					if(tags !=null)
						value += ",";
					value = tags.getString(i1);
					System.out.println("Testing_extrainfo_articles--> inside addtion info value = "+value);
				}
				shelfItem.addAdditionalInfo(key, value);
			}
			if (info.has("By (author)")) {
				JSONArray authors = info.getJSONArray("By (author)");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < authors.length(); i++) {
					sb.append(authors.getString(i)).append("\n");
				}
				shelfItem.getExtraInfos().put("Authors", sb.toString());
			}
		}

	} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("Testing_extrainfo_articles--> inside addtion exception = "+e.toString());
	}
	
	return shelfItem;

}
/**
 * Collects the bid of each object in data.articlesToBeDeleted, with duplicates collapsing in the
 * set. Missing data is only logged and gives an empty set, and a non-array value also gives an
 * empty set. A missing articlesToBeDeleted key makes get throw.
 */
public Set<String> parsearticlefordelete(String json) throws JSONException {

	Set<String> myarticleid = new HashSet<String>();
	JSONObject jsonObj = new JSONObject(json);
	
	if (jsonObj.has("data")) {
		JSONObject data = jsonObj.getJSONObject("data");

	if (data.get("articlesToBeDeleted") instanceof JSONArray) {
		JSONArray data1 = data.getJSONArray("articlesToBeDeleted");

		if (data1 != null) {
			int length = data1.length();
			for (int i = 0; i < length; i++) {
				
				
				JSONObject obj = data1.getJSONObject(i);
				
				
				 System.out.println("JSONParser : = bookshelfresponse = "+ obj) ;

				
				
				 myarticleid.add(obj.getString("bid"));
				 
				 
			}
		}
	}
	} else {
		Log.e("article", "article to be deleted is null");
	}

	return myarticleid;

}
   
   /**
    * The body is empty, so the response texts the login parsers pass here are not recorded
    * anywhere.
    */
   private void debug(String msg) {

   }
}
