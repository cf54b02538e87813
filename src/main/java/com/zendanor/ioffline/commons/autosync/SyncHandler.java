/*
 * Main-thread Handler that receives the state messages SyncManager posts, with the state in what
 * and the AccountSyncTask in obj, and relays them to at most one registered listener. Because it
 * runs on the main looper, listener callbacks reach the activity on the UI thread.
 */
package com.zendanor.ioffline.commons.autosync;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.main.activity.BaseActivity;

public class SyncHandler extends Handler implements SyncListener {

	private Controller mController;
	private SyncListener listener;
	
	SyncHandler(Looper mainLooper) {
		super(mainLooper);
		this.mController = mController;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message must carry an AccountSyncTask in obj, or the cast throws.
		AccountSyncTask task = (AccountSyncTask) msg.obj;
		Account account = task.getAccount();
		switch (msg.what) {
		case SyncManager.SYNC_COMPLETE:
			onSyncComplete(account);
			break;
		case SyncManager.SYNC_ERROR:
			onSyncError(account, ErrorCode.ERROR_SYNC_ABORT);
			break;
		case SyncManager.SYNC_START:
			onSyncStarted(account);
			break;
		// Any unknown state is reported as an abort error.
		default:
			onSyncError(account, ErrorCode.ERROR_SYNC_ABORT);
		}
		super.handleMessage(msg);
	}
	
	public void registerSyncCallBack(Activity act) {
		// The activity must be a BaseActivity that also implements SyncListener, or a cast throws
		// ClassCastException. Registering again replaces the earlier listener.
		listener = (SyncListener) (BaseActivity)act;
	}
	
	public void unresgisterSyncCallBack() {
		listener=null;
	}

	@Override
	public void onSyncStarted(Account account) {
		if(listener!=null) { 
			listener.onSyncStarted(account);
		}
	}

	@Override
	public void onSyncError(Account account, int errorcode) {
		if(listener!=null) { 
			listener.onSyncError(account, errorcode);
		}
	}

	@Override
	public void onSyncComplete(Account account) {
		if(listener!=null) { 
			listener.onSyncComplete(account);
		}
	}

	/**
	 * Progress is never relayed to the listener.
	 */
	@Override
	public void onSyncProgress(Account account, int progress) {
		
	}
}
