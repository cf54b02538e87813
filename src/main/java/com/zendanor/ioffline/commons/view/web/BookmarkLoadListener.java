package com.zendanor.ioffline.commons.view.web;

import com.zendanor.ioffline.db.model.EpubSelectionItem;

/**
 * This Interface CallBack triggered each time the epub page loaded
 */
public interface BookmarkLoadListener {
	void onStartPageLoad(String bookId, String URL);

	/**
	 * The float arguments are the bookmark position inside the page that has just loaded.
	 */
	void onLoadPageFinished(String id, String itemId,float bookmarkPosX,float bookPosY);

	void addNewBookmark(String id, EpubSelectionItem bookmarkItem);
	
	void removeBookmark(String id, EpubSelectionItem bookmarkItem);
	
	/**
	 * This overload has no id parameter, so the implementation must find the book from the item.
	 */
	void removeBookmark(EpubSelectionItem bookmarkItem);
}
