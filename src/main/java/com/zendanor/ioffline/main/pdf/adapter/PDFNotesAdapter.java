/*
 * Fills the notebook's notes tab. It sets up the shared selection adapter with selection type 2,
 * the note init, search and delete requests, and the noteDelete event. Each row shows the note
 * text above the selected text, page and creation date. The public refresh and search methods only
 * forward to the base class.
 */
package com.zendanor.ioffline.main.pdf.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionHandler;
import com.zendanor.ioffline.main.pdf.activty.PDFNotebookActivity;
import com.zendanor.ioffline.main.pdf.activty.PDFNotesFragment;

/**
 * Notes tab of the PDF notebook: the note with the text it was made on, its page and date.
 */
public class PDFNotesAdapter extends PDFSelectionAdapter {

	public PDFNotesAdapter(Context context, String bookId) {
		super(context, bookId, PDFNotesFragment.getHeaderFooterView(), 2,
				EpubSelectionHandler.REQUEST_INIT_PDF_NOTE, EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_NOTE,
				EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_NOTE, "noteDelete");
	}

	@Override
	protected void bindRow(EpubSelectionItem item, TextView title, TextView detail) {
		title.setText(item.getSelectionNotes());
		// The newline puts the selected passage on its own line, followed by a line such as Page 4
		// |  Added on: and the date.
		detail.setText(item.getSelectionDisplayText() + "\nPage " + item.getPageDisplayNo() + "  |  Added on: "
				+ PDFNotebookActivity.changeTimeStampToDate(item.getSelectionCreationDate()));
	}

	public void refreshNoteList() {
		refreshList();
	}

	public void refreshNotesSearchList() {
		refreshSearchList();
	}

	public void searchNotes(String query) {
		search(query);
	}
}
