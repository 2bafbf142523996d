/*
 * Holds a request to take len characters starting at pos, both fixed at construction, plus the
 * column it applies to, which is set separately.
 */
package com.belmeto.utility.orm.dal.dao.function;

import java.io.Serializable;

/**
 * 查询栏位的截取：自pos起取len个字符(各方言的toSubStringSQL)
 */
public class SubString implements Serializable {
	private int pos;
	private int len;
	private String subStringColumn;

	public SubString(int pos, int len) {
		this.pos = pos;
		this.len = len;
	}

	public int getPos() {
		return pos;
	}

	public int getLen() {
		return len;
	}

	public String getSubStringColumn() {
		return subStringColumn;
	}

	public void setSubStringColumn(String subStringColumn) {
		this.subStringColumn = subStringColumn;
	}
}
