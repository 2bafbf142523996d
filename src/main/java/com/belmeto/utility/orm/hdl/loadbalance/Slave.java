/*
 * Runs one replica node: startup reads the command-line arguments, opens the local database as a
 * data source, clears its OPERATION_SQL table and registers with the master over sockets. Incoming
 * messages reach onReceiveMessage, which applies synced transaction rows, stores the master's
 * config and log once this node is told it is the candidate, follows master changes and copies
 * whole databases. A candidate also runs as a thread that probes the master's database every five
 * seconds. When a probe fails, it rebinds a receiver to a prepared Master object, notifies every
 * known server and slave, and starts that Master. The Master instance, the receiver, isStop and
 * the master address are shared between the message callbacks and this watch thread.
 */
package com.belmeto.utility.orm.hdl.loadbalance;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.dal.dao.db.module.IDataObjectAnalysis;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.InitManager;
import com.belmeto.utility.orm.hdl.loadbalance.communication.CommunicationTools;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketReceiver;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketSender;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.CopyDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.MasterConfigMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.NotityChangeMaster;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.SyncDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ILongWaitReciever;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.IReceiveMessageEvent;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ISender;
import com.belmeto.utility.orm.hdl.loadbalance.sync.SlaveUpdateData;
import com.belmeto.utility.orm.hdl.loadbalance.tools.Tools;
import com.belmeto.utility.utils.date.DateUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * The class is both the receiver's message listener and the watch thread; the thread is started
 * from onReceiveMessage when a NOTITY_CANDIDATE message arrives.
 */
public class Slave extends Thread implements IReceiveMessageEvent {

	/**
	 * Database info of the current master, received with NOTITY_CANDIDATE; run() probes it, and
	 * after a takeover it is stored as a failed entry in the slave map.
	 */
	private DatabaseConnectionInfo masterDBConnectionInfo = null;

	/**
	 * Created on NOTITY_CANDIDATE but started only in run() after the takeover;
	 * UPDATE_CONFIG_TO_CANDIDATE fills its slave map and server list.
	 */
	private Master master = null;

	private DatabaseConnectionInfo localDBConnection = null;

	/**
	 * Delivers incoming messages to onReceiveMessage; on takeover it is replaced by a new receiver
	 * on a random port that delivers to the Master instead.
	 */
	private ILongWaitReciever receiver = new SocketReceiver();

	private ISender sender = new SocketSender();

	/**
	 * Target of every outgoing send; startup overrides this default and the port below, and
	 * CHANGE_MASTER replaces both.
	 */
	private String masterIp = "127.0.0.1";

	private int masterPort = 9999;

	private String localIP = null;

	/**
	 * Together with localIP this forms the node's "ip:port" identity, used as the from field of
	 * messages and as a slave map key.
	 */
	private int listenerPort = -1;

	/**
	 * Local database settings; startup overwrites these defaults from its arguments, and they are
	 * passed to the Master and into each DatabaseConnectionInfo built here.
	 */
	private String targetDBBrand = "mysql";
	private String targetDBIp = "localhost";
	private String targetDBSchema = "lb_3";
	private String targetDBUsername = "root";
	private String targetDBPassword = "changeme";
	
	/**
	 * Volatile because setStop, the message callbacks' error paths and run() write or read it from
	 * different threads; run() checks it once per five-second cycle.
	 */
	private volatile boolean isStop = false;

	/**
	 * Data source id of the local database, used for every DAO and connection call.
	 */
	private String dataId = null;

	public void setDataId(String dataId){
		this.dataId = dataId;
	}
	
	public void setReceiver(ILongWaitReciever receiver){
		this.receiver = receiver;
	}
	
	/**
	 * argvs[0] is also the listening port that startup reads, so port 7001 gives the data id
	 * "slave7001".
	 */
	public static void main(String[] argvs) throws Exception {
		Slave slave = new Slave();
		slave.setDataId("slave" + argvs[0]);
		slave.startup(argvs);		
	}
	
	/**
	 * Also stops the receiver, so no further messages arrive; the watch thread ends at its next
	 * check of isStop.
	 */
	public void setStop(boolean isStop){
		this.isStop = isStop;
		receiver.stop();
	}

	/**
	 * Argument order: listen port, DB brand, DB ip, schema, password, username, master ip, master
	 * port, local ip. With fewer than nine arguments, or a non-numeric port, this throws before
	 * the receiver is started.
	 */
	public void startup(String[] argvs){
		int index = 0;
		// the first argument is the port this slave listens on
		receiver.setBindingPort(Integer.parseInt(argvs[index++]));
		String localDBBrand = argvs[index++];
		String localDBIP = argvs[index++];
		String localDbSchema = argvs[index++];
		String localPassword = argvs[index++];
		String localUsername = argvs[index++];
		String masterIp = argvs[index++];
		int masterPort = Integer.parseInt(argvs[index++]);
		String localIp = argvs[index++];
		
		// Read back from the receiver, so the registered port is the one actually bound.
		listenerPort = receiver.getBindingPort();
		
		targetDBBrand = localDBBrand;
		targetDBIp = localDBIP;
		targetDBSchema = localDbSchema;
		targetDBPassword = localPassword;
		targetDBUsername = localUsername;	
		
		
		this.localIP = localIp;
		this.masterIp = masterIp;
		this.masterPort = masterPort;
		
		try {
			// Listening starts before registration, so messages the master sends in reply to
			// REGISTER_TO_SLAVE have a receiver.
			receiver.waitMessage(this);
			localDBConnection = new DatabaseConnectionInfo(dataId, targetDBBrand, targetDBIp, targetDBSchema, targetDBUsername, targetDBPassword, "slave");
			
			System.out.println("Slave init local DB Connection");
			InitManager.getInstance().initDataSource(localDBConnection.toDataConfig("2", "1", "1"));
			
			System.out.println("delete transcation log");
			// Empties the local transaction log before registering; any failure here is ignored
			// and registration still goes ahead.
			try{
				IDao dao = ORMAPI.createDao(dataId);
				
				SQLCommand sql = new SQLCommand("delete from OPERATION_SQL");
				dao.queryByCommand(null, sql, new QueryConfig().setExecuteType("execute"), null);
			}catch(Exception ex){
				
			}
			
			toMasterRegister(localIP, this.listenerPort, localDBConnection);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Sends REGISTER_TO_SLAVE to the current master address with from set to "ip:port" and the
	 * given database info. COPY_DATA also calls it to register another node on that node's behalf;
	 * send failures propagate to the caller.
	 */
	public void toMasterRegister(String ip, int port,
			DatabaseConnectionInfo dbConnection) throws Exception {
		String from = ip + ":" + port;
		Message message = new Message();
		message.setFrom(from);
		message.setMessageType("REGISTER_TO_SLAVE");
		message.setDbConnectionInfo(dbConnection);

		System.out.println("To Master Register....Local = " + ip + ":" + port);
		sender.send(masterIp, masterPort, message);
	}

	/**
	 * Watch loop for a candidate. Each pass probes the master's database and then sleeps five
	 * seconds. The first failed probe triggers the takeover, which returns on success; otherwise
	 * the loop runs until isStop is set.
	 */
	public void run() {
		System.out.println("\ufffd}\ufffdlSync Master\ufffd\ufffd\ufffd\ufffd\ufffdA");
		while (!isStop) {
			boolean isAlive = Tools.checkDBAlive(this.masterDBConnectionInfo);
			if (!isAlive) {
				System.out.println("Master is fail...");
				// Turn to master
				System.out.println("Notity server and slave change master");
				try {
					InitManager.getInstance().closeDataSource(this.dataId);
					
					// ********REBIND RECEIVER FOR THE NEW MASTER****************
					receiver.stop();
					
					Map<String, SlaveInfo> slaveMap = master.getSlaveMap();
					slaveMap.remove(this.localIP + ":" + this.listenerPort);
					
					// From here on incoming messages are delivered to master rather than to this
					// Slave.
					listenerPort = CommunicationTools.getRandomPort();
					receiver = new SocketReceiver();
					receiver.setBindingPort(listenerPort);
					receiver.waitMessage(master);
					master.setReceiver(receiver);
					master.setDataId(this.dataId);
					// ******************************************************
					
					NotityChangeMaster notityChangeMaster = new NotityChangeMaster(localIP,listenerPort);
					notityChangeMaster.setMessageType("CHANGE_MASTER");
					List<String> serverList = master.getServerList();					
					
					// *****************FIRST PART NOTIFY SERVER***********							
					System.out.println("notify server...serverlist size = " + serverList.size());
					// Each entry is "ip:port"; a failed send is only logged, and the loop moves on
					// to the next server.
					for (final String serverLocation : serverList) {
						String ip = StringUtils.substringBefore(serverLocation,":");
						final int port = Integer.parseInt(StringUtils.substringAfter(serverLocation, ":"));
				    	try {
				    		System.out.println("notify server ip = " + ip + ",port = " + port);
						    this.sender.send(ip, port, notityChangeMaster);
				    	} catch (Exception ex) {
				    		System.out.println("Server " + ip + ":" + port + " notity fail...");
				    		System.out.println("Remove Server from ServerList");
				    	}
					}
					// *******************************************************
					
					// SECOND PART NOTIFY SLAVE
					for(String slaveId : slaveMap.keySet()){
						String ip = StringUtils.substringBefore(slaveId,":");
						final int port = Integer.parseInt(StringUtils.substringAfter(slaveId, ":"));
						
						try{							
							this.sender.send(ip, port, notityChangeMaster);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					
					// Rebuilt from the same local settings with role "master" and handed to the
					// Master.
					this.localDBConnection = new DatabaseConnectionInfo(dataId, targetDBBrand, targetDBIp, targetDBSchema, targetDBUsername, targetDBPassword, "master");
					master.setDbConnectionInfo(this.localDBConnection);
					// The old master stays in the slave map under its message address, with status
					// DB_CONNECTION_FAIL and the current time.
					SlaveInfo masterInfo = new SlaveInfo(this.masterDBConnectionInfo,
							SlaveInfo.DB_CONNECTION_FAIL);
					masterInfo.setLastDateTime(DateUtil.convert14ToDate("yyyy-MM-dd HH:mm:ss",DateUtil.getTodayString()));
					slaveMap.put(masterIp + ":" +masterPort, masterInfo);					
					
					System.out.println("Master\ufffd\u01f3\ufffdfrom\ufffd\ufffd\ufffdG" + localIP + ":" +listenerPort);					
					
					// The local data source closed at the start of the takeover is reopened here
					// with the master-role connection info.
					InitManager.getInstance().initDataSource(
							this.localDBConnection.toDataConfig("2", "1", "1"));

					// *************NOTIFY ALL SERVER UPDATE UI************************
					master.notifyServerUpdateList();
					// choose next candidate
					String candidate = master.nextChooseCandidate();
					System.out.println("\ufffd\ufffdD\ufffd\ufffdU\ufffd@\ufffd\ufffdCandidate => " + candidate);
					// The new candidate is chosen, told of its role and sent the transaction log
					// before the Master thread starts; then the watch loop returns.
					master.setCandidateId(candidate);											
					master.notitySlaveIsCandidate(candidate);
					master.syncTransacationLog2Candidate();
					master.start();
					return;
				} catch (Exception ex) {
					// Any failure during takeover sets isStop and stops the receiver; the loop
					// then sleeps once more and exits.
					ex.printStackTrace();
					this.isStop = true;
					this.receiver.stop();
				}
			}
			try {
				sleep(5000);
			} catch (Exception ex) {
			}

		}
		
		
		// Reached only when isStop was set, since a successful takeover returns earlier.
		if(receiver != null){
			receiver.stop();
		}
		
		
		
		System.out.println("Candidate Slave is stop");
	}

	/**
	 * Dispatches on the message type, compared ignoring case; types not matched below are ignored.
	 * Each branch casts to the class that type carries, so a mismatched class throws
	 * ClassCastException.
	 */
	public void onReceiveMessage(IMessage iMessage) {
		System.out.println("Slave onReceiveMessage");
		if (iMessage.getMessageType().equalsIgnoreCase(
				"NOTITY_CANDIDATE")) {
			Message message = (Message) iMessage;
			
			System.out.println("\ufffdQ\ufffd\ufffdCandidate");
			// Kept for run() to probe.
			this.masterDBConnectionInfo = message.getDbConnectionInfo();
			
			// create a master instance not start			
			master = new Master();
			master.setLocalDBBrand(this.targetDBBrand);
			master.setLocalDBIP(this.targetDBIp);
			master.setLocalDbSchema(this.targetDBSchema);
			master.setLocalPassword(this.targetDBPassword);
			master.setLocalUsername(this.targetDBUsername);
			master.setSender(this.sender);
			
			
			this.start();
		} else if (iMessage.getMessageType().equalsIgnoreCase("SYNC_TRANSACTION_DATA") || iMessage.getMessageType().equalsIgnoreCase("SYNC_FAIL_TRANSACTION_DATA")) {
			
			// Both sync types apply the rows to the local database; SYNC_FAIL_TRANSACTION_DATA
			// additionally reports SLAVE_IS_READY afterwards.
			SyncDataMessage syncDataMessage = (SyncDataMessage) iMessage;
			List<String[]> dataList = syncDataMessage.getDataList();

					SlaveUpdateData slaveUpdateData = new SlaveUpdateData();
					String errorTime= slaveUpdateData.updateData(this.dataId, dataList);
					// A non-null result goes to the master as the error id of a
					// SYNC_TRANSACTION_DATA_ERROR message, after which this node stops listening.
					if (errorTime != null){
						try {
							System.out.println("\ufffdg\ufffdJ\ufffd\ufffd\ufffd\ufffd...\ufffdq\ufffd\ufffdMaster");
							SyncDataMessage message = new SyncDataMessage();
							message.setMessageType("SYNC_TRANSACTION_DATA_ERROR");
							message.setErrorId(errorTime);
							message.setFrom(this.localIP + ":" + this.listenerPort);
							sender.send(masterIp, masterPort, message);
							this.isStop = true;
							receiver.stop();							
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} 
				
			// Checked apart from the error branch, so SLAVE_IS_READY is sent whatever updateData
			// returned.
			if(iMessage.getMessageType().equalsIgnoreCase("SYNC_FAIL_TRANSACTION_DATA")){
				toMasterSayIsReady();
			}
			
		} else if (iMessage.getMessageType().equalsIgnoreCase("UPDATE_CONFIG_TO_CANDIDATE")) {
			System.out.println("\ufffdP\ufffdBMaster\ufffd\ufffdConfig");
			MasterConfigMessage configMessage = (MasterConfigMessage) iMessage;
			System.out.println("Slave size = " + configMessage.getSlaveMap().size());
			System.out.println("Server size = " + configMessage.getServerList().size());
			
			// Requires master to exist from an earlier NOTITY_CANDIDATE; the config's log rows are
			// then stored locally.
			master.setSlaveMap(configMessage.getSlaveMap());
			master.setServerList(configMessage.getServerList());
			List<String[]> dataList = configMessage.getDataList();			
			
			updateTransactionLog(this.dataId,dataList);			
		} else if(iMessage.getMessageType().equalsIgnoreCase("SYNC_ALL_TRANSACTION_DATA")){
			DatabaseDialect dialect = DatabaseDialect.getInstance(targetDBBrand);
			// The rows are stored only when initOperationSQL returns true for this data id and
			// dialect.
			if(Tools.initOperationSQL(this.dataId, dialect)){
				SyncDataMessage syncDataMessage = (SyncDataMessage) iMessage;
				List<String[]> dataList = syncDataMessage.getDataList();			
				
				updateTransactionLog(this.dataId,dataList);
			}
		}else if(iMessage.getMessageType().equalsIgnoreCase("CHANGE_MASTER")){
			NotityChangeMaster message = (NotityChangeMaster) iMessage;
			String masterIP = message.getMasterIP();
			int masterPort = message.getMasterPort();
			// Only the target of later sends changes; nothing is re-registered.
			this.masterIp = masterIP;
			this.masterPort = masterPort;
		} else if (iMessage.getMessageType().equalsIgnoreCase("COPY_DATA")){
			// Opens the target database as a temporary data source and keeps both connections. It
			// creates each target table locally from the target dialect's create scripts and
			// inserts every row. Then it registers both this node and the target with the master.
			CopyDataMessage copyDataMessage = (CopyDataMessage) iMessage;
			DatabaseConnectionInfo targetDBInfo = copyDataMessage.getTargetDBInfo();
			try{
				InitManager.getInstance().initDataSource(targetDBInfo
						.toDataConfig("2", "1", "1"));
				DatabaseDialect databaseDialect = DatabaseDialect
						.getInstance(targetDBInfo.getBrand());
				ORMAPI.keepConnection(targetDBInfo.getDataId());
				ORMAPI.keepConnection(this.dataId);
				
				IDao targetDao = ORMAPI.createDao(targetDBInfo.getDataId());
				IDao copyDao = ORMAPI.createDao(this.dataId);

				Collection<DataObject> allTable = ORMAPI.getContainer(
						targetDBInfo.getDataId()).getAllDataObject();

				// create every table locally and copy its rows from the target database
				for (DataObject dataObject : allTable) {
					IDataObjectAnalysis analysis = (IDataObjectAnalysis) Class
							.forName(
									databaseDialect.getDataObjectAnalysis())
							.newInstance();
					List<String> scriptList = analysis.toCreateScript(
							dataObject, databaseDialect);
					for (String script : scriptList) {
						SQLCommand comm = new SQLCommand(script);
						copyDao.queryByCommand(null, comm,
								new QueryConfig().setExecuteType("execute"), null);
					}
					Vector<DataObject> all = new Vector<DataObject>();
					targetDao.query(all, dataObject, null);
					for(DataObject d : all){
						// Rows read from the target are re-tagged with the local data id before
						// being inserted through copyDao.
						d.setDataId(this.dataId);
						copyDao.insert(d);
					}
				}

				toMasterRegister(localIP, listenerPort,localDBConnection);
				toMasterRegister(copyDataMessage.getTargetIp(), copyDataMessage.getTargetPort(),copyDataMessage.getTargetDBInfo());
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				// Both connections are released and the temporary target data source is closed
				// whether or not the copy succeeded; errors here are ignored.
				try{
					ORMAPI.releaseConnection(targetDBInfo.getDataId());
					ORMAPI.releaseConnection(this.dataId);
					InitManager.getInstance().closeDataSource(targetDBInfo.getDataId());
				}catch(Exception ex){
					
				}				
			}
		}
	}

	/**
	 * Upserts rows into OPERATION_SQL by id, marking each with isSyncCandidate "1". Indexes 0 to 4
	 * hold id, sqlcommand, param, status and time, so a shorter row throws. Any failure sets
	 * isStop and stops the receiver, and the connection is released in finally.
	 */
	private void updateTransactionLog(String dataId,List<String[]> dataList) {
		

		try {
			ORMAPI.keepConnection(dataId);
			IDao dao = ORMAPI.createDao(dataId);

			for (String[] data : dataList) {			
				DataObject dataObject = ORMAPI.getDataObject(dataId, "OPERATION_SQL");
				dataObject.setValue("id",data[0]);
				
				// Reports whether a row with the id set above exists; both branches set the same
				// columns and differ only in update versus insert.
				boolean isExists = dao.querySingle(dataObject, null);
				if(isExists){
					dataObject.setValue("sqlcommand", data[1]);
					dataObject.setValue("param", data[2]);
					dataObject.setValue("status", data[3]);
					dataObject.setValue("time", data[4]);
					dataObject.setValue("isSyncCandidate", "1");
					dao.update(dataObject);
				}else{
					dataObject.setValue("sqlcommand", data[1]);
					dataObject.setValue("param", data[2]);
					dataObject.setValue("status", data[3]);
					dataObject.setValue("time", data[4]);
					dataObject.setValue("isSyncCandidate", "1");
					dao.insert(dataObject);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.isStop = true;
			this.receiver.stop();
		} finally {
			try {
				ORMAPI.releaseConnection(dataId);
			} catch (Exception ex2) {
			}

		}	
	}

	/**
	 * Sends SLAVE_IS_READY with this node's address and local DB info; a send failure is only
	 * logged.
	 */
	private void toMasterSayIsReady() {
		String from = localIP + ":" + listenerPort;
		Message message = new Message();
		message.setFrom(from);
		message.setMessageType("SLAVE_IS_READY");
		message.setDbConnectionInfo(localDBConnection);
		try {
			sender.send(masterIp, masterPort, message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
