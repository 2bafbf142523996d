/*
 * Runs SQLCommand objects on the JDBC Connection held by a SQLConnection and packs the results
 * into a QueryResult. Parameters are bound by position according to each SQLValue's type name, and
 * bind failures surface as ColumnTypeNotMatch. executeQuery reads rows into maps from column label
 * to text and stores the labels under "columnNameList", with an optional start/end window.
 * executeCount returns one count. execute runs updates, returning generated keys for inserts or
 * the result sets of a procedure call. The Connection is never closed here.
 */
package com.belmeto.utility.orm.dal.dao.engine;

import com.belmeto.garden.log.GardenLog;
import com.belmeto.garden.log.impl.TransactionLog;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.db.SQLValue;
import com.belmeto.utility.orm.dal.dao.engine.module.ICommandExecutor;
import com.belmeto.utility.orm.dal.module.ICommand;
import com.belmeto.utility.orm.exp.ColumnTypeNotMatch;
import com.belmeto.utility.orm.hdl.connection.SQLConnection;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;
import com.belmeto.utility.utils.date.DateUtil;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * 	基于JDBC的命令执行器
 * 
 *
 */
public class DatabaseCommandExecutor implements ICommandExecutor {
	private boolean isPrintCommand = false;
	
	/**
	 * Uses a scrollable, read-only statement because the paging window moves the cursor with
	 * absolute and previous, which a forward-only result set would reject.
	 */
	@Override
	public QueryResult executeQuery(ICommand command,IConnection connection, QueryConfig config)
			throws Exception {
		QueryResult result = new QueryResult();
		
		SQLCommand sqlCommand = (SQLCommand)command;
		SQLConnection sqlConnection = (SQLConnection)connection;

		GardenLog.log(GardenLog.DEBUG, sqlCommand.getSql());
		Connection conn = sqlConnection.getConnection();
		PreparedStatement ps = conn.prepareStatement(sqlCommand.getSql(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		// Element i of the list fills placeholder i+1, so the list must match the SQL placeholders
		// one for one.
		List<SQLValue> valueList = sqlCommand.getParamVaueList();
		
		//For SQL Logging
		for(int i=0;i<valueList.size();i++){
			GardenLog.log(GardenLog.DEBUG, valueList.get(i).getValue());
		}
		
		// Type names match case-insensitively. A null value binds setNull with the SQLValue's SQL
		// type. Date text is parsed in the format DateUtil detects from the value. Bytes uses the
		// default charset, and unlisted types bind as strings.
		for(int i=0;i<valueList.size();i++){
			SQLValue sqlValue = valueList.get(i);			
			try{
				if(sqlValue.getValue()==null)
					ps.setNull(i+1, sqlValue.toSQLType());
				else if(sqlValue.getType().equalsIgnoreCase("String")){
					ps.setString(i+1, String.valueOf(sqlValue.getValue()));
				}else if(sqlValue.getType().equalsIgnoreCase("Integer")){
					ps.setInt(i+1, Integer.parseInt(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Long")){
					ps.setLong(i+1, Long.parseLong(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Float")){
					ps.setFloat(i+1, Float.parseFloat(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Double")){
					ps.setDouble(i+1, Double.parseDouble(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Date")){
					ps.setDate(i+1, new Date(DateUtil.formatString2Date(String.valueOf(sqlValue.getValue()), DateUtil.getDateFormat(String.valueOf(sqlValue.getValue()))).getTime()));
				}else if(sqlValue.getType().equalsIgnoreCase("DateTime")){
					ps.setTimestamp(i+1, new Timestamp(DateUtil.formatString2Date(String.valueOf(sqlValue.getValue()), DateUtil.getDateFormat(String.valueOf(sqlValue.getValue()))).getTime()));
				}else if(sqlValue.getType().equalsIgnoreCase("Boolean")){
					ps.setBoolean(i+1, Boolean.parseBoolean(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Bytes")){
					ps.setBytes(i+1, String.valueOf(sqlValue.getValue()).getBytes());
				}else{
					ps.setString(i+1, String.valueOf(sqlValue.getValue()));
				}	

			}catch(Exception e){
				// Binding "abc" as Integer fails with a message starting "abc:Integer=For input
				// string".
				throw new ColumnTypeNotMatch(String.valueOf(sqlValue.getValue()) +":"+sqlValue.getType() +"="+e.getMessage());
			}
		}
		
		try {
			ResultSet rs = ps.executeQuery();
			int resultCols = getColumnSize(rs);
			ResultSetMetaData rsmd = rs.getMetaData();
			
			List<String> columnList = new ArrayList<String>();
			for(int i=0;i<rsmd.getColumnCount();i++){
				columnList.add(rsmd.getColumnLabel(i+1));
			}
			result.addAddition("columnNameList", columnList);
			int tmp = 0;
			int fetchcount = -1;
			// The window applies only when start and end are both set. Otherwise fetchcount stays
			// -1, which tmp never equals, so every row is read. For start 5 and end 9, the cursor
			// goes to absolute(5) and then back one row, and fetchcount is 9 - 5 + 1 = 5, so rows
			// 5 to 9 are read. Starts of 0 and 1 both begin at row 1.
			if(config.getStart()!=-1 && config.getEnd()!=-1){
				int start = config.getStart();
				int end = config.getEnd();
				if(start == -1) start = 0;
				if(end == -1) end = 0;
				if(start == 0)
					rs.absolute(start+1);
				else
					rs.absolute(start);
				rs.previous();
				fetchcount = end - start + 1;
			}
			while(rs.next() && tmp!=fetchcount){
				LinkedHashMap<String,String> resultMap = new LinkedHashMap<String,String>();
				for(int i=0;i<resultCols;i++){
					String ret = null;
					String columnType = rs.getMetaData().getColumnTypeName((i+1));
					if("BLOB".equalsIgnoreCase(columnType)){
						Blob blob = rs.getBlob(i+1);
						if(blob!=null){
							InputStream is = blob.getBinaryStream();
							if(is!=null)
								ret = IOUtils.toString(is, "utf-8");
						}
					}else{
						// Falls back from getString to getTimestamp to the raw bytes, and only a
						// failure of the last attempt is thrown.
						try{					
							ret = rs.getString(i+1);
						}catch(Exception e){
							try{
								ret = rs.getTimestamp(i+1).toString();
							}catch(Exception ex){
								try{
									ret = new String(rs.getBytes(i+1));
								}catch(Exception ex2){
									throw ex2;
								}
							}
						}
					}
					// Null cells and empty cells both come out as "".
					if(ret == null) ret = "";
					// A trailing ".0" is stripped unless the column class is java.lang.String:
					// 12.0 becomes "12", while 12.5 stays as it is.
					if(ret.endsWith(".0") && !String.class.getName().equals(rsmd.getColumnClassName(i+1))){
						ret = ret.substring(0,ret.length() - 2);
					}
					// Two columns with the same label keep only the later value.
					resultMap.put(rsmd.getColumnLabel(i+1), ret);
				}
				result.addResult(resultMap);
				tmp++;
			}

		} catch (Exception e) {
			throw e;
		}finally{
			// A failure while closing is printed rather than thrown, so it cannot replace the
			// query's result or an earlier exception.
			if (ps!=null)
					try{
						ps.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
		}
		return result;
	}
	
	/**
	 * Runs the SQL as given. If the text contains "group by" in any case, the caller's config is
	 * marked grouped and the result is the number of rows returned: 3 groups give 3. Otherwise the
	 * result is the first column of the last row, or 0 when there are no rows. Nothing here clears
	 * the mark, so a reused config keeps counting rows.
	 */
	@Override
	public int executeCount(ICommand command,IConnection connection,QueryConfig config)throws Exception{
		SQLCommand sqlCommand = (SQLCommand)command;
		SQLConnection sqlConnection = (SQLConnection)connection;
		Connection conn = sqlConnection.getConnection();
		
		String countSqlString = sqlCommand.getSql();
		if(countSqlString.toLowerCase().indexOf("group by")!=-1){
			config.setGroupBy();
		}
		int ret = 0;
		GardenLog.log(GardenLog.DEBUG, "countSqlString = "+countSqlString);
		PreparedStatement ps = conn.prepareStatement(countSqlString);
		List<SQLValue> valueList = sqlCommand.getParamVaueList();
		for(int i=0;i<valueList.size();i++){
			SQLValue sqlValue = valueList.get(i);
			// A null value skips the type dispatch. On a bind error, the message carries only the
			// value.
			if(sqlValue.getValue()==null){
				ps.setNull(i+1, sqlValue.toSQLType());
				continue;
			}
			try{
				if(sqlValue.getType().equalsIgnoreCase("String")){
					ps.setString(i+1, String.valueOf(sqlValue.getValue()));
				}else if(sqlValue.getType().equalsIgnoreCase("Integer")){
					ps.setInt(i+1, Integer.parseInt(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Long")){
					ps.setLong(i+1, Long.parseLong(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Float")){
					ps.setFloat(i+1, Float.parseFloat(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Double")){
					ps.setDouble(i+1, Double.parseDouble(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Date")){
					ps.setDate(i+1, new Date(DateUtil.formatString2Date(String.valueOf(sqlValue.getValue()), DateUtil.getDateFormat(String.valueOf(sqlValue.getValue()))).getTime()));
				}else if(sqlValue.getType().equalsIgnoreCase("DateTime")){
					ps.setTimestamp(i+1, new Timestamp(DateUtil.formatString2Date(String.valueOf(sqlValue.getValue()), DateUtil.getDateFormat(String.valueOf(sqlValue.getValue()))).getTime()));
				}else if(sqlValue.getType().equalsIgnoreCase("Boolean")){
					ps.setBoolean(i+1, Boolean.parseBoolean(String.valueOf(sqlValue.getValue())));
				}else if(sqlValue.getType().equalsIgnoreCase("Bytes")){
					ps.setBytes(i+1, String.valueOf(sqlValue.getValue()).getBytes());
				}else{
					ps.setString(i+1, String.valueOf(sqlValue.getValue()));
				}	

			}catch(Exception e){
				throw new ColumnTypeNotMatch(String.valueOf(sqlValue.getValue()));
			}
		}
		try {
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				if(config.isGroupBy())
					ret++;
				else
					ret = rs.getInt(1);
			}
		} catch (Exception e) {
			throw e;
		}finally{
			if (ps!=null)
					try{
						ps.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
		}
		return ret;
		
	}

	private int getColumnSize(ResultSet rs) throws Exception{
		try {
			return rs.getMetaData().getColumnCount();
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Dispatches on the statement type, compared case-sensitively. "PREPARED" builds a
	 * PreparedStatement, and "CALL" builds a CallableStatement, which can return several result
	 * sets.
	 */
	@Override
	public QueryResult execute(ICommand command, IConnection connection)
			throws Exception {
		QueryResult result = new QueryResult();
		
		SQLCommand sqlCommand = (SQLCommand)command;
		SQLConnection sqlConnection = (SQLConnection)connection;
		Connection conn = sqlConnection.getConnection();
		
		GardenLog.log(GardenLog.DEBUG, "executeSQL:"+sqlCommand.getSql());
		PreparedStatement ps = null;
		// an insert hands back the keys the database made for it
		boolean isInsert = sqlCommand.getSql().trim().toLowerCase().startsWith("insert");
		if(sqlCommand.getStatementType().equals("PREPARED"))
			ps = conn.prepareStatement(sqlCommand.getSql(), isInsert ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
		else if(sqlCommand.getStatementType().equals("CALL"))
			ps = conn.prepareCall(sqlCommand.getSql());
		List<SQLValue> valueList = sqlCommand.getParamVaueList();
		for(int i=0;i<valueList.size();i++){
			SQLValue sqlValue = valueList.get(i);
			String value = sqlValue.getValue();
			GardenLog.log(GardenLog.DEBUG, "value = "+value);
			if(sqlValue.getValue()==null){
				ps.setNull(i+1, sqlValue.toSQLType());
				continue;
			}
			try{
				if(sqlValue.getType().equalsIgnoreCase("String")){
					ps.setString(i+1, value);
				}else if(sqlValue.getType().equalsIgnoreCase("Date") || sqlValue.getType().equalsIgnoreCase("DateTime")){
					if(StringUtils.isNotEmpty(value)){
						if(sqlValue.getType().equalsIgnoreCase("Date"))
							ps.setDate(i+1, new Date(DateUtil.formatString2Date(value, DateUtil.getDateFormat(value)).getTime()));
						else if(sqlValue.getType().equalsIgnoreCase("DateTime") || sqlValue.getType().equalsIgnoreCase("TIMESTAMP"))
							ps.setTimestamp(i+1, new Timestamp(DateUtil.formatString2Date(value, DateUtil.getDateFormat(value)).getTime()));
					}else{
						ps.setNull(i+1, sqlValue.toSQLType());
					}
				}else{
					// Empty text becomes "0", so an empty Integer, Long, Float or Double binds
					// zero. Boolean, Bytes and unlisted types read the original value instead, so
					// an empty Boolean binds false.
					if(StringUtils.isEmpty(value)) value = "0";
					if(sqlValue.getType().equalsIgnoreCase("Integer")){
						ps.setInt(i+1, Integer.parseInt(value));
					}else if(sqlValue.getType().equalsIgnoreCase("Long")){
						ps.setLong(i+1, Long.parseLong(value));
					}else if(sqlValue.getType().equalsIgnoreCase("Float")){
						ps.setFloat(i+1, Float.parseFloat(value));
					}else if(sqlValue.getType().equalsIgnoreCase("Double")){
						ps.setDouble(i+1, Double.parseDouble(value));
					}else if (sqlValue.getType().equalsIgnoreCase("Boolean")){
						ps.setBoolean(i+1, Boolean.parseBoolean(String.valueOf(sqlValue.getValue())));
					}else if(sqlValue.getType().equalsIgnoreCase("Bytes")){
						ps.setBytes(i+1, String.valueOf(sqlValue.getValue()).getBytes());
					}else if(sqlValue.getType().equalsIgnoreCase("Blob")){
						ps.setBlob(i+1,IOUtils.toInputStream(value,"utf-8"));
					}else{
						ps.setString(i+1, String.valueOf(sqlValue.getValue()));
					}	
				}
			}catch(Exception e){
				System.out.println(e.getMessage());
				throw new ColumnTypeNotMatch(String.valueOf(sqlValue.getValue()));
			}
		}
		
		// Each result set is read into the same QueryResult. The loop stops at the first update
		// count or when none remain, since getMoreResults returns false for both. columnNameList
		// ends up holding the labels of the last result set.
		if(sqlCommand.getStatementType().equals("CALL")){
			boolean hadResults = ps.execute();
			while (hadResults) {
			    ResultSet rs = ps.getResultSet();
			    
			    int resultCols = getColumnSize(rs);
				ResultSetMetaData rsmd = rs.getMetaData();
				List<String> columnList = new ArrayList<String>();
				for(int i=0;i<rsmd.getColumnCount();i++){
					columnList.add(rsmd.getColumnLabel(i+1));
				}
				result.addAddition("columnNameList", columnList);
				// Rows are converted by executeQuery's rules, with no paging window.
				while(rs.next()){
			    	LinkedHashMap<String,String> resultMap = new LinkedHashMap<String,String>();
			    	for(int i=0;i<resultCols;i++){
						String ret = null;
						String columnType = rs.getMetaData().getColumnTypeName((i+1));
						if("BLOB".equalsIgnoreCase(columnType)){
							Blob blob = rs.getBlob(i+1);
							if(blob!=null){
								InputStream is = blob.getBinaryStream();
								if(is!=null)
									ret = IOUtils.toString(is, "utf-8");
							}
						}else{
							try{					
								ret = rs.getString(i+1);
							}catch(Exception e){
								try{
									ret = rs.getTimestamp(i+1).toString();
								}catch(Exception ex){
									try{
										ret = new String(rs.getBytes(i+1));
									}catch(Exception ex2){
										throw ex2;
									}
								}
							}
						}
						if(ret == null) ret = "";
						if(ret.endsWith(".0") && !String.class.getName().equals(rsmd.getColumnClassName(i+1))){
							ret = ret.substring(0,ret.length() - 2);
						}
						resultMap.put(rsmd.getColumnLabel(i+1), ret);
					}
					result.addResult(resultMap);
			    }
			    hadResults = ps.getMoreResults();
			}
			
		}else{
			// The affected-row count is discarded, so an update that is not an insert returns no
			// rows.
			ps.executeUpdate();
			// the first row of the made keys, by column label
			ResultSet keys = isInsert ? ps.getGeneratedKeys() : null;
			if(keys != null && keys.next()){
				LinkedHashMap<String,String> keyMap = new LinkedHashMap<String,String>();
				for(int i=0;i<keys.getMetaData().getColumnCount();i++){
					keyMap.put(keys.getMetaData().getColumnLabel(i+1), keys.getString(i+1));
				}
				result.addResult(keyMap);
			}
		}
		// Closed only after the keys are read, since the generated-keys result set closes with its
		// statement.
		ps.close();
		return result;
	}
	
	/**
	 * Writes the SQL text and a JSON array of the parameter values, in binding order, to
	 * TransactionLog. A null value is written as the text "null", so values a and null give
	 * ["a","null"].
	 */
	private void log(SQLCommand sqlCommand,Connection conn){
		String script = sqlCommand.getSql();
		JSONArray array = new JSONArray();
		List<SQLValue> valueList = sqlCommand.getParamVaueList();
		for(int i=0;i<valueList.size();i++){
			SQLValue sqlValue = valueList.get(i);
			String value = sqlValue.getValue();
			if(value == null) value = "null" ;
			array.put(value);
		}
		String param = array.toString();
		TransactionLog.log(conn, script, param);
	}

	@Override
	public void setPrintInfo(boolean isPrint) {
		this.isPrintCommand = isPrint;
	}
}
