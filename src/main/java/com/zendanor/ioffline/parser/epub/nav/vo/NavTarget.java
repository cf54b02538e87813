package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

/**
 * A navTarget entry of a navList.
 */
public class NavTarget
    implements Serializable
{

}
