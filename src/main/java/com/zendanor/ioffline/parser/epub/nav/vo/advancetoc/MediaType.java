package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

public class MediaType
{

	/**
	 * The id and title are plain strings with no defaults and may be null.
	 */
	private String mediaType_id;

	private String mediaType_title;

	/**
	 * @return The mediaType_id
	 */
	public String getMediaType_id()
	{
		return mediaType_id;
	}

	/**
	 * @param mediaTypeId
	 *            The mediaType_id to set
	 */
	public void setMediaType_id(String mediaTypeId)
	{
		this.mediaType_id = mediaTypeId;
	}

	/**
	 * 
	 * @return the mediaType_title
	 */
	public String getMediaType_title()
	{
		return mediaType_title;
	}

	/**
	 * @param mediaTypeTitle
	 *            the mediaType_title to set
	 */
	public void setMediaType_title(String mediaTypeTitle)
	{
		this.mediaType_title = mediaTypeTitle;
	}

}
