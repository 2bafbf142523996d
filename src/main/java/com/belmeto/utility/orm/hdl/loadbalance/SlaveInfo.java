/*
 * Holds one node's entry in the master's slave map: its database connection info, a status code
 * from the constants below and a last-update time string.
 */
package com.belmeto.utility.orm.hdl.loadbalance;

import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;

public class SlaveInfo {
	/**
	 * Status codes passed to the constructor or setStatus; a takeover records the old master with
	 * DB_CONNECTION_FAIL.
	 */
	public static final int ALIVE = 0;
	public static final int SYNC_DATA_ERROR = 1;
	public static final int DB_CONNECTION_FAIL = 2;
	public static final int COPY_DATA_TO_OTHER_SLAVE = 3;
	public static final int COMMUNICATION_FAIL = 4;

	private DatabaseConnectionInfo dbInfo = null;
	private int status = -1;
	private String lastDateTime = null;

	public SlaveInfo(DatabaseConnectionInfo dbInfo, int status) {
		this.dbInfo = dbInfo;
		this.status = status;
	}

	public DatabaseConnectionInfo getDbInfo() {
		return dbInfo;
	}

	public void setDbInfo(DatabaseConnectionInfo dbInfo) {
		this.dbInfo = dbInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLastDateTime() {
		return lastDateTime;
	}

	public void setLastDateTime(String lastDateTime) {
		this.lastDateTime = lastDateTime;
	}
	
	/**
	 * Prints the password as asterisks; dbInfo must be set, or the getter calls throw
	 * NullPointerException.
	 */
	public String toString(){
		String s = "";
		s += "[status = " + status + "]";
		s += "[lastDateTime = " + lastDateTime + "]";
		s += "[dbInfo brand=" + dbInfo.getBrand() + " ip=" + dbInfo.getIp() + " schema=" + dbInfo.getSchema() + " username="+ dbInfo.getUsername() + " password=****]";
		return s;
	}

}
