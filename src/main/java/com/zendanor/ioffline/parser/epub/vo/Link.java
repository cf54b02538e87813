package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

/**
 * A link element of the metadata.
 */
public class Link implements Serializable{

}
