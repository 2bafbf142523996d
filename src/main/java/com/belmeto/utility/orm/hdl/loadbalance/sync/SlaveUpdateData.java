/*
 * Replays a list of SQL rows, in order, against the database behind dataId and reports the first
 * one that fails to run.
 */
package com.belmeto.utility.orm.hdl.loadbalance.sync;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.module.IDao;

import java.util.List;

public class SlaveUpdateData {
	/**
	 * Each row is {id, sql, param, status, time, ...}. Returns null when every row ran, else the
	 * failing row's time at index 4. A row whose param cannot be set is printed and skipped.
	 */
	public String updateData(String dataId,List<String[]> dataList){
		IDao masterDao = ORMAPI.createDao(dataId);
		QueryConfig config = new QueryConfig().setExecuteType("execute");
		for(String[] data:dataList){
			SQLCommand command =  new SQLCommand(data[1]);
			try {
				command.setParamValue(data[2]);
				try {
					masterDao.queryByCommand(null, command, config, null);
				} catch (Exception e) {
					return data[4];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
