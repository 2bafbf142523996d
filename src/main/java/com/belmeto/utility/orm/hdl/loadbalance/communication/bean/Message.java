/*
 * Carries one database plus a list of other available databases. toMessage returns only fragments,
 * with no root element of its own.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * message send to master when need to register to master.
 */
public class Message extends GenericMessage {
	private DatabaseConnectionInfo				dbConnectionInfo			= null;
	private List<DatabaseConnectionInfo>		availableDBList				= new ArrayList<DatabaseConnectionInfo>();

	public void addAvailableDB(DatabaseConnectionInfo info) {
		this.availableDBList.add(info);
	}

	public List<DatabaseConnectionInfo> getAvailableDBList() {
		return this.availableDBList;
	}

	
	public DatabaseConnectionInfo getDbConnectionInfo() {
		return dbConnectionInfo;
	}

	
	public void setDbConnectionInfo(DatabaseConnectionInfo dbConnectionInfo) {
		this.dbConnectionInfo = dbConnectionInfo;
	}

	@Override
	public String toMessage() {
		String messageString = "";
		if (this.dbConnectionInfo != null) {
			messageString += this.dbConnectionInfo.toXML();
		}

		// The wrapper is left out when the list is empty, and with neither part set the result is
		// an empty string. One info plus two available entries gives a dbConnectionInfo element
		// followed by an availableDBList holding two more.
		if (this.availableDBList.size() != 0) {
			messageString += "<availableDBList>";
			for (DatabaseConnectionInfo info : this.availableDBList) {
				messageString += info.toXML();
			}
			messageString += "</availableDBList>";
		}
		return messageString;
	}
}
