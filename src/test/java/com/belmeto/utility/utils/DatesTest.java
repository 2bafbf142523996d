/*
 * Checks the date helpers on fixed inputs: 14-digit timestamps and their conversions, format
 * detection, validity checks, conversion from ROC years, DateType cuts of today, and JSPDateInfo
 * for western and ROC dates.
 */
package com.belmeto.utility.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmeto.utility.utils.date.DateType;
import com.belmeto.utility.utils.date.DateUtil;
import com.belmeto.utility.utils.jsp.info.JSPDateInfo;

import org.junit.Test;

public class DatesTest {

	@Test
	public void dateUtilConvertsBetweenForms() {
		// Today's 14-character string is year, month, day, hour, minute and second, and the short
		// form is its first 8 characters.
		assertEquals(14, DateUtil.getTodayString().length());
		assertEquals(DateUtil.getTodayString().substring(0, 8), DateUtil.getShortTodayString());
		assertEquals("2024/02/29 13:05:09", DateUtil.convert14ToDate("yyyy/MM/dd HH:mm:ss", "20240229130509"));
		// An input with no seconds is padded to 14 digits with 00.
		assertEquals("20240229130500", DateUtil.convertDateTo14("2024-02-29 13:05"));
		assertEquals("yyyy/MM/dd", DateUtil.getDateFormat("2024/02/29"));
		assertEquals("yyyyMMdd", DateUtil.getDateFormat("20240229"));
		// A 29 February in a non-leap year gives null, so format detection also checks that the
		// date exists.
		assertNull(DateUtil.getDateFormat("2023-02-29"));
		assertTrue(DateUtil.isDateString("2024-01-31 23:59:59"));
		assertFalse(DateUtil.isDateString("not a date"));
		assertEquals("2024-01-31", DateUtil.formatDate2String(DateUtil.formatString2Date("20240131", "yyyyMMdd"), "yyyy-MM-dd"));
		// Seven-digit ROC dates have a three-digit year; a day that does not exist gives an empty
		// string, not an exception.
		assertEquals("20240229000000", DateUtil.convertDateString("1130229"));
		assertEquals("", DateUtil.convertDateString("1130230"));
	}

	@Test
	public void dateTypeCutsToday() {
		String month = DateType.MONTH.toTodayString();
		assertEquals(DateUtil.getTodayString().substring(0, 6), month);
		// The 6-character month prefix padded with eight "0" characters gives 14 characters, 6 +
		// 8.
		assertEquals(month + "00000000", DateType.MONTH.to14TodayString("0"));
	}

	@Test
	public void jspDateInfoWesternAndRocDates() throws Exception {
		assertEquals("20240305", new JSPDateInfo("2024", "3", "5").Date2Date());
		// ROC year 113 plus 1911 gives the western year, with month and day padded to two digits.
		assertEquals("20240305", new JSPDateInfo("113", "3", "5").CDate2Date());
		assertEquals("", new JSPDateInfo("113", "13", "5").CDate2Date());
		try {
			// A two-digit western year must throw.
			new JSPDateInfo("24", "3", "5").Date2Date();
			fail("a two-digit western year is refused");
		} catch (Exception expected) {
		}
	}
}
