/*
 * Contract shared by the two modules SecurityProvider can return. It covers root-side actions
 * (root check, data deletion, background logout, process kill, logged-in accounts) and key
 * handling (master key, device ID, per-book keys, encryption of keys and user IDs). Each
 * implementation supplies only one half and answers the other with null or false.
 */
package com.zendanor.ioffline.security;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;

import java.util.List;

/**
 * It is interface class to access root level functionality.
 * <p>
 * This interface will get implemented from RootAccess class which have root
 * access level functionality related methods
 * <p>
 * This interface will get implemented from SecureUUID class which have full
 * functionality related methods
 */

public interface Security {

	boolean isRootAccessGiven();

	boolean deleteDeviceData(boolean isRoot);

	boolean backGroundLogout(Account account);

	boolean killProcess(String processName);

	List<Account> whichAccountsLoggedIn();

	void createMasterKey();

	String getMasterKey();

	String getAndroidId();

	String generateRandomUUIDForBookContent();

	String encryptRandomKey(String randomKey);

	String decryptRandomKey(String encrRandomKey);

	String encryptUserId(String userId);

	String decryptUserId(String userId);

	String generateRandomUUIDForBookContent(BookItem bookItem);

}
