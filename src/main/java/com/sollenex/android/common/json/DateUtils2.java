/*
 * Date helpers built on java.text formatters. parseCalendar turns ctime-style strings that carry
 * an embedded zone offset into a Calendar in that zone. formatDate and formatCompactDate reshape
 * dates into text, and formatRelativeTime renders elapsed time as Chinese relative labels. The
 * three formatters are shared static SimpleDateFormat instances, and parseCalendar clones
 * ctimeFormat before changing its zone, so the shared instance keeps the default zone.
 */
package com.sollenex.android.common.json;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils2 {
	/**
	 * Expects English day and month names whatever the device locale, and only parses once the
	 * zone token has been cut out.
	 */
	public static final DateFormat ctimeFormat = new SimpleDateFormat(
			"EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
	public static final DateFormat shortDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	public static final DateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	// Cuts the zone offset out of the string by its length and applies it as a GMT offset.
	public static Calendar parseCalendar(String s) throws ParseException {
		String tz = "";
		if (s != null) {
			// Each recognised total length fixes where the offset text sits. That slice becomes tz
			// and the remainder is spliced back together from index 20; for example, a 30-char
			// string loses characters 20 to 24. Strings of any other length keep an empty tz and
			// are parsed as they are in the default zone.
			if (s.length() == 30) {
				tz = s.substring(20, 25);
				s = new StringBuilder(s.substring(0, 20))
						.append(s.substring(25)).toString();
			} else if (s.length() == 34) {
				tz = s.substring(23, 29);
				s = new StringBuilder(s.substring(0, 20))
						.append(s.substring(29)).toString();
			} else if (s.length() == 33) {
				tz = s.substring(23, 28);
				s = new StringBuilder(s.substring(0, 20))
						.append(s.substring(28)).toString();
			} else if (s.length() == 28) {
				tz = s.substring(20, 23);
				s = new StringBuilder(s.substring(0, 20))
						.append(s.substring(23)).toString();
			}
		} else {
			// A null input becomes "", so the parse below fails with ParseException rather than
			// NullPointerException.
			s = "";
		}
		// Cloning keeps setTimeZone from altering the shared static formatter that other callers
		// use.
		DateFormat fmt = (DateFormat) ctimeFormat.clone();
		if (tz.length() > 0) {
			fmt.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
		}
		Date date = fmt.parse(s);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// When tz is empty this sets the zone to "GMT". The instant is unchanged and only the
		// field view of the calendar moves.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
		return calendar;
	}

	public static String formatDate(Date date, String fmtText) {
		// Builds a new formatter on each call using the default locale, so the pattern text is not
		// cached.
		SimpleDateFormat fmt = new SimpleDateFormat(fmtText);
		return fmt.format(date);
	}

	/**
	 * Inserts dashes only into 8-char input, for example "12345678" becomes "1234-56-78". Other
	 * strings are returned unchanged, and null becomes "".
	 */
	public static String formatCompactDate(String s) {
		if (s == null) {
			s = "";
		} else if (s.length() == 8) {
			s = String.format("%s-%s-%s", s.substring(0, 4), s.substring(4, 6),
					s.substring(6, 8));
		}
		return s;
	}

	public static String formatRelativeTime(Date date) {
		long time = new Date().getTime() - date.getTime();
		String text;
		// Any difference under 3 seconds shows a fixed 3 seconds, and this includes future dates,
		// where the difference is negative.
		if (time < 3 * 1000) {
			text = String.format("%1$s秒前", 3);
		} else if (time <= 60 * 1000) {
			// Whole seconds, floored: 45500 ms gives 45.
			text = String.format("%1$s秒前", time / 1000);
		} else if (time <= 60 * 60 * 1000) {
			// Whole minutes, floored: 150000 ms gives 2.
			text = String.format("%1$s分钟前", time / 60 / 1000);
		} else {
			int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			int curMonth = Calendar.getInstance().get(Calendar.MONTH);
			int curYear = Calendar.getInstance().get(Calendar.YEAR);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			boolean sameYear = curYear == cal.get(Calendar.YEAR);
			// The same calendar day, month and year gives a "today HH:mm" label.
			if (sameYear && curMonth == month && curDay == day) {
				text = String
						.format("今天%1$s", formatDate(date, "HH:mm"));
			} else {
				// Years earlier than the current one get the full yyyy-MM-dd HH:mm form, and
				// otherwise MM-dd HH:mm, compared through Date.getYear.
				text = date == null ? "" : date.getYear() < new Date().getYear() ? minuteFormat
						.format(date) : shortDateFormat.format(date) ;
			}
		}
		return text;
	}
}
