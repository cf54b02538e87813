/*
 * Keeps a navigation tree in two ordered maps: parent nav points to sub-chapters, and nav points
 * to media points. The query methods read only these maps; parentList and childMap are set and
 * read separately.
 */
package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AdvNavMap {
	public LinkedHashMap<AdvNavPoint, List<MediaPoint>> mAdvNavPointArray = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
	public LinkedHashMap<AdvNavPoint, List<AdvNavPoint>> mNavPointList = new LinkedHashMap<AdvNavPoint, List<AdvNavPoint>>();
	
	private ArrayList<AdvNavPoint> parentList;      // get parentList
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap;          // get Child List
	
	
	/**
	 * Joins the media lists of each sub-chapter in order, skipping sub-chapters with no entry; the
	 * parent's own media are left out. An unknown parent gives an empty list, never null. Example:
	 * sub-chapters A with two media and B with none give two items.
	 */
	public List<MediaPoint> getAllMediaPointsForGroupChapter(AdvNavPoint parentNavPoint) {
        List<MediaPoint> mediaPointList = new ArrayList<>();
        List<AdvNavPoint> subChapters = mNavPointList.get(parentNavPoint);
        if (subChapters != null) {
            for (AdvNavPoint subChapter : subChapters) {
                List<MediaPoint> subChapterMediaPoints = mAdvNavPointArray.get(subChapter);
                if (subChapterMediaPoints != null) {
                    mediaPointList.addAll(subChapterMediaPoints);
                }
            }
        }
        return mediaPointList;
    }
	
	
	public ArrayList<AdvNavPoint> getParentList() {
		return parentList;
	}
	
	public void setParentList(ArrayList<AdvNavPoint> parentList) {
		this.parentList = parentList;
	}
	
	public HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> getChildMap() {
		return childMap;
	}
	
	public void setChildMap(
			HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap) {
		this.childMap = childMap;
	}
	
	/**
	 * Returns the list mapped to this point itself, or null.
	 */
	public List<MediaPoint> getSubChapterMediaPointList(AdvNavPoint parentNavPoint) {
        return mAdvNavPointArray.get(parentNavPoint);
    }
	public List<AdvNavPoint> getSubChapters(AdvNavPoint parentNavPoint) {
        return mNavPointList.get(parentNavPoint);
    }
	public List<AdvNavPoint> getParentNavPoints() {
        return new ArrayList<>(mNavPointList.keySet());
    }
}
