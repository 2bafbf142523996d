/*
 * Loads rows of the OPERATION_SQL data object through a DAO created for dataId, filtered by the
 * caller's QueryConfig, into a new Vector.
 */
package com.belmeto.utility.orm.hdl.loadbalance.sync;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.module.IDao;

import java.util.Vector;

public class GetSyncData {

	/**
	 * Both sync threads pass an EQ filter, on status 0 or on isSyncCandidate 0; query errors
	 * propagate to them.
	 */
	public static Vector<DataObject> get(String dataId,QueryConfig queryConfig) throws Exception{
		IDao masterDao = ORMAPI.createDao(dataId);
		Vector<DataObject> all = new Vector<DataObject>();
		
		DataObject dataObject = ORMAPI.getDataObject(dataId,"OPERATION_SQL");
		
		masterDao.query(all, dataObject, queryConfig);
		
		return all;
	}
}
