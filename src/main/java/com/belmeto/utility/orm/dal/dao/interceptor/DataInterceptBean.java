/*
 * Carries the context handed to every IDataInterceptor callback: the DAO running the operation,
 * the DataObject involved, a timing label and, for calls that have one, the QueryConfig.
 */
package com.belmeto.utility.orm.dal.dao.interceptor;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.module.IDao;

public class DataInterceptBean {
	private IDao dao = null;
	private DataObject dataObject = null;
	private String timeType = null;
	/**
	 * The constructor does not set this, so it stays null until setQueryConfig is called.
	 * DataInterceptorManager calls it for each bean it creates and passes whatever config it was
	 * given, which may be null.
	 */
	private QueryConfig queryConfig=null;
	public DataInterceptBean(IDao dao, DataObject dataObject, String timeType) {
		this.dao = dao;
		this.dataObject = dataObject;
		this.timeType = timeType;
	}

	public IDao getDao() {
		return dao;
	}

	public void setDao(IDao dao) {
		this.dao = dao;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	public void setDataObject(DataObject dataObject) {
		this.dataObject = dataObject;
	}

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

  public QueryConfig getQueryConfig() {
    return queryConfig;
  }

  public void setQueryConfig(QueryConfig queryConfig) {
    this.queryConfig = queryConfig;
  }
}
