/*
 * Serializable holder for bookshelf results: a list of ShelfItem objects, a total count, a sync
 * anchor string and a list of book id strings. Both list getters create an empty list on first
 * use, so they never return null.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mybookshelf implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ShelfItem> booklist;
    private int totalCount;
    private String syncAnchor;
    private List<String> bookIdList;


    public String getSyncAnchor() {
        return syncAnchor;
    }

    public void setSyncAnchor(String syncAnchor) {
        this.syncAnchor = syncAnchor;
    }

    /**
     * Returns the stored list itself, so items added to it stay in this object. If null is set
     * later, the next call creates a fresh empty list.
     */
    public List<ShelfItem> getBooklist() {
        if (booklist == null) {
            booklist = new ArrayList<ShelfItem>();
        }
        return booklist;
    }

    public void setBooklist(List<ShelfItem> booklist) {
        this.booklist = booklist;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Same lazy creation as getBooklist, for the id list.
     */
    public List<String> getBookIdList() {
        if (bookIdList == null) {
            bookIdList = new ArrayList<String>();
        }
        return bookIdList;
    }

    public void setBookIdList(List<String> bookIdList) {
        this.bookIdList = bookIdList;
    }


}
