/*
 * Wraps one Account as a unit of background sync work. It owns the SyncTaskRunnable that the pool
 * executes, writes each state that runnable reports into the account's stored sync status, and
 * then forwards the state to SyncManager. Equality and hash use only the account id, so the
 * manager's queue contains() checks treat two tasks for one account as duplicates.
 */
package com.zendanor.ioffline.commons.autosync;

import android.content.Context;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;

public class AccountSyncTask implements SyncTaskRunnable.ISyncTask {

	private static final String TAG = AccountSyncTask.class.getSimpleName();
	private Account account;
	private SyncTaskRunnable mSyncRunnable;
	private Context context;
	/**
	 * The singleton SyncManager doubles as the lock shared with SyncManager's own synchronized
	 * blocks, so runnable swaps and state handling never interleave with queue changes.
	 */
	private SyncManager mSyncManager = SyncManager.getInstance();
	private Controller controller;

	AccountSyncTask(Account account, Context context) {
		this.account = account;
		this.context = context;
		mSyncRunnable = new SyncTaskRunnable(this, context);
		controller = DBControllerFactory.getDBController(2,context);

	}

	@Override
	public void setSyncThread(SyncTaskRunnable syncThread) {
		synchronized (mSyncManager) {
			mSyncRunnable = syncThread;
		}
	}

	@Override
	public void handleSyncState(int state) {
		synchronized (mSyncManager) {
			switch (state) {
			case SyncManager.SYNC_ERROR:
				account.setSyncStatus(2);
				controller.updateAccountsTable(account);
				break;
			case SyncManager.SYNC_COMPLETE:
				account.setSyncStatus(1);
				controller.updateAccountsTable(account);
				break;
			case SyncManager.SYNC_START:
				account.setSyncStatus(3);
				controller.updateAccountsTable(account);
				break;
			}
			mSyncManager.handleSyncState(this, state);
		}
	}

	SyncTaskRunnable getSyncThread() {
		synchronized (mSyncManager) {
			return mSyncRunnable;
		}
	}

	Account getAccount() {
		return account;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof AccountSyncTask) {
			AccountSyncTask otherTask = (AccountSyncTask) other;
			return this.account.getAccountId().equals(otherTask.account.getAccountId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return account.getAccountId().hashCode();
	}
}
