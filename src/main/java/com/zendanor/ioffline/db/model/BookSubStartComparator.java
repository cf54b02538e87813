/*
 * Orders books by subStartDate parsed as a long, ascending; if either date is null or non-numeric,
 * the pair compares as equal.
 */
package com.zendanor.ioffline.db.model;

import java.util.Comparator;

public class BookSubStartComparator implements Comparator<BookItem> {

	@Override
	public int compare(BookItem bookItem1, BookItem bookItem2) {
		Long date1=0L;
		Long date2=0L;
		
		try {
			date1=Long.parseLong(bookItem1.getSubStartDate());
			date2=Long.parseLong(bookItem2.getSubStartDate());
		} catch (Exception e) {
			return 0;
		}
		return date1.compareTo(date2);
	}
}
