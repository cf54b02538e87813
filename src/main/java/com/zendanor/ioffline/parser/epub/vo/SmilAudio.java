/*
 * Holds one audio clip of a SMIL par: its id, its source file, and its begin and end times. Unset
 * times stay 0; clipBegin 1500 with clipEnd 4200 spans 2.7 seconds.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

/**
 * One SMIL audio clip; clip times are in milliseconds.
 */
public class SmilAudio implements Serializable{

	private String id;
	private String src;
	private long clipBegin;
	private long clipEnd;

	public void setId(String id) {
		this.id = id;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public void setClipBegin(long clipBegin) {
		this.clipBegin = clipBegin;
	}
	public void setClipEnd(long clipEnd) {
		this.clipEnd = clipEnd;
	}
}
