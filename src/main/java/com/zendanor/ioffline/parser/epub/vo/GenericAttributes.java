/*
 * Keeps one Dublin Core value with its id, xml:lang and dir attributes, all fixed at construction;
 * only the content can be read back.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

/**
 * A Dublin Core metadata value with its id, xml:lang and dir attributes.
 */
public class GenericAttributes implements Serializable{

	private String id;
	private String xmlLang;
	private String dir;
	private String content;

	public GenericAttributes(String id, String xmlLang, String dir, String content) {
		this.id = id;
		this.xmlLang = xmlLang;
		this.dir = dir;
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
