/*
 * Keeps one-to-many child rows in step with a main object. An update deletes every existing
 * related row and then inserts the current ones. The delete walks down through nested storage
 * tables first, so the deepest rows are removed before the rows they belong to.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class One2ManyStorage  extends GenericStorage{

	@Override
	public void update(DatabaseDataObject parentTable,
			DatabaseDataObject main, DatabaseDataObject storageTable,
			RelationshipManager rm, IDao dao)throws Exception{
		// Deleting first keeps the freshly inserted rows from being removed.
		delete(main, storageTable, rm, dao);
		insert(parentTable, main, storageTable, rm, dao);
	}
	

	
	public void delete(DatabaseDataObject main,
			DatabaseDataObject storageTable,RelationshipManager rm, IDao dao)throws Exception{
		Map<String, String> relationMap = rm.getRelationMap(main, storageTable);
		// Without a relation mapping nothing is deleted.
		if (relationMap == null || relationMap.size() == 0) {
			return;
		}
		
		Vector<DataObject> subJoinResult = getParentAndSubResult(main,
				storageTable.getName(), rm, dao);

		for (int i = 0; i < subJoinResult.size(); i++) {
			DatabaseDataObject  subTable = (DatabaseDataObject)subJoinResult.get(i);
			
			Set<String> storageNames = storageTable.getStorageTableNames();
			// Nested storage tables are taken from storageTable, not from the loaded row.
			for (String name : storageNames) {
				delete(subTable, storageTable.getStorageTable(name), rm, dao);
			}
			
			dao.delete(subTable);
		}
	}
	
}
