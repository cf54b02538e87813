/*
 * Holds one table-of-contents entry: an id plus an image path and title for a left page and,
 * optionally, a right page. Epub3TOCAdapter draws both images side by side when the right path is
 * non-null; no value is checked here.
 */
package com.zendanor.ioffline.commons.view.web;

public class Epub3TOCItem {

	private int id;
	private String leftImagePath;
	private String leftTitle;
	private String rightImagePath;
	private String rightTitle;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLeftImagePath() {
		return leftImagePath;
	}
	public void setLeftImagePath(String leftImagePath) {
		this.leftImagePath = leftImagePath;
	}
	public String getLeftTitle() {
		return leftTitle;
	}
	public void setLeftTitle(String leftTitle) {
		this.leftTitle = leftTitle;
	}
	public String getRightImagePath() {
		return rightImagePath;
	}
	public void setRightImagePath(String rightImagePath) {
		this.rightImagePath = rightImagePath;
	}
	public String getRightTitle() {
		return rightTitle;
	}
	public void setRightTitle(String rightTitle) {
		this.rightTitle = rightTitle;
	}
}
