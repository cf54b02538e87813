package com.zendanor.epub.nav.vo.advancetoc;

/**
 * MediaType represents a single media type in advance ncx structure.
 * It contains media id,media tltle.
 */
public class MediaType {

	/**
	 * Both setters ignore their argument, so these fields always stay null and the getters always
	 * return null.
	 */
	private String mediaType_id;

	private String mediaType_title;

	public String getMediaType_id() {
		return mediaType_id;
	}

	// Does not store the value.
	public void setMediaType_id(String mediaType_id) {
	}

	public String getMediaType_title() {
		return mediaType_title;
	}

	// Does not store the value.
	public void setMediaType_title(String mediaType_title) {
	}

}
