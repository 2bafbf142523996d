/*
 * MySQL dialect that selects MySQL5_5Interpretor for data object analysis.
 */
package com.belmeto.utility.orm.dal.dao.db;

public class MySQL5_5Dialect extends MySQLDialect {
	public String getDataObjectAnalysis(){
		return "com.belmeto.utility.orm.dal.dao.db.MySQL5_5Interpretor";
	}
}
