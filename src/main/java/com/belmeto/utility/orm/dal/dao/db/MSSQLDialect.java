/*
 * SQL Server dialect: square-bracket LIKE escaping, TOP 1 row limiting, port 1433 URLs,
 * identity(1,1) serial columns and a SUBSTRING that converts its column to text first.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.dal.dao.function.SubString;

import org.apache.commons.lang3.StringUtils;

public class MSSQLDialect extends DatabaseDialect {


	public String toCreateSchemaScript(String schema) {
		return "CREATE DATABASE " + schema + ";";
	}

	@Override
	public String escapeLikeQueryString(String value) {
		// Brackets make _ and % literal, so a_b% becomes a[_]b[%].
		value = StringUtils.replace(value, "_", "[_]");
		value = StringUtils.replace(value, "%", "[%]");
		return value;
	}

	@Override
	public String addTopRowCountString(String sql){
		// Everything after the first "select", matched ignoring case, is kept: SELECT a FROM t
		// becomes select top 1  a FROM t.
		int selectEndIndex = sql.toLowerCase().indexOf("select")+6;
		return "select top 1 "+sql.substring(selectEndIndex);
	}

	@Override
	public String getJDBCUrl(String host, String dbName) {
		return "jdbc:sqlserver://" + host+":1433"+";DatabaseName=" + dbName;
	}

	@Override
	public String getJDBCDriver() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	@Override
	public String getMetadataParser() {
		return "com.belmeto.utility.orm.dpl.container.parser.metadata.SQLServerMetadataParser";
	}

	@Override
	public String getDataObjectAnalysis() {
		return "com.belmeto.utility.orm.dal.dao.db.MSSQLInterpretor";
	}


	@Override
	public String getSerialNumberScript() {
		return "identity(1,1)";
	}

	@Override
	public String toSubStringSQL(SubString subString) {
		// Style 20 renders datetimes as yyyy-mm-dd hh:mi:ss, so pos 1 and len 7 yield year and
		// month.
		String t = "CONVERT(varchar," + subString.getSubStringColumn() + ",20)";
		return "SUBSTRING(" + t + "," + subString.getPos() + ","
				+ subString.getLen() + ")";
	}

	public String toSQLColumnTypeString(String colName, String size){
		String columnTypeString=super.toSQLColumnTypeString(colName, size);
		// Removes identity from a declared type, e.g. int identity becomes int, because the parent
		// passes any type containing int through unchanged.
		if (columnTypeString.indexOf("identity")!=-1){
			columnTypeString=StringUtils.replace(columnTypeString, "identity", "").trim();
		}
		return columnTypeString;
	}

}
