/*
 * Abstract EPUB reading activity. onCreate sets up the action bar and takes the shared EPUBManager
 * from BookstoreClient. It then reads the launching Intent into the book, chapter, reader mode,
 * percent and cipher strings, and finally hands off to the subclass's createView. GestureDetector
 * callbacks record the touch position and gesture type in AWSEvents, and flings become the
 * abstract onSwipe calls on onTouchView. The chapter to open comes from a server-synced
 * EpubSelectionItem when one exists, otherwise from the Intent's chapter index. detector and
 * onTouchView are never assigned here, so the subclass supplies them.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.parser.epub.vo.Item;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.awsccr5.AWSCCR5KinesisRecord;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.io.File;

/**
 * Base class managing the reading activity of EPUB
 */
public abstract class ReaderBase extends FragmentActivity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	private static final String TAG = ReaderBase.class.getSimpleName();

	/**
	 * Fling thresholds compared in onFling: distance in pixels and velocity in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 150;

	/**
	 * Static, so shared by every reader instance; onCreate overwrites fontsize from the
	 * FONT_SIZE_1 resource each time a reader starts.
	 */
	public static int fontsize = 22;
	public static String fontstyle = null;
	public static String theme = "White";

	/**
	 * Local copy of the chapter position; the index the manager holds is kept in step through
	 * setChapterIndex.
	 */
	protected int chapterIndex = 0;

	protected ServiceClient client;

	protected GestureDetector detector;

	public EPUBManager manager;

	public Itemref mSpineItem = null;

	private Intent intent;

	protected View onTouchView;

	protected TOCItem tocItem;

	protected BookItem mBookItem;
	protected Item chapterItem;
	String bookId;

	/**
	 * create the view for EPUB reader which swipe views and web view .
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, which is why this runs ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// getActionBar is null-checked because not every window theme supplies an action bar.
		if ((getActionBar() != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_header));
		}
		super.onCreate(savedInstanceState);
		awsEvents = AWSEvents.getInstance(ReaderBase.this);
		awsccr5KinesisRecord = AWSCCR5KinesisRecord.getInstance(ReaderBase.this);
		client = BookstoreClient.getInstance(this);
		manager = client.getEPUBManager();
		// Pushes the field's initial 0 into the manager before the Intent is read.
		setChapterIndex(chapterIndex);

		// Vertical is the default; extractIntent replaces it when the Intent carries READER_MODE.
		manager.setReaderMode(ReaderConstants.READER_MODE_VERTICAL);

		fontsize = getResources().getInteger(R.integer.FONT_SIZE_1);

		// extractIntent is what assigns mBookItem, which the title step below relies on.
		extractIntent(getIntent());
		String bookTitle = mBookItem.getBookTitle();
		// The HTML right-quote entity is shown as a plain apostrophe, e.g. "Reader&#8217;s Guide"
		// becomes "Reader's Guide".
		if (bookTitle.contains("&#8217;")) {
			setTitle(bookTitle.replaceAll("&#8217;", "\'"));
		} else {
			setTitle(bookTitle);
		}

		// Runs last so the subclass sees the resolved book, chapter, mode and percentage.
		createView(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	/**
	 * created the view for web view
	 * 
	 * @param savedInstanceState
	 */
	public abstract void createView(Bundle savedInstanceState);

	public abstract String getBookMarkPercent();

	public abstract String lastProgressPercent();

	/**
	 * Shows a non-cancelable message. Before showing it, a book whose id starts with "not@ipc" is
	 * removed from the books table. Pressing Ok passes the folder book/<bookId> under the app's
	 * external files dir to deleteDir, and logs only when that returns true.
	 */
	protected void showAlert(String title, String message) {

		Controller dbController = DBControllerFactory.getDBController(2, this);
		if (mBookItem.getBookId().startsWith("not@ipc")) {
			dbController.deleteBookFromBooksTable(mBookItem.getBookId());
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);

		alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				String FileName = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "book" + File.separatorChar
						+ mBookItem.getBookId();

				File dir = new File(FileName);
				boolean deleted = client.getEPUBManager().deleteDir(dir);
				if (deleted) {
					Log.i(TAG, "File deleted::" + FileName);
				}

				dialog.dismiss();

			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

	/**
	 * <p>
	 * sets the current chapter index of EPUB.
	 * </p>
	 * 
	 * @param index
	 */
	public void setChapterIndex(int index) {
		// Exceptions from the manager are printed and swallowed rather than passed to the caller.
		try {
			manager.setChapterindex(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * returns the current chapterIndex of EPUB
	 * </p>
	 * 
	 * @return
	 */
	public int getChapterIndex() {
		return manager.getChapterindex();
	}

	public abstract void handleOnClick(View view);

	/**
	 * Click handler for header views; dispatch is left entirely to handleOnClick.
	 */
	public void onHeaderMenu(View v) {
		int id = v.getId();
		handleOnClick(v);
	}

	public abstract void onLongclick(MotionEvent e);

	@Override
	public void onShowPress(MotionEvent e) {
	}

	public abstract boolean onSwipeDown(View v);

	public abstract boolean onSwipeLeft(View v);

	public abstract boolean onSwipeRight(View v);

	public abstract boolean onSwipeUp(View v);

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void extractIntent(Intent intent) {
		manager = client.getEPUBManager();

		EpubSelectionItem lastReadPage = null;
		// The synced page is looked up from the shelf item the manager already holds, before this
		// Intent's book is read.
		if ((manager != null) && (manager.getShelfItem() != null)) {
			Logger.debug(ReaderBase.class, "extractIntent() -last read page is not null");
			lastReadPage = manager.getLastSyncPage(manager.getShelfItem().getBookId());
		} else {
			Logger.debug(ReaderBase.class, "extractIntent() -last read page is null");
		}

		if (Logger.isDebugLevel()) {
			String action = intent.getAction();
			Logger.debug(ReaderBase.class, "extractIntent() -" + action);
		}

		if (intent.hasExtra("com.zendanor.client.android.bookstore.reader.catalog")) {

			mBookItem = (BookItem) intent.getSerializableExtra("com.zendanor.client.android.bookstore.reader.catalog");
			// The flag is set either way, so it never carries over from an earlier book.
			if (mBookItem.getBookId().startsWith("drop")) {
				manager.setIsDropbox(true);
			} else {
				manager.setIsDropbox(false);
			}

		} else if (intent.hasExtra("app.bookid")) {

			// Get the ID and open the book
			bookId = intent.getStringExtra("app.bookid");
			// When the id does not match the manager's shelf item, mBookItem is left unchanged.
			if (manager != null && manager.getShelfItem() != null
					&& bookId.equals(manager.getShelfItem().getBookId())) {
				mBookItem = manager.getShelfItem();
			}
		} else {
			// Nothing to open as book data not found. If debug mode
			// just log it
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), " BookId/BookEntry not found ");
			}
		}
		// The presence of chapter_index only triggers a restore; a synced page, if found, takes
		// precedence over the number it carries.
		if (intent.hasExtra(ReaderConstants.BUNDLE_CHAPTER_INDEX)) {
			chapterIndex = getLastReadSyncPage(lastReadPage);
			Logger.debug(getClass(), "extractIntent()last read chapter index is " + chapterIndex);

		}

		// Store the Reader mode for this book . Default is verical mode
		if (intent.hasExtra(ReaderConstants.READER_MODE)) {

			// The same value goes to both mode and navigation; it falls back to vertical when the
			// extra holds no int.
			int readerMode = intent.getIntExtra(ReaderConstants.READER_MODE, ReaderConstants.READER_MODE_VERTICAL);
			manager.setReaderMode(readerMode);

			manager.setReaderNavigation(readerMode);

		}

		if (intent.hasExtra(ReaderConstants.LAST_PERCENT)) {

			// A synced selection range wins over the percent passed in. isbookmark ends true even
			// though getLocalChapterIndex clears it, because this step runs after that one.
			if (lastReadPage == null) {
				percentage = intent.getStringExtra(ReaderConstants.LAST_PERCENT);
				Logger.debug(ReaderBase.class, "extractIntent() -last read percentage is " + percentage);
			} else {

				percentage = lastReadPage.getSelectionRange();
				Logger.debug(ReaderBase.class, "extractIntent() -last read percentage is " + percentage);
			}

			isbookmark = true;
		}
		if (intent.hasExtra("iv_string")) {
			// Both strings are kept on this activity and also handed to the manager.
			iv_string = intent.getStringExtra("iv_string");
			manager.setIvString(iv_string);

		}
		if (intent.hasExtra("key_string")) {
			key_string = intent.getStringExtra("key_string");
			manager.setKeyString(key_string);

		}

		// Open the document
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Opening BookEntry Name " + mBookItem.getBookTitle());

		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Coordinates are stored as strings; a later fling, scroll or long press overwrites the
		// gesture type.
		awsEvents.setTouchX(String.valueOf(e.getX()));
		awsEvents.setTouchY(String.valueOf(e.getY()));
		awsEvents.setgestureType("Tap");

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Clamps the vertical speed, e.g. -4500 becomes 3000.
		yv = (int) Math.abs(velocityY);
		if (yv > 3000)
			yv = 3000;

		try {
			awsEvents.setgestureType("Swipe");
			if (e1.getX() - e2.getX() > 140 && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// right to left swipe
				Logger.isInfoLevel();
				return onSwipeLeft(onTouchView);
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// left to right swipe
				Logger.isInfoLevel();
				return onSwipeRight(onTouchView);
			} else if ((e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				// bottom to top swipe
				Logger.isInfoLevel();
				return onSwipeUp(onTouchView);
			} else if ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				// top to bottom swipe
				Logger.isInfoLevel();
				return onSwipeDown(onTouchView);
			} else {
				int topToBottom = (int) (e1.getY() - e2.getY());
				int bottomToTop = (int) (e2.getY() - e1.getY());

				if (topToBottom > 0) {
					Logger.isInfoLevel();
					return onSwipeUp(onTouchView);
				} else if (bottomToTop > 0) {
					Logger.isInfoLevel();
					return onSwipeDown(onTouchView);
				}
			}
		} catch (Exception e) {
			// nothing
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Uses the same controller id as showAlert; the result is not kept.
		DBControllerFactory.getDBController(2, this);

		super.onDestroy();
	}

	@Override
	public void onLongPress(MotionEvent e) {
		awsEvents.setgestureType("LongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The casts truncate toward zero, so a 10.9 px drag counts as 10 and does not pass the 10
		// px test below.
		int topToBottom = (int) (e1.getY() - e2.getY());
		int bottomToTop = (int) (e2.getY() - e1.getY());
		awsEvents.setgestureType("Scroll");

		// A vertical drag beyond 10 px either way refreshes the options menu and returns false;
		// smaller drags return true.
		if (topToBottom > 10) {
			Logger.isInfoLevel();
			ActivityCompat.invalidateOptionsMenu(ReaderBase.this);
			return false;
		} else if (bottomToTop > 10) {
			Logger.isInfoLevel();
			ActivityCompat.invalidateOptionsMenu(ReaderBase.this);
			return false;
		}

		return true;
	}

	public abstract boolean onScrolling(int distanceX, int distanceY);

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		awsEvents.setgestureType("Tap");

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		ondoubletap();
		return true;
	}

	public abstract void ondoubletap();

	/**
	 * Prefers the server-synced page and otherwise falls back to the Intent's chapter index.
	 */
	private int getLastReadSyncPage(EpubSelectionItem lastReadPage) {
		if (lastReadPage != null) {
			return syncServerReadChapter(lastReadPage);
		} else
			return getLocalChapterIndex();
	}

	/**
	 * Reads chapter_index from the activity's own Intent (default 0) and uses it as a position in
	 * the spine list. The manager is set to that spine item's getIndex, while the method returns
	 * the raw position. An out-of-range position throws inside the try and is ignored, so the raw
	 * Intent value is returned.
	 */
	private int getLocalChapterIndex() {
		Intent mIntent = getIntent();
		chapterIndex = mIntent.getIntExtra(ReaderConstants.BUNDLE_CHAPTER_INDEX, 0);
		isbookmark = false;
		try {
			mSpineItem = (Itemref) client.getEPUBManager().getSpineList().get(chapterIndex);
			if (mSpineItem != null)
				setChapterIndex(mSpineItem.getIndex());
			else
				setChapterIndex(0);
			client.getEPUBManager().setTocItem(mSpineItem);

		} catch (Exception e) {
		}
		return chapterIndex;
	}

	/**
	 * Maps the synced page's OPF id to a spine item. It falls back to getLocalChapterIndex when
	 * the book is not loaded, the id or table of contents is missing, or no spine item matches.
	 */
	private int syncServerReadChapter(EpubSelectionItem lastReadPage) {

		if (manager.getEPub() != null) {
			if (((manager) != null) && ((lastReadPage.getOpfId()) != null) && (manager.getEPub().getTableOfContents() != null)) {
				mSpineItem = manager.getSpineItemFromOpfId(lastReadPage.getOpfId());
				if (mSpineItem != null) {
					chapterIndex = mSpineItem.getIndex();

					setChapterIndex(chapterIndex);
				} else {
					chapterIndex = getLocalChapterIndex();
				}
			} else {
				chapterIndex = getLocalChapterIndex();
			}

		} else {
			chapterIndex = getLocalChapterIndex();
		}

		return chapterIndex;
	}

	AWSCCR5KinesisRecord awsccr5KinesisRecord;
	public GoogleVersionPreferences mSharedPreferences;
	public String iv_string;
	public String key_string;
	/**
	 * Start empty rather than null; percentage is filled from LAST_PERCENT or from the synced
	 * selection range.
	 */
	public String percentage = "";
	public String lastprogress = "";
	public boolean isbookmark = false;
	/**
	 * Vertical speed of the last fling, clamped to 3000 in onFling.
	 */
	public int yv = 0;

	public AWSEvents awsEvents;


}
