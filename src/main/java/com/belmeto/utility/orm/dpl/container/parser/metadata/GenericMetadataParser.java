/*
 * Default JDBC-metadata reading for IMetadataParser, left abstract so each dialect subclass can
 * supply isColumnAutoIncrement and override what differs. Table, column and key lookups pass null
 * catalog and schema, so those do not narrow the results. The column readers read the current row
 * of a getColumns result. type2Class maps a type name to a simple class name, and getColumnMaxSize
 * uses it to return no size for integer and text types.
 */
package com.belmeto.utility.orm.dpl.container.parser.metadata;

import com.belmeto.utility.orm.dpl.container.parser.metadata.module.IMetadataParser;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class GenericMetadataParser implements IMetadataParser {

	public ResultSet getTablePrimarykey(DatabaseMetaData metadata, String tableName) throws SQLException {
		// Null catalog and schema mean a table name found in several schemas yields key rows from
		// all of them.
		return metadata.getPrimaryKeys(null, null, tableName);
	}

	public ResultSet getTableColumns(DatabaseMetaData metadata, String tableName) throws SQLException {
		return metadata.getColumns(null, null, tableName, null);
	}

	public ResultSet getDatabaseTables(DatabaseMetaData metadata, Connection conn) throws SQLException {
		// A null types filter asks for every table type the driver reports, not just "TABLE".
		return metadata.getTables(null, null, null, null);
	}

	public String getColumnName(ResultSet column) throws SQLException {
		try {
			return column.getString("COLUMN_NAME");
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public String getColumnType(ResultSet column) throws SQLException {
		try {
			return column.getString("TYPE_NAME");
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public Set<String> getSupportColumnName() {
		// A new set is built on each call, so subclasses can add or remove names without affecting
		// other callers; LinkedHashSet keeps insertion order.
		Set<String> supportColumnNameSet = new LinkedHashSet<String>();
		supportColumnNameSet.add("varchar");
		supportColumnNameSet.add("text");
		supportColumnNameSet.add("int");
		supportColumnNameSet.add("float");
		supportColumnNameSet.add("double");
		supportColumnNameSet.add("decimal");
		supportColumnNameSet.add("date");
		supportColumnNameSet.add("datetime");

		return supportColumnNameSet;
	}

	public String type2Class(String type) {
		// Branch order decides the result: "BIGINT" gives "Long", "mediumblob" gives "Blob",
		// "datetime2" gives "DateTime", and an unknown name such as "uuid" gives "String".
		// endsWith("text") is case-sensitive, but "TEXT" still gets "String" from the final
		// branch.
		if (type.equalsIgnoreCase("varchar") //
				|| type.equalsIgnoreCase("nvarchar") || type.endsWith("text")//
				|| type.equalsIgnoreCase("char") //
				|| type.equalsIgnoreCase("nchar")) {
			return "String";
		} else if (type.equalsIgnoreCase("int") //
				|| type.equalsIgnoreCase("integer")) {
			return "Integer";
		} else if (type.equalsIgnoreCase("bigint")) {
			return "Long";
		} else if (type.equalsIgnoreCase("float")) {
			return "Float";
		} else if (type.equalsIgnoreCase("double") //
				|| type.equalsIgnoreCase("decimal")) {
			return "Double";
		} else if (type.equalsIgnoreCase("date")) {
			return "Date";
		} else if (type.toUpperCase().contains("BLOB")) {
			return "Blob";
		} else if (type.toLowerCase().startsWith("datetime") || type.toUpperCase().contains("TIMESTAMP")) {
			return "DateTime";
		} else {
			return "String";
		}
	}

	public boolean isAllowNull(ResultSet column) throws SQLException {
		try {
			// JDBC NULLABLE is an int column read as a string: only "1" (nullable) returns true,
			// while "0" and "2" (unknown) return false.
			return column.getString("NULLABLE").equals("1");
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public Integer getColumnMaxSize(ResultSet column) throws SQLException {
		try {
			String columnType = this.getColumnType(column);
			String cName = this.type2Class(columnType);
			// For example, "int" maps to Integer and gets null, "mediumtext" contains "text" and
			// gets null, and "varchar" with COLUMN_SIZE "255" returns 255. A non-numeric size
			// throws NumberFormatException.
			if (cName != null && cName.equalsIgnoreCase("Integer")) {
				return null;
			} else if (columnType.indexOf("text") != -1) {
				return null;
			}

			String size = column.getString("COLUMN_SIZE");
			if (size == null) {
				return null;
			}
			return Integer.parseInt(size);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
