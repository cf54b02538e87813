/*
 * Implements Security for the response to a rooted device: logging out of the bookstore client,
 * deleting the downloaded-books directory, and killing a process through RootTools. The key, id
 * and encryption methods here return null or false. The constructor's context is kept only for the
 * logout call.
 */
package com.zendanor.iofflineCommons.security;

import android.content.Context;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.db.model.Account;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This is root access implementation of {@link Security}.
 * 
 *
 */
public class RootAccess implements Security {

	Context context;

	/**
	 * Constructor of RootAccess to get the application context.
	 * 
	 * @param context
	 */
	public RootAccess(Context context) {
		Logger.debug(getClass(), "RootAccess:: implementation called");
		this.context = context;
	}

	@Override
	public String getMasterKey() {

		return null;
	}

	@Override
	public String getAndroidId() {

		return null;
	}

	@Override
	public boolean isRootAccessGiven() {

		return false;
	}

	/**
	 * This is the same directory that Utility hands out for downloads, so deleting it removes all
	 * extracted books.
	 */
	private static String getBookPath() {
		return Utility.getDefaultDownloadPath();
	}

	@Override
	public boolean backGroundLogout(Account account) {
		// The account argument is not used; the client's current session is logged out. A
		// BookstoreException is only printed, so the result is always true.
		try {
			BookstoreClient.getInstance(context).logout();
		} catch (BookstoreException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean deleteDeviceData(boolean isRootDeviceGiven) {

		String dir = getBookPath();
		File f = new File(dir);
		boolean exists = f.exists();
		boolean isRemoved = false;

		// remove if dir is exist
		if (exists) {
			// Runs rm -r as a child process with the app's own permissions. The isRootDeviceGiven
			// flag does not change the command.
			String removeCommand = "rm -r " + dir;
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(removeCommand);
				// True means only that the process was started. exec does not wait for rm or
				// report its exit status, so the directory may still exist on return.
				isRemoved = true;
			} catch (IOException e) {
				isRemoved = false;
			}
		}
		return isRemoved;

	}

	@Override
	public List<Account> whichAccountsLoggedIn() {
		return null;
	}

	@Override
	public boolean killProcess(String processName) {
		// Delegates to RootTools through CheckRootAccess.
		return CheckRootAccess.killProcess(processName);
	}

	@Override
	public void createMasterKey() {
		
	}

	@Override
	public String encryptRandomKey(String randomKey) {
		return null;
	}

	@Override
	public String decryptRandomKey(String encryptedRandomKey) {
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent() {
		return null;
	}

	

	public String encryptUserId(String encryptedUserId) {
		return null;
	}

	public String decryptUserId(String encryptedUserId) {
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent(ShelfItem bookInfo) {
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent(String value) {
		return null;
	}

}
