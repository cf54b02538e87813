/*
 * displayImage shows a cached file for the image id at once; otherwise it queues a download on a
 * three-thread pool, writes to a ".part" file, renames it into place and posts the result to the
 * main thread. The map records the latest id asked for per view, and the posted update applies
 * only if the view still wants that id. PPTImageViewerActivity reads the same cache file through
 * getCacheFile.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows remote presentation images. Each image is downloaded once, in the background, into a cache
 * file named by its image id.
 */
public class ImageLoader {

	private final Context context;
	/**
	 * At most three downloads run at once; further ones wait in the pool's queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Last image asked for per view, so a recycled row does not get an older image.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Cache file of a downloaded presentation image.
	 */
	static File getCacheFile(Context context, String imageId) {
		// Files sit in a "pptimages" folder of the app cache; a null id gives a file named "null".
		return new File(new File(context.getCacheDir(), "pptimages"), String.valueOf(imageId));
	}

	public void displayImage(final String url, final ImageView imageView, final String imageId) {
		final File file = getCacheFile(context, imageId);
		// Recorded before either early return, so a view that now shows a cached image ignores a
		// download still pending for the id it showed before.
		imageViews.put(imageView, imageId);
		if (file.exists()) {
			imageView.setImageURI(Uri.fromFile(file));
			return;
		}
		// With no URL and nothing cached, the view is left as it was.
		if (url == null) {
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Writing to a separate ".part" file means the cache file appears only after a
				// complete copy, so file.exists() does not pick up a half-written image.
				File tempFile = new File(file.getPath() + ".part");
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(tempFile);
					Utils.CopyStream(is, os);
					os.close();
					is.close();
					conn.disconnect();
					tempFile.renameTo(file);
				} catch (Exception e) {
					// On failure the partial file is removed and the view keeps its current image.
					tempFile.delete();
					e.printStackTrace();
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the update if the view has since been asked to show a different
						// image.
						if (imageId.equals(imageViews.get(imageView))) {
							imageView.setImageURI(Uri.fromFile(file));
						}
					}
				});
			}
		});
	}
}
