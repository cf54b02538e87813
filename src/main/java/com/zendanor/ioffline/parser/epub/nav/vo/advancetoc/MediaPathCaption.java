/*
 * Stores the caption text of one media path; it is not read back.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

/**
 * Caption of a media path.
 */
public class MediaPathCaption
{

	private String mCaption;

	public void setmCaption(String mCaption)
	{
		this.mCaption = mCaption;
	}

}
