/*
 * Empty serializable placeholder type that holds no data beyond its serialization version.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

public class BindObject implements Serializable{

	
	private static final long serialVersionUID = 1L;
	
}
