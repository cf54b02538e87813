package com.zendanor.ioffline.main.pdf.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;

/**
 * Adapter for search hits. Row i reads pageNumber[i] and results[i], so results must be at least
 * as long as pageNumber.
 */
public class SearchResultAdapter extends BaseAdapter {
	/** Context object representing the activity context. */

	private Context context;

	/** SearchResultHolder class instance. */
	private ViewHolder holder;
	public boolean clearSearchResult = false;
	public String[] pageNumber;
	public String[] results;
	public int resultPage;

	int currentPage = 0;
	int totalPage = 0;
	int totalHighlightedPage = 0;

	/**
	 * Constructor. Initializes the instance variables.
	 * 
	 * @param context
	 *            - The activity context.
	 */
	public SearchResultAdapter(final Context context) {
		this.context = context;
		pageNumber = new String[] {};
	}

	public SearchResultAdapter(final Context context, int currentPage,
			int totalPage, int totalHighlightedPage) {
		this.context = context;
		this.currentPage = currentPage;
		this.totalPage = totalPage;
		this.totalHighlightedPage = totalHighlightedPage;
		resultPage = currentPage;
		if (Logger.isDebugLevel()) {
			Log.d("SearchResultAdapter", "SearchResultAdapter:constructor");
		}
	}

	/**
	 * Getter method for property "count".
	 * 
	 * @return count returns the count.
	 */
	@Override
	public int getCount() {
		// The row count follows pageNumber only; results is never checked here.
		return pageNumber.length;
	}

	/**
	 * Getter method for property "itemid".
	 * 
	 * @return itemid returns the itemid.
	 */
	@Override
	public long getItemId(final int position) {
		return 0;
	}

	/**
	 * @return view returns the view.
	 */
	@Override
	public View getView(final int position, final View vi,
			final ViewGroup parent) {
		View view = vi;
		if (view == null) {
			// The font is loaded only when a new row is inflated; recycled rows keep the typeface
			// set on them then.
			final Typeface myTypeface = Typeface.createFromAsset(context
					.getAssets(), "fonts/Roboto-Medium.ttf");
			holder = new ViewHolder();
			final LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.search_result_item_layout,
					parent, false);
			holder.pageNumber = (TextView) view
					.findViewById(R.id.search_result_page);
			holder.pageNumber.setTypeface(myTypeface);
			// Records the position the row was first built for. Recycled rows keep this value.
			holder.position = position;
			view.setTag(holder);
		} else {
			// The holder field is shared and overwritten on every call, so it always points at the
			// row just bound.
			holder = (ViewHolder) view.getTag();
		}

		// When clearSearchResult is set, every row stays in the list but shows empty text. Rows
		// are blanked, not removed.
		if (!clearSearchResult) {
			// Example: pageNumber "12" with results "3" shows "Page 12 (3)".
			holder.pageNumber.setText("Page " + pageNumber[position] + " ("
					+ results[position] + ")");
		} else
			holder.pageNumber.setText("");
		return view;
	}

	/**
	 * Getter method for property "item".
	 * 
	 * @return item returns the item.
	 */
	@Override
	public java.lang.Object getItem(final int position) {
		return null;
	}

	public int getResultPage() {
		return resultPage;
	}

	public void setResultPage(int resultPage) {
		this.resultPage = resultPage;
	}

	/**
	 * Holder class for the search result objects.
	 */
	private static class ViewHolder {
		TextView pageNumber;
		int position;
	}
}
