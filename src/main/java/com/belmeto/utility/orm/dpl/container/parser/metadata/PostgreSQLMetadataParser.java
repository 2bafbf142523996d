/*
 * PostgreSQL variant of the generic parser. Auto-increment comes from IS_AUTOINCREMENT, where only
 * "YES" counts. type2Class maps PostgreSQL names first, then defers to the generic mapping.
 */
package com.belmeto.utility.orm.dpl.container.parser.metadata;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PostgreSQLMetadataParser extends GenericMetadataParser {

	public boolean isColumnAutoIncrement(ResultSet column) throws SQLException {
		try {
			return column.getString("IS_AUTOINCREMENT").equals("YES");
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	// PostgreSQL reports its own type names (int4, serial, int8, float8 ...)
	public String type2Class(String type) {
		// For example, "serial" gives "Integer", "bigserial" gives "Long", "numeric" gives
		// "Double", and "varchar" falls through to the generic "String".
		if (type.equalsIgnoreCase("int2") || type.equalsIgnoreCase("int4") || type.equalsIgnoreCase("serial")) {
			return "Integer";
		} else if (type.equalsIgnoreCase("int8") || type.equalsIgnoreCase("bigserial")) {
			return "Long";
		} else if (type.equalsIgnoreCase("float4")) {
			return "Float";
		} else if (type.equalsIgnoreCase("float8") || type.equalsIgnoreCase("numeric")) {
			return "Double";
		}
		return super.type2Class(type);
	}
}
