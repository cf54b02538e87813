/*
 * Shows the slide media points of the shared current media list as a grid and opens the viewer
 * when one is tapped. onCreateView binds the views, registers the click handler and copies the
 * points of type "SLID" into slideList. If any are found, it fills the grid through a
 * ContentAdapter and sets a count heading; otherwise it hides the grid and shows the no-media
 * panel. slideList backs both the adapter and the click handler, so a grid position indexes it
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
 * Fragment with slides content as grid view.
 */
public class SlideContentFragment extends Fragment {
	
	private EPUBReader mEpubReader;
	private ContentAdapter slideAdapter;
	private ServiceClient serviceClient = BookstoreClient
			.getInstance(getActivity());
	private EPUBManager mEpubManager = serviceClient.getEPUBManager();
	private String path = mEpubManager.getDirectoryPath();
	private CurrentMediaList currentMediaList;
	private List<MediaPoint> mediaPointList;
	private List<MediaPoint> slideList;
	
	private TextView tvSlideCount;
	private ExpandableGridView gvSlide;
	private ScrollView svSlide;
	private LinearLayout llNoMedia;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mEpubReader = (EPUBReader) getActivity();
		// Reuses the image grid layout, so initView looks up the image screen's view ids.
		View view = inflater.inflate(R.layout.fragment_image_content, container, false);
		currentMediaList = CurrentMediaList.getInstance();
		initView(view);
		initViewAction();
		mediaPointList = new ArrayList<>();
		slideList = new ArrayList<>();
		mediaPointList = currentMediaList.getMediaPointList();
		// When the shared list is null or empty, neither branch runs, so the heading and grid keep
		// their layout defaults and the no-media panel stays hidden.
		if (mediaPointList != null && mediaPointList.size() > 0) {
			for (int i = 0; i < mediaPointList.size(); i++) {
				MediaPoint navpoint = mediaPointList.get(i);
				// The type must equal "SLID" exactly. For example, points typed SLID, SLID, IMG
				// give the heading "Slides (2)".
				if (navpoint.getType().equals("SLID")) {
					slideList.add(navpoint);
				}
			}
			if (slideList != null && slideList.size() > 0) {
				tvSlideCount.setText("Slides (" + slideList.size() + ")");
				slideAdapter = new ContentAdapter(mEpubReader, slideList);
				gvSlide.setAdapter(slideAdapter);
			} else {
				tvSlideCount.setVisibility(View.GONE);
				svSlide.setVisibility(View.GONE);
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
		tvSlideCount = (TextView) rlMain.findViewById(R.id.tv_image_count);
		gvSlide = (ExpandableGridView) rlMain.findViewById(R.id.gv_image);
		svSlide = (ScrollView) rlMain.findViewById(R.id.sv_image);
		llNoMedia = (LinearLayout) rlMain.findViewById(R.id.ll_no_media);
		// Put into expanded mode before any adapter is attached.
		gvSlide.setExpanded(true);
		
	}

	/**
	 * Method to initialize view actions.
	 */
	private void initViewAction() {
		gvSlide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The slide's id is stored as the selected image, and true is passed to the
				// viewer, unlike the image and chart grids, which pass false.
				currentMediaList.setSelectedImageId(slideList.get(position).getId());
				mEpubReader.replaceImageViewerFragment(true);
			}
		});
	}
	

}
