/*
 * Plays a video from the open book's directory. It takes the last path segment of the VideoPath
 * extra, looks for that file name in the book's video folder, and falls back to a fixed file there
 * when it is absent, then plays it with standard media controls.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.io.File;

public class EnhancedBookVideoPlayer extends FragmentActivity {

	private VideoView videoView;
	private String path;
	private ServiceClient serviceClient;
	private EPUBManager mEpubManager;
	/**
	 * Intent extra key holding the video's path or file name.
	 */
	public static final String VIDEO_PATH = "VideoPath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enhanced_book_video_player);

		serviceClient = BookstoreClient.getInstance(EnhancedBookVideoPlayer.this);
		mEpubManager = serviceClient.getEPUBManager();
		path = mEpubManager.getDirectoryPath();

		videoView = (VideoView) findViewById(R.id.video_view);
		String str = getIntent().getStringExtra(VIDEO_PATH);
		if(str != null && str.length() > 0) {
			// Only the last segment is kept: "media/clip.mp4" gives "clip.mp4", which resolves to
			// the book directory plus "/video/clip.mp4". A value made only of slashes splits to an
			// empty array and plays nothing.
			String strArray[] = str.split("/");
			if(strArray != null && strArray.length > 0) {
				String videoName = strArray[strArray.length - 1];
				String videoPath = path + "/video/" + videoName;
				File file = new File(videoPath);
				if(file.exists()){
					videoView.setVideoPath(videoPath);
				} else {
					videoView.setVideoPath(path + "/video/19_equipcheck.mp4");
				}
				videoView.setMediaController(new MediaController(this));
				videoView.start();
			}
		}
	}
}
