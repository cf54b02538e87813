/*
 * Shows the images from the shared current media list as a grid and opens the image viewer when
 * one is tapped. onCreateView binds the views, registers the click handler and copies the media
 * points of type "IMG" into imageList. If any images are found, it fills the grid through a
 * ContentAdapter and sets a count heading; otherwise it hides the grid and shows the no-media
 * panel. The same imageList backs both the adapter and the click handler, so grid positions index
 * it directly.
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
 * Fragment with images content as grid view.
 */
public class ImageContentFragment extends Fragment {
	
	private EPUBReader mEpubReader;
	private ContentAdapter imageAdapter;
	private ServiceClient serviceClient = BookstoreClient
			.getInstance(getActivity());
	private EPUBManager mEpubManager = serviceClient.getEPUBManager();
	private String path = mEpubManager.getDirectoryPath();
	private CurrentMediaList currentMediaList;
	private List<MediaPoint> mediaPointList;
	private List<MediaPoint> imageList;
	
	private TextView tvImageCount;
	private ExpandableGridView gvImage;
	private ScrollView svImage;
	private LinearLayout llNoMedia;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mEpubReader = (EPUBReader) getActivity();
		// Inflated with attachToRoot false; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_image_content, container, false);
		currentMediaList = CurrentMediaList.getInstance();
		initView(view);
		initViewAction();
		mediaPointList = new ArrayList<>();
		imageList = new ArrayList<>();
		mediaPointList = currentMediaList.getMediaPointList();
		// When the shared list is null or empty, neither branch runs, so the heading and grid keep
		// their layout defaults and the no-media panel is not shown.
		if (mediaPointList != null && mediaPointList.size() > 0) {
			for (int i = 0; i < mediaPointList.size(); i++) {
				MediaPoint navpoint = mediaPointList.get(i);
				// The type must equal "IMG" exactly. For example, points typed IMG, TAB, IMG give
				// the heading "Images (2)".
				if (navpoint.getType().equals("IMG")) {
					imageList.add(navpoint);
				}
			}

			if (imageList != null && imageList.size() > 0) {
				tvImageCount.setText("Images (" + imageList.size() + ")");
				imageAdapter = new ContentAdapter(mEpubReader, imageList);
				gvImage.setAdapter(imageAdapter);
			} else {
				tvImageCount.setVisibility(View.GONE);
				svImage.setVisibility(View.GONE);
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
		tvImageCount = (TextView) rlMain.findViewById(R.id.tv_image_count);
		gvImage = (ExpandableGridView) rlMain.findViewById(R.id.gv_image);
		svImage = (ScrollView) rlMain.findViewById(R.id.sv_image);
		llNoMedia = (LinearLayout) rlMain.findViewById(R.id.ll_no_media);
		// Put into expanded mode before any adapter is attached.
		gvImage.setExpanded(true);
		
	}

	/**
	 * Method to initialize view actions.
	 */
	private void initViewAction() {
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The tapped item's id is stored in CurrentMediaList before the activity swaps
				// fragments. The false argument marks an image, while slides pass true.
				currentMediaList.setSelectedImageId(imageList.get(position).getId());
				mEpubReader.replaceImageViewerFragment(false);
			}
		});
	}
	

}
