/*
 * Equality condition rendering "index = ? " with a trailing space, bound to the raw value.
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class EqMode extends Mode {
	@Override
	public String toModeString() {
		return index + " = ? ";
	}

	@Override
	public String[] toParamValue() {
		return new String[] { value };
	}
}
