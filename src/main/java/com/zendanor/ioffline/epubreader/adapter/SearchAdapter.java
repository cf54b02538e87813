/*
 * Read-only adapter over a list of SearchData filled elsewhere; each row shows a chapter name
 * followed by its hit count in parentheses.
 */
package com.zendanor.ioffline.epubreader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.ioffline.R;

import java.util.List;

/**
 * Search results of the EPUB search dialog: one row per chapter with its number of hits.
 */
public class SearchAdapter extends BaseAdapter {

	/**
	 * Held by reference rather than copied, so changes to the caller's list appear after
	 * notifyDataSetChanged; null counts as no rows.
	 */
	private final List<SearchData> searchDataList;

	public SearchAdapter(List<SearchData> searchDataList) {
		this.searchDataList = searchDataList;
	}

	@Override
	public int getCount() {
		return searchDataList != null ? searchDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return searchDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_layout, parent, false);
		}
		// The row text is the name plus the count in parentheses; for example a chapter "Intro"
		// with 3 hits reads "Intro (3)".
		SearchData data = searchDataList.get(position);
		((TextView) convertView.findViewById(R.id.search_result_page)).setText(data.getChapterName() + " (" + data.getCount() + ")");
		return convertView;
	}
}
