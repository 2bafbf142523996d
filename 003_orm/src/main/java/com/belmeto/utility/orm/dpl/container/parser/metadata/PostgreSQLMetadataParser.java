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
}
