/*
 * Holds one parsed bookshelf reply. JSONParser.parseBookShelfResponse sets the sync anchor, the
 * total records and the deleted ids. Then, for each book, it adds the item and its id and adds one
 * to totalCount, while parseJsonBook appends that book's category mappings and additional info
 * into this same object. Every list getter creates an empty list on first use, so the parser can
 * add to it without null checks.
 */
package com.zendanor.ioffline.sdk.webservice.parser;

import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.CategoryToBookMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response for the BookShelf API.
 */
public class BookShelfResponse implements Serializable {

	private static final long serialVersionUID = 6126290762099399346L;
	/**
	 * Set only when the reply has a timeStamp key; it stays null otherwise.
	 */
	private String syncAnchor;
	/** The book item list. */
	private List<BookItem> bookItemList;
	/** Additional info for book item. */
	private List<AdditionalInfoItem> additionalInfoList;
	/** Category to book mapping list. */
	private List<CategoryToBookMapping> categoryToBookMappingList;

	/** The total count. */
	private int totalCount = 0;
	/**
	 * Filled in step with bookItemList, so index i holds the id of book i.
	 */
	private List<String> bookIdList;
	/**
	 * The server-reported total from totalRecords, or -1 if that key holds no integer; unlike
	 * totalCount, it is not counted from the parsed books.
	 */
	private int totalRecords = 0;
	private List<String> deletedBookId;

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * A list passed to setBookItemList is returned as it is; only null is replaced.
	 */
	public List<BookItem> getBookItemList() {
		if (bookItemList == null)
			bookItemList = new ArrayList<BookItem>();
		return bookItemList;
	}

	public void setBookItemList(List<BookItem> bookItemList) {
		this.bookItemList = bookItemList;
	}

	public List<AdditionalInfoItem> getAdditionalInfoList() {
		if (additionalInfoList == null)
			additionalInfoList = new ArrayList<AdditionalInfoItem>();
		return additionalInfoList;
	}

	public void setAdditionalInfoList(
			List<AdditionalInfoItem> additionalInfoList) {
		this.additionalInfoList = additionalInfoList;
	}

	public List<CategoryToBookMapping> getCategoryToBookMappingList() {
		if (categoryToBookMappingList == null) {
			categoryToBookMappingList = new ArrayList<CategoryToBookMapping>();
		}
		return categoryToBookMappingList;
	}

	public void setCategoryToBookMappingList(
			List<CategoryToBookMapping> categoryToBookMappingList) {
		this.categoryToBookMappingList = categoryToBookMappingList;
	}

	public List<String> getBookIdList() {
		if (bookIdList == null) {
			bookIdList = new ArrayList<String>();
		}
		return bookIdList;
	}

	public void setBookIdList(List<String> bookIdList) {
		this.bookIdList = bookIdList;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	/**
	 * Method to set deleted book list
	 * 
	 * @param deletedBooks
	 *            ids of the deleted books
	 */
	public void setDeletedBookList(List<String> deletedBooks) {
		// A null stored here is replaced by a new empty list on the next getDeletedBookList call.
		this.deletedBookId = deletedBooks;

	}

	/**
	 * Method to get deleted book list
	 * 
	 * @return ids of the deleted books, never null
	 */
	public List<String> getDeletedBookList() {
		if (deletedBookId == null) {
			deletedBookId = new ArrayList<String>();
		}
		return deletedBookId;
	}

}
