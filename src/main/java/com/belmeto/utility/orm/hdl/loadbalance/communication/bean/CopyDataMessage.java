/*
 * Carries a target database plus a target IP and port, and toMessage wraps the database's XML and
 * those two values in a copyData element.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.bean;

/**
 * message asking to copy data to a target database.
 */
public class CopyDataMessage extends GenericMessage {
	private DatabaseConnectionInfo   targetDBInfo	= null;
	private String                   targetIp   = null;
	private int                   targetPort   = -1;

	public DatabaseConnectionInfo getTargetDBInfo() {
		return targetDBInfo;
	}

	
	public void setTargetDBInfo(DatabaseConnectionInfo targetDBInfo) {
		this.targetDBInfo = targetDBInfo;
	}

	
	public String getTargetIp() {
		return targetIp;
	}


	
	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}


	
	public int getTargetPort() {
		return targetPort;
	}


	
	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}


	/**
	 * targetDBInfo must be set before this is called, or it throws NullPointerException. An unset
	 * targetIp is written as the text null and an unset port as -1.
	 */
	@Override
	public String toMessage() {
		String message = "<copyData>";
		message += targetDBInfo.toXML();
		message+="<targetIp>" + targetIp+"</targetIp>\n"
		+"        <targetPort>"+this.targetPort+"</targetPort>";
		message += "</copyData>";
		return message;
	}
}
