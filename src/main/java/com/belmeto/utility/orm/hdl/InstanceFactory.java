/*
 * A static factory that maps a DataType to the database-backed implementation of each ORM
 * component: structure parser, interpretor, command executor, assembler, DAO and container. Each
 * call builds a new instance, so instances share no state through this class. Only DB is handled;
 * any other value falls out of the switch and yields null, so callers must check the result. A
 * null dataType throws NullPointerException at the switch.
 */
package com.belmeto.utility.orm.hdl;

import com.belmeto.utility.orm.DataType;
import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.dal.dao.DatabaseDao;
import com.belmeto.utility.orm.dal.dao.engine.DatabaseAssembler;
import com.belmeto.utility.orm.dal.dao.engine.DatabaseCommandExecutor;
import com.belmeto.utility.orm.dal.dao.engine.DatabaseInterpretor;
import com.belmeto.utility.orm.dal.dao.engine.module.IAssembler;
import com.belmeto.utility.orm.dal.dao.engine.module.ICommandExecutor;
import com.belmeto.utility.orm.dal.dao.engine.module.IInterpretor;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.container.DatabaseContainer;
import com.belmeto.utility.orm.dpl.container.module.IContainer;
import com.belmeto.utility.orm.dpl.container.parser.DatabaseStrutureParser;
import com.belmeto.utility.orm.dpl.container.parser.module.IDataStrutureParser;

public class InstanceFactory {

	/**
	 * Returns a fully qualified class name rather than an instance, and nothing here loads that
	 * class.
	 */
	public static String getDefaultConnectionProviderClassPath() {
		return "com.belmeto.utility.orm.hdl.connection.ConnectionPoolProvider";
	}
	
	public static IDataStrutureParser getDataStrutureParser(DataType dataType){
		switch(dataType){
			case DB: 
				return new DatabaseStrutureParser();
		}
		return null;
	}
	
	public static IInterpretor getInterpretor(DataType dataType){
		switch(dataType){
			case DB: 
				return new DatabaseInterpretor();
		}
		return null;
	}
	
	public static ICommandExecutor getCommandExecutor(DataType dataType){
		switch(dataType){
			case DB: 
				ICommandExecutor commandExecutor = new DatabaseCommandExecutor();
				// The print flag is read from ORMAPI once, when the executor is created, and
				// passed in as a plain boolean.
				commandExecutor.setPrintInfo(ORMAPI.isPrintInfo());
				return commandExecutor;
		}
		return null;
	}
	
	public static IAssembler getAssembler(DataType dataType){
		switch(dataType){
			case DB: 
				return new DatabaseAssembler();
		}
		return null;
	}
	
	public static IDao getDao(DataType dataType){
		switch(dataType){
			case DB: 
				return new DatabaseDao();
		}
		return null;
	}
	
	public static IContainer getContainer(DataType dataType){
		switch(dataType){
			case DB: 
				return new DatabaseContainer();
		}
		return null;
	}
}
