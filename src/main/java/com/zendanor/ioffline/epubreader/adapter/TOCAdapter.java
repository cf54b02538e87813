/*
 * Lists TOCItem entries as rows, indenting each title according to its level and painting the row
 * at selectedPos in the theme colour.
 */
package com.zendanor.ioffline.epubreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;

import java.util.List;

/**
 * Table of contents rows of the open EPUB, indented by level, with the current entry marked.
 */
public class TOCAdapter extends BaseAdapter {

	private final Context context;
	private final List<TOCItem> items;
	/**
	 * -1 means no row is marked; setSelectedPos redraws the list so the mark moves at once.
	 */
	private int selectedPos = -1;

	public TOCAdapter(Context context, List<TOCItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setSelectedPos(int position) {
		selectedPos = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.toc_item_layout, parent, false);
		}
		TOCItem item = items.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.toc_item_chapter_name);
		title.setText(item.getTitle());
		// Each level below the top indents the title by 20dp.
		int indent = (int) (20 * item.getLevel() * context.getResources().getDisplayMetrics().density);
		// Only the left padding changes. For example, level 2 on a density-1.5 screen gives 20 * 2
		// * 1.5 = 60 pixels, and level 0 removes the indent.
		title.setPadding(indent, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
		// Both branches set a background because a recycled row may still carry the highlight of
		// the row it showed before.
		if (position == selectedPos) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
