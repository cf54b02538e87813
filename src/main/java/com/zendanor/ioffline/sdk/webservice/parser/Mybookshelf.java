/*
 * Holds a sync reply's books, their ids, a sync anchor and a count; both lists are created empty
 * on first get, and totalCount is only what setTotalCount stored, not the list size.
 */
package com.zendanor.ioffline.sdk.webservice.parser;

import com.zendanor.ioffline.db.model.BookItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response of server during sync.
 */
public class Mybookshelf implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<BookItem> mBooklist;
	private List<String> bookIdList;
	private String syncAnchor;
	private int totalCount;

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

	public List<BookItem> getBooklist() {
		if (mBooklist == null) {
			mBooklist = new ArrayList<BookItem>();
		}
		return mBooklist;
	}

	public void setBooklist(List<BookItem> list) {
		this.mBooklist = list;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Kept separately from the book list, so keeping it matched to the books is up to whoever
	 * fills both.
	 */
	public List<String> getBookIdList() {
		if (bookIdList == null)
			bookIdList = new ArrayList<String>();
		return bookIdList;
	}

	public void setBookIdList(List<String> bookIdList) {
		this.bookIdList = bookIdList;
	}
}
