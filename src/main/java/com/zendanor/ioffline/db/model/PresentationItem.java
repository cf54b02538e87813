/*
 * Serializable holder for a presentation's local id, server id, name, state, deleted flag, image
 * count, dates and local flag.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

/**
 * A presentation made from images taken out of books, kept locally and synced with the server.
 */
public class PresentationItem implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Has a setter but no getter here.
	 */
	private int id;
	private String presentationId;
	private String presentationName;
	private int serverId;
	private int state;
	/**
	 * An int, not a boolean, so callers decide which values mean deleted.
	 */
	private int deleted;
	/**
	 * A stored number; nothing here counts actual images.
	 */
	private int noOfImages;
	/**
	 * Dates are kept as text in whatever format callers supply.
	 */
	private String createdDate;
	private String lastUpdated;
	/**
	 * Has a setter only.
	 */
	private boolean local;

	public PresentationItem() {
	}

	public void setId(int id) {
		this.id = id;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getNoOfImages() {
		return noOfImages;
	}

	public void setNoOfImages(int noOfImages) {
		this.noOfImages = noOfImages;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}
}
