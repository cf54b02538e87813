/*
 * Background worker that asks the root module whether root access is given and, if so, wipes
 * downloaded data, logs out every logged-in account and ends the app's process; otherwise it only
 * logs.
 */
package com.zendanor.ioffline.security;

import android.app.IntentService;
import android.content.Intent;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;

import java.util.List;

public class SecurityService extends IntentService {

	private Security mSecurity;

	public SecurityService() {
		super("SecurityService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mSecurity = SecurityProvider.getSecurityModule(getApplicationContext(), SecurityProvider.CHECK_ROOT_STATUS);

		boolean isRooted = mSecurity.isRootAccessGiven();
		if (isRooted) {
			// The logged-in accounts are collected before any deletion or logout, so the logout
			// loop works on that snapshot.
			List<Account> accountList = mSecurity.whichAccountsLoggedIn();
			mSecurity.deleteDeviceData(isRooted);
			doBackgroundLogout(accountList);
			boolean killProcess = mSecurity.killProcess(getApplicationContext().getPackageName());
			// When the RootTools kill reports failure, the service ends its own process directly.
			if (!killProcess) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			Logger.debug(getClass(), "result is false on handleIntent");
		}

		Logger.debug(getClass(), "Called on handleIntent");

	}

	private void doBackgroundLogout(List<Account> accountList) {

		// A null list is tolerated, and each logout result is ignored.
		for (int i = 0; null != accountList && i < accountList.size(); i++) {
			mSecurity.backGroundLogout(accountList.get(i));

		}

	}

}
