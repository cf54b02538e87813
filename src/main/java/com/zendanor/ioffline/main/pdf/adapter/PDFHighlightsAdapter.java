/*
 * Fills the notebook's highlights tab. It sets up the shared selection adapter with selection type
 * 1, the highlight init, search and delete requests, and the highlightDelete event. Each row shows
 * the highlighted text above its page and creation date. The public refresh and search methods
 * only forward to the base class.
 */
package com.zendanor.ioffline.main.pdf.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionHandler;
import com.zendanor.ioffline.main.pdf.activty.PDFHighlightsFragment;
import com.zendanor.ioffline.main.pdf.activty.PDFNotebookActivity;

/**
 * Highlights tab of the PDF notebook: the highlighted text with its page and date.
 */
public class PDFHighlightsAdapter extends PDFSelectionAdapter {

	public PDFHighlightsAdapter(Context context, String bookId) {
		super(context, bookId, PDFHighlightsFragment.getHeaderFooterView(), 1,
				EpubSelectionHandler.REQUEST_INIT_PDF_HIGHLIGHT, EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_HIGHLIGHT,
				EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_HIGHLIGHT, "highlightDelete");
	}

	@Override
	protected void bindRow(EpubSelectionItem item, TextView title, TextView detail) {
		title.setText(item.getSelectionDisplayText());
		// The detail reads e.g. Page 12  |  Added on: followed by the date from
		// changeTimeStampToDate.
		detail.setText("Page " + item.getPageDisplayNo() + "  |  Added on: "
				+ PDFNotebookActivity.changeTimeStampToDate(item.getSelectionCreationDate()));
	}

	public void refreshHighlightList() {
		refreshList();
	}

	public void refreshHighlightSearchList() {
		refreshSearchList();
	}

	public void searchHighlights(String query) {
		search(query);
	}
}
