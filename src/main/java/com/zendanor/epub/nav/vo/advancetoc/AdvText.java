/*
 * Holds one title string; the field and accessors are spelled tilte.
 */
package com.zendanor.epub.nav.vo.advancetoc;

public class AdvText {

	private String tilte;

	public String getTilte() {
		return tilte;
	}

	public void setTilte(String tilte) {
		this.tilte = tilte;
	}
}
