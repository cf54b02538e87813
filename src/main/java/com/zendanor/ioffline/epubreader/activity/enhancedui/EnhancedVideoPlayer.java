/*
 * Plays one enhanced-book video full screen and takes the reader back to the matching text when
 * the resume image is tapped. createInstance hands out one shared static fragment. onCreate gets
 * the reader activity and its EPUB manager. onCreateView hides the action bar, and onViewCreated
 * binds the video view and the resume button. onResume either resumes a paused player or builds a
 * new one from the media point the activity holds. Tapping the resume image finds the spine item
 * for the selected chapter and asks the activity to swap back to the web view at the media point's
 * anchor.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.WebViewLoadListener;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.io.File;

/**
 * Fragment to display enhanced video views.
 */
public class EnhancedVideoPlayer extends Fragment implements
		WebViewLoadListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, View.OnClickListener {
	public String URL;
	private VideoView mVideoView;
	private View mEnhancedVideoView;
	private Uri mVideoUri;
	/**
	 * Shared by every call to createInstance; once set, it is returned as is and later index
	 * arguments are ignored.
	 */
	private static EnhancedVideoPlayer mEnhancedvideoFragment = null;
	private ServiceClient mServiceClient;
	private EPUBReader mEpubReader;
	private EPUBManager mEpubManager;
	private MediaPoint mSelectedMediaPoint;
	private ImageView iv_resume_reading;
	private boolean isPaused = false;

	public static EnhancedVideoPlayer createInstance(int index) {
		// Only the first call stores its index, so createInstance(3) followed by createInstance(5)
		// returns the same fragment, still carrying 3.
		if (mEnhancedvideoFragment == null) {
			mEnhancedvideoFragment = new EnhancedVideoPlayer();
			Bundle bundle = new Bundle();
			bundle.putInt("index", index);
			mEnhancedvideoFragment.setArguments(bundle);
		}
		return mEnhancedvideoFragment;
	}

	/**
	 * Lifecycle callback methods of fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity must be an EPUBReader, or this cast throws. These references are set
		// before super.onCreate and are used later by onCreateView, initializeVideoView and the
		// navigation callback.
		mEpubReader = (EPUBReader) getActivity();
		mServiceClient = BookstoreClient.getInstance(mEpubReader);
		mEpubManager = mServiceClient.getEPUBManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hidden while the video shows; onDetach shows it again.
		mEpubReader.getActionBar().hide();
		mEnhancedVideoView = inflater.inflate(R.layout.enhanced_video_player,
				null);
		return mEnhancedVideoView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Forces landscape while the fragment is visible to the user and returns to full-sensor
		// rotation when it is hidden. The null checks cover hint calls that arrive before onCreate
		// has stored the activity.
		if (isVisibleToUser) {
			if (mEpubReader != null) {
				mEpubReader
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (mEpubReader != null) {
				mEpubReader
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mVideoView = (VideoView) view.findViewById(R.id.videoView);
		iv_resume_reading = (ImageView) view.findViewById(R.id.iv_resume_reading);
		// Clicks go to this fragment's onClick, which reacts only to this image.
		iv_resume_reading.setOnClickListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	private void initializeVideoView() {
		MediaController mc = new MediaController(mEpubReader);
		mVideoView.setMediaController(mc);
		// Only the first media path of the selected point is played. Nothing is played when no
		// media point is selected.
		mSelectedMediaPoint = mEpubReader.getEnhancedPlayerVideoMediaPoint();
		if (mSelectedMediaPoint == null) {
			return;
		}
		String mediaSrc = ((MediaPath) mSelectedMediaPoint.getMediaPathList().get(0))
				.getMediaSrc();
		// A source starting with "http" is streamed by URI. Any other source is taken as a path
		// relative to the book directory and passed through getDecryptedFilePath before playback.
		// The log line prints that path joined to getRootPath instead.
		if (mSelectedMediaPoint != null && mediaSrc.startsWith("http")) {
			System.out.println("media file is " + mediaSrc);
			mVideoUri = Uri.parse(mediaSrc);
			mVideoView.setVideoURI(mVideoUri);
			mVideoView.start();
		} else {
			System.out.println("local media file is "
					+ mEpubManager.getRootPath() + File.separator + mediaSrc);
			mVideoView.setVideoPath(mEpubManager.getDecryptedFilePath(mEpubManager.getDirectoryPath()
					+ File.separator + mediaSrc));
			mVideoView.start();
		}

	}

	@Override
	public void onResume() {
		// isPaused is set in onPause and cleared in onDestroyView. A return after a pause
		// therefore resumes the existing player, while a first start or a rebuilt view looks up
		// the VideoView again and reloads the selected media point.
		if (mVideoView != null && (mVideoView.isPlaying() || isPaused)) {
			mVideoView.resume();
		} else {
			mVideoView = (VideoView) mEnhancedVideoView
					.findViewById(R.id.videoView);
			initializeVideoView();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Tells the next onResume to resume this player instead of building a new one.
		isPaused = true;
		mVideoView.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onLoadWebViewForSpineNavigation() {
		// Does nothing if no media point was loaded or if no spine item matches the chapter's nav
		// content src. The anchor and spine item are stored on the activity before
		// replaceWebviewFragment is called.
		if (mSelectedMediaPoint != null) {
			AdvNavPoint currentNavPoint = mEpubReader
					.getSelectedEnhancedChapter();
			Itemref reqSpineItem = mEpubManager.getSpineforAnchorLink(currentNavPoint.getNavContent().getSrc());
			if (reqSpineItem != null) {
				mEpubReader.setEnhancedAnchorLink(mSelectedMediaPoint
						.getHref());
				mEpubReader.mSpineItem = reqSpineItem;
				mEpubReader.replaceWebviewFragment();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Clearing the flag makes the next onResume rebuild the player from the media point.
		isPaused = false;
		mVideoView.stopPlayback();
		super.onDestroyView();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Takes focus and starts playback once the media is prepared.
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem item) {

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mEpubReader.getActionBar().show();
	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String NBHNavigationDirection) {

	}

	@Override
	public void onLoadWebViewSetting() {
		

	}

	@Override
	public void onClick(View v) {
		// Only the resume-reading image triggers navigation.
		if(v.getId() == R.id.iv_resume_reading){
			 onLoadWebViewForSpineNavigation();
		}
		
	}
}
