/*
 * Fills the notebook's bookmarks tab. It sets up the shared selection adapter with selection type
 * 3, the bookmark init and delete requests and the bookmarkDelete event. Each row shows its page
 * and its creation date.
 */
package com.zendanor.ioffline.main.pdf.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionHandler;
import com.zendanor.ioffline.main.pdf.activty.PDFBookmarksFragment;
import com.zendanor.ioffline.main.pdf.activty.PDFNotebookActivity;

/**
 * Bookmarks tab of the PDF notebook: the bookmarked page and its date.
 */
public class PDFBookmarksfragAdapter extends PDFSelectionAdapter {

	public PDFBookmarksfragAdapter(Context context, String bookId) {
		// Passes -1 as the search request, and this class offers no search method, unlike the
		// highlight and note tabs.
		super(context, bookId, PDFBookmarksFragment.getHeaderFooterView(), 3,
				EpubSelectionHandler.REQUEST_INIT_PDF_BOOKMARKS, -1,
				EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_BOOKMARKS, "bookmarkDelete");
	}

	@Override
	protected void bindRow(EpubSelectionItem item, TextView title, TextView detail) {
		title.setText("Page " + item.getPageDisplayNo());
		detail.setText("Added on: " + PDFNotebookActivity.changeTimeStampToDate(item.getSelectionCreationDate()));
	}

	public void refreshBookmarksFragList() {
		refreshList();
	}
}
