/*
 * Shows a drop-down list of ActionItems under an anchor view. Sort items are added one by one and
 * become rows at once, each with a tick image. Shelf and category items are only collected, and
 * show() rebuilds their rows on every opening when the popup has no sort items. Each row runs its
 * item's click listener and then closes the popup.
 */
package com.zendanor.ioffline.epubselection.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendanor.ioffline.R;

import java.util.ArrayList;

/**
 * Drop-down popup under an anchor view that lists ActionItems: sort options (with a tick on the
 * selected one), shelves, or retail categories.
 */
public class QuickAction {

	/**
	 * The view the popup drops below; its width also scales the popup width in show().
	 */
	protected View anchor;
	protected PopupWindow window;
	protected ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
	/**
	 * Collected only; rows for these are built in show(), not when they are added.
	 */
	protected ArrayList<ActionItem> shelfActionList = new ArrayList<ActionItem>();
	/**
	 * Categories are shared by every popup, so a list built once serves later screens too.
	 */
	public static ArrayList<ActionItem> categoryActionList = new ArrayList<ActionItem>();
	/**
	 * Tick images of the sort entries, indexed by entry position.
	 */
	protected ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * Not read or written anywhere in this class.
	 */
	protected int mSelectedSortType;
	protected boolean isRetailScreenVisible;
	private ViewGroup mTrack;
	private int width;

	/**
	 * @param layout popup layout: the group the entries are added to, shown in a scroll view
	 * @param width popup width in anchor widths, or a LayoutParams value when not positive
	 * @param height popup height in pixels, or a LayoutParams value
	 */
	public QuickAction(View anchor, int layout, int width, int height) {
		this.anchor = anchor;
		this.width = width;
		// The inflated layout must be a ViewGroup, since every row is added straight into it.
		mTrack = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(layout, null);
		ScrollView scrollView = new ScrollView(anchor.getContext());
		scrollView.addView(mTrack);
		window = new PopupWindow(scrollView, ViewGroup.LayoutParams.WRAP_CONTENT, height);
		// A non-null background together with outside-touchable lets a touch outside the popup
		// close it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
	}

	protected void addActionItem(ActionItem action) {
		actionList.add(action);
		// Each sort row appends one tick to mImageViews, so tick index and actionList index stay
		// in step.
		mTrack.addView(createRow(action, R.id.quick_action_item_layout, R.id.title, true));
	}

	protected void addShelfActionItem(ActionItem action) {
		shelfActionList.add(action);
	}

	protected void addCategoryActionItem(ActionItem action) {
		// Appends to the static list shared by every QuickAction, so the item outlives this popup.
		categoryActionList.add(action);
	}

	/**
	 * A popup with sort entries shows them; otherwise it shows the categories on the retail
	 * screen and the shelves elsewhere.
	 */
	public void show(int orientation, boolean isRetailScreen) {
		isRetailScreenVisible = isRetailScreen;
		QuickActionUtils.setOrientation(orientation);
		// A popup holding sort rows keeps them; only shelf and category popups clear and rebuild
		// each time.
		if (actionList.isEmpty()) {
			mTrack.removeAllViews();
			ArrayList<ActionItem> items = isRetailScreen ? categoryActionList : shelfActionList;
			for (int i = 0; i < items.size(); i++) {
				View row = createRow(items.get(i), R.id.quick_action_catogories_item, R.id.catogories_title, false);
				// The row's position in the source list is tagged under the title id, so click
				// handlers can find the item.
				row.setTag(R.id.catogories_title, i);
				mTrack.addView(row);
			}
		}
		// The width is read at show time, when the anchor has been laid out. For example, width 2
		// with a 150 px anchor gives 300 px, while -1 passes through as MATCH_PARENT.
		window.setWidth(width > 0 ? anchor.getWidth() * width : width);
		window.showAsDropDown(anchor);
	}

	private View createRow(final ActionItem action, int rowId, int titleId, boolean withTick) {
		Context context = anchor.getContext();
		LinearLayout row = new LinearLayout(context);
		row.setId(rowId);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// 12 dp in pixels; at density 2.0 this is 24 px on every side.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(context);
		title.setId(titleId);
		title.setText(action.getTitle());
		// Width 0 with weight 1 lets the title take all space left beside the tick.
		row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (withTick) {
			ImageView tick = new ImageView(context);
			tick.setImageDrawable(action.getIcon());
			// INVISIBLE rather than GONE keeps the tick's space, so all titles keep the same
			// width.
			tick.setVisibility(action.isSelected() ? View.VISIBLE : View.INVISIBLE);
			row.addView(tick);
			mImageViews.add(tick);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action.getOnClickListener() != null) {
					action.getOnClickListener().onClick(v);
				}
				// The popup closes after every row click, even when the item has no listener.
				window.dismiss();
			}
		});
		return row;
	}
}
