/*
 * Covers ORM features beyond basic CRUD against the live database: stored procedures that return
 * rows, encoded security columns, table-specific and wildcard interceptors, cleanup in test mode,
 * and the write lock, cache settings and group config written to properties files. Class setup
 * recreates orm_test with member, account and an older_than procedure, then opens the ORM.
 * Teardown reopens writes, deletes the cached source's config that the last test writes, and
 * closes the ORM. Two nested classes record the calls they receive, and tests assert on those
 * lists.
 */
package com.belmeto.utility.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseProcedure;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.cache.module.ICache;
import com.belmeto.utility.orm.dal.dao.loadbalance.Master2SlaveLoadBalanceFactory;
import com.belmeto.utility.orm.dal.dao.db.SQLValue;
import com.belmeto.utility.orm.dal.dao.interceptor.DataInterceptBean;
import com.belmeto.utility.orm.dal.dao.interceptor.DataInterceptorManager;
import com.belmeto.utility.orm.dal.dao.interceptor.module.IDataInterceptor;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dal.dao.module.IDatabaseDao;
import com.belmeto.utility.orm.dal.testing.TestingManager;
import com.belmeto.utility.orm.dpl.ClassPathPropertiesConfReader;
import com.belmeto.utility.orm.dpl.ClassPathPropertiesConfigWriter;
import com.belmeto.utility.orm.dpl.InitManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrmFeaturesTest {
	static final String DB = "mariadb";
	/**
	 * Id of a second data source that the last test creates and persists; teardown deletes its
	 * config.
	 */
	static final String CACHED = "cached";

	/** the caller's cache, named by cacheClassPath: records the calls it gets */
	public static class RecordingCache implements ICache {
		/**
		 * Static because the ORM creates the instance from its class name and the test holds no
		 * reference to it; entries accumulate and are never cleared.
		 */
		static final List<String> calls = new ArrayList<String>();

		public void init(DataConfig dataConfig) {
			calls.add("init " + dataConfig.getId());
		}

		public void open() {
			calls.add("open");
		}

		public void setCacheSize(int size) {
			calls.add("size " + size);
		}

		public void addCacheTableList(String component, String[] params) {
			// Records only the component and how many tables were passed, e.g. tables cached 2.
			calls.add("tables " + component + " " + params.length);
		}

		public void addCache(Object key, Object value) {
			calls.add("add");
		}

		/**
		 * Always returns null, reporting a miss for every key.
		 */
		public Object getCache(Object key) {
			return null;
		}

		public void removeCache(Object key) {
			calls.add("remove");
		}

		public void close() {
			calls.add("close");
		}

		public void destory() {
		}

		public void checkSize() {
		}
	}

	/** records the events it sees as binding:type:time:table */
	public static class Recorder implements IDataInterceptor {
		final String binding;
		final List<String> events = new ArrayList<String>();

		Recorder(String binding) {
			this.binding = binding;
		}

		/**
		 * Formats an event as type:time:table, e.g. INSERT:BEFORE:member.
		 */
		private void record(String type, DataInterceptBean bean) {
			events.add(type + ":" + bean.getTimeType() + ":" + bean.getDataObject().getName());
		}

		public void onInsert(DataInterceptBean bean) {
			record("INSERT", bean);
		}

		public void onModify(DataInterceptBean bean) {
			record("MODIFY", bean);
		}

		public void onDelete(DataInterceptBean bean) {
			record("DELETE", bean);
		}

		public void onSelect(DataInterceptBean bean) {
			record("SELECT", bean);
		}
	}

	@BeforeClass
	public static void open() throws Exception {
		// The procedure returns the name and age of members older than its argument, ordered by
		// age.
		MariaDB.recreate("orm_test",
				"CREATE TABLE member (member_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL, age INT)",
				"CREATE TABLE account (login VARCHAR(20) PRIMARY KEY, password VARCHAR(200))",
				"CREATE PROCEDURE older_than(IN lim INT) SELECT name, age FROM member WHERE age > lim ORDER BY age");
		ORMAPI.openORM();
	}

	@AfterClass
	public static void close() throws Exception {
		// Reopens writes so the data source is left writable before its configs are cleaned up.
		InitManager.getInstance().openWrite(DB);
		new ClassPathPropertiesConfigWriter().deleteDataConfig(CACHED);
		ORMAPI.closeORM();
		MariaDB.drop("orm_test");
	}

	private static DataObject member(String name, String age) {
		DataObject m = ORMAPI.getDataObject(DB, "member");
		m.setValue("name", name);
		m.setValue("age", age);
		return m;
	}

	@Test
	public void storedProcedureHandsBackItsRows() throws Exception {
		ORMAPI.createDao(DB).insert(member("Ann", "20"));
		ORMAPI.createDao(DB).insert(member("Bob", "40"));
		ORMAPI.createDao(DB).insert(member("Cid", "60"));
		DatabaseProcedure procedure = new DatabaseProcedure();
		procedure.setName("older_than");
		// With a limit of 30, members aged 20, 40 and 60 yield Bob and then Cid, in age order.
		procedure.addParam(new SQLValue("30", "Integer"));
		Vector<DataObject> rows = new Vector<DataObject>();
		((IDatabaseDao) ORMAPI.createDao(DB)).callProcedure(procedure, rows);
		assertEquals(2, rows.size());
		assertEquals("Bob", rows.get(0).getValue("name"));
		assertEquals("60", rows.get(1).getValue("age"));

		// An unknown procedure must throw; any exception type is accepted.
		procedure.setName("no_such_procedure");
		try {
			((IDatabaseDao) ORMAPI.createDao(DB)).callProcedure(procedure, new Vector<DataObject>());
			fail("a missing procedure fails");
		} catch (Exception expected) {
		}
	}

	@Test
	public void securityColumnsAreStoredEncodedAndReadDecoded() throws Exception {
		DataObject account = ORMAPI.getDataObject(DB, "account");
		account.setValue("login", "ann");
		account.setValue("password", "s3cret");
		ORMAPI.createDao(DB).insert(account);

		Vector<DataObject> raw = new Vector<DataObject>();
		// A raw command is not decoded, so the stored password differs from the plain text.
		ORMAPI.createDao(DB).queryByCommand(raw, new SQLCommand("select password from account"), null, null);
		assertNotEquals("s3cret", raw.get(0).getValue("password"));

		QueryConfig decode = new QueryConfig();
		// forceDecode makes both query and querySingle return the decoded password.
		decode.setForceDecode(true);
		Vector<DataObject> read = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(read, ORMAPI.getDataObject(DB, "account"), decode);
		assertEquals("s3cret", read.get(0).getValue("password"));
		DataObject single = ORMAPI.getDataObject(DB, "account");
		single.setValue("login", "ann");
		assertTrue(ORMAPI.createDao(DB).querySingle(single, decode));
		assertEquals("s3cret", single.getValue("password"));
		Vector<DataObject> plain = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(plain, ORMAPI.getDataObject(DB, "account"), new QueryConfig());
		// Without forceDecode a normal query returns the stored form, equal to the raw read.
		assertEquals(raw.get(0).getValue("password"), plain.get(0).getValue("password"));
	}

	@Test
	public void interceptorsSeeEachOperationAndTestModeCleansUp() throws Exception {
		Recorder onMember = new Recorder("member");
		Recorder onAll = new Recorder("*");
		// A recorder registered under a table name sees only that table; one registered under *
		// sees every table.
		DataInterceptorManager.getInstance().addInterceptor("member", onMember);
		DataInterceptorManager.getInstance().addInterceptor("*", onAll);
		try {
			DataObject m = member("Int", "1");
			ORMAPI.createDao(DB).insert(m);
			m.setValue("age", "2");
			ORMAPI.createDao(DB).update(m);
			ORMAPI.createDao(DB).query(new Vector<DataObject>(), ORMAPI.getDataObject(DB, "member"), null);
			ORMAPI.createDao(DB).delete(m);
			DataObject account = ORMAPI.getDataObject(DB, "account");
			account.setValue("login", "int");
			ORMAPI.createDao(DB).insert(account);
		} finally {
			// Removal sits in finally so a failed step leaves no recorder attached to the shared
			// manager.
			DataInterceptorManager.getInstance().removeInterceptor("member", onMember);
			DataInterceptorManager.getInstance().removeInterceptor("*", onAll);
		}
		// Each listed event must appear; the lists may also hold other events.
		for (String event : new String[] { "INSERT:BEFORE:member", "INSERT:AFTER:member", "MODIFY:BEFORE:member",
				"SELECT:BEFORE:member", "DELETE:BEFORE:member" }) {
			assertTrue(onMember.events.toString(), onMember.events.contains(event));
			assertTrue(onAll.events.contains(event));
		}
		// The account insert reaches only the wildcard recorder.
		assertFalse(onMember.events.contains("INSERT:BEFORE:account"));
		assertTrue(onAll.events.contains("INSERT:BEFORE:account"));

		// Rows inserted in test mode are visible until closeTestMode, which returns true and
		// removes them, so the LIKE count drops from 2 to 0.
		TestingManager.getInstance().openTestMode(DB);
		ORMAPI.createDao(DB).insert(member("Temp1", "1"));
		ORMAPI.createDao(DB).insert(member("Temp2", "2"));
		assertEquals(2, ORMAPI.createDao(DB).getRowCount(ORMAPI.getDataObject(DB, "member"), new QueryConfig().addMode("name", "Temp", "LIKE")));
		assertTrue(TestingManager.getInstance().closeTestMode(DB));
		assertEquals(0, ORMAPI.createDao(DB).getRowCount(ORMAPI.getDataObject(DB, "member"), new QueryConfig().addMode("name", "Temp", "LIKE")));
	}

	@Test
	public void writeLockAndCacheSettingsAreWrittenBack() throws Exception {
		ClassPathPropertiesConfReader reader = new ClassPathPropertiesConfReader();
		String os = System.getProperty("os.name");
		// os.name is set to a Mac value to check that the root path is absolute there, then
		// restored at once.
		System.setProperty("os.name", "Mac OS X");
		assertTrue(new File(ClassPathPropertiesConfReader.getRootPath()).isAbsolute());
		System.setProperty("os.name", os);
		// closeWrite and openWrite are persisted: rereading the config file shows the canWrite
		// flag following them.
		InitManager.getInstance().closeWrite(DB);
		assertFalse(reader.readDataConf(new File(ClassPathPropertiesConfReader.getRootPath() + DB)).isCanWrite());
		InitManager.getInstance().openWrite(DB);
		assertTrue(reader.readDataConf(new File(ClassPathPropertiesConfReader.getRootPath() + DB)).isCanWrite());

		DataConfig config = reader.readDataConf(new File(ClassPathPropertiesConfReader.getRootPath() + DB));
		DataConfig cached = new DataConfig(CACHED, DataType.DB);
		// Copies the main source's connection settings; the instance entry with a backslash checks
		// that the properties file keeps it.
		for (String key : new String[] { "driver", "url", "username", "password", "maxActive", "maxIdle", "minIdle", "dialect" }) {
			cached.addConnectionInfo(key, config.getConnectionInfo(key));
		}
		cached.addConnectionInfo("instance", "host\\one");
		cached.setConnectionProvider(config.getConnectionProvider());
		// The cache is named by class name, so the ORM instantiates RecordingCache itself.
		cached.setCacheClassPath(RecordingCache.class.getName());
		ORMAPI.initDataSource(cached);
		InitManager.getInstance().openDataCache(CACHED);
		InitManager.getInstance().setDataCacheSize(CACHED, 50);
		InitManager.getInstance().setDataCacheTable(CACHED, new String[] { "member", "account" });
		ORMAPI.createDao(CACHED).insert(member("Cached", "9"));

		DataConfig back = reader.readDataConf(new File(ClassPathPropertiesConfReader.getRootPath() + CACHED));
		assertTrue(back.isOpenCache());
		assertEquals(50, back.getCacheSize());
		assertEquals("member,account", back.getConnectionInfo("cacheTableList"));
		assertEquals(RecordingCache.class.getName(), back.getCacheClassPath());
		assertEquals("host\\one", back.getConnectionInfo("instance"));
		// A group config is read back by its file name with the .properties suffix, then deleted
		// in finally.
		GroupConfig group = new GroupConfig();
		group.setGroupId("unplaced");
		group.setMasterPort(9000);
		group.setLoadBalanceFactory(new Master2SlaveLoadBalanceFactory());
		ClassPathPropertiesConfigWriter writer = new ClassPathPropertiesConfigWriter();
		writer.writeGroupConfig(group);
		try {
			assertEquals(9000, reader.readGroupConf("unplaced.properties").getMasterPort());
		} finally {
			writer.deleteGroupConfig("unplaced");
		}
		InitManager.getInstance().closeDataCache(CACHED);
		assertFalse(reader.readDataConf(new File(ClassPathPropertiesConfReader.getRootPath() + CACHED)).isOpenCache());
		// Expected call order: init with the source id, open, size, the table list with 2 tables,
		// one add from the insert, then close from closeDataCache.
		assertEquals("[init cached, open, size 50, tables cached 2, add, close]", RecordingCache.calls.toString());
	}
}
