/*
 * Runs commands across a group of peer databases. Outside a transaction, a read takes one
 * connection from the id list in round-robin order and closes it afterwards. Inside a transaction,
 * a read reuses one of the held connections at random and leaves it open. Writes go through
 * operation, which opens a connection to every id, runs the command on each, and commits or rolls
 * back all of them together.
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

import java.util.ArrayList;
import java.util.List;

public class Master2MasterLoadbalancerExecutor implements ILoadBalanceExecutor {
	private String[] idList = null;
	private int nextIndex = 0;
	/**
	 * Connections held by the current transaction, one per id; the list is empty between
	 * transactions.
	 */
	private List<IConnection> connectionList = new ArrayList<IConnection>();
	private Transcation transcation = new Transcation();

	public Master2MasterLoadbalancerExecutor() {
	}

	public void setIdList(String[] idList) {
		this.idList = idList;
	}

	public void setNextIndex(int nextIndex) {
		this.nextIndex = nextIndex;
	}

	@Override
	public int executeCount(ICommand command, ICommandExecutor commandExecutor, QueryConfig config) throws Exception {
		IConnection connection = null;
		// With no open transaction and nothing held, a new connection comes from getSequenceId.
		// Otherwise a held connection is picked at random.
		if (!transcation.isOpen() && connectionList.size() == 0) {
			connection = ConnectionProxy.getInstance().getConnection(this.getSequenceId());
		} else {
			connection = connectionList.get(this.random(connectionList.size()));
		}
		int count = 0;
		try {

			count = commandExecutor.executeCount(command, connection, config);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The connection is closed only when no transaction is open; otherwise it stays open
			// for the rest of the transaction.
			if (!transcation.isOpen()) {
				ConnectionProxy.getInstance().clonseConnection(connection);
			}
		}
		return count;
	}

	@Override
	public QueryResult executeQuery(ICommand command, ICommandExecutor commandExecutor, QueryConfig config)
			throws Exception {
		// Connection choice and release follow the same rules as executeCount.
		IConnection connection = null;
		if (!transcation.isOpen() && connectionList.size() == 0) {
			connection = ConnectionProxy.getInstance().getConnection(this.getSequenceId());
		} else {
			connection = connectionList.get(this.random(connectionList.size()));
		}
		QueryResult queryResult = null;
		try {

			queryResult = commandExecutor.executeQuery(command, connection, config);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (!transcation.isOpen()) {
				ConnectionProxy.getInstance().clonseConnection(connection);
			}
		}
		return queryResult;
	}

	@Override
	public Transcation beginTranscation() {
		// Starting from an empty list means the new transaction holds exactly one connection per
		// id in idList.
		connectionList.clear();
		try {
			for (String id : idList) {
				connectionList.add(ConnectionProxy.getInstance().getConnection(id));
			}
			transcation = new Transcation(connectionList);
			return transcation;
		} catch (Exception e) {
			e.printStackTrace();
			// release the connections already taken, then report the failure
			for (IConnection opened : connectionList) {
				try {
					ConnectionProxy.getInstance().clonseConnection(opened);
				} catch (Exception ignore) {
				}
			}
			connectionList.clear();
			// Wrapping the exception in an unchecked one lets the method keep a signature with no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public QueryResult operation(ICommand command, ICommandExecutor commandExecutor) throws Exception {
		Transcation trancation = beginTranscation();
		try {
			// The command runs on every peer in idList order. If any run fails, the transaction
			// built from all the connections is rolled back.
			for (IConnection connection : connectionList) {
				commandExecutor.execute(command, connection);
			}
			trancation.doCommit();
		} catch (Exception e) {
			e.printStackTrace();
			trancation.doRollBack();
			throw e;
		}finally{
		  
		  try{
		    // Closing happens on success and on failure alike. Clearing the list lets later reads
		    // fall back to round-robin connections.
		    trancation.closeConnection();
		    connectionList.clear();
		  }catch(Exception e){
		    e.printStackTrace();
		  }
		}
		// Write results are not returned; callers always get null.
		return null;
	}

	/**
	 * Example: with three ids and nextIndex 2 set by the factory, it returns the third id and
	 * wraps nextIndex to 0, so the next call returns the first id.
	 */
	private String getSequenceId() {
		String id = idList[nextIndex++];
		if (nextIndex == idList.length) {
			nextIndex = 0;
		}
		return id;
	}

	/**
	 * Example: Math.random() of 0.537 gives 53.7, and 53.7 % 3 is 2.7, which truncates to index 2;
	 * the result stays below size for any positive size.
	 */
	private int random(int size) {
		return (int) ((Math.random() * 100) % size);
	}

}
