/*
 * Contract for one filter condition: set stores column, value and joining operator, toModeString
 * gives the SQL fragment, and toParamValue gives its placeholder values in order.
 */
package com.belmeto.utility.orm.dal.dao.mode;

import com.belmeto.utility.orm.dal.dao.dialect.module.IDialect;

import java.io.Serializable;

public interface IMode extends Serializable {
	public IMode set(String col, String value);
	public IMode set(String col, String value, String op);
	public String getIndex();
	public String getValue();
	public String getOp();
	public String toModeString();
	public String[] toParamValue();
	public void setDialect(IDialect dialect);
}
