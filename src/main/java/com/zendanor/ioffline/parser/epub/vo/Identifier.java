/*
 * Holds one identifier of the book's metadata: its id attribute and its text value, both set once
 * at construction.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

/**
 * A dc:identifier entry of the metadata.
 */
public class Identifier implements Serializable{

	private String id;
	private String value;

	public Identifier(String id, String value) {
		this.id = id;
		this.value = value;
	}
}
