/*
 * Holds the connection details of one database, built either from plain values or from a dom4j
 * dbConnectionInfo element. toXML writes it back out, and toDataConfig turns it into a DataConfig
 * with pool sizes. toXML uses the same element and attribute names that the Element constructor
 * reads, so a parsed copy carries the same values. The dialect named by brand supplies the JDBC
 * driver and builds the URL from ip and schema.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.bean;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.DataType;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.hdl.InstanceFactory;
import com.belmeto.utility.utils.string.StringUtil;

import org.dom4j.Element;

public class DatabaseConnectionInfo {
	private String brand    = null;
	private String ip       = null;
	private String schema   = null;
	private String username = null;
	private String password = null;
	private String type     = null;
	private String dataId   = null;

	public DatabaseConnectionInfo(String dataId, String brand, String ip, String schema, String username, String password, String type) {
		this.dataId = dataId;
		this.brand = brand;
		this.ip = ip;
		this.schema = schema;
		this.username = username;
		this.password = password;
		this.type = type;
	}

	/**
	 * Only dataId may be absent. dom4j returns null for a missing child element or attribute, so a
	 * missing brand, ip, schema, username, password or type attribute throws NullPointerException.
	 */
	public DatabaseConnectionInfo(Element dbInfo) {
		if (dbInfo.element("dataId") != null) {
			this.dataId = dbInfo.element("dataId").getText();
		}
		this.brand = dbInfo.element("brand").getText();
		this.ip = dbInfo.element("ip").getText();
		this.schema = dbInfo.element("schema").getText();
		this.username = dbInfo.element("username").getText();
		this.password = dbInfo.element("password").getText();
		this.type = dbInfo.attribute("type").getText();
	}

	public DataConfig toDataConfig() {
		// Default pool sizes: at most 5 active connections, 3 idle, and at least 1 idle.
		return this.toDataConfig("5", "3", "1");
	}

	/**
	 * The dialect is chosen by brand. Its class name, its driver and the URL it builds from ip and
	 * schema go into the config with the credentials. The pool sizes are stored as the strings
	 * given.
	 */
	public DataConfig toDataConfig(String maxActive, String maxIdle, String minIdle) {
		DatabaseDialect databaseDialect = DatabaseDialect.getInstance(this.brand);
		DataConfig dataConfig = new DataConfig(this.dataId, DataType.DB);
		dataConfig.setConnectionProvider(InstanceFactory.getDefaultConnectionProviderClassPath());
		dataConfig.addConnectionInfo("dialect", databaseDialect.getClass().getName());
		dataConfig.addConnectionInfo("driver", databaseDialect.getJDBCDriver());
		dataConfig.addConnectionInfo("url", databaseDialect.getJDBCUrl(this.ip, this.schema));
		dataConfig.addConnectionInfo("username", this.username);
		dataConfig.addConnectionInfo("password", this.password);
		dataConfig.addConnectionInfo("maxActive", maxActive);
		dataConfig.addConnectionInfo("maxIdle", maxIdle);
		dataConfig.addConnectionInfo("minIdle", minIdle);
		return dataConfig;
	}

	
	public String getBrand() {
		return brand;
	}

	
	public String getIp() {
		return ip;
	}

	
	public String getSchema() {
		return schema;
	}

	
	public String getUsername() {
		return username;
	}

	
	public String getPassword() {
		return password;
	}

	
	public String getType() {
		return type;
	}

	
	public void setBrand(String brand) {
		this.brand = brand;
	}

	
	public void setIp(String ip) {
		this.ip = ip;
	}

	
	public void setSchema(String schema) {
		this.schema = schema;
	}

	
	public void setUsername(String username) {
		this.username = username;
	}

	
	public void setPassword(String password) {
		this.password = password;
	}

	
	public void setType(String type) {
		this.type = type;
	}

	
	public String getDataId() {
		return dataId;
	}

	
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	
	/**
	 * Text values go through StringUtil.escapeXML, while the type attribute is written as is. For
	 * type "x" and brand "b", the output starts with <dbConnectionInfo type="x"> and contains
	 * <brand>b</brand>.
	 */
	public String toXML(){
		String message = "";
		message += "    <dbConnectionInfo type=\"" + this.getType() + "\">\n";
		message += "        <dataId>" + StringUtil.escapeXML(this.getDataId()) + "</dataId>\n";
		message += "        <brand>" + StringUtil.escapeXML(this.getBrand()) + "</brand>\n";
		message += "        <ip>" + StringUtil.escapeXML(this.getIp()) + "</ip>\n";
		message += "        <schema>" + StringUtil.escapeXML(this.getSchema()) + "</schema>\n";
		message += "        <username>" + StringUtil.escapeXML(this.getUsername()) + "</username>\n";
		message += "        <password>" + StringUtil.escapeXML(this.getPassword()) + "</password>\n";
		message += "    </dbConnectionInfo>\n";
		return message;
	}
}
