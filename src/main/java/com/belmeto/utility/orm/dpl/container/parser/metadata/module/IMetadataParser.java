package com.belmeto.utility.orm.dpl.container.parser.metadata.module;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * Each column accessor takes the result set from getTableColumns and reads its current row, so the
 * caller must move the cursor first. getColumnMaxSize returns a boxed Integer, so callers must
 * allow for null. type2Class returns a class name as a String, not a Class object. Implementations
 * inherit Serializable.
 */
public interface IMetadataParser extends Serializable{
	
	/**
	 * Get all of database tables
	 */
	public ResultSet getDatabaseTables(DatabaseMetaData meta, Connection conn) throws SQLException;

	/**
	 * Get primary key of specific table.
	 */
	public ResultSet getTablePrimarykey(DatabaseMetaData meta, String tableName) throws SQLException;

	/**
	 * Get table column.
	 */
	public ResultSet getTableColumns(DatabaseMetaData meta, String tableName) throws SQLException;
	
	/**
	 * Retrieve column name.
	 */
	public String getColumnName(ResultSet columnSet) throws SQLException;

	/**
	 * Retrieve column type.
	 */
	public String getColumnType(ResultSet columnSet) throws SQLException;

	/**
	 * Column type to java class.
	 */
	public String type2Class(String columnType);
	
	/**
	 * Detect whether this column is auto increment.
	 */
	public boolean isColumnAutoIncrement(ResultSet columnSet) throws SQLException;

	/**
	 * Detect whether this column allows null.
	 */
	public boolean isAllowNull(ResultSet columnSet) throws SQLException;

	/**
	 * Retrieve the size of the column.
	 */
	public Integer getColumnMaxSize(ResultSet columnSet) throws SQLException;

	/**
	 * All of name wants to detect.
	 * <br>
	 * Ex. 
	 * <br> Table's columns {"Mapping_ID", "Mapping_Key", "Mapping_Val", "Mapping_Key2", "Mapping_Val2" }
	 * <br> Set<String> supportColumnNames = this.getSupportColumnName();
	 * <br> Set<String> columns = meta.getTableColumns(tableName);
	 * <br> columns.retainAll(supportColumnNames)
	 * <br> columns = {"Mapping_Key", "Mapping_Val", "Mapping_Key2", "Mapping_Val2"}
	 */
	Set<String> getSupportColumnName();
}
