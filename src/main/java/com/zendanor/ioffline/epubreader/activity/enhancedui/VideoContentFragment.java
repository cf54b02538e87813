/*
 * Shows the video entries of the shared CurrentMediaList in a grid and hands a tapped entry to the
 * hosting EPUBReader for playback. onCreateView inflates the layout, binds the views and the click
 * listener, and then keeps only media points whose type is "VID" for a ContentAdapter. When there
 * are media points but none are videos, the header and grid are hidden and the no-media panel is
 * shown. A tap stores the chosen MediaPoint on the reader before asking it to swap in the player
 * fragment.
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

public class VideoContentFragment extends Fragment {
    private TextView tvVideoCount;
    private ExpandableGridView gvVideo;
    private ContentAdapter videoAdapter;
    /**
     * All media points of the book; videoList below holds the "VID" subset shown in the grid.
     */
    private List<MediaPoint> mediaPointList;
    private EPUBReader mEpubReader;
    private ServiceClient serviceClient = BookstoreClient.getInstance(getActivity());
    private EPUBManager mEpubManager = serviceClient.getEPUBManager();

    private String path = mEpubManager.getDirectoryPath();
    private List<MediaPoint> videoList;
    private CurrentMediaList currentMediaList;
    private ScrollView svVideo;
    private LinearLayout llNoMedia;
    private TextView tvAllContentCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be an EPUBReader, or this cast throws ClassCastException.
        mEpubReader = (EPUBReader) getActivity();
        View view = inflater.inflate(R.layout.fragment_video_content, container, false);
        currentMediaList = CurrentMediaList.getInstance();
        // initView must run before initViewAction, because the click listener is attached to the
        // gvVideo that initView looks up.
        initView(view);
        initViewAction();
        mediaPointList = new ArrayList<>();
        videoList = new ArrayList<MediaPoint>();
        // The empty list created above is replaced by the shared list; the null check below covers
        // that list being absent.
        mediaPointList = currentMediaList.getMediaPointList();

        // If the shared list is null or empty, this whole block is skipped and the layout stays as
        // inflated: no count text, no adapter, and the no-media panel as the layout defines it.
        if (mediaPointList != null && mediaPointList.size() > 0) {
            for (int i = 0; i < mediaPointList.size(); i++) {
                MediaPoint mediaPoint = mediaPointList.get(i);
                // The type must be non-null and equal "VID" exactly. With five points of which two
                // are "VID", the grid gets those two and the header reads "Videos (2)".
                if (mediaPoint.getType().equals("VID")) {
                    videoList.add(mediaPoint);
                }
            }
            if (videoList != null && videoList.size() > 0) {
                tvVideoCount.setText("Videos " + "(" + videoList.size() + ")");
                videoAdapter = new ContentAdapter(mEpubReader, videoList);
                gvVideo.setAdapter(videoAdapter);
            } else {
                tvVideoCount.setVisibility(View.GONE);
                svVideo.setVisibility(View.GONE);
                llNoMedia.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private void initView(View view) {

        RelativeLayout rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
        tvVideoCount = (TextView) rlMain.findViewById(R.id.tv_video_count);
        gvVideo = (ExpandableGridView) rlMain.findViewById(R.id.gv_video);
        svVideo = (ScrollView) rlMain.findViewById(R.id.sv_video);
        llNoMedia = (LinearLayout) rlMain.findViewById(R.id.ll_no_media);
        gvVideo.setExpanded(true);
    }

    private void initViewAction() {

        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on ContentAdapter returning the MediaPoint objects it was built
                // from.
                MediaPoint mediaPoint = (MediaPoint) gvVideo.getItemAtPosition(position);
                // The point is stored on the reader first, so it is in place before
                // replaceVideoPlayerFragment runs.
                mEpubReader.enhancedPlayerMediaPoint = mediaPoint;
                mEpubReader.replaceVideoPlayerFragment();
            }
        });
    }
}
