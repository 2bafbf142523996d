/*
 * Background thread that, every syncTime milliseconds, pushes unsynced OPERATION_SQL rows to each
 * live slave and then marks them synced. Each pass reads rows with status 0 and packs them into
 * one SYNC_TRANSACTION_DATA message. It sends that message to every ALIVE entry in slaveMap, then
 * updates the rows to status 1 with a fresh lastUpdateTime. Setters must run before start();
 * setStop(true) ends the loop after the current pass and its sleep.
 */
package com.belmeto.utility.orm.hdl.loadbalance.sync;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.hdl.loadbalance.SlaveInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketSender;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.SyncDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ISender;
import com.belmeto.utility.utils.date.DateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class SyncData2Slave extends Thread{
	private Map<String,SlaveInfo> slaveMap = new HashMap<String,SlaveInfo>();
	private ISender sender = new SocketSender();
	private String dataId = null;
	/**
	 * Pause between passes in milliseconds, 20000 by default.
	 */
	private long syncTime = 1000*20;
	/**
	 * volatile so that a setStop call from another thread is seen by the loop.
	 */
	private volatile boolean stop = false;
	
	public SyncData2Slave(){
	}
	public void setSlaveMap(Map<String, SlaveInfo> slaveMap) {
		this.slaveMap = slaveMap;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}
	public void setStop(boolean stop) {
		this.stop = stop;
	}
	@Override
	public void run(){
		while(stop==false){
			SyncDataMessage message = new SyncDataMessage();
			message.setMessageType("SYNC_TRANSACTION_DATA");
			try {
				Vector<DataObject> all = null;
				IDao masterDao = ORMAPI.createDao(dataId);
				try {
					all = GetSyncData.get(dataId, new QueryConfig().addMode("status", "0", "EQ"));
				} catch (Exception e) {
					e.printStackTrace();
					// Rethrown so the outer catch skips this pass's sends and updates; the loop
					// still sleeps and retries.
					throw e;
				}
				
				for(DataObject data:all){
					// The sixth slot carries lastUpdateTime here, not isSyncCandidate as in the
					// parser's layout.
					message.addData(new String[]{data.getValue("id"),data.getValue("sqlcommand"),data.getValue("param"),data.getValue("status"),data.getValue("time"),data.getValue("lastUpdateTime")});
				}

				// Keys are "host:port", so "db1:7000" gives ip "db1" and port 7000. A key without
				// a numeric port makes parseInt throw outside the inner try, which ends the whole
				// pass in the outer catch.
				for(String slaveId:slaveMap.keySet()){
					SlaveInfo slaveInfo = slaveMap.get(slaveId);
					if(slaveInfo.getStatus()==SlaveInfo.ALIVE){
						String ip = StringUtils.substringBefore(slaveId, ":");
						int port = Integer.parseInt(StringUtils.substringAfter(slaveId, ":"));
						try {
							sender.send(ip, port, message);
							slaveInfo.setLastDateTime(DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss", DateUtil.getTodayString()));
						} catch (Exception e) {
							// network problem, as the master marks it: the slave catches up from its last time
							e.printStackTrace();
							slaveInfo.setStatus(SlaveInfo.COMMUNICATION_FAIL);
						}
					}
				}
				
				// Rows are marked status 1 even when a send failed or no slave was ALIVE, so they
				// are not picked up again.
				for(DataObject data:all){
					data.setValue("status", "1");
					data.setValue("lastUpdateTime", DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss", DateUtil.getTodayString()));
					masterDao.update(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{
				// An interrupt only cuts the wait short; the loop keeps running until stop is set.
				sleep(syncTime);
			}catch(Exception e){
				
			}
		}
	}
}
