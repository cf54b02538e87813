/*
 * Keeps the full list given at construction and a shown list that filter replaces; rows show each
 * presentation's name in the platform's one-line list row.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.ioffline.db.model.PresentationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the existing presentations in the add-to-presentation dialog, filterable by typed text.
 */
public class PPTListApater extends BaseAdapter {

	private final Context context;
	private final List<PresentationItem> allItems;
	/**
	 * Starts as the full list itself and becomes a new list after each filter call.
	 */
	private List<PresentationItem> shownItems;

	public PPTListApater(Context context, List<PresentationItem> items) {
		this.context = context;
		// A null list becomes an empty one, so getCount and filter always have a list to work on.
		this.allItems = items != null ? items : new ArrayList<PresentationItem>();
		this.shownItems = this.allItems;
	}

	/**
	 * Keeps the presentations whose name contains the text, ignoring case; empty text shows all.
	 */
	public void filter(String text) {
		// Both sides are lowercased, so "Bio" matches "Biology". An empty query matches every
		// named item, while items without a name are dropped by any filter call.
		String query = text == null ? "" : text.toLowerCase();
		List<PresentationItem> matches = new ArrayList<PresentationItem>();
		for (PresentationItem item : allItems) {
			if (item.getPresentationName() != null && item.getPresentationName().toLowerCase().contains(query)) {
				matches.add(item);
			}
		}
		// allItems is not changed here, so each filter starts again from the full list.
		shownItems = matches;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shownItems.size();
	}

	@Override
	public Object getItem(int position) {
		return shownItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(shownItems.get(position).getPresentationName());
		return convertView;
	}
}
