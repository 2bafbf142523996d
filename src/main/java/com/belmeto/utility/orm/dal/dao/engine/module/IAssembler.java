/*
 * Contract for turning a QueryResult into DataObject beans: one form fills a caller-supplied
 * Vector, the other returns a single object built for a given command.
 */
package com.belmeto.utility.orm.dal.dao.engine.module;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.module.ICommand;

import java.io.Serializable;
import java.util.Vector;

public interface IAssembler extends Serializable {
  void assemble(QueryResult queryResult, Vector<DataObject> result, DataObject target, boolean isAutoCheckOne2ManyRelation);
  DataObject assemble(QueryResult queryResult, ICommand command);
}
