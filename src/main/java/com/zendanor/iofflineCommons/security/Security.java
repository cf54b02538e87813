/*
 * Declares the operations shared by the two modules that SecurityProvider hands out. These cover
 * key storage, encryption of random keys and user ids, device identity, and the response to a
 * rooted device: logging out, deleting data and killing a process. Content keys come from three
 * overloads: random, from a shelf item, or from a string.
 */
package com.zendanor.iofflineCommons.security;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.db.model.Account;

import java.util.List;

/**
 * This is a security abstraction interface, all methods should abstracted
 * 
 *
 */
public interface Security {

	/**
	 * Generate master key
	 */
	public void createMasterKey();

	public String getMasterKey();

	public String getAndroidId();

	public String encryptRandomKey(String randomKey);

	public String decryptRandomKey(String decryptedText);

	public boolean isRootAccessGiven();
	
	/**
	 * SecurityService calls this once for each account returned by whichAccountsLoggedIn.
	 */
	public boolean backGroundLogout(Account mAccount);

	public boolean deleteDeviceData(boolean isRootDeviceGiven);

	/**
	 * May return null; SecurityService then skips all logouts.
	 */
	public List<Account> whichAccountsLoggedIn() ;

	public boolean killProcess(String processName);

	public String generateRandomUUIDForBookContent();
	
	
	/**
	 * @param userId
	 * @return Crypted UserId
	 */
	public String encryptUserId(String userId);
	
	
	/**
	 * @param decryptedText
	 * @return decrypted UserId
	 */	
	public String decryptUserId(String decryptedText);

	/**
	 * get random anddom number for content based on the pass book object.
	 * @param bookInfo
	 */
	public String generateRandomUUIDForBookContent(ShelfItem bookInfo);
	/**
	 * get random anddom number for content based on the manifest path or book url.
	 * @param manifestUrl
	 */
	public String generateRandomUUIDForBookContent(String manifestUrl);

}
