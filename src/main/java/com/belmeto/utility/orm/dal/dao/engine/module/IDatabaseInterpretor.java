/*
 * Builds the SQLCommand that calls a given DatabaseProcedure; a failure to build it surfaces as an
 * exception.
 */
package com.belmeto.utility.orm.dal.dao.engine.module;

import com.belmeto.utility.orm.bean.DatabaseProcedure;
import com.belmeto.utility.orm.dal.SQLCommand;

import java.io.Serializable;

public interface IDatabaseInterpretor extends Serializable {
  SQLCommand interpret2CallProcedure(
      DatabaseProcedure procedure) throws Exception;
}
