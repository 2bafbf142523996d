/*
 * Bounds the column from the value up to today, binding the start value first and today's date
 * second.
 */
package com.belmeto.utility.orm.dal.dao.mode;

import com.belmeto.utility.utils.date.DateUtil;

public class TimeRangeMode extends Mode {
	@Override
	public String toModeString() {
		return index + " >= ? and " + index + " <= ?";
	}

	@Override
	public String[] toParamValue() {
		String today = DateUtil.getTodayString();
		// With a null value nothing is converted, so today is bound as getTodayString returns it.
		// A date value overwrites the field in yyyy-MM-dd form, and conversion errors are
		// swallowed.
		if(value != null){
			try {
				if(DateUtil.isDateString(value)){
					value = DateUtil.convert14ToDate("yyyy-MM-dd", DateUtil.convertDateTo14(value));
				}
				today = DateUtil.convert14ToDate("yyyy-MM-dd", DateUtil.convertDateTo14(today));
			} catch (Exception e) {
			}
		}
		return new String[] { value, today };
	}
}
