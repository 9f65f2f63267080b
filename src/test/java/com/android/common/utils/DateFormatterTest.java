/*
 * Pins DateFormatter's output: relative-time buckets, the choice between "today" and a date, and
 * fixed patterns for one instant. setUp forces the default zone to UTC and tearDown restores it,
 * so day boundaries and hours don't depend on the machine.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {
	private static final long MINUTE = 60000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private TimeZone zone;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void relativeTimeCountsMinutesHoursDaysAndMonths() {
		long now = System.currentTimeMillis();
		assertEquals("1分钟内", DateFormatter.formatRelativeTime(now - 30000));
		assertEquals("5分钟前", DateFormatter.formatRelativeTime(now - 5 * MINUTE));
		assertEquals("3小时前", DateFormatter.formatRelativeTime(now - 3 * HOUR));
		assertEquals("2天前", DateFormatter.formatRelativeTime(now - 2 * DAY));
		// 31 days less an hour is about 30.96 days, so it still shows in days as 30, not as a
		// month.
		assertEquals("30天前", DateFormatter.formatRelativeTime(now - 31 * DAY + HOUR));
		assertEquals("3个月前", DateFormatter.formatRelativeTime(now - 100 * DAY));
		// Zero, the epoch, counts as no time and gives an empty string.
		assertEquals("", DateFormatter.formatRelativeTime(0));
	}

	@Test
	public void relativeDayIsTodayOnlyForTheSameDayOfTheSameYear() {
		assertEquals("今天", DateFormatter.formatRelativeDay(System.currentTimeMillis()));
		Calendar lastYear = Calendar.getInstance();
		int dayOfYear = lastYear.get(Calendar.DAY_OF_YEAR);
		lastYear.add(Calendar.YEAR, -1);
		// Clamped to 365 so that day 366 of a leap year still exists in the year before.
		lastYear.set(Calendar.DAY_OF_YEAR, Math.min(dayOfYear, 365));
		// %tF is yyyy-MM-dd, the form expected for a day outside the current year.
		String expected = String.format("%tF", lastYear);
		assertEquals(expected, DateFormatter.formatRelativeDay(lastYear.getTimeInMillis()));
	}

	@Test
	public void fixedFormatsOfOneInstant() {
		long instant = 1583413629123L; // 2020-03-05 13:07:09.123 UTC
		assertEquals("2020-03-05 13:07", DateFormatter.formatDateTime(instant));
		assertEquals("20200305", DateFormatter.formatDateCompact(instant));
		assertEquals("20200305130709123", DateFormatter.formatTimestamp(instant));
		assertEquals("2020年3月5日 13:07", DateFormatter.formatDateChinese(instant));
		assertEquals("", DateFormatter.formatDateChinese(0));
	}
}
