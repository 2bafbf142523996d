/*
 * Supplies IConnection objects configured through init from a DataConfig; close shuts the provider
 * down.
 */
package com.belmeto.utility.orm.hdl.connection.module;

import com.belmeto.utility.orm.DataConfig;

import java.io.Serializable;

public interface IConnectionProvider extends Serializable{

	public void init(DataConfig dataConfig);
	
	public IConnection getConnection() throws Exception;
	
	public void close() throws Exception;
}
