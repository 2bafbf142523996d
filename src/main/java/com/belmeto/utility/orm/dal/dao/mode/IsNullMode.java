/*
 * Matches NULL or empty-string values; like its parent, it binds no parameters.
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class IsNullMode extends IsNotNullMode {

	@Override
	public String toModeString() {
		return "(" + index + " is null or " + index + " = '')";
	}

}
