/*
 * Pairs a parameter value, held as a string, with the name of its type, and maps that name to a
 * java.sql.Types code.
 */
package com.belmeto.utility.orm.dal.dao.db;

import java.io.Serializable;
import java.sql.Types;

/**
 * SQL参数的值及其类型(String、Integer、Long、Float、Double、Date、DateTime、Boolean、Bytes、Blob)
 */
public class SQLValue implements Serializable {
	private String value;
	private String type;

	public SQLValue(String value, String type) {
		this.value = value;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public int toSQLType() {
		// String.valueOf turns a null type into the text "null", which matches no name and falls
		// through to VARCHAR. Names match ignoring case, so dateTime gives TIMESTAMP, and String
		// or any unknown name gives VARCHAR.
		String t = String.valueOf(type);
		if (t.equalsIgnoreCase("Integer")) return Types.INTEGER;
		if (t.equalsIgnoreCase("Long")) return Types.BIGINT;
		if (t.equalsIgnoreCase("Float")) return Types.FLOAT;
		if (t.equalsIgnoreCase("Double")) return Types.DOUBLE;
		if (t.equalsIgnoreCase("Date")) return Types.DATE;
		if (t.equalsIgnoreCase("DateTime")) return Types.TIMESTAMP;
		if (t.equalsIgnoreCase("Boolean")) return Types.BOOLEAN;
		if (t.equalsIgnoreCase("Bytes")) return Types.VARBINARY;
		if (t.equalsIgnoreCase("Blob")) return Types.BLOB;
		return Types.VARCHAR;
	}
}
