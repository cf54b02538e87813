/*
 * Presents an array of strings as list rows, each a TextView from toc_item_layout set in a font
 * loaded once in the constructor through UiUtil.get. getView inflates a new row on every call and
 * ignores convertView, so no row state carries between positions.
 */
package com.zendanor.ioffline.main.pdf.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.main.common.UiUtil;

public class TOCPDFAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	Typeface myTypeface;

	public TOCPDFAdapter(final Context context, final String[] values) {
		// The R.layout.toc given to ArrayAdapter is not used by the overridden getView, which
		// inflates toc_item_layout instead.
		super(context, R.layout.toc, values);
		this.context = context;
		this.values = values;
		myTypeface = UiUtil.get(context,
				"fonts/CrimsonText-Regular.ttf");
		if (Logger.isDebugLevel()) {
			Log.e("TOCPDFAdapter", "myTypeface" + myTypeface);
		}

	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = inflater.inflate(R.layout.toc_item_layout, parent,
				false);

		final TextView textView = (TextView) rowView
				.findViewById(R.id.toc_item_chapter_name);
		// A null typeface leaves the font from the row layout in place.
		if (myTypeface != null) {
			textView.setTypeface(myTypeface);
		}
		textView.setText(values[position]);
		return rowView;
	}
}
