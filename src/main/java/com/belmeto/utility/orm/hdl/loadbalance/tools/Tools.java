/*
 * Two static helpers for replication. The first creates the OPERATION_SQL table in a data source
 * and registers it with that source's container. The second tests whether a database accepts a
 * JDBC connection. Both report failure by returning false instead of throwing.
 */
package com.belmeto.utility.orm.hdl.loadbalance.tools;

import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.dal.dao.db.PostgresqlDialect;
import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.dpl.container.ContainerManager;
import com.belmeto.utility.orm.dpl.container.module.IContainer;
import com.belmeto.utility.orm.hdl.connection.SQLConnection;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * replication helpers: the OPERATION_SQL log table and database liveness.
 */
public class Tools {

	/**
	 * makes sure the OPERATION_SQL table exists in the database of dataId and that its container holds it
	 */
	public static boolean initOperationSQL(String dataId, DatabaseDialect dialect) {
		IConnection connection = null;
		try {
			connection = ConnectionProxy.getInstance().getConnection(dataId);
			// Only the PostgreSQL dialect gets timestamp for the two time columns. Every other
			// dialect gets datetime.
			String dateTime = dialect instanceof PostgresqlDialect ? "timestamp" : "datetime";
			// The cast expects the proxy to return an SQLConnection. Any other type raises an
			// exception, which the catch below turns into false.
			try (Statement st = ((SQLConnection) connection).getConnection().createStatement()) {
				// IF NOT EXISTS makes the call repeatable, so a second run leaves an existing
				// table as it is.
				st.executeUpdate("CREATE TABLE IF NOT EXISTS OPERATION_SQL (id varchar(64) NOT NULL PRIMARY KEY,"
						+ " sqlcommand text, param text, status varchar(2), time " + dateTime + " NULL,"
						+ " isSyncCandidate varchar(2), lastUpdateTime " + dateTime + " NULL)");
			}
			IContainer container = ContainerManager.getInstance().getContainer(dataId);
			// The table is registered only when the container lacks it, so repeated calls do not
			// add it twice.
			if (container.getDataObject("OPERATION_SQL") == null) {
				container.addDataObject("OPERATION_SQL");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The connection is handed back in finally on both the success and failure paths.
			// Errors from that release are ignored so they cannot replace the return value.
			try {
				ConnectionProxy.getInstance().clonseConnection(connection);
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * true when a JDBC connection to that database opens
	 */
	public static boolean checkDBAlive(DatabaseConnectionInfo info) {
		// The brand selects the dialect, which supplies both the driver class and a URL built from
		// the ip and schema.
		DatabaseDialect dialect = DatabaseDialect.getInstance(info.getBrand());
		try {
			Class.forName(dialect.getJDBCDriver());
			Connection conn = DriverManager.getConnection(dialect.getJDBCUrl(info.getIp(), info.getSchema()),
					info.getUsername(), info.getPassword());
			// The connection serves only as a probe and is closed at once.
			conn.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
