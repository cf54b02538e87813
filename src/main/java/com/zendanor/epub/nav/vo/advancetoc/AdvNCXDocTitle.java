/*
 * Holds the document title's text as one AdvText, null until set.
 */
package com.zendanor.epub.nav.vo.advancetoc;

public class AdvNCXDocTitle {


	private AdvText advText;

	public AdvText getAdvText() {
		return advText;
	}

	public void setAdvText(AdvText advText) {
		this.advText = advText;
	}
}
