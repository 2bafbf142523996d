/*
 * Builds a "column >= ?" condition and normalises its value when the value looks like a date.
 */
package com.belmeto.utility.orm.dal.dao.mode;

import com.belmeto.utility.utils.date.DateUtil;

public class DateGeMode extends Mode {
	@Override
	public String toModeString() {
		return index + " >= ?";
	}

	@Override
	public String[] toParamValue() {
		// A value in any format DateUtil recognises is rewritten as yyyy-MM-dd HH:mm:ss. Any other
		// value passes through unchanged.
		if (DateUtil.isDateString(value)) {
			return new String[] { DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss", DateUtil.convertDateTo14(value)) };
		}
		return new String[] { value };
	}
}
