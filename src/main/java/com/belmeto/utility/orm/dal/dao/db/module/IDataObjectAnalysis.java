/*
 * Contract for turning a DataObject definition and a DatabaseDialect into SQL, each method
 * returning its statements as a list of strings. The alter form receives the new and old
 * definitions together, and the insert overloads take one object or a Vector of objects,
 * optionally with a column list.
 */
package com.belmeto.utility.orm.dal.dao.db.module;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * 	数据对象实体解析接口
 * 
 *
 */
public interface IDataObjectAnalysis extends Serializable{
	public List<String> toCreateScript(DataObject dataObject,DatabaseDialect dialect);
	public List<String> toAlterScript(DataObject newDataObject,DataObject oldDataObject,DatabaseDialect dialect);
	public List<String> toDropScript(DataObject dataObject,DatabaseDialect dialect);
	public List<String> toDeleteScript(DataObject dataObject,DatabaseDialect dialect);
	public List<String> toInsertScript(DataObject dataObject,DatabaseDialect dialect);
	public List<String> toInsertScript(DataObject dataObject,DatabaseDialect dialect,List<String> columnList);
	public List<String> toInsertScript(Vector<DataObject> dataObjects,DatabaseDialect dialect,List<String> columnList);
}
