/*
 * Contains-match: renders "index like ?" and wraps the value in %, escaping it through the dialect
 * first when one has been set.
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class LikeMode extends Mode {
	@Override
	public String toModeString() {
		return index + " like ?";
	}

	@Override
	public String[] toParamValue() {
		if (dialect == null)
			return new String[] { "%" + value + "%" };
		return new String[] { "%"
				+ dialect.escapeLikeQueryString(value) + "%" };
	}
}
