/*
 * Value object for a navInfo element: text direction, language, an optional Img and a mixed list
 * of text or audio items.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for navInfo element declaration.
 */

public class NavInfo implements Serializable {

	protected List<Object> textOrAudio;
	protected Img img;
	protected String dir;
	protected String xmlLang;

	public String getXmlLang() {
		return xmlLang;
	}

	public void setXmlLang(String xmlLang) {
		this.xmlLang = xmlLang;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * Creates the list on first call and returns that live instance, so it is never null and
	 * additions to it change this object.
	 */
	public List<Object> getTextOrAudio() {
		if (textOrAudio == null) {
			textOrAudio = new ArrayList<Object>();
		}
		return this.textOrAudio;
	}

	public Img getImg() {
		return img;
	}

	public void setImg(Img img) {
		this.img = img;
	}

}
