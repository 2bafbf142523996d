/*
 * Builds a container for a relational source. initContainer creates the dialect class named by the
 * config's "dialect" entry and the metadata parser class that dialect names. It then runs the base
 * parsing and loads every row of table_relationship into the relationship manager.
 * reloadTableRelationship later re-reads only the rows where one table is active or passive. It
 * needs the data id that initContainer sets.
 */
package com.belmeto.utility.orm.dpl.container;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.dal.dao.dialect.module.IDialect;
import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;
import com.belmeto.utility.orm.dpl.container.parser.metadata.module.IMetadataParser;
import com.belmeto.utility.orm.hdl.connection.SQLConnection;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DatabaseContainer extends GenerateContainer {
	private RelationshipManager relationshipManager=new RelationshipManager();
	private DatabaseDialect dialect=null;
	private IMetadataParser metadataParser = null;
	
	public void reloadTableRelationship(String tableName)throws Exception{
		// getDataId is set by the base initContainer, so this only works after initContainer has
		// run.
		IConnection connection=ConnectionProxy.getInstance().getConnection(this.getDataId());
		Connection conn=null;
		try{
			// The cast requires the proxy's connection for this data id to be an SQLConnection.
			conn= ((SQLConnection)connection).getConnection();
			PreparedStatement ps=conn.prepareStatement("SELECT active_table,passive_table,relationship FROM table_relationship where active_table = ? or passive_table = ?");
			ps.setString(1, tableName);
			ps.setString(2, tableName);
			ResultSet rs=ps.executeQuery();
			while (rs.next()) {
				String activeTable=rs.getString("active_table");
				String passiveTable=rs.getString("passive_table");
				String xml=rs.getString("relationship");
				// Each matching row is passed on, whether the table appears as active_table or
				// passive_table.
				relationshipManager.addTableAndTableRelation(activeTable, passiveTable, xml);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The connection goes back to the proxy, which closes it unless this thread has pinned
			// it.
			ConnectionProxy.getInstance().clonseConnection(connection);
		}
	}
	
	public void initContainer(DataConfig config) throws Exception {
		System.out.println("DatabaseContainer initContainer");
		IConnection connection=ConnectionProxy.getInstance().getConnection(config.getId());
		Connection conn=null;
		// Reflection needs a public no-argument constructor, and the class must be a
		// DatabaseDialect or the cast throws.
		dialect = (DatabaseDialect) Class.forName(config.getConnectionInfo("dialect")).newInstance();
		metadataParser = (IMetadataParser) Class.forName(dialect.getMetadataParser()).newInstance();
		// The base step sets the data id and type and parses the data objects before relationships
		// are read.
		super.initContainer(config);
		try{
			conn= ((SQLConnection)connection).getConnection();
			PreparedStatement ps=conn.prepareStatement("SELECT active_table,passive_table,relationship FROM table_relationship");
			ResultSet rs=ps.executeQuery();
			while (rs.next()) {
				String activeTable=rs.getString("active_table");
				String passiveTable=rs.getString("passive_table");
				String xml=rs.getString("relationship");
				relationshipManager.addTableAndTableRelation(activeTable, passiveTable, xml);
			}
		} catch (Exception e) {
			// relationship table is optional
			return;
		} finally {
			ConnectionProxy.getInstance().clonseConnection(connection);
		}
	}
	

	public RelationshipManager getRelationshipManager() {
		return relationshipManager;
	}

	public IDialect getDialect() {
		return dialect;
	}

	public IMetadataParser getMetadataParser() {
		return metadataParser;
	}

}
