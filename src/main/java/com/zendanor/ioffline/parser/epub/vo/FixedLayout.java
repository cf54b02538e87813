/*
 * Serializable holder for one flag that says whether the book uses fixed layout; it is false until
 * set.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

public class FixedLayout implements Serializable {

	private boolean fixedLayout;

	public boolean isFixedLayout() {
		return fixedLayout;
	}

	public void setFixedLayout(boolean fixedLayout) {
		this.fixedLayout = fixedLayout;
	}
	
}
