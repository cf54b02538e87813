/*
 * Shows a bottom-anchored seek bar dialog for jumping through the book, then reports where the
 * reader lands. It works in one of two modes, switched by isPagecountFinished. Before page
 * counting finishes, the bar spans spine items and shows a chapter percentage. Once
 * onPageCountFinished fires, the bar spans every page of the book, and the per-chapter page counts
 * from mPageCountHadler map a bar position to a chapter index and a page within that chapter.
 * Dragging updates the labels. Releasing calls findChapterAndPage, which sets the reader's spine
 * item, loads the page and records a content-view analytics event.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HorizontalGoToDialog extends PageDialog {
	private final static String TAG = HorizontalGoToDialog.class
			.getSimpleName();

	public SeekBar seekBar;
	private TextView pageNumber, chapterName;
	private List<Itemref> spineList;
	private RelativeLayout backGroundLayout;
	private View seperatorView;
	EPUBReader reader;
	private ServiceClient client;
	private EPUBManager manager;
	/**
	 * Page within the chapter and spine index chosen by the last page-mode drag;
	 * updateProgressOfPages and pageCalculation write them, and onStopTrackingTouch reads them on
	 * release.
	 */
	int mCurrentPage = 0;
	int mChapterIndex = 0;
	/**
	 * Stays false until onPageCountFinished; every seek bar listener branches on it to pick spine
	 * mode or page mode.
	 */
	private boolean isPagecountFinished = false;

	public HorizontalGoToDialog(EPUBReader reader) {
		super(reader, R.style.reader_goto_dialog);
		this.reader = reader;
		setView();
	}

	private void setView() {
		setContentView(R.layout.epub_horizontal_goto);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(
				reader.getResources().getDrawable(R.drawable.actionbar_bg));
		// Not touch modal, so touches outside the dialog also reach the reader behind it; the dim
		// is cleared so the page stays visible while seeking.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setOnCancelListener(this);
		setCanceledOnTouchOutside(true);
		client = BookstoreClient.getInstance(reader);
		if (manager == null) {
			manager = client.getEPUBManager();
		}
		// The spine list must be loaded before updateSeekBar runs, because both seek bar modes
		// read its size.
		spineList = manager.getSpineList();
		updateViews();
		updateSeekBar();
	}

	@Override
	public void updateSeekBar() {
		if (isPagecountFinished) {
			int totalPageCount = mPageCountHadler.getTotalPageCount();
			// A zero total is skipped, which keeps the bar from getting a max of -1.
			if (totalPageCount != 0){
			int currentPageCount = getBookCurrentPage();
			seekBar.setMax(totalPageCount - 1);
			seekBar.setProgress(currentPageCount);
			seekBar.setSecondaryProgress(spineList.size() - 1);
			// The whole-book page from getBookCurrentPage is shown against the total, e.g. "29 of
			// 240".
			this.pageNumber.setText((currentPageCount) + " of "
					+ totalPageCount);
			TOCItem item = reader.manager
					.getTocItemFromSpineItem(reader.mSpineItem);
			if (item != null)
				this.chapterName.setText(item.getTitle());
			}
		} else {
			initSeekBar();
		}
	}

	@Override
	public void initSeekBar() {
		int spineSize = spineList.size();
		seekBar.setMax(spineSize - 1);
		seekBar.setProgress(reader.mSpineItem.getIndex());
		seekBar.setSecondaryProgress(spineSize - 1);
		TOCItem item = reader.manager
				.getTocItemFromSpineItem(reader.mSpineItem);
		if (item != null) {
			if (item.getTitle() != null) {
				this.chapterName.setText(item.getTitle());
				// Percentage through the spine, e.g. index 3 of 11 items gives 3/10*100 = 30%.
				// With a single item, 0f/0f is NaN, which casts to 0 and shows "0%".
				float ratio = ((float) seekBar.getProgress() / ((float) spineSize - 1)) * 100;
				this.pageNumber.setText((int) ratio + "%");
			}
		}
	}

	/**
	 * Spine-mode drag: the progress is itself a spine index, so the Itemref is taken directly, and
	 * its TOC title and its percentage of the bar's max are shown.
	 */
	private void updateInitProgress(SeekBar seekBar) {

		Itemref spineItemFromIndex = spineList
				.get(seekBar.getProgress());
		TOCItem tocItem = reader.manager
				.getTocItemFromSpineItem(spineItemFromIndex);
		if (tocItem != null) {
			if (tocItem.getTitle() != null) {
				chapterName.setText(tocItem.getTitle());
				float ratio = ((float) this.seekBar.getProgress() / (float) seekBar
						.getMax()) * 100;
				this.pageNumber.setText((int) ratio + "%");
			}
		}
	}
	
	/**
	 * Converts the position inside the current chapter into a whole-book page. It sums the page
	 * counts of all chapters before the current spine item, in map insertion order, then adds the
	 * manager's current page. For example, chapters of 10 and 15 pages before it plus current page
	 * 4 give 29. It returns 0 when the current page is -1.
	 */
	public int getBookCurrentPage() {
		int bookCurrentPage = 0;
		LinkedHashMap<String, Integer> bookPageCountHashMap = mPageCountHadler
				.getBookPageCountHashMap();
		int currentPage = reader.manager.getCurrentpage();
		Integer bookPage = 0;
		for (Map.Entry<String, Integer> string : bookPageCountHashMap.entrySet()) {
			// Fills in a missing spine item; on the first pass bookPage is still 0, so this picks
			// the first spine item.
			if (reader.mSpineItem == null) {
				reader.mSpineItem = manager.getSpineItemFromIndex(bookPage);
			}
			// Map keys are spine idrefs, so the loop stops at the current chapter without adding
			// its pages.
			if (string.getKey().equals(reader.mSpineItem.getIdref())) {
				break;
			}
			bookPage += string.getValue();
		}
		if (currentPage != -1)
			bookCurrentPage = (bookPage + currentPage);
		return bookCurrentPage;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		if (isPagecountFinished) {
			PageCalculate pageCalculate = new PageCalculate(seekBar);
			// PageCalculate is used here only as a Runnable; runOnUiThread runs it on the UI
			// thread rather than starting a thread.
			reader.runOnUiThread(pageCalculate);
		} else {
			updateInitProgress(seekBar);
		}

	}

	class PageCalculate extends Thread {
		private SeekBar seekBar;

		public PageCalculate(SeekBar seekBar) {
			this.seekBar = seekBar;
		}

		@Override
		public void run() {
			updateProgressOfPages(seekBar);
		}
	}

	private void updateProgressOfPages(SeekBar seekBar) {
		// pageCalculation returns the pages before the chapter that holds the position and sets
		// mChapterIndex as a side effect, so it must run before mChapterIndex is read below. For
		// example, with chapters of 10 and 15 pages, progress 17 gives pageCount 10, mChapterIndex
		// 1 and mCurrentPage 7, and the label reads "17 of ...".
		int pageCalculation = pageCalculation(seekBar.getProgress());
		mCurrentPage = Math.abs(seekBar.getProgress() - pageCalculation);
		pageNumber.setText((pageCalculation + mCurrentPage) + " of "
				+ mPageCountHadler.getTotalPageCount());
		TOCItem tocItem = reader.manager.getTocItemFromSpineItem(spineList.get(mChapterIndex));
		if (tocItem != null) {
			chapterName.setText(tocItem.getTitle());
		} else
			chapterName.setText("");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		if (isPagecountFinished) {
			if (chapterName != null)
				chapterName.setText("");
		}
		// Any reading aloud stops as soon as the user starts dragging.
		reader.ttsHandler.stopReading();

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// In page mode the chapter and page come from the last drag; in spine mode the progress is
		// the spine index and the chapter opens at page 0.
		if (isPagecountFinished) {
			findChapterAndPage(mChapterIndex, mCurrentPage);
		} else {
			findChapterAndPage(seekBar.getProgress(), 0);
		}
	}

	@Override
	public void setOnShowListener(DialogInterface.OnShowListener listener) {
		super.setOnShowListener(listener);
	}

	public void findChapterAndPage(int mChapterIndex, int mCurrentPage) {
		reader.mSpineItem = manager.getSpineItemFromIndex(mChapterIndex);
		reader.mWebViewFragment.loadBookPage(mCurrentPage);
		// logging
		createContentViewAnalyticsEvent();
	}

	/**
	 * Walks the chapters in map order, keeping a running total. If the position lies past every
	 * chapter, mChapterIndex is left unchanged and the full total is returned.
	 */
	private int pageCalculation(int position) {
		int previousPageCount = 0;
		int pageCount = 0;
		int index = 0;
		for (Map.Entry<String, Integer> string : mPageCountHadler
				.getBookPageCountHashMap().entrySet()) {
			previousPageCount += string.getValue();
			if (position < previousPageCount) {
				mChapterIndex = index;
				break;
			}
			index++;
			pageCount = previousPageCount;
		}
		return pageCount;
	}

	void updateSeekbarText() {
		// Uses the chapter index as the progress, which matches the spine-mode scale of the bar.
		seekBar.setProgress(reader.getChapterIndex());
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		if (Logger.isDebugLevel())
			Logger.debug(this.getClass(), "Inside GoToDialog onCancel");
		dismiss();
	}

	@Override
	public void onPageCountUpdate(int pageCount, Itemref spineItem) {
		// Secondary progress marks the spine index that page counting has reached so far.
		seekBar.setSecondaryProgress(spineItem.getIndex());
	}

	@Override
	public void onPageChanged(int pageCount) {
	}

	@Override
	public void onPageCountStart(int totalPageCount) {
		// A new count drops the dialog back to spine mode until counting finishes.
		isPagecountFinished = false;
		updateSeekBar();
	}

	@Override
	public void onPageCountFinished(int totalPageCount) {
		isPagecountFinished = true;
		seekBar.setSecondaryProgress(spineList.size());
		// Rebuilds the bar in page mode, with the views updated on the UI thread.
		reader.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSeekBar();
			}
		});
	}

	void updateChanges(int resourceId) {

	}

	private void updateViews() {
		pageNumber = ((TextView) findViewById(R.id.pageNumber));
		chapterName = ((TextView) findViewById(R.id.chapterName));
		backGroundLayout = (RelativeLayout) findViewById(R.id.goto_bottom_layout);
		seperatorView = (View) findViewById(R.id.seperator);
		FontHelper.applyFont(reader, getWindow().getDecorView(),
				"fonts/OpenSans-Regular.ttf");
		seekBar = (SeekBar) findViewById(R.id.goto_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Views are rebound on each show before the theme and the bar are refreshed.
		updateViews();
		updateBackground(manager.getTheme(reader));
		updateSeekBar();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void updateBackground(int backGroundID) {
		// Theme ids 0, 1 and 2 select the white, sepia and black backgrounds, each with a
		// contrasting separator; any other id leaves both as they are.
		switch (backGroundID) {
		case 0:
			backGroundLayout.setBackground(reader.getResources().getDrawable(
					R.drawable.epubhorizontaldialogwhite_bg));
			seperatorView.setBackgroundColor(reader.getResources().getColor(
					android.R.color.darker_gray));
			break;

		case 1:
			backGroundLayout.setBackground(reader.getResources().getDrawable(
					R.drawable.epubhorizontaldialogsepia_bg));
			seperatorView.setBackgroundColor(reader.getResources().getColor(
					R.color.epubhorizontalpagedialog_seperator));
			break;

		case 2:
			backGroundLayout.setBackground(reader.getResources().getDrawable(
					R.drawable.epubhorizontaldialogblack_bg));
			seperatorView.setBackgroundColor(reader.getResources().getColor(
					android.R.color.white));
			break;
		default:
			break;
		}
	}

	// analytics for the content viewed
	public void createContentViewAnalyticsEvent() {
		int currentChapter = reader.mSpineItem.getIndex();
		int totalChapters = manager.getChaptersCount();
		AWSEvents awsEvent = AWSEvents.getInstance(reader);
		if (awsEvent != null && awsEvent.getMobileAnalyticsManager() != null) {
			// Completion uses integer division over chapter indexes, e.g. chapter 3 of 12 gives
			// 25.
			AnalyticsEvent event = awsEvent.getMobileAnalyticsManager()
					.getEventClient().createEvent("contentView")
					.withAttribute("screenName", "Reader")
					.withAttribute("contentPercentCompleted", String.valueOf((currentChapter*100)/totalChapters));
			if (manager.getTocItem() != null && manager.getTocItem().getCompleteHref() != null) {
				String completeHref = manager.getTocItem().getCompleteHref();
				String fragment =null;
				// An href with '#' is split into the document part and the fragment, with its '#'
				// restored, e.g. ch1.xhtml#sec2 gives contentUrl ch1.xhtml and fragment #sec2.
				if(completeHref.contains("#")){
					fragment = "#" + completeHref.split("#")[1];
					completeHref= completeHref.split("#")[0];
				} 
				if (fragment != null) {
					event.addAttribute("contentUrl", completeHref);
					event.addAttribute("contentUrlFragment", fragment);
				} else {
					event.addAttribute("contentUrl", completeHref);
				}
				event.addAttribute("contentSectionName",
						manager.getTocItem().getTitle());
			}
			awsEvent.awsRecordEvents(event, reader.awsEvents.addCommonAttribute(event, true));
		}
	}

}
