/*
 * Value object for a navMap: an id plus lists of info entries, labels and navigation points. The
 * list getters create each list on first access and return the live list, so items are added
 * through them rather than through setters.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavMap implements Serializable {

	protected String id;
	protected List<NavInfo> navInfo;
	protected List<NavLabel> navLabel;
	protected List<NavPoint> navPoint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<NavInfo> getNavInfo() {
		if (navInfo == null) {
			navInfo = new ArrayList<NavInfo>();
		}
		return this.navInfo;
	}

	public List<NavLabel> getNavLabel() {
		if (navLabel == null) {
			navLabel = new ArrayList<NavLabel>();
		}
		return this.navLabel;
	}

	/**
	 * Returns the same list object on every call once created, so changes are kept.
	 */
	public List<NavPoint> getNavPoint() {
		if (navPoint == null) {
			navPoint = new ArrayList<NavPoint>();
		}
		return this.navPoint;
	}
}
