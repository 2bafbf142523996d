/*
 * Checks the load-balancing layer against three MariaDB scratch databases, one listed as master
 * and two as slaves. Each holds a one-row table naming itself, so a read shows which database
 * served it. Tests feed factories database-list messages and write or read through their
 * executors. Others run the slave sync thread against a live socket receiver and an unreachable
 * peer, check that a silent peer times out, and keep the master and sync threads running over a
 * missing log table. Every scratch database is dropped after each test.
 */
package com.belmeto.utility.orm.dal.dao.loadbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmeto.utility.orm.MariaDB;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.db.MySQLDialect;
import com.belmeto.utility.orm.dal.dao.engine.DatabaseCommandExecutor;
import com.belmeto.utility.orm.dpl.InitManager;
import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.hdl.connection.ConnectionPoolProvider;
import com.belmeto.utility.orm.hdl.loadbalance.Master;
import com.belmeto.utility.orm.hdl.loadbalance.SlaveInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketReceiver;
import com.belmeto.utility.orm.hdl.loadbalance.communication.SocketSendAndReceiver;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.SyncDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.IReceiveMessageEvent;
import com.belmeto.utility.orm.hdl.loadbalance.sync.SyncData2Slave;
import com.belmeto.utility.orm.hdl.loadbalance.tools.Tools;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.After;
import org.junit.Test;

public class LoadBalanceFactoryTest {
	/**
	 * Each name serves both as the data id and as the schema name.
	 */
	private static final String[] DATABASES = { "lb_m", "lb_a", "lb_b" };

	@After
	public void drop() throws Exception {
		for (String db : DATABASES) {
			MariaDB.drop(db);
		}
	}

	private static Message listAll() throws Exception {
		Message list = new Message();
		list.setMessageType(IMessage.UPDATE_DB_LIST);
		for (String db : DATABASES) {
			MariaDB.recreate(db, "CREATE TABLE who (name VARCHAR(10))", "INSERT INTO who VALUES ('" + db + "')");
			// Only lb_m gets the master role; the other two are listed as slaves.
			list.addAvailableDB(new DatabaseConnectionInfo(db, "mysql", "127.0.0.1", db, "root", "", db.equals("lb_m") ? "master" : "slave"));
		}
		return list;
	}

	@Test
	public void readsAreSpreadOverTheSlavesTheMasterListed() throws Exception {
		Master2SlaveLoadBalanceFactory factory = new Master2SlaveLoadBalanceFactory();
		factory.onReceiveMessage(listAll());
		// The group holds every listed id, the master included.
		assertEquals(new HashSet<String>(Arrays.asList(DATABASES)), factory.getGroupDataIdSet());

		Set<String> readFrom = new HashSet<String>();
		// Two reads must reach two different slaves, so the choice moves between slaves rather
		// than staying on one.
		for (int i = 0; i < 2; i++) {
			readFrom.add(readName(factory));
		}
		assertEquals(new HashSet<String>(Arrays.asList("lb_a", "lb_b")), readFrom);

		// the master's log table is made when the master is listed; with no slave left, reads go to the master
		factory.getExecutor().operation(new SQLCommand("insert into who values ('w')"), new DatabaseCommandExecutor());
		// The write through the master-to-slave executor is logged as one row on the master.
		assertEquals("1", MariaDB.value("lb_m", "select count(*) from OPERATION_SQL"));
		Message onlyMaster = new Message();
		onlyMaster.setMessageType(IMessage.UPDATE_DB_LIST);
		onlyMaster.addAvailableDB(new DatabaseConnectionInfo("lb_m", "mysql", "127.0.0.1", "lb_m", "root", "", "master"));
		// A new list naming only the master replaces the earlier one, so both slaves drop out.
		factory.onReceiveMessage(onlyMaster);
		assertEquals("lb_m", readName(factory));
	}

	/**
	 * The first row's name shows which database answered the read.
	 */
	private static String readName(Master2SlaveLoadBalanceFactory factory) throws Exception {
		return factory.getExecutor().executeQuery(new SQLCommand("select name from who"), new DatabaseCommandExecutor(),
				new QueryConfig()).getResult().get(0).get("name");
	}

	@Test
	public void masterToMasterWritesEveryDatabase() throws Exception {
		Master2MasterLoadBalanceFactory factory = new Master2MasterLoadBalanceFactory();
		factory.onReceiveMessage(listAll());
		// Each database started with one row, so two everywhere means the write reached all three.
		factory.getExecutor().operation(new SQLCommand("insert into who values ('all')"), new DatabaseCommandExecutor());
		for (String db : DATABASES) {
			assertEquals("2", MariaDB.value(db, "select count(*) from who"));
		}
		try {
			// A write that fails on a database surfaces as SQLException to the caller.
			factory.getExecutor().operation(new SQLCommand("insert into nowhere values ('x')"), new DatabaseCommandExecutor());
			fail("a write that fails is reported");
		} catch (SQLException expected) {
		}
		// lb_unknown was never registered, so no connection can be found for it.
		Master2MasterLoadbalancerExecutor broken = new Master2MasterLoadbalancerExecutor();
		broken.setIdList(new String[] { "lb_m", "lb_unknown" });
		try {
			broken.operation(new SQLCommand("insert into who values ('x')"), new DatabaseCommandExecutor());
			fail("a database that gives no connection is reported");
		} catch (IllegalStateException expected) {
		}
		// After the failures no lb_m connection is still checked out of the pool, so a connection
		// already taken when a later step fails is returned.
		assertEquals(0, ((BasicDataSource) ((ConnectionPoolProvider) ConnectionProxy.getInstance().getConnectionProvider("lb_m"))
				.getDataSource()).getNumActive());
	}

	@Test
	public void syncThreadSendsEachRowOnceWhenASlaveIsDown() throws Exception {
		MariaDB.recreate("lb_m");
		DatabaseConnectionInfo master = new DatabaseConnectionInfo("sync", "mysql", "127.0.0.1", "lb_m", "root", "", "master");
		// Registers data id sync as the master, pointing at the lb_m schema.
		InitManager.getInstance().initDataSource(master.toDataConfig());
		Tools.initOperationSQL("sync", new MySQLDialect());
		// One logged row with status 0, which the sync thread should pick up.
		MariaDB.execute("lb_m", "INSERT INTO OPERATION_SQL (id, sqlcommand, status) VALUES ('r1', 'select 1', '0')");
		final List<IMessage> received = new CopyOnWriteArrayList<IMessage>();
		SocketReceiver slave = new SocketReceiver();
		slave.setBindingPort(freePort());
		slave.waitMessage(new IReceiveMessageEvent() {
			public void onReceiveMessage(IMessage message) {
				// Empty sync rounds are ignored, so received counts only messages that carried
				// rows.
				if (((SyncDataMessage) message).getDataList().size() > 0) {
					received.add(message);
				}
			}
		});
		// Slaves are keyed host:port; the second port has nothing listening, so sending to it
		// fails.
		Map<String, SlaveInfo> slaves = new LinkedHashMap<String, SlaveInfo>();
		slaves.put("127.0.0.1:" + slave.getBindingPort(), new SlaveInfo(master, SlaveInfo.ALIVE));
		SlaveInfo down = new SlaveInfo(master, SlaveInfo.ALIVE);
		slaves.put("127.0.0.1:" + freePort(), down);
		SyncData2Slave sync = new SyncData2Slave();
		sync.setDataId("sync");
		sync.setSlaveMap(slaves);
		sync.setSyncTime(300);
		sync.start();
		// At 300 ms per round, 1500 ms allows several rounds, yet the row may arrive only once
		// despite the other slave failing each time.
		Thread.sleep(1500);
		sync.setStop(true);
		slave.stop();
		assertEquals(1, received.size());
		assertEquals(4, down.getStatus());
		// The row's status moves from 0 to 1 once it has been sent, which stops it being sent
		// again.
		assertEquals("1", MariaDB.value("lb_m", "select status from OPERATION_SQL where id = 'r1'"));
	}

	/**
	 * The timeout ends the test if the wait for a reply never returns.
	 */
	@Test(timeout = 30000)
	public void aPeerThatNeverRepliesTimesOutAndFreesThePort() throws Exception {
		// Port 0 picks a free port; the server accepts connections but never answers.
		ServerSocket silent = new ServerSocket(0);
		int replyPort = freePort();
		try {
			new SocketSendAndReceiver().sendAndReceive("127.0.0.1", silent.getLocalPort(), new Message(), replyPort);
			fail("no reply is reported");
		} catch (SocketTimeoutException expected) {
		} finally {
			silent.close();
		}
		// Binding the reply port again only succeeds if the timed-out call released its listening
		// socket.
		new ServerSocket(replyPort).close();
	}

	private static int freePort() throws Exception {
		// Binds to any free port and closes it straight away, so the number can be bound again by
		// the caller.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Test
	public void masterAndSyncThreadsOutliveAFailedLogQuery() throws Exception {
		MariaDB.recreate("lb_m");
		Master master = new Master();
		master.setLocalDBIP("127.0.0.1");
		master.setLocalDbSchema("lb_m");
		master.setLocalPassword("");
		master.setDataId("master");
		master.start();
		// Polls up to 100 times, 100 ms apart, for the master to create its log table;
		// MariaDB.value gives null while the table is missing.
		for (int i = 0; i < 100 && MariaDB.value("lb_m", "show tables like 'OPERATION_SQL'") == null; i++) {
			Thread.sleep(100);
		}
		// Without the table, every log query the threads run fails.
		MariaDB.execute("lb_m", "DROP TABLE OPERATION_SQL");
		SyncData2Slave sync = new SyncData2Slave();
		sync.setDataId("master");
		sync.setSyncTime(100);
		sync.start();
		// At 100 ms per round the sync thread makes many failing passes in this time.
		Thread.sleep(7000);
		assertTrue(master.isAlive());
		assertTrue(sync.isAlive());
		// The threads are stopped through their flags so they do not outlive the test.
		master.setStop(true);
		sync.setStop(true);
	}
}
