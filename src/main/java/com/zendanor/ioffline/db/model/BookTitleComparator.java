/*
 * Orders books alphabetically by title, ignoring case; when either title is null the pair is
 * treated as equal.
 */
package com.zendanor.ioffline.db.model;

import java.util.Comparator;

public class BookTitleComparator implements Comparator<BookItem>{
	@Override
    public int compare(final BookItem item1, final BookItem item2) 
    {
		if(item1.getBookTitle() != null && item2.getBookTitle() != null)
            return item1.getBookTitle().compareToIgnoreCase(item2.getBookTitle());
		else
			return 0;
    }
}
