/*
 * Value object for a page list: id and clazz strings plus label, info and page target lists. Each
 * list is created on the first call to its getter and returned live, so callers fill it by adding
 * to the returned list and never get null.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for pageList complex type.
 */

public class PageList implements Serializable {

	protected List<NavLabel> navLabel;
	protected List<NavInfo> navInfo;
	protected List<PageTarget> pageTarget;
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
	 * Creates the list and stores it in pageTarget before returning it, so later calls see the
	 * same contents.
	 */
	public List<PageTarget> getPageTarget() {
		if (pageTarget == null) {
			pageTarget = new ArrayList<PageTarget>();
		}
		return this.pageTarget;
	}

}
