/*
 * Shows the list and chart media points of the shared current media list as a grid and opens the
 * viewer when one is tapped. onCreateView binds the views, registers the click handler and copies
 * the points of type "TAB" into chartList. If any are found, it fills the grid through a
 * ContentAdapter and sets a count heading; otherwise it hides the grid and shows the no-media
 * panel. chartList backs both the adapter and the click handler, so a grid position indexes it
 * directly.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with List&Chart content as grid view.
 */
public class ListAndChartContentFragment extends Fragment {
	
	private EPUBReader mEpubReader;
	private ContentAdapter listAdapter;
	private ServiceClient serviceClient = BookstoreClient
			.getInstance(getActivity());
	private EPUBManager mEpubManager = serviceClient.getEPUBManager();
	private String path = mEpubManager.getDirectoryPath();
	private CurrentMediaList currentMediaList;
	private List<MediaPoint> mediaPointList;
	private List<MediaPoint> chartList;
	
	private TextView tvChartCount;
	private ExpandableGridView gvChart;
	private ScrollView svList;
	private LinearLayout llNoMedia;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		
		View view = inflater.inflate(R.layout.fragment_list_and_chart, container, false);
		currentMediaList = CurrentMediaList.getInstance();
		initView(view);
		initViewAction();
		// Assigned after the click handler is registered; the handler reads it only when an item
		// is tapped, which is later.
		mEpubReader = (EPUBReader) getActivity();
		mediaPointList = new ArrayList<>();
		chartList = new ArrayList<>();
		mediaPointList = currentMediaList.getMediaPointList();
		// When the shared list is null or empty, neither branch runs, so the heading and grid keep
		// their layout defaults and the no-media panel stays hidden.
		if (mediaPointList != null && mediaPointList.size() > 0) {
			for (int i = 0; i < mediaPointList.size(); i++) {
				MediaPoint navpoint = mediaPointList.get(i);
				// The type must equal "TAB" exactly. For example, points typed TAB, IMG, TAB, TAB
				// give the heading "List & Chart (3)".
				if (navpoint.getType().equals("TAB")) {
					chartList.add(navpoint);
				}
			}

			if (chartList != null && chartList.size() > 0) {
				tvChartCount.setText("List & Chart (" + chartList.size() + ")");
				listAdapter = new ContentAdapter(mEpubReader, chartList);
				gvChart.setAdapter(listAdapter);
			} else {
				tvChartCount.setVisibility(View.GONE);
				svList.setVisibility(View.GONE);
				llNoMedia.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Method to initialize view components.
	 * 
	 * @param view
	 *            View
	 */
	private void initView(View view) {
		RelativeLayout rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
		tvChartCount = (TextView) rlMain.findViewById(R.id.tv_chart_count);
		gvChart = (ExpandableGridView) rlMain.findViewById(R.id.gv_chart);
		svList = (ScrollView) rlMain.findViewById(R.id.sv_list);
		llNoMedia = (LinearLayout) rlMain.findViewById(R.id.ll_no_media);
		// Put into expanded mode before any adapter is attached.
		gvChart.setExpanded(true);
		
	}

	/**
	 * Method to initialize view actions.
	 */
	private void initViewAction() {
		gvChart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The chart's id goes into the same selected-image slot the image grid uses, and
				// false is passed as for images, so the viewer opens it the same way.
				currentMediaList.setSelectedImageId(chartList.get(position).getId());
				mEpubReader.replaceImageViewerFragment(false);
			}
		});
	}
	

}
