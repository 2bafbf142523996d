/*
 * Runs a SQLCommand on a supplied connection without returning a result; failures surface as
 * exceptions.
 */
package com.belmeto.utility.orm.dal.dao.engine.module;

import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;

import java.io.Serializable;

public interface IDatabaseCommandExecutor extends Serializable {
  public void execute(SQLCommand command, IConnection connection)
      throws Exception;
}
