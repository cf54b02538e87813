/*
 * Holds one boolean flag, false until setFixedLayout is called; EPub stores one instance of it.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * Plain flag holder.
 */
public class FixedLayout implements Serializable {
	
	private boolean fixedLayout;

	public boolean isFixedLayout() {
		return fixedLayout;
	}

	public void setFixedLayout(boolean fixedLayout) {
		this.fixedLayout = fixedLayout;
	}
	

}
