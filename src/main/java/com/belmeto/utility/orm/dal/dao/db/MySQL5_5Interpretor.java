/*
 * Builds MySQL ALTER TABLE statements with backquoted names, adding a utf8 character set clause to
 * String columns; dropping columns is inherited.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.bean.DataColumn;

public class MySQL5_5Interpretor extends MySQLInterpretor {

	@Override
	protected String addColumnToAlterScript(String tableName, DataColumn col,
			DatabaseDialect dialect) {
		String columnTypeString = dialect
				.toSQLColumnTypeString(
						String.valueOf(col.getAttribute("type")),
						String.valueOf(col.getAttribute("size")));
		
		// Only String columns get the charset; add leaves out nullability and auto-increment,
		// which modify includes.
		String classType=String.valueOf(col.getAttribute("columnTypeClass"));
		String charSet="";
		if(classType.equalsIgnoreCase("String"))
			charSet="CHARACTER SET utf8 COLLATE utf8_general_ci";
		
		return "ALTER TABLE `" + tableName + "` ADD COLUMN `" + col.getName() + "` "
				+ columnTypeString +" "+ charSet;
	}

	@Override
	protected String modifyColumnToAlterScript(String tableName,
			DataColumn col, DatabaseDialect dialect) {
		String classType=String.valueOf(col.getAttribute("columnTypeClass"));
		String charSet="";
		if(classType.equalsIgnoreCase("String"))
			charSet="CHARACTER SET utf8 COLLATE utf8_general_ci";
		String columnTypeString = dialect
				.toSQLColumnTypeString(
						String.valueOf(col.getAttribute("type")),
						String.valueOf(col.getAttribute("size")));
		// E.g. a String column name of type varchar, size 50, disallowing nulls, gives MODIFY
		// COLUMN `name` varchar(50) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL.
		return "ALTER TABLE `" + tableName + "` MODIFY COLUMN `" + col.getName() + "` "
				+ columnTypeString +" "+charSet+" "
				+ (Boolean.parseBoolean(String.valueOf(col.getAttribute("isAllowNull"))) ? "" : "NOT NULL") +" "
				+ (Boolean.parseBoolean(String.valueOf(col.getAttribute("isAutoIncrement"))) ? "AUTO_INCREMENT" : "");
	}

}
