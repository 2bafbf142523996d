package com.belmeto.utility.orm.hdl.connection.module;

import com.belmeto.utility.orm.DataIdStamp;

/**
 * Every operation, isClosed included, declares a checked Exception, so callers must handle failure
 * even when only checking state.
 */
public interface IConnection extends DataIdStamp{
	/**
	 * Open a transaction for data manipulation
	 * 
	 * @throws Exception
	 */
	public void openTranscation() throws Exception;
	
	/**
	 * Submit the transactions
	 * 
	 * @throws Exception
	 */
	public void commit() throws Exception;
	
	/**
	 * Cancel the transactions
	 * 
	 * @throws Exception
	 */
	public void rollback() throws Exception;
	
	/**
	 * Close connection safety.
	 * 
	 * @throws Exception
	 */
	public void close() throws Exception;
	
	/**
	 * Whether the connection is closed.
	 * 
	 * @throws Exception
	 */
	public boolean isClosed() throws Exception;
}
