package com.zendanor.ioffline.db.provider;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtil {
	/** The Constant TAG. */
	public static final String TAG = "DateUtil";

	/** The Constant HYPHEN. */
	private static final String HYPHEN = "-";

	/** The Constant PIPE. */
	private static final String PIPE = "|";

	/** The Constant COLON. */
	private static final String COLON = ":";

	/** The Constant PLUS. */
	private static final String PLUS = "+";

	/**
	 * Parses a string of the form "dd-MM-yy|HH:mm|TimeZone" into a Calendar.
	 * 
	 * @param dateStr
	 * @return the parsed calendar, or null for a null or blank string
	 */
	public static Calendar getCalendarFromString(String dateStr) {
		Calendar cal = null;
		if (dateStr == null || dateStr.trim().equals("")) {
			return null;

		}
		cal = Calendar.getInstance();
		int firstHYPHEN;
		int firstPIPE, secondPIPE;
		firstHYPHEN = dateStr.indexOf(HYPHEN);
		// The second hyphen is assumed to sit three characters after the first, so the middle
		// field must be exactly two digits.
		int secondHYPHEN = firstHYPHEN + 3;
		firstPIPE = dateStr.indexOf(PIPE);
		secondPIPE = dateStr.lastIndexOf(PIPE);
		int firstCOLON;
		firstCOLON = dateStr.indexOf(COLON);
		dateStr.lastIndexOf(COLON);
		dateStr.indexOf(PLUS);
		// Example: "05-03-24|14:30|GMT+05:30" gives first field 5, second 3, year 2024, 14:30,
		// zone "GMT+05:30". A string that does not fit this layout throws NumberFormatException or
		// StringIndexOutOfBoundsException.
		int dateVal = Integer.parseInt(dateStr.substring(0, firstHYPHEN));
		int monthVal = Integer.parseInt(dateStr.substring(firstHYPHEN + 1,
				secondHYPHEN));
		// A two-digit year is prefixed with "20", so "24" becomes 2024.
		int yearVal = Integer.parseInt("20"
				+ dateStr.substring(secondHYPHEN + 1, firstPIPE));

		int hourOfDayVal = Integer.parseInt(dateStr.substring(firstPIPE + 1,
				firstCOLON));
		int minuteVal = Integer.parseInt(dateStr.substring(firstCOLON + 1,
				secondPIPE));
		// Everything after the last pipe is taken as the zone ID.
		String timeZoneVal = dateStr.substring(secondPIPE + 1);
		cal.set(yearVal, monthVal - 1, dateVal, hourOfDayVal, minuteVal);
		cal.setTimeZone(TimeZone.getTimeZone(timeZoneVal));
		return cal;
	}

	/**
	 * Parses a retail date string; the first field is used as the month and
	 * the second as the day.
	 * 
	 * @param dateStr
	 * @return the parsed calendar, or null for a null or blank string
	 */
	public static Calendar getCalendarFromRetailString(String dateStr) {
		Calendar cal = null;
		if (dateStr == null || dateStr.trim().equals("")) {
			return null;

		}
		cal = Calendar.getInstance();
		int firstHYPHEN;
		int firstPIPE, secondPIPE;
		firstHYPHEN = dateStr.indexOf(HYPHEN);
		int secondHYPHEN = firstHYPHEN + 3;
		firstPIPE = dateStr.indexOf(PIPE);
		secondPIPE = dateStr.lastIndexOf(PIPE);
		int firstCOLON;
		firstCOLON = dateStr.indexOf(COLON);
		dateStr.lastIndexOf(COLON);
		dateStr.indexOf(PLUS);
		// The layout is the same as getCalendarFromString; only the order of the fields passed to
		// Calendar.set differs.
		int dateVal = Integer.parseInt(dateStr.substring(0, firstHYPHEN));
		int monthVal = Integer.parseInt(dateStr.substring(firstHYPHEN + 1,
				secondHYPHEN));
		int yearVal = Integer.parseInt("20"
				+ dateStr.substring(secondHYPHEN + 1, firstPIPE));

		int hourOfDayVal = Integer.parseInt(dateStr.substring(firstPIPE + 1,
				firstCOLON));
		int minuteVal = Integer.parseInt(dateStr.substring(firstCOLON + 1,
				secondPIPE));
		String timeZoneVal = dateStr.substring(secondPIPE + 1);
		// The first field goes in as the month and the second as the day.
		cal.set(yearVal, dateVal - 1, monthVal, hourOfDayVal, minuteVal);
		cal.setTimeZone(TimeZone.getTimeZone(timeZoneVal));
		return cal;
	}
}
