/*
 * Serializable holder for one image in a presentation. It carries the presentation's id, name and
 * server id, the image's status, index, name and URLs, and the source book, author and chapter. id
 * has a setter only, so it cannot be read back through this class.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

/**
 * One image of a presentation, with the book and chapter it was taken from.
 */
public class ImagePresentationItem implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Settable but not readable here.
	 */
	private int id;
	private String imageId;
	private String presentationId;
	private String presentationName;
	/**
	 * A separate int from presentationId, which is a string; the two are set independently.
	 */
	private int serverId;
	/**
	 * An int code whose values are defined by the code that sets it.
	 */
	private int status;
	/**
	 * Set by callers; nothing here keeps indexes unique or in sequence.
	 */
	private int imageIndex;
	private String imageName;
	/**
	 * The local and remote URLs are independent strings; nothing here derives one from the other.
	 */
	private String localImageURL;
	private String remoteImageURL;
	private String bookId;
	private String bookName;
	private String authorName;
	private String chapterName;
	private String description;
	/**
	 * Stored as the given string, without any path handling.
	 */
	private String opfPath;

	/**
	 * Every field starts null or 0 until a setter runs.
	 */
	public ImagePresentationItem() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getPresentationId() {
		return presentationId;
	}

	public void setPresentationId(String presentationId) {
		this.presentationId = presentationId;
	}

	public String getPresentationName() {
		return presentationName;
	}

	public void setPresentationName(String presentationName) {
		this.presentationName = presentationName;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getLocalImageURL() {
		return localImageURL;
	}

	public void setLocalImageURL(String localImageURL) {
		this.localImageURL = localImageURL;
	}

	public String getRemoteImageURL() {
		return remoteImageURL;
	}

	public void setRemoteImageURL(String remoteImageURL) {
		this.remoteImageURL = remoteImageURL;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOpfPath() {
		return opfPath;
	}

	public void setOpfPath(String opfPath) {
		this.opfPath = opfPath;
	}
}
