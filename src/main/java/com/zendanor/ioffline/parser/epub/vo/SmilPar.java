/*
 * Pairs the text reference of one SMIL par with the SmilAudio clip that plays alongside it.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

/**
 * One SMIL par: the text fragment and the audio clip played with it.
 */
public class SmilPar implements Serializable{

	private String text;
	private SmilAudio smilAudio;

	public void setText(String text) {
		this.text = text;
	}
	public void setSmilAudio(SmilAudio smilAudio) {
		this.smilAudio = smilAudio;
	}
}
