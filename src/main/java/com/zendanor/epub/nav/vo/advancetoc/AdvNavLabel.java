/*
 * Wraps the AdvText of a nav point label; AdvNavPoint.toString reads its title.
 */
package com.zendanor.epub.nav.vo.advancetoc;

public class AdvNavLabel {

	private AdvText text;

	public AdvText getText() {
		return text;
	}

	public void setText(AdvText text) {
		this.text = text;
	}
}
