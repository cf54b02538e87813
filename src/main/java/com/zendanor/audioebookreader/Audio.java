/*
 * Mutable holder for one track's details, its playback position and its bookmark state; author has
 * only a getter and bookmark only a setter, so neither can be set and read back through accessors
 * here.
 */
package com.zendanor.audioebookreader;

/**
 * One track of an audio book, as read from the AudioMetaData table and stored as JSON by
 * StorageUtil.
 */
public class Audio {

    private int id;
    /**
     * The track's place in the book's order, set by whoever loads the table.
     */
    private int orderNumber;
    private String title;
    private String author;
    private String filePath;
    /**
     * Kept as text, unlike currentDuration, which is a long count of milliseconds.
     */
    private String duration;
    /**
     * Percentage of the track played, 0 to 100.
     */
    private float progress;
    /**
     * Position reached in the track, in milliseconds.
     */
    private long currentDuration;
    private boolean bookmark;
    /**
     * Stored as the string callers supply; nothing here parses or formats it.
     */
    private String bookmarkDateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public String getBookmarkDateTime() {
        return bookmarkDateTime;
    }

    public void setBookmarkDateTime(String bookmarkDateTime) {
        this.bookmarkDateTime = bookmarkDateTime;
    }
}
