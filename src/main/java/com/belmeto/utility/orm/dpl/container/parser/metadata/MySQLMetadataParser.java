/*
 * MySQL variant of the generic parser. It reads auto-increment from IS_AUTOINCREMENT, maps
 * unsigned, bigint and bit type names before falling back to the generic mapping, and returns no
 * size for bigint.
 */
package com.belmeto.utility.orm.dpl.container.parser.metadata;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class MySQLMetadataParser extends GenericMetadataParser {

	public Set<String> getSupportColumnName() {
		Set<String> supportColumnName = super.getSupportColumnName();
		supportColumnName.remove("float");
		supportColumnName.add("bigint");
		supportColumnName.add("bit");
		return supportColumnName;
	}

	public boolean isColumnAutoIncrement(ResultSet column) throws SQLException {
		try {
			// JDBC gives "YES", "NO" or an empty string here; only "YES" counts.
			return column.getString("IS_AUTOINCREMENT").equals("YES");
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public String type2Class(String type) {
		String cName = "String";
		// The whole name is compared, so "INT UNSIGNED" matches, but "bigint unsigned" falls to
		// the generic mapping and becomes "String".
		if (type.equalsIgnoreCase("int unsigned")) {
			cName = "Integer";
		} else if (type.equalsIgnoreCase("decimal unsigned")) {
			cName = "Double";
		} else if (type.equalsIgnoreCase("bigint")) {
			cName = "Long";
		} else if (type.equalsIgnoreCase("bit")) {
			cName = "Integer";
		} else {
			cName = super.type2Class(type);
		}
		return cName;
	}

	public Integer getColumnMaxSize(ResultSet column) throws SQLException {
		String columnType = this.getColumnType(column);
		// Without this branch, bigint would reach the generic size logic with class "Long", not
		// "Integer", and COLUMN_SIZE would be returned.
		if (columnType.equalsIgnoreCase("bigint")) {
			return null;
		} else {
			return super.getColumnMaxSize(column);
		}

	}
}
