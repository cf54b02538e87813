/*
 * Holds one meta element of the metadata as a property name and its text, both filled by setters.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

/**
 * An EPUB 3 meta element of the metadata: its property and text.
 */
public class Meta implements Serializable{

	private String property;
	private String value;

	public void setProperty(String property) {
		this.property = property;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
