package com.zendanor.ioffline.epubreader.pptmaker;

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
 * Shows one presentation image full screen and zoomable: the local image when there is one,
 * otherwise the copy the image loader downloaded.
 */
public class PPTImageViewerActivity extends AppCompatActivity {

	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epubreadertap_image_normal);
		ImageView imageView = (ImageView) findViewById(R.id.epubreader_image_norm);
		String localUri = getIntent().getStringExtra(PPTViewerActivity.PPT_URI);
		if (localUri != null && !localUri.isEmpty()) {
			imageView.setImageURI(Uri.parse(localUri));
		} else {
			File cached = ImageLoader.getCacheFile(this, getIntent().getStringExtra("PptImageId"));
			if (cached.exists()) {
				imageView.setImageURI(Uri.fromFile(cached));
			}
		}
		mAttacher = new PhotoViewAttacher(imageView);
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton_norm);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		mAttacher.cleanup();
		super.onDestroy();
	}
}
