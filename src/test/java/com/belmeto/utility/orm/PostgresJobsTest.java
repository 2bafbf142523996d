/*
 * Runs the ORM against a local PostgreSQL server. Class setup rebuilds a scratch database, creates
 * two tables plus the relationship table from a classpath script, and records a Many2One link from
 * orders to member. It then opens the ORM on a config folder, and teardown closes the ORM before
 * dropping the database. The main test chains insert, update, lookup, filtering, grouping, a join
 * and a delete over the same rows, so its steps only pass in the order written. Two further tests
 * open the ORM from the classpath and from a separate class loader and check that reloading serves
 * every source again.
 */
package com.belmeto.utility.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.count.Count;
import com.belmeto.utility.orm.dal.dao.join.Join;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dal.dao.order.Order;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PostgresJobsTest {
	/**
	 * Data id that the folder config registers, used for every ORMAPI call; the physical database
	 * it reaches is orm_pg, which is what execute is given.
	 */
	static final String DB = "postgres";

	/**
	 * Each call opens its own connection, runs the statements in order on one Statement, and stops
	 * at the first that throws; the finally closes the connection either way.
	 */
	private static void execute(String database, String... sqls) throws Exception {
		Class.forName("org.postgresql.Driver");
		Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + database, "postgres", "");
		try {
			Statement st = conn.createStatement();
			for (String sql : sqls) {
				st.execute(sql);
			}
		} finally {
			conn.close();
		}
	}

	@BeforeClass
	public static void open() throws Exception {
		// PostgreSQL cannot drop the database a session is connected to, so the reset runs from
		// the maintenance database.
		execute("postgres", "DROP DATABASE IF EXISTS orm_pg", "CREATE DATABASE orm_pg");
		String relationshipTable = IOUtils.toString(PostgresJobsTest.class.getResourceAsStream("/table_relationship.sql"), "UTF-8");
		execute("orm_pg", "CREATE TABLE member (member_id SERIAL PRIMARY KEY, name VARCHAR(50) NOT NULL, age INTEGER, joined TIMESTAMP NULL)",
				"CREATE TABLE orders (order_id SERIAL PRIMARY KEY, member_id INTEGER, item VARCHAR(50))", relationshipTable,
				"INSERT INTO table_relationship VALUES ('orders', 'member', '<relationship><type>Many2One</type><mappings>"
						+ "<mapping local=\"member_id\" target=\"member_id\"/></mappings></relationship>')");
		// Opening comes after the schema and the relationship row exist, so whatever the ORM reads
		// at open finds them.
		ORMAPI.openORM(new File(PostgresJobsTest.class.getResource("/pg-config").toURI()));
	}

	@AfterClass
	public static void close() throws Exception {
		// Closed before the drop, since PostgreSQL refuses to drop a database that still has open
		// sessions.
		ORMAPI.closeORM();
		execute("postgres", "DROP DATABASE IF EXISTS orm_pg");
	}

	/**
	 * All values are strings, including age and the timestamp; null arguments go straight to
	 * setValue and stand for a missing age or join time.
	 */
	private static DataObject member(String name, String age, String joined) {
		DataObject m = ORMAPI.getDataObject(DB, "member");
		m.setValue("name", name);
		m.setValue("age", age);
		m.setValue("joined", joined);
		return m;
	}

	@Test
	public void crudAndQueriesOnPostgres() throws Exception {
		DataObject table = ORMAPI.getDataObject(DB, "member");
		// SERIAL must surface as auto-increment so the insert can report the generated key, which
		// every later step uses.
		assertEquals("Integer", table.getColumn("age").getAttribute("columnTypeClass"));
		assertEquals("DateTime", table.getColumn("joined").getAttribute("columnTypeClass"));
		assertEquals(Boolean.TRUE, table.getColumn("member_id").getAttribute("isAutoIncrement"));

		IDao dao = ORMAPI.createDao(DB);
		DataObject ann = member("Ann", "30", "2024-01-02 03:04:05");
		dao.insert(ann);
		// The insert writes the generated key back into the same object.
		assertNotNull(ann.getValue("member_id"));
		ORMAPI.createDao(DB).insert(member("Bob", "40", "2024-03-01 00:00:00"));
		ORMAPI.createDao(DB).insert(member("Cid", "50", null));

		ann.setValue("age", "31");
		ORMAPI.createDao(DB).update(ann);
		DataObject found = ORMAPI.getDataObject(DB, "member");
		found.setValue("member_id", ann.getValue("member_id"));
		// Only the key is set, so querySingle fills the other fields from the stored row and
		// returns false when there is none.
		assertTrue(ORMAPI.createDao(DB).querySingle(found, null));
		assertEquals("31", found.getValue("age"));
		// The timestamp is read back in the same text form it was written in, with no fractional
		// seconds.
		assertEquals("2024-01-02 03:04:05", found.getValue("joined"));

		// With the age now 31, only 40 and 50 pass the GT filter, and descending order puts 50
		// first.
		QueryConfig config = new QueryConfig().addMode("age", "35", "GT");
		config.getOrderList().add(Order.desc("age"));
		Vector<DataObject> older = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(older, ORMAPI.getDataObject(DB, "member"), config);
		assertEquals(2, older.size());
		assertEquals("Cid", older.get(0).getValue("name"));
		Vector<DataObject> recent = new Vector<DataObject>();
		// DATEGE compares the timestamp column with a date-only string; only one member's join
		// time falls on or after it, and the member with a null join time never matches.
		ORMAPI.createDao(DB).query(recent, ORMAPI.getDataObject(DB, "member"), new QueryConfig().addMode("joined", "2024-02-01", "DATEGE"));
		assertEquals("Bob", recent.get(0).getValue("name"));

		QueryConfig counted = new QueryConfig();
		// Grouping by the qualified key gives one row per member, three here, and each counts its
		// own single non-null age, so every count is 1.
		counted.setGroupByArray(new String[] { "member.member_id" });
		counted.getCountList().add(new Count("age"));
		Vector<DataObject> perMember = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(perMember, ORMAPI.getDataObject(DB, "member"), counted);
		assertEquals(3, perMember.size());
		assertEquals("1", perMember.get(0).getValue(Count.get("member", "age")));
		DataObject order = ORMAPI.getDataObject(DB, "orders");
		order.setValue("member_id", ann.getValue("member_id"));
		order.setValue("item", "pen");
		ORMAPI.createDao(DB).insert(order);
		QueryConfig joined = new QueryConfig();
		// The join walks the Many2One mapping from orders to member and returns the value under
		// the qualified key.
		joined.getJoinList().add(new Join("member.name", Join.NORMAL));
		Vector<DataObject> orders = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(orders, ORMAPI.getDataObject(DB, "orders"), joined);
		assertEquals("Ann", orders.get(0).getValue("member.name"));

		// found holds the full row after querySingle, including the key the delete needs.
		ORMAPI.createDao(DB).delete(found);
		DataObject gone = ORMAPI.getDataObject(DB, "member");
		gone.setValue("member_id", ann.getValue("member_id"));
		assertFalse(ORMAPI.createDao(DB).querySingle(gone, null));

		// a higher key than the sequence's next one: the insert still learns its own key; no age is stored as NULL
		execute("orm_pg", "INSERT INTO member (member_id, name) VALUES (1000, 'High')");
		DataObject low = member("Low", null, null);
		ORMAPI.createDao(DB).insert(low);
		Vector<DataObject> lows = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(lows, ORMAPI.getDataObject(DB, "member"), new QueryConfig().addMode("name", "Low", "EQ"));
		// The key the insert reports must be the one the database actually gave the row, even with
		// a hand-inserted higher key already present.
		assertEquals(lows.get(0).getValue("member_id"), low.getValue("member_id"));
		// A NULL column comes back as an empty string, not null.
		assertEquals("", lows.get(0).getValue("age"));
	}

	/**
	 * Returns null when no tag with that code exists; the same helper reaches either database
	 * because only the data id differs.
	 */
	private static String label(String dataId, String code) throws Exception {
		DataObject tag = ORMAPI.getDataObject(dataId, "tag");
		tag.setValue("code", code);
		return ORMAPI.createDao(dataId).querySingle(tag, null) ? tag.getValue("label") : null;
	}

	@Test
	public void reloadOpensTheFolderAndTheClassPathAgain() throws Exception {
		String tag = "CREATE TABLE tag (code VARCHAR(20) PRIMARY KEY, label VARCHAR(50))";
		// The mariadb tag table exists before the classpath config is opened; the finally drops
		// orm_test even when an assertion fails.
		MariaDB.recreate("orm_test", tag, "INSERT INTO tag VALUES ('pen', 'Pen')");
		try {
			// The folder config is already open from class setup; this call adds the classpath
			// config, which holds the mariadb data id.
			ORMAPI.openORM();
			// The postgres tag table is created after both opens and before the reload, so its
			// lookup depends on the reload reading the folder source again.
			execute("orm_pg", tag, "INSERT INTO tag VALUES ('ink', 'Ink')");
			ORMAPI.reloadORM();
			assertEquals("Pen", label("mariadb", "pen"));
			assertEquals("Ink", label(DB, "ink"));
		} finally {
			MariaDB.drop("orm_test");
		}
	}

	@Test
	public void folderOpensAndReloadsWhenTheClassPathHasNoOrmConfig() throws Exception {
		List<URL> program = new ArrayList<URL>();
		// Keeps every classpath entry except test-classes, which is where the test resources live.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.endsWith("test-classes")) {
				program.add(new File(entry).toURI().toURL());
			}
		}
		// The parent is above the application loader, so ORMAPI is loaded afresh with its own
		// static state, apart from the copy the other tests share.
		ClassLoader loader = new URLClassLoader(program.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
		Class<?> api = loader.loadClass(ORMAPI.class.getName());
		// Confirms the case under test: the program classpath carries no orm-config folder.
		assertNull(loader.getResource("orm-config/"));
		// Reflection is needed because this ORMAPI is a different Class from the one imported
		// statically.
		api.getMethod("openORM", File.class).invoke(null, new File(getClass().getResource("/pg-config").toURI()));
		api.getMethod("reloadORM").invoke(null);
		assertNotNull(api.getMethod("getDataObject", String.class, String.class).invoke(null, DB, "member"));
		// Closes only the separately loaded copy; the shared ORM stays open for class teardown.
		api.getMethod("closeORM").invoke(null);
	}
}
