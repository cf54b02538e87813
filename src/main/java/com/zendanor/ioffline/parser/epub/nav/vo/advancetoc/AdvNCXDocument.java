/*
 * Sorts media points into per-type maps keyed by the nav point they belong to. setMediaPointList
 * dispatches on the point's type code to one private add method for each map. Each map and each
 * per-point list is created on first use. LinkedHashMap keeps nav points in the order of their
 * first insertion.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

import com.zendanor.ioffline.commons.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AdvNCXDocument
{

	public AdvNCXDocument()
	{

	}

	/**
	 * Keys match through AdvNavPoint.equals and hashCode, which compare only the id, so two
	 * instances with the same id share one list. All four maps stay null until they receive their
	 * first entry.
	 */
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> imageMediaPointList;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> videoMediaPointList;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> audMediaPointList;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> tableMediaPointList;

	/**
	 * Only the IMG, VID, AUD and TAB codes have maps here. Points typed SLID or GEN pass through
	 * setMediaPointList without being filed.
	 */
	public static final String IMAGE_TYPE = "IMG";
	public static final String SLIDES_TYPE = "SLID";
	public static final String VIDEO_TYPE = "VID";
	public static final String GEN_TYPE = "GEN";
	public static final String AUDIO_TYPE = "AUD";
	public static final String TABLE_TYPE = "TAB";

	/**
	 * Files the media point under the given nav point in the map for its type.
	 * Media points of any other type are ignored.
	 */
	public void setMediaPointList(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		// A null mediaPoint throws NullPointerException here, and a null type throws at the first
		// equals call below.
		Logger.debug(getClass(), "Adding navpoint id is " + mediaPoint.getType());
		if (mediaPoint.getType().equals(IMAGE_TYPE))
		{
			addToImageMap(advNavPoint, mediaPoint);
		}
		else if (mediaPoint.getType().equals(VIDEO_TYPE))
		{
			addToVideoMap(advNavPoint, mediaPoint);
		}
		else if (mediaPoint.getType().equals(AUDIO_TYPE))
		{
			addToAudioMap(advNavPoint, mediaPoint);
		}
		else if (mediaPoint.getType().equals(TABLE_TYPE))
		{
			addToTableMap(advNavPoint, mediaPoint);
		}
	}

	private void addToImageMap(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{

		if (imageMediaPointList == null)
		{
			imageMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		// Reading before writing lets a second point for the same nav point join the existing
		// list. For example, two IMG points for chapter X end up as one entry holding both, in
		// arrival order.
		List<MediaPoint> list = imageMediaPointList.get(advNavPoint);

		if (list == null)
		{
			list = new ArrayList<MediaPoint>();
		}

		list.add(mediaPoint);

		// The put matters only for a new list. Putting an existing key again stores the same list
		// and keeps the key's original position.
		imageMediaPointList.put(advNavPoint, list);
	}

	private void addToVideoMap(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		if (videoMediaPointList == null)
		{
			videoMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> list = videoMediaPointList.get(advNavPoint);

		if (list == null)
		{
			list = new ArrayList<MediaPoint>();
		}

		list.add(mediaPoint);

		videoMediaPointList.put(advNavPoint, list);
	}

	private void addToAudioMap(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		if (audMediaPointList == null)
		{
			audMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> list = audMediaPointList.get(advNavPoint);
		if (list == null)
		{
			list = new ArrayList<MediaPoint>();
		}
		list.add(mediaPoint);
		audMediaPointList.put(advNavPoint, list);
	}

	private void addToTableMap(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		if (tableMediaPointList == null)
		{
			tableMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> list = tableMediaPointList.get(advNavPoint);
		if (list == null)
		{
			list = new ArrayList<MediaPoint>();
		}
		list.add(mediaPoint);
		tableMediaPointList.put(advNavPoint, list);
	}

}
