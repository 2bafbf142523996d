/*
 * Base for load-balance factories that learn their database group from a master node over sockets.
 * init registers this node with the master, applies the reply, and then listens on the local port,
 * so later messages arrive through the same onReceiveMessage handler. Each handled list opens
 * pools for newly listed databases, records which one is master, and marks databases missing from
 * the list as unavailable. Subclasses build executors from getAliveDBSet and masterId, so both
 * change whenever a message is processed.
 */
package com.belmeto.utility.orm.dal.dao.loadbalance;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.GroupConfig;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceFactory;
import com.belmeto.utility.orm.dpl.InitManager;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketReceiver;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketSendAndReceiver;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.NotityChangeMaster;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ILongWaitReciever;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.IReceiveMessageEvent;
import com.belmeto.utility.orm.hdl.loadbalance.tools.Tools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public abstract class GenericLoadBalanceFactory implements ILoadBalanceFactory,
		IReceiveMessageEvent {
	/**
	 * Holds every database that was ever opened successfully. Entries are never removed, so
	 * liveness is decided by subtracting unAvailabelDBSet.
	 */
	protected Map<String, DatabaseConnectionInfo> availabelDBMap = new HashMap<String, DatabaseConnectionInfo>();
	protected Set<String> unAvailabelDBSet = new HashSet<String>();
	protected String masterId = null;
	/**
	 * Ids whose data source is currently initialised. An id that leaves this set gets its data
	 * source initialised again if a later message lists it.
	 */
	private Set<String> alreadyOpenConnectionPoolDBSet = new HashSet<String>();
	private ILongWaitReciever receiver = null;

	@Override
	public void close() throws Exception {
		if (receiver != null) {
			receiver.stop();
		}
	}

	@Override
	public void init(GroupConfig config) throws Exception {
		String masterIP = config.getMasterIP();
		int masterPort = config.getMasterPort();
		SocketSendAndReceiver sender = new SocketSendAndReceiver();
		Message message = new Message();
		// The from field carries local ip:port, the same port the receiver binds below.
		message.setMessageType("REGISTER_TO_SERVER");
		String localIP = config.getLocalIp();
		int localPort = config.getLocalPort();
		message.setFrom(localIP + ":" + localPort);
		System.out.println("Server\ufffdVMaster\ufffd\ufffdU...local = " + localIP + ":" + localPort);
		System.out.println("Master ip = " + masterIP + ",port = " + masterPort);
		IMessage reply = sender.sendAndReceive(masterIP, masterPort, message,
				localPort);
		// The registration reply goes through the same handler as pushed messages, so pools are
		// open and masterId is set before the receiver starts.
		onReceiveMessage(reply);
		this.receiver = new SocketReceiver();
		receiver.setBindingPort(localPort);
		// Passing this makes every later message call onReceiveMessage on this factory.
		receiver.waitMessage(this);
	}

	@Override
	public void onReceiveMessage(IMessage iMessage) {
		if (iMessage.getMessageType().equalsIgnoreCase("CHANGE_MASTER")) {
			NotityChangeMaster message = (NotityChangeMaster) iMessage;

		} else {
			System.out.println("\ufffd\ufffd\ufffd\ufffdMaster\ufffd\u01e8\u04ea\ufffdDB\ufffdM\ufffd\ufffd..");
			Set<String> tmp = new HashSet<String>();
			Message message = (Message) iMessage;
			List<DatabaseConnectionInfo> dbList = message.getAvailableDBList();
			// Example: with A and B opened and a message listing B and C, C is initialised and
			// added and B is left as is. A is then moved to unAvailabelDBSet below, so the alive
			// set becomes B and C.
			for (DatabaseConnectionInfo database : dbList) {
				String key = database.getDataId();
				tmp.add(key);
				if (!alreadyOpenConnectionPoolDBSet.contains(key)) {
					DataConfig dc = database.toDataConfig();
					try {
						InitManager.getInstance().initDataSource(dc);
						System.out.println("\ufffd[\ufffd\ufffdi\ufffd\ufffdDB\ufffdM\ufffd\ufffd..." + key);
						availabelDBMap.put(key, database);
						unAvailabelDBSet.remove(key);
						alreadyOpenConnectionPoolDBSet.add(key);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println(key + "->" + database.getType());
				// If several entries are typed master, the last one in the list becomes masterId.
				if (database.getType().equalsIgnoreCase("master")) {
					this.masterId = key;
					// The master's operation SQL is prepared with the dialect for its brand each
					// time a message names it master.
					Tools.initOperationSQL(key, DatabaseDialect.getInstance(database.getBrand()));
					System.out.println(key + " is master");
				}
			}
			Set<String> remove = new HashSet<String>();
			// Ids are collected first and removed afterwards, because removing from the set while
			// iterating over it would throw ConcurrentModificationException.
			for (String key : alreadyOpenConnectionPoolDBSet) {
				if (!tmp.contains(key)) {
					remove.add(key);
				}
			}
			for (String key : remove) {
				System.out.println("\ufffd\ufffdDB\ufffdw\ufffdg\ufffd\ufffd\ufffdh\ufffds\ufffdu[" + key
						+ "]...Start remove..");
				this.alreadyOpenConnectionPoolDBSet.remove(key);
				this.unAvailabelDBSet.add(key);
			}
		}
	}

	/**
	 * Returns a fresh copy, so callers can change it without touching the factory's state.
	 */
	protected Set<String> getAliveDBSet() {
		Set<String> idSet = this.availabelDBMap.keySet();
		Set<String> tmpSet = new HashSet<String>();
		for (String id : idSet) {
			tmpSet.add(id);
		}
		for (String key : unAvailabelDBSet) {
			tmpSet.remove(key);
		}
		return tmpSet;
	}

	@Override
	public String getRandomId() {
		Set<String> tmpSet = this.getAliveDBSet();
		System.out.println("idSet size = " + tmpSet.size());
		String[] idArray = tmpSet.toArray(new String[tmpSet.size()]);
		Random random = new Random();
		// nextInt needs a positive bound, so with no alive database this throws
		// IllegalArgumentException.
		int index = random.nextInt(idArray.length);
		return idArray[index];
	}

	/**
	 * Exercises the same random pick as getRandomId on a one-entry map, so it always prints abc.
	 */
	public static void main(String[] args) {
		Map<String, DatabaseConnectionInfo> availabelDBMap = new HashMap<String, DatabaseConnectionInfo>();
		availabelDBMap.put("abc", null);
		Set<String> idSet = availabelDBMap.keySet();
		String[] idArray = idSet.toArray(new String[idSet.size()]);
		Random random = new Random();
		int index = random.nextInt(idArray.length);
		System.out.println(idArray[index]);
	}

	@Override
	public Set<String> getGroupDataIdSet() {
		// Returns the live key view of availabelDBMap, so it includes ids currently marked
		// unavailable and changes as messages arrive.
		return this.availabelDBMap.keySet();
	}
}
