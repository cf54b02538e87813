package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

/**
 * Declares the callbacks a download reports through (start, progress, finish, error and lack of
 * file space), along with distinct integer status codes 1 to 8 that implementers can compare with
 * the int arguments.
 */
public interface BookFileDownloadListner {
	public static final int RETRIEVING_URL = 1;
	public static final int DOWNLOADING_FILE = 2;
	public static final int BOOK_ALREADY_DOWNLOADING_QUEUE = 3;
	public static final int BOOK_ALREADY_DOWNLOADED = 4;
	public static final int BOOK_ADDED_IN_QUEUE = 5;
	public static final int IMAGE_DOWNLOADING = 6;
	public static final int IMAGE_DOWNLOADED = 7;
	public static final int EXCEPTION_OCCURED=8;

	public void onProgressupdate(int status,long downloadBit, String Id);

	public void onBookDownloadStart(int status, long fileSizeInBytes, String bookId);

	public void onBookDownloadFinished(int codeSTatus, int fileDownloadStatus, String bookId);

	/**
	 * Unlike the other callbacks, this one receives the whole ShelfItem rather than an id.
	 */
	public void fileSpaceNotAvailbale(int code, ShelfItem shelfItem);

	public void onBookDownloadError(String bookId, String message);
}
