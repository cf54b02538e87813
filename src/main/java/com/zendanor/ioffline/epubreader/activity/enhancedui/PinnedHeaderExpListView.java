package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Header Expanded ListView selected header view have top line.
 */
public class PinnedHeaderExpListView extends ExpandableListView {

	/**
	 * Fully opaque alpha, used when the header is not being pushed up.
	 */
	private static final int MAX_ALPHA = 255;// Alpha value for header
	private View mHeaderView;// Group view header
	private int mHeaderViewWidth;// Expanded header online width
	private int mHeaderViewHeight;// Expanded header online height
	private boolean mHeaderViewVisible;// Flag to decide whether the header is visible or not
	private EnhancedBookAdapter mAdapter;// Instance for adapter for this listview

	/**
	 * Adapter for user to implement so they can configure the pinned header.
	 * 
	 */
	public interface PinnedHeaderAdapter {

		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * Configure pinned header view
		 * 
		 * @param header
		 *            The header view
		 * @param groupPosition
		 *            Group position
		 * @param alpha
		 *            Transparent alpha value
		 */
		public void configurePinnedHeader(View header, int groupPosition,
				int alpha);

	}

	public PinnedHeaderExpListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set the group view header
	 * 
	 * @param view
	 *            Header view
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// Fading edges are turned off while a pinned header is set.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Any adapter that is not an EnhancedBookAdapter fails this cast, because the pinned
		// header is configured through that adapter.
		mAdapter = (EnhancedBookAdapter) adapter;
	}

	/**
	 * Calculate dimension for the header view
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a real child, so it is measured and laid out here and drawn
			// manually in dispatchDraw.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	/**
	 * Change the position of the header
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Configure the header view
	 * 
	 * @param position
	 *            Position of group
	 */
	public void configureHeaderView(int position) {
		// Maps the first visible flat position to the group that owns it.
		final long flatPosition = getExpandableListPosition(position);
		int groupPosition = getPackedPositionGroup(flatPosition);

		if (mHeaderView == null) {
			return;
		}

		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// expandGroup returns false when the group is already expanded, so tapping the
				// header toggles the group.
				if (!expandGroup(groupPosition)) {
					collapseGroup(groupPosition);
				}
			}
		});
		// The flat position of the next group's header; when the first visible row sits just above
		// it, the next header is pushing this one up.
		long myGroupPos = getPackedPositionForGroup(groupPosition + 1);
		int myChildPos = getFlatListPosition(myGroupPos);
		int state;
		if (mAdapter.getGroupCount() == 0 || position < 0) {
			state = PinnedHeaderAdapter.PINNED_HEADER_GONE;
		} else if (myChildPos != INVALID_POSITION
				&& position == myChildPos - 1) {
			state = PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP;
		} else {
			state = PinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
		}

		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
			mHeaderViewVisible = false;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
			mAdapter.configurePinnedHeader(mHeaderView, groupPosition,
					MAX_ALPHA);

			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
			View firstView = getChildAt(0);
			// No child laid out yet: keep the header at the top
			if (firstView == null) {
				if (mHeaderView.getTop() != 0) {
					mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				}
				mHeaderViewVisible = true;
				break;
			}
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			// Slides the header up by the overlap and fades it. For example, with a header height
			// of 40 and a bottom of 10, y is -30 and alpha is 255*10/40 = 63.
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configurePinnedHeader(mHeaderView, groupPosition,
					alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight
						+ y);
			}
			mHeaderViewVisible = true;
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// The header is drawn after the children so it sits on top of the list rows.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

}
