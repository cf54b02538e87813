/*
 * Turns integer status codes posted from a worker thread into adapter refreshes on the thread
 * whose Looper this handler was built on. EpubSelectionThread first sends ONSTART_REQUEST and
 * then, after its database work, one request code. handleMessage casts the one stored adapter to
 * the type that code belongs to and calls its refresh method. Init codes only refresh, while
 * search, filter and delete codes also call notifyDataSetChanged. A handler must be paired with an
 * adapter whose type matches the codes it will receive, for example a HighlightAdapter for codes
 * 0, 2, 3 and 9.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.zendanor.ioffline.epubreader.adapter.BookmarksAdapter;
import com.zendanor.ioffline.epubreader.adapter.HighlightAdapter;
import com.zendanor.ioffline.epubreader.adapter.NotesAdapter;
import com.zendanor.ioffline.main.pdf.adapter.PDFBookmarksfragAdapter;
import com.zendanor.ioffline.main.pdf.adapter.PDFHighlightsAdapter;
import com.zendanor.ioffline.main.pdf.adapter.PDFNotesAdapter;
import com.zendanor.ioffline.main.view.TransparentDialog;

/**
 * Uses the implicit no-argument Handler constructor, so it binds to the Looper of the thread that
 * creates it; creating it on the UI thread keeps the adapter calls on that thread.
 */
public class EpubSelectionHandler extends Handler {
	/**
	 * Codes 0 to 14 serve the EPUB lists and 15 to 22 the PDF lists, with no value 4 defined. Each
	 * value must stay distinct, because both EpubSelectionThread.run and handleMessage switch on
	 * them.
	 */
	public static final int REQUEST_INIT_HIGHLIGHT = 0;
	public static final int REQUEST_TYPE_SEARCH = 1;
	public static final int REQUEST_TYPE_FILTER_HIGHLIGHT = 2;
	public static final int REQUEST_TYPE_DELETE_HIGHLIGHT = 3;
	public static final int REQUEST_INIT_BOOKMARK = 5;
	public static final int REQUEST_INIT_NOTE = 6;
	/**
	 * Sent before every request's work, so it reaches handleMessage first; it changes nothing.
	 */
	public static final int ONSTART_REQUEST = 7;
	public static final int REQUEST_TYPE_FILTER_NOTES = 8;
	public static final int REQUEST_TYPE_SEARCH_HIGHLIGHT = 9;
	public static final int REQUEST_TYPE_SEARCH_NOTE = 10;
	// This is for bookmark list
	public static final int REQUEST_TYPE_SEARCH_BOOKMARK = 11;

	public static final int REQUEST_TYPE_DELETE_NOTE = 12;

	public static final int REQUEST_TYPE_DELETE_BOOKMARK = 13;

	public static final int REQUEST_TYPE_REMOVE_A_BOOKMARK = 14;

	public static final int REQUEST_INIT_PDF_HIGHLIGHT = 15;
	public static final int REQUEST_INIT_PDF_NOTE = 16;
	public static final int REQUEST_INIT_PDF_SEARCH_HIGHLIGHT = 17;
	public static final int REQUEST_INIT_PDF_SEARCH_NOTE = 18;
	public static final int REQUEST_TYPE_DELETE_PDF_HIGHLIGHT = 19;
	public static final int REQUEST_TYPE_DELETE_PDF_NOTE = 20;

	public static final int REQUEST_INIT_PDF_BOOKMARKS = 21;
	public static final int REQUEST_TYPE_DELETE_PDF_BOOKMARKS = 22;
	private Context mContext;
	private BaseAdapter mBaseAdapter;
	private TransparentDialog mDialog;

	/**
	 * The adapter is held for the handler's whole lifetime. Every case except REQUEST_INIT_NOTE
	 * casts it without a type check, so an adapter of another type throws ClassCastException when
	 * such a code arrives.
	 */
	public EpubSelectionHandler(BaseAdapter mBaseAdapter  , Context pContext) {
		this.mBaseAdapter = mBaseAdapter;
		this.mContext = pContext;
		mDialog = new TransparentDialog(mContext);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {

		case ONSTART_REQUEST:
			// Nothing to refresh when a request starts
			break;

		// Init codes refresh the list without calling notifyDataSetChanged; the search, filter and
		// delete cases below follow their refresh with a notify.
		case REQUEST_INIT_HIGHLIGHT:
		((HighlightAdapter) mBaseAdapter).refreshHighlightList();
		break;
		case REQUEST_TYPE_SEARCH:
		mBaseAdapter.notifyDataSetChanged();
		break;
		case REQUEST_TYPE_FILTER_HIGHLIGHT:
		((HighlightAdapter) mBaseAdapter).refreshHighlightColorList();
		mBaseAdapter.notifyDataSetChanged();
		break;

		case REQUEST_TYPE_DELETE_HIGHLIGHT:
		((HighlightAdapter) mBaseAdapter).refreshHighlightList();
		mBaseAdapter.notifyDataSetChanged();
		break;	
		case REQUEST_INIT_BOOKMARK:
		((BookmarksAdapter) mBaseAdapter).refreshBookmarkList();
		break;	
		case REQUEST_INIT_NOTE:
		// This is the only guarded case: with an adapter that is not a NotesAdapter, this code
		// does nothing instead of throwing.
		if(mBaseAdapter instanceof NotesAdapter){
			((NotesAdapter) mBaseAdapter).refreshNoteList();
		}
		break;	
		case REQUEST_TYPE_FILTER_NOTES:
		((NotesAdapter) mBaseAdapter).refershNoteColorList();
		mBaseAdapter.notifyDataSetChanged();
		break;	
		case REQUEST_TYPE_SEARCH_HIGHLIGHT:
		((HighlightAdapter) mBaseAdapter).refreshHighlightSearchList();
		mBaseAdapter.notifyDataSetChanged();
		break;	
		case REQUEST_TYPE_SEARCH_NOTE:
		((NotesAdapter) mBaseAdapter).refreshNotesSearchList();
		mBaseAdapter.notifyDataSetChanged();
		break;
		case REQUEST_TYPE_SEARCH_BOOKMARK: 
		((BookmarksAdapter) mBaseAdapter).refreshBookmarksSearchList();
		mBaseAdapter.notifyDataSetChanged();
		break;

		case REQUEST_TYPE_DELETE_NOTE:
		((NotesAdapter) mBaseAdapter).refreshNoteList();
		mBaseAdapter.notifyDataSetChanged();
		break;	

		case REQUEST_TYPE_DELETE_BOOKMARK:
		((BookmarksAdapter) mBaseAdapter).refreshBookmarkList();
		mBaseAdapter.notifyDataSetChanged();
		break;	

		case REQUEST_INIT_PDF_HIGHLIGHT:
		((PDFHighlightsAdapter) mBaseAdapter).refreshHighlightList();
		break;	
		case REQUEST_INIT_PDF_NOTE:
		System.out.println("PDFNotesAdapter : EpubSelectionHandler = REQUEST_INIT_PDF_NOTE ");
		((PDFNotesAdapter) mBaseAdapter).refreshNoteList();
		break;

		case REQUEST_INIT_PDF_SEARCH_HIGHLIGHT:
		((PDFHighlightsAdapter) mBaseAdapter).refreshHighlightSearchList();
		mBaseAdapter.notifyDataSetChanged();
		break;

		case REQUEST_INIT_PDF_SEARCH_NOTE:
		((PDFNotesAdapter) mBaseAdapter).refreshNotesSearchList();
		mBaseAdapter.notifyDataSetChanged();
		break;
		case REQUEST_TYPE_DELETE_PDF_HIGHLIGHT:
		((PDFHighlightsAdapter) mBaseAdapter).refreshHighlightList();
		mBaseAdapter.notifyDataSetChanged();

		break;	
		case REQUEST_TYPE_DELETE_PDF_NOTE:
		((PDFNotesAdapter) mBaseAdapter).refreshNoteList();
		mBaseAdapter.notifyDataSetChanged();
		break;	
		// PDF bookmark codes go to the fragment bookmarks adapter, not to the highlight or note
		// adapters.
		case REQUEST_INIT_PDF_BOOKMARKS:
			((PDFBookmarksfragAdapter) mBaseAdapter).refreshBookmarksFragList();
			break;	

		case REQUEST_TYPE_DELETE_PDF_BOOKMARKS:
			((PDFBookmarksfragAdapter) mBaseAdapter).refreshBookmarksFragList();
			mBaseAdapter.notifyDataSetChanged();
			break;	

		default:
			break;
		}




		super.handleMessage(msg);
	}


}
