/*
 * Builds one fixed-size ImageView per image path and reports taps to an ImageSelection. The caller
 * decides what a pick means and calls selectImage to move the white frame.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Thumbnails of the gallery images; the picked one is framed and reported to the ImageSelection.
 */
public class HorizontalListApater extends BaseAdapter {

	private final Context context;
	private final List<String> imagePaths;
	private final ImageSelection imageSelection;
	/**
	 * -1 means no thumbnail is framed.
	 */
	private int selectedPosition = -1;

	public HorizontalListApater(Context context, List<String> imagePaths, ImageSelection imageSelection) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.imageSelection = imageSelection;
	}

	public void selectImage(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imagePaths != null ? imagePaths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only an ImageView is reused as convertView; anything else is replaced by a new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Thumbnails are 80dp square, for example 120 pixels at density 1.5; the margins and
		// padding of 4 are raw pixels, not dp.
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(4, 4, 4, 4);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setPadding(4, 4, 4, 4);
		// The picked thumbnail gets a white frame.
		imageView.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
		imageView.setImageURI(Uri.parse(imagePaths.get(position)));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only notifies the listener; the frame moves only when selectImage is
				// called.
				imageSelection.imageIndex(position);
			}
		});
		return imageView;
	}
}
