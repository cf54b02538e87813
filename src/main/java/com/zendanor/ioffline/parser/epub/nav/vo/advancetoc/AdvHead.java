/*
 * Holds the meta entries of an advanced TOC head in a public list created empty with each
 * instance.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

public class AdvHead {

	public List<AdvMeta> mMetaList = new ArrayList<AdvMeta>();
}
