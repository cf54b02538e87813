/*
 * Chapter tree for the advanced TOC, kept in two public maps that callers fill: one from each nav
 * point to its media points, and one from each parent to its sub chapters.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AdvNavMap
{

	public LinkedHashMap<AdvNavPoint, List<MediaPoint>> mAdvNavPointArray = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
	public LinkedHashMap<AdvNavPoint, List<AdvNavPoint>> mNavPointList = new LinkedHashMap<AdvNavPoint, List<AdvNavPoint>>();

	private ArrayList<AdvNavPoint> parentList;
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap;

	/**
	 * Collects the media points of all sub chapters of the given chapter.
	 * 
	 * @param advanceNavPoint
	 */
	public List<MediaPoint> getAllMediaPointsForGroupChapter(final AdvNavPoint advanceNavPoint)
	{
		// Concatenates the media points of the parent's sub chapters in stored order, skipping any
		// without an entry, and leaves out the parent's own points. With A holding 2, B none and C
		// 1, the result has 3 points. An unknown parent yields an empty list.
		List<MediaPoint> mediaPointList = new ArrayList<MediaPoint>();

		List<AdvNavPoint> mListNavPoint = mNavPointList.get(advanceNavPoint);
		if (mListNavPoint != null)
		{
			for (AdvNavPoint advNavPoint : mListNavPoint)
			{
				final List<MediaPoint> subChapterMediaPoints = mAdvNavPointArray.get(advNavPoint);
				if (subChapterMediaPoints != null)
					mediaPointList.addAll(subChapterMediaPoints);
			}
		}

		return mediaPointList;
	}

	/**
	 * @param advanceNavPoint
	 */
	public List<MediaPoint> getSubChapterMediaPointList(final AdvNavPoint advanceNavPoint)
	{
		// Returns the stored list itself, or null when there is no entry.
		List<MediaPoint> list = mAdvNavPointArray.get(advanceNavPoint);

		return list;
	}

	/**
	 * @param advNavPoint
	 */
	public List<AdvNavPoint> getSubChapters(final AdvNavPoint advNavPoint)
	{
		List<AdvNavPoint> list = mNavPointList.get(advNavPoint);
		return list;
	}

	public List<AdvNavPoint> getParentNavPoints()
	{
		// Copies the keys, in insertion order, into a new list, so changing the result leaves the
		// map untouched.
		return new ArrayList<AdvNavPoint>(mNavPointList.keySet());
	}

	public void setParentList(ArrayList<AdvNavPoint> parentList)
	{
		this.parentList = parentList;
	}

	public void setChildMap(HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap)
	{
		this.childMap = childMap;
	}
}
