/*
 * A Handler that gathers a book's stored highlights per chapter. The constructor takes the
 * EPUBManager from the view's client, an EpubController from DBControllerFactory and that
 * manager's book item, so the client must already be set. setEpubHighlightList stores the current
 * chapter's highlights in mHashMap under its opf id. handleMessage has a LOAD_RANGY case that does
 * nothing before passing the message on to Handler.
 */
package com.zendanor.ioffline.commons.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.dbcontroller.EpubController;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotesHighlightsHandler extends Handler {

	private CustomWebView mCustomWebView;

	private EPUBManager mEpubManager;

	private Context mContext;

	private EpubController mEpubDBController;

	private BookItem mBookItem;

	public static final int CREATE_HIGHLIGHT = 0;

	public static final int UPDATE_HIGHLIGHT = 1;

	public static final int LOAD_RANGY = 2;

	
	String chapterId = null;

	private HashMap<String, List<EpubSelectionItem>> mHashMap;
	NotesHighlightsHandler(CustomWebView customWebView, Context context) {
		mContext = context;
		mCustomWebView = customWebView;
		mEpubManager = mCustomWebView.client.getEPUBManager();
		mEpubDBController = (EpubController) DBControllerFactory
				.getDBController(0, mContext);
		mBookItem = mEpubManager.getShelfItem();
	}

	/**
	 * The JSON argument is not read. Nothing happens until mHashMap is non-null, and each call
	 * replaces the entry for the current opf id.
	 */
	public void setEpubHighlightList(String jSON) {

		if (mHashMap != null) {

			mHashMap.put(mEpubManager.getOpfId(),
					calculateAllHighlightsForChapter(mEpubManager.getOpfId()));
		}
	}

	/**
	 * Loads every selection of the book from the database and keeps, in database order, those
	 * whose opf id equals the given one; if none match, the list is empty.
	 */
	private List<EpubSelectionItem> calculateAllHighlightsForChapter(
			String opfId) {

		List<EpubSelectionItem> highlights = mEpubDBController
				.getAllEpubSelectionsForBook(mBookItem.getBookId());
		List<EpubSelectionItem> chapterHighlights = new ArrayList<EpubSelectionItem>();
		for (int count = 0; count < highlights.size(); count++) {
			EpubSelectionItem item = highlights.get(count);
			if (item.getOpfId().equals(opfId)) {
				chapterHighlights.add(item);
			}
		}

		return chapterHighlights;

	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case LOAD_RANGY:

			break;

		}
		super.handleMessage(msg);

	}

}
