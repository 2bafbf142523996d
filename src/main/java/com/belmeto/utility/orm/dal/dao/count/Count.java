/*
 * Wraps one column name for a row count, and builds count keys such as orders.id.$COUNT from a
 * table and a column.
 */
package com.belmeto.utility.orm.dal.dao.count;

import java.io.Serializable;

public class Count implements Serializable{
	protected String col=null;

	public static String get(String tableName, String col) {
		return tableName+"."+col+".$COUNT";
	}

	public static final String COUNT=".$COUNT";

	public Count(String col) {
		this.col=col;
	}

	public String getCol() {
		return col;
	}
}
