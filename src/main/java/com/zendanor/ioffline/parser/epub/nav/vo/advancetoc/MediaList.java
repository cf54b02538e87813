/*
 * Holds the declared media types in a public list, and getAllMediaTypes returns that same live
 * list rather than a copy.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

public class MediaList
{

	public List<MediaType> mMediaTypeList = new ArrayList<MediaType>();

	/**
	 * @return the mediaList
	 */
	public List<MediaType> getAllMediaTypes()
	{
		return mMediaTypeList;
	}

}
