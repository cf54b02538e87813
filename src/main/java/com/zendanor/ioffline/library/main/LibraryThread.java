package com.zendanor.ioffline.library.main;

import android.content.Context;
import android.os.AsyncTask;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.library.db.LibraryDB;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.main.adapters.IoffLineAdapter;
import com.zendanor.ioffline.main.view.TransparentDialog;

/**
 * This class runs the library check-in request in the background and reports the result
 * to the @LibraryListener
 */
public class LibraryThread extends AsyncTask<Integer, Integer, Integer> {
	private LibrarySync mLibrarySync;
	private Context context;
	private LibraryDB libraryDB;
	private TransparentDialog mDialog;
	final static int CHECKINREQUEST = 0;

	LibraryListener listener;
	BookItem item;

	/**
	 * constructor for creating the new instance
	 * @param mLibrarySync
	 * @param listener
	 * @param item
	 */
	LibraryThread(LibrarySync mLibrarySync, LibraryListener listener,
			BookItem item) {
		this.mLibrarySync = mLibrarySync;
		this.listener = listener;
		this.item = item;
	}


	/**
	 * Shows a progress dialog while the request runs
	 */
	protected void onPreExecute() {
		// A progress dialog is shown only when the listener is an IoffLineAdapter, because that is
		// where the Context comes from. Other listeners get no dialog, and mDialog stays null.
		if(listener instanceof  IoffLineAdapter ){
			this.mDialog = new TransparentDialog(((IoffLineAdapter)listener).context);
			this.context = ((IoffLineAdapter)listener).context;
			this.mDialog.setMessage(context.getResources().getString(R.string.syncing_progress_dialog));
			this.mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			 
		}
		super.onPreExecute();

	}

	/**
	 * Performs the requested library call
	 */
	@Override
	protected Integer doInBackground(Integer... params) {
		// Only CHECKINREQUEST is handled. Any other code returns null, and the unboxing of
		// result==0 in onPostExecute then throws NullPointerException.
		switch (params[0]) {
		case CHECKINREQUEST: 
			int result = mLibrarySync.syncCheckinService(item);
			return result;
	
		}
		return null;
	}
	
	/**
	 * Dismisses the progress dialog and notifies the @LibraryListener
	 */
	@Override
	protected void onPostExecute(final Integer result){
		
		Logger.debug(getClass(), "Result is " +result);
		if(mDialog!=null)
		mDialog.dismiss();
		
		// 0 means failure. Any non-zero result, including the expired-book 1, is reported as a
		// finished check-in. This runs on the UI thread.
		if (result==0)
		{
			listener.onCheckinCheckoutFailed(item,LibraryListener.LIBRARY_CHECKIN_ERROR);
		}
		else
		{
			Logger.debug(getClass(), "Checked in done  result is " +result);
			listener.oncheckinFinish(item);
		}
		super.onPostExecute(result);
	}
	
	

}
