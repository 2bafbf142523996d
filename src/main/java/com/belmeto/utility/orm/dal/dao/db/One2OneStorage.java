/*
 * Keeps a single related row in step with a main object. If a related row is found, the non-null
 * values are copied onto it and it is updated. Otherwise the foreign-key values are copied from
 * each main row into storageTable and it is inserted. Either way the row is recorded in main's
 * join results.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class One2OneStorage extends GenericStorage {

	@Override
	public void update(DatabaseDataObject parentTable,
			DatabaseDataObject main, DatabaseDataObject storageTable,
			RelationshipManager rm, IDao dao)throws Exception {
		Map<String, String> relationMap = rm.getRelationMap(main, storageTable);
		if (relationMap == null || relationMap.size() == 0) {
			return;
		}
		
		Vector<DataObject> subJoinResult = getParentAndSubResult(main, storageTable.getName(), rm, dao);
		if (subJoinResult.size() != 0) {
			// Only the first related row is used.
			DataObject t = subJoinResult.get(0);
			List<DataColumn> colList = storageTable.getColumnList();
			for(DataColumn col : colList){
				// Null values are skipped, so fields left unset keep their stored values.
				if (storageTable.getValue(col.getName()) != null) {
					t.setValue(col.getName(),
							storageTable.getValue(col.getName()));
				}
			}
			
			dao.update(t);
			main.addJoinResult(storageTable.getName(), (DatabaseDataObject) t);
		} else {
			Vector<DatabaseDataObject> joinResult = new Vector<DatabaseDataObject>();
			// Without a parent, main is the only source row; otherwise the source rows are the
			// parent's join results under main's name.
			if (parentTable == null) joinResult.add(main); else joinResult = parentTable.getJoinResult(main
					.getName());
			for (DatabaseDataObject mainTable : joinResult) {
				for (String local : relationMap.keySet()) {
					// relationMap maps a column of the main row to the matching column of
					// storageTable.
					storageTable.setValue(relationMap.get(local), mainTable
							.getValue(local));
				}
				// The same storageTable object is reused for each source row, with its key values
				// overwritten before every insert.
				dao.insert(storageTable);
				main.addJoinResult(storageTable.getName(), storageTable);
			}
		}
	}
}
