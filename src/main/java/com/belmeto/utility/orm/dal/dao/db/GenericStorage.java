/*
 * Writes child rows tied to a main row through a relationship map and reads them back. insert
 * copies key values from each main row into the storage object, then clones it once per entry of
 * its array columns, inserts each clone through the DAO and records it as a join result on the
 * main row. getParentAndSubResult runs the lookup the other way: it fills a query object for the
 * sub table from the main row's values and collects the matches.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dal.dao.db.module.IStorage;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipBean;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class GenericStorage implements IStorage {
	@Override
	public void insert(DatabaseDataObject parentTable,
			DatabaseDataObject main, DatabaseDataObject storageTable,
			RelationshipManager rm, IDao dao) throws Exception {
		Map<String, String> relationMap = rm.getRelationMap(main, storageTable);
		if (relationMap == null || relationMap.size() == 0)
			return;
		Vector<DatabaseDataObject> mainJoinResult = new Vector<DatabaseDataObject>();

		mainJoinResult.add(main);
		if (parentTable != null) {
			// With a parent, the rows processed are the parent's join results for main's table,
			// not main itself.
			mainJoinResult = parentTable.getJoinResult(main.getName());
		}
		for (DatabaseDataObject mainTable : mainJoinResult) {
			// Keys are main's columns and values are storage columns; the same storageTable is
			// overwritten for each main row before cloning.
			for (String local : relationMap.keySet()) {
				storageTable.setValue(relationMap.get(local),
						mainTable.getValue(local));
			}

			Set<String> arrayColNames = storageTable.getArrayColName();

			int totalRecord = storageTable.getManyCount();

			// E.g. a many-count of 3 gives three clones, each taking element i of every array
			// column, and three inserts.
			for (int i = 0; i < totalRecord; i++) {
				DatabaseDataObject insertTable = (DatabaseDataObject) storageTable
						.clone();

				for (String colName : arrayColNames) {
					insertTable.setValue(colName,
							storageTable.getArrayValue(colName).get(i));
				}

				dao.insert(insertTable);

				mainTable.addJoinResult(storageTable.getName(),
						insertTable);
			}
		}
	}

	protected Vector<DataObject> getParentAndSubResult(
			DatabaseDataObject main, String subTableName, RelationshipManager rm,
			IDao dao) throws Exception {
		Vector<DataObject> ret = new Vector<DataObject>();
		RelationshipBean rb = rm.getRelationshipBean(subTableName, main.getName());
		Map<String, String> relationMap = rb.getRelationMap();
		DatabaseDataObject query = (DatabaseDataObject) ORMAPI.getDataObject(main.getDataId(),
				subTableName);

		// Here keys are sub-table columns, filled from the main columns named by the values.
		for (String local : relationMap.keySet()) {
			query.setValue(local, main.getValue(relationMap.get(local)));
		}
		dao.query(ret, query, null);
		return ret;
	}
}
