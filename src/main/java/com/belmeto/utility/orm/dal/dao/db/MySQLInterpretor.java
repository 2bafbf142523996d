/*
 * Builds MySQL DDL and DML statements as strings from DataObject and DataColumn metadata. Column
 * facts come from getAttribute keys such as "type", "size", "columnTypeClass", "isAllowNull" and
 * "isAutoIncrement", and the type text is rendered by the DatabaseDialect. The alter methods each
 * return one statement. toCreateScript and toInsertScript return lists, and inserts are batched
 * ten rows per statement, either as inline literals or as "?" placeholders with values appended to
 * paramList in the same order.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class MySQLInterpretor extends GenericDataObjectAnalysis {

	@Override
	protected String addColumnToAlterScript(String tableName, DataColumn col,
			DatabaseDialect dialect) {
		String columnTypeString = dialect.toSQLColumnTypeString(
				String.valueOf(col.getAttribute("type")),
				String.valueOf(col.getAttribute("size")));

		String columnType = String.valueOf(col.getAttribute("type"));
		String classType = String.valueOf(col.getAttribute("columnTypeClass"));

		String charSet = "";
		// indexOf is case-sensitive, so a String-class column of type "mediumtext" gets the utf8
		// clause but one of type "TEXT" does not.
		if (classType.equalsIgnoreCase("String")
				&& columnType.indexOf("text") != -1) {
			charSet = "CHARACTER SET utf8 COLLATE utf8_general_ci";
		}

		// When charSet is empty the statement ends in a trailing space, and no semicolon is added
		// here.
		String sql = "ALTER TABLE `" + tableName + "` ADD COLUMN `"
				+ col.getName() + "` " + columnTypeString + " " + charSet;
		return sql;
	}

	@Override
	public List<String> toCreateScript(DataObject table,
			DatabaseDialect dialect) {
		List<String> ret = new ArrayList<String>();
		String space = " ";
		// A table with no identify column yields an empty list, so no CREATE statement is produced
		// for it.
		if (table.getIdentifyColumn().size() == 0) {
			return ret;
		} else {

			String pkString = "";
			StringBuffer columns = new StringBuffer();
			for (DataColumn c : table.getColumnList()) {
				// An absent attribute becomes the text "null" through String.valueOf, which
				// parseBoolean reads as false, so such a column is rendered "not null".
				String isAllowNull = Boolean.parseBoolean(String.valueOf(c
						.getAttribute("isAllowNull"))) == true ? "" : "not null";
				String isAutoIncrement = Boolean
						.parseBoolean(String.valueOf(c
								.getAttribute("isAutoIncrement"))) == true ? dialect
						.getSerialNumberScript() : "";

				// Identify columns are joined in column-list order, e.g. id then code gives
				// "id,code" for the primary key clause.
				if (c.isIdentify()) {

					if (pkString.equals(""))
						pkString = c.getName();
					else
						pkString += "," + c.getName();
				}
				// Every column line ends with ",\n", so the primary key clause that follows needs
				// no separator of its own.
				columns.append("  "
						+ c.getName()
						+ space
						+ dialect.toSQLColumnTypeString(
								String.valueOf(c.getAttribute("type")),
								String.valueOf(c.getAttribute("size"))) + space
						+ isAllowNull + space + isAutoIncrement + ",\n");
			}

			ret.add("CREATE TABLE " + table.getName() + "(\n"
					+ columns.toString() + "  primary key(" + pkString + ")\n"
					+ ")DEFAULT CHARSET=utf8;");

		}
		return ret;
	}

	protected String modifyIdentityColumnToAlterScript(String tableName,
			DataColumn col, DatabaseDialect dialect) {
		// Drops whatever primary key exists and replaces it with this single column.
		String sql = " ALTER TABLE `" + tableName
				+ "` DROP PRIMARY KEY,ADD PRIMARY KEY  (`" + col.getName() + "`);";
		return sql;
	}

	@Override
	protected String escapeInsertValue(String value) {
		
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again; newlines are removed, not escaped.
		value = StringUtils.replace(value, "\\", "\\\\");
		value = StringUtils.replace(value, "'", "\\'");
		value = StringUtils.replace(value, "\"", "\\\"");
		value = StringUtils.replace(value, "\n", "");
		return value;
	}

	private static String toQuotedLiteral(String value) {
		// Doubling backslashes before quotes keeps the quote escapes intact, e.g. it's becomes
		// 'it''s'.
		String escaped = StringUtils.replace(value, "\\", "\\\\");
		return "'" + StringUtils.replace(escaped, "'", "''") + "'";
	}

	@Override
	public List<String> toInsertScript(Vector<DataObject> tables,
			DatabaseDialect dialect, List<String> paramList) {
		List<String> result = new ArrayList<String>();
		String space = " ";
		StringBuffer insertBuffer = new StringBuffer();
		if (tables.size() == 0)
			return result;
		// The column list comes from the first object only, and every later row is written in its
		// own column-list order under this header.
		DataObject d = tables.get(0);
		for (DataColumn col : d.getColumnList()) {
			// Auto-increment columns are left out of both the header and the values so the
			// database assigns them.
			if (Boolean.parseBoolean(String.valueOf(col.getAttribute("isAutoIncrement"))))
				continue;
			if (insertBuffer.toString().equals(""))
				insertBuffer.append(col.getName());
			else
				insertBuffer.append("," + col.getName());
		}
		String header = "INSERT INTO" + space + d.getName() + space + "("
				+ insertBuffer.toString() + ") VALUES ";
		int count = 0;
		StringBuffer dataBuffer = new StringBuffer();
		for (DataObject table : tables) {
			// An object with no identify column ends the method with the statements completed so
			// far; rows still waiting in dataBuffer are not emitted.
			if (table.getIdentifyColumn().size() == 0) {
				return result;
			}

			// Only objects for which isEmptyIdentity() is true are rendered and counted; the
			// others are passed over.
			if (table.isEmptyIdentity()) {
				count++;
				StringBuffer tmp = new StringBuffer();
				for (int i = 0; i < table.getColumnList().size(); i++) {
					DataColumn col = table.getColumnList().get(i);
					if (Boolean.parseBoolean(String.valueOf(col
							.getAttribute("isAutoIncrement"))) == true) {
						continue;
					}
					String columnTypeClass = String.valueOf(col
							.getAttribute("columnTypeClass"));

					if (tmp.toString().equals("")) {
						// With a null paramList values are inlined as SQL literals; otherwise each
						// value becomes "?" and its value is appended to paramList.
						if (paramList == null) {
							if (col.getValue() == null) {
								tmp.append("null");
							} else if (columnTypeClass
									.equalsIgnoreCase("String")) {

								tmp.append(toQuotedLiteral(col.getValue()));
							} else if (columnTypeClass
									.equalsIgnoreCase("Date")
									|| columnTypeClass
											.equalsIgnoreCase("DateTime")) {
								// An empty date string is written as null rather than as a quoted
								// empty literal.
								if ("".equals(col.getValue())) {
									tmp.append("null");
								} else {
									tmp.append(toQuotedLiteral(col.getValue()));
								}
							} else {
								// Other types, such as numbers, are appended as their raw text
								// without quotes.
								tmp.append(col.getValue());
							}

						} else {
							tmp.append("?");
							// For Date or DateTime columns a null or empty value is bound as null.
							if ((columnTypeClass.equalsIgnoreCase("Date") || columnTypeClass
									.equalsIgnoreCase("DateTime"))
									&& StringUtils.isEmpty(col.getValue())) {
								paramList.add(null);
							} else {
								paramList.add(col.getValue());
							}
						}
					} else {
						if (paramList == null) {
							if (col.getValue() == null) {
								tmp.append(",null");
							} else if (columnTypeClass
									.equalsIgnoreCase("String")) {
								tmp.append("," + toQuotedLiteral(col.getValue()));
							} else if (columnTypeClass
									.equalsIgnoreCase("Date")
									|| columnTypeClass
											.equalsIgnoreCase("DateTime")) {
								if ("".equals(col.getValue())) {
									tmp.append(",null");
								} else {
									tmp.append("," + toQuotedLiteral(col.getValue()));
								}
							} else {
								tmp.append("," + col.getValue());
							}

						} else {
							tmp.append(",?");
							if ((columnTypeClass.equalsIgnoreCase("Date") || columnTypeClass
									.equalsIgnoreCase("DateTime"))
									&& StringUtils.isEmpty(col.getValue())) {
								paramList.add(null);
							} else {
								paramList.add(col.getValue());
							}
						}
					}
				}
				if (dataBuffer.toString().equals("")) {
					dataBuffer.append("(" + tmp.toString() + ")");
				} else {
					dataBuffer.append(",(" + tmp.toString() + ")");
				}
			}
			// count grows only for rendered rows, so a statement is flushed at exactly ten rows,
			// e.g. 23 rows give batches of 10, 10 and 3.
			if (count == 10) {
				result.add(header + dataBuffer.toString() + ";\n");
				dataBuffer = new StringBuffer();
				count = 0;
			}
		}
		// Adds the last partial batch.
		if (!dataBuffer.toString().equals("")) {
			result.add(header + dataBuffer.toString() + ";\n");
		}
		return result;
	}

	@Override
	protected String modifyColumnToAlterScript(String tableName, DataColumn col,
			DatabaseDialect dialect) {
		String columnType = String.valueOf(col.getAttribute("type"));
		String classType = String.valueOf(col.getAttribute("columnTypeClass"));

		String charSet = "";
		if (classType.equalsIgnoreCase("String")
				&& columnType.indexOf("text") != -1) {
			charSet = "CHARACTER SET utf8 COLLATE utf8_general_ci";
		}
		String columnTypeString = dialect.toSQLColumnTypeString(
				String.valueOf(col.getAttribute("type")),
				String.valueOf(col.getAttribute("size")));
		// Unlike the add-column script, this one also sets NOT NULL and AUTO_INCREMENT from the
		// column attributes.
		String sql = "ALTER TABLE `" + tableName + "` MODIFY COLUMN `"
				+ col.getName() + "` " + columnTypeString + " " + charSet+" " + 
						(Boolean.parseBoolean(String.valueOf(col.getAttribute("isAllowNull"))) ? "" : "NOT NULL")+" "+(Boolean.parseBoolean(String.valueOf(col.getAttribute("isAutoIncrement"))) ? "AUTO_INCREMENT" : "");
		return sql;
	}
	@Override
	protected String deleteColumnToAlterScript(String tableName, DataColumn col,
			DatabaseDialect dialect) {
		
		String sql = "ALTER TABLE `"+tableName+"` DROP COLUMN `"+col.getName()+"`;";
		return sql;
	}
}
