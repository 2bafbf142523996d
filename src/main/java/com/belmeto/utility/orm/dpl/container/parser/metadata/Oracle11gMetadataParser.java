/*
 * Oracle variant of the generic parser. Tables come from a USER_TABLES query instead of
 * DatabaseMetaData.getTables, and a column counts as auto-increment only when it is named id_ in
 * any case. "number" maps to Double; the other type mappings and the bigint size rule match the
 * MySQL variant.
 */
package com.belmeto.utility.orm.dpl.container.parser.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class Oracle11gMetadataParser extends GenericMetadataParser {

	public ResultSet getDatabaseTables(DatabaseMetaData metadata, Connection conn) throws SQLException {

		// Only TABLE_NAME is selected, which is the one column DatabaseStrutureParser reads from
		// this result.
		String queryStatement = "SELECT TABLE_NAME FROM USER_TABLES";

		PreparedStatement statement = conn.prepareStatement(queryStatement);
		// The caller gets only the ResultSet, so closeOnCompletion lets closing it also close this
		// statement.
		statement.closeOnCompletion();
		ResultSet rs = statement.executeQuery();

		return rs;
	}

	public Set<String> getSupportColumnName() {
		Set<String> supportColumnName = super.getSupportColumnName();
		supportColumnName.remove("float");
		supportColumnName.add("bigint");
		supportColumnName.add("bit");
		return supportColumnName;
	}

	public boolean isColumnAutoIncrement(ResultSet column) throws SQLException {
		String columnName = column.getString("COLUMN_NAME");
		// Decided by name alone: a column "ID_" counts as auto-increment, and any other column
		// does not, whatever its type.
		return columnName.equalsIgnoreCase("id_");
	}

	public String type2Class(String type) {
		String cName = "String";
		if (type.equalsIgnoreCase("int unsigned")) {
			cName = "Integer";
		} else if (type.equalsIgnoreCase("decimal unsigned")) {
			cName = "Double";
		} else if (type.equalsIgnoreCase("bigint")) {
			cName = "Long";
		} else if (type.equalsIgnoreCase("bit")) {
			cName = "Integer";
		} else if (type.equalsIgnoreCase("number")) {
			// Only the type name is checked, so every NUMBER column maps to Double whatever its
			// precision or scale.
			cName = "Double";
		} else {
			cName = super.type2Class(type);
		}
		return cName;
	}

	public Integer getColumnMaxSize(ResultSet column) throws SQLException {
		String columnType = this.getColumnType(column);
		if (columnType.equalsIgnoreCase("bigint")) {
			return null;
		} else {
			return super.getColumnMaxSize(column);
		}

	}
}
