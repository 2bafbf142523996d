/*
 * Database flavour of the generic DAO that adds relation handling around the inherited operations.
 * After an insert it fills in a generated key. After an insert or update it writes each related
 * storage table through a one-to-one or one-to-many strategy. After reads it loads joined rows by
 * querying with a clone of the join template that holds the parent's mapped values. The public
 * methods store the interpreter's RelationshipManager in a field that the private helpers read, so
 * a public method must have set it first.
 */
package com.belmeto.utility.orm.dal.dao;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.bean.DatabaseProcedure;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.dal.dao.db.One2ManyStorage;
import com.belmeto.utility.orm.dal.dao.db.One2OneStorage;
import com.belmeto.utility.orm.dal.dao.db.module.IStorage;
import com.belmeto.utility.orm.dal.dao.engine.DatabaseInterpretor;
import com.belmeto.utility.orm.dal.dao.module.IDatabaseDao;
import com.belmeto.utility.orm.dpl.container.DatabaseContainer;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipBean;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DatabaseDao extends GenerateDao implements IDatabaseDao {
	private RelationshipManager relationshipManager = null;
	private DatabaseInterpretor databaseInterpretor = null;
	
	/**
	 * The procedure runs with execute type, so it takes the load balancer's write path rather than
	 * executeQuery; any rows returned are assembled into ret.
	 */
	public void callProcedure(DatabaseProcedure procedure, Vector<DataObject> ret) throws Exception {
		databaseInterpretor = (DatabaseInterpretor) interpretor;
		SQLCommand command = databaseInterpretor.interpret2CallProcedure(procedure);
		queryByCommand(ret, command, new QueryConfig().setExecuteType("execute"), null);
	}
	
	protected void postInsert(DataObject dataObject, QueryResult inserted) throws Exception {
		List<DataColumn> pkList = dataObject.getIdentifyColumn();
		// This acts only for a single-column key whose isAutoIncrement attribute reads as "true".
		// A missing attribute becomes the string "null" and parses as false.
		if (pkList.size() == 1 && Boolean.parseBoolean(String.valueOf(pkList.get(0).getAttribute("isAutoIncrement")))) { 
			// the key the database made for this insert, when the executor handed it back
			if (inserted != null && inserted.getResult().size() != 0) {
				Map<String, String> keys = inserted.getResult().get(0);
				// The entry named after the key column is preferred, else the first value is used;
				// for example, a returned map {KEY=42} with key column id sets id to 42.
				String key = keys.containsKey(pkList.get(0).getName()) ? keys.get(pkList.get(0).getName()) : keys.values().iterator().next();
				dataObject.setValue(pkList.get(0).getName(), key);
				return;
			}
			// When no key was returned, the largest key value in the table is read, using the
			// dialect to limit a descending query to its top row. An empty result makes r.get(0)
			// throw.
			DatabaseDialect dialect = (DatabaseDialect) ((DatabaseContainer)ORMAPI.getContainer(dataObject.getDataId())).getDialect();
			SQLCommand setting = new SQLCommand(dialect.addTopRowCountString("select " + pkList.get(0).getName() + " from " + dataObject.getName() + " order by " + pkList.get(0).getName() + " desc"));
			Vector<DataObject> r = new Vector<DataObject>();
			queryByCommand(r, setting, null, null);
			dataObject.setValue(pkList.get(0).getName(), r.get(0).getColumnList().get(0).getValue());
		}
	}
	
	public synchronized void insert(DataObject dataObject) throws Exception {
		// The inherited insert does the checks, the command, postInsert and the cache update; the
		// storage tables are written only after that has finished.
		super.insert(dataObject);
	
		// isIntercept is still true here only while another call on this DAO holds the intercept
		// key, such as an insert made by an interceptor during an outer operation; relation
		// storage is then skipped.
		if (!isIntercept()) { // 是否攔截
			databaseInterpretor = (DatabaseInterpretor) interpretor;
			relationshipManager = databaseInterpretor.getRelationshipManager();
			DatabaseDataObject joinTable = (DatabaseDataObject) dataObject;
			Set<String> storageNames = joinTable.getStorageTableNames();
			for (String name : storageNames) {
				// The entry with the object's own table name, compared ignoring case, is skipped
				// so the main table is not written again.
				if (!dataObject.getName().equalsIgnoreCase(name))
					relationStorageProcess(null, joinTable, joinTable.getStorageTable(name), "INSERT"); 
			}
		}
	}
	
	/**
	 * Picks the one-to-many strategy when the manager reports that relation, else one-to-one, and
	 * passes this DAO so the strategy's writes go through it. An action other than INSERT or
	 * UPDATE does nothing.
	 */
	private synchronized void relationStorageProcess(DatabaseDataObject parentTable, DatabaseDataObject main, DatabaseDataObject storageTable, String action) throws Exception { 
		IStorage storage = relationshipManager.isOne2Many(main.getName(), storageTable.getName()) ? new One2ManyStorage() : new One2OneStorage();
		System.out.println("action = " + action);
		if (action.equals("INSERT")) {
			storage.insert(parentTable, main, storageTable, relationshipManager, this);
		} else if (action.equals("UPDATE")) {
			storage.update(parentTable, main, storageTable, relationshipManager, this);
		}
	}
	
	/**
	 * Same flow as insert, with each storage table passed to the strategy's update.
	 */
	public synchronized void update(DataObject dataObject) throws Exception {
		super.update(dataObject);
		if (!isIntercept()) { // 是否攔截
			databaseInterpretor = (DatabaseInterpretor) interpretor;
			relationshipManager = databaseInterpretor.getRelationshipManager();
			DatabaseDataObject joinTable = (DatabaseDataObject) dataObject;
			Set<String> storageNames = joinTable.getStorageTableNames();
			for (String name : storageNames) {
				if (!dataObject.getName().equalsIgnoreCase(name))
					relationStorageProcess(null, joinTable, joinTable.getStorageTable(name), "UPDATE"); 
			}
		}
	}
	
	public boolean querySingle(DataObject dataObject, QueryConfig queryConfig) throws Exception {
		boolean flag = super.querySingle(dataObject, queryConfig);
		// Joins are loaded only when the row was found, from the cache or the database.
		if (flag) {
			databaseInterpretor = (DatabaseInterpretor) interpretor;
			relationshipManager = databaseInterpretor.getRelationshipManager();
			DatabaseDataObject joinTable = (DatabaseDataObject) dataObject;
			Set<DatabaseDataObject> joinTables = joinTable.getJoinTables("NORMAL");
			for (DatabaseDataObject join : joinTables) {
				if (relationshipManager.isOne2Many(joinTable.getName(), join.getName())) {
					Vector<DataObject> joinResult = queryOne2Many(joinTable, join);
					for (int j = 0; j < joinResult.size(); j++) {
						joinTable.addJoinResult(join.getName().toLowerCase(), (DatabaseDataObject) joinResult.get(j));
					}
				} else {
					// A join that is not one-to-many adds results only when it has NORMAL joins of
					// its own. Their one-to-many children are fetched through a clone keyed from
					// the parent and stored on the top-level object under their own lowercase
					// names.
					Set<DatabaseDataObject> secJoinTables = join.getJoinTables("NORMAL");
					if (secJoinTables.size() != 0) {
						DataObject queryBean = insertMappingValue(joinTable, join);
						for (DatabaseDataObject secJoin : secJoinTables) {
							if (relationshipManager.isOne2Many(join.getName(), secJoin.getName())) {
								Vector<DataObject> joinResult = queryOne2Many(queryBean, secJoin);
								for (int j = 0; j < joinResult.size(); j++) {
									joinTable.addJoinResult(secJoin.getName().toLowerCase(), (DatabaseDataObject) joinResult.get(j));
								}
							}
						}
						joinTable.addJoinResult(join.getName().toLowerCase(), join);
					}
				}
			}
		}
		return flag;
	}
	
	public int query(Vector<DataObject> result, DataObject dataObject, QueryConfig queryConfig) throws Exception {
		int count = super.query(result, dataObject, queryConfig);
		
		// Joined rows are loaded only when a config asks for automatic one-to-many checks. The
		// join set comes from the interpreter's current DatabaseDataObject and is the same for
		// every row.
		if (queryConfig != null && queryConfig.isAutoCheckOne2ManyRelation()) {
			databaseInterpretor = (DatabaseInterpretor) interpretor;
			DatabaseDataObject joinTable = databaseInterpretor.getDatabaseDataObject();
			relationshipManager = databaseInterpretor.getRelationshipManager();
			for (int i = 0; i < result.size(); i++) {
				DatabaseDataObject data = (DatabaseDataObject) result.get(i);
				Set<DatabaseDataObject> joinTables = joinTable.getJoinTables("NORMAL");
				for (DatabaseDataObject join : joinTables) {
					if (relationshipManager.isOne2Many(data.getName(), join.getName())) {
						Vector<DataObject> joinResult = queryOne2Many(data, join);
						for (int j = 0; j < joinResult.size(); j++) {
							data.addJoinResult(join.getName().toLowerCase(), (DatabaseDataObject) joinResult.get(j));
						}
					} else {
						Set<DatabaseDataObject> secJoinTables = join.getJoinTables("NORMAL");
						if (secJoinTables.size() != 0) {
							DataObject queryBean = insertMappingValue(data, join);
							for (DatabaseDataObject secJoin : secJoinTables) {
								if (relationshipManager.isOne2Many(join.getName(), secJoin.getName())) {
									Vector<DataObject> joinResult = queryOne2Many(queryBean, secJoin);
									for (int j = 0; j < joinResult.size(); j++) {
										data.addJoinResult(secJoin.getName().toLowerCase(), (DatabaseDataObject) joinResult.get(j));
									}
								}
							}
							// Here the key-filled clone, not the join template, is stored for the
							// one-to-one join.
							data.addJoinResult(join.getName().toLowerCase(), (DatabaseDataObject) queryBean);
						}
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * A null config means the nested query does no count, no decode and no further join loading,
	 * so the lookup stays one level deep; it yields an empty vector when nothing matches.
	 */
	private Vector<DataObject> queryOne2Many(DataObject main, DataObject join) throws Exception {
		Vector<DataObject> joinResult = new Vector<DataObject>();
		DataObject queryBean = insertMappingValue(main, join);
		query(joinResult, queryBean, null);
		return joinResult;
	}
	
	/**
	 * For example, a relation map {id -> order_id} with parent id 7 sets order_id to 7 on the
	 * clone. Without a RelationshipBean the clone is returned unchanged, so the query filters only
	 * on the template's own values.
	 */
	private DataObject insertMappingValue(DataObject main, DataObject join) throws Exception {
		DataObject queryBean = (DataObject) join.clone();
		RelationshipBean rb = relationshipManager.getRelationshipBean(main.getName(), join.getName());
		if (rb != null) {
			Map<String,String> relationMap = rb.getRelationMap();
			Iterator<String> itr = relationMap.keySet().iterator();
			String localField;
			while(itr.hasNext()){
				localField = itr.next();
				queryBean.setValue(relationMap.get(localField), main.getValue(localField));
			}
		}
		return queryBean;
	}
	
}
