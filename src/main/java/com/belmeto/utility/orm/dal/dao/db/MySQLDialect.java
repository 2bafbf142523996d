/*
 * MySQL dialect: backslash LIKE escaping, LIMIT-based first-row queries, port 3306 URLs requesting
 * utf8, auto_increment serial columns and backquoted foreign key scripts.
 */
package com.belmeto.utility.orm.dal.dao.db;

import org.apache.commons.lang3.StringUtils;

public class MySQLDialect extends DatabaseDialect {

	public String toCreateSchemaScript(String dbName) {
		return "CREATE SCHEMA " + dbName + ";";
	}
	
	public String escapeLikeQueryString(String value){
		// Backslashes make _ and % literal, so a_b% becomes a\_b\%.
		value=StringUtils.replace(value, "_", "\\_");
		value=StringUtils.replace(value, "%", "\\%");
		return value;
	}
	@Override
	public String addTopRowCountString(String sql){
		// limit 0,1 keeps one row starting at offset zero.
		return sql+" limit 0,1";
	}
	@Override
	public String getJDBCUrl(String host, String dbName) {
		return "jdbc:mysql://" + host + ":3306/" + dbName+"?useUnicode=true&characterEncoding=utf8";
	}

	@Override
	public String getJDBCDriver() {
		return "com.mysql.jdbc.Driver";
	}

	@Override
	public String getMetadataParser() {
		return "com.belmeto.utility.orm.dpl.container.parser.metadata.MySQLMetadataParser";
	}

	public String getDataObjectAnalysis() {
		return "com.belmeto.utility.orm.dal.dao.db.MySQLInterpretor";
	}

	@Override
	public String getSerialNumberScript() {
		return "auto_increment";
	}

	@Override
	public String toAddForeignKeyScript(String localTableName,
			String localColName, String targetTableName, String targetColName) {
		// The constraint and its index share the name fk_local_target_targetcol; RESTRICT blocks
		// deleting or updating referenced rows.
		return "ALTER TABLE `" + localTableName + "` "
				+ "ADD CONSTRAINT `fk_" + localColName + "_" + targetTableName + "_" + targetColName + "` "
				+ "FOREIGN KEY `fk_" + localColName + "_" + targetTableName + "_" + targetColName + "` (`" + localColName + "`)\n"
				+ "    REFERENCES `" + targetTableName + "` (`" + targetColName + "`)\n"
				+ "    ON DELETE RESTRICT\n"
				+ "    ON UPDATE RESTRICT;";
	}
	
	@Override
	public String toDropForeignKeyScript(String localTableName,
			String localColName, String targetTableName, String targetColName) {
		String script = super.toDropForeignKeyScript(localTableName, localColName, targetTableName, targetColName);
		// MySQL drops foreign keys with DROP FOREIGN KEY, so the generic DROP CONSTRAINT fk_...
		// text becomes DROP FOREIGN KEY fk_....
		return StringUtils.replace(script, "CONSTRAINT", "FOREIGN KEY");
	}
}
