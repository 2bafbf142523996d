/*
 * Background thread that, every syncTime milliseconds, sends the slave map, the server list and
 * the not-yet-forwarded OPERATION_SQL rows to one candidate host as an UPDATE_CONFIG_TO_CANDIDATE
 * message. It sends rows with isSyncCandidate 0, and only after the send succeeds does it set them
 * to 1 one by one, so a failed send leaves them for the next pass. The connection for dataId is
 * kept open for the thread's life and released once stop ends the loop.
 */
package com.belmeto.utility.orm.hdl.loadbalance.sync;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.db.SQLValue;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.hdl.loadbalance.SlaveInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketSender;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.MasterConfigMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ISender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SyncMasterInfo2Candidate extends Thread{
	private long syncTime = 1000*20;
	private String candidateIp = null;
	/**
	 * Stays -1 until setCandidatePort is called; each send uses whatever ip and port are set at
	 * that moment.
	 */
	private int candidatePort = -1;
	private Map<String,SlaveInfo> slaveMap = new HashMap<String,SlaveInfo>();
	private List<String> serverList = new ArrayList<String>();
	private ISender sender = new SocketSender();
	private String dataId = null;
	private volatile boolean stop = false;
	
	public SyncMasterInfo2Candidate(){
	}
	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}
	public void setCandidateIp(String candidateIp) {
		this.candidateIp = candidateIp;
	}
	public void setCandidatePort(int candidatePort) {
		this.candidatePort = candidatePort;
	}
	public void setSlaveMap(Map<String, SlaveInfo> slaveMap) {
		this.slaveMap = slaveMap;
	}
	public void setServerList(List<String> serverList) {
		this.serverList = serverList;
	}
	public void setSender(ISender sender) {
		this.sender = sender;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public void setStop(boolean stop) {
		this.stop = stop;
	}
	@Override
	public void run(){
		// Built once, so the slave map and server list it carries are the ones held when run
		// starts; later setSlaveMap or setServerList calls don't reach it.
		MasterConfigMessage configMessage = new MasterConfigMessage();
		configMessage.setMessageType("UPDATE_CONFIG_TO_CANDIDATE");
		configMessage.setSlaveMap(slaveMap);
		configMessage.setServerList(serverList);
		System.out.println("data Id = "+dataId);
		try {
			ORMAPI.keepConnection(dataId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		IDao dao = ORMAPI.createDao(dataId);
		// One update is reused for every row; its parameter list is cleared before each row so
		// that exactly one id is bound.
		SQLCommand updateCommand = new SQLCommand("update OPERATION_SQL set isSyncCandidate = '1' where id = ?");
		QueryConfig update = new QueryConfig().setExecuteType("execute");
		
		while(stop==false){
			System.out.println("\ufffd\ufffdsConfig\ufffd\ufffdcandidate");
			// Each pass empties the list that getDataList returns, then refills it with this
			// pass's rows.
			configMessage.getDataList().clear();
			try {
				Vector<DataObject> all = GetSyncData.get(dataId, new QueryConfig().addMode("isSyncCandidate", "0", "EQ"));
				
				for(DataObject data:all){
					System.out.println("data time = "+data.getValue("time"));
					configMessage.addData(new String[]{data.getValue("id"),data.getValue("sqlcommand"),data.getValue("param"),data.getValue("status"),data.getValue("time"),data.getValue("isSyncCandidate")});
				}
				System.out.println("\ufffd\u01f0e\ufffd\ufffdcandidateIp = "+candidateIp+",candidatePort = "+candidatePort);
				// Sends even when no rows were found, so the candidate still gets the current
				// slave map and server list. If the send throws, the marking loop below is
				// skipped.
				sender.send(candidateIp, candidatePort, configMessage);
				
				for(DataObject data:all){
					updateCommand.getParamVaueList().clear();
					updateCommand.addParamValue(new SQLValue(data.getValue("id"),"String"));
					dao.queryByCommand(null, updateCommand, update, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				sleep(syncTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Paired with keepConnection above; reached only after setStop(true) ends the loop.
		try {
			ORMAPI.releaseConnection(dataId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
