/*
 * Declares one Serializable operation that runs a DatabaseProcedure, given a caller's Vector of
 * DataObject for its result.
 */
package com.belmeto.utility.orm.dal.dao.module;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseProcedure;

import java.io.Serializable;
import java.util.Vector;

public interface IDatabaseDao extends Serializable {

    public void callProcedure(DatabaseProcedure procedure, Vector<DataObject> result) throws Exception;

}
