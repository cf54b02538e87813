/*
 * Keeps the media points of one nav point in a public list and prints in that list's toString
 * form.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

public class MediaMap {
	
	public List<MediaPoint> mMediaPointList = new ArrayList<MediaPoint>();
	
	@Override
	public String toString() {
		
		return mMediaPointList.toString();
	}

}
