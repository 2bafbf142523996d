/*
 * Inherits EqMode's single raw-value parameter and renders "index > ?".
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class GtMode extends EqMode {
	@Override
	public String toModeString() {
		return index + " > ?";
	}
}
