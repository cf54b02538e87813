/*
 * Shows a loading dialog while a background task has the shared EPUBManager parse the shelf item
 * passed in the intent, then starts a reader activity and closes itself. The shelf item and its
 * book id are kept in static fields so the reader screens started next can still read them after
 * this activity has finished. onCreate must store the shelf item before the task runs, because
 * doInBackground reads it. onPostExecute dismisses the dialog, shows a corrupted-book toast on
 * failure and finishes this activity either way.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

/**
 * Opens an EPUB from the shelf: EPUBManager.init parses it in the background, then the fixed-layout
 * or the reflowable reader starts at the last read position.
 */
public class ReaderActivity extends Activity {

	/**
	 * Key of the serializable BookItem extra that onCreate reads; the reader started later
	 * receives the same extra because getReaderIntent copies this intent.
	 */
	public static final String EXTRA_CATALOG = "com.zendanor.client.android.bookstore.reader.catalog";

	/**
	 * The book being opened, kept for the screens the reader starts.
	 */
	public static String bookId;
	/**
	 * Static so the reader activities can reach it through getShelfItem after this one finishes;
	 * every onCreate overwrites it.
	 */
	private static BookItem mShelfItem;

	private ReadBook mReadBook;
	private TransparentDialog mProgressDialog;

	public static BookItem getShelfItem() {
		return mShelfItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShelfItem = (BookItem) getIntent().getSerializableExtra(EXTRA_CATALOG);
		bookId = mShelfItem.getBookId();
		mProgressDialog = new TransparentDialog(this);
		mProgressDialog.setMessage(getString(R.string.loading_progress_dialog));
		mProgressDialog.show();
		mReadBook = new ReadBook();
		mReadBook.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancels the parse if the activity goes away first; an AsyncTask that has been cancelled
		// does not call onPostExecute, so no reader is started afterwards.
		mReadBook.cancel(true);
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * The intent of the reader: this intent's extras, plus the chapter, progress and reading mode
	 * saved when the book was last closed ("chapter@fontType@fontSize@progress" under the book id,
	 * "mode@fontType@fontSize@" under Reader_Setting).
	 */
	private Intent getReaderIntent(EPub book) {
		// Copying this intent carries over all of its extras, including the shelf item, to the
		// reader.
		Intent intent = new Intent(getIntent());
		// A missing fixed-layout record counts as reflowable, so EPUB3Reader is chosen only when
		// the book declares fixed layout.
		boolean fixedLayout = book.getFixedLayout() != null && book.getFixedLayout().isFixedLayout();
		intent.setClass(this, fixedLayout ? EPUB3Reader.class : EPUBReader.class);
		SharedPreferences settings = getSharedPreferences(ReaderConstants.EPUB_BOOK_SETTING, Context.MODE_PRIVATE);
		int chapterIndex = 0;
		String lastRead = settings.getString(bookId, null);
		if (lastRead != null) {
			String[] values = lastRead.split("@");
			try {
				// A negative saved chapter is clamped to 0, and a non-numeric one falls back to 0,
				// so "-1@..." opens the first chapter.
				chapterIndex = Math.max(Integer.parseInt(values[0]), 0);
			} catch (NumberFormatException e) {
				chapterIndex = 0;
			}
			if (values.length > 3) {
				intent.putExtra(ReaderConstants.LAST_PERCENT, values[3]);
			}
		}
		intent.putExtra(ReaderConstants.BUNDLE_CHAPTER_INDEX, chapterIndex);
		String readerSetting = settings.getString(ReaderConstants.READER_SETTING, null);
		if (readerSetting != null) {
			try {
				// Only the first field of the setting is used as the mode.
				intent.putExtra(ReaderConstants.READER_MODE, Integer.parseInt(readerSetting.split("@")[0]));
			} catch (NumberFormatException e) {
				// no usable mode saved; the reader starts vertical
			}
		}
		return intent;
	}

	public class ReadBook extends AsyncTask<Void, Void, Exception> {

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// Parsing runs here, off the main thread, and any exception is returned to
				// onPostExecute instead of being thrown.
				EPUBManager manager = BookstoreClient.getInstance(ReaderActivity.this).getEPUBManager();
				manager.init(mShelfItem, this);
				// Only the TYPE_EPUB_RICH_IPAD format is flagged as an enhanced book.
				manager.setEnhancedBook(mShelfItem.getBookFormat() == BookItem.TYPE_EPUB_RICH_IPAD);
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception error) {
			mProgressDialog.dismiss();
			EPUBManager manager = BookstoreClient.getInstance(ReaderActivity.this).getEPUBManager();
			// A null EPub with no exception is also treated as a failed parse.
			if (error != null || manager.getEPub() == null) {
				Toast.makeText(ReaderActivity.this, R.string.book_currupted, Toast.LENGTH_LONG).show();
			} else {
				startActivity(getReaderIntent(manager.getEPub()));
			}
			// Finishes in both branches, so backing out of the reader skips this loading screen.
			finish();
		}
	}
}
