/*
 * Holds one or more connections in a single transaction: the opening constructors start a
 * transaction on each, and doCommit or doRollBack finishes them. Both then close the connections
 * through ConnectionProxy and empty the list. isOpen is true from an opening constructor until
 * closeConnection runs, while the no-argument constructor starts with an empty list and isOpen
 * false.
 */
package com.belmeto.utility.orm.dal.dao;

import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Transcation implements Serializable {
	private boolean isOpen = false;
	private List<IConnection> connectionList = new ArrayList<IConnection>();
	public Transcation() {
		super();
	}
	
	public Transcation(IConnection conn) throws Exception {
	    connectionList.add(conn);
	    // 開啟交易控制
	    conn.openTranscation();
	    isOpen = true;
	}
	
	public Transcation(List<IConnection> connectionList) throws Exception {
		// The caller's list is kept, not copied, so closeConnection also empties it.
		this.connectionList = connectionList;
		// 開啟交易控制
		for (IConnection conn : connectionList) {
			conn.openTranscation();
		}
		isOpen = true;
	}

	public void doCommit() throws Exception {
		try {
			for (IConnection conn : connectionList) {
				conn.commit();
			}
		} catch (Exception e) {
			// roll back what is not committed yet, before closing turns auto-commit back on
			for (IConnection conn : connectionList) {
				try {
					conn.rollback();
				} catch (Exception ignore) {
				}
			}
			// Only the message of the cause is kept in the new exception.
			throw new Exception(this.getClass().getName() + " doCommit Exception [" + e.getMessage() + "]");
		} finally {
			try {
				closeConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first failing rollback stops the loop, and closing still runs in the finally block.
	 */
	public void doRollBack() throws Exception {
		try {
			for (IConnection conn : connectionList) {
				conn.rollback();
			}
			
		} catch (Exception e) {
			throw new Exception(this.getClass().getName() + " doRollBack Exception");
		} finally {
			try {
				closeConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void closeConnection() throws Exception {
		try {
			for (IConnection conn : connectionList) {
				if (conn != null && !conn.isClosed()) {
					ConnectionProxy.getInstance().clonseConnection(conn);
				}
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			// Reset even when closing fails, so the object is left closed and empty either way.
			isOpen = false;
			connectionList.clear();
		}
	}
	
	public boolean isOpen() {
		return isOpen;
	}
}
