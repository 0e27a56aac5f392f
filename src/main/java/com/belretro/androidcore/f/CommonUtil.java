/*
 * String helpers: a random UUID without dashes, empty, blank and digit checks, and
 * formatRelativeTime, which labels a timestamp in seconds relative to now in Chinese.
 * formatRelativeTime compares dates through shared static SimpleDateFormat instances in the
 * default locale and time zone. For older dates it hands off to CalendarDate when lunar is true.
 */
package com.belretro.androidcore.f;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public final class CommonUtil {
    /**
     * hh is the 12-hour clock, so only the time part after the space is used, together with the
     * 上午/下午 marker added below.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd hh:mm");

    private static final SimpleDateFormat DATE_CN_FORMAT = new SimpleDateFormat(
            "yyyy年MM月dd日");

    private static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat(
            "MM月dd日");

    private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy年");

    public static String randomUuid()
    {
        String uuid = UUID.randomUUID().toString();
        // A random UUID prints as 36 characters with four dashes, which leaves 32 hex characters
        // here.
        return uuid.replaceAll("-", "");
    }

    /**
     * timestamp is in seconds since the epoch. Gives "N分钟前" (minimum 1) or "N小时前" for today, 昨天/前天,
     * or a date, with time of day on day-based labels.
     */
    public static String formatRelativeTime(boolean lunar, long timestamp) {
        Date time = new Date(timestamp * 1000L);

        Calendar today = Calendar.getInstance();
        String daystr = null;

        // Today is compared by local calendar date, and days below counts local calendar days.
        if (DATE_CN_FORMAT.format(today.getTime()).equals(
                DATE_CN_FORMAT.format(time))) {
            // Hours are truncated, so a time 59 minutes ago gives 0 and uses the minutes label,
            // and 90 minutes ago gives 1小时前.
            int hours = (int) ((today.getTimeInMillis() - time.getTime()) / 3600000);
            if (hours == 0) {
                // Clamped to at least 1, so 20 seconds ago, or a slightly future time, shows 1分钟前.
                daystr = Math
                        .max((today.getTimeInMillis() - time.getTime()) / 60000,
                                1) + "分钟前";
            } else {
                daystr = hours + "小时前";
            }
        } else {
            // Epoch day difference in the local zone, e.g. 23:00 yesterday to 01:00 today counts as 1.
            TimeZone zone = today.getTimeZone();
            int days = (int) ((today.getTimeInMillis() + zone.getOffset(today.getTimeInMillis())) / 86400000
                    - (time.getTime() + zone.getOffset(time.getTime())) / 86400000);
            // Uses the same hour and minute labels as the same-day branch above.
            if (days == 0) {
                int hours = (int) ((today.getTimeInMillis() - time.getTime()) / 3600000);
                if (hours == 0) {
                    daystr = Math.max(
                            (today.getTimeInMillis() - time.getTime()) / 60000, 1)
                            + "分钟前";
                } else {
                    daystr = hours + "小时前";
                }
            } else if (days == 1) {
                daystr = "昨天";
            } else if (days == 2) {
                daystr = "前天";
            } else {
                // Within the current year only month and day are shown, or CalendarDate's short
                // form when lunar; other years show the full date.
                if (YEAR_FORMAT.format(today.getTime()).equals(
                        YEAR_FORMAT.format(time))) {
                    if (lunar) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(time);
                        CalendarDate date = new CalendarDate(calendar);
                        daystr = date.toShortString();
                    } else {
                        daystr = MONTH_DAY_FORMAT.format(time);
                    }
                } else {
                    if (lunar) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(time);
                        CalendarDate date = new CalendarDate(calendar);
                        daystr = date.toString();
                    } else {
                        daystr = DATE_CN_FORMAT.format(time);
                    }
                }
            }

            // only day-based labels get the time of day appended
            if (days != 0) {
                daystr += " ";
                // getHours gives 0 to 23 in the default zone, so 00:00 to 11:59 counts as 上午.
                if (time.getHours() < 12)
                    daystr += "上午";
                else
                    daystr += "下午";

                // Takes the hh:mm half, e.g. 15:05 formats as "03:05", so the label reads 昨天
                // 下午03:05.
                daystr += DATE_TIME_FORMAT.format(time).split(" ")[1];
            }
        }

        return daystr;
    }

    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String str) {
        // Unlike isEmpty, whitespace-only text also counts as blank, because trim removes it.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNumeric(String str)
    {
        if (CommonUtil.isBlank(str))
            return false;
        // Java's \d matches only ASCII 0-9, so "007" passes while "-1", "1.5" and " 1" fail.
        // Length is unbounded, so a match may not fit in an int.
        Pattern pattern = Pattern.compile("^\\d{1,}$");
        return pattern.matcher(str).matches();
    }
}
