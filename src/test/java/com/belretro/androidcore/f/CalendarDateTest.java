/*
 * Tests lunar date naming in CalendarDate and relative-time text in CommonUtil, plus one check of
 * FileUtil.readFile. The day helper builds exact instants in a named zone. The cases show that
 * CalendarDate takes the local date from its Calendar's own zone, and that relative day words
 * count local calendar days in the default zone, not UTC days.
 */
package com.belretro.androidcore.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarDateTest {

    /**
     * month is 1-based here and shifted to Calendar's 0-based field; clear() zeroes seconds and
     * milliseconds so the instant is exact.
     */
    private static Calendar day(String zone, int year, int month, int date, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
        c.clear();
        c.set(year, month - 1, date, hour, 0);
        return c;
    }

    @Test
    public void relativeTimeOfAnotherYearShowsLunarDateWithYear() {
        Calendar c = day(TimeZone.getDefault().getID(), 2024, 2, 10, 10);
        // formatRelativeTime takes seconds, hence the division by 1000.
        assertEquals("甲辰年正月初一 上午10:00",
                CommonUtil.formatRelativeTime(true, c.getTimeInMillis() / 1000));
    }

    /** Two local days ago is 前天 even where the UTC dates are one or three days apart. */
    @Test
    public void relativeDaysCountLocalDays() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Calendar c = Calendar.getInstance();
            // Chooses a time whose UTC date differs from its Shanghai date. At 10:00 on the 12th,
            // the target is 00:30 on the 10th, which is 16:30 UTC on the 9th: three UTC days back.
            // Before 08:00, 23:30 local two days back is only one UTC day back.
            int hour = c.get(Calendar.HOUR_OF_DAY) >= 8 ? 0 : 23;
            c.add(Calendar.DATE, -2);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, 30);
            assertTrue(CommonUtil.formatRelativeTime(false, c.getTimeInMillis() / 1000).startsWith("前天 "));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** readFile reads every line and leaves no descriptor open on the file. */
    @Test
    public void readFileClosesTheFile() throws Exception {
        File file = File.createTempFile("text", ".msg");
        Files.write(file.toPath(), "一\n二".getBytes("UTF-8"));
        // readFile ends every line with a newline, including a last line that had none.
        assertEquals("一\n二\n", FileUtil.readFile(file.getPath()));
        // /proc/self/fd lists the process's open descriptors as links to their files; a link to
        // the temp file would mean readFile left it open. This only works on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void leapMonthsAndLateDaysAreNamed() {
        // 2023-03-22 starts the leap second month; 2024-03-05 is the 25th of the first month
        assertEquals("闰二月初一", new CalendarDate(day("Asia/Shanghai", 2023, 3, 22, 12)).toShortString());
        assertEquals("正月廿五", new CalendarDate(day("Asia/Shanghai", 2024, 3, 5, 12)).toShortString());
        // toString prefixes the lunar year name that toShortString leaves out.
        assertEquals("癸卯年腊月三十", new CalendarDate(day("Asia/Shanghai", 2024, 2, 9, 12)).toString());
    }

    @Test
    public void theLocalDateOfTheCalendarsZoneCounts() {
        // the same instant is 2024-02-09 in New York and 2024-02-10 in Shanghai
        Calendar ny = day("America/New_York", 2024, 2, 9, 20);
        Calendar sh = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        // The same millisecond instant read in the Shanghai zone, so only the zone differs between
        // the two calendars.
        sh.setTimeInMillis(ny.getTimeInMillis());
        assertEquals("腊月三十", new CalendarDate(ny).toShortString());
        assertEquals("正月初一", new CalendarDate(sh).toShortString());
    }
}
