/*
 * Contract for a container tied to a data id through DataIdStamp. It is set up from a DataConfig,
 * holds DataObjects by name for add, lookup, removal and listing, and is then closed.
 */
package com.belmeto.utility.orm.dpl.container.module;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.DataIdStamp;
import com.belmeto.utility.orm.DataType;
import com.belmeto.utility.orm.bean.DataObject;

import java.util.Collection;

public interface IContainer extends DataIdStamp {

	public void initContainer(DataConfig dataConfig) throws Exception;

	public void addDataObject(String name) throws Exception;

	public DataObject getDataObject(String name);

	public void removeDataObject(String name) throws Exception;

	public DataType getType();

	public Collection<DataObject> getAllDataObject();

	public void close() throws Exception;
}
