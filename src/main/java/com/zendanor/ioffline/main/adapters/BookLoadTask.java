/*
 * Runs one adapter operation on a background thread, chosen by the first integer given to
 * execute(). Afterwards, on the main thread, it tells the shelf adapter's data observable that its
 * data changed.
 */
package com.zendanor.ioffline.main.adapters;

import android.os.AsyncTask;

import com.zendanor.ioffline.epubselection.ui.QuickActionUtils;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.view.TransparentDialog;

public class BookLoadTask extends AsyncTask<Integer, Integer, Integer> {
	private IoffLineShelf mContext;
	private TransparentDialog mProgressBar;
	private ShelfItem shelfItem;
	private IoffLineAdapter mIofflineAdapter;
	/**
	 * Fixed value passed to notifyChange for operation 5.
	 */
	int status = 1;

	public BookLoadTask(IoffLineShelf mContext, IoffLineAdapter adapter,ShelfItem item) {
		this.shelfItem = item;
		this.mContext = mContext;
		this.mIofflineAdapter = adapter;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Only params[0] is read: 4, 6, 5 and 3232 each trigger one adapter call, and any other
		// value does nothing; the method always returns null.
		int operation = params[0];
		switch (operation) {
		case 4:
			mIofflineAdapter.updateInit();
			break;

		case 6:
			mIofflineAdapter.notifyChangeByShelf(shelfItem);
			break;
		case 5:
			mIofflineAdapter.notifyChange(status);
			break;
		case 3232:
			 mContext.mIofflineAdapter.switchSort(QuickActionUtils.getmSelectedSorttype(), null);
			break;

		default:
			break;

		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer status) {
		mContext.mIofflineAdapter.dataObservable.notifyChanged();
		super.onPostExecute(status);

	}

}
