/*
 * Turns DataObject table descriptions and row values into SQL text for CREATE, ALTER, DROP,
 * UPDATE, DELETE and INSERT. Column definitions come from string attributes on each DataColumn
 * (type, size, isAllowNull, isAutoIncrement, columnTypeClass), read through String.valueOf, so a
 * missing attribute reads as "null" and parses as false. The dialect passed in supplies type
 * strings and serial syntax, and subclasses supply the three per-column ALTER statements. Values
 * are embedded as quoted literals after quote escaping, except in the INSERT path that collects
 * bind parameters.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.dao.db.module.IDataObjectAnalysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public abstract class GenericDataObjectAnalysis implements IDataObjectAnalysis {

	@Override
	public List<String> toCreateScript(DataObject table, DatabaseDialect dialect) {
		List<String> ret=new ArrayList<String>();
		String space = " ";
		// 如果沒有identity來改變table,則無法進行結構的insert
		if (table.getIdentifyColumn().size() == 0)
			return ret;

		// Identity columns are joined by commas in column order, e.g. id and code give primary
		// key(id,code).
		String pkString = "";

		StringBuffer columns = new StringBuffer();
		for (DataColumn c : table.getColumnList()) {
			// A false or absent isAllowNull yields not null; the auto-increment keyword comes from
			// the dialect, e.g. auto_increment for MySQL or identity(1,1) for SQL Server.
			String isAllowNull = Boolean.parseBoolean(String
					.valueOf(c.getAttribute("isAllowNull"))) ? "" : "not null";

			String isAutoIncrement = Boolean.parseBoolean(String
					.valueOf(c.getAttribute("isAutoIncrement"))) ? dialect
					.getSerialNumberScript() : "";
			if (c.isIdentify()) {
				if (pkString.equals(""))
					pkString = c.getName();
				else
					pkString += (',' + c.getName());
			}
			// Every line ends with a comma, including the last column's, because the primary key
			// clause always follows; e.g. name, varchar, size 20, allowing nulls, gives "  name
			// varchar(20)  ,".
			columns.append("  " + c.getName() + space
					+ dialect.toSQLColumnTypeString(
							String.valueOf(c.getAttribute("type")),
							String.valueOf(c.getAttribute("size"))) + space
					+ isAllowNull + space + isAutoIncrement + ",\n");
		}
		ret.add("CREATE TABLE "
						+ table.getName()
						+ "(\n"
						+ columns.toString()
						+ "  primary key("
						+ pkString
						+ ")\n"
						+ ");");
		return ret;
	}

	@Override
	public List<String> toAlterScript(DataObject newTable,
			DataObject oldTable, DatabaseDialect dialect) {
		List<String> ret=new ArrayList<String>();
		List<DataColumn> colList=newTable.getColumnList();
		
		// A column present in both tables always gets a modify statement, whether or not anything
		// about it changed.
		for(DataColumn col:colList){
			if(!oldTable.isExistColumn(col.getName())){
				//有新增栏位需求
				ret.add(addColumnToAlterScript(newTable.getName(),col,dialect));
				
				continue;
			}
			
			//有修改栏位需求
			ret.add(modifyColumnToAlterScript(newTable.getName(),col,dialect));
		}
		
		// Drops come after all adds and modifies and use the new table's name.
		colList=oldTable.getColumnList();
		
		for(DataColumn col:colList){
			if(!newTable.isExistColumn(col.getName())){
				//有刪除栏位需求
				ret.add(deleteColumnToAlterScript(newTable.getName(),col,dialect));
			}
		}
		
		
		return ret;
	}
	
	abstract protected String addColumnToAlterScript(String tableName, DataColumn col,DatabaseDialect dialect);
	abstract protected String modifyColumnToAlterScript(String tableName, DataColumn col,DatabaseDialect dialect);
	abstract protected String deleteColumnToAlterScript(String tableName, DataColumn col,DatabaseDialect dialect);

	@Override
	public List<String> toDropScript(DataObject table, DatabaseDialect dialect) {
		List<String> result = new ArrayList<String>();
		result.add("drop table " + table.getName() + ";");
		return result;
	}
	
	public List<String> toUpdateScript(DataObject table, DatabaseDialect dialect) {
		List<String> result = new ArrayList<String>();
		
		String space = " ";

		StringBuffer dataBuffer = new StringBuffer();
		StringBuffer updateBuffer = new StringBuffer();

		if (table.isEmptyIdentity()) {
			updateBuffer.append("UPDATE" + space + table.getName() + space
					+ "SET" + space);

			// Identity columns are left out of SET and used only in the WHERE clause; every value,
			// numeric or not, is quoted.
			for (int i = 0; i < table.getColumnList().size(); i++) {
				DataColumn col = table.getColumnList().get(i);

				if (col.isIdentify())
					continue;

				if (dataBuffer.toString().equals("")) {

					dataBuffer.append(col.getName() + " = " + "'"
							+ escapeValue(col.getValue(), dialect) + "'");

				} else {
					dataBuffer.append(space + "," + col.getName() + " = " + "'"
							+ escapeValue(col.getValue(), dialect) + "'");
				}
			}

			// Conditions join with AND, e.g. keys a=1 and b=2 give WHERE a = '1' AND b = '2'.
			List<DataColumn> pkList = table.getIdentifyColumn();

			for (int i = 0; i < pkList.size(); i++) {
				DataColumn pk = pkList.get(i);
				if (i == 0)
					dataBuffer.append(space + "WHERE" + space + pk.getName()
							+ " = " + "'" + escapeValue(pk.getValue(), dialect) + "'");
				else
					dataBuffer.append(space + "AND" + space + pk.getName()
							+ " = " + "'" + escapeValue(pk.getValue(), dialect) + "'");
			}
		}
		result.add(updateBuffer.toString() + dataBuffer.toString() + ";\n");

		return result;

	}

	@Override
	public List<String> toDeleteScript(DataObject table, DatabaseDialect dialect) {
		List<String> result = new ArrayList<String>();
		
		String space = " ";
		// Unlike update, this statement has no trailing semicolon; keys become where k= 'v' joined
		// by and.
		String deleteString = "delete from " + table.getName();
		StringBuffer deleteCommand = new StringBuffer();
		List<DataColumn> pkColumnList = table.getIdentifyColumn();
		for (DataColumn pk : pkColumnList) {
			if (deleteCommand.toString().equals("")) {
				deleteCommand.append(space + "where" + space + pk.getName()
						+ "= '" + escapeValue(pk.getValue(), dialect) + "'");
			} else {
				deleteCommand.append(space + "and" + space + pk.getName()
						+ "= '" + escapeValue(pk.getValue(), dialect) + "'");
			}
		}
		result.add(deleteString + deleteCommand.toString());
		return result;
	}

	@Override
	public List<String> toInsertScript(DataObject table,
			DatabaseDialect dialect) {
		// A null paramList selects script output with literal values instead of placeholders.
		return toInsertScript(table, dialect, null);
	}

	@Override
	public List<String> toInsertScript(Vector<DataObject> tables,
			DatabaseDialect dialect,List<String> paramList) {
		// Statements are collected in table order, and the shared paramList receives each object's
		// values in the same order as their placeholders.
		List<String> result = new ArrayList<String>();

		for(DataObject d:tables){
			List<String> tmp=toInsertScript(d, dialect, paramList);
			for(String s:tmp){
				result.add(s);
			}
		}

		return result;
	}
	
	/**
	 * Doubles single quotes, so O'Brien becomes O''Brien.
	 */
	protected String escapeInsertValue(String value){
		return StringUtils.replace(value,"\'", "\'\'");
	}

	private String escapeValue(String value, DatabaseDialect dialect){
		// MySQL reads a backslash as an escape: double it where escapeInsertValue does not
		if (dialect instanceof MySQLDialect && !(this instanceof MySQLInterpretor))
			value = StringUtils.replace(value, "\\", "\\\\");
		return escapeInsertValue(value);
	}

	private String toLiteralValue(String value, DatabaseDialect dialect){
		// Numeric text and true/false stay bare, so 42 stays 42 while abc becomes 'abc'.
		if (NumberUtils.isNumber(value) || "true".equalsIgnoreCase(value)
				|| "false".equalsIgnoreCase(value))
			return value;
		return "'" + escapeValue(value, dialect) + "'";
	}

	@Override
	public List<String> toInsertScript(DataObject table,
			DatabaseDialect dialect,List<String> paramList) {
		List<String> result = new ArrayList<String>();
		String space = " ";
		// 如果沒有identity來改變table,則無法進行結構的insert
		if (table.getIdentifyColumn().size() == 0)
			return result;

		StringBuffer dataBuffer = new StringBuffer();
		StringBuffer insertBuffer = new StringBuffer();

		if (table.isEmptyIdentity()) {
			insertBuffer.append("INSERT INTO" + space + table.getName() + space
					+ "(");

			for (int i = 0; i < table.getColumnList().size(); i++) {
				DataColumn col = table.getColumnList().get(i);
				
				// Auto-increment columns are left out of both the column list and the values, so
				// the database fills them.
				if(Boolean.parseBoolean(String.valueOf(col.getAttribute("isAutoIncrement"))))
					continue;
				// An empty value buffer marks the first column, which gets no leading comma.
				if (dataBuffer.toString().equals("")) {
					insertBuffer.append(col.getName());
					
					//如果paramList==null代表要產生脚本sql 如果!=null 代表要執行
					if(paramList==null)
					{
						if(col.getValue()==null)
							dataBuffer.append("null");
						else{
							String columnTypeClass=String.valueOf(col.getAttribute("columnTypeClass"));
							// String, Date and DateTime values are always quoted, even when the
							// text looks numeric; other classes go through toLiteralValue.
							if(columnTypeClass.equalsIgnoreCase("String")||columnTypeClass.equalsIgnoreCase("Date")|| columnTypeClass.equalsIgnoreCase("DateTime"))
								dataBuffer.append("'"+escapeValue(col.getValue(), dialect)+"'");
							else
								dataBuffer.append(toLiteralValue(col.getValue(), dialect));	
						}
					}else{
						// The placeholder and its value are added together, so paramList entry i
						// matches the i-th question mark.
						dataBuffer.append("?");
						paramList.add(col.getValue());
					}
					
				} else {
					insertBuffer.append("," + col.getName());
					
					if(paramList==null)
					{
						if(col.getValue()==null)
							dataBuffer.append(",null");
						else{
							String columnTypeClass=String.valueOf(col.getAttribute("columnTypeClass"));
							if(columnTypeClass.equalsIgnoreCase("String")||columnTypeClass.equalsIgnoreCase("Date")|| columnTypeClass.equalsIgnoreCase("DateTime"))
								dataBuffer.append(",'"+escapeValue(col.getValue(), dialect)+"'");
							else
								dataBuffer.append(","+toLiteralValue(col.getValue(), dialect));	
						}
					}else{
						paramList.add(col.getValue());
						dataBuffer.append(","+"?");
					}
				}
			}

			// E.g. columns a and b with values 1 and x, b being a String, give INSERT INTO t (a,b)
			// VALUES (1,'x').
			insertBuffer.append(") VALUES (" + dataBuffer.toString() + ")");

		}
		result.add(insertBuffer.toString() + ";\n");
		return result;
	}

}
