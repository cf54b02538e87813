/*
 * Notes tab: like the highlights tab but with selection type 2, the note request codes and the
 * "noteDelete" event, and it shows the note text instead of the highlighted text.
 */
package com.zendanor.ioffline.epubreader.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionHandler;
import com.zendanor.ioffline.epubreader.activity.NotesFragment;

/**
 * Notes tab of the EPUB notebook: the note text with its chapter and date.
 */
public class NotesAdapter extends EpubSelectionAdapter {

	public NotesAdapter(Context context, String bookId) {
		super(context, bookId, NotesFragment.getHeaderFooterView(), 2,
				EpubSelectionHandler.REQUEST_INIT_NOTE, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES,
				EpubSelectionHandler.REQUEST_TYPE_SEARCH_NOTE, EpubSelectionHandler.REQUEST_TYPE_DELETE_NOTE,
				"noteDelete");
	}

	@Override
	protected void bindRow(EpubSelectionItem item, TextView title, TextView detail) {
		// The detail line is built by HighlightAdapter.chapterLine, so both tabs show chapter and
		// date the same way.
		title.setText(item.getSelectionNotes());
		detail.setText(HighlightAdapter.chapterLine(item));
	}

	public void refreshNoteList() {
		refreshList();
	}

	public void refershNoteColorList() {
		refreshColorList();
	}

	public void refreshNotesSearchList() {
		refreshSearchList();
	}

	public void searchNotes(String query) {
		search(query);
	}
}
