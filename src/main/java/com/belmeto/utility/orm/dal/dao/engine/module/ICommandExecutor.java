/*
 * Runs an ICommand on a connection that the caller supplies and owns. The load-balance executors
 * in this package pick that connection and decide whether to close it around each executeQuery,
 * executeCount or execute call.
 */
package com.belmeto.utility.orm.dal.dao.engine.module;

import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.module.ICommand;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;

import java.io.Serializable;

public interface ICommandExecutor extends Serializable {
	public QueryResult executeQuery(ICommand command, IConnection connection, QueryConfig config) throws Exception;

	public int executeCount(ICommand command, IConnection connection,  QueryConfig config) throws Exception;

	public QueryResult execute(ICommand command, IConnection connection) throws Exception;

	public void setPrintInfo(boolean isPrint);
}
