/*
 * Shared base for the three PDF notebook tabs: it reuses the EPUB selection adapter and changes
 * only how deletions are reported.
 */
package com.zendanor.ioffline.main.pdf.adapter;

import android.content.Context;
import android.view.View;

import com.zendanor.ioffline.epubreader.activity.TabHeaderFooterView;
import com.zendanor.ioffline.epubreader.adapter.EpubSelectionAdapter;
import com.zendanor.ioffline.main.pdf.activty.PDFNotebookActivity;

/**
 * One book's PDF highlights, notes or bookmarks for a notebook tab: the EPUB notebook's list with no
 * colour filter, and the PDF notebook's delete event.
 */
abstract class PDFSelectionAdapter extends EpubSelectionAdapter {

	PDFSelectionAdapter(Context context, String bookId, TabHeaderFooterView headerFooterView,
			int selectionType, int initRequest, int searchRequest, int deleteRequest, String deleteEvent) {
		// Every PDF tab passes -1 as the sixth argument, between its init and search requests.
		super(context, bookId, headerFooterView, selectionType, initRequest, -1, searchRequest, deleteRequest,
				deleteEvent);
	}

	@Override
	protected void reportDelete(String deleteEvent, int count, View v) {
		// Deletions are counted through the PDF notebook's static stat event with the event name
		// and count; the view argument is not used.
		PDFNotebookActivity.createAnnotationDeleteStatEvent(deleteEvent, count);
	}
}
