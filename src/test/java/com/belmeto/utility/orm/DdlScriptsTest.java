/*
 * Checks that the ORM's dialect-specific script generators produce SQL that creates, fills,
 * alters, deletes from and drops a table. Class setup fills an item table with 25 rows in
 * orm_test, creates an empty orm_copy database and opens the ORM. The MySQL test runs each
 * generated script in orm_copy and reads the results back, while the SQL Server test inspects only
 * the script text. The last test checks type mappings, a JDBC URL and a paging wrapper for
 * dialects that have no live server here.
 */
package com.belmeto.utility.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.db.MSSQLDialect;
import com.belmeto.utility.orm.dal.dao.db.MSSQLInterpretor;
import com.belmeto.utility.orm.dal.dao.db.MySQLDialect;
import com.belmeto.utility.orm.dal.dao.db.OracleDialect;
import com.belmeto.utility.orm.dal.dao.db.module.IDataObjectAnalysis;
import com.belmeto.utility.orm.dal.dao.order.Order;
import com.belmeto.utility.orm.dpl.container.parser.metadata.Oracle11gMetadataParser;
import com.belmeto.utility.orm.dpl.container.parser.metadata.SQLServerMetadataParser;

import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DdlScriptsTest {
	/**
	 * Data-source id handed to every ORMAPI call in this class.
	 */
	static final String DB = "mariadb";

	@BeforeClass
	public static void open() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Builds a single multi-row VALUES list; the comma is skipped before the first tuple,
		// giving ('item1', 'p1', NULL, NULL),('item2', ...).
		for (int i = 1; i <= 25; i++) {
			rows.append(i == 1 ? "" : ",").append("('item").append(i).append("', 'p").append(i).append("', NULL, NULL)");
		}
		MariaDB.recreate("orm_test",
				"CREATE TABLE item (item_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL, path VARCHAR(100), note TEXT, made DATETIME NULL)",
				"INSERT INTO item (name, path, note, made) VALUES " + rows);
		// orm_copy starts with no tables; the MySQL test creates item there from the generated
		// script.
		MariaDB.recreate("orm_copy");
		// The ORM is opened only after both databases exist, so item is there when table
		// definitions are loaded.
		ORMAPI.openORM();
	}

	@AfterClass
	public static void close() throws Exception {
		ORMAPI.closeORM();
		MariaDB.drop("orm_test");
		MariaDB.drop("orm_copy");
	}

	private static void runInCopy(List<String> scripts) throws Exception {
		// All scripts run in order over one connection to orm_copy.
		MariaDB.execute("orm_copy", scripts.toArray(new String[scripts.size()]));
	}

	private static String copyValue(String sql) throws Exception {
		// Returns the first column of the first row, or null when the query yields no rows.
		return MariaDB.value("orm_copy", sql);
	}

	@Test
	public void mysqlScriptsRecreateAlterCopyAndDropATable() throws Exception {
		MySQLDialect dialect = new MySQLDialect();
		IDataObjectAnalysis analysis = ORMAPI.getDataObjectAnalysis(dialect);
		DataObject item = ORMAPI.getDataObject(DB, "item");
		runInCopy(analysis.toCreateScript(item, dialect));

		Vector<DataObject> rows = new Vector<DataObject>();
		QueryConfig ordered = new QueryConfig();
		// Rows are read in key order, so the copy receives them in the same order.
		ordered.getOrderList().add(Order.asc("item_id"));
		ORMAPI.createDao(DB).query(rows, item, ordered);
		List<String> inserts = analysis.toInsertScript(rows, dialect, null);
		// Twenty-five rows come back as three insert statements, so the insert script puts several
		// rows into each statement.
		assertEquals(3, inserts.size());
		runInCopy(inserts);
		assertEquals("25", copyValue("select count(*) from item"));
		assertEquals("p25", copyValue("select path from item where name = 'item25'"));

		DataObject row = ORMAPI.getDataObject(DB, "item");
		// The apostrophe and the backslash test the MySQL escaping; the read-back query doubles
		// the apostrophe in its own literal.
		row.setValue("item_id", "100");
		row.setValue("name", "it's");
		row.setValue("path", "C:\\dir");
		runInCopy(analysis.toInsertScript(row, dialect));
		assertEquals("C:\\dir", copyValue("select path from item where name = 'it''s'"));
		DataObject generic = withId(row, "101");
		generic.setValue("name", "generic");
		generic.setValue("path", "C:\\dir\\");
		// The MSSQL interpreter is given the MySQL dialect here; a path ending in a backslash must
		// still be stored unchanged.
		runInCopy(new MSSQLInterpretor().toInsertScript(generic, dialect));
		assertEquals("C:\\dir\\", copyValue("select path from item where name = 'generic'"));
		MariaDB.execute("orm_copy", "delete from item where name = 'generic'");

		DataObject changed = ORMAPI.getDataObject(DB, "item");
		// The new definition drops note, widens name to 80 and adds a nullable column, so the
		// alter script must cover removal, change and addition.
		changed.getColumnList().remove(changed.getColumn("note"));
		changed.getColumn("name").addAttribute("size", 80);
		DataColumn extra = ORMAPI.createDataColumn("extra", false);
		extra.addAttribute("type", "VARCHAR");
		extra.addAttribute("size", 20);
		extra.addAttribute("isAllowNull", true);
		changed.addColumn(extra);
		// toAlterScript takes the new definition first and the current one second.
		runInCopy(analysis.toAlterScript(changed, item, dialect));
		assertEquals("80", copyValue("select character_maximum_length from information_schema.columns where table_schema = 'orm_copy' and column_name = 'name'"));
		assertEquals("extra", copyValue("select column_name from information_schema.columns where table_schema = 'orm_copy' and column_name = 'extra'"));
		assertNull(copyValue("select column_name from information_schema.columns where table_schema = 'orm_copy' and column_name = 'note'"));

		DataObject first = ORMAPI.getDataObject(DB, "item");
		first.setValue("item_id", "1");
		runInCopy(analysis.toDeleteScript(first, dialect));
		// After the id-100 insert there are 26 rows; deleting id 1 leaves 25.
		assertEquals("25", copyValue("select count(*) from item"));
		runInCopy(analysis.toDropScript(item, dialect));
		// After the drop orm_copy has no tables, so the lookup yields null.
		assertNull(copyValue("select table_name from information_schema.tables where table_schema = 'orm_copy'"));
	}

	/**
	 * Only the script text is checked; nothing is run.
	 */
	@Test
	public void mssqlScripts() {
		MSSQLDialect dialect = new MSSQLDialect();
		IDataObjectAnalysis analysis = ORMAPI.getDataObjectAnalysis(dialect);
		DataObject item = ORMAPI.getDataObject(DB, "item");
		String create = analysis.toCreateScript(item, dialect).get(0);
		assertTrue(create, create.startsWith("CREATE TABLE item(") && create.contains("primary key(item_id)"));
		assertTrue(create, create.contains("made DATETIME "));
		DataObject changed = ORMAPI.getDataObject(DB, "item");
		changed.getColumnList().remove(changed.getColumn("note"));
		DataColumn extra = ORMAPI.createDataColumn("extra", false);
		extra.addAttribute("type", "nvarchar");
		extra.addAttribute("size", 20);
		extra.addAttribute("isAllowNull", true);
		changed.addColumn(extra);
		List<String> alter = analysis.toAlterScript(changed, item, dialect);
		assertTrue(alter.toString(), alter.contains("ALTER TABLE item DROP COLUMN note;"));
		// The add of extra is expected second to last, and the second statement restates name with
		// its unchanged type and NOT NULL.
		assertTrue(alter.toString(), alter.get(alter.size() - 2).startsWith("ALTER TABLE item ADD extra nvarchar(20)"));
		assertTrue(alter.toString(), alter.get(1).startsWith("ALTER TABLE item ALTER COLUMN name  VARCHAR(50) NOT NULL"));
		// The delete script matches on the key and quotes the key value.
		assertEquals("delete from item where item_id= '7'", analysis.toDeleteScript(withId(item, "7"), dialect).get(0));
	}

	@Test
	public void typesAndUrlsOfServersNotRunHere() {
		// type2Class maps a column type name to a class name string without a connection.
		assertEquals("Double", new SQLServerMetadataParser().type2Class("money"));
		assertEquals("Long", new SQLServerMetadataParser().type2Class("bigint"));
		assertEquals("Double", new Oracle11gMetadataParser().type2Class("NUMBER"));
		OracleDialect oracle = new OracleDialect();
		assertEquals("jdbc:oracle:thin:@db1:1521:shop", oracle.getJDBCUrl("db1", "shop"));
		// The top-row limit wraps the query as a subquery and keeps rows with ROWNUM <= 1.
		assertEquals("select * from (select id from item where id > 1) where ROWNUM <= 1", oracle.addTopRowCountString("select id from item where id > 1"));
	}

	private static DataObject withId(DataObject item, String id) {
		// Sets the key on a clone rather than on the object passed in.
		DataObject copy = (DataObject) item.clone();
		copy.setValue("item_id", id);
		return copy;
	}
}
