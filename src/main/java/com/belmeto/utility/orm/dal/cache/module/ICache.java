/*
 * Contract for a serializable cache that is set up from a DataConfig and opened. Entries are then
 * added, read and removed by key under a size limit, and the cache is finally closed and torn
 * down.
 */
package com.belmeto.utility.orm.dal.cache.module;

import com.belmeto.utility.orm.DataConfig;

import java.io.Serializable;

public interface ICache extends Serializable {
	public void init(DataConfig dataConfig) throws Exception;
	public void open();
	public void setCacheSize(int size);
	public void addCacheTableList(String component, String[] params) throws Exception;
	public void addCache(Object key, Object value);
	public Object getCache(Object key);
	public void removeCache(Object key);
	public void close();
	public void destory();
	public void checkSize();
}
