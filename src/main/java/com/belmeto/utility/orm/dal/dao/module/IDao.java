/*
 * Declares the data-access contract for DataObject rows: insert, update and delete of one object,
 * a single-row query and a row count driven by a QueryConfig, list queries filling a caller's
 * Vector from an object or an ICommand, and starting a Transcation. Every implementation is
 * Serializable by type.
 */
package com.belmeto.utility.orm.dal.dao.module;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.Transcation;
import com.belmeto.utility.orm.dal.module.ICommand;

import java.io.Serializable;
import java.util.Vector;

public interface IDao extends Serializable{
    public void setID(String id);

    public void insert(DataObject object) throws Exception;

    public void update(DataObject object) throws Exception;

    public void delete(DataObject object) throws Exception;

    public boolean querySingle(DataObject dataObject,QueryConfig config) throws  Exception;


    public int getRowCount(DataObject dataObject, QueryConfig config) throws Exception;
    public int query(Vector<DataObject> list,DataObject object,QueryConfig config) throws Exception;

    public int queryByCommand(Vector<DataObject> list,ICommand cmd,QueryConfig config,DataObject object) throws Exception;

    public Transcation beginTranscation();
}
