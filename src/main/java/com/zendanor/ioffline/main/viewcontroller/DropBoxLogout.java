/*
 * Logs out of Dropbox on a background thread while a spinner dialog blocks the add-shelf screen,
 * then closes that screen if the logout succeeded. The dialog is created and shown in onPreExecute
 * and dismissed in onPostExecute whatever the outcome.
 */
package com.zendanor.ioffline.main.viewcontroller;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.view.TransparentDialog;

public class DropBoxLogout extends AsyncTask<Account, Integer, Boolean> {
	private IoffLineAddShelf context;
	private TransparentDialog mProgressBar;
	private Account account;

	public DropBoxLogout(IoffLineAddShelf mContext, Account mAccount) {
		this.context = mContext;
		this.account = mAccount;
	}

	@Override
	protected void onPreExecute() {
		mProgressBar = new TransparentDialog(context);
		mProgressBar.setMessage(context.getResources().getString(R.string.loggingout_progress_dialog));
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressBar.setIndeterminate(true);
		// Neither back nor an outside tap dismisses the dialog, so the screen stays blocked until
		// the task finishes.
		mProgressBar.setCancelable(false);
		mProgressBar.setCanceledOnTouchOutside(false);
		mProgressBar.show();

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Account... accounts) {
		boolean result = false;
		try {
			// Any exception from logOut is printed and leaves the result false, so the activity
			// stays open.
			context.mDropboxObj.logOut();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void onPostExecute(Boolean result) {
		mProgressBar.dismiss();
		if (result)
			context.finish();
		super.onPostExecute(result);
	}

}
