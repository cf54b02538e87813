/*
 * Shows the current book's media in four groups (images, videos, lists and charts, and slides),
 * reading them from the shared CurrentMediaList. onCreateView sorts each MediaPoint by its type
 * string and shows the first image large above the grids. Each non-empty group gets its own
 * ContentAdapter, and empty groups are hidden. Taps on images, charts and slides store the chosen
 * id in CurrentMediaList and ask EPUBReader to open its image viewer. A video tap instead hands
 * the MediaPoint itself to EPUBReader and opens the video player.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.ArrayList;
import java.util.List;

public class AllContentFragment extends Fragment {

    private EPUBReader mEpubReader;

    /**
     * Shared singleton; the selections written here are how the viewer learns which item to open.
     */
    private CurrentMediaList currentMediaList;

    /**
     * Source list from CurrentMediaList. The four lists below hold its items split by type.
     */
    private List<MediaPoint> mediaPointList;
    private List<MediaPoint> imageList;
    private List<MediaPoint> videoList;
    private List<MediaPoint> chartList;
    private List<MediaPoint> slideList;

    private RelativeLayout rlRoot;

    private TextView tvImageCount;
    private TextView tvVideoCount;
    private TextView tvListCount;
    private TextView tvSlideCount;
    private ImageView imgSelected;
    private ScrollView svContainer;
    private LinearLayout llNoMedia;

    private LinearLayout llImage;
    private LinearLayout llVideo;
    private LinearLayout llList;
    private LinearLayout llSlide;

    private ExpandableGridView gvImage;
    private ExpandableGridView gvVideo;
    private ExpandableGridView gvList;
    private ExpandableGridView gvSlide;

    private ContentAdapter imageAdapter;
    private ContentAdapter videoAdapter;
    private ContentAdapter listAdapter;
    private ContentAdapter slideAdapter;

    private ServiceClient serviceClient = BookstoreClient
            .getInstance(getActivity());
    private EPUBManager mEpubManager = serviceClient.getEPUBManager();

    /**
     * Book directory that relative image and thumbnail sources are joined to before decryption.
     */
    private String path = mEpubManager.getDirectoryPath();

    /**
     * The first "IMG" item, shown in imgSelected and kept out of imageList. It is null when the
     * book has no image.
     */
    private MediaPoint bigImgMediaPoint;

    public static final String POSITION = "position";

    /**
     * The lists are created once here and reused. onCreateView clears them each time the view is
     * rebuilt.
     */
    public AllContentFragment() {
        imageList=new ArrayList<>();
        videoList=new ArrayList<>();
        chartList=new ArrayList<>();
        slideList=new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mEpubReader = (EPUBReader) getActivity();
        mEpubReader.getActionBar().show();
        View view = inflater.inflate(R.layout.fragment_all_content, container, false);
        FontHelper.applyFont(getActivity(), gvImage, "fonts/OpenSans-Regular.ttf");
        FontHelper.applyFont(getActivity(), gvVideo, "fonts/OpenSans-Regular.ttf");
        FontHelper.applyFont(getActivity(), gvList, "fonts/OpenSans-Regular.ttf");
        currentMediaList=CurrentMediaList.getInstance();
        // initView must run before initViewAction, which attaches listeners to the views that
        // initView finds.
        initView(view);
        initViewAction();
        mediaPointList=currentMediaList.getMediaPointList();
        // The fragment can outlive its view, so without clearing, a rebuilt view would append
        // every item a second time.
        if(imageList!=null && imageList.size()>0){
            imageList.clear();
        }
        if(videoList!=null && videoList.size()>0){
            videoList.clear();
        }
        if(chartList!=null && chartList.size()>0){
            chartList.clear();
        }
        if(slideList!=null && slideList.size()>0){
            slideList.clear();
        }
        // A null or empty media list falls to the else branch, which shows the no-media message in
        // place of the scroll container.
        if (mediaPointList != null && mediaPointList.size() > 0) {
            // the first image is shown large, the remaining ones go to the grid
            boolean isFirstImage = false;
            for (int i = 0; i < mediaPointList.size(); i++) {
                MediaPoint mediaPointInst = mediaPointList.get(i);
                String type = mediaPointInst.getType();
                // For [IMG a, VID b, IMG c, TAB d] the result is big image a, imageList [c],
                // videoList [b], chartList [d] and no slides. Types other than these four are
                // dropped.
                if (type.equals("IMG")) {
                    if (!isFirstImage) {
                        isFirstImage = true;
                        bigImgMediaPoint = mediaPointInst;
                        // decodeFile returns null when the file can't be decoded, and that leaves
                        // imgSelected empty.
                        Bitmap bitmap = BitmapFactory.decodeFile(mEpubManager.getDecryptedFilePath(path + "/" + mediaPointInst.actualImageSrc()));
                        imgSelected.setImageBitmap(bitmap);
                    } else {
                        imageList.add(mediaPointInst);
                    }
                } else if (type.equals("VID")) {
                    videoList.add(mediaPointInst);
                } else if (type.equals("TAB")) {
                    chartList.add(mediaPointInst);
                } else if (type.equals("SLID")) {
                    slideList.add(mediaPointInst);
                }
            }
            if (imageList != null && imageList.size() > 0) {
                // The count adds one for the large image, so the example above shows "Images (2)".
                // With only one image, the image grid section is hidden even though the large
                // image is set.
                tvImageCount.setText("Images (" + (imageList.size() + 1) + ")");
                imageAdapter = new ContentAdapter(mEpubReader, imageList);
                gvImage.setAdapter(imageAdapter);
            } else {
                llImage.setVisibility(View.GONE);
            }

            if (videoList != null && videoList.size() > 0) {
                tvVideoCount.setText("Videos (" + videoList.size() + ")");
                videoAdapter = new ContentAdapter(mEpubReader, videoList);
                gvVideo.setAdapter(videoAdapter);
            } else {
                llVideo.setVisibility(View.GONE);
            }

            if (chartList != null && chartList.size() > 0) {
                tvListCount.setText("List & Chart (" + chartList.size() + ")");
                listAdapter = new ContentAdapter(mEpubReader, chartList);
                gvList.setAdapter(listAdapter);
            } else {
                llList.setVisibility(View.GONE);
            }

            if (slideList != null && slideList.size() > 0) {
                tvSlideCount.setText("Slides (" + slideList.size() + ")");
                slideAdapter = new ContentAdapter(mEpubReader, slideList);
                gvSlide.setAdapter(slideAdapter);
            } else {
                llSlide.setVisibility(View.GONE);
            }
        } else {
            // Only the scroll container is hidden here; the group sections keep their layout
            // visibility.
            llNoMedia.setVisibility(View.VISIBLE);
            svContainer.setVisibility(View.GONE);
        }

        return view;
    }

    private void initView(View view) {
        rlRoot = (RelativeLayout) view.findViewById(R.id.rl_main);
        tvImageCount = (TextView) rlRoot.findViewById(R.id.tv_img_count);
        tvVideoCount = (TextView) rlRoot.findViewById(R.id.tv_video_count);
        tvListCount = (TextView) rlRoot.findViewById(R.id.tv_list_count);
        tvSlideCount = (TextView) rlRoot.findViewById(R.id.tv_slide_count);
        imgSelected = (ImageView) rlRoot.findViewById(R.id.img_selected);
        svContainer = (ScrollView) rlRoot.findViewById(R.id.sv_container);
        llNoMedia = (LinearLayout) rlRoot.findViewById(R.id.ll_no_media);


        llList = (LinearLayout) rlRoot.findViewById(R.id.ll_list);
        llVideo = (LinearLayout) rlRoot.findViewById(R.id.ll_video);
        llImage = (LinearLayout) rlRoot.findViewById(R.id.ll_img);
        llSlide = (LinearLayout) rlRoot.findViewById(R.id.ll_slide);

        gvImage = (ExpandableGridView) rlRoot.findViewById(R.id.gv_image);
        gvImage.setExpanded(true);
        gvVideo = (ExpandableGridView) rlRoot.findViewById(R.id.gv_video);
        gvVideo.setExpanded(true);
        gvList = (ExpandableGridView) rlRoot.findViewById(R.id.gv_list);
        gvList.setExpanded(true);
        gvSlide = (ExpandableGridView) rlRoot.findViewById(R.id.gv_slide);
        gvSlide.setExpanded(true);

    }


    private void initViewAction() {
        // Positions index imageList directly. This matches the adapter because the grid was built
        // from this same list.
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mediaId = imageList.get(position).getId();
                currentMediaList.setSelectedImageId(mediaId);
                mEpubReader.replaceImageViewerFragment(false);
            }
        });

        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Videos take the item from the adapter and pass the MediaPoint on through a
                // public EPUBReader field that replaceVideoPlayerFragment reads.
                MediaPoint mediaPoint = (MediaPoint) parent.getItemAtPosition(position);
                mEpubReader.enhancedPlayerMediaPoint = mediaPoint;
                mEpubReader.replaceVideoPlayerFragment();
            }
        });

        imgSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers the case where no image was found and nothing is shown large.
                if(bigImgMediaPoint!=null) {
                    String mediaId = bigImgMediaPoint.getId();
                    currentMediaList.setSelectedImageId(mediaId);
                    mEpubReader.replaceImageViewerFragment(false);
                }
            }
        });

        gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mediaId = chartList.get(position).getId();
                currentMediaList.setSelectedImageId(mediaId);
                mEpubReader.replaceImageViewerFragment(false);
            }
        });

        gvSlide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mediaId = slideList.get(position).getId();
                currentMediaList.setSelectedImageId(mediaId);
                // Slides are the only group that passes true to the viewer; images and charts pass
                // false.
                mEpubReader.replaceImageViewerFragment(true);
            }
        });
    }
}
