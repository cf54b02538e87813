/*
 * IntentService that, for each intent, loads the enabled publisher accounts, keeps those flagged
 * as logged in, and syncs each one's book shelf in turn on the service's worker thread. It calls
 * the service client directly rather than going through SyncManager's queue and thread pool. A
 * BookstoreException for one account is logged, and the loop moves on to the next.
 */
package com.zendanor.ioffline.commons.autosync;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.ServiceClient;

import java.util.ArrayList;
import java.util.List;

public class AutoSyncService extends IntentService {

	private static final String TAG = AutoSyncService.class.getSimpleName();
	private Controller mController;
	private ServiceClient mServiceClient;
	
	public AutoSyncService() {
		super("AutoSyncService");		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Controller and client are fetched again for every intent, from the application context.
		mController =DBControllerFactory.getDBController(2, getApplicationContext());
		mServiceClient = BookstoreClient.getInstance(getApplicationContext());
		List<Account> accountList = whichAccountsLoggedIn();
		if(accountList!=null && accountList.size()!=0) {
			doBackgroundSync(accountList);
		}
	}

	/**
	 * In this method we can sync all logged in users' book shelf items
	 */
	private void doBackgroundSync(List<Account> accountList) {
		for(int i=0; accountList!=null && i<accountList.size();i++) {
			Account account = accountList.get(i);
			try {
				// The login flag is read again from the database by account id. The check then
				// reflects the stored state at this account's turn, not the state when the list
				// was built.
				if(mController.getAccountByAccountId(account.getAccountId()).isLoggedIn()) {
					mServiceClient.syncBookShelf(account,null, true);
				}
			} catch (BookstoreException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :"+"BookstoreException"+" 66 "+e.getMessage());
			}
		}
	}

	/**
	 * This gives the list of accounts which are currently logged in
	 */
	public List<Account> whichAccountsLoggedIn() {
		// Returns an empty list, never null, when no account is logged in. The controller's
		// publisher list must not be null.
		List<Account> sublists = new ArrayList<Account>();
		List<Account> publsherList = mController.getAllEnabledPublisherList();
		for(int j=0;j<publsherList.size();j++) {
			Account account = publsherList.get(j);
			if(account.isLoggedIn()) {
				sublists.add(publsherList.get(j));
			}
		}
		return sublists;
	}
}
