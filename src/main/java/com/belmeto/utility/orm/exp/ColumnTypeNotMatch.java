/*
 * A checked exception holding one value; getMessage appends that value, or "null", to a fixed
 * text.
 */
package com.belmeto.utility.orm.exp;

public class ColumnTypeNotMatch extends Exception {

	private String value = null;
	
	public ColumnTypeNotMatch(final String value){
		this.value = value;
	}
	
	@Override
	public String getMessage(){
		return "該欄位的值不符合資料庫類型：" + value; 
	}
}
