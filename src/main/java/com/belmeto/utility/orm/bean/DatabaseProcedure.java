/*
 * Holds a stored procedure's name and its ordered parameter list for one call.
 */
package com.belmeto.utility.orm.bean;

import com.belmeto.utility.orm.dal.dao.db.SQLValue;

import java.util.ArrayList;
import java.util.List;

public class DatabaseProcedure {
	private String name = null;
	private List<SQLValue> paramList = new ArrayList<SQLValue>();
	
	public void setName(String name){
		this.name = name;
	}

	/**
	 * Wraps the text as an SQLValue typed "String" and appends it after earlier parameters.
	 */
	public void addParam(String param){
		paramList.add(new SQLValue(param, "String"));
	}
	
	public void addParam(SQLValue param){
		paramList.add(param);
	}
	
	public String getName(){
		return name;
	}
	
	public List<SQLValue> getParamList(){
		return paramList;
	}

}
