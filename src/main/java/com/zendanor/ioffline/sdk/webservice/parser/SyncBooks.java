/*
 * Holds a sync reply's books, a sync anchor and a count; the book list is created empty on first
 * get, and totalCount starts at 0 and changes only through setTotalCount, never from the list
 * size.
 */
package com.zendanor.ioffline.sdk.webservice.parser;

import com.zendanor.ioffline.db.model.BookItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response of server during sync .
 */
public class SyncBooks implements Serializable {

	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	private List<BookItem> mBookList;
	private String syncAnchor;
	private int totalCount;

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

	/**
	 * A null set through setBooklist is replaced here by a new empty list.
	 */
	public List<BookItem> getBooklist() {
		if (mBookList == null) {
			mBookList = new ArrayList<BookItem>();
		}
		return mBookList;
	}

	public void setBooklist(List<BookItem> list) {
		this.mBookList = list;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
