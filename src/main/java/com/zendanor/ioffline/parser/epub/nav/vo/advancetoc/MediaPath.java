/*
 * Holds one mediaPath of a media point. MediaPoint reads the media src and thumbnail src of its
 * first path. The title and caption are only set.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

/**
 * MediaPath element of a media point: the media file, its thumbnail and title.
 */
public class MediaPath
{

	private String mediaSrc;

	private String mediaThumbSrc;

	private String title;

	private MediaPathCaption caption;

	public String getMediaSrc()
	{
		return mediaSrc;
	}

	public void setMediaSrc(String mediaSrc)
	{
		this.mediaSrc = mediaSrc;
	}

	public String getMediaThumbSrc()
	{
		return mediaThumbSrc;
	}

	public void setMediaThumbSrc(String mediaThumbSrc)
	{
		this.mediaThumbSrc = mediaThumbSrc;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setCaption(MediaPathCaption caption)
	{
		this.caption = caption;
	}

}
