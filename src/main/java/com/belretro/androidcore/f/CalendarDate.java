/*
 * Converts an instant to the Chinese lunar calendar with ICU and formats it in Chinese. The year
 * comes from the stem and branch tables, the month carries a leap prefix, and the day uses the
 * traditional counting words.
 */
package com.belretro.androidcore.f;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.util.Calendar;

/**
 * 农历日期：由公历Calendar（按其时区的当地日期）算出农历的干支年、月（含闰月）、日。
 */
public final class CalendarDate
{
	private static final String[] STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * 六十甲子中的序号，1为甲子
	 */
	private final int cycleYear;
	/**
	 * 农历月，1～12
	 */
	private final int month;
	private final boolean leapMonth;
	/**
	 * 农历日，1～30
	 */
	private final int day;

	public CalendarDate(Calendar calendar)
	{
		// Uses the ICU time zone with the same id as the Calendar's, so the lunar date follows
		// that zone's local day.
		ChineseCalendar chinese = new ChineseCalendar(
				TimeZone.getTimeZone(calendar.getTimeZone().getID()), ULocale.CHINA);
		chinese.setTimeInMillis(calendar.getTimeInMillis());
		cycleYear = chinese.get(ChineseCalendar.YEAR);
		// ICU months are zero-based.
		month = chinese.get(ChineseCalendar.MONTH) + 1;
		leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
	}

	private static String dayString(int day)
	{
		// Days 1 to 10 take the 初 prefix. For example, 15 gives 十五, 20 gives 二十, 23 gives 廿三 and
		// 30 gives 三十.
		if (day <= 10)
		{
			return "初" + DIGITS[day - 1];
		}
		if (day < 20)
		{
			return "十" + DIGITS[day - 11];
		}
		if (day == 20)
		{
			return "二十";
		}
		if (day < 30)
		{
			return "廿" + DIGITS[day - 21];
		}
		return "三十";
	}

	/**
	 * 月和日，如“三月初五”、“闰四月十二”
	 */
	public String toShortString()
	{
		return (leapMonth ? "闰" : "") + MONTHS[month - 1] + "月" + dayString(day);
	}

	/**
	 * 干支年加月日，如“甲辰年正月初一”
	 */
	@Override
	public String toString()
	{
		// Year 41 of the cycle gives stem index 0 and branch index 4, i.e. 甲辰.
		return STEMS[(cycleYear - 1) % 10] + BRANCHES[(cycleYear - 1) % 12] + "年" + toShortString();
	}
}
