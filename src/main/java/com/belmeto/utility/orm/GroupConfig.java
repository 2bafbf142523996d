/*
 * Holds one load-balancing group's settings: the group id, the master address and port, the local
 * address and port, and a factory object, all plain fields. toProperties turns them into string
 * properties.
 */
package com.belmeto.utility.orm;

import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceFactory;

import java.util.Properties;

/**
 * 一个负载均衡组的配置(orm-config/&lt;groupId&gt;.properties)
 */
public class GroupConfig {
	private String groupId;
	private String masterIP;
	private int masterPort;
	private ILoadBalanceFactory loadBalanceFactory;
	private String localIp;
	private int localPort;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMasterIP() {
		return masterIP;
	}

	public void setMasterIP(String masterIP) {
		this.masterIP = masterIP;
	}

	public int getMasterPort() {
		return masterPort;
	}

	public void setMasterPort(int masterPort) {
		this.masterPort = masterPort;
	}

	public ILoadBalanceFactory getLoadBalanceFactory() {
		return loadBalanceFactory;
	}

	public void setLoadBalanceFactory(ILoadBalanceFactory loadBalanceFactory) {
		this.loadBalanceFactory = loadBalanceFactory;
	}

	public String getLocalIp() {
		return localIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	/**
	 * 转为ClassPathPropertiesConfReader.readGroupConf读取的属性形式
	 */
	public Properties toProperties() {
		Properties p = new Properties();
		// Addresses are written only when set, but both ports are written on every call, so an
		// unset port appears as 0.
		if (masterIP != null) {
			p.setProperty("masterIP", masterIP);
		}
		p.setProperty("masterPort", String.valueOf(masterPort));
		// Only the factory's class name is stored, under the key loadbalanceFactory; the object's
		// state is not kept.
		p.setProperty("loadbalanceFactory", loadBalanceFactory.getClass().getName());
		if (localIp != null) {
			// The key is spelled localIP even though the field is localIp.
			p.setProperty("localIP", localIp);
		}
		p.setProperty("localPort", String.valueOf(localPort));
		return p;
	}
}
