package com.belmeto.utility.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dal.dao.order.Order;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PostgresJobsTest {
	static final String DB = "postgres";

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
		execute("postgres", "DROP DATABASE IF EXISTS orm_pg", "CREATE DATABASE orm_pg");
		execute("orm_pg", "CREATE TABLE member (member_id SERIAL PRIMARY KEY, name VARCHAR(50) NOT NULL, age INTEGER, joined TIMESTAMP NULL)");
		ORMAPI.openORM(new File(PostgresJobsTest.class.getResource("/pg-config").toURI()));
	}

	@AfterClass
	public static void close() throws Exception {
		ORMAPI.closeORM();
		execute("postgres", "DROP DATABASE IF EXISTS orm_pg");
	}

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
		assertEquals("Integer", table.getColumn("age").getAttribute("columnTypeClass"));
		assertEquals("DateTime", table.getColumn("joined").getAttribute("columnTypeClass"));
		assertEquals(Boolean.TRUE, table.getColumn("member_id").getAttribute("isAutoIncrement"));

		IDao dao = ORMAPI.createDao(DB);
		DataObject ann = member("Ann", "30", "2024-01-02 03:04:05");
		dao.insert(ann);
		assertNotNull(ann.getValue("member_id"));
		ORMAPI.createDao(DB).insert(member("Bob", "40", "2024-03-01 00:00:00"));
		ORMAPI.createDao(DB).insert(member("Cid", "50", null));

		ann.setValue("age", "31");
		ORMAPI.createDao(DB).update(ann);
		DataObject found = ORMAPI.getDataObject(DB, "member");
		found.setValue("member_id", ann.getValue("member_id"));
		assertTrue(ORMAPI.createDao(DB).querySingle(found, null));
		assertEquals("31", found.getValue("age"));
		assertEquals("2024-01-02 03:04:05", found.getValue("joined"));

		QueryConfig config = new QueryConfig().addMode("age", "35", "GT");
		config.getOrderList().add(Order.desc("age"));
		Vector<DataObject> older = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(older, ORMAPI.getDataObject(DB, "member"), config);
		assertEquals(2, older.size());
		assertEquals("Cid", older.get(0).getValue("name"));
		Vector<DataObject> recent = new Vector<DataObject>();
		ORMAPI.createDao(DB).query(recent, ORMAPI.getDataObject(DB, "member"), new QueryConfig().addMode("joined", "2024-02-01", "DATEGE"));
		assertEquals("Bob", recent.get(0).getValue("name"));

		ORMAPI.createDao(DB).delete(found);
		DataObject gone = ORMAPI.getDataObject(DB, "member");
		gone.setValue("member_id", ann.getValue("member_id"));
		assertFalse(ORMAPI.createDao(DB).querySingle(gone, null));
	}
}
