/*
 * Stores the content, name and scheme attributes of an NCX meta element; all three are set but
 * never read in this class.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

/**
 * A meta element of the NCX head.
 */
public class Meta
    implements Serializable
{

    protected String content;
    protected String name;
    protected String scheme;

    public void setContent(String content) {
		this.content = content;
    }

    public void setName(String name) {
		this.name = name;
    }

    public void setScheme(String scheme) {
		this.scheme = scheme;
    }

}
