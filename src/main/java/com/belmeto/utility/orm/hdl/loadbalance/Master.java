/*
 * Acts as a master database node. A polling thread reads pending transaction-log rows from the
 * master database every five seconds, pushes them to each live slave and marks them sent.
 * Meanwhile onReceiveMessage, on the receiver's thread, registers slaves and servers and reacts to
 * failures. Both paths share slaveMap, serverList and candidateId, and each change to slave or
 * server state ends in publishInfomation, which sends servers the current list of usable
 * databases. One slave is kept as candidate: it receives the full transaction log plus a
 * SyncMasterInfo2Candidate thread, and when it fails another live slave is promoted.
 */
package com.belmeto.utility.orm.hdl.loadbalance;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.InitManager;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketReceiver;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketSender;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.CopyDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.MasterConfigMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.SyncDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ILongWaitReciever;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.IReceiveMessageEvent;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ISender;
import com.belmeto.utility.orm.hdl.loadbalance.sync.GetSyncData;
import com.belmeto.utility.orm.hdl.loadbalance.sync.SyncMasterInfo2Candidate;
import com.belmeto.utility.orm.hdl.loadbalance.tools.Tools;
import com.belmeto.utility.utils.date.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class Master extends Thread implements IReceiveMessageEvent{
	/**
	 * Concurrent because the polling loop in run and onReceiveMessage on the receiver thread both
	 * read and change it; entries are only replaced or given a new status, never removed here.
	 */
	private Map<String, SlaveInfo> slaveMap = new ConcurrentHashMap<String, SlaveInfo>(); // key: ip:port of the slave
	/**
	 * A plain ArrayList shared with the receiver thread and handed to SyncMasterInfo2Candidate;
	 * notifyServerUpdateList drops servers it cannot reach.
	 */
	private List<String> serverList = new ArrayList<String>();  // entries: ip:port of the server

	private ILongWaitReciever receiver = new SocketReceiver();
	private ISender sender = new SocketSender();
	/**
	 * Null until run builds it from the local database fields; it becomes the master's entry in
	 * every published database list and in candidate notifications.
	 */
	private DatabaseConnectionInfo dbConnectionInfo = null; // Master
	/**
	 * Stays null until the first slave is promoted in onReceiveMessage; updateSlave replaces it
	 * when the candidate fails.
	 */
	private String candidateId = null; // which slave is candidate, as ip:port
	private String localDBBrand = "mysql"; // local db brand
	private String localDBIP = "localhost"; // local db ip
	private String localDbSchema = "lb_1"; // local schema
	private String localUsername = "root";
	private String localPassword = "changeme";
	/**
	 * Created only when the first candidate is chosen, and stopped whenever the master loop ends.
	 */
	private SyncMasterInfo2Candidate syncMasterInfo2Candidate = null;
	
	/**
	 * Names the ORM container for the master database and is passed to GetSyncData and Tools; main
	 * sets it before start().
	 */
	private String dataId = null;
	
	/**
	 * Volatile because setStop may be called from another thread while run checks it each cycle.
	 */
	private volatile boolean isStop = false;
	
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public void setSlaveMap(Map<String, SlaveInfo> slaveMap) {
	
		this.slaveMap = slaveMap;
	}
	public void setServerList(List<String> serverList) {
		this.serverList = serverList;
	}
	public void setReceiver(ILongWaitReciever receiver) {
	
		this.receiver = receiver;
	}
	public void setSender(ISender sender) {
		this.sender = sender;
	}
	public void setDbConnectionInfo(DatabaseConnectionInfo dbConnectionInfo) {
		this.dbConnectionInfo = dbConnectionInfo;
	}
	public void setLocalDBBrand(String localDBBrand) {
		this.localDBBrand = localDBBrand;
	}
	public void setLocalDBIP(String localDBIP) {
		this.localDBIP = localDBIP;
	}
	public void setLocalDbSchema(String localDbSchema) {
		this.localDbSchema = localDbSchema;
	}
	public void setLocalUsername(String localUsername) {
		this.localUsername = localUsername;
	}
	public void setLocalPassword(String localPassword) {
		this.localPassword = localPassword;
	}
	public Map<String, SlaveInfo> getSlaveMap() {
		return slaveMap;
	}
	public List<String> getServerList() {
		return serverList;
	}
	
	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}

	public SyncMasterInfo2Candidate getSyncMasterInfo2Candidate() {
		return syncMasterInfo2Candidate;
	}

	public static void main(String[] args) throws Exception {
		// Arguments in order: listening port, database brand, host, schema, password, username,
		// with the password coming before the username.
		int port = Integer.parseInt(args[0]);
		String localDBBrand = args[1];
		String localDBIP = args[2];
		String localDbSchema = args[3];
		String localPassword = args[4];
		String localUsername = args[5];
		
		Master master = new Master();
		ILongWaitReciever receiver = new SocketReceiver();
		receiver.setBindingPort(port);
		// The receiver starts delivering messages to master here, before the database properties
		// are set and before run builds dbConnectionInfo.
		receiver.waitMessage(master);
		
		master.setLocalDBBrand(localDBBrand);
		master.setLocalDBIP(localDBIP);
		master.setLocalDbSchema(localDbSchema);
		master.setLocalPassword(localPassword);
		master.setLocalUsername(localUsername);
		master.setReceiver(receiver);
		
		master.setDataId("master");
		
		master.start();
	}
	public void setSyncMasterInfo2Candidate(
			SyncMasterInfo2Candidate syncMasterInfo2Candidate) {
		this.syncMasterInfo2Candidate = syncMasterInfo2Candidate;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	/**
	 * Runs the master loop until stopped. The data source is initialised once per dataId; an init
	 * failure is printed and execution carries on to the operation-SQL check.
	 */
	@Override
	public void run(){	
		DatabaseDialect dialect = DatabaseDialect.getInstance(localDBBrand);
		this.dbConnectionInfo = new DatabaseConnectionInfo(dataId, localDBBrand, localDBIP, localDbSchema, localUsername, localPassword,"master");
		if(ORMAPI.getContainer(dataId) == null)
		{
			System.out.println("Master Start init dataId = "+dataId);
			DataConfig dataConfig = dbConnectionInfo.toDataConfig("2", "1", "1");
			try {
				InitManager.getInstance().initDataSource(dataConfig);
			} catch (Exception e) {
				System.out.println("init Master dataSource Exception");
				e.printStackTrace();
			}
		}
		
		// If the operation SQL cannot be prepared, the loop is skipped and the method goes
		// straight to the shutdown steps at the end.
		if(Tools.initOperationSQL(dataId,dialect)){
			System.out.println("Start sync transacation data to Slave");
			// One message object is reused across cycles, and its data list is cleared before each
			// refill.
			SyncDataMessage message = new SyncDataMessage();
			message.setMessageType("SYNC_TRANSACTION_DATA");
			
			IDao masterDao = ORMAPI.createDao(dataId);
			while(!isStop){
				if(Tools.checkDBAlive(dbConnectionInfo)){
					Vector<DataObject> all = new Vector<DataObject>();
					try {
						// Rows with status "0" are the ones not yet sent; if the query throws, the
						// empty vector means the alive slaves get an empty message this cycle.
						all = GetSyncData.get(dataId,new QueryConfig().addMode("status", "0", "EQ"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					message.getDataList().clear();
					System.out.println("=====\ufffdo\ufffd\ufffd\ufffdn\ufffdP\ufffdB"+all.size()+"\ufffd\ufffd");
					for(DataObject data : all)
					{
						System.out.println(data.getValue("id"));
						// Each row becomes a six-field array in this order, the same order
						// syncTransacationLog2Candidate uses.
						message.addData(new String[]{data.getValue("id") , data.getValue("sqlcommand") , data.getValue("param") , data.getValue("status") , data.getValue("time") , data.getValue("isSyncCandidate") });
					}

					// Keys are copied to an array first, so slaves added by the message handler
					// during this pass wait for the next cycle.
					Object[] keys = slaveMap.keySet().toArray();
					for(Object key: keys){
						String slaveId = String.valueOf(key);
						SlaveInfo slaveInfo = slaveMap.get(slaveId);
						// Only ALIVE slaves are checked; a slave in any other status gets no data
						// until something sets it back to ALIVE.
						if(slaveInfo.getStatus() == SlaveInfo.ALIVE){
							// This local shadows the field of the same name and holds the slave's
							// database, not the master's.
							DatabaseConnectionInfo dbConnectionInfo =  slaveMap.get(slaveId).getDbInfo();
							boolean isAlive = Tools.checkDBAlive(dbConnectionInfo);
							if(! isAlive){
								try {
									System.out.println("\ufffd\u04e5xDB\ufffdw\ufffd\ufffd\ufffdh\ufffds\ufffdu..."+dbConnectionInfo.getIp()+"/"+dbConnectionInfo.getSchema());
									// Marking the slave also republishes the database list and, if
									// it was the candidate, promotes another slave.
									updateSlave(slaveId , DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss", DateUtil.getTodayString()),SlaveInfo.DB_CONNECTION_FAIL);
								} catch (Exception e1) {
								}
							}else{
								String ip = StringUtils.substringBefore(slaveId, ":");
								// slaveId has the form "host:port", so "slavehost:9000" gives ip
								// "slavehost" and port 9000.
								int port = Integer.parseInt(StringUtils.substringAfter(slaveId, ":"));
								try {
									sender.send(ip, port, message);
									// The send time becomes the slave's last sync time, which
									// REGISTER_TO_SLAVE later uses to resend newer rows.
									slaveInfo.setLastDateTime(DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss", DateUtil.getTodayString()));
								} catch (Exception e) {
									System.out.println("\ufffdo\ufffdx\ufffdL\ufffdk\ufffds\ufffdu..."+ip+":"+port);
									
									try {
										updateSlave(slaveId , DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss", DateUtil.getTodayString()),SlaveInfo.COMMUNICATION_FAIL);
									} catch (Exception e1) {
									}
								}
							}
						}
					}
					//update SyncData
					try {
						// Every fetched row is marked sent with status "1" and its isSyncCandidate
						// flag cleared, whatever the outcome of the individual sends above.
						for(DataObject data : all){
							data.setValue("status", "1");
							data.setValue("isSyncCandidate", "0");
							masterDao.update(data);
					
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					System.out.println("\ufffdw\ufffd\ufffd\ufffdh\ufffd\ufffd\u06e4v\ufffd\ufffdDB\ufffds\ufffdu\ufffdK");
					// When the master's own database is unreachable, the master shuts itself down:
					// the candidate sync thread and the receiver stop, and the loop ends after
					// this cycle's sleep.
					if(syncMasterInfo2Candidate != null){
						syncMasterInfo2Candidate.setStop(true);
					}
					isStop = true;
					receiver.stop();
				}
				try { sleep(5000); } catch (Exception e) { }
			}
			
		}
		
		// Reached after the loop ends or when initOperationSQL fails; on the database-down path
		// these stops repeat the ones already made in the loop.
		if(syncMasterInfo2Candidate != null){
			syncMasterInfo2Candidate.setStop(true);
		}
		if(receiver != null){
			receiver.stop();
		}
		System.out.println("Master is stop");
	}
	
	/**
	 * slaveId must already be a key in slaveMap. If the failed slave is the candidate, a
	 * replacement is picked, but candidateId changes only when the notification send succeeds; the
	 * new candidate then gets the full log and the sync thread is pointed at it.
	 */
	public void updateSlave(String slaveId , String time , int status){ // status => 1 : sync error / 2 : DB problem / 4:network problem
		System.out.println("\ufffd\ufffdsSlave\ufffd\ufffd\ufffd\ufffd\ufffdA");
		SlaveInfo slaveInfo = slaveMap.get(slaveId);
		slaveInfo.setStatus(status);
		slaveInfo.setLastDateTime(time);
		if(slaveId.equalsIgnoreCase(candidateId)){
			System.out.println("candidate fail...re choose candidate");
			// Null when no other ALIVE slave exists; notitySlaveIsCandidate then cannot parse a
			// port and returns false, so candidateId keeps the failed slave.
			String nextCandidateId = nextChooseCandidate();
			System.out.println("nextCandidateId = "+nextCandidateId);
			if(notitySlaveIsCandidate(nextCandidateId)){
				candidateId = nextCandidateId;
				syncTransacationLog2Candidate();
				//改變伺服參數
				try {
					syncMasterInfo2Candidate.setCandidateIp(StringUtils.substringBefore(candidateId, ":"));
					syncMasterInfo2Candidate.setCandidatePort(Integer.parseInt(StringUtils.substringAfter(candidateId, ":")));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		// Runs for every status change, candidate or not, so the failed slave drops out of the
		// database list sent to servers.
		publishInfomation();
	}
	
	/**
	 * Returns the first ALIVE slave other than the current candidate in the map's iteration order,
	 * which for a ConcurrentHashMap does not follow registration order; returns null if none
	 * qualifies.
	 */
	public String nextChooseCandidate(){
		System.out.println("nextChooseCandidate...now candidateId = "+candidateId);
		String selectCandidate = null;
		for(String slaveId: slaveMap.keySet()){
			if(slaveMap.get(slaveId).getStatus() == SlaveInfo.ALIVE  && ! slaveId.equals(candidateId)){
				selectCandidate = slaveId;
				break;
			}
		}
		return selectCandidate;
	}
	
	/**
	 * Sends NOTITY_CANDIDATE carrying the master's connection info. Returns true once the send
	 * does not throw, and false on any failure, including a slaveId without a numeric port.
	 */
	public boolean notitySlaveIsCandidate(String slaveId){
		boolean result = false;
		try {
			Message message = new Message();
			message.setMessageType("NOTITY_CANDIDATE");
			message.setDbConnectionInfo(dbConnectionInfo);
			System.out.println("Notity "+slaveId+" is candidate");
			String ip = StringUtils.substringBefore(slaveId, ":");
			int port = Integer.parseInt(StringUtils.substringAfter(slaveId, ":"));
			sender.send(ip, port, message);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Synchronized so that publishes from the polling thread and the receiver thread build and
	 * send their lists one at a time.
	 */
	public synchronized void notifyServerUpdateList(){
		System.out.println("\ufffdq\ufffd\ufffdServer\ufffd\ufffd\ufffd\u0337sDB\ufffdM\ufffd\ufffd...");
		Message message = new Message();
		message.setMessageType("UPDATE_DB_LIST");
		// The master's database is always listed first, followed by each ALIVE slave's database.
		message.addAvailableDB(dbConnectionInfo);
		for(String slaveId : slaveMap.keySet()){
			SlaveInfo slaveInfo = slaveMap.get(slaveId);
			if(slaveInfo.getStatus() == SlaveInfo.ALIVE){
				DatabaseConnectionInfo dbInfo = slaveInfo.getDbInfo();
				message.addAvailableDB(dbInfo);
			}
		}
		Set<String> failNotitySet = new HashSet<String>(); // servers that could not be notified
		for(String serverLocation: serverList){
			String ip = StringUtils.substringBefore(serverLocation, ":");
			int port = Integer.parseInt(StringUtils.substringAfter(serverLocation, ":"));
			try {
				sender.send(ip, port, message);
			} catch (Exception e) {
				System.out.println("Server "+ip+":"+port+" notity fail...");
				System.out.println("Remove Server from ServerList");
				failNotitySet.add(serverLocation);
			}
		}
		// Failed servers are removed only after the loop, since removing from serverList while
		// iterating it would throw ConcurrentModificationException.
		for(String fail:failNotitySet){
			serverList.remove(fail);
		}
	}

	
	/**
	 * Handles messages on the receiver's thread. from must be "ip:port", or the port parse throws
	 * before any type is handled. The first test is a separate if, so after SLAVE_IS_READY the
	 * later chain is still checked but matches nothing.
	 */
	@Override
	public void onReceiveMessage(IMessage iMessage) {
		System.out.println("Master onReceiveMessage");
		
		String from = iMessage.getFrom();
		String ip = StringUtils.substringBefore(from, ":");
		int port = Integer.parseInt(StringUtils.substringAfter(from, ":"));
		if(iMessage.getMessageType().equalsIgnoreCase("SLAVE_IS_READY")){
			Message message = (Message)iMessage;
			// A slave that reports ready again has its entry replaced and is set ALIVE.
			slaveMap.put(from, new SlaveInfo(message.getDbConnectionInfo() , SlaveInfo.ALIVE));
			System.out.println("add Slave=>"+message.getFrom());
			// Only the very first slave is promoted here; a second slave makes the size 2 and is
			// not, and later promotions happen in updateSlave.
			if(candidateId == null && slaveMap.size() == 1){ // slave's number = 1  
				if(notitySlaveIsCandidate(from)){
					candidateId = message.getFrom();
					syncTransacationLog2Candidate();
					// Master2Server Info
					System.out.println("New a SyncMasterInfo2Candidate thread");
					try {
						syncMasterInfo2Candidate = new SyncMasterInfo2Candidate();
						syncMasterInfo2Candidate.setCandidateIp(ip);
						syncMasterInfo2Candidate.setCandidatePort(port);
						syncMasterInfo2Candidate.setDataId(dataId);
						syncMasterInfo2Candidate.setSender(sender);
						syncMasterInfo2Candidate.setServerList(serverList);
						syncMasterInfo2Candidate.setSlaveMap(slaveMap);
						syncMasterInfo2Candidate.setSyncTime(20000);
						syncMasterInfo2Candidate.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			publishInfomation();
		} 
		if(iMessage.getMessageType().equalsIgnoreCase("REGISTER_TO_SLAVE")){
			Message message = (Message)iMessage;
			// A known slave is resent every row whose time is after its last recorded sync time;
			// these arrays have five fields, without isSyncCandidate.
			if(slaveMap.containsKey(from)){
				System.out.println("\ufffd\ufffd\ufffd_\ufffd\ufffdSlave\ufffd\ufffd\ufffd\u04a4\ufffd...");
				try {
					SlaveInfo slaveInfo =  slaveMap.get(from);
					System.out.println("\ufffd\u032b\ufffd@\ufffd\ufffdsync\ufffd\ufffd\ufffd\u0276\ufffd\ufffd\ufffd\ufffdG"+slaveInfo.getLastDateTime());
					SyncDataMessage syncDataMessage = new SyncDataMessage();
					syncDataMessage.setMessageType("SYNC_FAIL_TRANSACTION_DATA");
					Vector<DataObject> all = GetSyncData.get(dataId,new QueryConfig().addMode("time", slaveInfo.getLastDateTime(), "GT"));
					for(DataObject data : all)
					{
						syncDataMessage.addData(new String[]{data.getValue("id") , data.getValue("sqlcommand") , data.getValue("param") , data.getValue("status") , data.getValue("time") });
					}
					sender.send(ip, port, syncDataMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}else{
				// With zero or one slave registered, the message is relabelled and handled again
				// as SLAVE_IS_READY, so the newcomer is added directly and becomes candidate if
				// the map was empty.
				if(slaveMap.size() <= 1){
					try {
						iMessage.setMessageType("SLAVE_IS_READY");
						onReceiveMessage(iMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						// Otherwise an ALIVE slave other than the candidate becomes the copy
						// source; it and the newcomer are set to COPY_DATA_TO_OTHER_SLAVE, which
						// keeps both out of the published list until their status changes.
						String syncSlaveId = nextChooseCandidate();
						SlaveInfo syncSlaveInfo = slaveMap.get(syncSlaveId);
						syncSlaveInfo.setStatus(SlaveInfo.COPY_DATA_TO_OTHER_SLAVE);
						if(StringUtils.isEmpty(syncSlaveInfo.getLastDateTime())){
							syncSlaveInfo.setLastDateTime(DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss", DateUtil.getTodayString()));
						}
						SlaveInfo waitCopySlaveInfo = new SlaveInfo(message.getDbConnectionInfo() , SlaveInfo.COPY_DATA_TO_OTHER_SLAVE);
						waitCopySlaveInfo.setLastDateTime(DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss", DateUtil.getTodayString()));
						slaveMap.put(from , waitCopySlaveInfo); // 狀態改為等待同步
						publishInfomation();
						CopyDataMessage copyDataMessage = new CopyDataMessage();
						copyDataMessage.setMessageType("COPY_DATA");
						copyDataMessage.setTargetIp(StringUtils.substringBefore(syncSlaveId, ":"));
						copyDataMessage.setTargetPort(Integer.parseInt(StringUtils.substringAfter(syncSlaveId, ":")));
						copyDataMessage.setTargetDBInfo(slaveMap.get(syncSlaveId).getDbInfo());
						// The COPY_DATA message tells the newcomer which slave and database to
						// copy from, after the newcomer is stored with the current time as its
						// last sync time.
						sender.send(ip, port, copyDataMessage);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else if(iMessage.getMessageType().equalsIgnoreCase("REGISTER_TO_SERVER")){
			// Nothing checks for duplicates, so a server that registers twice is listed and
			// notified twice.
			serverList.add(iMessage.getFrom());
			publishInfomation();
		}else if(iMessage.getMessageType().equalsIgnoreCase("SYNC_TRANSACTION_DATA_ERROR")){
			SyncDataMessage syncDataMessage = (SyncDataMessage)iMessage;
			System.out.println(syncDataMessage.getFrom()+" \ufffdP\ufffdB\ufffd\ufffd\u01ae\u0265X\ufffd\ufffd,time = "+syncDataMessage.getErrorId());
			
			// The error id is stored as the slave's last sync time, which REGISTER_TO_SLAVE later
			// compares against row times.
			updateSlave(syncDataMessage.getFrom() , syncDataMessage.getErrorId() , SlaveInfo.SYNC_DATA_ERROR);
		}else if(iMessage.getMessageType().equalsIgnoreCase("GET_CONFIG")){
			MasterConfigMessage configMessage = new MasterConfigMessage();
			// The reply names the loopback address with the receiver's bound port rather than an
			// external address.
			configMessage.setFrom("127.0.0.1:"+receiver.getBindingPort());
			configMessage.setMessageType("GET_CONFIG");
			configMessage.setSlaveMap(slaveMap);
			configMessage.setServerList(serverList);
			try {
				sender.send(ip, port, configMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The single entry point called after every slave or server change; it only delegates.
	 */
	public void publishInfomation(){
		//通知server現在slave的狀態哦
		notifyServerUpdateList();
	}
	
	public void syncTransacationLog2Candidate(){
		System.out.println("\ufffdN\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdtransacation log\ufffd\ufffdcandidate");
		try {
			// No query config is passed, so unlike the polling loop no status filter is given.
			// Rows are sent as SYNC_ALL_TRANSACTION_DATA to candidateId, which must be set before
			// this call.
			Vector<DataObject> all = GetSyncData.get(dataId,null);
			SyncDataMessage message = new SyncDataMessage();
			message.setMessageType("SYNC_ALL_TRANSACTION_DATA");
			for(DataObject data : all)
			{
				message.addData(new String[]{data.getValue("id") , data.getValue("sqlcommand") , data.getValue("param") , data.getValue("status") , data.getValue("time") , data.getValue("isSyncCandidate") });
			}
			String ip = StringUtils.substringBefore(candidateId, ":");
			int port = Integer.parseInt(StringUtils.substringAfter(candidateId, ":"));
			sender.send(ip, port, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	


	
}
