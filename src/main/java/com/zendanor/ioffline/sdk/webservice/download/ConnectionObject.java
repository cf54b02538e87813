/*
 * Carries the result of download setup: the connection, the local file positioned for writing, the
 * expected total size, the resume offset, and error text that is null on success.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class ConnectionObject {

	private HttpURLConnection connection;
	private RandomAccessFile mRemainingfile;
	private long mFileLength;
	private long mDownloadSize;
	private String errorCode = null;

	public ConnectionObject(HttpURLConnection urlConnection,
			RandomAccessFile remainingFile, long totalLength,
			long downloadedFileLength) {
		connection = urlConnection;
		mRemainingfile = remainingFile;
		mFileLength = totalLength;
		mDownloadSize = downloadedFileLength;
	}

	public HttpURLConnection getUrlConnection() {

		return connection;
	}

	public RandomAccessFile getRemainingFile() {
		return mRemainingfile;
	}

	public long getRemainingFileLength() {
		return mFileLength;
	}

	/**
	 * Returns the resume offset passed to the constructor.
	 */
	public long getFileSizeRemaining() {
		return mDownloadSize;
	}

	public void setErrorCode(String _errorCode) {
		this.errorCode = _errorCode;
	}

	public String getErrorCode() {
		return this.errorCode;
	}

}
