/*
 * Pauses ThumbnailManager work while a list flings and resumes it when scrolling becomes idle or
 * finger-driven.
 */
package com.zendanor.ioffline.main.adapters;

import android.widget.AbsListView;

import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

public class ScrollChangeListener implements AbsListView.OnScrollListener {
	private static final String TAG = ScrollChangeListener.class
			.getSimpleName();
	public int scrollState;
	public int previosVisiblecount;
	public int firstDisplayedItem;

	/**
	 * Touch scrolling resumes work too, so only a fling keeps it paused.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// pause thumbnail work while flinging
		if (scrollState == SCROLL_STATE_FLING) {
			ThumbnailManager.isWorkPaused(true);
		} else if (scrollState == SCROLL_STATE_IDLE
				|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			ThumbnailManager.isWorkPaused(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With no visible rows there is nothing to track.
		if (visibleItemCount == 0) {
			return;
		}
		if (scrollState == SCROLL_STATE_FLING) {
		}
	}

}
