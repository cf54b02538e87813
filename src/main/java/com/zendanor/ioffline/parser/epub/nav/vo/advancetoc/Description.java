/*
 * Holds the text of a media point's desc element, read back through MediaPoint.getMediaDecription.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

/**
 * Desc element of a media point.
 */
public class Description
{

	private String desc;

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

}
