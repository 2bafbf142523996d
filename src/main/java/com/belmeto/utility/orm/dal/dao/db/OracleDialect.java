/*
 * Supplies Oracle-specific SQL text and connection settings through the DatabaseDialect overrides.
 * It also names the metadata parser and analysis classes by fully qualified class name.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.dal.dao.function.SubString;

import org.apache.commons.lang3.StringUtils;

public class OracleDialect extends DatabaseDialect {

	@Override
	public String toCreateSchemaScript(String schema) {
		return "CREATE DATABASE " + schema + ";";
	}

	@Override
	public String escapeLikeQueryString(String value) {
		// Underscores and percents get a backslash so a LIKE pattern matches them literally;
		// backslashes themselves are left as they are.
		value = StringUtils.replace(value, "_", "\\_");
		value = StringUtils.replace(value, "%", "\\%");
		return value;
	}

	@Override
	public String toSubStringSQL(SubString subString) {
		// For example column name, pos 2, len 3 gives SUBSTR(name,2,3).
		return "SUBSTR(" + subString.getSubStringColumn() + ","
				+ subString.getPos() + "," + subString.getLen() + ")";
	}

	@Override
	public String addTopRowCountString(String sql) {
		// Wraps the query so that at most one row comes back.
		return "select * from (" + sql + ") where ROWNUM <= 1";
	}

	@Override
	public String getJDBCUrl(String host, String schema) {

		// The port is fixed at 1521, and schema goes where the thin URL form takes the SID.
		return "jdbc:oracle:thin:@" + host + ":1521:" + schema;
	}

	@Override
	public String getJDBCDriver() {
		return "oracle.jdbc.driver.OracleDriver";
	}

	@Override
	public String getMetadataParser() {
		return "com.belmeto.utility.orm.dpl.container.parser.metadata.Oracle11gMetadataParser";
	}

	@Override
	public String getDataObjectAnalysis() {
		return "com.belmeto.utility.orm.dal.dao.db.MSSQLInterpretor";
	}

	@Override
	public String getSerialNumberScript() {
		// Returning empty means no auto-increment keyword is added to column definitions.
		return "";
	}
}
