/*
 * Wraps the title of an advanced TOC document as a single AdvText, which is null until set.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

public class AdvNCXDocTitle
{

	private AdvText advText;

	public AdvText getAdvText() {
		return advText;
	}

	public void setAdvText(AdvText advText) {
		this.advText = advText;
	}

}
