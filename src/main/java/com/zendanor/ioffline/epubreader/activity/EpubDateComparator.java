/*
 * Orders selection items by the natural order of their creation dates, treating any pair where
 * either date is null as equal.
 */
package com.zendanor.ioffline.epubreader.activity;

import com.zendanor.ioffline.db.model.EpubSelectionItem;

import java.util.Comparator;

public class EpubDateComparator implements Comparator<EpubSelectionItem> {

	@Override
	public int compare(EpubSelectionItem o1, EpubSelectionItem o2) {
		int ret = 0;
		if(o1.getSelectionCreationDate() != null && o2.getSelectionCreationDate() != null){
			
			ret = o1.getSelectionCreationDate().compareTo(o2.getSelectionCreationDate());
		}
		
		return ret;
	}

}
