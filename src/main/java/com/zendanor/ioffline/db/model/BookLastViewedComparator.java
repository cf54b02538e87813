/*
 * Orders books by last-viewed date, earliest first, by turning each DateUtil calendar into a
 * millisecond Timestamp; a missing or blank date on either side makes the pair compare equal.
 */
package com.zendanor.ioffline.db.model;

import android.os.Build;

import com.zendanor.ioffline.db.provider.DateUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Comparator;

public class BookLastViewedComparator implements Comparator<BookItem> {
	@Override
	public int compare(BookItem bookItem1, BookItem bookItem2) {
		String lastViewedDate1=bookItem1.getLastViewedDate();
		String lastViewedDate2=bookItem2.getLastViewedDate();
		
		if(isNullOrEmptyString(lastViewedDate1) || isNullOrEmptyString(lastViewedDate2))
		{
			return 0;
		}		
		Calendar calendar1 = DateUtil.getCalendarFromString(lastViewedDate1);
		Calendar calendar2 = DateUtil.getCalendarFromString(lastViewedDate2);

		Timestamp timestamp1 = new Timestamp(calendar1.getTime().getTime());
		Timestamp timestamp2 = new Timestamp(calendar2.getTime().getTime());
		return timestamp1.compareTo(timestamp2);
	}
	
	private boolean isNullOrEmptyString(String string)
    {
		// Below Gingerbread, where String.isEmpty is unavailable, only null passes the first test;
		// a blank such as "  " then reaches the trim check in the else branch and still returns
		// true.
		if((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && string == null) ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (string == null || string.isEmpty() || string.trim().isEmpty())))	
			return true;
		else 
			return string.trim().equals("");
    }
}
