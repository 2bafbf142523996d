package com.belmeto.utility.orm.dal.dao.dialect;

import com.belmeto.utility.orm.dal.dao.dialect.module.IDialect;

/**
 * 	通用方言
 * 
 *
 */
public abstract class GenericDialect implements IDialect{

}
