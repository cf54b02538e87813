/*
 * Value object for a navigation label: direction, language, an optional Img, a Text and a mixed
 * list of text or audio items.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavLabel implements Serializable {

	protected List<Object> textOrAudio;
	protected Img img;
	protected Text text;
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
	 * Created lazily on first call; the live list is returned, so additions persist in this
	 * object.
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

	/**
	 * Returns null when no Text has been set, otherwise that Text's getvalue result; the setter
	 * takes the Text object while this getter returns only its string.
	 */
	public String getText() {
		String ret = null;
		if (text != null) {
			ret = text.getvalue();
		}
		return ret;
	}

	public void setText(Text text) {
		this.text = text;
	}

}
