/*
 * Displays a book image on its own screen. onCreate colours the image view by the theme sent in
 * "background", loads the file from imageUri and attaches a PhotoViewAttacher for zooming; the
 * back button and finish close it with a slide animation.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows an image tapped in the book full screen and zoomable, on the reader's theme colour.
 */
public class EpubReaderImage extends AppCompatActivity {

	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epubreadertap_image_normal);
		ImageView imageView = (ImageView) findViewById(R.id.epubreader_image_norm);
		// Themes are 0 white, 1 sepia and 2 black, as in the reader.
		switch (getIntent().getIntExtra("background", ReaderConstants.READER_THEME_WHITE)) {
			case ReaderConstants.READER_THEME_SEPIA:
				imageView.setBackgroundColor(getResources().getColor(R.color.reader_sepia_backgroud));
				break;
			case ReaderConstants.READER_THEME_BLACK:
				imageView.setBackgroundColor(getResources().getColor(R.color.Black));
				break;
			default:
				imageView.setBackgroundColor(getResources().getColor(R.color.White));
				break;
		}
		imageView.setImageURI(imageUri());
		// The attacher is kept so onDestroy can call cleanup before the activity goes.
		mAttacher = new PhotoViewAttacher(imageView);
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton_norm);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The image to show: the book's file named by "ImagePath".
	 */
	protected Uri imageUri() {
		// "ImagePath" must hold a file path; a missing extra makes the File constructor throw.
		return Uri.fromFile(new File(getIntent().getStringExtra("ImagePath")));
	}

	@Override
	protected void onDestroy() {
		mAttacher.cleanup();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the exit uses the slide-right animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
