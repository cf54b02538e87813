/*
 * Works out a book's expiry state on a background thread. Then, on the main thread, it sets an
 * icon showing expired, new or nearing expiry, or hides the icon, using separate images for list
 * and shelf layouts. Tasks are equal by book id, so collections treat two tasks for the same book
 * as duplicates.
 */
package com.zendanor.ioffline.main.adapters;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.activity.IoffLineShelf;

public class ExpireTagLoadTask extends AsyncTask<Integer, Integer, Integer> {

    private IoffLineShelf context;
    private ImageView mImageView;
    private BookItem item;
    private boolean isListView;
    /**
     * Starts at 4 and keeps that value when the book is not downloaded or the check throws.
     */
    private int result = 4;

    public ExpireTagLoadTask(IoffLineShelf context, ImageView mImageView, BookItem item,
            boolean isListView) {
        this.context = context;
        this.mImageView = mImageView;
        this.item = item;
        this.isListView = isListView;
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        // Only books with download status 1 are checked. Ids starting with "sd@", and the one
        // fixed id compared here, get -1 without calling isExpired.
        if (item.getDownloadStatus().intValue() == 1) {
            try {
                if (item.getBookId().startsWith("sd@")) {
                    result = -1;
                } else if (item.getBookId().equals("user@12345")) {
                    result = -1;
                } else {
                    result = context.isExpired(item);
                }
            } catch (Exception exception) {

            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread, so it can change the view that was passed in at construction.
        if (isListView) {
            updateListViewVisibility(result);
        } else {
            updateShelfViewVisibility(result);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExpireTagLoadTask) {
            return ((ExpireTagLoadTask) o).item.getBookId().equals(item.getBookId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return item.getBookId().hashCode();
    }

    /**
     * Update visibility of the expiry icon on the ListView
     *
     * @param result Result from the ExpiryTag Logic
     */
    private void updateListViewVisibility(int result) {

        mImageView.setVisibility(View.VISIBLE);

        // Branch order matters: 0 is checked first, an unread book then shows the new icon unless
        // the result is 3, and 3 shows nearing expiry even when the book is unread. For result -1
        // and a read count of 2, the icon is hidden.
        if (result == 0) {
            mImageView.setImageResource(R.drawable.list_expired);
        } else if (item.getReadCount() == 0 && result != 3) {
            mImageView.setImageResource(R.drawable.list_new);
        } else if (result == 3) {
            mImageView.setImageResource(R.drawable.list_nearing_expiry);
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Update visibility of the nearing expiry icon on the Shelf View
     *
     * @param result Result from the ExpiryTag Logic
     */
    private void updateShelfViewVisibility(int result) {

        mImageView.setVisibility(View.VISIBLE);
        if (result == 0) {
            mImageView.setImageResource(R.drawable.thumbnail_expired);
        } else if (item.getReadCount() == 0 && result != 3) {
            mImageView.setImageResource(R.drawable.read_icon);
        } else if (result == 3) {
            mImageView.setImageResource(R.drawable.thumbnail_nearing_expiry);
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private read of the result, which stays 4 until doInBackground changes it.
     */
    int getResult() {
        return this.result;
    }

}
