/*
 * Counts an EPUB's pages one spine item at a time, driving the work through messages on this
 * handler. PAGE_COUNT_START resets the totals and runs a BookPageCountImpl for the first item on
 * the UI thread. Counts arrive through setTotalPageCount, which is called directly, from
 * PAGE_COUNT_UPDATE or from the vertical-mode path; it adds the count to the running total,
 * records it by idref and posts PAGE_COUNT_NEXT. NEXT moves on until the spine ends or a stop was
 * requested, then reports the total, clears the shared temporary WebView and dismisses the
 * progress dialog.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.webservice.download.SDKBuildUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class PageCountHandler extends Handler implements BookPageCount {

	public static final int PAGE_COUNT_START = 0;
	public static final int SPINE_ITEM_UPDATE = 1;
	public static final int PAGE_COUNT_FINISH = 2;
	public static final int PAGE_COUNT_STOP = 3;
	public static final int PAGE_COUNT_UPDATE = 4;
	public static final int PAGE_COUNT_NEXT = 5;

	private static final String TAG = "PageCountHandler";
	private List<Itemref> spineList;
	/**
	 * Set by PAGE_COUNT_STOP and at the end of counting, and cleared by startBookPageCount; it is
	 * checked only when moving to the next item, so the item in progress still completes.
	 */
	public boolean isBookPageCountStop = false;

	/**
	 * Index into spineList of the item being counted.
	 */
	private int currentIndex = 0;
	private Itemref mSpineItem;
	private int epubTotalPageCount;
	private PageDialog mDialog;

	private WebView mTempWebView;
	private EPUBReader reader;
	JavaScript scriptinterface;
	TransparentDialog progressBar = null;
	/**
	 * Page count for each spine idref in spine order; a repeated idref keeps its first position
	 * but takes the latest count.
	 */
	private LinkedHashMap<String, Integer> mPageCountHashMap;
	private BookPageCountImpl mBookPageCount;

	public PageCountHandler(EPUBReader context, WebView mTempWebView, TransparentDialog progressBar) {
		this.reader = context;
		spineList = reader.manager.getSpineList();
		this.mTempWebView = mTempWebView;
		this.progressBar = progressBar;
		mPageCountHashMap = new LinkedHashMap<String, Integer>();

		// Registered as AndroidFunction so scripts in the temporary WebView can call into this
		// interface, which holds a reference to this handler.
		scriptinterface = new JavaScript(mTempWebView, reader, PageCountHandler.this);
		mTempWebView.addJavascriptInterface(scriptinterface, "AndroidFunction");

		WebSettings setting = mTempWebView.getSettings();
		// Text autosizing is set only on KitKat and later.
		if (SDKBuildUtil.hasKitkat()){
			setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}
		setting.setSupportZoom(false);

	}

	public void injectJavaScript() {
		scriptinterface.injectJavascript("");
	}

	/**
	 * Links both ways: the handler sends progress to the dialog, and the dialog keeps this
	 * handler.
	 */
	public void registerListener(PageDialog dialog) {
		mDialog = dialog;
		mDialog.setPageCountHandler(this);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PAGE_COUNT_START:
			progressBar.setCancelable(false);
			progressBar.show();
			if (mDialog != null) {
				// Called before the reset below, so it receives the previous run's total, or 0 on
				// the first run.
				mDialog.onPageCountStart(epubTotalPageCount);
			}
			epubTotalPageCount = 0;
			currentIndex = 0;
			// The spine must hold at least one item here.
			mSpineItem = spineList.get(currentIndex);
			mBookPageCount = new BookPageCountImpl(reader, PageCountHandler.this, mTempWebView, mSpineItem);
			reader.runOnUiThread(mBookPageCount);
			break;

		case PAGE_COUNT_NEXT:
			currentIndex++;
			if (currentIndex < spineList.size() && !isBookPageCountStop) {

				mSpineItem = spineList.get(currentIndex);

				mBookPageCount = new BookPageCountImpl(reader, PageCountHandler.this, mTempWebView, mSpineItem);

				reader.runOnUiThread(mBookPageCount);

			} else {
				// Drops any queued NEXT so counting cannot advance past the end.
				removeMessages(PAGE_COUNT_NEXT);
				isBookPageCountStop = true;

				if (mDialog != null) {
					mDialog.onPageCountFinished(epubTotalPageCount);
				}
				mTempWebView.clearHistory();
				mTempWebView.clearCache(true);
				mTempWebView.clearView();
				progressBar.dismiss();
			}

			break;

		case PAGE_COUNT_STOP:
			isBookPageCountStop = true;
			break;
		case PAGE_COUNT_UPDATE:
			Bundle bundle = msg.getData();
			// The count comes from the message's "pagecount" extra.
			setTotalPageCount(bundle.getInt("pagecount"));
			break;

		case PAGE_COUNT_FINISH:
			// In reader mode 2 the pagination and scroll-width scripts run in the temporary
			// WebView with the reader's WebView size; this needs mBookPageCount, which is set by
			// START.
			if (reader.manager.getReaderMode() == 2) {
				mBookPageCount.loadJavascript(
						"pagination(" + reader.manager.getWebviewWidth() + "," + reader.manager.getWebviewHeight() + ","
								+ reader.manager.getReaderMode() + ")", mTempWebView);
				mBookPageCount.loadJavascript(
						"getScrollwidth(" + reader.manager.getWebviewWidth() + "," + reader.manager.getWebviewHeight()
								+ ")", mTempWebView);
				progressBar.dismiss();
			} else {
				updatePageCountFroVerticalMode();
				progressBar.dismiss();
			}
			break;
		}
		super.handleMessage(msg);
	}

	@Override
	public void startBookPageCount() {
		isBookPageCountStop = false;
		this.sendEmptyMessage(PageCountHandler.PAGE_COUNT_START);
	}

	@Override
	public void stopBookPageCount() {
		this.sendEmptyMessage(PageCountHandler.PAGE_COUNT_STOP);
	}

	@Override
	public void stopAndStartBookPageCount() {

	}

	/**
	 * Derives the vertical-mode count from the reader's WebView height and the temporary WebView's
	 * measured height, then records it like any other item's count.
	 */
	private void updatePageCountFroVerticalMode() {

		try {
			// With a measured height of 0 the item counts as 0 pages so counting moves on, e.g. 3000
			// / 800 gives 3 pages, dropping the remainder.
			int measuredHeight = mTempWebView.getMeasuredHeight();
			int pageCount = measuredHeight == 0 ? 0 : (int) reader.manager.getWebviewHeight() / measuredHeight;
			setTotalPageCount(pageCount);
		} catch (Exception e) {
			// measured height can still be zero here
		}

	}

	public void setTotalPageCount(int pagecount) {
		// Example: counts of 4 and then 6 leave a total of 10.
		epubTotalPageCount += pagecount;

		// The count is stored and the next item queued only while an item is current; once the
		// index is past the end, only the total grows.
		if (currentIndex < spineList.size()) {
			reader.manager.setBackgroundPageCounts(epubTotalPageCount);

			mPageCountHashMap.put(mSpineItem.getIdref(), pagecount);

			// Queued rather than run, so when called on the handler's thread the dialog update
			// below happens before the next item starts.
			this.sendEmptyMessage(PAGE_COUNT_NEXT);
			if (mDialog != null)
				mDialog.onPageCountUpdate(pagecount, mSpineItem);
		}
	}

	public int getTotalPageCount() {
		return epubTotalPageCount;
	}

	public LinkedHashMap<String, Integer> getBookPageCountHashMap() {
		return mPageCountHashMap;
	}

}
