/*
 * Pages through images whose paths are held in an array, one page per entry, each shown in an
 * ImageView with zoom handled by PhotoViewAttacher. instantiateItem builds a page's view and
 * returns it as the page key; isViewFromObject matches views to keys by identity, and destroyItem
 * removes the view again.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	String[] imagePathArray;
	private PhotoViewAttacher mAttacher;
	UpdateAdpater onUpdateImage;
	

	public ViewPagerAdapter(Context context, String[] imgPathArray, UpdateAdpater onImageUpdated) {
		this.mContext = context;
		this.imagePathArray = imgPathArray;
		this.onUpdateImage = onImageUpdated;
	}

	@Override
	public int getCount() {
		return imagePathArray.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == (View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Each array entry is parsed as a URI and loaded directly into the view.
		imageView.setImageURI(Uri.parse(imagePathArray[position]));

		((ViewPager) container).addView(imageView, 0);
		// Overwritten for every page built, so it holds only the attacher of the latest
		// instantiated page.
		mAttacher = new PhotoViewAttacher(imageView);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());

		return imageView;
	}

	/**
	 * Its body is empty, so taps on a photo do nothing.
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {	
			
		}		
		
		
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// The PagerAdapter default treats every page as unchanged, so notifyDataSetChanged does
		// not rebuild existing pages.
		return super.getItemPosition(object);
	}	

}
