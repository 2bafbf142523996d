/*
 * Keeps DateLeMode's parameter handling but renders a strict "index < ?".
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class DateLtMode extends DateLeMode {
	@Override
	public String toModeString() {
		return index + " < ?";
	}
}
