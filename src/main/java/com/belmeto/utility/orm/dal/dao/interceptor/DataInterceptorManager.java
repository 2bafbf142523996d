/*
 * Keeps a process-wide registry of data interceptors, keyed by lower-cased table name, and fires
 * them for a DataObject operation. Registration stores at most one interceptor per class for each
 * table, in insertion order. Dispatch runs the interceptors bound to the object's own name first
 * and then those bound to the wildcard name "*". Nothing runs when the DAO has interception
 * switched off.
 */
package com.belmeto.utility.orm.dal.dao.interceptor;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.GenerateDao;
import com.belmeto.utility.orm.dal.dao.interceptor.module.IDataInterceptor;
import com.belmeto.utility.orm.dal.dao.module.IDao;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataInterceptorManager {
	private static DataInterceptorManager manager = new DataInterceptorManager();

	private DataInterceptorManager() {

	}

	public static DataInterceptorManager getInstance() {
		return manager;
	}

	/**
	 * The outer key is the lower-cased table name. The inner LinkedHashMap is keyed by interceptor
	 * class name, so dispatch follows registration order and a second instance of a class already
	 * bound to a table is ignored.
	 */
	private Map<String, Map<String, IDataInterceptor>> interceptorMap = new HashMap<String, Map<String, IDataInterceptor>>();

	public void addInterceptor(String tableName, IDataInterceptor interceptor) {
		Map<String, IDataInterceptor> dataMap = getBindingInterceptor(tableName);
		if (dataMap == null) {
			dataMap = new LinkedHashMap<String, IDataInterceptor>();
		}
		// A duplicate class leaves the first instance in place. The outer put matters only the
		// first time, when dataMap was just created.
		if (!dataMap.containsKey(interceptor.getClass().getName())) {
			dataMap.put(interceptor.getClass().getName(), interceptor);
			interceptorMap.put(tableName.toLowerCase(), dataMap);
		}
	}

	public void removeInterceptor(String tableName, IDataInterceptor interceptor) {
		Map<String, IDataInterceptor> dataMap = getBindingInterceptor(tableName);
		if (dataMap != null) {
			// Removal matches by class name, so any instance of the same class removes the
			// registered one; an emptied inner map stays in the registry.
			dataMap.remove(interceptor.getClass().getName());
		}
	}

	private Map<String, IDataInterceptor> getBindingInterceptor(String tableName) {
		return interceptorMap.get(tableName.toLowerCase());
	}

	public void onIntercept(IDao dao, DataObject dataObject, String processType, String timeType,QueryConfig config)
			throws Exception {
		try {
			// The cast requires the dao to be a GenerateDao; any other IDao implementation fails
			// here with ClassCastException.
			if(!((GenerateDao)dao).isStopExecuteIntercept()){
			  onIntercept(dataObject.getName(), dao, dataObject, processType, timeType,config);
				// An exception from a table-specific interceptor propagates before this wildcard
				// pass, so the "*" interceptors do not run.
				onIntercept("*", dao, dataObject, processType, timeType,config);
			}
		} catch (Exception e) {
			throw e;
		} finally {

		}
	}

	public void onIntercept(String bindingName, IDao dao, DataObject dataObject, String processType, String timeType,QueryConfig config)
			throws Exception {
		Map<String, IDataInterceptor> dataMap = getBindingInterceptor(bindingName);
		if (dataMap != null) {
			// One bean is shared by every interceptor in this pass, so a change one interceptor
			// makes to it is seen by the next.
			DataInterceptBean bean = new DataInterceptBean(dao, dataObject, timeType);
			bean.setQueryConfig(config);
			for (String className : dataMap.keySet()) {
				IDataInterceptor interceptor = dataMap.get(className);
				// processType is matched case-insensitively; any value other than these four calls
				// nothing.
				if (processType.equalsIgnoreCase("INSERT")) {
					interceptor.onInsert(bean);
				} else if (processType.equalsIgnoreCase("MODIFY")) {
					interceptor.onModify(bean);
				} else if (processType.equalsIgnoreCase("DELETE")) {
					interceptor.onDelete(bean);
				} else if (processType.equalsIgnoreCase("SELECT")) {
					interceptor.onSelect(bean);
				}
			}
		}
	}
}
