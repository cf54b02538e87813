/*
 * Loads, scales, caches and decorates book cover thumbnails and retailer logos for shelf views,
 * with all state held in static fields. The shared state is a byte-sized LruCache, a
 * DiskCacheManager, a database Controller and a queue of BitmapTask jobs that are matched by book
 * ID. getThumbnailImage sends store books through the memory cache, then a Picasso placeholder,
 * then a queued BitmapTask that reads the disk cache or processes the bitmap and fills both
 * caches. User-guide, sd@, drop@ and attachment books go through LoadDefaultCover instead.
 * setCacheMemory must run before addBitmapToCache or BitmapTask, because they use the LruCache and
 * disk manager it creates. isWorkPaused pauses and resumes queued tasks through a shared lock, and
 * createShadow draws padded, shadowed covers that are folded or faded by download status.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.ContainerHandler;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.OPFHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbnailManager {

	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	private static final String TAG = ThumbnailManager.class.getSimpleName();
	private static final Paint SCALE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Capacity of the LruCache in bytes, because sizeOf reports bitmap byte sizes; it is set by
	 * setMemCacheSizePercent and read once when the cache is built.
	 */
	private static int mCacheSize;
	private static LruCache<String, Bitmap> mBitmapCache = null;
	private static Context mContext = null;
	/**
	 * BitmapTask equality is by book ID ignoring case, so indexOf and contains find any task for
	 * the same book, not only the same instance.
	 */
	private static CopyOnWriteArrayList<BitmapTask> mConcurrentQueue = null;
	/**
	 * Monitor that paused BitmapTasks wait on; isWorkPaused(false) and BitmapTask.onCancelled
	 * notify it.
	 */
	private static Object mThreadLock = new Object();
	public static boolean isWorkPaused = false;
	private static Controller mController = null;
	private static DiskCacheManager mDiskCacheManager = null;
	private static Bitmap mDefaultCoverBitmap = null;
	private static Bitmap mDownloadBitmap = null;
	/**
	 * Lazily built map from account ID to account name; the name is then used as the logo's cache
	 * key.
	 */
	static HashMap<String, String> accountMap = null;

	/**
	 * Order matters: the disk manager and cache size come first, then the LruCache is built from
	 * that size, then a fresh empty queue replaces any earlier one.
	 */
	public static void setCacheMemory(Context context) {
		mContext = context;
		mDiskCacheManager = DiskCacheManager.getInstance(context);
		// At half the memory class, a 64 MB class gives 32 MB, that is 33554432 bytes of cache.
		setMemCacheSizePercent(context, 0.5f);
		prepareAndGetCacheMemory();
		mConcurrentQueue = new CopyOnWriteArrayList<BitmapTask>();
		mController = DBControllerFactory.getDBController(2, context);
	}

	public static void setMemCacheSizePercent(Context context, float percent) {
		// Both bounds are inclusive, so 0.05 and 0.8 are accepted and 0.04 throws.
		if (percent < 0.05f || percent > 0.8f) {
			throw new IllegalArgumentException(
					"setMemCacheSizePercent - percent must be "
							+ "between 0.05 and 0.8 (inclusive)");
		}
		// Example: 0.5 × 48 MB × 1024 × 1024 rounds to 25165824 bytes.
		mCacheSize = Math.round(percent * getMemoryClass(context) * 1024 * 1024);
	}

	/**
	 * Returns the memory class of the application in megabytes
	 */

	private static int getMemoryClass(Context context) {
		return ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	/**
	 * Implement and create cache memory for image bitmaps to avoid duplicate
	 * scaling. LRU cache memory.
	 */

	private static LruCache<String, Bitmap> prepareAndGetCacheMemory() {
		// mCacheSize must already be positive here, because Android's LruCache rejects a max size
		// of zero or less; entries are evicted by byte total, not by count.
		mBitmapCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return getBitmapSize(bitmap);
			}
		};
		return mBitmapCache;
	}

	/*
	 * Returns the byte size of a bitmap.
	 */
	public static int getBitmapSize(Bitmap value) {
		// Example: a 150×200 ARGB_8888 bitmap has 600 row bytes, giving 120000 bytes.
		return value.getRowBytes() * value.getHeight();
	}

	/**
	 * Interface definition for a callback to be invoked when the scaling state
	 * is changed
	 * 
	 */
	public interface ImageScaleListener {
		/**
		 * Called by BitmapTask.onPreExecute on the UI thread before the background work starts;
		 * CoverAd is passed in as this listener.
		 */
		void scaleStart(String bookID);

		void scaleFinish(String bookID);

		void scaleError();

		boolean checkScaling();
	}

	public interface ImageDownloadListener {
		int EXCEPTION_OCCURED = 9;
		int IMAGE_DOWNLOADED = 7;
		int IMAGE_DOWNLOADING = 6;
		int IMAGE_IN_QUEUE = 8;

		void onDownloadFinished(int position, int status, String message);

		void onDownloadStart(int position, int status, String message);

		void onError(int position, String error, String message);

		void update(int position, int progress, String message);
	}

	/**
	 * Exact, case-sensitive match against one fixed ID.
	 */
	private static boolean isUserGuide(String bookID) {
		return bookID.equals("user@12345");
	}

	/**
	 * Async manage the bitmap view process
	 * 
	 * @param coverAd
	 *            An ImageView to set scaled bitmap to it
	 * @param coverArtView
	 *            A TextView showing the book name
	 */
	public static void getThumbnailImage(Activity context, String bookID,
			CoverAd coverAd, TextView coverArtView) {
		// Stores this activity as the shared context, which createBitmap and createDefaultBitmap
		// later read.
		assignContextAndController(context);
		// The title label starts hidden; only LoadDefaultCover.onPostExecute can show it again.
		coverArtView.setVisibility(View.INVISIBLE);
		BookItem bookItem = null;
		bookItem = mController.getBookItemFromBooksTable(bookID);
		// When no book row is found, nothing is drawn and the label stays hidden.
		if (bookID == null || bookItem == null) {
			return;
		}
		String bookStorageUri = bookItem.getBookStorageUri();

		// The store path needs all four tests: not the user guide, no sd@ or drop@ prefix, and no
		// "attachment" in the storage URI. For example, "drop@x" takes the else branch.
		if (!isUserGuide(bookID) && !bookID.startsWith("sd@")
				&& !bookID.startsWith("drop@")
				&& !(null != bookStorageUri && bookStorageUri
						.contains("attachment"))) {
			Bitmap bitmap = getBitmapFromMemoryCache(bookID);
			if (bitmap != null) {
				coverAd.setImageBitmap(bitmap);
			} else {
				// A placeholder is shown at once through Picasso, so the view isn't blank while
				// the task runs; the task's result replaces it later.
				setCoverArt(context, bookItem.getCoverArtUrl(), coverAd,
						bookItem, bookID);
				BitmapTask task = new BitmapTask(context, bookItem, coverAd);
				// A finished task for the same book is dropped first; an AsyncTask runs only once,
				// so a new instance is needed, and the old entry would otherwise make it look
				// already queued.
				int staleIndex = mConcurrentQueue.indexOf(task);
				if (staleIndex >= 0
						&& mConcurrentQueue.get(staleIndex).getStatus() == AsyncTask.Status.FINISHED) {
					mConcurrentQueue.remove(staleIndex);
				}
				// A pending or running task for this book means the new one is neither queued nor
				// run.
				if (!cancelAlreadyScaledTask(task)) {
					// The task is queued before execute, so a lookup made during its run finds it.
					mConcurrentQueue.add(task);
					task.execute(bookItem);
				}
			}
		} else {

			Bitmap bitmap = getBitmapFromMemoryCache(bookItem.getBookId());
			if (bitmap != null) {
				coverAd.setImageBitmap(bitmap);
			} else {
				// A weak reference keeps the background task from holding the view alive.
				final WeakReference<CoverAd> imageViewReference = new WeakReference<CoverAd>(
						coverAd);
				new LoadDefaultCover(bookItem, imageViewReference, context,
						coverArtView, bookID).execute(bookItem);
			}
		}

	}

	/**
	 * Get image file from local dir and load into memory cache
	 * 
	 * @param imageView
	 */
	public static void getBitmapImageforEnhancedReaders(ImageView imageView,
			String key, String fullPath) {
		// A memory hit is shown synchronously; a miss decodes in the background and fills both
		// caches.
		Bitmap bitmap = getBitmapFromMemoryCache(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new EnhancedBitmapTask(imageView, key, fullPath)
					.execute(new String[] { fullPath });
		}
	}

	private void getBitmapImageForDropBox() {

	}

	/**
	 * Assign the current context and create the controller and task queue if
	 * they do not exist yet
	 * 
	 * @param context
	 */
	private static void assignContextAndController(Context context) {
		// The context is replaced on every call, but the controller and queue are created only
		// when absent.
		mContext = context;
		if (mController == null) {
			mController = DBControllerFactory.getDBController(2, context);
		}
		if (mConcurrentQueue == null) {
			mConcurrentQueue = new CopyOnWriteArrayList<BitmapTask>();
		}

	}

	/**
	 * Cancel already scaled task or any task waiting in queue to be done
	 * 
	 * @param task
	 *            the actual scaled task we want to scale
	 * @return true if skip the scaled process false otherwise
	 */
	private static boolean cancelAlreadyScaledTask(BitmapTask task) {
		// contains compares by book ID, so any queued task for the same book counts.
		if (mConcurrentQueue != null && mConcurrentQueue.contains(task)) {
			int position = task.ItemPosition;
			if (skipUserGuideIndex(task)) {
				BitmapTask previousTask = mConcurrentQueue.get(position - 1);
				if (previousTask != null
						&& previousTask.getStatus() != AsyncTask.Status.FINISHED) {
					previousTask.cancel(true);
					return false;
				} else {
					return true;
				}

			}
			// An equal task is already queued, so the caller must skip this one.
			return true;
		}
		// No task for this book is queued, so the caller adds and runs it.
		return false;
	}

	private static boolean skipUserGuideIndex(BitmapTask task) {
		// True only when the position is 0 and the task's book is the user guide.
		return task.ItemPosition == 0 && isUserGuide(task.bookItem.getBookId());
	}

	/**
	 * Synchronized on the class, as addBitmapToCache is, so its check-then-put can't interleave
	 * with a lookup. A null key returns null, since LruCache rejects null keys; before the cache
	 * is built, the result is null too.
	 */
	public static synchronized Bitmap getBitmapFromMemoryCache(String key) {
		if (key == null)
			return null;
		if (mBitmapCache != null) {
			return mBitmapCache.get(key);
		}
		return null;
	}

	public static synchronized void addBitmapToCache(String key, Bitmap bitmap,
			CompressFormat png) {
		if (key == null || bitmap == null)
			return;
		// An existing memory entry is kept, but the disk write below still happens.
		if (getBitmapFromMemoryCache(key) == null) {
			mBitmapCache.put(key, bitmap);
		}
		// The third parameter chooses the disk compression format whatever its name.
		mDiskCacheManager.addBitmapToDiskCache(key, bitmap, png);
	}

	/**
	 * Reads only the bounds, since the caller set inJustDecodeBounds, and derives the sample size
	 * from the shorter side against 150. For example, 600×900 gives 600/150 = 4, and 900×600 also
	 * gives 4. A 100×120 image, with neither side over 150, gives 1.
	 */
	private static int loadJustInDecodeBoundsOfBitmap(BookItem cover,
			BitmapFactory.Options options) {
		int scalePropotion = 0;
		BitmapFactory.decodeFile(cover.getThumbnailUri(), options);
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > 150 || width > 150) {
			if (width > height) {
				scalePropotion = Math.round((float) height / (float) 150);
			} else {
				scalePropotion = Math.round((float) width / (float) 150);
			}
		} else {
			scalePropotion = 1;
		}
		return scalePropotion;
	}

	public static Bitmap createScaledBitmap(BookItem cover) {
		Bitmap footnoteImage = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = loadJustInDecodeBoundsOfBitmap(cover, options);
		// Must be reset before the real decode; with bounds-only still set, decodeFile returns no
		// pixels.
		options.inJustDecodeBounds = false;
		footnoteImage = BitmapFactory.decodeFile(cover.getThumbnailUri(),
				options);
		return footnoteImage;
	}

	/**
	 * One background cover load per book. equals and hashCode both come from the book ID, which
	 * lets the queue find duplicates.
	 */
	static class BitmapTask extends AsyncTask<BookItem, Integer, Bitmap> {

		public BookItem bookItem;
		private WeakReference<CoverAd> mCoverAdWeakReference = null;
		private int ItemPosition;
		private Bitmap mBitmap = null;
		private ImageScaleListener listener;
		private Activity activity;

		BitmapTask(Activity context, BookItem item, CoverAd coverAd) {
			this.bookItem = item;
			this.listener = coverAd;
			this.activity = context;
			mCoverAdWeakReference = new WeakReference<CoverAd>(coverAd);

		}

		@Override
		protected void onPreExecute() {
			listener.scaleStart(bookItem.getBookId());
		}

		@Override
		protected Bitmap doInBackground(BookItem... params) {
			// Background priority keeps decoding from competing with the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			mBitmap = null;
			synchronized (mThreadLock) {
				// The flag is rechecked after every wake, because one notifyAll wakes all waiters.
				// cancel(true) interrupts the wait, and the cancelled check then ends the loop.
				while (isWorkPaused && !this.isCancelled()) {
					try {
						mThreadLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						android.util.Log.e(TAG, "EXCEPTION------ : InterruptedException " + e.getMessage());
					}
				}
			}
			// A task cancelled while paused skips all loading and returns null.
			if (!this.isCancelled()) {
				mBitmap = getBitmapFromDiskcache(params[0].getBookId());
				// A recycled bitmap from the disk cache is treated as missing and rebuilt.
				if (mBitmap == null || mBitmap.isRecycled()) {
					// The view reference may already be cleared here, so processBitmap can receive
					// null.
					mBitmap = mDiskCacheManager.processBitmap(bookItem,
							this.mCoverAdWeakReference.get());
					if (mBitmap != null) {
						// A newly built bitmap is stored in both memory and disk caches, keyed by
						// book ID.
						addBitmapToCache(params[0].getBookId(), mBitmap,
								CompressFormat.JPEG);
					}
				}
			}
			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (this.isCancelled()) {
				mBitmap = null;
			}
			// The bitmap goes to the view if it still exists; if it was collected, the listener is
			// told scaling finished instead.
			if (result != null && !this.isCancelled()) {
				/* set scaled bitmap to image view */
				if (this.mCoverAdWeakReference.get() != null) {
					this.mCoverAdWeakReference.get().setImageBitmap(result);
				} else {
					listener.scaleFinish(this.bookItem.getBookId());
				}
			}

		}

		@Override
		protected void onCancelled() {
			// All waiters wake and each rechecks its own state, so paused tasks that aren't
			// cancelled go back to waiting.
			synchronized (mThreadLock) {
				mThreadLock.notifyAll();
			}
			super.onCancelled();
		}

		@Override
		public int hashCode() {
			return bookItem.getBookId().hashCode();
		}

		@Override
		public boolean equals(Object object) {
			if (object instanceof BitmapTask) {
				String currentBookId = this.bookItem.getBookId();
				String task = ((BitmapTask) object).bookItem.getBookId();
				return currentBookId.equalsIgnoreCase(task);
			}
			return false;
		}
	}

	/**
	 * The flag changes under mThreadLock. Only resuming notifies, because pausing takes effect
	 * when tasks check the flag before their work.
	 */
	public static synchronized void isWorkPaused(boolean isPaused) {
		synchronized (mThreadLock) {
			isWorkPaused = isPaused;
			if (!isPaused) {
				mThreadLock.notifyAll();
			}
		}
	}

	/**
	 * Keyed by any string (book ID or account name); null when the disk manager hasn't been
	 * created.
	 */
	public static Bitmap getBitmapFromDiskcache(String url) {
		if (mDiskCacheManager != null) {
			return mDiskCacheManager.getBitmapFromDiskCache(url);
		}
		return null;
	}

	static void removeKeyFromDiskCache(String key) {

	}

	/**
	 * CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is allowed. Every
	 * task whose ID matches ignoring case is removed, but none is cancelled.
	 */
	static void removeScaleTaskFromQueue(String bookID) {
		if (mConcurrentQueue != null) {
			for (BitmapTask task : mConcurrentQueue) {
				if (task.bookItem.getBookId().equalsIgnoreCase(bookID)) {
					mConcurrentQueue.remove(task);
				}
			}
		}
	}

	/**
	 * The first call decodes and stores the bitmap; later calls return the stored one. mContext
	 * must be set first.
	 */
	public static Bitmap getDefaultCoverBitmap() {
		if (mDefaultCoverBitmap != null) {
			return mDefaultCoverBitmap;
		} else {
			return createDefaultBitmap();
		}
	}

	/**
	 * Uses the same sample-size rule as loadJustInDecodeBoundsOfBitmap, applied to the default
	 * cover drawable.
	 */
	private static Bitmap createDefaultBitmap() {
		BitmapFactory.Options tempOptions = new BitmapFactory.Options();
		tempOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.store_deafult_book, tempOptions);
		int height = tempOptions.outHeight;
		int width = tempOptions.outWidth;
		if (height > 150 || width > 150) {
			if (width > height) {
				tempOptions.inSampleSize = Math.round((float) height
						/ (float) 150);
			} else {
				tempOptions.inSampleSize = Math
						.round((float) width / (float) 150);
			}
		} else {
			tempOptions.inSampleSize = 1;
		}
		tempOptions.inJustDecodeBounds = false;
		mDefaultCoverBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.store_deafult_book,
				tempOptions);
		return mDefaultCoverBitmap;
	}

	/**
	 * Returns mDownloadBitmap when set; otherwise it decodes the drawable anew on each call
	 * without storing it.
	 */
	public static Bitmap createDownloadImage() {
		return mDownloadBitmap == null ? BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.progress_16)
				: mDownloadBitmap;
	}

	public static final int DOWNLOADING_ALPHA = 60;

	public static final int DOWNLOADED_ALPHA = 100;
	private static final int FOLD_COLOR_START = 0;
	private static final int FOLD_COLOR_END = 637534208;
	/**
	 * The fold gradient spans x = 5 to 13 and the edge gradient spans x = 0 to 4, in the canvas's
	 * drawing coordinates.
	 */
	private static final float FOLD_START = 5.0f;

	private static final float FOLD_END = 13.0f;
	private static final int END_EDGE_COLOR_START = 0;
	private static final int END_EDGE_COLOR_END = 1325400064;
	private static final int EDGE_COLOR_START = 0x7f000000;
	private static final int EDGE_COLOR_END = 0;
	private static final float EDGE_START = 0.0f;
	private static final float EDGE_END = 4.0f;
	/**
	 * Set to true by setCoverArt from the folder name held in
	 * ContainerHandler.OEBPS_OR_OPS_FOLDER.
	 */
	public static boolean isOEBPS = false;
	public static boolean isOPS = false;
	private static final Paint EDGE_PAINT = new Paint();
	private static final Paint END_EDGE_PAINT = new Paint();

	private static final Paint FOLD_PAINT = new Paint();
	private static final Paint TRANSPARENT_PAINT = new Paint();
	static {
		// CLAMP makes points past x = 4 take the end colour, so the edge gradient only affects a
		// thin strip.
		EDGE_PAINT
				.setShader(new LinearGradient(
						0f,
						0f,
						EDGE_END,
						0.0f,
						EDGE_COLOR_START,
						EDGE_COLOR_END,
						android.graphics.Shader.TileMode.CLAMP));
		END_EDGE_PAINT.setShader(new LinearGradient(0f, 0f, EDGE_END, 0.0f,
				END_EDGE_COLOR_START, END_EDGE_COLOR_END,
				android.graphics.Shader.TileMode.CLAMP));
		// With three stops the fold colour rises to FOLD_COLOR_END at x = 9, midway between 5 and
		// 13, then falls back on both sides.
		FOLD_PAINT.setShader(new LinearGradient(FOLD_START, 0f, FOLD_END,
				0.0f, new int[] { FOLD_COLOR_START, FOLD_COLOR_END,
						FOLD_COLOR_START }, new float[] { 0.0f, 0.5f, 1.0f },
				android.graphics.Shader.TileMode.CLAMP));
		FOLD_PAINT.setShadowLayer(6.0f, 0.0f, 0.0f, 0x99000000);
		FOLD_PAINT.setFilterBitmap(true);
		FOLD_PAINT.setColor(0xff000000);
		FOLD_PAINT.setStyle(Paint.Style.FILL);
	}

	static boolean state = true;

	/**
	 * Drop shadow beneath the covers
	 */
	private static final Paint SHADOW_PAINT = new Paint();
	private static final int SHADOW_COLOR = 0x99000000;
	private static final float SHADOW_RADIUS = 12.0f;
	static {
		// The shadow blur radius is half of SHADOW_RADIUS, which is 6, while the full 12 becomes
		// canvas padding in createShadow.
		SHADOW_PAINT.setShadowLayer(SHADOW_RADIUS * 0.5f, 0f, 0f, SHADOW_COLOR);
		SHADOW_PAINT.setAntiAlias(true);
		SHADOW_PAINT.setFilterBitmap(true);
		SHADOW_PAINT.setColor(0xFF000000);
		SHADOW_PAINT.setStyle(Paint.Style.FILL);
	}

	/**
	 * Fits the bitmap inside width×height without changing its aspect ratio. For example, 300×450
	 * into 150×150 gives scale min(0.5, 0.333) = 0.333 and 100×150. After 12 px of padding the
	 * result is 112×162.
	 */
	public static Bitmap createShadow(Bitmap bitmap, int width, int height,
			CoverAd ad) {
		if (bitmap == null) {
			return null;
		}

		final int sourceWidth = bitmap.getWidth();
		final int sourceHeight = bitmap.getHeight();

		final float scale = Math.min((float) width / sourceWidth,
				(float) height / sourceHeight);

		width = (int) (sourceWidth * scale);
		height = (int) (sourceHeight * scale);

		return createScaledBitmap(bitmap, width, height, ThumbnailManager.SHADOW_RADIUS,
				false, SHADOW_PAINT, ad);
	}

	/**
	 * One reusable Matrix: a caller takes it and sets the field to null under the Bitmap.class
	 * lock, so no two threads share it. A caller that finds null makes its own, and the matrix is
	 * put back afterwards.
	 */
	private static volatile Matrix sScaleMatrix = null;

	private static Bitmap createScaledBitmap(Bitmap src, int width, int height,
			float paddingHint, boolean flattenPadding, Paint decorator,
			CoverAd ad) {
		Matrix mtx;
		synchronized (Bitmap.class) {
			mtx = sScaleMatrix;
			sScaleMatrix = null;
		}
		if (mtx == null) {
			mtx = new Matrix();
		}

		final int sourceWidth = src.getWidth();
		final int sourceHeight = src.getHeight();

		// Separate X and Y factors land exactly on the requested size; createShadow has already
		// kept the aspect ratio.
		final float scaleX = (float) width / sourceWidth;
		final float scaleY = (float) height / sourceHeight;

		mtx.setScale(scaleX, scaleY);
		final Bitmap result = createBitmap(src, 0, 0, sourceWidth, sourceHeight,
				mtx, paddingHint, flattenPadding, decorator, ad);

		synchronized (Bitmap.class) {
			sScaleMatrix = mtx;
		}

		return result;
	}

	private static Bitmap createBitmap(Bitmap source, int x, int y, int width,
			int height, Matrix m, float padding, boolean ignoreHeightPadding,
			Paint decorator, CoverAd ad) {
		RectF bounds = null;
		Rect srcR;
		RectF dstR;

		final Canvas canvas = new Canvas();
		// Half the padding is added on the left and top by the translate, leaving room for the
		// shadow on every side.
		final float halfPadding = padding / 2.0f;
		int bitmapWidth = 0;
		int bitmapHeight = 0;
		bitmapWidth = (width + (int) padding);
		// With ignoreHeightPadding only half the padding is added to the height, so no margin is
		// left below the image.
		bitmapHeight = (height + (ignoreHeightPadding ? (int) halfPadding
				: (int) padding));
		srcR = new Rect(x, y, (x + width), (y + height));
		dstR = new RectF(0, 0, width, height);
		Bitmap bitmap = null;

		if (m == null || m.isIdentity()) {
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			canvas.translate(halfPadding, halfPadding);
		} else {
			final RectF deviceR = new RectF();
			// The canvas is sized from the source rectangle mapped through the matrix plus
			// padding; in the createShadow example, 300×450 at 1/3 maps to 100×150.
			m.mapRect(deviceR, new RectF(0, 0, width, height));

			bitmapWidth = Math.round(deviceR.width()) + (int) padding;
			bitmapHeight = Math.round(deviceR.height())
					+ (int) (ignoreHeightPadding ? halfPadding : padding);

			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			canvas.translate(halfPadding, halfPadding);
			// Moves the mapped rectangle's corner to the origin; for a pure scale, left and top
			// are 0.
			canvas.translate(-deviceR.left, -deviceR.top);
			canvas.concat(m);

		}
		Paint paint = null;

		// The book is found from the view's tag, so that tag must hold a book ID with a matching
		// row.
		String bookID = (String) ad.getTag(R.id.bookshelf_item_booktemplate);
		BookItem bookItem = mController.getBookItemFromBooksTable(bookID);
		Integer isExpired = 0;
		// isExpired becomes 1 only when the activity is an IoffLineShelf that returns 0 for this
		// book; a ParseException is logged and leaves it 0.
		try {
			if (mContext instanceof IoffLineShelf
					&& ((IoffLineShelf) mContext).isExpired(bookItem).intValue() == 0) {
				isExpired = 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			android.util.Log.e(TAG, "EXCEPTION------ : ParseException " + e.getMessage());
		}
		// With download status 1 and isExpired 0, the cover is drawn with FOLD_PAINT plus a dark
		// strip over its left tenth. In the example, srcR.right 300 gives a 30-unit strip, which
		// the matrix scales to 10 px. Otherwise the cover is drawn at alpha 80 of 255.
		if ((bookItem.getDownloadStatus().compareTo(1) == 0 && isExpired == 0)) {
			canvas.drawBitmap(source, srcR, dstR, FOLD_PAINT);
			TRANSPARENT_PAINT.setColor(android.graphics.Color.BLACK);
			TRANSPARENT_PAINT.setAlpha(95);
			canvas.drawRect(0, 0, ((srcR.right) / 10), srcR.bottom,
					TRANSPARENT_PAINT);
		} else {
			paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setAlpha(80);
			canvas.drawBitmap(source, srcR, dstR, paint);
		}

		return bitmap;
	}

	/**
	 * Handles the user-guide, sd@, drop@ and attachment books. doInBackground returns a bitmap
	 * only for the user guide; a null result makes onPostExecute fall back to setCoverArt. The
	 * title label shows mBookName while isBookNameVisible, which starts true with an empty name.
	 */
	static class LoadDefaultCover extends
			AsyncTask<BookItem, Void, Bitmap> {

		private WeakReference<CoverAd> mCoverAdReference = null;
		String mBookName = "";
		boolean isBookNameVisible = true;
		private BookItem item = null;
		private Bitmap mBitmap = null;
		private Activity mContext = null;
		private TextView mTextView = null;
		String mBookId = null;

		public LoadDefaultCover(BookItem item,
				WeakReference<CoverAd> coverAdWeakReference, Activity activity,
				TextView textview, String bookId) {
			this.item = item;
			this.mContext = activity;
			this.mCoverAdReference = coverAdWeakReference;
			this.mTextView = textview;
			this.mBookId = bookId;
		}

		@Override
		protected Bitmap doInBackground(BookItem... params) {

			Bitmap bitmap = null;
			if (ThumbnailManager.isUserGuide(item.getBookId())) {
				// The user-guide cover is decoded to about 200×200 and stored in both cache tiers.
				mBitmap = DiskCacheManager.decodeSampledBitmapFromFile(
						item.getThumbnailUri(), 200, 200);
				ThumbnailManager.addBitmapToCache(item.getBookId(), mBitmap,
						CompressFormat.JPEG);
				bitmap = mBitmap;
			} else {
				if (item.getBookId().startsWith("sd@")
						|| item.getBookId().startsWith("drop@")) {

				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				if (mCoverAdReference.get() != null) {
					mCoverAdReference.get().setImageBitmap(result);
				}
			} else if (mCoverAdReference.get() != null) {
				ThumbnailManager.setCoverArt(this.mContext,
						item.getCoverArtUrl(), this.mCoverAdReference.get(),
						this.item, this.mBookId);
			}
			if (isBookNameVisible) {
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText(mBookName);
			} else {
				mTextView.setVisibility(View.INVISIBLE);
			}
			super.onPostExecute(result);
		}

		public Bitmap loadCover(Activity context, BookItem cover_art,
				CoverAd coverAd) {
			Bitmap bitmap = null;
			mBookName = "";
			if (cover_art.getBookFormat().intValue() == 8) {
				mBookName = cover_art.getBookTitle().replace("sd@", "  ")
						.replace(".pdf", "  ");
				isBookNameVisible = true;
			} else if (cover_art.getBookFormat().intValue() == 7) {
				if (cover_art.getCoverArtUrl().contains("sd@")
						|| cover_art.getBookId().contains("drop@")) {
					File d = new File(cover_art.getCoverArtUrl());
					bitmap = ThumbnailManager.getBitmapFromMemoryCache(cover_art
							.getBookId());
					// A memory hit needs no decode, and the title is hidden because a cover
					// exists.
					if (bitmap != null) {
						isBookNameVisible = false;
					} else {
						if (d.exists()) {
							bitmap = DiskCacheManager
									.decodeSampledBitmapFromFile(
											d.getAbsolutePath(), 150, 150);
							// The file's extension picks the disk compression: PNG for ".png",
							// JPEG for everything else.
							if (d.getAbsolutePath().endsWith(".png") == true) {
								ThumbnailManager.addBitmapToCache(cover_art
										.getBookId(), bitmap,
										CompressFormat.PNG);
							} else {
								ThumbnailManager.addBitmapToCache(cover_art
										.getBookId(), bitmap,
										CompressFormat.JPEG);
							}
							isBookNameVisible = false;
						}
					}
				} else {
					mBookName = cover_art.getBookTitle().replace("sd@", "")
							.replace(".epub", "");
					isBookNameVisible = true;
				}
			}
			return bitmap;
		}
	}

	/**
	 * cover must not be null, since equals is called on it. "1" to "4" map to their own drawables
	 * and any other value gets coverart5.
	 */
	public static void setCoverArt(Activity context, String cover,
			CoverAd coverArt) {
		if (cover.equals("1")) {
			coverArt.setImageDrawable(context.getResources().getDrawable(
					R.drawable.coverart1));
		} else if (cover.equals("2")) {
			coverArt.setImageDrawable(context.getResources().getDrawable(
					R.drawable.coverart2));
		} else if (cover.equals("3")) {
			coverArt.setImageDrawable(context.getResources().getDrawable(
					R.drawable.coverart3));
		} else if (cover.equals("4")) {
			coverArt.setImageDrawable(context.getResources().getDrawable(
					R.drawable.coverart4));
		} else {
			coverArt.setImageDrawable(context.getResources().getDrawable(
					R.drawable.coverart5));
		}

	}

	/**
	 * Checks only the memory cache; on a miss the view is left unchanged.
	 */
	public static void getRetailUserLogoByName(String retailName,
			ImageView imageView) {
		Bitmap bitmap = null;
		bitmap = getBitmapFromMemoryCache(retailName);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public static void setCoverArt(Activity context, String cover,
			CoverAd coverArt, BookItem book, String bookId) {
		// Default local path, used when cover is empty and neither folder flag is true.
		String coverArtUrl=context.getExternalFilesDir(null)+"/book/"+bookId+"/OEBPS/images/cover.jpg";

		// An empty cover value means the cover is looked up in the unpacked book folder; any other
		// value uses the book's stored cover URL.
		if (cover.equals("")) {
			File temp = context.getExternalFilesDir(null);
			String oebps_or_ops_location = temp + "/book/"
					+ bookId + "" + File.separatorChar + ContainerHandler.OEBPS_OR_OPS_FOLDER
					+ "/" + OPFHandler.IMAGES$NAME;


			if (ContainerHandler.OEBPS_OR_OPS_FOLDER != null
					&& ContainerHandler.OEBPS_OR_OPS_FOLDER.equals("OEBPS")) {
				isOEBPS = true;
			} else if (ContainerHandler.OEBPS_OR_OPS_FOLDER != null
					&& ContainerHandler.OEBPS_OR_OPS_FOLDER.equals("OPS")) {
				isOPS = true;
			}
			// Both flags build the same shape of path: external files dir, "book", book ID, the
			// container's folder name, then OPFHandler.IMAGES$NAME.
			if (isOEBPS) {
				coverArtUrl = temp + "/book" + ""
						+ File.separatorChar + "" + bookId + "" + File.separatorChar + ""
						+ ContainerHandler.OEBPS_OR_OPS_FOLDER + "" + File.separatorChar + ""
						+ OPFHandler.IMAGES$NAME;
			} else if (isOPS) {
				coverArtUrl = temp + "/book" + ""
						+ File.separatorChar + "" + bookId + "" + File.separatorChar + ""
						+ ContainerHandler.OEBPS_OR_OPS_FOLDER + "" + File.separatorChar + ""
						+ OPFHandler.IMAGES$NAME;
			}
		} else {
			coverArtUrl = book.getCoverArtUrl();
		}
		// Picasso shows coverart5 while loading and on load failure. An exception thrown while
		// building the request sets coverart5 directly.
		try {
			Picasso.get()
					.load(coverArtUrl)
					.placeholder(
							context.getResources().getDrawable(
									R.drawable.coverart5))
					.error(context.getResources().getDrawable(
							R.drawable.coverart5)).into(coverArt);
		} catch (Exception e) {
			coverArt.setImageDrawable(context.getResources().getDrawable(
					R.drawable.coverart5));
			e.printStackTrace();
		}
	}

	public static void getRetailUserLogoById(String accountoId,
			ImageView imageView) {
		Bitmap bitmap = null;
		// The ID string "-37" maps to the dropbox_icon drawable and needs no account lookup.
		if (!accountoId.equals(Integer.toString(-37))) {
			// Built once, on the first lookup, from every row of the accounts table.
			if (null == accountMap) {
				accountMap = new HashMap<String, String>();
				List<Account> acountList = mController
						.getAllFromAccountsTable();
				for (int i = 0; i < acountList.size(); i++) {
					accountMap.put(acountList.get(i).getAccountId(), acountList
							.get(i).getAccountName());
				}
			}
		}
		if (accountoId.equals(Integer.toString(-37)))
			imageView.setImageResource(R.drawable.dropbox_icon);
		else {
			// The account name is the cache key; a miss falls to the disk cache, then to app_icon.
			// An unknown ID yields a null name, which the memory cache treats as a miss.
			bitmap = getBitmapFromMemoryCache(accountMap.get(accountoId));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				bitmap = getBitmapFromDiskcache(accountMap.get(accountoId));
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.app_icon);
				}

			}
		}
	}

	public static void getRetailUserLogoById(BookItem bookItem,
			String accountoId, ImageView imageView) {
		Log.i(TAG, "getRetailUserLogoById---------- "+bookItem.getBookTitle());
		Bitmap bitmap = null;
		String temp=bookItem.getBookTitle();
		// Tests run in order: an sd@ title shows from_device before any account ID checks.
		if (temp!=null && temp.startsWith("sd@")) {
			imageView.setImageResource(R.drawable.from_device);
		} else if (!accountoId.equals(Integer.toString(-37)) && null == accountMap) {
			accountMap = new HashMap<String, String>();
			List<Account> acountList = mController
					.getAllFromAccountsTable();
			for (int i = 0; i < acountList.size(); i++) {
				accountMap.put(acountList.get(i).getAccountId(), acountList
						.get(i).getAccountName());
			}
		} else if (accountoId.equals(Integer.toString(-37))) {
			imageView.setImageResource(R.drawable.dropbox_icon);
		} else {
			bitmap = getBitmapFromMemoryCache(accountMap.get(accountoId));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				bitmap = getBitmapFromDiskcache(accountMap.get(accountoId));
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.app_icon);
				}

			}
		}
	}

	/**
	 * Decodes one image file sized to its ImageView and stores it in both caches under the given
	 * key.
	 */
	static class EnhancedBitmapTask extends AsyncTask<String, Integer, Bitmap> {

		private ImageView imageView = null;
		private String bitmapKey = null;
		private Bitmap mBitmap = null;
		private String fullPath = null;

		public EnhancedBitmapTask(ImageView imageView, String key, String path) {
			this.imageView = imageView;
			this.bitmapKey = key;
			this.fullPath = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Background priority keeps decoding from competing with the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			mBitmap = null;
			if (!this.isCancelled()) {
				mBitmap = getBitmapFromDiskcache(this.bitmapKey);
				if (mBitmap == null || mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap = DiskCacheManager.decodeSampledBitmapFromFile(
							this.fullPath, imageView.getHeight(),
							imageView.getWidth());
					if (mBitmap != null) {
						addBitmapToCache(this.bitmapKey, mBitmap,
								Bitmap.CompressFormat.JPEG);
					}
				}
			}
			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// A null result leaves whatever the view already shows.
			if (result != null) {
				imageView.setImageBitmap(result);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Clears the list without cancelling any task and sets the pause flag. Tasks that haven't yet
	 * passed their wait loop then block until startBimtapQueue; nothing happens if the queue was
	 * never created.
	 */
	public static void clearBitmapQueue() {
		if (mConcurrentQueue != null) {
			mConcurrentQueue.clear();
			isWorkPaused = true;
		}
	}

	/**
	 * This clears the flag and wakes every task already waiting.
	 */
	public static void startBimtapQueue() {
		// If the queue has never been created this does nothing, and the pause flag stays as it
		// is.
		if (mConcurrentQueue != null) {
			isWorkPaused(false);
		}
	}

}
