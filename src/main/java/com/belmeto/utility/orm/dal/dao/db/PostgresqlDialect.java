/*
 * Supplies PostgreSQL-specific SQL text, connection settings and helper class names through the
 * DatabaseDialect overrides.
 */
package com.belmeto.utility.orm.dal.dao.db;

import org.apache.commons.lang3.StringUtils;

public class PostgresqlDialect extends DatabaseDialect {

	@Override
	public String toCreateSchemaScript(String schema) {
		return "CREATE DATABASE " + schema + ";";
	}

	@Override
	public String escapeLikeQueryString(String value) {
		value = StringUtils.replace(value, "_", "\\_");
		value = StringUtils.replace(value, "%", "\\%");
		return value;
	}

	@Override
	public String addTopRowCountString(String sql) {
		// Appends the clause directly, so sql must not already end in a semicolon or a limit.
		return sql + " limit 1";
	}

	@Override
	public String getJDBCUrl(String host, String schema) {

		// The port is fixed at 5432.
		return "jdbc:postgresql://" + host + ":5432/" + schema;
	}

	@Override
	public String getJDBCDriver() {
		return "org.postgresql.Driver";
	}

	@Override
	public String getMetadataParser() {
		return "com.belmeto.utility.orm.dpl.container.parser.metadata.PostgreSQLMetadataParser";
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
