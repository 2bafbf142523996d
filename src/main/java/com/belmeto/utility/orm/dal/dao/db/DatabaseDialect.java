/*
 * Base for per-database SQL text: subclasses give the JDBC URL and driver, parser and analysis
 * class names, serial syntax, schema creation and a one-row limit, while shared defaults build
 * SUBSTRING, column type and foreign key scripts. Dialects come from getInstance, which makes a
 * new object per call, or from a static registry filled once when the class loads.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.dal.dao.dialect.GenericDialect;
import com.belmeto.utility.orm.dal.dao.function.SubString;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class DatabaseDialect extends GenericDialect {

	/**
	 * @return jdbc Connection Url.
	 */
	public abstract String getJDBCUrl(String host,String dbName);

	/**
	 * @return jdbc Diver. ex:com.mysql.jdbc.Driver
	 */
	public abstract String getJDBCDriver();

	/**
	 * @return metadata parse support
	 */
	public abstract String getMetadataParser();

	/**
	 * @return implement DataObjectAnalysis interface name
	 */
	public abstract String getDataObjectAnalysis();

	/**
	 * @return The serial number syntax is special handling for each DB.
	 */
	public abstract String getSerialNumberScript();

	/**
	 * @return Implement Create Schema Script Syntax
	 */
	public abstract String toCreateSchemaScript(String dbName);

	public String toSubStringSQL(SubString subString) {
		return "SUBSTRING(" + subString.getSubStringColumn() + ","
				+ subString.getPos() + "," + subString.getLen() + ")";
	}

	/**
	 * Insertion-ordered registry of shared instances; only mysql5.5 and mssql are registered.
	 */
	private static Map<String, DatabaseDialect> supportDatabaseDialect = new LinkedHashMap<String, DatabaseDialect>();
	static {
		supportDatabaseDialect.put("mysql5.5", new MySQL5_5Dialect());
		supportDatabaseDialect.put("mssql", new MSSQLDialect());
	}

	/**
	 * Returns the map itself, so a caller's changes are seen by every other caller.
	 */
	public static Map<String, DatabaseDialect> getSupportDatabaseDialect() {
		return supportDatabaseDialect;
	}

	public abstract String addTopRowCountString(String sql);

	/**
	 * Size is dropped when blank or "0", when the type contains int, double, date or time (so
	 * bigint, datetime and timestamp too), or for text and ntext; otherwise it is appended:
	 * ("varchar","50") gives varchar(50), ("bigint","20") gives bigint.
	 */
	public String toSQLColumnTypeString(String colName, String size) {
		if (StringUtils.isEmpty(size) || "0".equals(size)) {
			return colName;
		} else {
			if (colName.toLowerCase().indexOf("int") != -1
					|| colName.toLowerCase().indexOf("double") != -1
					|| colName.toLowerCase().indexOf("date") != -1
					|| colName.toLowerCase().indexOf("time") != -1) {
				return colName;
			} else {
				if (colName.equalsIgnoreCase("text")
						|| colName.equalsIgnoreCase("ntext")) {
					return colName;
				}
				return colName + "(" + size + ")";
			}
		}
	}

	public String toAddForeignKeyScript(String localTableName, String localColName,
			String targetTableName, String targetColName) {
		// The constraint name joins local column, target table and target column, e.g. user_id to
		// users.id gives fk_user_id_users_id; the drop script rebuilds the same name, so both must
		// stay in step.
		return "ALTER TABLE " + localTableName + "\n"
				+ "ADD CONSTRAINT fk_" + localColName + "_" + targetTableName + "_" + targetColName + "\n"
				+ "FOREIGN KEY (" + localColName + ")\n"
				+ "REFERENCES " + targetTableName + "(" + targetColName + ")";
	}

	public String toDropForeignKeyScript(String localTableName, String localColName,
			String targetTableName, String targetColName) {
		return "ALTER TABLE " + localTableName + "\n"
				+ "DROP CONSTRAINT fk_" + localColName + "_" + targetTableName + "_" + targetColName;
	}
	
	/**
	 * @param dbBrand  databaseName,including mysql,mssql,oracle.postgresql.
	 */
	public static DatabaseDialect getInstance(String dbBrand) {
		// Matching ignores case; an unknown brand gives null and a null brand throws
		// NullPointerException.
		DatabaseDialect databaseDialect = null;
		if (dbBrand.equalsIgnoreCase("mysql")) {
			databaseDialect = new MySQLDialect();
		} else if (dbBrand.equalsIgnoreCase("mssql")) {
			databaseDialect = new MSSQLDialect();
		} else if (dbBrand.equalsIgnoreCase("oracle")) {
			databaseDialect = new OracleDialect();
		} else if (dbBrand.equalsIgnoreCase("postgresql")) {
			databaseDialect = new PostgresqlDialect();
		} else if (dbBrand.equalsIgnoreCase("mysql5.5")) {
			databaseDialect = new MySQL5_5Dialect();
		}
		return databaseDialect;
	}
}
