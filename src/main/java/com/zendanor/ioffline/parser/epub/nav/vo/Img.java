package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

/**
 * An img element of a label or info.
 */
public class Img
    implements Serializable
{

}
