package com.zendanor.ioffline.commons.view.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.sdk.webservice.download.DiskCacheManager;

import java.util.ArrayList;

/**
 * Lists table-of-contents thumbnails, drawing a two-page spread side by side when the item has a
 * right page.
 */
public class  Epub3TOCAdapter extends ArrayAdapter<Epub3TOCItem> {

	/** The toc resource id. */
	private int tocResourceId;

	/** The data. */
	private ArrayList<Epub3TOCItem> data;
	
	/** The disk cache manager. */
	private DiskCacheManager diskCacheManager;
	
	/** The context. */
	private Context context;
	
	/** The toc. */
	private boolean toc;
	
	/** The page index. */
	private int pageIndex;
	
	/** The Constant TAG. */
    private static final String TAG = Epub3TOCAdapter.class.getSimpleName();
	
	/**
	 * Instantiates a new epub3 toc adapter.
	 *
	 * @param context the context
	 * @param resource the resource
	 * @param objects the objects
	 * @param toc the toc
	 */
	public Epub3TOCAdapter(Activity context, int resource, ArrayList<Epub3TOCItem> objects, boolean toc) {
		super(context, resource, objects);
		this.tocResourceId = resource;
		this.data = objects;
		this.diskCacheManager = DiskCacheManager.getInstance(context);
		this.context = context;
		this.toc = toc;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(tocResourceId, parent, false);
			holder = new ViewHolder();
			holder.tocImageView = (ImageView) convertView.findViewById(R.id.toc_image);
			holder.leftTextView = (TextView) convertView.findViewById(R.id.toc_left_text);
			holder.righTextView = (TextView) convertView .findViewById(R.id.toc_right_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Epub3TOCItem epub3TOCItem = data.get(position);
		String leftImagePath = epub3TOCItem.getLeftImagePath();
		String rightImagePath = epub3TOCItem.getRightImagePath();
		String leftTitle = epub3TOCItem.getLeftTitle();
		String rightTitle = epub3TOCItem.getRightTitle();
		Bitmap imageBitmap;
		// A right image path marks a spread; combineBitmaps substitutes the loading drawable if
		// either half is not cached.
		if(rightImagePath != null){
			imageBitmap = combineBitmaps(getBitmap(leftImagePath), getBitmap(rightImagePath));
			holder.tocImageView.setImageBitmap(imageBitmap);
		} else {
			Bitmap leftImageBitmap = getBitmap(leftImagePath);
			if(leftImageBitmap == null){
				leftImageBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.epub3_toc_loading);
			}
			holder.tocImageView.setImageBitmap(leftImageBitmap);
		}

		// The selected border is shown only in TOC mode, on the row matching pageIndex, which
		// stays 0 until setCurrentPageIndex is called.
		if(toc && position == pageIndex){
			holder.tocImageView.setBackgroundResource(R.drawable.epub3_toc_border_selected);
		} else {
			holder.tocImageView.setBackgroundResource(R.drawable.epub3_toc_border);
		}
		// Null titles are shown as empty text so a recycled row never keeps the previous row's
		// title.
		holder.leftTextView.setText(leftTitle != null ? leftTitle : "");
		holder.righTextView.setText(rightTitle != null ? rightTitle : "");
		
		// set the content description
		if(rightTitle != null){
			holder.righTextView.setContentDescription(rightTitle + context.getResources().getString(R.string.txt_double_tap));
			holder.leftTextView.setContentDescription(null);
		}else{
			holder.leftTextView.setContentDescription(leftTitle + context.getResources().getString(R.string.txt_double_tap));
			holder.righTextView.setContentDescription(null);
		}
		holder.tocImageView.setContentDescription(context.getResources().getString(R.string.txt_thumbnail));
		// Set the Text color
		holder.leftTextView.setTextColor(context.getResources().getColor(R.color.Black));
		holder.righTextView.setTextColor(context.getResources().getColor(R.color.Black));
		
		return convertView;
	}
	
	/**
	 * Gets the bitmap.
	 *
	 * @param key the key
	 * @return the bitmap
	 */
	private Bitmap getBitmap(String key){
		return diskCacheManager.getBitmapFromDiskCache(key);
	}
	
	/**
	 * Combine bitmaps.
	 *
	 * @param leftImageBitmap the left image bitmap
	 * @param rightImageBitmap the page image bitmap
	 * @return the bitmap
	 */
	private Bitmap combineBitmaps(Bitmap leftImageBitmap, Bitmap rightImageBitmap) {
		Bitmap finalPageBitmap;
		if (leftImageBitmap != null && rightImageBitmap != null) {
			// The output width is the sum of both widths, but the height comes from the left page
			// only, so a taller right page is cut off at the bottom.
			finalPageBitmap = Bitmap.createBitmap(leftImageBitmap.getWidth() + rightImageBitmap.getWidth(), leftImageBitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(finalPageBitmap);
			canvas.drawBitmap(leftImageBitmap, 0f, 0f, null);
			canvas.drawBitmap(rightImageBitmap, leftImageBitmap.getWidth(), 0f, null);
		} else {
			finalPageBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.epub3_toc_loading);
		}
		return finalPageBitmap;
	}
	
	/**
	 * View holder.
	 * Holder class to handle the memory management of the views being used
	 */
	public class ViewHolder {
		ImageView tocImageView;
		TextView leftTextView;
		TextView righTextView;
	}
	
	/**
	 * Sets the current page index.
	 *
	 * @param pageIndex the new current page index
	 */
	public void setCurrentPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
