/*
 * Grid adapter that shows one thumbnail per MediaPoint. Each thumbnail is loaded through
 * ThumbnailManager from the decrypted thumbnail file in the book's directory. Row views are
 * recycled through a ViewHolder, and each item's id is its position.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.util.List;

public class ContentAdapter extends BaseAdapter {

	private EPUBReader mEpubReader;
	private List<MediaPoint> contents;
	private String path;

	public ContentAdapter(EPUBReader mEpubReader, List<MediaPoint> contents, ImageView imgSelected) {
		this.mEpubReader = mEpubReader;
		this.contents = contents;
		this.path = mEpubReader.manager.getDirectoryPath();
	}

	public ContentAdapter(EPUBReader mEpubReader, List<MediaPoint> contents) {
		this.mEpubReader = mEpubReader;
		this.contents = contents;
		this.path = mEpubReader.manager.getDirectoryPath();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mEpubReader
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is chosen only when a row is first inflated, and the left-aligned variant
			// is used for two or fewer items. Recycled rows keep the layout they were inflated
			// with.
			if(contents!=null && contents.size()>2) {
				convertView = infalInflater.inflate(
						R.layout.inflater_enhan_ui_content_grid, null);
			}else{
				convertView = infalInflater.inflate(
						R.layout.inflater_enhan_ui_content_grid_left_aligned, null);

			}
			holder = new ViewHolder();
			holder.imgContent = (ImageView) convertView.findViewById(R.id.img_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cache name joins the open book's id and the media id; for example, book "B1" and
		// media "m5" give "B1_m5".
		String pathFileName=mEpubReader.manager.getShelfItem().getBookId() + "_" + contents.get(position).getId();
		// The decrypted path of the thumbnail goes along with the cache name, and the loader fills
		// the holder's ImageView.
		ThumbnailManager.getBitmapImageforEnhancedReaders((ImageView) holder.imgContent, pathFileName,
				mEpubReader.manager.getDecryptedFilePath(path + "/" + contents.get(position).getThumbnailSrc()));

		return convertView;
	}

	static class ViewHolder {
		ImageView imgContent;
	}
}
