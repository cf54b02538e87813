/*
 * Mutable holder for one image entry, with its book, chapter and image ids, its title and
 * description, a URI, a path, a download date, and two int codes.
 */
package com.zendanor.epub.vo;

/**
 * One image of a book's image shelf, as parsed from the book and stored in the imageshelf table.
 */
public class ImageShelfVO {

	private String bookId;
	private String chapterId;
	private String imageId;
	private String title;
	private String description;
	/**
	 * The URI and the path are independent strings; nothing here derives one from the other.
	 */
	private String imageUri;
	private String path;
	/**
	 * Kept as text; the format is whatever the caller supplies.
	 */
	private String downloadedDate;
	/**
	 * An int code whose values are defined by the code that fills the table.
	 */
	private int mediaType;
	/**
	 * Starts at 0 until a caller sets it.
	 */
	private int downloadStatus;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownloadedDate() {
		return downloadedDate;
	}

	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
