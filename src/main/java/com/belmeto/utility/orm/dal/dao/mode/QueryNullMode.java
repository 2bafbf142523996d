/*
 * Turns a flag into a null test: the value "Y" delegates to IsNotNullMode, and any other value,
 * including null, delegates to IsNullMode. Column, value, operator and dialect are copied across,
 * and no parameters are bound.
 */
package com.belmeto.utility.orm.dal.dao.mode;

public class QueryNullMode extends Mode {

	@Override
	public String toModeString() {
		Mode mode = null;
		if("Y".equals(value)){
			mode = Mode.getMode(Mode.ISNOTNULL);
		}else {
			mode = Mode.getMode(Mode.ISNULL);
		}
		mode.setDialect(this.dialect);
		mode.set(this.getIndex(), this.getValue(),this.getOp());
		return mode.toModeString();
	}

	@Override
	public String[] toParamValue() {
		return null;
	}

}
