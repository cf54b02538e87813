/*
 * Holds one manifest entry: its id, href, media type, overlay reference, fallback, properties and
 * the Smil parsed for its overlay. The fields are filled through setters while the package
 * document is read. ifIdRefValidReturnHrefElseNull turns a spine itemref into the href of the item
 * it names.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

/**
 * One manifest item of the package document, with its parsed media overlay.
 */
public class Item implements Serializable{

	private String id;
	private String href;
	private String mediaType;
	private String mediaOverlay;
	private String fallback;
	private String properties;
	private Smil smil;

	public String getId() {
		return id;
	}
	public String getHref() {
		return href;
	}
	public String getMediaType() {
		return mediaType;
	}
	public String getMediaOverlay() {
		return mediaOverlay;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public void setMediaOverlay(String mediaOverlay) {
		this.mediaOverlay = mediaOverlay;
	}
	public void setFallback(String fallback) {
		this.fallback = fallback;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}
	public void setSmil(Smil smil) {
		this.smil = smil;
	}

	/**
	 * Returns this item's href when the spine entry refers to it, else null.
	 */
	public String ifIdRefValidReturnHrefElseNull(Itemref itemref) {
		// A null id never matches, and a null idref makes equals false. For example, id "ch1" with
		// href "text/ch1.xhtml" returns that href for idref "ch1" and null for idref "ch2".
		if(id != null && id.equals(itemref.getIdref())){
			return href;
		}
		return null;
	}
}
