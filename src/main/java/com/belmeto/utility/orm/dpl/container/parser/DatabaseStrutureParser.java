/*
 * Builds DataObject descriptions of database tables from JDBC metadata. Each parser overload casts
 * the connection to SQLConnection and finds the DatabaseContainer registered in ContainerManager
 * under the connection's data id. From that container it takes the dialect-specific
 * IMetadataParser. For each table it reads primary keys first, then the columns, storing type,
 * class name, auto-increment, nullability and size as column attributes. The first overload covers
 * every table the metadata parser lists; the second describes one named table. The JDBC connection
 * is closed in finally on both success and failure.
 */
package com.belmeto.utility.orm.dpl.container.parser;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dpl.container.ContainerManager;
import com.belmeto.utility.orm.dpl.container.DatabaseContainer;
import com.belmeto.utility.orm.dpl.container.parser.metadata.module.IMetadataParser;
import com.belmeto.utility.orm.dpl.container.parser.module.IDataStrutureParser;
import com.belmeto.utility.orm.hdl.connection.SQLConnection;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseStrutureParser implements IDataStrutureParser {

	@Override
	public Map<String, DataObject> parser(IConnection connection, DataConfig dataConfig) throws Exception {
		// The connection must be a SQLConnection, and the container under its data id a
		// DatabaseContainer, or the casts throw ClassCastException.
		SQLConnection sqlConnection = (SQLConnection) connection;
		Connection conn = null;
		Map<String, DataObject> map = new LinkedHashMap<String, DataObject>();
		try {
			conn = sqlConnection.getConnection();
			// The dialect comes from the registered container, so the container for this data id
			// must already be in ContainerManager before parsing.
			IMetadataParser metadataParser = ((DatabaseContainer) ContainerManager.getInstance().getContainer(
					connection.getDataId())).getMetadataParser();
			System.out.println("Get database metadata");
			DatabaseMetaData metadata = conn.getMetaData();

			System.out.println("Start getDatabaseTables");

			ResultSet rs = metadataParser.getDatabaseTables(metadata, conn);

			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				System.out.println("tableName = " + tableName);
				DatabaseDataObject dataObject = new DatabaseDataObject();
				dataObject.setName(tableName);

				List<String> pkList = new ArrayList<String>();
				// Keys are collected before columns because setIdentify below tests each column
				// name against pkList, using an exact, case-sensitive string match.
				ResultSet pk = metadataParser.getTablePrimarykey(metadata, tableName);
				while (pk.next()) {
					pkList.add(metadataParser.getColumnName(pk));
				}
				pk.close();

				ResultSet columnResult = metadataParser.getTableColumns(metadata, tableName);

				while (columnResult.next()) {
					String columnName = metadataParser.getColumnName(columnResult);
					String columnType = metadataParser.getColumnType(columnResult);
					// The database type name is kept as "type", and its mapped simple class name,
					// such as "Integer" for "int", as "columnTypeClass".
					String columnTypeClassSimpleName = metadataParser.type2Class(columnType);
					boolean isAutoIncrement = metadataParser.isColumnAutoIncrement(columnResult);
					boolean isAllowNull = metadataParser.isAllowNull(columnResult);
					Integer maxSize = metadataParser.getColumnMaxSize(columnResult);
					DataColumn col = new DataColumn();
					col.setName(columnName);
					col.setIdentify(pkList.contains(columnName));
					col.addAttribute("columnTypeClass", columnTypeClassSimpleName);
					col.addAttribute("type", columnType);
					col.addAttribute("isAutoIncrement", isAutoIncrement);
					col.addAttribute("isAllowNull", isAllowNull);
					col.addAttribute("size", maxSize);

					dataObject.addColumn(col);
				}
				columnResult.close();
				// Keys are lowercased, and LinkedHashMap keeps the metadata order; two tables
				// whose names differ only in case end up under one key, and the later one wins.
				map.put(tableName.toLowerCase(), dataObject);
			}
			rs.close();

		} catch (Exception e) {
			// The exception is printed and rethrown unchanged; finally still closes the
			// connection, and any error from close is ignored.
			e.printStackTrace();
			throw e;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}

		return map;
	}

	@Override
	public DataObject parser(IConnection connection, String name) throws Exception {
		SQLConnection sqlConnection = (SQLConnection) connection;
		Connection conn = null;

		DatabaseDataObject dataObject = new DatabaseDataObject();
		try {
			conn = sqlConnection.getConnection();
			IMetadataParser metadataParser = ((DatabaseContainer) ContainerManager.getInstance().getContainer(
					connection.getDataId())).getMetadataParser();
			DatabaseMetaData metadata = conn.getMetaData();

			// The name is passed as given to the key and column lookups; if they return no rows,
			// the result is a DatabaseDataObject with this name and no columns.
			dataObject.setName(name);

			List<String> pkList = new ArrayList<String>();
			ResultSet pk = metadataParser.getTablePrimarykey(metadata, name);
			while (pk.next()) {
				pkList.add(metadataParser.getColumnName(pk));
			}

			ResultSet columnResult = metadataParser.getTableColumns(metadata, name);

			while (columnResult.next()) {
				String columnName = metadataParser.getColumnName(columnResult);
				String columnType = metadataParser.getColumnType(columnResult);
				String columnTypeClassSimpleName = metadataParser.type2Class(columnType);
				boolean isAutoIncrement = metadataParser.isColumnAutoIncrement(columnResult);
				boolean isAllowNull = metadataParser.isAllowNull(columnResult);
				Integer maxSize = metadataParser.getColumnMaxSize(columnResult);
				DataColumn col = new DataColumn();
				col.setName(columnName);
				col.setIdentify(pkList.contains(columnName));
				col.addAttribute("columnTypeClass", columnTypeClassSimpleName);
				col.addAttribute("type", columnType);
				col.addAttribute("isAutoIncrement", isAutoIncrement);
				col.addAttribute("isAllowNull", isAllowNull);
				col.addAttribute("size", maxSize);

				dataObject.addColumn(col);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}

		return dataObject;
	}

}
