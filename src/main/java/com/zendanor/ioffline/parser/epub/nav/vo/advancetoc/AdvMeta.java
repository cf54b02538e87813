/*
 * Stores the name and content of an advanced TOC meta element; neither value is read back in this
 * class.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

/**
 * Meta element of the advanced TOC head.
 */
public class AdvMeta
{

	private String content;

	private String name;

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
