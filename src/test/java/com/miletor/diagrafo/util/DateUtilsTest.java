/*
 * Checks DateUtils.daysBetween against dates built in the default time zone, which a test may
 * switch and restoreZone puts back afterwards, so later tests in the same JVM keep their zone.
 */
package com.miletor.diagrafo.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtilsTest {
    /**
     * Read when JUnit builds the instance for each test, before that test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * clear() zeroes seconds and milliseconds, and the Calendar takes the default zone current at
     * the call, so tests set the zone first.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, day, hour, minute);
        return calendar.getTime();
    }

    /**
     * Days are counted in the local calendar, also over the night the clocks go forward.
     */
    @Test
    public void countsCalendarDaysAcrossMidnight() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Date today = at(30, 0, 10);

        assertEquals(0, DateUtils.daysBetween(today, at(30, 0, 5)));
        assertEquals(1, DateUtils.daysBetween(today, at(29, 23, 55)));
        // Over a night an hour short, 00:05 the day before is under 24 hours back, yet 1 is
        // expected.
        assertEquals(1, DateUtils.daysBetween(today, at(29, 0, 5)));
        assertEquals(2, DateUtils.daysBetween(today, at(28, 23, 55)));
    }
}
