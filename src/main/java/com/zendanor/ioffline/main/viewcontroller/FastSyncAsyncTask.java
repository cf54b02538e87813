/*
 * Runs a bookshelf-and-category sync for one account in the background behind a loading dialog,
 * then refreshes the add-shelf list. The RetailViewController passed to the constructor is also
 * the sync listener handed to BookstoreClient. It receives onStartSync, onFinishSync and init too,
 * so it follows the sync from start to end.
 */
package com.zendanor.ioffline.main.viewcontroller;

import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.autosync.SyncListener;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.sdk.BookstoreClient;

public class FastSyncAsyncTask extends AsyncTask<Account, Integer, Boolean>{
	
	private static final String TAG = FastSyncAsyncTask.class.getSimpleName();
	private IoffLineAddShelf context;
	private TransparentDialog mProgressBar;
	ImageView mSyncImage ;
	private RetailViewController mViewController;
	private SyncListener mListener;
	Animation rotateAnimation ;
	public FastSyncAsyncTask(IoffLineAddShelf mContext,RetailViewController mController) {
		this.context = mContext;
		mProgressBar = new TransparentDialog(context);
		this.mViewController = mController;
		mListener  = this.mViewController;
		

	}

    


    @Override
    protected void onPreExecute() {
        mProgressBar.setMessage(context.getResources().getString(R.string.BooksLoadingMessage));
        // Touching outside dismisses the dialog, but the task is not cancelled and the sync goes
        // on.
        mProgressBar.setCanceledOnTouchOutside(true);
        mProgressBar.show();
    }

	@Override
	protected Boolean doInBackground(Account... accounts) {
		Log.i(TAG, "doInBackground------");
		// onStartSync and onFinishSync run here on the worker thread, one before and one after the
		// sync call. execute must be given at least one Account, because accounts[0] is read.
		this.mViewController.onStartSync();
		BookstoreClient bookstoreClient = (BookstoreClient) BookstoreClient.getInstance(context);
		boolean status = bookstoreClient.syncBookShelfAndCatogories(accounts[0], false,mListener);
		this.mViewController.onFinishSync();
		return status;
	}
	
    protected void onPostExecute(Boolean result) {
        
    	// The controller is reinitialised only after a successful sync, while the adapter is
    	// notified and the dialog dismissed in every case.
    	if(result)
		mViewController.init();    
    	
        context.mAddShelfAdapter.notifyDataSetChanged();
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
        
        
        super.onPostExecute(result);
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
    
    

}
