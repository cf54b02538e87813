/*
 * Plays one video full screen with standard media controls and finishes the activity when playback
 * ends. The video location comes from the "ComletePath" intent extra, parsed as a URI, and
 * playback starts once the player is prepared. onPause saves the current position under "Target"
 * and sets isPaused. onResume checks isPaused before seeking back to that position, and onStop
 * stops playback if the video is still playing.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;

public class FullScreenVideo extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "FullScreenVideo";
	private VideoView mVideoview;
	private int mPosition;
	private boolean isPaused;
	private ContentValues mValues;
	private int mPresent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window calls come before setContentView, as Android requires for
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_original);
		mVideoview = findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(mVideoview);
		mVideoview.setMediaController(mediaController);
		mVideoview.setVideoURI(Uri.parse(this.getIntent().getStringExtra("ComletePath")));
		mVideoview.requestFocus();
		mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {


				mVideoview.start();
			}
		});
		mVideoview.setOnCompletionListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isPaused is false on the first resume, while mValues is still null; after any pause,
		// mValues holds the position saved there in milliseconds.
		if (isPaused) {
			mPresent = mValues.getAsInteger("Target");

			mVideoview.seekTo(mPresent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPosition = mVideoview.getCurrentPosition();
		mValues = new ContentValues();
		mValues.put("Target", mPosition);
		isPaused = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(mVideoview.isPlaying()){
			mVideoview.stopPlayback();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.stop();
		finish();
	}
}
