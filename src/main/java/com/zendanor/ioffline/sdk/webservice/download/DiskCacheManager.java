/*
 * Caches cover bitmaps as files, named after sanitized keys, in the covers folder of the app's
 * private files directory, behind one lazily built instance. Reads and writes synchronize on that
 * instance, so the same key is never written and read at the same time through it.
 * decodeSampledBitmapFromFile decodes any file at a reduced size and does not use the cache.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.view.CoverAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps cover bitmaps as files in the app's cache directory.
 */
public class DiskCacheManager {

	private static DiskCacheManager sInstance = null;
	private File mCacheDir;

	private DiskCacheManager(Context context) {
		mCacheDir = ImageCacheParams.getRootDirectory(context, "covers");
		// mkdirs returns false when the folder already exists, and its result is not checked; a
		// missing folder makes later writes fail inside the caught IOException.
		mCacheDir.mkdirs();
	}

	public static synchronized DiskCacheManager getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept so the singleton never holds on to the Activity that
			// first asked for it.
			sInstance = new DiskCacheManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized void addBitmapToDiskCache(String key, Bitmap bitmap, CompressFormat format) {
		try {
			FileOutputStream out = new FileOutputStream(getCacheFile(key));
			// The quality value of 100 matters only for lossy formats; PNG ignores it.
			bitmap.compress(format, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized Bitmap getBitmapFromDiskCache(String key) {
		File file = getCacheFile(key);
		// A missing file gives null, and BitmapFactory also returns null for a file it cannot
		// decode.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * Decodes the book's thumbnail at cover size.
	 */
	public Bitmap processBitmap(BookItem bookItem, CoverAd coverAd) {
		return ThumbnailManager.createScaledBitmap(bookItem);
	}

	/**
	 * Decodes the file halving its size while both sides stay at least the requested ones. A
	 * requested side of 0 decodes the full image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = 1;
		// For a 4000x3000 image requested at 1000x700, the halved sizes 2000x1500 and 1000x750
		// both fit but 500 does not. inSampleSize therefore ends at 4, and the bitmap is about
		// 1000x750.
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	private File getCacheFile(String key) {
		// Characters other than letters, digits, '_', '.', '@' and '-' become '_', so
		// "book/12:cover" is stored as "book_12_cover". Keys that differ only in such characters
		// share one file.
		return new File(mCacheDir, key.replaceAll("[^\\w.@-]", "_"));
	}

	public static class ImageCacheParams {

		/**
		 * The folder uniqueName in the app's private files directory, where the reader looks for
		 * decrypted images (JavaScriptInterface.TEMPFOLDER_PATH).
		 */
		public static File getRootDirectory(Context context, String uniqueName) {
			return new File(context.getFilesDir(), uniqueName);
		}
	}
}
