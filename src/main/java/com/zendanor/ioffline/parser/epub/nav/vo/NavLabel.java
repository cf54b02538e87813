/*
 * Serializable value object for a navigation label. It holds one Text element alongside an untyped
 * text-or-audio list, an image, a direction and a language tag.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavLabel
    implements Serializable
{

    protected Text text;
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
	 * Unwraps the stored Text to its value, so callers get a String rather than the Text object.
	 * Returns null when no Text has been set.
	 */
	public String getText() {
		return text != null ? text.getvalue() : null;
	}

	public void setText(final Text text) {
		this.text = text;
	}
}
