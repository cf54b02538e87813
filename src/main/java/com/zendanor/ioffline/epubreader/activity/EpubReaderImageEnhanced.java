/*
 * Full-screen activity that shows one image from a URI with its caption and label, and lets the
 * user pinch-zoom through PhotoViewAttacher. Each tap fades the text and back button in or out.
 * The image and texts come from intent extras that are read on every resume, and closing slides
 * the screen out to the right.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageEnhanced extends AppCompatActivity {

	public static final String EPUB_IMAGE_PATH = "ImagePath";
	public static final String EPUB_IMAGE_CAPTION = "ImageCaption";
	public static final String EPUB_IMAGE_LABEL = "ImageLabel";
	public Button backButton;
	public ImageView mZoomTopView;
	public TextView captionView,figlabeView;
	private PhotoViewAttacher mAttacher;
	/**
	 * One-second fades shared by all three views: in takes alpha from 0 to 1 and out takes it from
	 * 1 to 0.
	 */
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.epubreadertap_image_enhanced);
		in.setDuration(1000);
		out.setDuration(1000);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Views, extras and a new attacher are set up on every resume, not once in onCreate, so
		// each return to the activity binds them again.
		mZoomTopView = (ImageView) findViewById(R.id.epubreader_image);
		captionView=(TextView) findViewById(R.id.epubreader_imagewebview1);
		figlabeView=(TextView) findViewById(R.id.epubreader_imagewebview);
		backButton = (Button) findViewById(R.id.backButton);

		Bundle extras = getIntent().getExtras();
		// The launching intent must supply these extras; the path is parsed as a URI for
		// setImageURI.
		final String stringExtraImagesrc = extras.getString(EPUB_IMAGE_PATH);
		final String stringExtraImageCaption = extras.getString(EPUB_IMAGE_CAPTION);
		final String stringExtraImageLabel=extras.getString(EPUB_IMAGE_LABEL);
		System.out.println("inside image click EpubReaderImageEnhanced class stringExtraImagesrc = "
		+ stringExtraImagesrc);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Uri uri = Uri.parse(stringExtraImagesrc);
		figlabeView.setText(stringExtraImageLabel);
		captionView.setText(stringExtraImageCaption);
		mZoomTopView.setImageURI(uri);

		// The attacher handles zoom and taps, and its tap listener calls makeInvisible.
		mAttacher = new PhotoViewAttacher(mZoomTopView);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Toggles the caption, label and back button with a fade animation.
	 */
	public void makeInvisible() {
			 // Toggles only when all three views share one state; if some are visible and some are
			 // gone, nothing changes.
			 if(captionView.getVisibility()==View.VISIBLE && figlabeView.getVisibility()==View.VISIBLE && backButton.getVisibility()==View.VISIBLE){
				  captionView.startAnimation(out); captionView.setVisibility(View.GONE);
				  figlabeView.startAnimation(out); figlabeView.setVisibility(View.GONE);
				  backButton.startAnimation(out); backButton.setVisibility(View.GONE); 
			 }
				 else if(captionView.getVisibility()==View.GONE &&
				 figlabeView.getVisibility()==View.GONE &&
				 backButton.getVisibility()==View.GONE){ 
				 captionView.startAnimation(in); captionView.setVisibility(View.VISIBLE);
				 figlabeView.startAnimation(in); figlabeView.setVisibility(View.VISIBLE);
				  backButton.startAnimation(in); backButton.setVisibility(View.VISIBLE); }
	}

	/**
	 * cleaning up all objects.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Releases the attacher from the image view it was bound to.
		mAttacher.cleanup();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, so the back button and the back key both close the screen with
		// the slide-right animations.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	private class PhotoTapListener implements
			PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {

			makeInvisible();

		}

	}
}
