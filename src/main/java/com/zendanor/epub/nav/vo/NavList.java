/*
 * Value object for a navList: an id and clazz string plus lists of labels, info entries and
 * targets. Each list getter creates its list on first call and returns the live instance, so
 * callers add items through the getter and never receive null.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for navList complex type.
 */

public class NavList implements Serializable {

	protected List<NavLabel> navLabel;
	protected List<NavInfo> navInfo;
	protected List<NavTarget> navTarget;
	protected String id;
	protected String clazz;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	/**
	 * Never returns null, because a missing list is created and kept in the field before it is
	 * returned.
	 */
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

	public List<NavTarget> getNavTarget() {
		if (navTarget == null) {
			navTarget = new ArrayList<NavTarget>();
		}
		return this.navTarget;
	}

}
