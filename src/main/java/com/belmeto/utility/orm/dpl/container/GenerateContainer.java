/*
 * Holds the data objects parsed from one source, keyed by name. initContainer replaces the whole
 * map with the parser's result and stamps the config's data id on each object. addDataObject
 * parses and adds a single object. The add, get and remove methods lowercase the name they are
 * given. Keys loaded by initContainer are used exactly as the parser returns them.
 */
package com.belmeto.utility.orm.dpl.container;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.DataType;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.dpl.container.module.IContainer;
import com.belmeto.utility.orm.dpl.container.parser.module.IDataStrutureParser;
import com.belmeto.utility.orm.hdl.InstanceFactory;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateContainer implements IContainer{
	/**
	 * Starts as a LinkedHashMap, but initContainer replaces it with whatever map the parser
	 * returns.
	 */
	private Map<String, DataObject> dataObjects = new LinkedHashMap<String, DataObject>();
	private DataType type=null;
	private String dataId=null;
	
	public void setDataId(String id){
		this.dataId=id;
	}
	
	public String getDataId(){
		return this.dataId;
	}
	public void initContainer(DataConfig config) throws Exception {
		System.out.println("GenerateContainer initContainer");
		type=config.getDataType();
		this.setDataId(config.getId());
		IDataStrutureParser dataStrutureParser = InstanceFactory.getDataStrutureParser(config.getDataType());
		System.out.println("Start parser dataStruture");
		IConnection connection=ConnectionProxy.getInstance().getConnection(config.getId());
		dataObjects = dataStrutureParser.parser(connection,config);
		System.out.println("finish parser dataStruture size = "+dataObjects.size());

		for (String key : dataObjects.keySet()) {
			// Every parsed object takes the config id, so objects can be traced back to their
			// source.
			dataObjects.get(key).setDataId(config.getId());
		}
	}
	public void addDataObject(String name) throws Exception {
		IConnection connection=ConnectionProxy.getInstance().getConnection(this.getDataId());
		// type comes from initContainer, so addDataObject needs initContainer to have run first.
		IDataStrutureParser dataStrutureParser = InstanceFactory.getDataStrutureParser(type);
		DataObject dataObject = dataStrutureParser.parser(connection, name);
		dataObject.setDataId(this.getDataId());
		// An existing entry with the same lowercase name is replaced.
		dataObjects.put(name.toLowerCase(), dataObject);
	}
	public DataObject getDataObject(String name) {
		name = name.toLowerCase();
		if (!dataObjects.containsKey(name)) {
			return null;
		} else {
			// Callers get a clone, so changes they make do not reach the cached object.
			return (DataObject)dataObjects.get(name).clone();
		}
	}
	public void removeDataObject(String name) throws Exception {
		name = name.toLowerCase();
		if (dataObjects.containsKey(name)) {
			dataObjects.remove(name);
		}
	}
	public DataType getType() {
		return type;
	}
	public Collection<DataObject> getAllDataObject() {
		// The list is a new collection holding the cached objects themselves, not clones as
		// getDataObject gives.
		Collection<DataObject> ret = new ArrayList<DataObject>();
		for (DataObject t : dataObjects.values()) {
			ret.add(t);
		}
		return ret;
	}
	public void close() throws Exception {
		dataObjects.clear();
		// After this, any method that touches the map throws NullPointerException, so close must
		// be the last call.
		dataObjects = null;
	}
}
