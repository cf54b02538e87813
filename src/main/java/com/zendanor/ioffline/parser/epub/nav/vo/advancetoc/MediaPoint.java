/*
 * Collects one media point of the advanced table of contents as its parser sets attribute and
 * child values. Every mediaPath element is appended to a list in document order. Only the id,
 * href, type, description text and the first path's image and thumbnail are read back; the other
 * values are only stored.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaPoint element of the advanced TOC: one image, video, audio, table or slide set with its
 * media paths.
 */
public class MediaPoint
{

	private String id;

	private String href;

	private String type;

	private String mediaType;

	private String mediaSize;

	private String order;

	private String title;

	private String parentNavId;

	private Description description;

	/**
	 * Created with the object, so setMediaPath can append without a null check and the readers
	 * below see an empty list, never null.
	 */
	private List<MediaPath> mediaPathList = new ArrayList<MediaPath>();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getHref()
	{
		return href;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
	}

	public void setMediaSize(String mediaSize)
	{
		this.mediaSize = mediaSize;
	}

	public void setOrder(String order)
	{
		this.order = order;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setParentNavId(String parentNavId)
	{
		this.parentNavId = parentNavId;
	}

	public void setDescription(Description description)
	{
		this.description = description;
	}

	/**
	 * Each mediaPath element of the point is added in document order.
	 */
	public void setMediaPath(MediaPath mediaPath)
	{
		// Appends instead of replacing, so a point with three mediaPath elements holds three
		// entries and only the first feeds the getters below.
		mediaPathList.add(mediaPath);
	}

	public List<MediaPath> getMediaPathList()
	{
		return mediaPathList;
	}

	public String getMediaDecription()
	{
		// Null when no desc element was set, or when it was set without text.
		return description != null ? description.getDesc() : null;
	}

	/**
	 * Src of the first media path, or null when the point has none.
	 */
	public String actualImageSrc()
	{
		return mediaPathList.isEmpty() ? null : mediaPathList.get(0).getMediaSrc();
	}

	/**
	 * Thumbnail src of the first media path, or null when the point has none.
	 */
	public String getThumbnailSrc()
	{
		return mediaPathList.isEmpty() ? null : mediaPathList.get(0).getMediaThumbSrc();
	}

}
