/*
 * Translates a DataObject into an ICommand for insert, update, delete or query, and derives a
 * count command from a command that is already built.
 */
package com.belmeto.utility.orm.dal.dao.engine.module;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.module.ICommand;

import java.io.Serializable;

public interface IInterpretor extends Serializable{
  /**
   * Shared separator for implementations that build command text from pieces.
   */
  public static final String SPACE = " ";
  public ICommand interpret2Insert(DataObject dataObject)throws Exception;
  public ICommand interpret2Update(DataObject dataObject)throws Exception;
  public ICommand interpret2Delete(DataObject dataObject)throws Exception;
  public ICommand interpret2Query(DataObject dataObject, QueryConfig config)throws Exception;
  public ICommand interpret2Count(ICommand command) throws Exception;
}
