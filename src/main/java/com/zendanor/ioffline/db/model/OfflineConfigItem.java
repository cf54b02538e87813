/*
 * Serializable value object that pairs an account and a book with two int flags, one for
 * presentations and one for image downloads. It also carries int codes for flag values and request
 * types.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

public class OfflineConfigItem implements Serializable {
	
	private static final long serialVersionUID = -7409941897497005995L;
	/**
	 * 0 and 1 share the int type of the two flag fields; an instance from the no-arg constructor
	 * has both flags at 0, the TYPE_DISABLE value.
	 */
	public static final int TYPE_DISABLE = 0;
	public static final int TYPE_ENABLE = 1;
	/**
	 * Request codes 1 to 4. REQTYPE_INSERT and TYPE_ENABLE are both 1, so the two sets can't be
	 * told apart by value alone.
	 */
	public static final int REQTYPE_INSERT = 1;
	public static final int REQTYPE_UPDATE = 2;
	public static final int REQTYPE_DELETE = 3;
	public static final int REQTYPE_DELETE_ALL = 4;
	
	private String accountId;
	private String bookId;
	private int presentationEnabled;
	private int imageDownloadEnabled;
	
	public OfflineConfigItem() {}
	
	public OfflineConfigItem(String accountId, String bookId, int presentationEnabled, int imageDownloadEnabled) {
		
		this.accountId = accountId;
		this.bookId = bookId;
		this.presentationEnabled = presentationEnabled;
		this.imageDownloadEnabled = imageDownloadEnabled;
	}
	
	/**
	 * @return the accountId
	 */
	public String getAccountId() {
		return accountId;
	}
	
	/**
	 * @param accountId the accountId to set
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	/**
	 * @return the bookId
	 */
	public String getBookId() {
		return bookId;
	}
	
	/**
	 * @param bookId the bookId to set
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	/**
	 * @return the presentationEnabled
	 */
	public int getPresentationEnabled() {
		return presentationEnabled;
	}
	
	/**
	 * @param presentationEnabled the presentationEnabled to set
	 */
	public void setPresentationEnabled(int presentationEnabled) {
		this.presentationEnabled = presentationEnabled;
	}
	
	/**
	 * @return the imageDownloadEnabled
	 */
	public int getImageDownloadEnabled() {
		return imageDownloadEnabled;
	}
	
	/**
	 * @param imageDownloadEnabled the imageDownloadEnabled to set
	 */
	public void setImageDownloadEnabled(int imageDownloadEnabled) {
		this.imageDownloadEnabled = imageDownloadEnabled;
	}
	
	@Override
	public String toString() { 
		
		// getClass().hashCode() is the same for every instance, so only the account and the book
		// tell items apart. A missing field prints as null, as in "<hash> null book9".
		return Integer.toString(this.getClass().hashCode()) + " " + this.getAccountId() + " " + this.getBookId();
	}
	
}
