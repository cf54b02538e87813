/*
 * Callback contract for book downloads: status codes from the listed constants, plus start,
 * progress, error and finish events, each carrying the book ID. The finish total is an int, while
 * the start total is a long.
 */
package com.zendanor.ioffline.sdk.listener;

public interface FileDownloadListner {
    public static int RETRIEVING_URL=1;
    public static int DOWNLOADING_FILE=2;
    public static int BOOK_ALREADY_DOWNLOADING_QUEUE=3;
    public static int BOOK_ALREADY_DOWNLOADED=4;
    public static int BOOK_ADDED_IN_QUEUE=5;
    public static int IMAGE_DOWNLOADING=6;
    public static int IMAGE_DOWNLOADED=7;
    public static int EXCEPTION_OCCURED=8;
    public void onProgressupdate(int status, long progressvalue, String bookid);
    public void onBookDownloadError(String error, String bookid);
    public void onBookDownloadStart(int type,long totalLength, String bookid);
    public void onBookDownloadFinished(int resultCode,int totalLength, String bookid);

}
