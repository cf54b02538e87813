/*
 * Value holder with setters only: a book id string plus the last page number, a font type name and
 * a font size.
 */
package com.zendanor.client.android.bookstore.reader.provider;

/**
 * Reading settings of one book (last page, font type and size), as kept in the booksettings table.
 */
public class BookSettingModel {

	private String bookid;
	private int lastpage;
	private String fonttype;
	private int fontsize;

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setLastpage(int lastpage) {
		this.lastpage = lastpage;
	}

	public void setFonttype(String fonttype) {
		this.fonttype = fonttype;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}
}
