package com.belmeto.utility.orm.dpl.container.parser.module;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;

import java.io.Serializable;
import java.util.Map;

/**
 * The interface define the operation that parse the data structure.
 * 
 */
public interface IDataStrutureParser extends Serializable{

	/**
	 * Parse all data structure information that mapping to ORM.
	 * 
	 * @param conn  	The connection of data resource
	 * @param config	The data configuration
	 * @return	The data is mapping to ORM
	 * @throws Exception
	 */
	public Map<String, DataObject> parser(IConnection conn, DataConfig config) throws Exception;

	/**
	 * Parse specific table or object.
	 * 
	 * @param conn  	The connection of data resource
	 * @param id   		The table or object mapping name
	 * @return	The data is mapping to ORM
	 * @throws Exception
	 */
	public DataObject parser(IConnection conn, String id) throws Exception;
	
}
