/*
 * SQL Server variant of the generic parser, with table, column and key lookups limited to the
 * "dbo" schema. Identity columns are found by "identity" in the type name, which type2Class strips
 * before mapping, so "int identity" maps like "int". getColumnMaxSize returns null for date/time,
 * large-text and several fixed-size types, and otherwise uses the generic rule.
 */
package com.belmeto.utility.orm.dpl.container.parser.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SQLServerMetadataParser extends GenericMetadataParser {

	public ResultSet getTablePrimarykey(DatabaseMetaData metadata, String tableName) throws SQLException {
		// Tables in schemas other than dbo are neither listed nor described.
		return metadata.getPrimaryKeys(null, "dbo", tableName);
	}

	public ResultSet getTableColumns(DatabaseMetaData metadata, String tableName) throws SQLException {
		return metadata.getColumns(null, "dbo", tableName, null);
	}

	public ResultSet getDatabaseTables(DatabaseMetaData metadata, Connection conn) throws SQLException {
		return metadata.getTables(null, "dbo", null, null);
	}

	public boolean isColumnAutoIncrement(ResultSet column) throws SQLException {
		try {
			String type = column.getString("TYPE_NAME");
			// StringUtils.indexOf gives -1 for a null type, so that case returns false; the match
			// is case-sensitive.
			return StringUtils.indexOf(type, "identity") != -1;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public String type2Class(String type) {
		// For example, "bigint identity" becomes "bigint", which the generic mapping turns into
		// "Long".
		type = StringUtils.replace(type, "identity", "").trim();
		if (type.equalsIgnoreCase("smallint") //
				|| type.equalsIgnoreCase("tinyint")) {
			return "Integer";
		} else if (type.equalsIgnoreCase("money") || type.equalsIgnoreCase("smallmoney")) {
			return "Double";
		} else if (type.equalsIgnoreCase("numeric")) {
			// Here numeric maps to Float, while the generic decimal maps to Double.
			return "Float";
		} else if (type.equalsIgnoreCase("bit")) {
			return "Boolean";
		} else if (type.equalsIgnoreCase("uniqueidentifier")) {
			return "String";
		} else if (type.equalsIgnoreCase("image")) {
			return "Bytes";
		} else if (type.contains("TIMESTAMP")) {
			return "TimeStamp";
		} else if (type.equalsIgnoreCase("varbinary")) {
			return "Blob";
		} else {
			return super.type2Class(type);
		}
	}

	public Integer getColumnMaxSize(ResultSet column) throws SQLException {
		String columnType = this.getColumnType(column);
		String cName = this.type2Class(columnType);
		// columnType still holds any "identity" suffix: "bigint identity" is not equal to
		// "bigint", so it goes to the generic rule, maps to "Long", and returns COLUMN_SIZE.
		if (cName != null
				&& (cName.equalsIgnoreCase("DateTime") || columnType.equalsIgnoreCase("text")
						|| cName.equalsIgnoreCase("Date") || columnType.equalsIgnoreCase("ntext")
						|| columnType.equalsIgnoreCase("bigint") || columnType.equalsIgnoreCase("bit")
						|| columnType.equalsIgnoreCase("float") || columnType.equalsIgnoreCase("money")
						|| columnType.equalsIgnoreCase("real") || columnType.equalsIgnoreCase("image") || columnType
							.equalsIgnoreCase("uniqueidentifier"))) {
			return null;
		} else {
			return super.getColumnMaxSize(column);
		}
	}

	public Set<String> getSupportColumnName() {
		Set<String> supportColumnNameSet = super.getSupportColumnName();
		supportColumnNameSet.add("ntext");
		supportColumnNameSet.add("nvarchar");
		supportColumnNameSet.add("bigint");
		supportColumnNameSet.add("bit");
		supportColumnNameSet.add("money");
		supportColumnNameSet.add("numeric");
		supportColumnNameSet.add("real");
		supportColumnNameSet.add("smallint");
		supportColumnNameSet.add("smallmoney");
		supportColumnNameSet.add("tinyint");
		supportColumnNameSet.add("image");
		supportColumnNameSet.add("uniqueidentifier");

		// The result is the generic names without "double", plus the SQL Server names added above.
		supportColumnNameSet.remove("double");
		return supportColumnNameSet;
	}
}
