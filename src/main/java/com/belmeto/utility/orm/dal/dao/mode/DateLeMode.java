/*
 * Has the same date handling as DateGeMode but builds a "column <= ?" condition.
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class DateLeMode extends DateGeMode {
	@Override
	public String toModeString() {
		return index + " <= ?";
	}
}
