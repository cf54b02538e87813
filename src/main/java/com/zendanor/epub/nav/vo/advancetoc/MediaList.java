/*
 * Holds MediaType entries in a list created empty; getAllMediaTypes returns that same live list.
 */
package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {

	public List<MediaType> mMediaTypeList;

	public MediaList() {
		mMediaTypeList = new ArrayList<MediaType>();
	}

	public List<MediaType> getAllMediaTypes() {
		return mMediaTypeList;
	}
}
