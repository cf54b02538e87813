package com.zendanor.ioffline.sdk.webservice.parser;

import android.util.Log;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Category;
import com.zendanor.ioffline.db.model.CategoryToBookMapping;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.library.libparser.LibraryParser;
import com.zendanor.ioffline.library.libparser.LibraryResponse;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.EPUBSelectionParser;
import com.zendanor.ioffline.sdk.PDFSelectionParser;
import com.zendanor.ioffline.sdk.PresentationsSelectionParser;
import com.zendanor.ioffline.sdk.dao.model.AuthSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class JSONParser.
 */
public class JSONParser {

	/** The Constant TAG. */
	public static final String TAG = JSONParser.class.getSimpleName();
	/**
	 * Shared static formatter; the two date methods swap its calendar before each parse, so
	 * concurrent calls can interfere with each other.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"MM-dd-yy|HH:mm|z");

	/**
	 * Default for missing string fields; later code compares against this exact text to tell a
	 * missing date apart from one that was sent.
	 */
	public static final String FALL_BACK_STRING_VALUE = "Null value in Server Response";
	public static final long FALL_BACK_LONG_VALUE = 0L;
	/**
	 * Marks a missing int field; parseCategory drops any category whose id or parent id equals it.
	 */
	public static final int FALL_BACK_INT_VALUE = -1;

	/** The Constant JSON_KEY_UID. */
	public static final String JSON_KEY_UID = "uid";

	/** The Constant JSON_KEY_PASSWORD. */
	public static final String JSON_KEY_PASSWORD = "bk";
	/**
	 * Keys with spaces match the names used inside the additionalInfo objects.
	 */
	public static final String JSON_KEY_BOOK_AUTHOR = "By (author)";
	public static final String JSON_KEY_BOOK_FILE_SIZE = "File Size";

	/** The Constant JSON_KEY_ACCOUNTSTATUS. */
	public static final String JSON_KEY_ACCOUNTSTATUS = "accountstatus";
	public static final String JSON_KEY_INSIGHTS_SITEId = "insightsSiteId";
	public static final String JSON_KEY_INSIGHTS_TENANTId = "insightsTenantId";

	/** The Constant JSON_KEY_STATUS. */
	public static final String JSON_KEY_STATUS = "s";

	/** The Constant JSON_KEY_STATUS2. */
	public static final String JSON_KEY_STATUS2 = "status";

	/** The Constant JSON_KEY_DATA. */
	public static final String JSON_KEY_DATA = "data";

	/** The Constant JSON_KEY_ERROR. */
	public static final String JSON_KEY_ERROR = "e";

	/** The Constant JSON_KEY_ERROR_CODE. */
	public static final String JSON_KEY_ERROR_CODE = "errorCode";

	/** The Constant JSON_KEY_ID. */
	public static final String JSON_KEY_ID = "id";

	/** The Constant JSON_KEY_BOOK_FORMAT. */
	public static final String JSON_KEY_BOOK_FORMAT = "bookFormat";

	/** The Constant JSON_KEY_BOOK_DESCRIPTION. */
	public static final String JSON_KEY_BOOK_DESCRIPTION = "desc";

	/** The Constant JSON_KEY_BOOK_RATING. */
	public static final String JSON_KEY_BOOK_RATING = "rating";

	/** The Constant JSON_KEY_BOOK_NAME. */
	public static final String JSON_KEY_BOOK_NAME = "bookname";

	/** The Constant JSON_KEY_BOOK_ID. */
	public static final String JSON_KEY_BOOK_ID = "bid";

	/** The Constant JSON_KEY_BOOK_THUMB_IMAGE_URL. */
	public static final String JSON_KEY_BOOK_THUMB_IMAGE_URL = "thumbImageURL";

	/** The Constant JSON_KEY_BOOK_MEDIUM_THUMB_IMAGE_URL. */
	public static final String JSON_KEY_BOOK_MEDIUM_THUMB_IMAGE_URL = "mediumImageURL";

	/** The Constant JSON_KEY_CATEGORY_ID. */
	public static final String JSON_KEY_CATEGORY_ID = "cid";

	/** The Constant JSON_KEY_CATEGORY_NAME. */
	public static final String JSON_KEY_CATEGORY_NAME = "categoryName";

	/** The Constant JSON_KEY_PARENT_CATEGORY_ID. */
	public static final String JSON_KEY_PARENT_CATEGORY_ID = "parentCategoryId";

	public static final String JSON_KEY_BOOK_ADDITIONAL_INFO = "additionalInfo";

	public static final String JSON_KEY_BOOK_CATEGORIES = "categories";

	public static final String JSON_KEY_BOOK_SUB_START_DATE = "startDate";
	public static final String JSON_KEY_BOOK_SUB_END_DATE = "expiryDate";
	public static final String JSON_KEY_TOTAL_RECORDS = "totalRecords";
	public static final String JSON_KEY_BOOKS_TOBE_DELETED = "booksToBeDeleted";
	public static final String JSON_KEY_TIME_STAMP = "timeStamp";
	public static final String JSON_KEY_RECORD_INSERT = "insertRecord";
	public static final String JSON_KEY_RECORD_DELETE = "deleteRecord";
	public static final String JSON_KEY_RECORD_UPDATE = "updateRecord";
	public static final String JSON_KEY_RESULT = "result";
	public static final String JSON_KEY_TIME_STAMP2 = "lastsynctime";

	public EPUBSelectionParser mEpubSelectionParser = new EPUBSelectionParser();
	public PDFSelectionParser mPdfSelectionParser = new PDFSelectionParser();

	public LibraryParser mLibraryParser = new LibraryParser();

	public PresentationsSelectionParser mPresentationsSelectionParser = new PresentationsSelectionParser();

	/**
	 * Method to parse login response
	 * 
	 * @param LoginResponse
	 *            response to be parsed
	 * @param bookstoreException
	 *            receives the error message if login fails
	 * @return AuthSettings on success, else null.
	 * @throws BookstoreException
	 *             if parsing fails.
	 */
	public AuthSettings parseLoginResponse(String LoginResponse,
			BookstoreException bookstoreException) throws BookstoreException {

		// A status of 2 means the device limit was reached; below 1 is an error whose text is read
		// from "e"; any other value counts as success. The error goes into the passed exception
		// object instead of being thrown.
		JSONObject responseData;
		AuthSettings authsettings = null;
		try {
			responseData = new JSONObject(LoginResponse);
			int messageCode;
			// The "status" key wins over "s" when both are present.
			if (responseData.has(JSON_KEY_STATUS2)) {
				messageCode = responseData.getInt(JSON_KEY_STATUS2);
			} else {
				messageCode = responseData.getInt(JSON_KEY_STATUS);
			}

			// If "e" is missing here, getString throws and the catch block stores that exception's
			// message instead.
			if (messageCode < 1) {
				bookstoreException
						.setErrorMessage(responseData.getString(JSON_KEY_ERROR));
			} else if (messageCode == 2) {

				bookstoreException
						.setErrorMessage("Maximum device limit exceeded");
			} else {
				JSONObject jObject = responseData.optJSONObject("data");
				if (jObject != null) {
					String accountStatus = jObject
							.optString(JSON_KEY_ACCOUNTSTATUS);
					// Settings are returned even for an expired account; the caller must check the
					// error message as well as the return value.
					authsettings = new AuthSettings();

					if (!jObject.optString(JSON_KEY_ID).equalsIgnoreCase("")) {
						authsettings.setuId(jObject.optString(JSON_KEY_ID));
					}
					jObject.optString(JSON_KEY_INSIGHTS_SITEId);
					jObject.optString(JSON_KEY_INSIGHTS_TENANTId);
					if (!jObject.optString(JSON_KEY_INSIGHTS_SITEId)
							.equalsIgnoreCase("")) {
						authsettings.setSiteId(jObject
								.optString(JSON_KEY_INSIGHTS_SITEId));
					}
					if (!jObject.optString(JSON_KEY_INSIGHTS_TENANTId)
							.equalsIgnoreCase("")) {
						authsettings.setTenantId(jObject
								.optString(JSON_KEY_INSIGHTS_TENANTId));
					}

					if (!accountStatus.equalsIgnoreCase("")) {

						authsettings.setAccountStatus(jObject
								.optString(JSON_KEY_ACCOUNTSTATUS));
						if (accountStatus.equals("expired")) {
							bookstoreException
									.setErrorMessage("Account is expired");
						}
					}

				}
			}
			return authsettings;
		} catch (JSONException exception) {

			exception.printStackTrace();
			bookstoreException.setErrorMessage(exception.getMessage());

			return authsettings;
		}

	}

	/**
	 * Method to parse category response
	 * 
	 * @param categoryResponse
	 *            categoryResponse
	 * @param accountId
	 *            accountId
	 * @return CategoriesResponse
	 * @throws JSONException
	 */
	public CategoriesResponse parseCategoriesResponse(String categoryResponse,
			String accountId) throws JSONException {
		JSONObject responseData;
		responseData = new JSONObject(categoryResponse);
		CategoriesResponse categoriesResponse = new CategoriesResponse();
		// The status code and timestamp are read but not used; categories are parsed whatever the
		// status.
		int messageCode = responseData.optInt(JSON_KEY_STATUS);
		String timeStamp = responseData.optString(JSON_KEY_TIME_STAMP);
		JSONArray categoriesJsonArray;
		int length = 0;
		Category category;
		// When data is missing or not an array, an empty response is returned rather than an
		// exception.
		if (responseData.opt(JSON_KEY_DATA) instanceof JSONArray) {
			categoriesJsonArray = responseData.optJSONArray(JSON_KEY_DATA);
			if (categoriesJsonArray != null) {
				length = categoriesJsonArray.length();
			}
			for (int i = 0; i < length; i++) {
				category = parseCategory(categoriesJsonArray.getJSONObject(i),
						accountId);
				if (category != null) {
					categoriesResponse.getCategories().add(category);
				}
			}
		}
		return categoriesResponse;
	}

	/**
	 * Method to parse category
	 * 
	 * @param categoryJSONBook
	 *            category data in json book.
	 * @param accountId
	 *            user account id
	 * @return Category
	 * @throws JSONException
	 */
	public Category parseCategory(JSONObject categoryJSONBook, String accountId)
			throws JSONException {
		Category category = null;
		int categoryId = categoryJSONBook.optInt(JSON_KEY_CATEGORY_ID,
				FALL_BACK_INT_VALUE);
		int parentCategoryId = categoryJSONBook.optInt(
				JSON_KEY_PARENT_CATEGORY_ID, FALL_BACK_INT_VALUE);
		String categoryName = categoryJSONBook.optString(
				JSON_KEY_CATEGORY_NAME, FALL_BACK_STRING_VALUE);

		// Categories without both ids are skipped; a missing name is kept as the fallback text.
		if (categoryId != FALL_BACK_INT_VALUE
				&& parentCategoryId != FALL_BACK_INT_VALUE) {
			category = new Category(categoryId, accountId, parentCategoryId,
					categoryName);
		}
		return category;
	}

	/**
	 * Method to parse book shelf response.
	 * 
	 * @param bookshelfResponse
	 * @param account
	 * @return the parsed BookShelfResponse
	 */
	public BookShelfResponse parseBookShelfResponse(String bookshelfResponse,
			Account account) throws JSONException {
		// The total count starts at 0 and goes up once per parsed book, separate from totalRecords
		// reported by the server.
		BookShelfResponse bookShelfResponse = new BookShelfResponse();
		JSONObject responseData = new JSONObject(bookshelfResponse);
		if (responseData.has(JSON_KEY_TIME_STAMP)) {
			String timeStamp = responseData.optString(JSON_KEY_TIME_STAMP);
			bookShelfResponse.setSyncAnchor(timeStamp);
		}
		if (responseData.has(JSON_KEY_TOTAL_RECORDS)) {
			bookShelfResponse.setTotalRecords(responseData.optInt(
					JSON_KEY_TOTAL_RECORDS, FALL_BACK_INT_VALUE));
		}
		JSONArray bookShelfArray = null;
		JSONArray delBooksArray = null;
		BookItem book;
		int length = 0;
		if (responseData.opt(JSON_KEY_BOOKS_TOBE_DELETED) instanceof JSONArray) {
			delBooksArray = responseData
					.optJSONArray(JSON_KEY_BOOKS_TOBE_DELETED);
			if (delBooksArray != null) {
				length = delBooksArray.length();
			}
			// getString throws JSONException if an entry cannot be read as a string.
			for (int i = 0; i < length; i++) {
				bookShelfResponse.getDeletedBookList().add(
						delBooksArray.getString(i));
			}
		}
		// length still holds the deleted-books count at this point, but it is reset when data is
		// an array, so that count does not leak into this loop.
		if (responseData.opt(JSON_KEY_DATA) instanceof JSONArray) {
			bookShelfArray = responseData.optJSONArray(JSON_KEY_DATA);
			if (bookShelfArray != null) {
				length = bookShelfArray.length();
			}
			for (int i = 0; i < length; i++) {
				// parseJsonBook adds category mappings and additional info straight into the shelf
				// response passed in.
				book = parseJsonBook(bookShelfArray.getJSONObject(i), account,
						bookShelfResponse);
				bookShelfResponse.getBookItemList().add(book);
				bookShelfResponse.getBookIdList().add(book.getBookId());
				bookShelfResponse.setTotalCount(bookShelfResponse
						.getTotalCount() + 1);

			}
		}
		return bookShelfResponse;
	}

	/**
	 * Method to parse book item
	 * 
	 * @param bookJSONBook
	 *            bookJSONBook
	 * @param account
	 *            account user account
	 * @param response
	 *            BookShelfResponse shelf response
	 * @return BookItem book item
	 * @throws JSONException
	 */
	public BookItem parseJsonBook(JSONObject bookJSONBook, Account account,
			BookShelfResponse response) throws JSONException {

		// A null book leads to a NullPointerException in the caller at getBookId.
		if (bookJSONBook == null)
			return null;

		BookItem bookItem = new BookItem();
		bookItem.setBookId(bookJSONBook.optString(JSON_KEY_BOOK_ID,
				FALL_BACK_STRING_VALUE));
		bookItem.setAccountId(account.getAccountId());
		bookItem.setBookTitle(bookJSONBook.optString(JSON_KEY_BOOK_NAME,
				FALL_BACK_STRING_VALUE));
		bookItem.setDescription(bookJSONBook.optString(
				JSON_KEY_BOOK_DESCRIPTION, FALL_BACK_STRING_VALUE));

		// Format -1 means none was sent; only format 8 skips the account encryption key below.
		bookItem.setBookFormat(bookJSONBook.optInt(JSON_KEY_BOOK_FORMAT, -1));
		bookItem.setDownloadStatus(6);

		String subStartDate = bookJSONBook.optString(
				JSON_KEY_BOOK_SUB_START_DATE, FALL_BACK_STRING_VALUE);
		String subEndDate = bookJSONBook.optString(JSON_KEY_BOOK_SUB_END_DATE,
				FALL_BACK_STRING_VALUE);
		Log.i(TAG,
				"parseJsonBook------ : IF TITLE "
						+ bookJSONBook.optString(JSON_KEY_BOOK_NAME,
								FALL_BACK_STRING_VALUE) + " END DATE "
						+ subEndDate);
		// A present date string goes through the text formatter; otherwise the field is read as a
		// number, and 0 is used when it is missing. Both branches store epoch seconds as a string.
		if (!subStartDate.equals(FALL_BACK_STRING_VALUE)) {
			bookItem.setSubStartDate(formatStartDate(subStartDate));
		} else {
			bookItem.setSubStartDate(Long.toString(bookJSONBook.optLong(
					JSON_KEY_BOOK_SUB_START_DATE, FALL_BACK_LONG_VALUE)));
		}
		if (!subEndDate.equals(FALL_BACK_STRING_VALUE)) {
			bookItem.setSubEndDate(formatEndDate(subEndDate));
		} else {
			bookItem.setSubEndDate(Long.toString(bookJSONBook.optLong(
					JSON_KEY_BOOK_SUB_END_DATE, FALL_BACK_LONG_VALUE)));

			Log.i(TAG,
					"parseJsonBook------ : ELSE TITLE "
							+ bookJSONBook.optString(JSON_KEY_BOOK_NAME,
									FALL_BACK_STRING_VALUE) + " END DATE "
							+ Long.toString(bookJSONBook.optLong(
									JSON_KEY_BOOK_SUB_END_DATE,
									FALL_BACK_LONG_VALUE)));
		}
		bookItem.setBookRating((float) bookJSONBook.optInt(JSON_KEY_BOOK_RATING,
				FALL_BACK_INT_VALUE));
		bookItem.setCoverArtUrl(bookJSONBook.optString(
				JSON_KEY_BOOK_THUMB_IMAGE_URL, FALL_BACK_STRING_VALUE));
		bookItem.setMediumCoverArtUrl(bookJSONBook.optString(
				JSON_KEY_BOOK_MEDIUM_THUMB_IMAGE_URL, FALL_BACK_STRING_VALUE));
		// A "File Size" entry in additionalInfo, handled further down, replaces this value.
		bookItem.setFileSize(bookJSONBook.optString(
				JSON_KEY_BOOK_FILE_SIZE, FALL_BACK_STRING_VALUE));

		
		bookItem.setBookType(12);

		// format 8 books carry no account encryption key
		if (bookItem.getBookFormat() != 8) {
			bookItem.setEncKey(account.getEncryptionKey());
		}

		JSONArray jsonCategories = bookJSONBook
				.optJSONArray(JSON_KEY_BOOK_CATEGORIES);
		if (jsonCategories != null) {
			for (int i = 0; i < jsonCategories.length(); i++) {
				// Every mapping is created with false as its final argument; getInt throws if an
				// entry is not numeric.
				CategoryToBookMapping categoryToBookMapping = new CategoryToBookMapping(
						jsonCategories.getInt(i), account.getAccountId(),
						bookItem.getBookId(), false);
				response.getCategoryToBookMappingList().add(
						categoryToBookMapping);
			}
		}

		JSONArray jsonsAdditionalInfoArray = bookJSONBook
				.optJSONArray(JSON_KEY_BOOK_ADDITIONAL_INFO);
		if (jsonsAdditionalInfoArray != null) {
			for (int j = 0; j < jsonsAdditionalInfoArray.length(); j++) {

				JSONObject jsonsAdditionalInfo = jsonsAdditionalInfoArray
						.getJSONObject(j);
				// Each key is expected to map to an array of strings; keys whose values are not
				// arrays are skipped.
				Iterator<?> keys = jsonsAdditionalInfo.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if (key.equals(JSON_KEY_BOOK_FILE_SIZE)) {
						JSONArray values = jsonsAdditionalInfo.optJSONArray(key);
						// getString(0) throws on an empty array.
						if (values != null && values.getString(0) != null) {
							bookItem.setFileSize(values.getString(0));
						}

					} else {
						JSONArray values = jsonsAdditionalInfo.optJSONArray(key);

						if (values != null) {
							for (int k = 0; k < values.length(); k++) {
								if (values.getString(k) != null) {
									AdditionalInfoItem additionalInfoItem = new AdditionalInfoItem(
											bookItem.getBookId(), key,
											values.getString(k));
									response.getAdditionalInfoList().add(
											additionalInfoItem);
								}
							}
						}
					}

					// Checked on every key of the object, so the author is set again for each key;
					// the last setting wins, and the value is the same each time.
					if (jsonsAdditionalInfo.has(JSON_KEY_BOOK_AUTHOR)) {
						JSONArray values = jsonsAdditionalInfo
								.optJSONArray(JSON_KEY_BOOK_AUTHOR);
						if (values != null && values.getString(0) != null) {
							bookItem.setAuthor(values.getString(0));
						}
					}

				}

			}
		}

		return bookItem;
	}

	/**
	 * Expects MM?dd?yy text, where the separators at positions 2 and 5 are replaced. The time is
	 * the current hour and minute 12, in GMT. If parsing fails, date_ stays null and getTime
	 * throws.
	 */
	public String formatStartDate(String subStartDate) {
		String sdatestr = subStartDateString(subStartDate);
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
				Locale.US);
		sdf.setCalendar(calendar);
		Date date_ = null;
		try {
			date_ = sdf.parse(sdatestr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Milliseconds divided by 1000 gives epoch seconds; for example 1700000000000 gives
		// "1700000000".
		long subStartdate = date_.getTime() / 1000;

		return Long.toString(subStartdate);

	}

	/**
	 * The end date is pinned to 23:59 GMT on the given day, so the whole last day is included.
	 */
	public String formatEndDate(String subEndDate) {
		String edatestr = subEndDateString(subEndDate);
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
				Locale.US);
		sdf.setCalendar(calendar);
		Date date_ = null;
		try {
			date_ = sdf.parse(edatestr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long subEndDate_ = date_.getTime() / 1000;

		return Long.toString(subEndDate_);

	}

	/**
	 * Needs at least 6 characters, or substring throws. For example "12/31/24" becomes
	 * "12-31-24|23:59|GMT".
	 */
	private String subEndDateString(String endDate) {
		int length = endDate.length();
		endDate = endDate.substring(0, 2) + "-" + endDate.substring(3, 5) + "-"
				+ endDate.substring(6, length) + "|" + 23 + ":" + 59 + "|GMT";
		return endDate;
	}

	private String subStartDateString(String startDate) {

		Log.i(TAG, "subStartDate String(Old) " + startDate);
		/*
		 * the start time uses the current hour of day:
		 */
		Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.US);

		String mm = startDate.substring(0, 2);
		String dd = startDate.substring(3, 5);
		String yy = startDate.substring(6, startDate.length());

		// The minute is always "12", because both branches yield that value.
		int value = 12;
		String minutes = "";
		if (Integer.toString(12).length() == 1) {
			minutes = "0" + value;
		} else {
			minutes = "12";
		}

		// The hour is not zero-padded, for example "3:12"; HH still parses that.
		startDate = mm + "-" + dd + "-" + yy + "|" + cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ minutes + "|GMT";

		Log.i(TAG, "subStartDate String(New) " + startDate);
		return startDate;
	}

	/**
	 * Method to parse logout json response
	 * 
	 * @param logoutResponse
	 *            logoutResponse logout json response
	 * 
	 * @return true if logout succeeded
	 * @throws BookstoreException
	 */
	public boolean parseLogoutResponse(String logoutResponse)
			throws BookstoreException {

		JSONObject loginJsonObject;
		try {
			loginJsonObject = new JSONObject(logoutResponse);
			int messageCode = loginJsonObject.optInt(JSON_KEY_STATUS);

			// Only a positive "s" counts as success; a missing key reads as 0 and fails.
			if (messageCode <= 0) {
				throw new BookstoreException("LOGOUT FAILED");
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

	}

	/**
	 * Method to parse download response
	 * 
	 * @param downloadBook
	 *            downloadBook
	 * @param databaseController
	 *            Database controller
	 * @param bookItem
	 *            bookItem
	 * @return "Download limit exceeded" if the server reports the limit, the
	 *         download url if s is positive, else null
	 * @throws JSONException
	 */
	public String parseDownloadURL(String downloadBook,
			Controller databaseController, BookItem bookItem)
			throws JSONException {
		JSONObject downloadBookJsonObject = new JSONObject(downloadBook);
		// getInt throws if "s" is missing, even when the limit error is present.
		int messageCode = downloadBookJsonObject.getInt(JSON_KEY_STATUS);

		// if book download limit exceeded.
		if (downloadBookJsonObject.has(JSON_KEY_ERROR)
				&& downloadBookJsonObject.optString(JSON_KEY_ERROR).contentEquals(
						"ipc.webcall.error.download_limit_exceeded")) {
			return "Download limit exceeded";
		}

		if (downloadBookJsonObject.has(JSON_KEY_PASSWORD)) {
			String encryptionKey = downloadBookJsonObject
					.optString(JSON_KEY_PASSWORD);
			// A JSON null read with optString gives the text "null"; such a key is ignored and the
			// book row is left unchanged.
			if (encryptionKey == null || encryptionKey.equals("null"))
				;

			else {
				bookItem.setEncKey(encryptionKey);
				databaseController.updateBooksTable(bookItem);
			}
		}
		// A positive status returns the "data" string, taken as the download URL; anything else
		// returns null.
		if (messageCode > 0) {
			return downloadBookJsonObject.getString(JSON_KEY_DATA);
		}
		return null;
	}

	public String parseCheckoutLibraryResponse(String downloadBook,
			BookItem bookItem, LibraryListener list) throws JSONException {

		return mLibraryParser.parseCheckoutLibraryResponse(downloadBook,
				bookItem, list);
	}

	public LibraryResponse parseCheckinLibraryResponse(String downloadBook,
			BookItem bookItem) throws JSONException {

		return mLibraryParser.parseCheckinLibraryResponse(downloadBook, bookItem);
	}

	/**
	 * Method to parse EPUB bookmark response
	 * 
	 * @param epubBookmarksResponse
	 *            epubBookmarksResponse response for the bookmarks.
	 * @param forceSync
	 *            force sync flag
	 * @param controller
	 *            DB Controller reference.
	 * @param priorEntry
	 *            passed on to the selection parser.
	 * @return true if parsing is success,else false.
	 * @throws JSONException
	 *             if parsing fails.
	 */
	public boolean parseEpubBookmarkJsonResponse(String epubBookmarksResponse,
			boolean forceSync, Controller controller, boolean priorEntry)
			throws JSONException {
		return mEpubSelectionParser.parseEpubBookmarkJsonResponse(
				epubBookmarksResponse, forceSync, controller, priorEntry);
	}

	/**
	 * Method to parse EPUB highlights response during sync.
	 * 
	 * @param highlightResponse
	 *            server response for the highlights.
	 * @param forceSync
	 *            force sync flag
	 * @param controller
	 *            DB Controller reference.
	 * @param sendNotification
	 *            flag to notify data change.
	 * @return true if parsing is success,else false.
	 * @throws JSONException
	 *             if parsing fails.
	 */

	public boolean parseHighlightsJsonResponse(String highlightResponse,
			boolean forceSync, Controller controller, boolean sendNotification)
			throws JSONException {
		return mEpubSelectionParser.parseHighlightsJsonResponse(
				highlightResponse, forceSync, controller, sendNotification);
	}

	/**
	 * Method to parse pdf bookmarks
	 * 
	 * @param bookmarks
	 *            bookmarks pdf bookmarks response
	 * @param forceSync
	 *            force sync boolean
	 * @param controller
	 *            Database controller
	 * @param priorEntry
	 *            passed on to the selection parser
	 * @throws JSONException
	 */
	public boolean parsePDFBookmarkJsonResponse(String bookmarks,
			boolean forceSync, Controller controller, boolean priorEntry)
			throws JSONException {
		// PDF results are also handled by the EPUB selection parser.
		return mEpubSelectionParser.PdfparseBookmarkJsonResponse(bookmarks,
				forceSync, controller, priorEntry);

	}

	/**
	 * Method to parse notes for pdf
	 * 
	 * @param notes
	 *            notes the pdf notes response
	 * @param forceSync
	 *            force sync boolean
	 * @param controller
	 *            Database controller
	 * @param sendDataNotification
	 *            sendDataNotification
	 * @throws JSONException
	 */
	public boolean parsePDFNotesJsonResponse(String notes, boolean forceSync,
			Controller controller, boolean sendDataNotification)
			throws JSONException {
		return mEpubSelectionParser.PdfparseNotesJsonResponse(notes, forceSync,
				controller, sendDataNotification);
	}

	/**
	 * Presentations responses are not parsed.
	 * 
	 * @param responseData
	 *            server response for the presentations.
	 * @param forceSync
	 *            force sync flag
	 * @param controller
	 *            DB Controller reference.
	 * @param sendDataNotification
	 *            flag to notify data change.
	 * @return always false.
	 * @throws JSONException
	 */
	public boolean parsePresentationsJsonResponse(String responseData,
			boolean forceSync, Controller controller, boolean sendDataNotification)
			throws JSONException {
		return false;
	}
}
