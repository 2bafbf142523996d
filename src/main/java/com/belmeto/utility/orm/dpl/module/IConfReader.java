/*
 * Declares how configurations are read: all data configs from a given directory or from a default
 * source, all group configs, one data config from a file, or one group by its id.
 */
package com.belmeto.utility.orm.dpl.module;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.GroupConfig;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;

public interface IConfReader extends Serializable{

	public Collection<DataConfig> readAllDataConf(File dir) throws Exception;

	public Collection<DataConfig> readAllDataConf() throws Exception;

	public Collection<GroupConfig> readAllGroupConf() throws Exception;

	public DataConfig readDataConf(File file) throws Exception;

	public GroupConfig readGroupConf(String groupId) throws Exception;
}
