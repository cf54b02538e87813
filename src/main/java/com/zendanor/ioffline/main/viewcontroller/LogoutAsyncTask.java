/*
 * Logs an account out through the shared BookstoreClient on a background thread behind a spinner
 * that cannot be cancelled. It finishes the add-shelf activity when the logout returns without
 * error. Only code in this package can create it.
 */
package com.zendanor.ioffline.main.viewcontroller;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;

class LogoutAsyncTask extends AsyncTask<Account, Integer, Boolean> {

    private IoffLineAddShelf context;
    private TransparentDialog mProgressBar;

    public LogoutAsyncTask(IoffLineAddShelf mContext) {
        this.context = mContext;
    }

	@Override
	protected void onPreExecute() {
		 mProgressBar = new TransparentDialog(context);
        mProgressBar.setMessage(context.getString(R.string.logging_out_wait_message));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setCancelable(false);
        mProgressBar.setCanceledOnTouchOutside(false);
        mProgressBar.show();

		super.onPreExecute();
	}

	@Override
    protected Boolean doInBackground(Account... accounts) {
        boolean result = false;
        try {
			BookstoreClient client = (BookstoreClient) BookstoreClient.getInstance(context);
			// Only the first account passed to execute is logged out. A BookstoreException is
			// printed and yields false, which keeps the activity open; other exceptions are not
			// caught here.
			client.logout(accounts[0]);
			result = true;
		} catch (BookstoreException e) {
			e.printStackTrace();
		}
        return result;
    }

    protected void onPostExecute(Boolean result) {
    	// The dialog is dismissed whatever the outcome, before the activity may be finished.
    	mProgressBar.dismiss();
    	if(result)
    		context.finish();
        super.onPostExecute(result);
    }

}
