/*
 * Holds the settings of one data source: its id and type, a map of named connection entries, the
 * connection provider and cache class names, a write flag and cache settings. The id and type are
 * fixed in the constructor, and the rest is filled through setters and addConnectionInfo.
 * toProperties flattens everything into one Properties object.
 */
package com.belmeto.utility.orm;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 一个数据源的配置(orm-config/&lt;id&gt;/db-config.properties)
 */
public class DataConfig {
	private String id;
	private DataType dataType;
	/**
	 * Keyed by entry name, so adding the same name again replaces the earlier value.
	 */
	private Map<String, String> connectionInfo = new HashMap<String, String>();
	private String connectionProvider;
	private String cacheClassPath;
	private boolean canWrite = true;
	/**
	 * Stays -1 until setCacheSize is called.
	 */
	private int cacheSize = -1;
	private boolean openCache;

	public DataConfig(String id, DataType dataType) {
		this.id = id;
		this.dataType = dataType;
	}

	public String getId() {
		return id;
	}

	public DataType getDataType() {
		return dataType;
	}

	/**
	 * 连接信息：driver、url、username、password、maxActive、maxIdle、minIdle、dialect、cacheTableList等
	 */
	public void addConnectionInfo(String name, String value) {
		connectionInfo.put(name, value);
	}

	/**
	 * Returns null for a name that was never added.
	 */
	public String getConnectionInfo(String name) {
		return connectionInfo.get(name);
	}

	public String getConnectionProvider() {
		return connectionProvider;
	}

	public void setConnectionProvider(String connectionProvider) {
		this.connectionProvider = connectionProvider;
	}

	public String getCacheClassPath() {
		return cacheClassPath;
	}

	public void setCacheClassPath(String cacheClassPath) {
		this.cacheClassPath = cacheClassPath;
	}

	public boolean isCanWrite() {
		return canWrite;
	}

	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public boolean isOpenCache() {
		return openCache;
	}

	public void setOpenCache(boolean openCache) {
		this.openCache = openCache;
	}

	/**
	 * 转为ClassPathPropertiesConfReader读取的属性形式
	 */
	public Properties toProperties() {
		Properties p = new Properties();
		for (Map.Entry<String, String> info : connectionInfo.entrySet()) {
			// Null values are skipped because Properties.setProperty does not accept null.
			if (info.getValue() != null) {
				p.setProperty(info.getKey(), info.getValue());
			}
		}
		// Connection entries are written first, so a connection entry named type, canWrite,
		// cacheSize or openCache is overwritten by the fixed keys below. The type is written as
		// the enum constant's name, e.g. DB.
		if (dataType != null) {
			p.setProperty("type", dataType.name());
		}
		if (connectionProvider != null) {
			p.setProperty("connectionProvider", connectionProvider);
		}
		if (cacheClassPath != null) {
			p.setProperty("cacheClassPath", cacheClassPath);
		}
		// These three keys are written on every call with their defaults included, so a fresh
		// config yields canWrite=true, cacheSize=-1 and openCache=false.
		p.setProperty("canWrite", String.valueOf(canWrite));
		p.setProperty("cacheSize", String.valueOf(cacheSize));
		p.setProperty("openCache", String.valueOf(openCache));
		return p;
	}
}
