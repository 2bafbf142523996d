/*
 * Declares how configurations are persisted: data and group configs are written whole from their
 * objects and deleted by their id strings, and each call may throw.
 */
package com.belmeto.utility.orm.dpl.module;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.GroupConfig;

import java.io.Serializable;

public interface IConfigWriter extends Serializable{

	public void writeDataConfig(DataConfig dataConfig) throws Exception;
	
	public void writeGroupConfig(GroupConfig groupConfig) throws Exception;
	
	public void deleteDataConfig(String dataId) throws Exception;
	
	public void deleteGroupConfig(String groupId) throws Exception;
}
