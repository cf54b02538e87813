/*
 * Fetches a publisher account list as XML from the URL under the "publisherlist" property and
 * keeps it in the local accounts table. doInBackground treats the server's Date response header as
 * a change marker. It stores that header in the "Pubfileinfo" preferences and reparses the XML
 * only when the header is new or differs from the stored one; otherwise it loads enabled
 * publishers from the database. Parsing turns each account element into an Account with a derived
 * passcode, drops duplicates and hands the rest to the controller.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.ioffline.sdk.eservice.xmlparser.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Publisherlist {
	private final static String TAG = Publisherlist.class.getSimpleName();
	/**
	 * Properties loaded by ReadProperties; the "publisherlist" entry supplies the request URL used
	 * in onPreExecute.
	 */
	public Map<String, String> mMapConstants;
	private HttpURLConnection mHttpConn;
	private ServerActivites mSerAct;
	private SharedPreferences mPublishPrefer;
	private Account mPubAccount;
	/**
	 * Filled by publisherActivity or by the enabled-publisher query, and never cleared between
	 * calls on the same instance.
	 */
	private List<Account> mAccountList;
	private PersistentStorage mPStorage;
	private Controller mController;
	private String mPasscode;
	private ArrayList<String> mPassCodeList;
	/**
	 * Preference file that holds the last seen Date header under the key "Date".
	 */
	public final String mPublishPersist = "Pubfileinfo";
	private Context mContext;

	public Publisherlist(Context mContext) {

		mMapConstants = ReadProperties.newInstance().getResource();

		mAccountList = new ArrayList<Account>();

		this.mContext = mContext;
		mPStorage = PersistentStorage.newInstance(this.mContext);

		mController = DBControllerFactory.getDBController(2,
				mContext);

		// onPreExecute reads mMapConstants, so this call must stay after the map is loaded.
		onPreExecute();

	}

	protected void onPreExecute() {

		mSerAct = new ServerActivites((String) mMapConstants
				.get("publisherlist"));

	}

	/**
	 * Runs one synchronous check with three cases. With no stored Date, it stores the header and
	 * parses as insert. If the stored Date differs, it logs both, stores the new one and parses as
	 * update. If they are equal, it only reloads enabled publishers into mAccountList. Any
	 * exception is logged and swallowed, and the method returns null in every case.
	 */
	public Void doInBackground(Void... arg0) {
		try {
			mHttpConn = mSerAct.open_HttpURLConnection(mSerAct
					.open_URLConnection());
			if (!mPStorage.isAvailable(mPublishPersist, "Date")) {
				mPublishPrefer = mPStorage.createPreference(mPublishPersist);
				mPStorage.insertSinglePersist(mPublishPrefer.edit(), "Date",
						mHttpConn.getHeaderField("Date"));

				publisherActivity(mHttpConn, "insert");

			} else if (!mPStorage.getPersistValue(
					mPStorage.createPreference(mPublishPersist), "Date").equals(
					mHttpConn.getHeaderField("Date"))) {
				Log.i(TAG,
						"doInBackground------------- : "
								+ mPStorage.getPersistValue(mPStorage
										.createPreference(mPublishPersist),
										"Date")
								+ " comparsion "
								+ mHttpConn.getHeaderField("Date"));
				mPStorage.insertSinglePersist(
						mPStorage.createPreference(mPublishPersist).edit(),
						"Date", mHttpConn.getHeaderField("Date"));
				publisherActivity(mHttpConn, "update");
			}

			else {

				// Nothing is downloaded in this branch; the list comes only from the controller's
				// enabled-publisher query.
				mAccountList = mController
						.getAllEnabledPublisherList();

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,
					"Exception-----------------: Get Entitlement process failure-1 "
							+ e.getMessage());

		}

		finally {

			// Closes the connection on every path, including after a swallowed exception.
			mSerAct.closeConnection(mHttpConn);

		}

		return null;
	}

	/**
	 * Returns what the controller reads from the accounts table, not the in-memory mAccountList
	 * that doInBackground fills.
	 */
	public List<Account> getmAccountLists() {
		return mController.getAllFromAccountsTable();
	}

	private String readPublisherListXML(HttpURLConnection urlconn)
			throws IOException {

		// Copies the stream into memory one byte at a time; baos.toString decodes it with the
		// platform default charset.
		InputStream _inputStream = urlconn.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ch;
		while ((ch = _inputStream.read()) != -1) {
			baos.write(ch);
		}
		baos.close();
		Log.i(TAG, "readPublisherListXML-------------------- : "
				+ baos.size());
		return baos.toString();

	}

	/**
	 * Reads the whole body, selects every "account" element anywhere in the document and maps its
	 * child tags onto a new Account. Both the insert and the update caller end in the same
	 * addAccountsToAccountsTable call.
	 */
	private void publisherActivity(HttpURLConnection urlconn,
			String operationType) throws IOException {

		String publisherlist = readPublisherListXML(urlconn);

		String tagName = "account";

		NodeList elementNodeList = XMLParser.newInstance()
				.parseXmlString(publisherlist).getElementsByTagName(tagName);
		Log.i(TAG, "publisherActivity--------------- : Total Count : "
				+ elementNodeList.getLength());
		for (int s = 0; s < elementNodeList.getLength(); s++) {

			Node ElementNode = elementNodeList.item(s);
			if (ElementNode.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) ElementNode;
				mPubAccount = new Account();
				String accountId = getTagValue("accountId", element);
				String accountName = getTagValue("accountName", element);
				Log.i(TAG, "publisherActivity--------------- : " + accountId
						+ " :<---CORRESPONDING NAME--->: " + accountName
						+ " POSITION " + s);

				mPubAccount.setAccountId(accountId);
				mPubAccount.setAccountName(accountName);
				mPubAccount.setDescription(getTagValue("description", element));
				mPubAccount.setPortalUrl(getTagValue("portalUrl", element));
				mPubAccount.setLogoUrl(getTagValue("logoUrl", element));

				mPubAccount.setPassCode(setPassCodeForRetailers(accountName,
						accountId));
				// A missing or empty enable tag defaults to 1. Any other non-numeric text makes
				// parseInt throw NumberFormatException, which ends the parse and reaches the catch
				// in doInBackground.
				mPubAccount.setEnableAccount(Integer
						.parseInt(getTagValue("enable", element) == null ? "1"
								: getTagValue("enable", element)));

				mPubAccount.setEncryptionKey(getTagValue("encKey", element));

				mAccountList.add(mPubAccount);
			}

		}
		// Remove duplicates in the mAccountList

		Set<Account> set = new HashSet<Account>(mAccountList);

		ArrayList<Account> accountsWithUniqueIDs = new ArrayList<Account>(set);

		mController.addAccountsToAccountsTable(accountsWithUniqueIDs);

	}

	/**
	 * Returns null when accountName is null, so such accounts get no passcode; otherwise the
	 * passcode comes from generatePassCode.
	 */
	private String setPassCodeForRetailers(String accountName, String accountId) {

		mPassCodeList = new ArrayList<String>();
		if (accountName != null) {

			mPasscode = generatePassCode(accountName, accountId);

			return mPasscode;
		}
		return null;
	}

	/**
	 * The passcode is the first 10 lowercase hex characters of the MD5 of accountName's bytes in
	 * the platform default charset, followed by accountId. For accountId "42" the result has 12
	 * characters: 10 hex digits, then "42".
	 */
	private String generatePassCode(String accountName, String accountId) {
		// generate passcode
		StringBuffer eMD5HexString = null;

		String output = accountName.toString();

		MessageDigest md = null;

		try {

			md = MessageDigest.getInstance("MD5");

			md.update(output.getBytes());

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

		}

		byte[] digest = md.digest();

		eMD5HexString = new StringBuffer();

		for (int eindex = 0; eindex < digest.length; eindex++) {

			eMD5HexString.append(Integer.toString(
					(digest[eindex] & 0xff) + 0x100, 16).substring(1));
		}

		// Each byte is padded to two hex digits, so the 16-byte MD5 digest gives 32 characters and
		// the 10-character cut below applies.
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			String hex = Integer.toHexString(0xff & digest[i]);
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}

		String keyString = hexString.length() > 10 ? hexString
				.substring(0, 10) : null;

		keyString = keyString.concat(accountId.toString());

		return keyString;
	}

	// Insert Details in to DB

	public boolean insertDB(List<Account> accountList) {
		// Reports true only when the controller returns exactly 1; any other return value gives
		// false.
		long resultValue = mController
				.addAccountsToAccountsTable(accountList);
		if (resultValue == 1) {
			return true; // Insertion Success
		}

		else {
			return false; // Insertion Failure
		}
	}

	/**
	 * Returns the value of the first child node of the first descendant named sTag. It returns
	 * null when the tag is absent or empty, e.g. <logoUrl/>. It also returns null when that first
	 * child is an element, because DOM element nodes have a null node value.
	 */
	private String getTagValue(String sTag, Element element) {
		if (element.getElementsByTagName(sTag) == null) {
			return null;
		}
		if (element.getElementsByTagName(sTag).item(0) == null) {
			return null;
		}
		Node node = element.getElementsByTagName(sTag).item(0)
				.getChildNodes().item(0);
		if (node == null) {
			return null;
		}
		if (node.getNodeValue() == null) {
			return null;
		}
		Log.i(TAG, "Tag read is--------------- : "
				+ sTag);
		return node.getNodeValue();

	}

}
