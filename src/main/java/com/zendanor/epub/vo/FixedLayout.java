package com.zendanor.epub.vo;

/**
 * Plain flag holder; not Serializable, unlike the other value objects here.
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
