package com.belmeto.utility.orm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Test helper: creates and drops the test databases on the machine's MariaDB.
 */
public class MariaDB {

	/**
	 * Opens a new connection for each call and closes it in finally. allowMultiQueries lets one
	 * string hold several statements.
	 */
	public static void execute(String database, String... sqls) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database + "?useSSL=false&allowMultiQueries=true", "root", "");
		try {
			Statement st = conn.createStatement();
			for (String sql : sqls) {
				st.execute(sql);
			}
		} finally {
			conn.close();
		}
	}

	/** drops and creates the database, then runs the statements in it */
	public static void recreate(String database, String... sqls) throws Exception {
		// An empty database name connects with no default schema, so DROP and CREATE work even
		// when the target database does not exist yet.
		execute("", "DROP DATABASE IF EXISTS " + database, "CREATE DATABASE " + database + " CHARACTER SET utf8");
		execute(database, sqls);
	}

	/** the first column of the first row the query gives, or null */
	public static String value(String database, String sql) throws Exception {
		// Only the first row is read. An empty result gives null rather than an exception.
		Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database + "?useSSL=false", "root", "");
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	public static void drop(String database) throws Exception {
		execute("", "DROP DATABASE IF EXISTS " + database);
	}
}
