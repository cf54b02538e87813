/*
 * Image source for EpubReaderImage: a non-empty PPT_URI extra comes first, then the cached
 * download for the "PptImageId" extra, and null when neither exists.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.net.Uri;

import com.zendanor.ioffline.epubreader.activity.EpubReaderImage;

import java.io.File;

/**
 * Shows one presentation image in the book's image viewer: the local image when there is one,
 * otherwise the copy the image loader downloaded.
 */
public class PPTImageViewerActivity extends EpubReaderImage {

	@Override
	protected Uri imageUri() {
		String localUri = getIntent().getStringExtra(PPTViewerActivity.PPT_URI);
		if (localUri != null && !localUri.isEmpty()) {
			return Uri.parse(localUri);
		}
		File cached = ImageLoader.getCacheFile(this, getIntent().getStringExtra("PptImageId"));
		return cached.exists() ? Uri.fromFile(cached) : null;
	}
}
