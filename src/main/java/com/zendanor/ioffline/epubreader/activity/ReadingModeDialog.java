/*
 * Dialog that lists reading modes and applies the chosen one to an EPUBReader. Tapping a row
 * stores position plus one in the static selected_position, so rows 0 to 2 become the vertical,
 * horizontal and two-page mode codes. Save passes that value to the reader's manager, dismisses,
 * and then calls setLastConfiguration and init.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.ioffline.R;

import java.util.ArrayList;

public class ReadingModeDialog extends Dialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	ReadingModeAdapter adapter;
	ListView listView;
	EPUBReader reader;
	ArrayList<String> fonts;
	Button save;
	/**
	 * Static, so the choice survives across dialog instances; save without a tap reuses the last
	 * value, or 0 if none was ever set.
	 */
	public static int selected_position;

	private TextView fontheader;

	public ReadingModeDialog(EPUBReader epubreader) {
		super(epubreader, R.style.epub_font_dialog);

		this.reader = epubreader;

		// Row order must follow the mode codes, because onItemClick maps a row to its code by
		// adding one.
		fonts = new ArrayList<String>(3);
		fonts.add("Vertical Mode");
		fonts.add("Horizontal Mode");
		fonts.add("Two Page Mode");
		setView();
	}

	private void setView() {

		View view = LayoutInflater.from(reader).inflate(R.layout.reading_mode,
				null);
		setContentView(view);
		fontheader = (TextView) findViewById(R.id.read_mode_header);
		Typeface type = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto-Bold.ttf");
		fontheader.setTypeface(type);
		listView = (ListView) findViewById(R.id.read_mode_list);
		listView.setOnItemClickListener(this);
		adapter = new ReadingModeAdapter();
		listView.setAdapter(adapter);
		save = (Button) findViewById(R.id.read_mode_save);
		save.setOnClickListener(this);
		setContentView(view);

	}

	/**
	 * Inflates a fresh row for every position without reusing convertView and loads the row font
	 * from assets each time; every item id is 0.
	 */
	class ReadingModeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fonts != null ? fonts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return fonts != null ? fonts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fonts_item, null);
			TextView fontstext = (TextView) view
					.findViewById(R.id.fonts_text);
			fontstext.setText(fonts.get(position));
			fontstext.setTextColor(parent.getContext().getResources()
					.getColor(R.color.toc_content));
			Typeface type = Typeface.createFromAsset(
					parent.getContext().getAssets(),
					"fonts/Lato-Regular.ttf");

			fontstext.setTypeface(type);

			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// E.g. tapping "Two Page Mode" at position 2 stores 3.
		selected_position = position + 1;

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.read_mode_save) {
			// The mode is written first, then the reader reconfigures through setLastConfiguration
			// and init.
			reader.manager.setReaderMode(selected_position);
			this.dismiss();
			reader.setLastConfiguration();
			reader.init();
		}

	}

}
