/*
 * Converts between dates and strings, using the 14-character yyyyMMddHHmmss form as the common
 * exchange format. Parsing is strict and returns null instead of throwing. getDateFormat finds
 * which of a fixed list of patterns a string fits, and the convert methods chain these steps into
 * conversions to and from the 14-digit form.
 */
package com.belmeto.utility.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Title: 日期工具类<br>
 * 14位日期字符串(yyyyMMddHHmmss)与各种日期格式之间的转换
 * 
 */
public class DateUtil {

	public static final String FORMAT_14 = "yyyyMMddHHmmss";

	/**
	 * Patterns are tried in this order, and the first one whose length matches and that parses the
	 * value wins.
	 */
	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", FORMAT_14, "yyyyMMdd" };

	public static String getTodayString() {
		return formatDate2String(new Date(), FORMAT_14);
	}

	public static String getShortTodayString() {
		return formatDate2String(new Date(), "yyyyMMdd");
	}

	public static String formatDate2String(Date date, String pattern) {
		// A new SimpleDateFormat is made per call because shared instances of that class are not
		// safe across threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date formatString2Date(String value, String pattern) {
		if (value == null || pattern == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects impossible values such as month 13 instead of rolling them
		// into the next year.
		format.setLenient(false);
		try {
			return format.parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 返回能完整解析value的日期格式，没有则返回null
	 */
	public static String getDateFormat(String value) {
		if (value == null) {
			return null;
		}
		value = value.trim();
		for (String pattern : FORMATS) {
			// The length check is needed because parse accepts trailing text it does not consume.
			// For example, an 8-digit value is only tried against yyyyMMdd, not against the
			// 14-character FORMAT_14.
			if (pattern.replace("'", "").length() == value.length() && formatString2Date(value, pattern) != null) {
				return pattern;
			}
		}
		return null;
	}

	public static boolean isDateString(String value) {
		return getDateFormat(value) != null;
	}

	/**
	 * 14位日期字符串按pattern格式化
	 */
	public static String convert14ToDate(String pattern, String s14) {
		Date date = formatString2Date(s14, FORMAT_14);
		// An unparsable input gives an empty string, not null.
		return date == null ? "" : formatDate2String(date, pattern);
	}

	/**
	 * 任一可识别格式的日期字符串转为14位，无法识别时返回""
	 */
	public static String convertDateTo14(String dateString) {
		String pattern = getDateFormat(dateString);
		// The value is parsed with the pattern it fits and reformatted as 14 digits. Date-only
		// forms get a time of 000000.
		return pattern == null ? "" : formatDate2String(formatString2Date(dateString, pattern), FORMAT_14);
	}

	/**
	 * 7位为民国日期yyyMMdd(年+1911)，8位为yyyyMMdd，返回14位日期，无效日期返回""
	 */
	public static String convertDateString(String value) {
		if (value == null) {
			return "";
		}
		value = value.trim();
		if (value.length() == 7 && value.matches("\\d{7}")) {
			// The first three digits plus 1911 give the year, e.g. 100 becomes 2011, and the last
			// four digits stay as month and day.
			value = (Integer.parseInt(value.substring(0, 3)) + 1911) + value.substring(3);
		}
		// Anything that is not 8 characters by now, or not a real yyyyMMdd date, gives an empty
		// string. A valid value gets 000000 appended as the time.
		if (value.length() != 8 || formatString2Date(value, "yyyyMMdd") == null) {
			return "";
		}
		return value + "000000";
	}
}
