/*
 * Expects one child layout from XML, into which fillStrip puts one view per adapter item, and
 * rebuilds it whenever the adapter reports a change. setCenter scrolls smoothly so that a given
 * child's middle lines up with the middle of the strip.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip that holds one view per adapter item in its single child layout and can scroll
 * an item to the middle of the screen.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {

	private BaseAdapter mAdapter;

	public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSmoothScrollingEnabled(true);
	}

	/**
	 * The strip is rebuilt whenever the adapter reports a change.
	 */
	public void setAdapter(Context context, BaseAdapter adapter) {
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fillStrip();
			}
		});
		fillStrip();
	}

	private void fillStrip() {
		try {
			ViewGroup track = getTrack();
			track.removeAllViews();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No convertView is passed, so every item view is created again on each rebuild.
				track.addView(mAdapter.getView(i, null, track));
			}
		} catch (ZeroChildException e) {
			e.printStackTrace();
		}
	}

	private ViewGroup getTrack() throws ZeroChildException {
		if (getChildCount() == 0) {
			// Callers only print this exception, which leaves the strip empty or unscrolled when
			// there is no child.
			throw new ZeroChildException("CenterLockHorizontalScrollview needs one child layout");
		}
		return (ViewGroup) getChildAt(0);
	}

	/**
	 * Scrolls so that item index of count sits in the middle of the strip.
	 */
	public void setCenter(int index, int count) {
		try {
			ViewGroup track = getTrack();
			// Indexes outside the count, or beyond the views added so far, are ignored.
			if (index < 0 || index >= count || index >= track.getChildCount()) {
				return;
			}
			View view = track.getChildAt(index);
			// For example, a child at left 400 with width 100 on a strip 300 wide gives 400 + 50 -
			// 150 = 300; smoothScrollTo keeps the target within the scroll range.
			smoothScrollTo(view.getLeft() + view.getWidth() / 2 - getWidth() / 2, 0);
		} catch (ZeroChildException e) {
			e.printStackTrace();
		}
	}
}
