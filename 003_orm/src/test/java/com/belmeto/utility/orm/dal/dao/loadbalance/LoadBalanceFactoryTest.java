package com.belmeto.utility.orm.dal.dao.loadbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmeto.utility.orm.MariaDB;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.engine.DatabaseCommandExecutor;
import com.belmeto.utility.orm.hdl.loadbalance.Master;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;
import com.belmeto.utility.orm.hdl.loadbalance.sync.SyncData2Slave;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class LoadBalanceFactoryTest {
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
			list.addAvailableDB(new DatabaseConnectionInfo(db, "mysql", "127.0.0.1", db, "root", "", db.equals("lb_m") ? "master" : "slave"));
		}
		return list;
	}

	@Test
	public void readsAreSpreadOverTheSlavesTheMasterListed() throws Exception {
		Master2SlaveLoadBalanceFactory factory = new Master2SlaveLoadBalanceFactory();
		factory.onReceiveMessage(listAll());
		assertEquals(new HashSet<String>(Arrays.asList(DATABASES)), factory.getGroupDataIdSet());

		Set<String> readFrom = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			readFrom.add(readName(factory));
		}
		assertEquals(new HashSet<String>(Arrays.asList("lb_a", "lb_b")), readFrom);

		// the master's log table is made when the master is listed; with no slave left, reads go to the master
		factory.getExecutor().operation(new SQLCommand("insert into who values ('w')"), new DatabaseCommandExecutor());
		assertEquals("1", MariaDB.value("lb_m", "select count(*) from OPERATION_SQL"));
		Message onlyMaster = new Message();
		onlyMaster.setMessageType(IMessage.UPDATE_DB_LIST);
		onlyMaster.addAvailableDB(new DatabaseConnectionInfo("lb_m", "mysql", "127.0.0.1", "lb_m", "root", "", "master"));
		factory.onReceiveMessage(onlyMaster);
		assertEquals("lb_m", readName(factory));
	}

	private static String readName(Master2SlaveLoadBalanceFactory factory) throws Exception {
		return factory.getExecutor().executeQuery(new SQLCommand("select name from who"), new DatabaseCommandExecutor(),
				new QueryConfig()).getResult().get(0).get("name");
	}

	@Test
	public void masterToMasterWritesEveryDatabase() throws Exception {
		Master2MasterLoadBalanceFactory factory = new Master2MasterLoadBalanceFactory();
		factory.onReceiveMessage(listAll());
		factory.getExecutor().operation(new SQLCommand("insert into who values ('all')"), new DatabaseCommandExecutor());
		for (String db : DATABASES) {
			assertEquals("2", MariaDB.value(db, "select count(*) from who"));
		}
		try {
			factory.getExecutor().operation(new SQLCommand("insert into nowhere values ('x')"), new DatabaseCommandExecutor());
			fail("a write that fails is reported");
		} catch (SQLException expected) {
		}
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
		for (int i = 0; i < 100 && MariaDB.value("lb_m", "show tables like 'OPERATION_SQL'") == null; i++) {
			Thread.sleep(100);
		}
		MariaDB.execute("lb_m", "DROP TABLE OPERATION_SQL");
		SyncData2Slave sync = new SyncData2Slave();
		sync.setDataId("master");
		sync.setSyncTime(100);
		sync.start();
		Thread.sleep(7000);
		assertTrue(master.isAlive());
		assertTrue(sync.isAlive());
		master.setStop(true);
		sync.setStop(true);
	}
}
