/*
 * Highlights tab: passes selection type 1, the highlight request codes and the "highlightDelete"
 * event to the base adapter, and exposes the base refresh and search methods under highlight names
 * for the handler and the fragment.
 */
package com.zendanor.ioffline.epubreader.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionHandler;
import com.zendanor.ioffline.epubreader.activity.HighlightsFragment;
import com.zendanor.ioffline.epubreader.activity.NotebookActivity;

/**
 * Highlights tab of the EPUB notebook: the highlighted text with its chapter and date.
 */
public class HighlightAdapter extends EpubSelectionAdapter {

	public HighlightAdapter(Context context, String bookId) {
		// The header/footer view is taken from HighlightsFragment's static getter at construction
		// time.
		super(context, bookId, HighlightsFragment.getHeaderFooterView(), 1,
				EpubSelectionHandler.REQUEST_INIT_HIGHLIGHT, EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,
				EpubSelectionHandler.REQUEST_TYPE_SEARCH_HIGHLIGHT, EpubSelectionHandler.REQUEST_TYPE_DELETE_HIGHLIGHT,
				"highlightDelete");
	}

	@Override
	protected void bindRow(EpubSelectionItem item, TextView title, TextView detail) {
		title.setText(item.getSelectionDisplayText());
		detail.setText(chapterLine(item));
	}

	static String chapterLine(EpubSelectionItem item) {
		// Joins the chapter title and the date with a spaced bar, as in "Chapter 2  |  Added on:
		// <date>"; with no chapter title only the date part is shown. NotesAdapter uses it too.
		String date = "Added on: " + NotebookActivity.changeTimeStampToDate(item.getSelectionCreationDate());
		return item.getSelectionDisplayTitle() != null ? item.getSelectionDisplayTitle() + "  |  " + date : date;
	}

	public void refreshHighlightList() {
		refreshList();
	}

	public void refreshHighlightColorList() {
		refreshColorList();
	}

	public void refreshHighlightSearchList() {
		refreshSearchList();
	}

	public void searchHighlights(String query) {
		search(query);
	}
}
