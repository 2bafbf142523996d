/*
 * Runs every count, query and write against the single id given at construction. A call opens a
 * connection from ConnectionProxy when no transaction is open and the held connection is missing
 * or closed. It then runs the command through the ICommandExecutor and returns the connection in
 * finally unless a transaction is open. After beginTranscation, calls reuse its connection until
 * the transaction stops reporting open. Writes here are not logged to OPERATION_SQL.
 */
package com.belmeto.utility.orm.dal.dao.loadbalance;

import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.dao.Transcation;
import com.belmeto.utility.orm.dal.dao.engine.module.ICommandExecutor;
import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceExecutor;
import com.belmeto.utility.orm.dal.module.ICommand;
import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;

public class NoLoadBalanceExecutor implements ILoadBalanceExecutor {

	private String id = null;
	private Transcation transcation = new Transcation();
	private IConnection connection = null;

	/**
	 * The id is passed unchanged to ConnectionProxy on every open.
	 */
	public NoLoadBalanceExecutor(String id) {
		this.id = id;
	}

	public int executeCount(ICommand command,
			ICommandExecutor commandExecutor, QueryConfig config) throws Exception {
		// A held connection that reports closed is replaced, but only outside a transaction;
		// inside one the transaction's connection is used as is.
		if (!this.transcation.isOpen()
				&& (this.connection == null || this.connection.isClosed())) {
			this.connection = ConnectionProxy.getInstance().getConnection(id);
		}
		int count = 0;
		try {
			count = commandExecutor.executeCount(command,
					this.connection, config);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Clearing the field after returning the connection makes the next call open a new
			// one.
			if (!this.transcation.isOpen()) {
				ConnectionProxy.getInstance().clonseConnection(this.connection);
				this.connection = null;
			}
		}
		return count;
	}

	public QueryResult executeQuery(ICommand command,
			ICommandExecutor commandExecutor, QueryConfig config) throws Exception {
		if (!this.transcation.isOpen()
				&& (this.connection == null || this.connection.isClosed())) {
			this.connection = ConnectionProxy.getInstance().getConnection(id);
		}
		QueryResult queryResult = null;
		try {
			queryResult = commandExecutor.executeQuery(command,
					this.connection, config);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (!this.transcation.isOpen()) {
				ConnectionProxy.getInstance().clonseConnection(this.connection);
				this.connection = null;
			}
		}
		return queryResult;
	}

	/**
	 * On failure the error is printed and null is returned instead of a Transcation.
	 */
	public Transcation beginTranscation() {
		try {
			this.connection = ConnectionProxy.getInstance().getConnection(id);
			this.transcation = new Transcation(this.connection);
			return this.transcation;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public QueryResult operation(ICommand command,
			ICommandExecutor commandExecutor) throws Exception {
		if (!this.transcation.isOpen()
				&& (this.connection == null || this.connection.isClosed())) {
			this.connection = ConnectionProxy.getInstance().getConnection(id);
		}
		QueryResult result = null;
		try {
			result = commandExecutor.execute(command, this.connection);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (!this.transcation.isOpen()) {
				ConnectionProxy.getInstance().clonseConnection(this.connection);
				this.connection = null;
			}
		}
		return result;
	}

}
