/*
 * An ImageView for book covers that takes part in ThumbnailManager's scaling callbacks. When
 * scaling finishes for a url, the scaled bitmap is looked up in the memory cache, kept in
 * recycleBitmap and shown; setCover reshows that kept bitmap for a real cover, and
 * recycleBtimapImage frees it. Keyed tags also set the book id or item position, and the download
 * callbacks have empty bodies.
 */
package com.zendanor.ioffline.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

public class CoverAd extends ImageView
		implements ThumbnailManager.ImageDownloadListener, ThumbnailManager.ImageScaleListener {
	public int mWidth = 0;
	public int mHeight = 0;
	private static final String TAG = CoverAd.class.getSimpleName();
	public static float radius =18.0f;
	public  Integer itemPosition;
	Handler mHandler;
	private  Drawable mDrawable;
	private Bitmap mCoverArtBitmap;

	private double mHeightRatio;

	Bitmap recycleBitmap = null;
	private Context context;
	private String bookId;

	@Override
	public void setTag(int key, Object tag) {
		// Any tag that is not a String is cast to Integer, so a tag of another type throws
		// ClassCastException before super.setTag stores it.
		if (tag instanceof String ) {
			bookId = (String) tag;
		}else {
			itemPosition = (Integer) tag;
		}
		super.setTag(key, tag);
	}

	public CoverAd(final Context context) {
		super(context);
		this.context = context;
	}

	public CoverAd(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CoverAd(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * @return the mCoverArtBitmap
	 */
	public Bitmap getCoverThumb() {
		return mCoverArtBitmap;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Shows the last scaled cover bitmap, if one is available, when the given
	 * bitmap is a real cover and not the default one.
	 * 
	 * @param bitmap
	 *            the cover bitmap.
	 */
	public synchronized void setCover(Bitmap bitmap) {
		// The default cover is matched by reference. The argument itself is never shown; only the
		// bitmap kept from the last scaleFinish is, so before any scaling nothing changes.
		if (bitmap != null && bitmap != ThumbnailManager.getDefaultCoverBitmap()) {
			if (recycleBitmap != null && !recycleBitmap.isRecycled())
				this.setImageBitmap(recycleBitmap);
		}
	}

	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
	}

	@Override
	public void scaleStart(String url) {

	}

	@Override
	public void scaleFinish(String url) {
		recycleBitmap = ThumbnailManager.getBitmapFromMemoryCache(url);
		// On a cache miss the field becomes null, so setCover shows nothing new until the next
		// successful scale; a recycled bitmap is not shown.
		if (recycleBitmap != null && !recycleBitmap.isRecycled()) {
			this.setImageBitmap(recycleBitmap);
		}
	}

	@Override
	public void scaleError() {

	}

	@Override
	public void invalidateDrawable(final Drawable dr) {
		super.invalidateDrawable(dr);
	}

	@Override
	public void onDownloadStart(int id, int totalFileSize, String url) {

	}

	@Override
	public void update(int id, int progressPercentage, String url) {

	}

	@Override
	public void onDownloadFinished(int id, int totalFileSize, String url) {

	}

	@Override
	public void onError(int id, String fileName, String url) {

	}

	public void updateNullBackground() {
		this.setBackgroundResource(0);
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	public void recycleBtimapImage() {
		if (recycleBitmap != null) {
			recycleBitmap.recycle();
			// Clearing the field stops setCover from reusing the recycled bitmap.
			recycleBitmap = null;
			System.gc();
		}
	}
	
	public void setHeightRatio(double heightRatio) {
		// Exact comparison skips a layout pass when the ratio is unchanged.
		if (heightRatio != mHeightRatio) {
			mHeightRatio = heightRatio;
			requestLayout();
		}
	}

	public double getHeightRatio() {
		return mHeightRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getMeasuredWidth();
		getMeasuredHeight();
	}

	@Override
	public boolean checkScaling() {
		return false;
	}
	
	public void setImageAlpha(int alpha){

	}

}
