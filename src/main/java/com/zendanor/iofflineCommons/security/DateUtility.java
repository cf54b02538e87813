/*
 * Parses date strings in two formats and grades a date against now into integer status codes.
 * findExpired relies on daysBetweenDates for its day count and only ever returns EXPIRED,
 * NEARLY_EXPIRE or NOT_EXPIRED.
 */
package com.zendanor.iofflineCommons.security;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {
	
	public static final int NEW = -1;
	public static final int EXPIRED = 0;
	public static final int EXPIRED_TODAY = 1;
	public static final int NEARLY_EXPIRE = 3;
	public static final int NOT_EXPIRED = 4;
	private static final String TAG = "DateUtility";
	
	/**
	 * The pattern expects day, month and two-digit year, a pipe, 24-hour time, a pipe and a time
	 * zone, for example 05-03-21|14:30|GMT.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");

	public static Date formateDate(final String d) throws ParseException {
		
		Log.d(TAG, "formateDate:: value is "+sdf.parse(d));
		return sdf.parse(d);
	}
	
	public static Date formatRetailDate(final String d) throws ParseException{

		
		// The input is seconds since the epoch, scaled to milliseconds, so "1600000000" becomes
		// 1600000000000 ms. A non-numeric string throws NumberFormatException.
		Date date = new Date(Long.parseLong(d)*1000);
		
		return date;
	}
	
	public static final Integer findExpired(Date validFromDate, Date now) throws ParseException {

        // If either date is null, this default is returned unchanged.
        Integer val = NOT_EXPIRED ;

        if(validFromDate!=null && now!=null){

            Calendar validatedCal = Calendar.getInstance();
            validatedCal.setTime(validFromDate);
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(now);

            if(validatedCal.after(currentCal)){
                //expired
                val = EXPIRED;
            }else if(validatedCal.before(currentCal)){
                // Example: a valid-from time 2 days 5 hours before now gives a day count of 2,
                // which is under 3, so NEARLY_EXPIRE; exactly 3 days before gives NOT_EXPIRED.
                if(daysBetweenDates(validatedCal, currentCal)<3) {
                    val = NEARLY_EXPIRE;
                }else{
                    val = NOT_EXPIRED;
                }
            }else{
                // Only equal instants, down to the millisecond, fall here.
                val = NEARLY_EXPIRE;
            }

        }
        return val;
    }
	
	public static Long daysBetweenDates(Calendar c1, Calendar c2)
    {
        long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
        long msecond = (diff/1000); //1000
        long minute = (diff/(1000 * 60)); //1000*60
        long hour = (diff/(1000 * 60 * 60)); //1000*60*60
        // Integer division truncates toward zero, so 47 hours gives 1 day. If c2 is before c1, the
        // result is negative.
        long day = (diff/(1000 * 60 * 60 * 24));//1000*60*60*24
        return day;
    }

}
