/*
 * Lists a book's highlights in an activity and hands a tapped highlight back to the reader through
 * a static EpubSelectionListener. The book id comes from the intent extra "bookid", and a fresh
 * HighlightAdapter is built on each onResume. A tap packs the item's opfId, page tag, selection
 * range and selection type "1" into a map for onNavigate. The listener is a static field, so it
 * must be set through setEpubSelectionListener before the activity is used and is shared by every
 * instance.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.adapter.HighlightAdapter;

import java.util.HashMap;
import java.util.List;

public class HighlightActivity extends AppCompatActivity {

	public ListView mList;
	private boolean mShowIcon = false;
	private int mEditButtonClicked = -1;
	public HighlightAdapter h_adapter;
	private Button btnEdit;
	public List<EpubSelectionItem> hselection_list;
	private TextView bookmark_head;
	private String bookid;
	private static EpubSelectionListener mEpubSelectionListener;
	EPUBReader reader;
	public TabHeaderFooterView buttons;
	public boolean edit = false;

	public HighlightActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_hilitelist);
		mList = (ListView) findViewById(R.id.hlist);
	}

	@Override
	protected void onResume() {
		final Bundle extras = getIntent().getExtras();

		// Requires the launching intent to carry extras with a "bookid" entry.
		bookid = extras.getString("bookid");
		HighlightAdapter adapter = new HighlightAdapter(this, bookid);
		adapter.initializeHeaderFooterView();
		mList.setAdapter(adapter);
		mList.setClickable(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EpubSelectionItem item = (EpubSelectionItem) parent.getAdapter().getItem(position);
				HashMap<String, String> itemClicked = new HashMap<String, String>();
				itemClicked.put("opfId", item.getOpfId());
				itemClicked.put("classId", item.getPageTag());
				itemClicked.put("selectionText", item.getSelectionRange());
				itemClicked.put("selectionType", Integer.toString(1));
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(itemClicked);
					// The activity closes only when a listener took the navigation; otherwise it
					// stays open.
					finishFromChild(HighlightActivity.this);
				}
			}
		});
		super.onResume();
	}

	public static void setEpubSelectionListener(EpubSelectionListener listener) {
		mEpubSelectionListener = listener;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(this.getClass(), "onConfigurationChanged" + ":" + ":");
		super.onConfigurationChanged(newConfig);
		// Any configuration change closes the list instead of rebuilding it.
		finish();
	}

	public void onDelete(EpubSelectionItem mSelectionItemClass, int x, String y) {
		// Requires a listener to have been registered; the call is forwarded without a null check.
		mEpubSelectionListener.onDelete(mSelectionItemClass, x, y);
	}

}
