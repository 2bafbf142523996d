/*
 * Holds a master address that is fixed at construction and has no setters; toMessage writes it as
 * a changeMaster element holding ip and port.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.bean;

/**
 * message telling a server the address of the new master.
 */
public class NotityChangeMaster extends GenericMessage {
	private String	masterIP	= null;
	private int		masterPort	= -1;

	public NotityChangeMaster(String masterIP, int masterPort) {
		this.masterIP = masterIP;
		this.masterPort = masterPort;
	}
	
	public String getMasterIP() {
		return this.masterIP;
	}
	
	public int getMasterPort() {
		return this.masterPort;
	}

	@Override
	public String toMessage() {
		return "<changeMaster>\n" + "        <ip>"+this.masterIP+"</ip>\n" + "        <port>"+this.masterPort+"</port>\n" + "    </changeMaster>";
	}
}
