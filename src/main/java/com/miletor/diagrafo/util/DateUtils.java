/*
 * Date arithmetic and formatting in the device's default time zone and locale. Day counts compare
 * local calendar days, and the formatters use the platform's short time style and medium date
 * style.
 */
package com.miletor.diagrafo.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Calendar days in the local time zone: 0 for the same day, 1 when changed was yesterday,
	 * even if only a minute before midnight.
	 */
	public static int daysBetween(Date today, Date changed) {
		return (int) (localDay(today) - localDay(changed));
	}

	private static long localDay(Date date) {
		long time = date.getTime();
		// Shifts the UTC milliseconds by the zone offset in force at that instant, daylight saving
		// included. It then floors to whole days, so instants before 1970 still land on the right
		// day; 23:59 and 00:01 local time give consecutive numbers.
		return (long) Math.floor((time + TimeZone.getDefault().getOffset(time)) / (double) DAY);
	}

	public static String formatTime(Date date) {
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
	}

	public static String formatDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}
}
