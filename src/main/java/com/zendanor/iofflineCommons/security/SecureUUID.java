/*
 * Implements Security around a stored master key. getMasterKey reads it from the preferences
 * object, and the encrypt and decrypt methods pass that key to EncryptionTool and DecryptionTool.
 * Book content keys are derived deterministically by hashing a book id or a manifest link and
 * keeping 16 hex characters; the no-argument variant makes a random one. Each crypto call fetches
 * the key afresh, so it uses whatever key the preferences hold at that moment. The root, logout,
 * delete and kill methods report false or null.
 */
package com.zendanor.iofflineCommons.security;

import android.content.Context;
import android.provider.Settings;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;

import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class SecureUUID implements Security {

	private GoogleVersionPreferences mGooglePlayPreferences;
	private Context mContext;

	public SecureUUID(Context context) {
		mContext = context;
		// The preferences object is fetched once per instance and supplies the master key for
		// every crypto call here.
		mGooglePlayPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mContext);
	}

	@Override
	public String getMasterKey() {
		String randomUdid = mGooglePlayPreferences.getRandomUUID();
		// When no plain random UUID is held, this falls back to the decrypted stored value.
		if (randomUdid == null) {
			randomUdid = mGooglePlayPreferences.getDecryptedRandomUUID();
		}
		return randomUdid;

	}

	@Override
	public String getAndroidId() {
		// Read on each call from the system settings provider, not cached.
		String androidId = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}

	@Override
	public boolean isRootAccessGiven() {
		return false;
	}

	@Override
	public boolean backGroundLogout(Account account) {
		return false;
	}

	@Override
	public boolean deleteDeviceData(boolean isRootDeviceGiven) {
		return false;
	}

	@Override
	public List<Account> whichAccountsLoggedIn() {
		return null;
	}

	@Override
	public boolean killProcess(String processName) {
		return false;
	}

	@Override
	public void createMasterKey() {
		mGooglePlayPreferences.setMasterUUID();
	}

	@Override
	public String generateRandomUUIDForBookContent() {
		UUID uuid = UUID.randomUUID();
		// Only the upper 64 bits of the random UUID are used, and toHexString drops leading zeros.
		// The result therefore has at most 16 hex characters, for example 1a2b3c4d5e6f7081, and
		// can be shorter.
		long mostSigBits = uuid.getMostSignificantBits();
		String randomUdid = Long.toHexString(mostSigBits);
		return randomUdid;
	}

	@Override
	public String encryptRandomKey(String randomKey) {
		// The master key is looked up on each call, so replacing it changes which stored keys can
		// be decrypted later.
		return EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(randomKey,
				getMasterKey());
	}

	@Override
	public String decryptRandomKey(String encryptedRandomKey) {
		return DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(
				encryptedRandomKey, getMasterKey());
	}

	/**
	 * @param encryptedUserId
	 * @return Crypted UserId
	 */
	public String encryptUserId(String encryptedUserId) {
		// Uses the same master-key routine as encryptRandomKey, so user ids and random keys share
		// one key.
		return EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(
				encryptedUserId, getMasterKey());
	}

	/**
	 * @param decryptedUserId
	 * @return decrypted UserId
	 */
	public String decryptUserId(String decryptedUserId) {
		return DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(
				decryptedUserId, getMasterKey());
	}

	/**
	 * Derives the content key from the first 16 hex characters of the
	 * SHA-256 of the book id.
	 */
	@Override
	public String generateRandomUUIDForBookContent(ShelfItem bookInfo) {
		String uuid = sha256(bookInfo.getId());
		// sha256 always yields 64 hex characters, so this returns the first 16, which are the top
		// 64 bits of the digest. The same id always maps to the same key. A null id surfaces as a
		// RuntimeException from sha256.
		if (uuid == null || uuid.length() < 16) {
			return uuid;
		} else {
			return uuid.substring(0, 16);
		}
	}

	@Override
	public String generateRandomUUIDForBookContent(String manifestDocumentLink) {
		// Uses the same derivation as the ShelfItem overload, so two calls with one link give one
		// key.
		String uuid = sha256(manifestDocumentLink);
		if (uuid == null || uuid.length() < 16) {
			return uuid;
		} else {
			return uuid.substring(0, 16);
		}
	}

	/**
	 * Returns the lowercase hex SHA-256 digest of the UTF-8 bytes of base.
	 */
	public static String sha256(String base) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(base.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < hash.length; i++) {
				// Masking with 0xff turns a signed byte such as -1 into 255 (ff) instead of a
				// sign-extended int.
				String hex = Integer.toHexString(0xff & hash[i]);
				// Pads single digits, so byte 0x0a becomes 0a and every byte adds exactly two
				// characters.
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}

			return hexString.toString();
		} catch (Exception ex) {
			// Any failure, including the NullPointerException from a null input, is rethrown
			// unchecked.
			throw new RuntimeException(ex);
		}
	}

}
