/*
 * Runnable the pool executes for one account. It drops to background priority, registers itself
 * with its AccountSyncTask, reports SYNC_START, and syncs the book shelf while holding the
 * client's monitor, so syncs on the same client instance run one at a time. It ends by reporting
 * SYNC_COMPLETE or SYNC_ERROR. An interrupt seen before or after the sync call is reported as
 * SYNC_ERROR instead of completion.
 */
package com.zendanor.ioffline.commons.autosync;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.ServiceClient;

public class SyncTaskRunnable implements Runnable {

	private static final String TAG = SyncTaskRunnable.class.getSimpleName();
	private AccountSyncTask syncTask;
	private ServiceClient client;
	private Account account;
	private Context context;

	public interface ISyncTask {
		public void setSyncThread(SyncTaskRunnable syncThread);

		public void handleSyncState(int state);
	}

	/**
	 * The task must already hold its account. The client is fetched only when run starts.
	 */
	public SyncTaskRunnable(AccountSyncTask task, Context context) {
		this.syncTask = task;
		this.account = syncTask.getAccount();
		this.context = context;
	}

	@Override
	public void run() {
		try {
			client = BookstoreClient.getInstance(context);
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			syncTask.setSyncThread(this);
			// Thread.interrupted() clears the flag while reading it, so each interrupt is acted on
			// once.
			if (Thread.interrupted()) {
				syncTask.handleSyncState(SyncManager.SYNC_ERROR);
				return;
			}
			syncTask.handleSyncState(SyncManager.SYNC_START);
			synchronized (client) {
				client.syncBookShelf(account,null, true);
			}
			if (Thread.interrupted()) {
				syncTask.handleSyncState(SyncManager.SYNC_ERROR);
				return;
			}
		} catch (BookstoreException e) {
			syncTask.handleSyncState(SyncManager.SYNC_ERROR);
			e.printStackTrace();
			Log.e(TAG,
					"EXCEPTION------ :" + "BookstoreException" + " 56 "
							+ e.getMessage());
			return;
		}
		syncTask.handleSyncState(SyncManager.SYNC_COMPLETE);
		// Clears any interrupt left on this pooled thread, so it does not carry over to the next
		// runnable the thread runs.
		Thread.interrupted();
	}

	/**
	 * Equality by account id matches AccountSyncTask. Queue and pool removal then find the waiting
	 * runnable for the same account even when it is a different instance.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof SyncTaskRunnable) {
			SyncTaskRunnable otherTask = (SyncTaskRunnable) other;
			return this.account.getAccountId().equals(
					otherTask.account.getAccountId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return account.getAccountId().hashCode();
	}
}
