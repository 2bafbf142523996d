/*
 * Matches values that are neither SQL NULL nor the empty string; it binds no parameters, so
 * toParamValue returns null.
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class IsNotNullMode extends Mode {

	@Override
	public String toModeString() {
		return "(" + index + " is not null and " + index + " <> '')";
	}

	@Override
	public String[] toParamValue() {
		return null;
	}
}
