/*
 * Carries the result of preparing a resumable download: the open connection, the RandomAccessFile
 * positioned for writing, the full expected size, the bytes already on disk, and an error string
 * that stays null on success.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class ConnectionObject {
    private HttpURLConnection connection;
    private RandomAccessFile mRemainingfile;
    private long mFileLength;
    private long mDownloadSize;
    private String errorCode = null;

    public ConnectionObject(HttpURLConnection connection,
            RandomAccessFile remainingFile, long fileLength, long downloadSize) {
        this.connection = connection;
        this.mRemainingfile = remainingFile;
        this.mFileLength = fileLength;
        this.mDownloadSize = downloadSize;

    }
    public HttpURLConnection getUrlConnection() {
        return connection;
    }

    public RandomAccessFile getRemainingFile() {
        return mRemainingfile;
    }
    /**
     * Returns fileLength, the total expected size, which is the remaining bytes plus those already
     * saved.
     */
    public long getRemainingFileLength() {
        return mFileLength;
    }

    /**
     * Returns downloadSize, the number of bytes already on disk when the connection was prepared.
     */
    public long getFileSizeRemaining() {
        return mDownloadSize;
    }


    public void setErrorCode(String strErrorCode)
    {
        errorCode = strErrorCode;
    }
    public String getErrorCode()
    {
        return errorCode;
    }



}
