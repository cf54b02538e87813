package com.zendanor.ioffline.parser.epub.vo;

/**
 * Holds one flag; unlike the other value types it is not Serializable.
 */
public class FixedLayout {

	private boolean fixedLayout;

	public boolean isFixedLayout() {
		return fixedLayout;
	}

	public void setFixedLayout(boolean fixedLayout) {
		this.fixedLayout = fixedLayout;
	}
	
}
