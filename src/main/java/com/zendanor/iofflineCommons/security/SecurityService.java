/*
 * Handles each start request on the IntentService worker thread. It gets the root module and, if
 * that module reports root access given, collects the logged-in accounts, deletes the downloaded
 * book data, logs each account out and then kills the app's own process. Requests arrive from
 * USBConnectReciever.
 */
package com.zendanor.iofflineCommons.security;

import android.app.IntentService;
import android.content.Intent;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;

import java.util.List;

/**
 * Security service implementation, this is not singleton object, every time
 * intent service will spawn new object to handle the request.
 * 
 */
public class SecurityService extends IntentService {

	private Security mSecurity;

	public SecurityService() {

		super("SecurityService");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		mSecurity = SecurityProvider.getSecurityModule(getApplicationContext(),
				SecurityProvider.CHECK_ROOT_STATUS);
		// Whether any of the response below runs depends entirely on this result from the module.
		boolean isRootDeviceGiven = mSecurity.isRootAccessGiven();
		if (isRootDeviceGiven) {
			// Accounts are read before the data is deleted, so the list reflects the state before
			// anything is removed.
			List<Account> accountsLoggedIn = mSecurity.whichAccountsLoggedIn();
			mSecurity.deleteDeviceData(isRootDeviceGiven);
			doBackgroundLogout(accountsLoggedIn);
			// The app's package name serves as the process name. If that kill fails, the process
			// ends itself by pid, so the final log line is not reached.
			boolean isProcessKilled = mSecurity
					.killProcess(getApplicationContext().getPackageName());
			if (!isProcessKilled) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		} else {
			Logger.debug(getClass(), "result is false on handleIntent");
		}

		Logger.debug(getClass(), "Called on handleIntent");
	}

	/**
	 * @param accountsLoggedIn
	 */
	private void doBackgroundLogout(List<Account> accountsLoggedIn) {
		// The null check sits in the loop condition, so a null list skips every logout.
		for (int i = 0; (accountsLoggedIn != null && i < accountsLoggedIn
				.size()); i++) {
			mSecurity.backGroundLogout((Account) accountsLoggedIn.get(i));
		}
	}

}
