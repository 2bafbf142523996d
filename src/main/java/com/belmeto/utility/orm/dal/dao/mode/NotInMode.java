/*
 * Builds placeholders the same way as InMode and inherits its comma-split parameters, but renders
 * "not in"; for example, "1,2" gives "x not in(?,?)".
 */
package com.belmeto.utility.orm.dal.dao.mode;

import org.apache.commons.lang3.StringUtils;

public class NotInMode extends InMode {

	@Override
	public String toModeString() {
		String[] values = StringUtils.split(String.valueOf(value), ",");
		StringBuffer sb = new StringBuffer();
		for (String v : values) {
			if (sb.toString().equals("")) {
				sb.append("?");
			} else {
				sb.append(",?");
			}
		}
		return index + " not in(" + sb.toString() + ")";
	}

}
