/*
 * Collapsed, the grid measures like a plain GridView; after setExpanded(true) it measures with a
 * very large AT_MOST height and writes the result into its layout params.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Grid that, once expanded, measures to the full height of its rows, so several grids can be
 * stacked inside one scrolling view.
 */
public class ExpandableGridView extends GridView {

	private boolean expanded = false;

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest height AT_MOST accepts, so every row is laid out.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			// A measure spec keeps its mode in the two high bits, which is why the size is shifted
			// right by two.
			super.onMeasure(widthMeasureSpec, expandSpec);
			ViewGroup.LayoutParams params = getLayoutParams();
			// Storing the measured height in the layout params makes the parent give the grid its
			// full height, so the grid itself never has to scroll; this relies on the layout
			// params already being set.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
