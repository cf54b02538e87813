/*
 * Keeps media points in a list created empty; toString prints the list, "[]" when empty.
 */
package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

public class MediaMap {

	public List<MediaPoint> mMediaPointList;
	public String toString(){
		return mMediaPointList.toString();
	}
	
	public MediaMap() {
		mMediaPointList = new ArrayList<MediaPoint>();
	}
}
