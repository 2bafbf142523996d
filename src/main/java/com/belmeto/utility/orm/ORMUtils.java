/*
 * Copies request-style parameters, each a name mapped to an array of values, into a DataObject. A
 * name may be qualified as "table.column". Only a column of this table receives a comma-joined
 * list of distinct values; every other name is stored under its full name with all its values.
 */
package com.belmeto.utility.orm;

import com.belmeto.utility.orm.bean.DataObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ORMUtils {
    public static final String SPACE=" ";
    public static final String PARAM_VALUE_SPLIT="__";
	/**
	 * An unqualified column, or a qualified one whose table name matches case-insensitively, gets
	 * distinct values in first-seen order, so {"a","b","a"} gives "a,b". Any other name keeps
	 * duplicates joined by "__", so x.y={"1","2"} gives "1__2". A leading empty value is replaced
	 * by the next one, so {"","b"} gives "b".
	 */
	public static void putParamToTable(Map<String,String[]> paramMap,DataObject table) throws Exception {
		for(String paramName:paramMap.keySet()){
			String tableName=null;
			String column=paramName;
			if(paramName.indexOf(".")!=-1){
				// Only the first dot splits, so "t.c.d" gives table "t" and column "c.d".
				tableName=paramName.substring(0, paramName.indexOf("."));
				column=paramName.substring(paramName.indexOf(".")+1);
			}
			String[] paramValues=paramMap.get(paramName);
			if(tableName==null&&table.isExistColumn(column)){
				Set<String> valueSet=new LinkedHashSet<String>();
				for(String value:paramValues){
					valueSet.add(value);
				}
				String s="";
				for(String value:valueSet){
					if(s.equals("")){
						s=value;
					}else{
						s+=","+value;
					}
				}
				table.setValue(column, s);
			}else if(tableName!=null&&table.getName().equalsIgnoreCase(tableName)&&table.isExistColumn(column)){
				
					Set<String> valueSet=new LinkedHashSet<String>();
					for(String value:paramValues){
						valueSet.add(value);
					}
					String s="";
					for(String value:valueSet){
						if(s.equals("")){
							s=value;
						}else{
							s+=","+value;
						}
					}
					table.setValue(column, s);
			}
else{
				String value="";
				for(String paramValue:paramValues){
					if(value.equals("")){
						value=paramValue;
					}else{
						value=value+PARAM_VALUE_SPLIT+paramValue;
					}
				}
				table.setValue(paramName, value);
			}
		}
	}

}
