package com.belmeto.utility.orm.dal.dao.loadbalance;

import static org.junit.Assert.assertEquals;

import com.belmeto.utility.orm.MariaDB;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.engine.DatabaseCommandExecutor;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;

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
			readFrom.add(factory.getExecutor().executeQuery(new SQLCommand("select name from who"), new DatabaseCommandExecutor(),
					new QueryConfig()).getResult().get(0).get("name"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("lb_a", "lb_b")), readFrom);
	}

	@Test
	public void masterToMasterWritesEveryDatabase() throws Exception {
		Master2MasterLoadBalanceFactory factory = new Master2MasterLoadBalanceFactory();
		factory.onReceiveMessage(listAll());
		factory.getExecutor().operation(new SQLCommand("insert into who values ('all')"), new DatabaseCommandExecutor());
		for (String db : DATABASES) {
			assertEquals("2", MariaDB.value(db, "select count(*) from who"));
		}
	}
}
