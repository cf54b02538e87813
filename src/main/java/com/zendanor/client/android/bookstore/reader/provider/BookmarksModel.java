/*
 * Plain holder for one bookmark row, filled by BookmarksDAO.cursorToBookmark; all text fields
 * start as null.
 */
package com.zendanor.client.android.bookstore.reader.provider;

/*
 * Bookmark Model
 */
public class BookmarksModel {

	private String pageno = null;
	/**
	 * Row _id from the database; it stays 0 until set, and deleteComment deletes by this value.
	 */
	private long mColoumId;
	private String bookid = null;
	private String opfid = null;
	private String percentage = null;

	public String getPageno() {
		return pageno;
	}

	public long getmColoumId() {
		return mColoumId;
	}

	public void setmColoumId(long mColoumId) {
		this.mColoumId = mColoumId;
	}

	public void setPageno(String pageno) {
		this.pageno = pageno;
	}

	public String getBookId() {
		return bookid;
	}

	public void setBookId(String _bookid) {
		this.bookid = _bookid;
	}

	public String getOpfId() {
		return opfid;
	}

	public void setOpfId(String _opfid) {
		this.opfid = _opfid;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String _percentage) {
		this.percentage = _percentage;
	}

	/**
	 * Returns the page number text, so the model prints as null when no page is set.
	 */
	@Override
	public String toString() {
		return pageno;
	}

} // BookmarksModel class
