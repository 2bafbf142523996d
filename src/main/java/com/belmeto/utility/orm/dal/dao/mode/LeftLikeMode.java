/*
 * Matches values ending with the value: only a leading % is added, after dialect escaping when a
 * dialect is set.
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class LeftLikeMode extends LikeMode {

	@Override
	public String[] toParamValue() {
		if (dialect == null)
			return new String[] { "%" + value };
		return new String[] { "%"
				+ dialect.escapeLikeQueryString(value) };
	}

}
