/*
 * Gathers slave states, a server list and transaction rows, and toMessage writes them as one
 * syncMasterConfig element. It holds a slaveMap block, then a serverList block, then one data
 * element per row directly under the root. The getters return the live collections, so changes
 * made through them appear in the next toMessage.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.bean;

import com.belmeto.utility.orm.hdl.loadbalance.SlaveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterConfigMessage extends GenericMessage {
	private Map<String, SlaveInfo>	slaveMap		= new HashMap<String, SlaveInfo>();
	private List<String>			serverList		= new ArrayList<String>();
	/**
	 * toMessage reads indices 0 to 5, so every array needs at least six elements or it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private List<String[]>						dataList		= new ArrayList<String[]>();					// id, sql, param, status, time, isSyncCandidate

	public void addData(String[] data) {
		this.dataList.add(data);
	}

	public List<String[]> getDataList() {
		return this.dataList;
	}

	
	public Map<String, SlaveInfo> getSlaveMap() {
		return slaveMap;
	}


	
	public void setSlaveMap(Map<String, SlaveInfo> slaveMap) {
		this.slaveMap = slaveMap;
	}


	
	public List<String> getServerList() {
		return serverList;
	}


	
	public void setServerList(List<String> serverList) {
		this.serverList = serverList;
	}


	@Override
	public String toMessage() {
		String message = "<syncMasterConfig>";
		
		message += "<slaveMap>";
		// A HashMap keeps no fixed order, so slaves may appear in any order. Each SlaveInfo needs
		// a non-null dbInfo for toXML.
		for(String key : this.slaveMap.keySet()){
			message += "<slave id=\""+key+"\">";
			SlaveInfo slaveInfo = this.slaveMap.get(key);
			message += "<status>" + slaveInfo.getStatus() + "</status>\n" + "                <failDateTime>" + slaveInfo.getLastDateTime() + "</failDateTime>\n" + slaveInfo.getDbInfo().toXML() + "";
			message += "</slave>";
		}
		message += "</slaveMap>";
		
		message += "<serverList>";
		for(String server : this.serverList){
			message += "<server>"+server+"</server>";
		}
		message += "</serverList>";
		
		for (String[] data : this.dataList) {
			// sql and param are wrapped in CDATA so their text is not read as markup. The id,
			// status, time and flag are written as plain text.
			message += "<data>\n" + "            <id>" + data[0] + "</id>\n" + "            <sql><![CDATA[" + data[1] + "]]></sql>\n" + "            <param><![CDATA[" + data[2] + "]]></param>\n" + "            <status>" + data[3]
					+ "</status>\n" + "            <time>" + data[4] + "</time>\n" + "            <isSyncCandidate>" + data[5] + "</isSyncCandidate>\n" + "        </data>";
		}
		message += "</syncMasterConfig>";
		return message;
	}

}
