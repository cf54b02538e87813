package com.zendanor.ioffline.db.model;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Compares subscription end dates. Each side is parsed according to its own book type.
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
			// CP books and books with an "sd@" or "drop@" id use the pattern above.
			if((bookItem1.getBookType() == BookItem.BOOK_TYPE_CP) ||
					(bookItem1.getBookType() == BookItem.BOOK_TYPE_CP_USER) ||
					bookItem1.getBookId().startsWith("sd@") || bookItem1.getBookId().startsWith("drop@")) {
				date1=sdf.parse(bookItem1.getSubEndDate()).getTime();
			} else {
				// Other books store the end date as a numeric string of epoch milliseconds.
				date1=Long.parseLong(bookItem1.getSubEndDate());
			}
			if((bookItem2.getBookType() == BookItem.BOOK_TYPE_CP) ||
					(bookItem2.getBookType() == BookItem.BOOK_TYPE_CP_USER) ||
					bookItem2.getBookId().startsWith("sd@") || bookItem2.getBookId().startsWith("drop@")) {
				date2=sdf.parse(bookItem2.getSubEndDate()).getTime();
			} else {
				date2=Long.parseLong(bookItem2.getSubEndDate());
			}


		} catch (Exception e) {
			Log.e(TAG, "EXCEPTION------ : " +e.getMessage());
			return 0;
		}

		return date1.compareTo(date2);
	}
}
