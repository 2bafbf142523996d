/*
 * Contract for writing a storage table that is tied to a main record, in insert and update forms.
 * Each call gets the parent table, the main object, the storage table, a RelationshipManager and
 * an IDao, and may throw any Exception.
 */
package com.belmeto.utility.orm.dal.dao.db.module;

import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;

import java.io.Serializable;

/**
 * 	存储模块
 * 
 *
 */
public interface IStorage extends Serializable{

	public void insert(DatabaseDataObject parentTable,DatabaseDataObject main,DatabaseDataObject storageTable,RelationshipManager rm,IDao dao)throws Exception;

	public void update(DatabaseDataObject parentTable,DatabaseDataObject main,DatabaseDataObject storageTable,RelationshipManager rm,IDao dao)throws Exception;
	
}
