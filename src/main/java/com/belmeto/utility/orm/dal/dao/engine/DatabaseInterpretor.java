/*
 * Turns ORM data objects into parameterized SQL commands: insert, update and delete by identity
 * columns, selects with joins, filters, counts, grouping and ordering, a count query derived from
 * an existing select, and stored procedure calls. Each interpret method except the count and
 * procedure ones first calls transform, which caches the object's relationship manager, dialect
 * and current object in instance fields that the helpers then read. A query runs
 * buildSelectCommand, then buildFromString, which fills a shared table set, then buildWhereString,
 * which uses that set to find a join path. Because these fields are overwritten on every call,
 * concurrent calls on one instance would interfere.
 */
package com.belmeto.utility.orm.dal.dao.engine;

import com.belmeto.utility.debug.WebDebug;
import com.belmeto.utility.debug.monitor.Debugger;
import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.bean.DatabaseProcedure;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.count.Count;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.dal.dao.db.JoinBean;
import com.belmeto.utility.orm.dal.dao.db.MySQLDialect;
import com.belmeto.utility.orm.dal.dao.db.SQLValue;
import com.belmeto.utility.orm.dal.dao.engine.module.IDatabaseInterpretor;
import com.belmeto.utility.orm.dal.dao.engine.module.IInterpretor;
import com.belmeto.utility.orm.dal.dao.function.SubString;
import com.belmeto.utility.orm.dal.dao.join.Join;
import com.belmeto.utility.orm.dal.dao.mode.IMode;
import com.belmeto.utility.orm.dal.dao.mode.Mode;
import com.belmeto.utility.orm.dal.dao.order.Order;
import com.belmeto.utility.orm.dal.dao.subquery.SubQuery;
import com.belmeto.utility.orm.dal.module.ICommand;
import com.belmeto.utility.orm.dpl.container.ContainerManager;
import com.belmeto.utility.orm.dpl.container.DatabaseContainer;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipBean;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;
import com.belmeto.utility.orm.dpl.container.db.relationship.path.PathRecorder;
import com.belmeto.utility.orm.exp.NotFoundRelationship;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DatabaseInterpretor implements IInterpretor, IDatabaseInterpretor {
	/**
	 * Data id of the last transformed object, used to resolve other data objects and their columns
	 * through ORMAPI.
	 */
	private String id = null;
	private DatabaseDataObject databaseDataObject = null;
	/**
	 * Set only by the first transform call on this instance and never replaced afterwards.
	 */
	private DatabaseDataObject firstDataObject = null;
	private RelationshipManager relationshipManager = null;
	private DatabaseDialect dialect = null;
	
	/**
	 * Prepares the per-call state every interpret method relies on; the casts require a
	 * DatabaseDataObject and a DatabaseContainer, and otherwise throw ClassCastException.
	 */
	private void transform(DataObject dataObject, QueryConfig queryConfig) {
		this.id = dataObject.getDataId();
		DatabaseContainer container = (DatabaseContainer) ContainerManager.getInstance().getContainer(id);
		this.relationshipManager = container.getRelationshipManager();
		this.dialect = (DatabaseDialect) container.getDialect();
		this.databaseDataObject = (DatabaseDataObject) dataObject;
		if (firstDataObject == null)
			this.firstDataObject = (DatabaseDataObject) dataObject;
		if (queryConfig != null) {
			// Registers each configured join on the current object, so the select, from and where
			// builders see the joined tables through getJoinTables.
			for (Join join : queryConfig.getJoinList())
				databaseDataObject.addJoin(join.getJoinString(), join.getType());
		}
	}
	
	public DatabaseDataObject getFirstDataObject() {
		return this.firstDataObject;
	}
	
	public DatabaseDataObject getDatabaseDataObject() {
		return this.databaseDataObject;
	}
	
	public RelationshipManager getRelationshipManager() {
		return this.relationshipManager;
	}
	
	@Override
	public ICommand interpret2Insert(DataObject dataObject) throws Exception {
		transform(dataObject, new QueryConfig());
		SQLCommand sqlCommand = new SQLCommand();
		StringBuffer insertCommand = new StringBuffer();
		StringBuffer valueCommand = new StringBuffer();
		List<DataColumn> columnList = dataObject.getColumnList();
		if (columnList.size() != 0) {
			for (DataColumn col : columnList) {
				// Auto-increment identity columns are left out so the database assigns them; a
				// missing attribute reads as the string "null", which parses as false.
				if (col.isIdentify() && getColumnIsAutoIncrement(col))
					continue;
				// With the MySQL dialect TIMESTAMP columns are also left out of the insert.
				if ("TIMESTAMP".equalsIgnoreCase(String.valueOf(col.getAttribute("type"))) && dialect instanceof MySQLDialect) {
					continue;
				}
				if (insertCommand.toString().equals(""))
					insertCommand.append("( " + col.getName());
				else
					insertCommand.append("," + col.getName());
				if (valueCommand.toString().equals(""))
					valueCommand.append("values (?");
				else
					valueCommand.append(",?");
				sqlCommand.addParamValue(new SQLValue(col.getValue(), getColumnType(col)));
				
			}
			insertCommand.append(")");
			valueCommand.append(")");
		}
		sqlCommand.setSQL("insert into " + dataObject.getName() + insertCommand.toString() + valueCommand.toString());
		return sqlCommand;
	}

	@Override
	public ICommand interpret2Update(DataObject dataObject) throws Exception {
		transform(dataObject, new QueryConfig());
		SQLCommand sqlCommand = new SQLCommand();
		StringBuffer updateCommand = new StringBuffer();
		StringBuffer buildCommand = new StringBuffer();
		List<SQLValue> pkValueList = new ArrayList<SQLValue>();
		List<DataColumn> columnList = dataObject.getColumnList();
		boolean first = true;
		for (DataColumn col : columnList) {
			if (col.isIdentify()) {
				if (first) {
					updateCommand.append(" " + col.getName() + "=?");
					first = false;
				} else {
					updateCommand.append(" and " + col.getName() + "=?");
				}
				// Key values are held back and only appended after the loop, because their
				// placeholders come after all set placeholders; binding them inline would shift
				// every value, e.g. params must be [name, age, id].
				pkValueList.add(new SQLValue(col.getValue(), getColumnType(col)));
			} else {
				if (buildCommand.toString().equals(""))
					buildCommand.append(" " + col.getName() + "=?");
				else
					buildCommand.append(", " + col.getName() + "=?");
				sqlCommand.addParamValue(new SQLValue(col.getValue(), getColumnType(col)));
			}
		}
		for (SQLValue value : pkValueList) {
			sqlCommand.addParamValue(value);
		}
		sqlCommand.setSQL("update " + dataObject.getName() + " set" + buildCommand.toString()
				+ " where" + updateCommand.toString());
		return sqlCommand;
	}

	@Override
	public ICommand interpret2Delete(DataObject dataObject) throws Exception {
		transform(dataObject, new QueryConfig());
		SQLCommand sqlCommand = new SQLCommand();
		StringBuffer deleteCommand = new StringBuffer();
		List<DataColumn> columnList = dataObject.getColumnList();
		for (DataColumn col : columnList) {
			if (col.isIdentify()) {
				if (deleteCommand.toString().equals("")) 
					deleteCommand.append(" where " + col.getName() + "=?");
				else
					deleteCommand.append(" and " + col.getName() + "=?");
				sqlCommand.getParamVaueList().add(new SQLValue(col.getValue(), getColumnType(col)));
			}
		}
		sqlCommand.setSQL("delete from " + dataObject.getName() + deleteCommand.toString());
		return sqlCommand;
	}

	@Override
	public ICommand interpret2Query(DataObject dataObject,
			QueryConfig queryConfig) throws Exception {
		SQLCommand sqlCommandInstance = new SQLCommand();
		transform(dataObject, queryConfig);
		// Copies the configured modes so the column-value conditions added below do not change the
		// QueryConfig's own list.
		List<IMode> modeList = new ArrayList<IMode>();
		for (IMode mode : queryConfig.getModeList())
			modeList.add(mode);
		Debugger debugger = Debugger.getDebugger();
		List<DataColumn> colList = dataObject.getColumnList();
		for (DataColumn col : colList) {
			if (col.getValue() != null && StringUtils.isNotEmpty(col.getValue())) {
				debugger.log(this, "dataObject value convert to Mode => " + dataObject.getName() + "." + col.getName() + ",value = " + col.getValue(), WebDebug.PROC);
				modeList.add(Mode.getMode("EQ").set(dataObject.getName() + "." + col.getName(), col.getValue(), "AND"));
			}
		}
		String selectString = buildSelectCommand(dataObject, queryConfig, true);
		String countString = "";
		for (Count count : queryConfig.getCountList()) {
			String countCol = count.getCol();
			// Unqualified count columns are prefixed with the main table, e.g. "id" on person
			// becomes "count(person.id)".
			if (countCol.indexOf(".") == -1)
				countCol = dataObject.getName() + "." + countCol;
			countString += ", count(" + countCol + ") as \"" + Count.get(dataObject.getName(), count.getCol()) + "\"";
		}
		Set<String> additionSet = new LinkedHashSet<String>();
		// Starts the from-table set with the main table; the LinkedHashSet keeps insertion order
		// and drops duplicates, and buildFromString adds the rest.
		additionSet.add(this.databaseDataObject.getName());
		String joinString = buildFromString(dataObject, modeList, queryConfig, additionSet);
		StringBuffer addition = new StringBuffer();
		for (String s : additionSet) {
			if (addition.toString().equals(""))
				addition.append(s);
			else
				addition.append("," + s);
		}
		String fromString = " from " + addition.toString() + " " + joinString;
		// The constant true condition lets every later condition be appended with a leading
		// operator such as " AND".
		String whereHeadString = " where 1=1";
		StringBuffer orderBuffer = new StringBuffer();
		for (Order order : queryConfig.getOrderList()) {
			String orderString = order.toOrderString();
			if (orderString.indexOf(".") == -1) {
				orderString = dataObject.getName() + "." + orderString;
			}
			if (orderBuffer.toString().equals(""))
				orderBuffer.append(" " + orderString);
			else
				orderBuffer.append(" ,  " + orderString);
		}
		String orderString = orderBuffer.toString().equals("") ? "" : " order by " + orderBuffer.toString();
		String groupByString = "";
		if (queryConfig.isGroupBy()) {
			String[] groupByArray = queryConfig.getGroupByArray();
			if (groupByArray == null)
				groupByString = " group by " + buildSelectCommand(dataObject, queryConfig, false).replaceAll("select ", "");
			else {
				for (String groupBy : groupByArray)  {
					if (groupByString.equals(""))
						groupByString = " group by " + groupBy;
					else
						groupByString = groupByString + ", " + groupBy;
				}
			}
		}
		// buildWhereString runs only after buildFromString has filled additionSet, which it needs
		// to find the join path, and it also adds the bound values to this command.
		sqlCommandInstance.setSQL(selectString
				+ countString
				+ fromString
				+ whereHeadString
				+ buildWhereString(modeList, sqlCommandInstance, queryConfig, additionSet)
				+ groupByString
				+ orderString);
		return sqlCommandInstance;
	}

	/**
	 * With isAsString true, columns get quoted aliases and subquery columns are included; with
	 * false, bare qualified names are produced for group by. An empty column list yields "select
	 * *".
	 */
	protected String buildSelectCommand(DataObject dataObject, QueryConfig config, boolean isAsString) {
		StringBuffer selectCommand = new StringBuffer();
		List<DataColumn> columnList = dataObject.getColumnList();
		if (columnList.size() != 0) {
			for (DataColumn col : columnList) {
				String colString = toSelectString(dataObject.getName(), col.getName(), isAsString, config);
				if (selectCommand.toString().equals(""))
					selectCommand.append("select " + colString);
				else
					selectCommand.append("," + colString);
			}
			Set<DatabaseDataObject> joinTables = this.databaseDataObject.getJoinTables("NORMAL");
			for (DatabaseDataObject join : joinTables) 
				appendJoinSelect(this.databaseDataObject, join, selectCommand, "NORMAL", isAsString, config);
			Set<DatabaseDataObject> leftJoinTables = this.databaseDataObject.getJoinTables("LEFT");
			for (DatabaseDataObject join : leftJoinTables) 
				appendJoinSelect(this.databaseDataObject, join, selectCommand, "LEFT", isAsString, config);
			// Subquery columns are aliased "table.col.$SubQuery"; an unqualified alias is prefixed
			// with the main table name.
			for (SubQuery subQuery : config.getSubQueryList()) {
				String colName = subQuery.getAsColName();
				if (colName.indexOf(".") == -1) 
					colName = dataObject.getName() + "." + colName;
				if (isAsString)
					selectCommand.append(",(" + subQuery.getSql() + ") as \"" + colName + ".$SubQuery\"");
			}
		} else 
			selectCommand.append("select *");
		return selectCommand.toString();
	}
	
	/**
	 * Appends the selected columns of a joined table as "join.col" aliases so they stay apart from
	 * the main table's columns, then recurses into that table's own joins of the same type.
	 */
	private void appendJoinSelect(DatabaseDataObject main, DatabaseDataObject join, StringBuffer selectCommand, String type, boolean isAsString, QueryConfig queryConfig) {
		// With the one-to-many check on, such a join and everything nested under it is left out of
		// the select list.
		if (queryConfig.isAutoCheckOne2ManyRelation() && this.relationshipManager.isOne2Many(main.getName(), join.getName()))
			return;
		JoinBean joinBean = main.getJoinBean(join, type);
		Set<String> joinColNames = joinBean.getSelectColNames();
		for (String joinColName : joinColNames) {
			// Only non-empty names that exist as columns on the joined object are selected.
			if (StringUtils.isNotEmpty(joinColName) && join.isExistColumn(joinColName)) {
				if (isAsString)
					selectCommand.append("," + join.getName() + "." + joinColName + " as \"" + join.getName() + "." + joinColName + "\"");
				else 
					selectCommand.append("," + join.getName() + "." + joinColName);
			}
		}
		Set<DatabaseDataObject> joinTables = join.getJoinTables(type);
		for (DatabaseDataObject j : joinTables) 
			appendJoinSelect(join, j, selectCommand, type, isAsString, queryConfig);
	}
	
	/**
	 * Caller must ensure the map holds colName; the shared SubString is changed to point at this
	 * column before the dialect renders it.
	 */
	private String toSubStringSQL(QueryConfig config, String colName, String selectColumn) {
		SubString subString = config.getSubStringMap().get(colName);
		subString.setSubStringColumn(selectColumn);
		selectColumn = dialect.toSubStringSQL(subString);
		return selectColumn;
	}

	/**
	 * Examples: table person, column name gives "person.name as \"name\""; column "dept.name"
	 * gives "dept.name as \"dept.name\""; with isAsString false, name gives "person.name".
	 */
	private String toSelectString(String tableName, String colName, boolean isAsString, QueryConfig config) {
		if (isAsString) {
			if (colName.indexOf(".") == -1) {
				String selectColumn = tableName + "." + colName;
				if (config.getSubStringMap().containsKey(colName)) 
					selectColumn = toSubStringSQL(config, colName, selectColumn);
				return selectColumn + " as \"" + colName + "\"";
			} else {
				String selectColumn = colName;
				if (config.getSubStringMap().containsKey(colName)) 
					selectColumn = toSubStringSQL(config, colName, selectColumn);
				return selectColumn + " as \"" + colName + "\"";
			}
		} else {
			if (colName.indexOf(".") == -1)
				return tableName + "." + colName;
			return colName;
		}
	}
	
	/**
	 * Fills additionSet with every table the comma-separated from list needs and returns only the
	 * left join clauses.
	 */
	private String buildFromString(DataObject dataObject,
			List<IMode> modeList, QueryConfig queryConfig, Set<String> additionSet) {
		for (IMode mode : modeList) {
			String searchIndex = mode.getIndex();
			// Every segment but the last of a dotted index is a data object name, resolved to its
			// real table name; "dept.company.name" adds dept and company.
			if (searchIndex.indexOf(".") != -1) {
				String[] tableNames = StringUtils.split(searchIndex, ".");
				for (int i=0;i < tableNames.length;i++) {
					if (i != tableNames.length - 1) {
						String tableName = ORMAPI.getDataObject(this.id, tableNames[i]).getName();
						if (!tableName.equalsIgnoreCase(dataObject.getName()) && !additionSet.contains(tableName)) {
								// With the one-to-many check on, a table already left-joined to
								// the main object is skipped here, since it appears in the left
								// join clause instead.
								if (queryConfig.isAutoCheckOne2ManyRelation()) {
									if (this.databaseDataObject.getJoinTable(tableName.toLowerCase(), "LEFT") == null)
										additionSet.add(tableName);
								} else  
									additionSet.add(tableName);
						}
					}
				}
			}
		}
		Set<DatabaseDataObject> joinSets = this.databaseDataObject.getJoinTables("NORMAL");
		for (DatabaseDataObject join : joinSets) 
			addFromJoinTable(this.databaseDataObject.getName(), join, additionSet, queryConfig);
		Set<DatabaseDataObject> leftJoinSets = this.databaseDataObject.getJoinTables("LEFT");
		String joinString = "";
		for (DatabaseDataObject join : leftJoinSets) {
			// A left-joined table is emitted unless the check is on and the relation is
			// one-to-many, e.g. "left join dept on person.deptId=dept.id and ...", one equality
			// per relation map entry.
			if (!queryConfig.isAutoCheckOne2ManyRelation() || !relationshipManager.isOne2Many(this.databaseDataObject.getName(), join.getName())) {
				Map<String,String> relationMap = this.relationshipManager.getRelationshipBean(this.databaseDataObject.getName(), join.getName()).getRelationMap();
				String colString = "";
				for (String key : relationMap.keySet()) {
					if (colString.equals(""))
						colString = " on " + this.databaseDataObject.getName() + "." + key + "=" + join.getName() + "." + relationMap.get(key);
					else 
						colString = colString + " and " + this.databaseDataObject.getName() + "." + key + "=" + join.getName() + "." + relationMap.get(key);
				}
				if (joinString.equals(""))
					joinString = "left join " + join.getName() + colString;
				else 
					joinString = joinString + " left join " + join.getName() + colString;
			}
		} 
		return joinString;
	}
	
	/**
	 * Adds a normally joined table and, recursively, its own normal joins; a one-to-many branch is
	 * dropped entirely when the check is on.
	 */
	private void addFromJoinTable(String mainTableName, DatabaseDataObject join, Set<String> additionSet, QueryConfig queryConfig) {
		if (queryConfig.isAutoCheckOne2ManyRelation() && this.relationshipManager.isOne2Many(mainTableName, join.getName())) {
			return;
		}
		additionSet.add(join.getName());
		Set<DatabaseDataObject> joinSets = join.getJoinTables("NORMAL");
		for (DatabaseDataObject j : joinSets) 
			addFromJoinTable(join.getName(), j, additionSet, queryConfig);
	}

	/**
	 * When more than one table is in the from list, takes the first relationship path linking them
	 * all and appends the join condition for each consecutive pair on it, throwing
	 * NotFoundRelationship if no path exists.
	 */
	private String buildWhereString(List<IMode> modeList, SQLCommand command, QueryConfig queryConfig, Set<String> fromTableSet) throws Exception {
		StringBuffer additional = new StringBuffer();
		//find match table join path
		if (fromTableSet.size() != 1) {
			String[] tables = fromTableSet.toArray(new String[fromTableSet.size()]);
			if (tables != null) {
				for (String table : tables) {
					System.out.println("table = " + table);
				}
			}
			RelationshipManager relationshipMgr = ORMAPI.getDatabaseRelationshipManager(this.databaseDataObject.getDataId());
			List<PathRecorder> recorderList = relationshipMgr.getMatchTableRelationPath(tables);
			if (recorderList == null || recorderList.size() == 0)
				throw new NotFoundRelationship();
			List<String> tableList = recorderList.get(0).getPathList();
			String firstTableName = null;
			for (int i=0;i < tableList.size();i++) {
				String tableName = tableList.get(i);
				if (i != 0) {
					String relationSQL = relationshipMgr.toRelationshipSQLString(firstTableName, tableName);
					if (relationSQL != null)
						additional.append(relationSQL);
				}
				firstTableName = tableName;
			}
		}
		Debugger debug = Debugger.getDebugger();
		debug.log(this, "buildwherestring modeSize = " + modeList.size(), WebDebug.PROC);
		for (IMode mode : modeList) {
			mode.setDialect(dialect);
			String searchIndex = mode.getIndex();
			// A bare index naming a column of the main object is qualified with the main table,
			// e.g. "age" becomes "person.age".
			if (searchIndex.indexOf(".") == -1 && this.databaseDataObject.isExistColumn(searchIndex))
				searchIndex = this.databaseDataObject.getName() + "." + searchIndex;
			String[] tableNames = StringUtils.split(searchIndex, ".");
			// Only the last two segments are used, so "dept.company.name" filters on company.name;
			// each index must end up with at least two segments, or this read throws
			// ArrayIndexOutOfBoundsException.
			String finalTableName = tableNames[tableNames.length - 2];
			String colName = tableNames[tableNames.length - 1];
			mode.set(finalTableName + "." + colName, mode.getValue(), mode.getOp());
			String[] paramValues = mode.toParamValue();
			if (paramValues != null) {
				for (String value : paramValues) {
					debug.log(this, "command addParamvalue = " + finalTableName + "." + colName + ",value = " + value, WebDebug.PROC);
					// Each value is bound with the column type of the named table's column, so
					// values line up with the placeholders that toModeString produces.
					command.addParamValue(new SQLValue(value, getColumnType(ORMAPI.getDataObject(this.id, finalTableName).getColumn(colName))));
				}
			}
			additional.append(" " + mode.getOp() + " " + mode.toModeString());
		}
		// Full-text search is only emitted for the MySQL dialect and only when both columns and
		// keyword are set.
		if (this.dialect != null && this.dialect instanceof MySQLDialect) {
			if (queryConfig.getFulltextSearchColumns() != null && queryConfig.getFulltextSearchKeyword() != null) {
				String match = "";
				for (String column : queryConfig.getFulltextSearchColumns()) {
					if (match.equals(""))
						match = column;
					else
						match = match + "," +column;
				}
				// escape the keyword so it stays inside the quoted literal
				String keyword = StringUtils.replace(queryConfig.getFulltextSearchKeyword(), "\\", "\\\\");
				// Single quotes are doubled after backslashes, so O'Brien becomes O''Brien and
				// stays inside the literal.
				keyword = StringUtils.replace(keyword, "'", "''");
				additional.append(" and MATCH (" + match + ") AGAINST ('" + keyword + "')");
			}
		}
		// Custom SQL fragments are appended as given, each preceded by " and ".
		for (String customizeSQL : queryConfig.getCustomizeSQL())
			additional.append(" and " + customizeSQL);
		return additional.toString();
	}
	
	/**
	 * Adds "main.local = join.remote" for each relation pair of a normal join; for a null key it
	 * uses the relationship SQL string once, recording it in alreadyJoinSet so it is not repeated,
	 * then recurses into nested normal joins.
	 */
	protected void appendWhereJoinString(DatabaseDataObject main, DatabaseDataObject join, Set<String> alreadyJoinSet, StringBuffer addition, QueryConfig queryConfig) {
		if (queryConfig.isAutoCheckOne2ManyRelation() && this.relationshipManager.isOne2Many(main.getName(), join.getName())) {
			return;
		}
		JoinBean joinBean = main.getJoinBean(join, "NORMAL");
		if (joinBean == null)
			return;
		RelationshipBean rb = joinBean.getRb();
		Map<String, String> relationMap = rb.getRelationMap();
		for (String local : relationMap.keySet()) {
			if (local != null)
				addition.append(" and " + main.getName() + "." + local + " = " + join.getName() + "." + relationMap.get(local));
			else {
				String joinString = this.relationshipManager.toRelationshipSQLString(main.getName(), join.getName());
				if (joinString != null && !alreadyJoinSet.contains(joinString)) {
					addition.append(joinString);
					alreadyJoinSet.add(joinString);
					break;
				}
			}
		}
		Set<DatabaseDataObject> joins = join.getJoinTables("NORMAL");
		for (DatabaseDataObject j : joins) 
			appendWhereJoinString(join, j, alreadyJoinSet, addition, queryConfig);
	}

	@Override
	public ICommand interpret2Count(ICommand command) throws Exception { 
		SQLCommand sqlCommand = (SQLCommand) command;
		String sqlString = sqlCommand.getSql();
		String countStr = "*";
		// The count expression runs from "distinct" to the next space, with commas removed.
		// "select distinct name from t" yields just "distinct", which is replaced by "*";
		// "distinct(t.a) from" yields count(distinct(t.a)).
		if (sqlString.toLowerCase().indexOf("distinct") >= 0) {
			int distinctStart = sqlString.toLowerCase().indexOf("distinct");
			countStr = sqlString.substring(distinctStart, sqlString.toLowerCase().indexOf(" ",distinctStart));
			countStr = StringUtils.replace(countStr, ",", "");
		}
		int orderByIndex = sqlString.toLowerCase().indexOf("order by");
		int fromIndex = 0;
		// With a subquery in the where clause, the outer from is the first one; otherwise the last
		// one is taken, which skips past froms inside select-list subqueries.
		if (checkHaveSubQuery(sqlString))
			fromIndex = sqlString.toLowerCase().indexOf("from");
		else 
			fromIndex = sqlString.toLowerCase().lastIndexOf("from");
		if (countStr.equalsIgnoreCase("distinct"))
			countStr = "*";
		String countSqlString;
		if (orderByIndex >= 0)
			countSqlString = "select count(" + countStr + ") " + sqlString.substring(fromIndex,orderByIndex);
		else 
			countSqlString = "select count(" + countStr + ") " + sqlString.substring(fromIndex);
		SQLCommand countCommand = new SQLCommand();
		countCommand.setSQL(countSqlString);
		for (SQLValue value : sqlCommand.getParamVaueList()) {
			countCommand.addParamValue(value);
		}
		return countCommand;
	}
	
	/**
	 * Lowercases the SQL and drops any text before the first select, then tests for a where
	 * followed by " in" or "=" and then "(" plus select; matches() needs the whole string to
	 * match, and "." does not cross line breaks.
	 */
	private boolean checkHaveSubQuery(String sql) {
		sql = sql.toLowerCase();
		if (sql.indexOf("select") != -1)
			sql = sql.substring(sql.indexOf("select"));
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("select.*where.* in.*\\(.*select.*");
		boolean ret = pattern.matcher(sql).matches();
		// When the in-pattern fails but a select-list subquery ",(select" is present, returns
		// false without trying the "=" pattern, so the last from is used.
		if (!ret && checkIsSelectSubQuery(sql))
			return ret;
		if (!ret) {
			pattern = java.util.regex.Pattern.compile("select.*where.*=.*\\(.*select.*");
			ret = pattern.matcher(sql).matches();
		}
		return ret;
	}
	
	private boolean checkIsSelectSubQuery(String sql) {
		sql = sql.toLowerCase();
		if (sql.indexOf("select") != -1)
			sql = sql.substring(sql.indexOf("select"));
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("select.*\\,\\(.*select.*");
		return pattern.matcher(sql).matches();
	}
	
	private boolean getColumnIsAutoIncrement(DataColumn col) {
		// String.valueOf turns a missing attribute into "null", which Boolean.valueOf reads as
		// false.
		return Boolean.valueOf(String.valueOf(col.getAttribute("isAutoIncrement")));
	}
	
	private String getColumnType(DataColumn col) {
		// A missing attribute yields the string "null" as the type.
		return String.valueOf(col.getAttribute("columnTypeClass"));
	}

	@Override
	public SQLCommand interpret2CallProcedure(DatabaseProcedure procedure) throws Exception {
		SQLCommand command = new SQLCommand();
		command.setStatementType("CALL");
		String procedureName = procedure.getName();
		String paramString = "";
		List<SQLValue> paramList = procedure.getParamList();
		for (SQLValue value : paramList) {
			command.addParamValue(value);
			if (StringUtils.isEmpty(paramString))
				paramString = "?";
			else 
				paramString = paramString + ",?";
		}
		command.setSQL("{call " + procedureName + " (" + paramString + ")}");
		return command;
	}
}
