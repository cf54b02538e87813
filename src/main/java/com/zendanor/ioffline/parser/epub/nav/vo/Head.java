/*
 * Holds the children of an NCX head element as one untyped list, which is created empty the first
 * time it is read.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Head
    implements Serializable
{

    protected List<Object> smilCustomTestOrMeta;

    public List<Object> getSmilCustomTestOrMeta() {
        if (smilCustomTestOrMeta == null) {
            smilCustomTestOrMeta = new ArrayList<Object>();
        }
        return this.smilCustomTestOrMeta;
    }

}
