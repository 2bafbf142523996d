/*
 * Exercises the ORM core against a live database: loading table metadata, CRUD with an
 * auto-increment key, the typed exceptions raised for bad writes, filtered, ordered and paged
 * queries, counts and group-by, raw SQL commands, transactions and the XML form of a data object.
 * Class setup recreates orm_test with member and tag tables and opens the ORM once. Before each
 * test both tables are emptied and writes are reopened, because crudErrors closes writes on the
 * data source. The helpers member, insert and query wrap ORMAPI calls so tests pass every column
 * value as a string.
 */
package com.belmeto.utility.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.Transcation;
import com.belmeto.utility.orm.dal.dao.count.Count;
import com.belmeto.utility.orm.dal.dao.db.SQLValue;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dal.dao.order.Order;
import com.belmeto.utility.orm.dal.dao.subquery.SubQuery;
import com.belmeto.utility.orm.dpl.ClassPathPropertiesConfReader;
import com.belmeto.utility.orm.dpl.InitManager;
import com.belmeto.utility.orm.exp.DatabaseSpaceFull;
import com.belmeto.utility.orm.exp.IdentityRepeat;
import com.belmeto.utility.orm.exp.MissIdentity;
import com.belmeto.utility.orm.exp.MissRequiredColumn;

import java.io.File;
import java.sql.SQLException;
import java.util.Vector;

import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrmCoreTest {
	static final String DB = "mariadb";

	@BeforeClass
	public static void open() throws Exception {
		MariaDB.recreate("orm_test",
				"CREATE TABLE member (member_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL, email VARCHAR(100),"
						+ " age INT, joined DATETIME NULL, note TEXT)",
				"CREATE TABLE tag (code VARCHAR(20) PRIMARY KEY, label VARCHAR(50))");
		ORMAPI.openORM();
	}

	@AfterClass
	public static void close() throws Exception {
		ORMAPI.closeORM();
		MariaDB.drop("orm_test");
	}

	@Before
	public void clean() throws Exception {
		// Emptying both tables keeps row counts independent of test order; openWrite undoes the
		// closeWrite that crudErrors leaves behind.
		MariaDB.execute("orm_test", "DELETE FROM member", "DELETE FROM tag");
		InitManager.getInstance().openWrite(DB);
	}

	/**
	 * Every value is set as a string, including age and joined; a null leaves the column null,
	 * which the ISNULL query relies on.
	 */
	private DataObject member(String name, String email, String age, String joined) {
		DataObject m = ORMAPI.getDataObject(DB, "member");
		m.setValue("name", name);
		m.setValue("email", email);
		m.setValue("age", age);
		m.setValue("joined", joined);
		return m;
	}

	/**
	 * After insert the object carries the generated member_id, returned as a string.
	 */
	private String insert(String name, String email, String age, String joined) throws Exception {
		DataObject m = member(name, email, age, joined);
		ORMAPI.createDao(DB).insert(m);
		return m.getValue("member_id");
	}

	private Vector<DataObject> query(QueryConfig config) throws Exception {
		Vector<DataObject> result = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(result, ORMAPI.getDataObject(DB, "member"), config);
		return result;
	}

	@Test
	public void openedTablesBecomeDataObjects() throws Exception {
		// Table lookup ignores case: MEMBER finds the table whose name reads back as member.
		DataObject member = ORMAPI.getDataObject(DB, "MEMBER");
		assertEquals("member", member.getName());
		// All six columns are loaded, with key, auto-increment, type class, nullability and size
		// read from the database.
		assertEquals(6, member.getColumnList().size());
		DataColumn id = member.getColumn("member_id");
		assertTrue(id.isIdentify());
		assertEquals(Boolean.TRUE, id.getAttribute("isAutoIncrement"));
		assertEquals("Integer", id.getAttribute("columnTypeClass"));
		assertEquals(Boolean.FALSE, member.getColumn("name").getAttribute("isAllowNull"));
		assertEquals(50, member.getColumn("name").getAttribute("size"));
		assertEquals("DateTime", member.getColumn("joined").getAttribute("columnTypeClass"));
		assertNotNull(ORMAPI.getDataObject(DB, "tag"));
		// Removing TAG drops the table from the container until the next reload.
		ORMAPI.getContainer(DB).removeDataObject("TAG");
		assertNull(ORMAPI.getDataObject(DB, "tag"));

		// reloadORM rebuilds the container from the database, bringing tag back, and inserts still
		// work afterwards.
		ORMAPI.reloadORM();
		assertNotNull(ORMAPI.getDataObject(DB, "tag"));
		assertNotNull(ORMAPI.getDataObject(DB, "member"));
		assertNotNull(insert("after reload", null, null, null));
	}

	@Test
	public void crudWithAutoIncrementKey() throws Exception {
		IDao dao = ORMAPI.createDao(DB);
		// joined must read back in the same text form it was written in.
		String id = insert("Ann", "ann@x", "30", "2024-01-02 03:04:05");
		assertNotNull(id);

		DataObject found = ORMAPI.getDataObject(DB, "member");
		found.setValue("member_id", id);
		// querySingle fills the object from the row matching its key and returns false when no row
		// matches, as the check after delete shows.
		assertTrue(dao.querySingle(found, null));
		assertEquals("Ann", found.getValue("name"));
		assertEquals("2024-01-02 03:04:05", found.getValue("joined"));

		// Backslashes must survive update unchanged.
		found.setValue("email", "C:\\dir\\ann");
		dao.update(found);
		DataObject again = ORMAPI.getDataObject(DB, "member");
		again.setValue("member_id", id);
		assertTrue(dao.querySingle(again, null));
		assertEquals("C:\\dir\\ann", again.getValue("email"));

		dao.delete(again);
		DataObject gone = ORMAPI.getDataObject(DB, "member");
		gone.setValue("member_id", id);
		assertFalse(dao.querySingle(gone, null));
	}

	@Test
	public void crudErrors() throws Exception {
		IDao dao = ORMAPI.createDao(DB);
		try {
			// An empty name counts as missing for the NOT NULL column, so the insert raises
			// MissRequiredColumn.
			dao.insert(member("", null, null, null));
			fail("an empty not-null column is refused");
		} catch (MissRequiredColumn expected) {
		}
		DataObject tag = ORMAPI.getDataObject(DB, "tag");
		tag.setValue("code", "t1");
		tag.setValue("label", "first");
		dao.insert(tag);
		try {
			// Inserting the same key twice raises IdentityRepeat rather than a raw SQL error.
			dao.insert(tag);
			fail("a duplicate key is refused");
		} catch (IdentityRepeat expected) {
		}
		DataObject missing = ORMAPI.getDataObject(DB, "tag");
		missing.setValue("code", "none");
		missing.setValue("label", "x");
		try {
			// Both update and delete of a key with no row raise MissIdentity.
			dao.update(missing);
			fail("updating a missing row is refused");
		} catch (MissIdentity expected) {
		}
		try {
			dao.delete(missing);
			fail("deleting a missing row is refused");
		} catch (MissIdentity expected) {
		}
		// With writes closed the insert raises DatabaseSpaceFull; the @Before method reopens
		// writes for the next test.
		InitManager.getInstance().closeWrite(DB);
		try {
			ORMAPI.createDao(DB).insert(member("Locked", null, null, null));
			fail("a closed data source refuses writes");
		} catch (DatabaseSpaceFull expected) {
		}
		DataConfig stranger = new DataConfig("stranger", DataType.DB);
		// stranger copies the real source's connection settings except username, which gets an
		// unknown login, so only the login can fail.
		DataConfig config = new ClassPathPropertiesConfReader().readDataConf(new File(ClassPathPropertiesConfReader.getRootPath() + DB));
		for (String key : new String[] { "driver", "url", "password", "maxActive", "maxIdle", "minIdle", "dialect" }) {
			stranger.addConnectionInfo(key, config.getConnectionInfo(key));
		}
		stranger.addConnectionInfo("username", "no_such_user");
		stranger.setConnectionProvider(config.getConnectionProvider());
		try {
			// initDataSource is expected to surface the refused login as an SQLException.
			ORMAPI.initDataSource(stranger);
			fail("a refused login fails");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void queriesWithModesOrdersPagingAndCounts() throws Exception {
		insert("Ann", "ann@x", "30", "2024-01-10 00:00:00");
		insert("Bob", null, "40", "2024-02-10 00:00:00");
		insert("Cid", "cid@x", "40", null);
		insert("Dee", "dee@y", "50", "2024-03-10 00:00:00");

		// Ages are 30, 40, 40 and 50, so EQ on 40 matches Bob and Cid.
		Vector<DataObject> r = query(new QueryConfig().addMode("age", "40", "EQ"));
		assertEquals(2, r.size());
		assertEquals(1, query(new QueryConfig().addMode("email", "@y", "LIKE")).size());
		// IN takes a comma-separated list; three of the four names are listed.
		assertEquals(3, query(new QueryConfig().addMode("name", "Ann,Bob,Dee", "IN")).size());
		// Two modes on one column combine: above 30 and below 50 leaves the two members aged 40.
		assertEquals(2, query(new QueryConfig().addMode("age", "30", "GT").addMode("age", "50", "LT")).size());
		// ISNULL ignores its value; Bob is the only member without an email.
		assertEquals("Bob", query(new QueryConfig().addMode("email", "", "ISNULL")).get(0).getValue("name"));
		// Bob and Dee joined on or after the given day; Cid's null joined does not match.
		assertEquals(2, query(new QueryConfig().addMode("joined", "2024-02-01", "DATEGE")).size());

		QueryConfig ordered = new QueryConfig();
		ordered.getOrderList().add(Order.desc("age"));
		ordered.getOrderList().add(Order.asc("name"));
		// Order is age descending, then name: Dee, Bob, Cid, Ann. Start 2 and end 3 return Bob and
		// Cid, so the bounds are 1-based and inclusive.
		ordered.setStart(2);
		ordered.setEnd(3);
		// With executeCount on, query returns the total match count, 4, regardless of the page
		// bounds.
		ordered.setExecuteCount(true);
		Vector<DataObject> page = new Vector<DataObject>();
		int total = ORMAPI.createDao(DB).query(page, ORMAPI.getDataObject(DB, "member"), ordered);
		assertEquals(4, total);
		assertEquals(2, page.size());
		assertEquals("Bob", page.get(0).getValue("name"));
		assertEquals("Cid", page.get(1).getValue("name"));
		assertEquals(2, ORMAPI.createDao(DB).getRowCount(ORMAPI.getDataObject(DB, "member"), new QueryConfig().addMode("age", "40", "EQ")));
	}

	@Test
	public void groupByCountAndSubQueryColumns() throws Exception {
		insert("Ann", "a", "30", null);
		insert("Bob", "b", "40", null);
		insert("Cid", "c", "40", null);
		DataObject byAge = ORMAPI.getDataObject(DB, "member");
		QueryConfig config = new QueryConfig();
		config.setGroupByArray(new String[] { "member.age" });
		config.getCountList().add(new Count("member_id"));
		config.getCountList().add(new Count("email"));
		config.getOrderList().add(Order.asc("age"));
		config.setAutoCheckOne2ManyRelation(false);
		Vector<DataObject> groups = new Vector<DataObject>();
		// Hand-written form of the same grouping as the config; its aliases c1 and c2 become value
		// names on each result.
		SQLCommand select = new SQLCommand("select member.age, count(member.member_id) as c1, count(member.email) as c2 from member group by member.age order by member.age");
		ORMAPI.createDao(DB).queryByCommand(groups, select, null, null);
		assertEquals(2, groups.size());
		// Groups come back in age order, so index 1 is age 40, with two members.
		assertEquals("2", groups.get(1).getValue("c1"));

		Vector<DataObject> counted = new Vector<DataObject>();
		// One object comes back per age; each count is read under the key Count.get builds from
		// the table and column names.
		ORMAPI.createDao(DB).query(counted, byAge, config);
		assertEquals(2, counted.size());
		assertEquals("2", counted.get(1).getValue(Count.get("member", "member_id")));
		assertEquals("2", counted.get(1).getValue(Count.get("member", "email")));

		QueryConfig sub = new QueryConfig().addMode("name", "Ann", "EQ");
		sub.getSubQueryList().add(new SubQuery("select count(*) from member m2 where m2.age > member.age", "older"));
		Vector<DataObject> withSub = query(sub);
		// A subquery column is read under table, dot, alias and the SubQuery.SUBQUERY suffix; Bob
		// and Cid are older than Ann, giving 2.
		assertEquals("2", withSub.get(0).getValue("member.older" + SubQuery.SUBQUERY));
	}

	@Test
	public void rawCommandsAsQueryAndExecute() throws Exception {
		insert("Ann", "v1.0", "30", null);
		SQLCommand update = new SQLCommand("update member set age = ? where name = ?");
		// Parameters bind in the order they are added, each tagged with its type class name.
		update.addParamValue(new SQLValue("31", "Integer"));
		update.addParamValue(new SQLValue("Ann", "String"));
		// With execute type execute the statement only runs, so the result vector is passed as
		// null.
		ORMAPI.createDao(DB).queryByCommand(null, update, new QueryConfig().setExecuteType("execute"), null);

		SQLCommand select = new SQLCommand("select name, age, email from member where age = ?");
		select.addParamValue(new SQLValue("31", "Integer"));
		Vector<DataObject> rows = new Vector<DataObject>();
		ORMAPI.createDao(DB).queryByCommand(rows, select, new QueryConfig(), null);
		assertEquals(1, rows.size());
		assertEquals("Ann", rows.get(0).getValue("name"));
		// Columns read back under the names in the select list; the dotted email stays plain text.
		assertEquals("v1.0", rows.get(0).getValue("email"));
	}

	@Test
	public void transactionsRollBackAndCommit() throws Exception {
		IDao dao = ORMAPI.createDao(DB);
		Transcation tx = dao.beginTranscation();
		dao.insert(member("T1", null, null, null));
		dao.insert(member("T2", null, null, null));
		// Both inserts ran on the dao after beginTranscation, so rollback leaves 0 rows; a null
		// config counts every row.
		tx.doRollBack();
		assertEquals(0, dao.getRowCount(ORMAPI.getDataObject(DB, "member"), null));

		dao = ORMAPI.createDao(DB);
		// T3 is inserted after commit and kept as well, giving 3 rows.
		tx = dao.beginTranscation();
		dao.insert(member("T1", null, null, null));
		dao.insert(member("T2", null, null, null));
		tx.doCommit();
		dao.insert(member("T3", null, null, null));
		assertEquals(3, query(new QueryConfig()).size());

		// Queries made between keepConnection and releaseConnection must still see the same 3
		// rows.
		ORMAPI.keepConnection(DB);
		assertEquals(3, query(new QueryConfig()).size());
		ORMAPI.releaseConnection(DB);
	}

	@Test
	public void dataObjectFromXmlAndBack() throws Exception {
		// A table element becomes a data object named by its name attribute; each column's value,
		// isPK and columnTypeClass attributes become its value, key flag and type.
		DataObject o = ORMAPI.createDataObject(DocumentHelper.parseText("<table name=\"language_setting\">"
				+ "<column name=\"setting_id\" value=\"7\" isPK=\"true\" columnTypeClass=\"Integer\"/>"
				+ "<column name=\"original\" value=\"hello\" isPK=\"false\" columnTypeClass=\"String\"/></table>"));
		assertEquals("language_setting", o.getName());
		assertEquals("7", o.getIdentifyColumn().get(0).getValue());
		assertEquals("Integer", o.getColumn("setting_id").getAttribute("columnTypeClass"));
		// toXml output parses back through createDataObject with its values intact.
		DataObject back = ORMAPI.createDataObject(DocumentHelper.parseText(o.toXml()));
		assertEquals("hello", back.getValue("original"));
		assertNull(back.getColumn("none"));
		DataColumn plain = ORMAPI.createDataColumn("original", false);
		plain.setValue("hello");
		// A column with the same name and value but without the parsed attributes is unequal to
		// the parsed one, in both directions.
		assertFalse(back.getColumn("original").equals(plain));
		assertFalse(plain.equals(back.getColumn("original")));
	}
}
