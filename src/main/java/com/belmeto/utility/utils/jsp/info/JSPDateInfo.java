/*
 * Builds a date string from a year, month and day held as separate strings, which only the
 * three-argument constructor sets; after the no-argument constructor all three are empty, so every
 * conversion fails. The CDate methods accept a year of one to three characters and the Date
 * methods exactly four. Each method zero-pads the parts with formatLength, joins them and passes
 * the result to DateUtil.convertDateString. CDate2DateString reports a failure by printing it and
 * returning an empty string, while the other three wrap any failure in a new Exception.
 */
package com.belmeto.utility.utils.jsp.info;

import com.belmeto.utility.utils.date.DateUtil;
import com.belmeto.utility.utils.string.StringUtil;

import java.text.NumberFormat;

public class JSPDateInfo {
	// 形如  xx年xx月xx日 (民国年，月，日) 格式
	private String year = "" ;
	private String month  = "" ;
	private String day = "" ;

	public JSPDateInfo(){} ;
	
	public JSPDateInfo(String year , String month , String day){
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * @see 将(民国年，月，日)拼接成日期格式
	 *
	 * @return String 拼接完成的日期形如: xxxx-xx-xx
	 * @exception Exception
	 */
	public String CDate2DateString() throws Exception  {
		try {
			// Only lengths are checked here; text that is not a number passes these checks and
			// fails later in formatLength.
			if ( StringUtil.isEmpty(year) || year.length() > 3 ) {
				throw new Exception ("not chinese year format!");
			}
			if (StringUtil.isEmpty(month) || month.length()> 2) {
				throw new Exception ("not month format!");
			}

			if (StringUtil.isEmpty(day) || day.length()>2) {
				throw new Exception ("not day format!") ;
			}

			// Padding example: year "99" becomes "099" and month "3" becomes "03", so this variant
			// joins 3+2+2 = 7 characters.
			String y = formatLength(year, 3);
			String m = formatLength(month, 2);
			String d = formatLength(day, 2);

			return DateUtil.convertDateString(y + m  + d);

		} catch (Exception e) {
			System.out.println("date format fail! exception:" + e);
			return "";
		}
	}

	/**
	 * @see 将(民国年，月，日)拼接成日期格式
	 *
	 * @return String 拼接完成的日期形如: YYYYMMDD
	 * @exception Exception
	 */

	public String CDate2Date() throws Exception {
		try {
			if ( StringUtil.isEmpty(year) || year.length() > 3 ) {
				throw new Exception ("not chinese year format!");
			}
			if (StringUtil.isEmpty(month) || month.length()> 2) {
				throw new Exception ("not month format!");
			}
			if (StringUtil.isEmpty(day) || day.length()>2) {
				throw new Exception ("not day format!") ;
			}

			String y = formatLength(year, 3);
			String m = formatLength(month, 2);
			String d = formatLength(day, 2);
			String dateStr = DateUtil.convertDateString(y + m  + d);

			if ("".equals(dateStr)) {
				return "";
			}
			else {
				// Keeps the first 8 characters; a non-empty result shorter than that makes
				// substring throw, and the catch rewraps it.
				return dateStr.substring(0,8);
			}
		}
		catch (Exception e) {
			throw new Exception("date format fail! exception:" + e);
		}
	}


	/**
	 * @see 将(年，月，日)拼接成日期格式
	 *
	 * @return String 拼接完成的日期形如: xxxx-xx-xx
	 * @exception Exception
	 */
	public String Date2DateString() throws Exception {
		try {
			// Unlike the CDate variants, the year must be exactly 4 characters, giving 4+2+2 = 8
			// characters.
			if ( StringUtil.isEmpty(year) || year.length() != 4 ) {
				throw new Exception ("not chinese year format!");
			}
			if (StringUtil.isEmpty(month) || month.length()> 2) {
				throw new Exception ("not month format!");
			}
			if (StringUtil.isEmpty(day) || day.length()>2) {
				throw new Exception ("not day format!") ;
			}

			String y = formatLength(year, 4);
			String m = formatLength(month, 2);
			String d = formatLength(day, 2);

			return DateUtil.convertDateString(y + m  + d);
		}
		catch (Exception e) {
			throw new Exception("date format fail! exception:" + e);
		}
	}
	/**
	 * @see 将(年，月，日)拼接成日期格式
	 *
	 * @return String 拼接完成的日期形如: YYYYMMDD
	 * @exception Exception
	 */

	public String Date2Date() throws Exception {
		try {
			if ( StringUtil.isEmpty(year) || year.length() != 4 ) {
				throw new Exception ("not chinese year format!");
			}
			if (StringUtil.isEmpty(month) || month.length()> 2) {
				throw new Exception ("not month format!");
			}
			if (StringUtil.isEmpty(day) || day.length()>2) {
				throw new Exception ("not day format!") ;
			}

			String y = formatLength(year, 4);
			String m = formatLength(month, 2);
			String d = formatLength(day, 2);
			String dateStr = DateUtil.convertDateString(y + m  + d);

			if ("".equals(dateStr)) {
				return "";
			}
			else {
				return dateStr.substring(0,8);
			}
		}
		catch (Exception e) {
			throw new Exception("date format fail! exception:" + e);
		}
	}

	/**
	 * 将字符串转换为指定长度字符串,左补0. <br>
	 * ex:  将字符串123,长度设置为4 ==> "0123"; <br>
	 *
	 *
	 * @param beFormatedString   待格式化的字符串.
	 * @param minLength                最小字符长度.
	 * @return 左补0后的字符串
	 */
	public static String formatLength(String beFormatedString, int minLength) throws Exception {
		// A new NumberFormat is built on each call; grouping is off so no separators appear, and
		// the minimum digit count adds leading zeros.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumIntegerDigits(minLength);
		nf.setGroupingUsed(false);

		// Integer.parseInt throws NumberFormatException on empty or non-digit text; a value with
		// more digits than minLength is not cut.
		return nf.format(Integer.parseInt(beFormatedString));
	}
}
