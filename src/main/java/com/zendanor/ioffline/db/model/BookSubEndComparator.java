package com.zendanor.ioffline.db.model;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Compares subscription end dates. Only one side is parsed in the first four branches, so the
 * other stays 0.
 */
public class BookSubEndComparator implements Comparator<BookItem> {
	private static final String TAG = BookSubEndComparator.class.getSimpleName();
	@Override
	public int compare(BookItem bookItem1, BookItem bookItem2) {
		// The pattern looks like "25-12-24|18:30|GMT". It is built per call because
		// SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		Long date1=0L;
		Long date2=0L;
		try {
			// When item1 is CP, only date1 is set, so it is compared against 0 and a valid item1
			// date sorts after item2.
			if((bookItem1.getBookType() == BookItem.BOOK_TYPE_CP) ||
					(bookItem1.getBookType() == BookItem.BOOK_TYPE_CP_USER)) {
				date1=sdf.parse(bookItem1.getSubEndDate()).getTime();
			} else if((bookItem2.getBookType() == BookItem.BOOK_TYPE_CP) ||
					(bookItem2.getBookType() == BookItem.BOOK_TYPE_CP_USER)) {
				date2=sdf.parse(bookItem2.getSubEndDate()).getTime();
			} else if(bookItem1.getBookId().startsWith("sd@") || bookItem1.getBookId().startsWith("drop@")){
				date1=sdf.parse(bookItem1.getSubEndDate()).getTime();
			} else if(bookItem2.getBookId().startsWith("sd@") || bookItem2.getBookId().startsWith("drop@")){
				date2=sdf.parse(bookItem2.getSubEndDate()).getTime();
			} else {
				// Other books store the end date as a numeric string of epoch milliseconds.
				date1=Long.parseLong(bookItem1.getSubEndDate());
				date2=Long.parseLong(bookItem2.getSubEndDate());
			}


		} catch (Exception e) {
			Log.e(TAG, "EXCEPTION------ : " +e.getMessage());
			return 0;
		}

		return date1.compareTo(date2);
	}
}
