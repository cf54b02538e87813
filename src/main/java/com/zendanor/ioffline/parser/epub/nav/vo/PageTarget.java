package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

/**
 * A pageTarget entry of the pageList.
 */
public class PageTarget
    implements Serializable
{

}
