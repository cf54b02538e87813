/*
 * Shows one image from the "imageclick" intent extra in a zoomable view, with a back button and
 * the reader's stored brightness. onCreate loads the image and binds the attacher. onResume sets
 * the brightness and the back button handler each time the screen returns, and closing slides the
 * screen out to the right.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageNormal extends AppCompatActivity  {

	public static final String EPUB_IMAGE_PATH_NORMAL = "ImagePath";
	public ImageButton backButton;
	public ImageView mZoomTopView;
	private PhotoViewAttacher mAttacher;
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);
	private GoogleVersionPreferences mGooglePreferences;
	WindowManager.LayoutParams layout_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.epubreadertap_image_normal);
		in.setDuration(1000);
		out.setDuration(1000);
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(EpubReaderImageNormal.this);
		// Keeps the window's layout params so onResume can write the brightness into them.
		layout_ = getWindow().getAttributes();
		mZoomTopView = (ImageView) findViewById(R.id.epubreader_image_norm);
		backButton = (ImageButton) findViewById(R.id.backButton_norm);

		Bundle extras = getIntent().getExtras();
		final String imgFileUri = extras.getString("imageclick");
		Uri uri = Uri.parse(imgFileUri);
		mZoomTopView.setImageURI(uri);
		mAttacher = new PhotoViewAttacher(mZoomTopView);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}
	@Override
	protected void onResume() {

		// Brightness comes from the reader preferences in GoogleVersionPreferences.
		layout_.screenBrightness = mGooglePreferences.getReaderBrightness();
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, which ends in the overridden finish with its
				// slide-out animation.
				onBackPressed();
			}
		});
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	private class PhotoTapListener implements
    PhotoViewAttacher.OnPhotoTapListener {

   /**
    * Taps are received but change nothing on this screen.
    */
   @Override
   public void onPhotoTap(View view, float x, float y) {

   }

}}
