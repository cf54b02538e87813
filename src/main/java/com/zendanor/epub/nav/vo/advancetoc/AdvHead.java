/*
 * Holds a public list of AdvMeta entries, created empty.
 */
package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

public class AdvHead {
	public List<AdvMeta> mMetaList;

	public AdvHead() {
		mMetaList = new ArrayList<AdvMeta>();
	}
}
