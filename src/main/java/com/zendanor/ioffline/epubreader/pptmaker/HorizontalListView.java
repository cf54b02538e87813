/*
 * Minimal AdapterView that creates all adapter views at once during layout and places them left to
 * right at their measured sizes, with no scrolling and no recycling. A data change or a new
 * adapter clears the children and requests a layout, which rebuilds them. Each child's click
 * listener forwards the tap to performItemClick.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Adapter view that lays its rows out side by side from the left; a tap on a row is reported to
 * the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	/**
	 * One observer is used for every adapter this view gets, so setAdapter unregisters it from the
	 * old adapter first.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Called directly so that setting an adapter clears the old rows even when the adapter
		// reports no change.
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Every row is laid out at once, so there is nothing to move to.
	 */
	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// Children are created only when there are none, which is the state the observer leaves
		// after a change.
		if (getChildCount() == 0) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				final int position = i;
				final View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Rows without their own params get wrap-content width and full height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout does not request another layout, which would otherwise loop back
				// into onLayout.
				addViewInLayout(child, -1, params, true);
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is captured per row, so each tap reports the index its row
						// was built for.
						performItemClick(child, position, mAdapter.getItemId(position));
					}
				});
			}
		}
		int childLeft = 0;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unbounded so each row takes its natural width, and height is capped at this
			// view's. For example, rows 80 and 120 wide are placed at 0–80 and 80–200; rows past
			// the right edge are laid out but clipped.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
	}
}
