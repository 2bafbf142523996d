/*
 * Contract for routing commands to connections: callers pass a command and an ICommandExecutor,
 * and the implementation picks the connection for reads (executeCount, executeQuery), writes
 * (operation) and transactions (beginTranscation).
 */
package com.belmeto.utility.orm.dal.dao.loadbalance.module;

import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.dao.Transcation;
import com.belmeto.utility.orm.dal.dao.engine.module.ICommandExecutor;
import com.belmeto.utility.orm.dal.module.ICommand;

public interface ILoadBalanceExecutor {
	public int executeCount(ICommand command,
			ICommandExecutor commandExecutor, QueryConfig config) throws Exception;

	public QueryResult executeQuery(ICommand command,
			ICommandExecutor commandExecutor, QueryConfig config) throws Exception;

	public Transcation beginTranscation();

	public QueryResult operation(ICommand command,
			ICommandExecutor commandExecutor) throws Exception;
}
