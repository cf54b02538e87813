/*
 * Declares loading, filtering, searching, removing and syncing of a book's EpubSelectionItem
 * records; load, search and sync calls select their kind by an integer type.
 */
package com.zendanor.ioffline.epubreader.activity;

import com.zendanor.ioffline.db.model.EpubSelectionItem;

import java.util.List;

public interface EpubSelectionCall {
	
	public void init (String bookId, int loadType);
	public void filterEpubSlectionItems(String searchText);
	public void initForBookmarks(String bookId);
	public boolean removeEpubSelection(List<EpubSelectionItem> EpubSelectionItems , int selectionId);
	public void searchEpubSlectionItem(int loadtype, String searchString);
	public List<EpubSelectionItem> syncEpubSelecttionItem(int loadtype);

}
