/*
 * Wraps one JDBC Connection and tags it with a data id; the transaction calls pass straight to it.
 * openTranscation turns auto-commit off, so commit or rollback should follow before close.
 */
package com.belmeto.utility.orm.hdl.connection;

import com.belmeto.utility.orm.hdl.connection.module.IConnection;

import java.sql.Connection;

public class SQLConnection implements IConnection{
	
	private String dataId = null;
	private Connection conn = null;

	public SQLConnection(Connection conn){
		this.conn = conn;
	}
	
	public Connection getConnection(){
		return conn;
	}
	
	@Override
	public void setDataId(String id) {
		this.dataId = id;
	}

	@Override
	public String getDataId() {
		return this.dataId;
	}

	@Override
	public void openTranscation() throws Exception {
		conn.setAutoCommit(false);
	}

	@Override
	public void commit() throws Exception {
		conn.commit();
	}

	@Override
	public void rollback() throws Exception {
		conn.rollback();
	}

	@Override
	public void close() throws Exception {
		// Auto-commit is turned back on before closing, and the finally block still closes the
		// connection if that reset throws.
		try {
			conn.setAutoCommit(true);
		} finally {
			conn.close();
		}
	}

	@Override
	public boolean isClosed() throws Exception {
		return conn.isClosed();
	}
}
