/*
 * A checked exception holding column names; getMessage joins them with commas after a fixed text,
 * and a null list yields only the text.
 */
package com.belmeto.utility.orm.exp;

import java.util.List;

public class MissRequiredColumn extends Exception {

	private List<String> columnNameList = null;
	
	public MissRequiredColumn(final List<String> columnNameList){
		this.columnNameList = columnNameList;
	}
	
	@Override
	public String getMessage(){
		String colStr = "";
		if(columnNameList != null){
			for(String name : columnNameList){
				// An empty colStr marks the first name, so an empty name in the list is replaced
				// by the next one: ["", "b"] gives "b", while ["a", "b"] gives "a,b".
				if("".equals(colStr)){
					colStr = name;
				}else{
					colStr += "," + name;
				}
			}
		}
		return "該欄位為必填：" + colStr; 
	}
}
