/*
 * Sends counts and queries to read-only ids taken in turn, and sends writes and transactions to
 * the master id. Each call opens a connection through ConnectionProxy when no transaction is open
 * and none is held, then runs the command through the given ICommandExecutor. Outside a
 * transaction, the finally block returns that connection. A Transcation from beginTranscation
 * keeps one master connection in use across calls. Each write also inserts a record of its SQL
 * into OPERATION_SQL.
 */
package com.belmeto.utility.orm.dal.dao.loadbalance;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.Transcation;
import com.belmeto.utility.orm.dal.dao.engine.DatabaseInterpretor;
import com.belmeto.utility.orm.dal.dao.engine.module.ICommandExecutor;
import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceExecutor;
import com.belmeto.utility.orm.dal.module.ICommand;
import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.dpl.container.ContainerManager;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;
import com.belmeto.utility.utils.date.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Master2SlaveLoadbalancerExecutor implements ILoadBalanceExecutor {
	/**
	 * Ids handed out in turn by getSequenceId; an id added twice is visited twice per cycle.
	 */
	private List<String> readOnlyList = new ArrayList<String>();
	private String masterId = null;
	/**
	 * Position of the next read-only id; wraps to 0 once it reaches the list size.
	 */
	private int nextIndex = 0;
	private Transcation transcation = new Transcation();
	/**
	 * Shared by every method and kept between calls only while the transaction reports open; no
	 * locking guards it.
	 */
	private IConnection connection = null;

	public void addReadOnlyId(String id) {
		this.readOnlyList.add(id);
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	
	public void setNextIndex(int nextIndex) {
		this.nextIndex = nextIndex;
	}

	public int executeCount(ICommand command,
			ICommandExecutor commandExecutor, QueryConfig config) throws Exception {
		// While a transaction is open, the held master connection is reused, so reads inside a
		// transaction also go to the master.
		if (!this.transcation.isOpen()
				&& this.connection == null) {
			this.connection = ConnectionProxy.getInstance().getConnection(
					this.getSequenceId());
		}
		int count = 0;
		try {
			count = commandExecutor.executeCount(command,
					this.connection, config);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Returning the connection and clearing the field makes the next read fetch the next
			// id in the rotation.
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
				&& this.connection == null) {
			this.connection = ConnectionProxy.getInstance().getConnection(
					this.getSequenceId());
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
	 * Replaces any held connection with a master one; on failure it prints the error and returns
	 * null.
	 */
	public Transcation beginTranscation() {
		try {
			this.connection = ConnectionProxy.getInstance().getConnection(
					this.masterId);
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
				&& this.connection == null) {
			this.connection = ConnectionProxy.getInstance().getConnection(
					this.masterId);
		}
		QueryResult result = null;
		try {
			result = commandExecutor.execute(command, this.connection);
			// log the executed statement into the OPERATION_SQL table
			SQLCommand sqlCommand = (SQLCommand)command;
			DataObject operationSQL = ContainerManager.getInstance().getContainer(this.masterId).getDataObject("OPERATION_SQL");
			operationSQL.setValue("id", UUID.randomUUID().toString());
			operationSQL.setValue("sqlcommand", sqlCommand.getSql());
			operationSQL.setValue("param", sqlCommand.toParamXML());
			operationSQL.setValue("status", "0");
			operationSQL.setValue("time", DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss",DateUtil.getTodayString()));
			operationSQL.setValue("isSyncCandidate", "0");
			DatabaseInterpretor interpretor = new DatabaseInterpretor();
			ICommand operationCommand = interpretor.interpret2Insert(operationSQL);
			// The log row is inserted on the same connection as the write it records.
			commandExecutor.execute(operationCommand, this.connection);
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

	// round-robin over the read-only ids
	private String getSequenceId() {
		if (this.readOnlyList.isEmpty()) {
			return this.masterId;
		}
		// Checked before reading so an index at or past the end, including one given to
		// setNextIndex, wraps to 0; with ids [a, b], calls return a, b, a, b.
		if (this.nextIndex >= this.readOnlyList.size()) {
			this.nextIndex = 0;
		}
		String id = this.readOnlyList.get(this.nextIndex++);
		return id;
	}

}
