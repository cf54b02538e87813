/*
 * Root-mode implementation of Security: it removes the app's default download folder, logs
 * accounts out through BookstoreClient, lists the logged-in accounts among the enabled publishers
 * held by the database controller, and kills a process via CheckRootAccess. The key and ID members
 * required by the interface are not implemented here and return null or false. SecurityProvider
 * hands this class out for CHECK_ROOT_STATUS, and SecurityService drives the calls.
 */
package com.zendanor.ioffline.security;

import android.content.Context;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RootAccess implements Security {

	Context context;
	Controller mController;

	public RootAccess(Context context) {
		Logger.debug(getClass(), "RootAccess:: implementation called");
		this.context = context;
		this.mController = DBControllerFactory.getDBController(2, context);
	}

	/**
	 * To delete the downloaded data in the default download path
	 * 
	 * @return boolean
	 */

	@Override
	public boolean deleteDeviceData(boolean isRoot) {

		String[] command;
		boolean isDeleteAppData = false;
		String defaultDownloadPath = Utility.getDefaultDownloadPath(context);

		File downloadPath = new File(defaultDownloadPath);
		boolean downloadFolder = downloadPath.exists();
		Runtime runtime = null;

		if (downloadFolder) {
			// The array form of exec runs rm directly with the path as a single argument, so
			// spaces in the path need no quoting; the isRoot flag is not consulted.
			command = new String[] { "rm", "-r", defaultDownloadPath };
			runtime = Runtime.getRuntime();
			try {
				// True is reported as soon as rm has been started; the code neither waits for the
				// process nor checks its exit status, and a missing folder or an IOException
				// leaves the result false.
				runtime.exec(command);
				isDeleteAppData = true;
			} catch (IOException e) {
				// Unable delete the files
			}
		}

		return isDeleteAppData;

	}

	/**
	 * Performs a background logout of the given account.
	 * 
	 * @param account
	 * 
	 * @return boolean
	 */

	@Override
	public boolean backGroundLogout(Account account) {

		try {
			// Any BookstoreException is printed and turned into false; a completed logout returns
			// true.
			BookstoreClient.getInstance(context).logout(account);
		} catch (BookstoreException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Kills the process with the given name using root permission
	 * 
	 * @param processName
	 * */

	@Override
	public boolean killProcess(String processName) {
		return CheckRootAccess.killProcess(processName);
	}

	/**
	 * It is used to check all the publishers userLoggedIn status.
	 * 
	 * @return AccountList
	 */
	@Override
	public List<Account> whichAccountsLoggedIn() {
		List<Account> loggedInPublisherList = new ArrayList<Account>();

		// The result is a new list built by filtering the controller's enabled publishers on
		// isLoggedIn, so when nobody is logged in it comes back empty.
		List<Account> allPublisherList = mController.getAllEnabledPublisherList();

		for (int i = 0; i < allPublisherList.size(); i++) {
			if (allPublisherList.get(i).isLoggedIn()) {
				loggedInPublisherList.add(allPublisherList.get(i));
			}
		}
		return loggedInPublisherList;
	}

	/**
	 * Returns a constant false without consulting CheckRootAccess, so SecurityService using this
	 * module takes its non-rooted branch.
	 */
	@Override
	public boolean isRootAccessGiven() {
		return false;
	}

	@Override
	public void createMasterKey() {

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
	public String generateRandomUUIDForBookContent() {
		return null;
	}

	@Override
	public String encryptRandomKey(String randomKey) {
		return null;
	}

	@Override
	public String decryptRandomKey(String encrRandomKey) {
		return null;
	}

	@Override
	public String encryptUserId(String userId) {
		return null;
	}

	@Override
	public String decryptUserId(String userId) {
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent(BookItem bookItem) {
		return null;
	}

}
