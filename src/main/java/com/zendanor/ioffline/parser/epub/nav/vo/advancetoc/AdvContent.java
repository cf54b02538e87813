/*
 * Holds the src of a content element in the advanced table of contents, set while parsing and read
 * back through getSrc.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

/**
 * Content element of an advanced TOC nav point: the src it points at.
 */
public class AdvContent
{

	private String src;

	public String getSrc()
	{
		return src;
	}

	public void setSrc(String src)
	{
		this.src = src;
	}

}
