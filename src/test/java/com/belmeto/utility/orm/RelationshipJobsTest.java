/*
 * Exercises table relationships against a MariaDB scratch database. Setup builds the relationship
 * table from a script with its line comments stripped, creates six tables and stores three
 * relationship rows: member One2Many orders, orders Many2One product and member One2One profile.
 * It then opens the ORM from the classpath config. Before each test the member, orders, product
 * and profile tables are emptied and the same two products restored, so tests start from the same
 * rows; tag and note are not cleared. Tests cover reading and changing relationships, cascading
 * inserts and updates through dotted columns such as orders.item, and joins and filters that
 * follow a relation path.
 */
package com.belmeto.utility.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.join.Join;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;
import com.belmeto.utility.orm.exp.MissRequiredColumn;
import com.belmeto.utility.orm.exp.NotFoundRelationship;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RelationshipJobsTest {
	/**
	 * Data id the classpath config registers for orm_test.
	 */
	static final String DB = "mariadb";

	/**
	 * Builds a relationship document with one mapping from the local column to the target column;
	 * the result is placed inside a single-quoted SQL literal, so the arguments must hold no
	 * single quotes.
	 */
	private static String relation(String type, String local, String target) {
		return "<relationship><type>" + type + "</type><mappings><mapping local=\"" + local + "\" target=\"" + target
				+ "\"/></mappings></relationship>";
	}

	@BeforeClass
	public static void open() throws Exception {
		InputStream ddl = RelationshipJobsTest.class.getResourceAsStream("/table_relationship.sql");
		// Removes each -- comment up to and including its line break and trims the rest; a comment
		// on a last line with no trailing newline is not matched.
		String relationshipTable = IOUtils.toString(ddl, "UTF-8").replaceAll("--[^\n]*\n", "").trim();
		MariaDB.recreate("orm_test", relationshipTable,
				"CREATE TABLE member (member_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL)",
				"CREATE TABLE orders (order_id INT AUTO_INCREMENT PRIMARY KEY, member_id INT, product_id INT, item VARCHAR(50))",
				"CREATE TABLE product (product_id INT PRIMARY KEY, title VARCHAR(50))",
				"CREATE TABLE profile (member_id INT PRIMARY KEY, bio VARCHAR(50))",
				"CREATE TABLE tag (code VARCHAR(20) PRIMARY KEY, label VARCHAR(50))",
				"CREATE TABLE note (note_id INT PRIMARY KEY, code VARCHAR(20))",
				"INSERT INTO table_relationship VALUES ('member', 'orders', '" + relation("One2Many", "member_id", "member_id") + "')",
				"INSERT INTO table_relationship VALUES ('orders', 'product', '" + relation("Many2One", "product_id", "product_id") + "')",
				"INSERT INTO table_relationship VALUES ('member', 'profile', '" + relation("One2One", "member_id", "member_id") + "')");
		// With no argument the ORM reads its config from the classpath.
		ORMAPI.openORM();
	}

	@AfterClass
	public static void close() throws Exception {
		ORMAPI.closeORM();
		MariaDB.drop("orm_test");
	}

	@Before
	public void clean() throws Exception {
		// Product ids 1 and 2 are restored each time because the join tests insert orders that
		// point at them.
		MariaDB.execute("orm_test", "DELETE FROM member", "DELETE FROM orders", "DELETE FROM product", "DELETE FROM profile",
				"INSERT INTO product VALUES (1, 'pen'), (2, 'ink')");
	}

	/**
	 * column may be a dotted related column such as orders.item; the returned value is the
	 * generated key the insert wrote back.
	 */
	private String insertMember(String name, String column, String value) throws Exception {
		DataObject member = ORMAPI.getDataObject(DB, "member");
		member.setValue("name", name);
		if (column != null) {
			member.setValue(column, value);
		}
		ORMAPI.createDao(DB).insert(member);
		return member.getValue("member_id");
	}

	private Vector<DataObject> query(String table, QueryConfig config) throws Exception {
		Vector<DataObject> result = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(result, ORMAPI.getDataObject(DB, table), config);
		return result;
	}

	private int count(String sql) throws Exception {
		Vector<DataObject> rows = new Vector<DataObject>();
		// Runs raw SQL; the caller's statement must put a whole number in the first column of the
		// first row, or parseInt throws.
		ORMAPI.createDao(DB).queryByCommand(rows, new com.belmeto.utility.orm.dal.SQLCommand(sql), null, null);
		return Integer.parseInt(rows.get(0).getColumnList().get(0).getValue());
	}

	@Test
	public void relationshipsAreReadAndCanBeAddedOrCleared() throws Exception {
		RelationshipManager rm = ORMAPI.getDatabaseRelationshipManager(DB);
		// The relationship is directional: the reverse pair is not One2Many.
		assertTrue(rm.isOne2Many("member", "orders"));
		assertFalse(rm.isOne2Many("orders", "member"));
		// The upper-case table name still finds the one path, so table names are matched without
		// regard to case.
		assertEquals(1, rm.getMatchTableRelationPath(new String[] { "MEMBER", "orders" }).size());
		// An unrelated table gives an empty path list rather than an exception.
		assertEquals(0, rm.getMatchTableRelationPath(new String[] { "unrelated", "member" }).size());
		ORMAPI.addTableRelation(DB, "tag", "note", relation("One2Many", "code", "code"));
		// The manager fetched earlier sees the new relation, so additions reach the same instance
		// rather than a copy.
		assertTrue(rm.isOne2Many("tag", "note"));
		ORMAPI.clearRelationship(DB, "tag", "note");
		assertNull(rm.getRelationshipType("tag", "note"));
	}

	@Test
	public void insertStoresRelatedRowsAndQueriesReadThemBack() throws Exception {
		// A double underscore separates values, so this one member gets two orders rows.
		String id = insertMember("Ann", "orders.item", "pencil__eraser");
		assertEquals(2, count("select count(*) from orders where member_id = " + id));

		Map<String, String[]> request = new LinkedHashMap<String, String[]>();
		request.put("name", new String[] { "Bob" });
		// Three values, one of them repeated, become three rows; duplicates are not collapsed.
		request.put("orders.item", new String[] { "cap", "hat", "cap" });
		DataObject bob = ORMAPI.getDataObject(DB, "member");
		ORMUtils.putParamToTable(request, bob);
		ORMAPI.createDao(DB).insert(bob);
		// A single-valued request parameter lands as a plain value on the object.
		assertEquals("Bob", bob.getValue("name"));
		assertEquals(3, count("select count(*) from orders where member_id = " + bob.getValue("member_id")));

		QueryConfig config = new QueryConfig().addMode("name", "Ann", "EQ");
		config.getJoinList().add(new Join("orders.item", Join.NORMAL));
		Vector<DataObject> members = query("member", config);
		assertEquals(1, members.size());
		DatabaseDataObject ann = (DatabaseDataObject) members.get(0);
		// The One2Many join collects the child rows on the parent instead of repeating the parent
		// once per order.
		assertEquals(2, ann.getJoinResult("orders").size());
		// getValue on the joined column joins the child values with commas, in the order they were
		// inserted.
		assertEquals("pencil,eraser", ann.getValue("orders.item"));
	}

	@Test
	public void insertStoresTwoRelatedTablesAndEachParentsOwnRows() throws Exception {
		DataObject cid = ORMAPI.getDataObject(DB, "member");
		cid.setValue("name", "Cid");
		cid.setValue("orders.item", "j1__j2");
		// One insert fills two related tables, and each child row gets the parent's new key.
		cid.setValue("profile.bio", "cooks");
		ORMAPI.createDao(DB).insert(cid);
		assertEquals(2, count("select count(*) from orders where member_id = " + cid.getValue("member_id")));
		assertEquals(1, count("select count(*) from profile where member_id = " + cid.getValue("member_id")));

		// The same dao is reused after a failed insert, to check that each later insert attaches
		// its related rows only to its own parent.
		IDao dao = ORMAPI.createDao(DB);
		try {
			// name is NOT NULL, so an empty member is rejected before anything is written.
			dao.insert(ORMAPI.getDataObject(DB, "member"));
			fail("a member needs a name");
		} catch (MissRequiredColumn expected) {
		}
		DataObject dee = ORMAPI.getDataObject(DB, "member");
		dee.setValue("name", "Dee");
		dee.setValue("orders.item", "d1");
		dao.insert(dee);
		DataObject eve = ORMAPI.getDataObject(DB, "member");
		eve.setValue("name", "Eve");
		eve.setValue("orders.item", "e1");
		dao.insert(eve);
		assertEquals(1, count("select count(*) from orders where item = 'd1' and member_id = " + dee.getValue("member_id")));
		assertEquals(1, count("select count(*) from orders where item = 'e1' and member_id = " + eve.getValue("member_id")));
		// Exactly one order for the last member shows the earlier member's related row was not
		// carried into this insert.
		assertEquals(1, count("select count(*) from orders where member_id = " + eve.getValue("member_id")));
	}

	@Test
	public void joinedColumnsAndModesOverARelationPath() throws Exception {
		// Fixed member keys 10 and 11; order a points at product 1 and order b at product 2.
		MariaDB.execute("orm_test", "INSERT INTO member VALUES (10, 'Cid'), (11, 'Dee')",
				"INSERT INTO orders (member_id, product_id, item) VALUES (10, 1, 'a'), (11, 2, 'b')");
		// The mode names a column of the base table, while the join reaches product through the
		// Many2One mapping.
		QueryConfig joined = new QueryConfig().addMode("item", "a", "EQ");
		joined.getJoinList().add(new Join("product.title", Join.NORMAL));
		Vector<DataObject> orders = query("orders", joined);
		assertEquals(1, orders.size());
		assertEquals("pen", orders.get(0).getValue("product.title"));

		QueryConfig left = new QueryConfig().addMode("item", "b", "EQ");
		left.getJoinList().add(new Join("product.title", Join.LEFT));
		// Two LEFT-joined columns of the same table come back on one row.
		left.getJoinList().add(new Join("product.product_id", Join.LEFT));
		Vector<DataObject> withLeft = query("orders", left);
		assertEquals("ink", withLeft.get(0).getValue("product.title"));
		assertEquals("2", withLeft.get(0).getValue("product.product_id"));
		// product_id is product's key, so each order matches at most one product and the row count
		// stays one with the check off.
		left.setAutoCheckOne2ManyRelation(false);
		assertEquals(1, query("orders", left).size());
		DatabaseDataObject leftJoined = (DatabaseDataObject) ORMAPI.getDataObject(DB, "orders");
		// Here the join is declared on the data object instead of in the config.
		leftJoined.addJoin("product.title", Join.LEFT);
		Vector<DataObject> fromCopy = new Vector<DataObject>();
		// The query runs on a clone with a config that has no joins, so the product title can only
		// come from the join the clone kept.
		ORMAPI.createDao(DB).query(fromCopy, (DataObject) leftJoined.clone(), new QueryConfig().addMode("item", "b", "EQ"));
		assertEquals("ink", fromCopy.get(0).getValue("product.title"));

		QueryConfig grouped = new QueryConfig();
		grouped.getJoinList().add(new Join("product.title", Join.NORMAL));
		// The two orders have different titles, so grouping still yields two rows.
		grouped.setGroupBy();
		assertEquals(2, query("orders", grouped).size());

		MariaDB.execute("orm_test", "INSERT INTO profile VALUES (10, 'reads'), (11, 'writes')");
		QueryConfig twoLevels = new QueryConfig();
		// The path runs from profile to member over the One2One mapping, then from member to
		// orders.
		twoLevels.getJoinList().add(new Join("member.orders.item", Join.NORMAL));
		Vector<DataObject> profiles = query("profile", twoLevels);
		DatabaseDataObject profile = (DatabaseDataObject) profiles.get(0);
		// Profile 10 reaches only member 10's single order, which is item a.
		assertEquals(1, profile.getJoinResult("orders").size());
		assertEquals("a", profile.getJoinResult("orders").get(0).getValue("item"));
		// The member join results are checked per profile; this relies on the profiles coming back
		// in key order.
		assertEquals("10", profile.getJoinResult("member").lastElement().getValue("member_id"));
		assertEquals("11", ((DatabaseDataObject) profiles.get(1)).getJoinResult("member").lastElement().getValue("member_id"));

		// A mode can follow a two-hop path, member to orders to product; only member 11 ordered
		// product 2.
		Vector<DataObject> inkBuyers = query("member", new QueryConfig().addMode("orders.product.title", "ink", "EQ"));
		assertEquals(1, inkBuyers.size());
		assertEquals("Dee", inkBuyers.get(0).getValue("name"));

		try {
			// No relation path leads from member to tag, since the tag relation added earlier was
			// cleared, so the query throws instead of returning nothing.
			query("member", new QueryConfig().addMode("tag.label", "x", "EQ"));
			fail("no relation path to tag");
		} catch (NotFoundRelationship expected) {
		}
	}

	@Test
	public void updateStoresOneToOneAndReplacesOneToMany() throws Exception {
		String id = insertMember("Eve", "orders.item", "old");
		DataObject eve = ORMAPI.getDataObject(DB, "member");
		eve.setValue("member_id", id);
		eve.setValue("name", "Eve");
		eve.setValue("profile.bio", "likes tea");
		// The update stores a profile row even though the member had none before.
		ORMAPI.createDao(DB).update(eve);
		assertEquals(1, count("select count(*) from profile where member_id = " + id + " and bio = 'likes tea'"));

		DataObject again = ORMAPI.getDataObject(DB, "member");
		again.setValue("member_id", id);
		again.setValue("name", "Eve");
		again.setValue("orders.item", "new1__new2");
		ORMAPI.createDao(DB).update(again);
		// Updating orders.item replaces the member's orders rather than adding to them; clean
		// emptied orders first, so no other row can hold item old.
		assertEquals(0, count("select count(*) from orders where item = 'old'"));
		assertEquals(2, count("select count(*) from orders where member_id = " + id));
	}
}
