/*
 * Turns raw query output into data objects. The row form clones the target once per row and routes
 * each value into one of four places: the clone's own column, a subquery or count bucket, a joined
 * table's object, or a column chosen by position. The command form builds a DatabaseDataObject
 * that has columns and no rows, from the "columnNameList" addition that DatabaseCommandExecutor
 * stores.
 */
package com.belmeto.utility.orm.dal.dao.engine;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.dao.engine.module.IAssembler;
import com.belmeto.utility.orm.dal.module.ICommand;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * 	数据库引擎装配器
 * 
 *
 */
public class DatabaseAssembler implements IAssembler {

	/**
	 * 	SQL装配模式
	 * <p>
	 * 	result 返回结果<br>
	 * 	queryResult 结果集<br>
	 * 	isAutoCheckOne2ManyRelation 是否自动检测一对多关系
	 * </p>
	 */
	@Override
	public void assemble(QueryResult queryResult, Vector<DataObject> result,DataObject target, boolean isAutoCheckOne2ManyRelation) {
		List resultList = queryResult.getResult();
		for(Object o : resultList){
			LinkedHashMap<String, String> resultMap = (LinkedHashMap<String, String>)o;
			DatabaseDataObject cloneObject = (DatabaseDataObject)target.clone();
			// Positional index into the clone's columns, advanced only for dotted keys when
			// relation checking is off. With keys "t.a" and "t.b", those values go to columns 0
			// and 1, so the clone needs at least that many columns.
			int colCount = 0;
			for(String key : resultMap.keySet()){
				String tableAndCol = String.valueOf(key);
				String value = String.valueOf(resultMap.get(key));
				if(cloneObject.getColumn(tableAndCol) != null){
					cloneObject.setValue(tableAndCol, value);
				}else if(tableAndCol.indexOf(".") == -1){
					cloneObject.setValue(tableAndCol, value);
				}else{
					// Splits on every dot and uses only the first two parts, so "a.b.c" gives
					// table "a" and column "b".
					String tableName = StringUtils.split(tableAndCol, ".")[0];
					String colName = StringUtils.split(tableAndCol, ".")[1];
					
					// Subquery and count keys are stored under the full dotted key and never use a
					// positional slot.
					if(tableAndCol.indexOf(".$SubQuery") != -1){
						cloneObject.addSubQueryResult(tableAndCol,value);
						continue;
					}else if(tableAndCol.indexOf(".$COUNT") != -1){
						cloneObject.addCountResult(tableAndCol,value);
						continue;
					}
					if(isAutoCheckOne2ManyRelation){
						if(tableName.equalsIgnoreCase(target.getName())){
							cloneObject.setValue(colName, value);
						}else{
							Vector<DatabaseDataObject> joinResult = cloneObject.getJoinResult(tableName.toLowerCase());
							if(joinResult == null){
								joinResult = new Vector<DatabaseDataObject>();
							}
							// One joined object per table per row. The first key for a table
							// fetches a fresh object by the target's data id, and later keys for
							// that table fill the same object. If the lookup returns null, the
							// value is dropped.
							DatabaseDataObject joinTable = joinResult.size() == 0 ? 
									(DatabaseDataObject)ORMAPI.getDataObject(target.getDataId(), tableName):joinResult.get(0);
							if(joinTable != null){
								joinTable.setValue(colName, value);
								if(joinResult.size() == 0){
									joinResult.add(joinTable);
								}
								cloneObject.addJoinResult(tableName.toLowerCase(), joinResult);
							}
						}
					}else{
						cloneObject.getColumnList().get(colCount++).setValue(value);
					}
				}
				
			}
			result.add(cloneObject);
		}
	}
	
	/**
	 * 	SQL命令实体装配模式
	 * <p>
	 * 	queryResult 结果集<br>
	 * 	command 命令语句
	 * </p>
	 */
	@Override
	public DataObject assemble(QueryResult queryResult,ICommand command){
		List<String> columnNameList =(List<String>) queryResult.getAddition("columnNameList");
		DatabaseDataObject table = new DatabaseDataObject();
		table.setName("SQLJoin Table");
		if(columnNameList != null){
			for(String field : columnNameList){
				DataColumn col = new DataColumn();
				field = field.trim();
				// Only a lower-case " as " counts as an alias, and the text after it becomes the
				// name: "u.name as userName" gives "userName".
				if(field.indexOf(" as ") != -1){
					col.setName(StringUtils.substring(field, field.indexOf(" as ")+4).trim());
				}else{
					col.setName(field);
				}
				col.setIdentify(false);
				// Every column is described as a non-null, non-identity Varchar string of size 0,
				// whatever its real type.
				col.addAttribute("columnTypeClass", "String");
				col.addAttribute("type", "Varchar");
				col.addAttribute("isAutoIncrement", false);
				col.addAttribute("isAllowNull", false);
				col.addAttribute("size", new Integer(0));
				if(!table.isExistColumn(col.getName())){
					table.addColumn(col);
				}
			}
		}
		return table;
	}

}
