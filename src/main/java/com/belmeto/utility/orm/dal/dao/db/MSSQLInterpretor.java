/*
 * Builds SQL Server ALTER TABLE statements for adding, changing and dropping one column, with the
 * type text from the dialect.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.bean.DataColumn;

public class MSSQLInterpretor extends GenericDataObjectAnalysis {

	@Override
	protected String addColumnToAlterScript(String tableName, DataColumn col,
			DatabaseDialect dialect) {
		String columnTypeString = dialect
				.toSQLColumnTypeString(
						String.valueOf(col.getAttribute("type")),
						String.valueOf(col.getAttribute("size")));
		// Nullability and IDENTITY(1,1) come from the column attributes; absent attributes give
		// NOT NULL and no identity.
		return "ALTER TABLE "
				+ tableName
				+ " ADD "
				+ col.getName()
				+ " "
				+ columnTypeString
				+ " "
				+ (Boolean.parseBoolean(String.valueOf(col
						.getAttribute("isAllowNull"))) ? "" : "NOT NULL")
				+ " "
				+ (Boolean.parseBoolean(String.valueOf(col
						.getAttribute("isAutoIncrement"))) ? "IDENTITY(1,1)"
						: "");
	}

	@Override
	protected String modifyColumnToAlterScript(String tableName, DataColumn col,
			DatabaseDialect dialect) {
		String columnTypeString = dialect
				.toSQLColumnTypeString(
						String.valueOf(col.getAttribute("type")),
						String.valueOf(col.getAttribute("size")));
		// ALTER COLUMN restates type and nullability only; auto-increment is not carried over.
		return "ALTER TABLE "
				+ tableName
				+ " ALTER COLUMN "
				+ col.getName()
				+ "  "
				+ columnTypeString
				+ " "
				+ (Boolean.parseBoolean(String.valueOf(col
						.getAttribute("isAllowNull"))) ? "" : "NOT NULL");
	}

	@Override
	protected String deleteColumnToAlterScript(String tableName, DataColumn col,
			DatabaseDialect dialect) {
		// Of the three statements only the drop ends with a semicolon.
		return "ALTER TABLE " + tableName + " DROP COLUMN " + col.getName()
				+ ";";
	}

}
