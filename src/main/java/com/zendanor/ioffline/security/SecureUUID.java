/*
 * Key and identifier implementation of Security: it creates and reads a master key held by
 * GoogleVersionPreferences, and encrypts and decrypts random keys and user IDs with that key
 * through EncryptionTool and DecryptionTool. It also reads the device ANDROID_ID and derives
 * per-book keys, either at random or from a SHA-256 of the book id. The root-related members of
 * the interface do nothing here and return false or null. SecurityProvider returns this class for
 * MASTER_KEY.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.provider.Settings;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class SecureUUID implements Security {

	private Context mContext;
	private GoogleVersionPreferences mGooglePlayPreferences;

	public SecureUUID(Context context) {
		this.mContext = context;
		mGooglePlayPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
	}

	/**
	 * It is used to create and store randomUUID in Shared preferences which is
	 * used as master key
	 */

	@Override
	public void createMasterKey() {
		mGooglePlayPreferences.setRandomMasterUUID();
	}

	/**
	 * It is used to get randomUUID from Shared preferences and it is used as
	 * Master key
	 */

	@Override
	public String getMasterKey() {

		// The plain stored value is preferred; only when it is null does the method fall back to
		// the decrypted form and return that result unchanged.
		String random = mGooglePlayPreferences.getRandomUUID();
		if (random == null) {
			random = mGooglePlayPreferences.getDecryptedRandomUUID();
		}

		return random;
	}

	/**
	 * It is used to get deviceId
	 * 
	 * @return String deviceId
	 */

	@Override
	public String getAndroidId() {

		String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		return deviceId;

	}

	/**
	 * It is used to generate unique randomUUID for each and every book content
	 * 
	 * @return randomUUID
	 */

	@Override
	public String generateRandomUUIDForBookContent() {

		// Only the upper 64 bits of a random UUID are used. Long.toHexString drops leading zeros,
		// so the result is at most 16 hex digits and shorter when the top bits are zero, e.g.
		// 0x0fa1... yields 15 digits.
		String randomUUID = Long.toHexString(UUID.randomUUID().getMostSignificantBits());
		return randomUUID;

	}

	@Override
	public String encryptRandomKey(String content) {
		// The master key is looked up on every call instead of being cached, and user IDs below go
		// through the same routine as random keys.
		return EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(content, getMasterKey());
	}

	@Override
	public String decryptRandomKey(String hashContent) {
		return DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(hashContent, getMasterKey());
	}

	@Override
	public String encryptUserId(String userId) {
		return EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(userId, getMasterKey());
	}

	@Override
	public String decryptUserId(String userId) {
		return DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(userId, getMasterKey());
	}

	@Override
	public boolean backGroundLogout(Account account) {
		return false;
	}

	@Override
	public boolean deleteDeviceData(boolean root) {
		return false;
	}

	@Override
	public boolean killProcess(String processName) {
		return false;
	}

	@Override
	public List<Account> whichAccountsLoggedIn() {
		return null;
	}

	@Override
	public boolean isRootAccessGiven() {
		return false;
	}

	// Derives a 16-character key from the SHA-256 hash of the book id
	@Override
	public String generateRandomUUIDForBookContent(BookItem bookItem) {
		// sha256 either returns 64 hex digits or throws, so the null and length checks always pass
		// and the first 16 digits are kept; equal book ids always give equal keys.
		String bookUUID = sha256(bookItem.getBookId());
		if (bookUUID != null) {
			if (bookUUID.length() >= 16) {
				bookUUID = bookUUID.substring(0, 16);
			}
		}
		return bookUUID;
	}

	/**
	 * Returns the SHA-256 hash of the given string as lowercase hex
	 */
	public static String sha256(String base) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(base.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < hash.length; i++) {
				// Masking with 0xff turns a negative byte into 0..255, e.g. -1 becomes ff, and
				// single-digit values get a leading zero, e.g. 10 becomes 0a, so each byte adds
				// exactly two characters.
				String hex = Integer.toHexString(0xff & hash[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}

			return hexString.toString();
		} catch (Exception ex) {
			// A null base also lands here, because the NullPointerException from getBytes is
			// caught as an Exception and rethrown as an unchecked RuntimeException, just like the
			// checked digest and encoding exceptions.
			throw new RuntimeException(ex);
		}
	}
}
