/*
 * Shows a left-docked, non-modal dialog whose vertical seek bar spans the book's spine items and
 * jumps the reader to the one chosen. The constructor runs setView, which fetches the EPUBManager,
 * sizes and styles the window, and calls seekbarSetup to map the bar onto spine indices with the
 * thumb on the reader's current chapter. Releasing the thumb calls updateChanges, which moves the
 * reader, reloads its web view page and then records two analytics events, one through the CCR5
 * record client and one through AWSEvents. Most PageDialog callbacks are left empty, so dragging
 * alone never changes the page.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.main.view.VerticalSeekBar;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.awsccr5.AWSCCR5KinesisRecord;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.List;

public class GoToDialog extends PageDialog {
	private static final String TAG = GoToDialog.class.getSimpleName();

	
	private EPUBManager manager;
	private int actionBarHeight = 0;
	private Button prev, next;
	private TextView seekbarStatus;
	private int totalpage, totalchapter;
	public VerticalSeekBar seekBar;
	private VerticalTextView pageNumber, chapterName;
	private ServiceClient client;
	private List<Itemref> spineList;
	private ViewGroup.MarginLayoutParams params;
	/**
	 * Field initializers run after the superclass constructor returns, so getContext() already has
	 * the dialog's context here.
	 */
	public AWSEvents awsEvents = AWSEvents.getInstance(getContext());
	EPUBReader reader;
	AWSCCR5KinesisRecord awsccr5KinesisRecord;

	public GoToDialog(EPUBReader context) {
		super(context, R.style.epub_reader_goto_dialog);
		this.reader = context;
		setView();
		// Assigned after setView, which does not use it; contentViewEventForChapter still checks
		// it for null before sending.
		awsccr5KinesisRecord = AWSCCR5KinesisRecord.getInstance(context);
	}

	private void setView() {
		client = BookstoreClient.getInstance(reader);
		if (manager == null)
			manager = client.getEPUBManager();
		TypedValue tv = new TypedValue();
		// If the theme has no actionBarSize attribute, actionBarHeight stays 0 and the window
		// takes the full display height.
		if (reader.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, reader.getResources().getDisplayMetrics());
		}
		setContentView(R.layout.epub_goto_dialog);

		final Window window = getWindow();
		// The height leaves one action bar height free at the top and bottom, e.g. a 1920 px
		// display with a 168 px bar gives 1920 - 336 = 1584 px.
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				(reader.getWindowManager().getDefaultDisplay().getHeight() - (2 * actionBarHeight)));

		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.LEFT;
		window.setAttributes(wlp);

		window.setBackgroundDrawable(reader.getResources().getDrawable(R.drawable.actionbar_bg));
		// Not touch modal, so touches outside the dialog reach the reader behind it; with dimming
		// cleared the page stays fully visible.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		this.setOnCancelListener(this);
		// A touch outside cancels the dialog, which routes to onCancel below.
		this.setCanceledOnTouchOutside(true);

		seekBar = (VerticalSeekBar) this.findViewById(R.id.epub_goto_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		spineList = manager.getSpineList();
		seekbarSetup();
	}

	public void seekbarSetup() {
		totalchapter = manager.getChaptersCount();
		int chapter = this.reader.getChapterIndex();

		// Progress maps one to one onto spine indices, e.g. 12 spine items give positions 0 to 11.
		seekBar.setMax(spineList.size() - 1);

		seekBar.setFocusable(true);

		// Secondary progress at the maximum fills the whole track.
		seekBar.setSecondaryProgress(spineList.size() - 1);
		seekBar.setProgressAndThumb(chapter);
		// lastProgress is kept equal to the thumb position wherever the thumb is moved in this
		// class.
		seekBar.lastProgress = chapter;

	}

	@Override
	public void updateBackground(int theme) {
	}

	@Override
	public void onPageCountStart(int chapterIndex) {

	}

	@Override
	public void onPageCountUpdate(int curPage, Itemref item) {

	}

	@Override
	public void onPageCountFinished(int chapterIndex) {

	}

	@Override
	public void onPageChanged(int page) {
	}

	@Override
	public void initSeekBar() {

	}

	@Override
	public void updateSeekBar() {

	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
	}

	/**
	 * Speech is stopped as soon as a drag starts, before any navigation happens.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// Stop text-to-speech when the seekbar is touched
		reader.ttsHandler.stopReading();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the final thumb position on release is used; onProgressChanged is empty, so
		// intermediate positions load nothing.
		int progress = seekBar.getProgress();
		updateChanges(progress);
	}

	@Override
	public void onShow(DialogInterface dialog) {

	}

	@Override
	public void onAttachedToWindow() {
		// Re-reads the range and thumb each time the dialog is attached, because the reader may
		// have changed chapter since setView ran.
		totalchapter = manager.getChaptersCount();
		int chapter = this.reader.getChapterIndex();

		seekBar.setMax(spineList.size() - 1);

		seekBar.setProgressAndThumb(chapter);
		super.onAttachedToWindow();
	}

	/**
	 * The order matters: the chapter index and mSpineItem are set before loadBookPage, and both
	 * analytics methods read reader.mSpineItem afterwards.
	 */
	void updateChanges(int progress) {
		this.reader.setChapterIndex(progress);
		seekBar.setProgressAndThumb(progress);
		seekBar.lastProgress = progress;
		this.reader.mSpineItem = this.reader.manager.getSpineItemFromIndex(progress);
		this.reader.mWebViewFragment.loadBookPage();
		contentViewEventForChapter();
		createContentViewAnalyticsEvent();
	}

	void updateSeekbarText() {
		seekBar.setProgressAndThumb(reader.getChapterIndex());
		seekBar.lastProgress = reader.getChapterIndex();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismiss();
		// Activity.removeDialog drops the reader's managed dialog with this id, so a later
		// showDialog builds a new one.
		reader.removeDialog(3);
	}

	public void contentViewEventForChapter() {
		// Takes the manager's current TOC item; an href such as "ch03.xhtml#sec2" is cut to
		// "ch03.xhtml" for the section name and resolved to its chapter-level item.
		TOCItem tocItem = this.manager.getTocItem();
		String mContentSectionName = tocItem.getCompleteHref();
		if (mContentSectionName.contains("#")) {
			String[] str = mContentSectionName.split("#");
			mContentSectionName = str[0];
			tocItem = this.getChapterBySectionItem(tocItem);
		}

		// Only level-0 items are recorded; a null result from the lookup skips recording.
		if (tocItem != null && tocItem.getLevel() == 0) {
			// read_pages is a static set of spine indices already seen; the first visit adds the
			// index and sends the event with a final argument of 1, any later visit sends 0.
			if (!EPUBReaderFragment.read_pages.contains(reader.mSpineItem.getIndex())) {
				EPUBReaderFragment.read_pages.add(reader.mSpineItem.getIndex());

				if (awsccr5KinesisRecord != null) {
					// Records are sent only for book types 13 and 16; failures are logged and
					// never reach the caller.
					if (manager.getShelfItem().getBookType() == 13 || manager.getShelfItem().getBookType() == 16) {
						try {
							String kinesisRecordstr = awsccr5KinesisRecord.contentViewEvent(manager.getShelfItem(), "contentView",
									"item_request", tocItem.getTitle(), tocItem.getTitle(), "", mContentSectionName, "", 1);
							ccr5AnalayticsSavedata(kinesisRecordstr);
						} catch (Exception e) {
							Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", e);
						}
					}
				}
			} else {
				if (awsccr5KinesisRecord != null) {
					if (manager.getShelfItem().getBookType() == 13 || manager.getShelfItem().getBookType() == 16) {
						try {
							String kinesisRecordstr = awsccr5KinesisRecord.contentViewEvent(manager.getShelfItem(), "contentView",
									"item_request", tocItem.getTitle(), tocItem.getTitle(), "", mContentSectionName, "", 0);
							ccr5AnalayticsSavedata(kinesisRecordstr);
						} catch (Exception e) {
							Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", e);
						}
					}
				}
			}
		}
	}

	public void createContentViewAnalyticsEvent() {
		String contentPercentCompleted = "";
		int spineIndex = reader.mSpineItem.getIndex();
		int chapterCount = manager.getChaptersCount();
		// Multiplying before dividing keeps integer precision, e.g. spine index 5 of 20 chapters
		// gives 500 / 20 = 25.
		contentPercentCompleted = String.valueOf(((spineIndex * 100) / chapterCount));
		
		if (awsEvents.getMobileAnalyticsManager() != null) {
			AnalyticsEvent eventClient = awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent("contentView").withAttribute("screenName", "Reader")
					.withAttribute("contentPercentCompleted", contentPercentCompleted);
			if (manager.getTocItem() != null && manager.getTocItem().getCompleteHref() != null) {
				String mContentSectionName = manager.getTocItem().getCompleteHref();
				String mHrefFragment = null;
				if (mContentSectionName.contains("#")) {
					// For "ch03.xhtml#sec2" this yields tocUrl "ch03.xhtml" and tocUrlFragment
					// "#sec2"; without a "#" only tocUrl is added.
					mHrefFragment = "#" + mContentSectionName.split("#")[1];
					mContentSectionName = mContentSectionName.split("#")[0];
				}
				if (mHrefFragment != null) {
					eventClient.addAttribute("tocUrl", mContentSectionName);
					eventClient.addAttribute("tocUrlFragment", mHrefFragment);
				} else {
					eventClient.addAttribute("tocUrl", mContentSectionName);
				}
				eventClient.addAttribute("contentSectionName", manager.getTocItem().getTitle());
			}

			
			// The reader's AWSEvents adds its shared attributes and returns an online flag that
			// decides how awsRecordEvents handles the event.
			boolean isOnline = reader.awsEvents.addCommonAttribute(eventClient, true);
			awsEvents.awsRecordEvents(eventClient, isOnline);
		}
	}

	/**
	 * Saves a non-null record, then submits every pending record either way; a failed submit is
	 * printed and not rethrown.
	 */
	private void ccr5AnalayticsSavedata(String kinesisRecordstr) {
		if (kinesisRecordstr != null) {
			awsccr5KinesisRecord.saveRecord(kinesisRecordstr);
		} else {
			Log.e("splashscreen", "Kinesis data is null,unable to send server");
		}
		try {
			awsccr5KinesisRecord.submitAllRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves the chapter source of the given item; when it has a fragment, scans all TOC items
	 * for one whose href equals the part before "#", ignoring case. The last match wins, and with
	 * no match the input item is returned unchanged.
	 */
	TOCItem getChapterBySectionItem(TOCItem tocItem) {
		String uri = manager.getChapterSrc(tocItem);
		if (uri.contains("#")) {
			String[] sectionSplit = uri.split("#");
			List<TOCItem> items = this.manager.getItems();
			if (items != null) {
				for (int tocListIndex = 0; tocListIndex < items.size(); tocListIndex++) {
					TOCItem mTocItem = items.get(tocListIndex);
					if (mTocItem.getCompleteHref().equalsIgnoreCase(sectionSplit[0])) {
						tocItem = mTocItem;
					}
				}
			}
		}
		return tocItem;
	}
}
