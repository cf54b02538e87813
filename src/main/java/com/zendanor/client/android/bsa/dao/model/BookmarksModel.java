/*
 * Plain holder for one bookmark: page number, book id, opf id and read percentage as strings, plus
 * a numeric row id.
 */
package com.zendanor.client.android.bsa.dao.model;

public class BookmarksModel {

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
	public void setBookId(String bookid) {
		this.bookid = bookid;
	}
	public String getOpfId() {
		return opfid;
	}
	public void setOpfId(String opfid) {
		this.opfid = opfid;
	}
	public String getPercentage() {
		return percentage;
	}
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	private String pageno, bookid, opfid;
	private String percentage;
	private long mColoumId;
	
	/**
	 * Renders a bookmark as its page number alone, so it returns null before setPageno is called.
	 */
	public String toString()
	{
		return pageno;
	}
}
