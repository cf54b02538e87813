/*
 * On each broadcast it queues the logged-in accounts picked by the expiry query
 * (BASED_ON_EXPIRY_FAST_SYNC), then hands only one queued task to the pool through
 * executeSyncTask.
 */
package com.zendanor.ioffline.commons.autosync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoSyncBroadcastReciever extends BroadcastReceiver {

	private SyncManager MManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		MManager = SyncManager.getInstance();
		MManager.addSyncTasks(context,BasedOn.BASED_ON_EXPIRY_FAST_SYNC);
		MManager.executeSyncTask(context);
	}
}
