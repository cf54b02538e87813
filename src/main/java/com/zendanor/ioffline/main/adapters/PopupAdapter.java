/*
 * Lists accounts in a popup list, one row per account showing its name, a logo and a logged-in
 * indicator. getView reuses rows through ViewHolder, sets the name and login indicator, and asks
 * createScaledBitmap for the logo. The logo comes from the memory cache or a bundled Dropbox icon;
 * otherwise a LogoDownloadTask is queued. That task checks the disk cache, and on a miss
 * downloadPublisherlogo writes the file into the app files directory on a pool thread, then posts
 * a decode, downsample, cache and set back to the image view. Each image view is tagged with its
 * account name, so late results are dropped when the row has been reused for another account.
 */
package com.zendanor.ioffline.main.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PopupAdapter extends BaseAdapter {
    /**
     * Receives every observer registered on this adapter (see registerDataSetObserver), so list
     * refreshes must go through refreshAdapter, which notifies it; BaseAdapter's own
     * notifyDataSetChanged would reach no observer.
     */
    public final DataSetObservable dataObservable = new DataSetObservable();
    Animation rotateAnimation;
    /**
     * Static, so the most recently constructed adapter sets it for all instances; it holds the app
     * files directory, the same place openFileOutput writes, which lets downloadPublisherlogo
     * rebuild the full path of a downloaded logo.
     */
    public static String rootfilePath;
    ImageView retailListSync;
    List<Account> publisherList;
    protected Controller mController;
    private IoffLineShelf context;
    Typeface mCustom_font;
    private GoogleVersionPreferences mSharedPrefernces;
    private ServiceClient mServiceClient;
    /**
     * Holds logo tasks still in flight; contains relies on LogoDownloadTask.equals, so at most one
     * task per account id is queued, and each task removes itself in onPostExecute.
     */
    private ConcurrentLinkedQueue<LogoDownloadTask> mLogoDownloadQueue;
    private PopupWindow mPopWindow;
    private View mPopUpView;
    private Object mThreadLock = new Object();
    private final static String TAG = PopupAdapter.class.getSimpleName();
    private TouchScreen screen;
    private Point size;
    private Display display;
    private int orientation;
    private int width;
    private int height;

    Paint paint = new Paint();
    public final static int requiredImageWidth = 100;
    public final static int requiredImageHieght = 100;

    /**
     * Leaves publisherList null, in which case getCount returns 0 and getItem returns null.
     */
    public PopupAdapter(int length) {
    }

    /**
     * Resolves the preferences, service client and custom font from the activity, and creates the
     * empty download queue before any row is bound.
     */
    public PopupAdapter(
            IoffLineShelf Activitypublisherlistview,
            final List<Account> publisherList, Controller controller,
            String custom_font) {
        this.context = Activitypublisherlistview;
        this.publisherList = publisherList;
        mSharedPrefernces = GoogleVersionPreferences
                .getGoogleAppVersion(Activitypublisherlistview);
        PopupAdapter.rootfilePath = Activitypublisherlistview.getFilesDir().getAbsolutePath();
        mServiceClient = BookstoreClient
                .getInstance(Activitypublisherlistview);
        mCustom_font = Typeface.createFromAsset(
                Activitypublisherlistview.getAssets(), custom_font);
        mLogoDownloadQueue = new ConcurrentLinkedQueue<LogoDownloadTask>();
        this.mController = controller;

    }

    @Override
    public int getCount() {
        if (publisherList != null) {
            return publisherList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (publisherList != null) {
            return publisherList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the account, so after refreshAdapter the same id can
        // name a different account.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled convertView is rebound without
     * findViewById lookups.
     */
    static class ViewHolder {
        int position;
        TextView publisherName;
        View loggedInStatus;
        ImageView publisherImage;
        ImageView loginImgIndicator;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View rowView;
        // A non-null convertView was inflated by this method earlier, so its tag is already a
        // ViewHolder.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        } else {
            rowView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.publisherlist_row_item, null);
            holder = new ViewHolder();
            holder.publisherName = (TextView) rowView.findViewById(R.id.text1);
            holder.loggedInStatus = (TextView) rowView.findViewById(R.id.loginImageIndicator);
            holder.loginImgIndicator = (ImageView) rowView.findViewById(R.id.loginImgIndicator);
            holder.publisherImage = (ImageView) rowView.findViewById(R.id.retail);
            rowView.setTag(holder);
        }

        Account a = publisherList.get(position);
        holder.position = position;
        Typeface typeface = Typeface.createFromAsset(rowView.getResources().getAssets(), "fonts/Roboto-Light.ttf");
        holder.publisherName.setTypeface(typeface);
        checkLogin(holder, position);
        holder.publisherName.setText(a.getAccountName());
        // createScaledBitmap tags the logo view before any async load starts, so the tag check in
        // the callbacks sees the current account.
        createScaledBitmap(holder.publisherImage, a);
        return rowView;
    }

    public void createScaledBitmap(ImageView publisherImage, Account a) {
        Bitmap bitmap;
        // The tag marks which account this image view currently shows;
        // LogoDownloadTask.onPostExecute and the posted runnable in downloadPublisherlogo compare
        // against it and skip the set when the row was recycled for another account.
        publisherImage.setTag(a.getAccountName());

        // The account named "DropBox" is never downloaded: without a cached bitmap it falls back
        // to the bundled dropbox_icon.
        if (a.getAccountName().equals("DropBox")) {
            bitmap = ThumbnailManager
                    .getBitmapFromMemoryCache(a.getAccountName());
            if (bitmap != null) {
                publisherImage.setImageBitmap(bitmap);
            } else {
                publisherImage.setImageBitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.dropbox_icon));
            }
        } else {
            bitmap = ThumbnailManager.getBitmapFromMemoryCache(a.getAccountName());
            if (bitmap != null) {
                publisherImage.setImageBitmap(bitmap);
            } else {
                // A cache miss for any other account starts an async fetch; the view shows
                // app_icon until it ends (see onPreExecute).
                downloadPublisherLogo(publisherImage, a);
            }
        }
    }

    /**
     * Picks the BitmapFactory sample size from the bounds already read into options. For 400x300
     * the width is larger, so the start is round(300/100) = 3, and 120000 / 9 = 13333 is already
     * at most 20000, giving 3. For 250x120 the start is round(1.2) = 1; 30000 exceeds 20000, so it
     * grows to 2 (7500). Images at most 100 on both sides keep 1.
     */
    private static int loadJustInDecodeBoundsOfBitmap(String fileName, BitmapFactory.Options options) {

        int REQ_WIDTH = 100;
        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;
        int inSampleSize = 1;

    if (outWidth > REQ_WIDTH || outHeight > REQ_WIDTH) {
        float areaOfImage = outWidth * outHeight;
        if (outWidth > outHeight) {
            // Starts from the smaller side divided by REQ_WIDTH, rounded to the nearest integer.
            inSampleSize = Math.round((float) outHeight / (float) REQ_WIDTH);
        } else {
            inSampleSize = Math.round((float) outWidth / (float) REQ_WIDTH);
        }

        // grow the sample size until the sampled area is at most 20000 pixels
        while (areaOfImage / (inSampleSize * inSampleSize) > 20000) {
            inSampleSize++;
        }
    }
        return inSampleSize;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to dataObservable instead of BaseAdapter's internal observable.
        dataObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        Logger.debug(getClass(), "unregisterDataSetObserver");
        dataObservable.unregisterObserver(observer);
    }

    /**
     * Replaces the list and notifies the observers registered above, which makes the attached list
     * view query getCount and getView again.
     */
    public void refreshAdapter(List<Account> publisherList) {
        this.publisherList = publisherList;
        dataObservable.notifyChanged();
    }

    /**
     * Equality is by account id, so a second request for an account whose logo is still
     * downloading is dropped even if it comes from a different image view; that view keeps
     * whatever it shows.
     */
    private void downloadPublisherLogo(ImageView publisherImage, Account a) {
        LogoDownloadTask downloadTask = new LogoDownloadTask(publisherImage, a);
        if (mLogoDownloadQueue != null) {
            if (!mLogoDownloadQueue.contains(downloadTask)) {
                mLogoDownloadQueue.add(downloadTask);
                // THREAD_POOL_EXECUTOR lets several logos download in parallel rather than one
                // after another on the default serial executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a.getLogoUrl());
            }
        }

    }

    /**
     * Runs one logo fetch: the disk cache lookup and the network download run on a pool thread,
     * and the result is applied on the UI thread.
     */
    class LogoDownloadTask extends AsyncTask<String, Bitmap, Bitmap> {

        private ImageView mImageView;
        private Account mAccount;

        LogoDownloadTask(ImageView publisherImage, Account a) {
            this.mImageView = publisherImage;
            this.mAccount = a;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before background work starts, putting the app icon in place
            // as a placeholder.
            mImageView
                    .setImageDrawable(context.getResources().getDrawable(
                            R.drawable.app_icon));
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap result = null;

            // A disk cache hit is returned and set in onPostExecute; on a miss the download below
            // posts its own update to the view, and result stays null.
            result = ThumbnailManager
                    .getBitmapFromDiskcache(mAccount.getAccountName());
            if (result == null) {
                downloadPublisherlogo(mAccount, params[0], mImageView);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Sets the bitmap only when the view still carries this account's name as its tag.
            if (result != null && mAccount.getAccountName().equals(mImageView.getTag())) {
                mImageView.setImageBitmap(result);
            }
            // Removal runs whether or not a bitmap was found, so a later getView can queue this
            // account again.
            mLogoDownloadQueue.remove(this);

        }

        /**
         * Two tasks are equal when their accounts have equal ids; comparison with any other type
         * falls back to identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof LogoDownloadTask) {
                LogoDownloadTask publisherLogoDownLoader = (LogoDownloadTask) o;
                if ((publisherLogoDownLoader.mAccount.getAccountId()).equals(mAccount
                        .getAccountId())) {
                    return true;
                }
                return false;
            }
            return super.equals(o);
        }
    }

    /**
     * Called from doInBackground, so the network and file work run off the UI thread. It streams
     * the URL body into a private file named after the last path segment, then posts decode, cache
     * and display to the view's thread. Example: a URL ending in "/logos/logo1.png" is saved as
     * logo1.png under rootfilePath; a URL with no "/" gives lastIndexOf -1, and the whole string
     * becomes the name.
     */
    public void downloadPublisherlogo(final Account account, final String url, final ImageView publisherImage) {
        // A null URL returns before any file or post, so the view keeps the placeholder.
        if (url == null)
            return;
        int count;
        int lastIndexOf = url.lastIndexOf("/");
        final String fileName = url.substring(lastIndexOf + 1);
        final String filePath = rootfilePath + File.separator + fileName;
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();

            // openFileOutput with MODE_PRIVATE writes into getFilesDir, the directory rootfilePath
            // holds, so filePath points at this file.
            FileOutputStream fosMainResource = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fosMainResource, 8192);

            // Copies one byte per read call; the BufferedOutputStream groups the writes into
            // 8192-byte chunks on disk.
            while ((count = in.read()) != -1) {
                bos.write(count);
            }

            bos.flush();
            bos.close();
            if (fosMainResource != null) {
                fosMainResource.flush();
                fosMainResource.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The post is made whether the download succeeded or the IOException was caught, and it
        // runs on the view's UI thread.
        publisherImage.post(new Runnable() {
            @Override
            public void run() {
                // Decoding happens inside the posted runnable, so it runs on that thread; the
                // scaled result is then cached as PNG under the account name.
                Bitmap scaledBitmap = scaleBitmap(filePath);
                ThumbnailManager.addBitmapToCache(
                        account.getAccountName(),
                        scaledBitmap, Bitmap.CompressFormat.PNG);
                // Same recycled-row check as onPostExecute.
                if (account.getAccountName().equals(publisherImage.getTag())) {
                    publisherImage.setImageBitmap(scaledBitmap);
                }
            }
        });
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
     * the sample size is derived from them, and the second pass decodes the pixels downsampled by
     * that factor.
     */
    private Bitmap scaleBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = loadJustInDecodeBoundsOfBitmap(filePath, options);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Row touch handler: stores the touch coordinates in preferences as strings and builds a
     * TouchScreen record for the "Shelf" screen from them, the display size and the orientation.
     * It then forwards the account and view to the activity.
     */
    private class MyTouchListener implements View.OnTouchListener {
        private Account account = null;
        private View view = null;

        MyTouchListener(Account account, View view) {
            this.account = account;
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mSharedPrefernces.setTouchX("publisherItemClick_X", "" + event.getX());
            mSharedPrefernces.setTouchY("publisherItemClick_Y", "" + event.getY());
            screen = new TouchScreen();
            screen.setScreenName("Shelf");
            display = context.getWindowManager().getDefaultDisplay();
            size = new Point();
            display.getSize(size);
            int x = size.x;
            int y = size.y;
            screen.setScreenWidth("" + x);
            screen.setScreenHeight("" + y);
            screen.setGestureType("Touch");
            // The coordinates are read back from preferences, so they are the strings just stored
            // above.
            screen.setTouchX(mSharedPrefernces.getTouchX("publisherItemClick_X"));
            screen.setTouchY(mSharedPrefernces.getTouchY("publisherItemClick_Y"));
            orientation = context.getResources().getConfiguration().orientation;
            // 2 is Configuration.ORIENTATION_LANDSCAPE; any other value, including undefined, is
            // recorded as portrait.
            if (orientation == 2) {
                screen.setDisplayOrientation("landscape");
            } else {
                screen.setDisplayOrientation("portrait");
            }

            context.clickEventsToPublisherList(account, view);

            // Returning false leaves the event unconsumed, so click handling on the view still
            // runs.
            return false;
        }
    }

    /**
     * The Dropbox entry's state comes from the activity's mDropboxObj, and every other account's
     * from its own isLoggedIn. The indicator is VISIBLE when logged in and GONE otherwise, so it
     * takes no layout space.
     */
    public void checkLogin(final ViewHolder holder, int position) {
        // account id used for the Dropbox entry
        String accountName = Integer.toString(-37);
        // Account ids are compared as strings, so the id must be exactly "-37".
        if (publisherList.get(position).getAccountId().equals(accountName)) {
            if (context.mDropboxObj.getLoggedIn()) {
                holder.loginImgIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.loginImgIndicator.setVisibility(View.GONE);
            }
        } else {
            if (publisherList.get(position).isLoggedIn()) {
                holder.loginImgIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.loginImgIndicator.setVisibility(View.GONE);
            }
        }
    }
}
