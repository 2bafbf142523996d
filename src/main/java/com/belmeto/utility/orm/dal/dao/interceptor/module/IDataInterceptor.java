/*
 * Callbacks an interceptor implements, one per operation type. DataInterceptorManager picks the
 * method from the process type, and an exception thrown here stops the interceptors that have not
 * yet run.
 */
package com.belmeto.utility.orm.dal.dao.interceptor.module;

import com.belmeto.utility.orm.dal.dao.interceptor.DataInterceptBean;

public interface IDataInterceptor {
	public void onInsert(DataInterceptBean iBean) throws Exception;

	public void onModify(DataInterceptBean iBean) throws Exception;

	public void onDelete(DataInterceptBean iBean) throws Exception;

	public void onSelect(DataInterceptBean iBean) throws Exception;
}
