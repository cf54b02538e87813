/*
 * Shows the table of contents from the static EPUBManager.items list, highlights the entry the
 * reader is on, and handles taps. onCreateView inflates the layout and gets the client,
 * preferences and list, which onResume relies on. Each onResume rebuilds the adapter, sets the
 * highlight from the current TOC item's play order, and installs the click handler. A tap passes
 * the entry to a statically registered listener, records a touch event, then closes the host
 * activity. With no listener registered, a tap only updates the highlight and closes.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.epubreader.adapter.TOCAdapter;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

public class TOCFragment extends Fragment {
	
	private static final String TAG = TOCFragment.class.getSimpleName();


	private View mRootView;
	private ListView listView;
	ServiceClient client;

	private String itemToc;
	TOCAdapter adapter;
	/**
	 * Static, so it is shared by every instance and kept after the fragment is gone. It must be
	 * set through setEpubSelectionListener before a tap can trigger navigation.
	 */
	private  static EpubSelectionListener mEpubSelectionListener;
	private GoogleVersionPreferences mSharedPrefernces;
	private TouchScreen screen;
	private WindowManager manager;
	private Display display;
	private int height;
	private int orientation;
	private int width;
	private EPUBManager epubManager;
	private int mChapterIndex;
	private Point size;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    mRootView = inflater.inflate(R.layout.toc, container, false);

		client = BookstoreClient.getInstance(getActivity());
		mSharedPrefernces = GoogleVersionPreferences.getGoogleAppVersion(getContext());
		listView = (ListView) mRootView.findViewById(R.id.toc_list);
	    return mRootView;
	}

	public static void setEpubSelectionListener(EpubSelectionListener listener){
		mEpubSelectionListener = listener;
	}

	@Override
	public void onResume() {

		 // The adapter is rebuilt on every resume, so the list shows EPUBManager.items as they are
		 // at that moment.
		 adapter = new TOCAdapter(getActivity(), EPUBManager.items);
		listView.setAdapter(adapter);
		epubManager = client.getEPUBManager();
		TOCItem tocItem = epubManager.getTocItem();
		if(tocItem != null){
			try{
				// The play order is treated as one-based, so "3" highlights row 2. A non-numeric
				// value is caught and only printed, and the highlight is skipped.
				adapter.setSelectedPos(Integer.parseInt(tocItem.getPlayOrder()) - 1);
			}catch(NumberFormatException e){
				System.out.println("NumberFormatException: " + e.getMessage());
			}
		}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {

					TOCItem tocItem = (TOCItem) adapter.getItem(position);
					String tocTitle = "";
					// Top-level entries keep their title as is. The tabbed title from getTab is
					// used only for the click event.
					if(tocItem.getLevel() == 0){

						tocTitle = tocItem.getTitle();
					}else {
						// indent nested entries by their level
						tocTitle = getTab(tocItem.getLevel())+tocItem.getTitle();
					}

					if (mEpubSelectionListener != null) {
						// An entry with no matching spine item ends the tap here. There is no
						// navigation, no event, no highlight change, and the activity stays open.
						if (epubManager.getSpineItemFromToc(tocItem) == null)
							return;
						mEpubSelectionListener.onNavigateTOC(tocItem);
						// The touch record takes the display size in pixels, the stored touch
						// coordinates under the tocItemClick keys, and the current orientation.
						screen = new TouchScreen();
						screen.setScreenName("Reader");
						manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
						display = manager.getDefaultDisplay();
						size = new Point();
						display.getSize(size);
						int screenWidth = size.x;
						int screenHeight = size.y;
						screen.setScreenWidth(""+screenWidth);
						screen.setScreenHeight(""+screenHeight);
						screen.setGestureType("Touch");
						screen.setTouchX( mSharedPrefernces.getTouchX("tocItemClick_X"));
						screen.setTouchY( mSharedPrefernces.getTouchY("tocItemClick_Y"));

						orientation = getActivity().getResources().getConfiguration().orientation;
						// Any value other than landscape, including undefined, is reported as
						// portrait.
						if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							screen.setDisplayOrientation("landscape");
						} else {
							screen.setDisplayOrientation("portrait");
						}
						NotebookActivity.createTocItemClickEvent(tocTitle,tocItem,screen);

					}
					// This step is reached both after navigation and when no listener is set, and
					// the host activity closes in both cases.
					adapter.setSelectedPos(position);
					getActivity().finish();

				}

			});
		super.onResume();

	}

	/**
	 * Returns one tab per level, so level 2 gives two tabs. A level of zero or less gives an empty
	 * string.
	 */
	private String getTab(int level) {
		String tab = "";
		for (int i = 0; i < level; i++) {
			tab+="\t";
		}
		return tab;
	}
	
}
