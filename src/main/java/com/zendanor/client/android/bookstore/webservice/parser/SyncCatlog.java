/*
 * Serializable holder for catalog sync results: a list of CatalogItem objects, a total count and a
 * sync anchor string.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncCatlog implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<CatalogItem> booklist;
    private int totalCount;
    private String syncAnchor;

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

	/**
	 * Creates and stores an empty list when none is set, so callers can add to the returned list
	 * and never get null.
	 */
	public List<CatalogItem> getBooklist() {
		if(booklist == null) {
			booklist = new ArrayList<CatalogItem>();
		}
		return booklist;
	}

	public void setBooklist(List<CatalogItem> booklist) {
		this.booklist = booklist;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
