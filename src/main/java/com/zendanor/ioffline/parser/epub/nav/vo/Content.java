/*
 * Holds the id and src read from an NCX content element; only the src is read back.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

/**
 * The content element of a nav point: the src it points at.
 */
public class Content
    implements Serializable
{

    protected String id;
    protected String src;

    public void setId(String id) {
		this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
		this.src = src;
    }

}
