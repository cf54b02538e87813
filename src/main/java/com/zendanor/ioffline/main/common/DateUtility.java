/*
 * Turns licence date text into Date values and sorts a book's expiry date, against the current
 * date, into one of the status codes below. Text dates use the pattern held in sdf, retail dates
 * arrive as epoch seconds, and findExpired measures gaps with daysBetweenDates.
 */
package com.zendanor.ioffline.main.common;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * this file will help in manipulating date format
 * this is helpful for client license handling
 * 
 */
public class DateUtility {
	public static final int EXPIRED = 0;
	public static final int EXPIRED_TODAY = 1;
	public static final int NEW = -1;
	public static final int NEARLY_EXPIRE = 3;
	public static final int NOT_EXPIRED = 4;
	private static final String TAG = "DateUtility";

	/**
	 * Pattern is day-month-two-digit-year, 24-hour time and a time zone name, separated by pipes,
	 * for example "05-03-14|17:30|GMT".
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"dd-MM-yy|HH:mm|z");

	public static Date formateDate(String value) throws ParseException {
		Log.d(TAG, "formateDate:: value is " + sdf.parse(value));

		return sdf.parse(value);

	}

	public static Date formatRetailDate(String value) throws ParseException {
		// The value is in seconds since the epoch and is scaled to milliseconds, so "1400000000"
		// becomes 1400000000000 ms; text that is not a number throws NumberFormatException, not
		// ParseException.
		return new Date(Long.parseLong(value) * 1000);
	}

	public static final Integer findExpired(Date book_expiry, Date current_date)
			throws ParseException {
		if (book_expiry == null || current_date == null) {
			return NOT_EXPIRED;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(book_expiry);
		Calendar cal_currentDate = Calendar.getInstance();
		cal_currentDate.setTime(current_date);
		if (cal.after(cal_currentDate)) {
			return EXPIRED;
		} else if (cal.before(cal_currentDate)) {
			// Here expiry is before the current date, so the gap is positive; fewer than three
			// whole days (for example 2 days 23 hours, which counts as 2) gives NEARLY_EXPIRE.
			if (daysBetweenDates(cal, cal_currentDate) < 3) {
				return NEARLY_EXPIRE;
			} else {

				return NOT_EXPIRED;
			}
		}

		else {
			return NEARLY_EXPIRE;
		}

	}

	public static Long daysBetweenDates(Calendar startCal, Calendar endCal) {

		long endl = endCal.getTimeInMillis();
		long startl = startCal.getTimeInMillis();

		long diffInSec = (endl - startl) / 1000;

		long diffInMinute = (endl - startl) / (60 * 1000);
		long diffInHours = (endl - startl) / (60 * 60 * 1000);
		// Integer division drops any part day, so 47 hours gives 1.
		long diffInDays = (endl - startl) / (24 * 60 * 60 * 1000);

		return diffInDays;
	}

}
