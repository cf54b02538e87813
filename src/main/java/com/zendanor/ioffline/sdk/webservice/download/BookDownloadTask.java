/*
 * Wraps one book for the download queue with an interrupt flag and an optional cover ad, and reads
 * the cover URLs and ID from the book.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.view.CoverAd;

public class BookDownloadTask {

    private BookItem mBookItem;
    private  boolean isDownloadInterrupt;
    private CoverAd mCoverAd;

    public boolean isDownloadInterrupt() {
        return isDownloadInterrupt;
    }

    public void setDownloadInterrupt(boolean downloadInterrupt) {
        isDownloadInterrupt = downloadInterrupt;
    }

    public void setmCoverAd(CoverAd mCoverAd) {
        this.mCoverAd = mCoverAd;
    }

    public CoverAd getmCoverAd() {
        return mCoverAd;
    }

    public BookDownloadTask(BookItem aBook) {
        mBookItem = aBook;
    }

    public BookItem getmBookItem() {
        return mBookItem;
    }

    public String getCoverArtUrl(){
        return  mBookItem.getCoverArtUrl();
    }
    public String getMediumCoverArtUrl(){
        return  mBookItem.getMediumCoverArtUrl();
    }

    /**
     * Replacing the book changes the ID behind hashCode; a task inside a hash-based collection is
     * then filed under its old hash.
     */
    public void setmBookItem(BookItem mBookItem) {
        this.mBookItem = mBookItem;
    }

    public String getBookId() {
        return mBookItem.getBookId();
    }

    /**
     * Hash and equality both come from the book ID, so two tasks for the same book match in lists,
     * sets and maps. A null book or null ID makes both throw.
     */
    @Override
    public int hashCode() {
        return getBookId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof BookDownloadTask)
                && getBookId().equals(((BookDownloadTask) o).getBookId());
    }

}
