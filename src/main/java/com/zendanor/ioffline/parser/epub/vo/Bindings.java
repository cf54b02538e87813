/*
 * Empty serializable value type that carries no data, only a serialization version number.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

public class Bindings implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
}
