/*
 * Serializable value object for a navigation info block: an optional image, a text direction, a
 * language tag and an untyped list of text or audio children.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavInfo
    implements Serializable
{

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
     * Creates the list on the first call and returns the same live instance after that. There is
     * no setter, so callers fill it by adding to the returned list.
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
