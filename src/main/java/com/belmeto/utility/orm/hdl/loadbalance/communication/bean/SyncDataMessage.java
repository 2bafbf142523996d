/*
 * Collects transaction rows and an error id; toMessage writes one data element per row, then
 * errorId, inside syncTransactionData.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * message carrying transaction data to synchronize.
 */
public class SyncDataMessage extends GenericMessage {
	/**
	 * toMessage reads indices 0 to 4, so each array needs at least five elements.
	 */
	private List<String[]>						dataList		= new ArrayList<String[]>();					// id, sql, param, status, time
	private String                   errorId   = null;
	
	public void addData(String[] data) {
		this.dataList.add(data);
	}

	public List<String[]> getDataList() {
		return this.dataList;
	}

	
	public String getErrorId() {
		return errorId;
	}


	
	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}


	@Override
	public String toMessage() {
		String message = "<syncTransactionData>";
		for (String[] data : this.dataList) {
			message += "<data>\n" + "            <id>" + data[0] + "</id>\n" + "            <sql><![CDATA[" + data[1] + "]]></sql>\n" + "            <param><![CDATA[" + data[2] + "]]></param>\n" + "            <status>" + data[3]
					+ "</status>\n" + "            <time>" + data[4] + "</time>\n" + "        </data>";
		}
		// Always written: an unset errorId becomes the text null, and with no rows it is the only
		// child.
		message += "<errorId>"+this.errorId+"</errorId>";
		message += "</syncTransactionData>";
		return message;
	}
}
