/*
 * Immutable description of one image download, read by DownloadImageQueue, where type 1 selects
 * the thumb slot and any other value the medium one.
 */
package com.zendanor.client.android.bookstore.webservice.download;

/**
 * A cover image to download for a book: the book id, the image type and the image url.
 */
public class ImageDownloadTask {

	private String bookId;
	private int type;
	private String url;

	public ImageDownloadTask(String bookId, int type, String url) {
		this.bookId = bookId;
		this.type = type;
		this.url = url;
	}

	public String getBookId() {
		return bookId;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
