/*
 * Process-wide singleton that schedules per-account book-shelf syncs. addSyncTasks or addSyncTask
 * gather tasks into mAccountSyncTaskQueue, and executeSyncTask (one) or executeSyncTasks (all)
 * hand them to a thread pool. Each runnable reports SYNC_START, SYNC_COMPLETE or SYNC_ERROR
 * through handleSyncState, which posts the state to the main-thread SyncHandler, then drops
 * completed runnables from the pool and puts failed tasks back on the queue. The singleton
 * instance is also the lock for AccountSyncTask and for the execute, remove, recycle and
 * addSyncTask methods. With no network, nothing is queued, and the execute methods clear pending
 * work.
 */
package com.zendanor.ioffline.commons.autosync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SyncManager {

	/**
	 * The executor's own work queue. It is unbounded, so the pool never grows past CORE_POOL_SIZE
	 * (5) threads, and further runnables wait here.
	 */
	private final BlockingQueue<Runnable> mAccountQueue;
	/**
	 * Tasks waiting to be executed. Duplicates are detected through AccountSyncTask.equals, that
	 * is, by account id.
	 */
	private final Queue<AccountSyncTask> mAccountSyncTaskQueue;
	private final ThreadPoolExecutor mSyncThreadPool;
	private final SyncHandler mSyncHandler;
	private static int NUMBER_OF_CORES = Runtime.getRuntime()
			.availableProcessors();
	private static final String TAG = SyncManager.class.getSimpleName();
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 10;
	private static final int KEEP_ALIVE_TIME = 2;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	/**
	 * Built eagerly at class load, which also creates the SyncHandler on the main looper.
	 */
	private static final SyncManager mSyncManager = new SyncManager();

	public static final int SYNC_START = 0;
	public static final int SYNC_COMPLETE = 1;
	public static final int SYNC_ERROR = 2;

	private SyncListener syncListener;

	private SyncManager() {
		mAccountQueue = new LinkedBlockingQueue<Runnable>();
		mAccountSyncTaskQueue = new LinkedBlockingQueue<AccountSyncTask>();
		mSyncHandler = new SyncHandler(Looper.getMainLooper());
		mSyncThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mAccountQueue);
	}

	public Queue<AccountSyncTask> getSyncQueue() {
		return mAccountSyncTaskQueue;
	}

	/**
	 * The message is posted before any recycling, so listeners hear of a failure even though the
	 * task is offered again. Complete removes the runnable from the pool, error re-queues the task
	 * for a later execute call, and any other state goes to removeDownload.
	 */
	public void handleSyncState(AccountSyncTask task, int state) {
		final Message completeMessage = mSyncHandler.obtainMessage(state, task);
		switch (state) {
		case SyncManager.SYNC_START:
			completeMessage.sendToTarget();
			break;
		case SyncManager.SYNC_COMPLETE:
			completeMessage.sendToTarget();
			recycleTask(task, SYNC_COMPLETE);
			break;
		case SyncManager.SYNC_ERROR:
			completeMessage.sendToTarget();
			recycleTask(task, SYNC_ERROR);
			break;
		default:
			completeMessage.sendToTarget();
			removeDownload(task);
		}
	}

	public static synchronized SyncManager getInstance() {
		return mSyncManager;
	}

	/**
	 * syncType 0 selects accounts with the expiry query, and 1 selects all enabled publishers. Any
	 * other value, including the full-sync codes 2 and 3, leaves the list null and returns. Only
	 * logged-in accounts not already queued are considered. Type 1 queues them unconditionally,
	 * and type 0 filters them through addAccountTOQueue.
	 */
	public void addSyncTasks(Context context,int syncType) {
		if (!checkConnection(context))
			return;
		if (mAccountSyncTaskQueue == null)
			return;
		Controller c = DBControllerFactory.getDBController(2,context);

		// The current time in whole seconds as a decimal string. For example, getTime()
		// 1700000000123 gives "1700000000".
		String currentDateISO639 = Long.toString(new Date().getTime() / 1000);
		List<Account> accountList = null;
		switch (syncType) {
		case 0:
			accountList = c.sqliteQueryForAccountExpiry(context, currentDateISO639);
			break;

		case 1:
			accountList = c.getAllEnabledPublisherList();
			break;

		default:
			break;
		}
		if(accountList==null) {
			return;
		}
		for (int index = 0; index < accountList.size(); index++) {
			Account account = accountList.get(index);
			AccountSyncTask t = new AccountSyncTask(accountList.get(index),
					context);
			if (t.getAccount().isLoggedIn()) {
				if (!mAccountSyncTaskQueue.contains(t)) {
					switch (syncType) {
					case 0:
						addAccountTOQueue(c, t);
						break;
					case 1:
						mAccountSyncTaskQueue.add(t);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Status 1 (last sync completed) is queued only when compareCurrentDateToSync passes, and
	 * status 2 (last sync failed) is queued at once. Statuses 3 (started) and 4 are skipped, so a
	 * running or already queued account is not added again. Setting 4 and saving it records that
	 * the account is queued.
	 */
	private void addAccountTOQueue(Controller c, AccountSyncTask task) {
		Account account = task.getAccount();
		int syncStatus = account.getSyncStatus();
		switch (syncStatus) {
		case 1:
			if (compareCurrentDateToSync(account)) {
				mAccountSyncTaskQueue.add(task);
				account.setSyncStatus(4);
				c.updateAccountsTable(account);
			}
			break;
		case 2:
			mAccountSyncTaskQueue.add(task);
			account.setSyncStatus(4);
			c.updateAccountsTable(account);
			break;
		}
	}
	
	/**
	 * getLastUpdated is parsed as seconds. The result is true when the gap to now exceeds 4 h
	 * (14,400,000 ms) in either direction. Example: last 1000 s and now 15401 s give a gap of
	 * 14,401,000 ms, which exceeds the limit, so the result is true. An unparsable value,
	 * including null, throws NumberFormatException and yields false.
	 */
	private boolean compareCurrentDateToSync(Account account) {
		boolean syncAgain = false;
		String lastSyncedISO639 = account.getLastUpdated();
		Date current = Calendar.getInstance().getTime();
		Timestamp lastSync, currentStamp;
		try {
			lastSync = new Timestamp(Long.parseLong(lastSyncedISO639) * 1000);
			currentStamp = new Timestamp(current.getTime());

			long difference = currentStamp.getTime() - lastSync.getTime();
			long hrs = 4 * 60 * 60 * 1000;
			if (Math.abs(difference) > hrs) {
				return true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :" + "NumberFormatException" + " 317 "
					+ e.getMessage());
		}
		return syncAgain;
	}
	

	public SyncHandler getSyncHandler() {
		return mSyncHandler;
	}

	/**
	 * ThreadPoolExecutor.remove only takes out runnables still waiting in mAccountQueue, so a sync
	 * already running keeps running.
	 */
	public void removeDownload(AccountSyncTask task) {
		synchronized (mSyncManager) {
			mSyncThreadPool.remove(task.getSyncThread());
			mAccountSyncTaskQueue.remove(task);
		}
	}

	/**
	 * Drains the whole pending queue into the pool in one call. When offline, both queues are
	 * cleared instead.
	 */
	public void executeSyncTasks(Context context) {
		synchronized (mSyncManager) {
			if (!checkConnection(context)) {
				if (mAccountSyncTaskQueue != null) {
					mAccountSyncTaskQueue.clear();
					mAccountQueue.clear();
				}
				return;
			}
			while (mAccountSyncTaskQueue != null
					&& !mAccountSyncTaskQueue.isEmpty()) {
				if (mSyncThreadPool == null)
					continue;
				AccountSyncTask task = mAccountSyncTaskQueue.poll();
				if (task == null)
					break;
				mSyncThreadPool.execute(task.getSyncThread());
			}
		}
	}

	/**
	 * Submits only the head of the queue, and the rest waits for later calls. When offline, both
	 * queues are cleared.
	 */
	public void executeSyncTask(Context context) {
		synchronized (mSyncManager) {
			if (!checkConnection(context)) {
				if (mAccountSyncTaskQueue != null) {
					mAccountSyncTaskQueue.clear();
					mAccountQueue.clear();
				}
				return;
			}
			if (mAccountSyncTaskQueue == null
					|| mAccountSyncTaskQueue.isEmpty())
				return;
			if (mSyncThreadPool == null)
				return;
			AccountSyncTask task = mAccountSyncTaskQueue.poll();
			if (task != null)
				mSyncThreadPool.execute(task.getSyncThread());
		}
	}

	/**
	 * Completed tasks only leave the pool. Any other state offers the task back to the pending
	 * queue, where it stays until an execute method runs again.
	 */
	void recycleTask(AccountSyncTask task, int state) {
		synchronized (mSyncManager) {
			switch (state) {
			case SYNC_COMPLETE:
				SyncTaskRunnable syncThread = task.getSyncThread();
				mSyncThreadPool.remove(syncThread);
				break;
			default:
				mAccountSyncTaskQueue.offer(task);
			}
		}
	}

	/**
	 * A network that is connected or still connecting counts as online.
	 */
	private boolean checkConnection(Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		return (activeInfo != null && activeInfo.isConnectedOrConnecting());
	}

	/**
	 * Accepts stored statuses 1 to 4 without the 4-hour check or a status change, unlike
	 * addAccountTOQueue. Nothing is executed here.
	 */
	public void addSyncTask(Account account, Context context) {
		if(account==null) {
			return;
		}
		synchronized (mSyncManager) {
			AccountSyncTask t = new AccountSyncTask(account, context);
			if (account.isLoggedIn()) {
				if (!mAccountSyncTaskQueue.contains(t)) {
					int syncStatus = account.getSyncStatus();
					switch (syncStatus) {
					case 1:
					case 2:
					case 3:
					case 4:
						mAccountSyncTaskQueue.offer(t);
						break;
					}
				}
			}
		}
	}	
}
