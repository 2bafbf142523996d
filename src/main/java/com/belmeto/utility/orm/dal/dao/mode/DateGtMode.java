/*
 * Keeps DateGeMode's parameter handling but renders a strict "index > ?".
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class DateGtMode extends DateGeMode {
	@Override
	public String toModeString() {
		return index + " > ?";
	}
}
