/*
 * Formats the current date, shifted by a number of days, as a string.
 */
package com.zendanor.ioffline.commons;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date helpers.
 */
public class ObjectUtils {

	/**
	 * The current date moved by the given days, as "dd-MM-yy|HH:mm|z".
	 */
	public static String addDaysToCurrentDate(int days) {
		Calendar calendar = Calendar.getInstance();
		// Negative values move back in time, and the calendar handles rollover: 30 January plus 3
		// days gives 02-02.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("dd-MM-yy|HH:mm|z").format(calendar.getTime());
	}
}
