/*
 * Keeps a registry of how database tables relate and answers join and path queries over it.
 * addTableAndTableRelation parses an XML relation description and fills three shared structures: a
 * relationship type for each ordered pair of tables, per-table lists of ActiveKey and PassiveKey
 * field mappings, and an integer id per table with directed edges in both directions. The key
 * lists drive join clauses, RelationshipBean building, the depth-first relationship tree and the
 * recursive path enumeration in getTablesPath and search. The id graph feeds the breadth-first
 * search in getMatchTableRelationPath. Key and type lookups ignore case, so tables must be
 * registered before queries return anything.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

import com.belmeto.utility.orm.algorithms.BreadthFirstDirectedPaths;
import com.belmeto.utility.orm.algorithms.Digraph;
import com.belmeto.utility.orm.algorithms.StdOut;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dal.dao.db.JoinBean;
import com.belmeto.utility.orm.dpl.container.db.relationship.path.PathMatcher;
import com.belmeto.utility.orm.dpl.container.db.relationship.path.PathRecorder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RelationshipManager implements Serializable {
//	B table key map (B table is others)
	private Map<String,List<ActiveKey>> activeMap = new HashMap<String,List<ActiveKey>>();
//	A table key map (A table is main)
	private Map<String,List<PassiveKey>> passiveMap = new HashMap<String,List<PassiveKey>>();	
// relation type among tables
	private MultiKeyMap tableRelationshipMap = new MultiKeyMap();

	/**
	 * Next id to hand out; ids are dense from 0, so this also equals the number of tables given an
	 * id.
	 */
	private int currentNickId = 0;
	/**
	 * Keyed by the table name exactly as passed in, not lowercased, so later lookups must compare
	 * ignoring case themselves.
	 */
	private final Map<String,Integer> tableName2NickIdMap = new HashMap<String,Integer>();
	private final Map<Integer,String> nickId2TableNameMap = new HashMap<Integer,String>();
	/**
	 * Directed edges between nick ids; each registered relation adds two entries, one per
	 * direction, so the graph can be walked from either table.
	 */
	private final List<Integer[]> relationDataList = new ArrayList<Integer[]>();	
	
	
	/**
	 * Undoes a relation: drops the type in both directions, the active keys of activeTable that
	 * point at passiveTable, and the passive keys of passiveTable that point back. Nick ids and
	 * relationDataList entries stay, so getMatchTableRelationPath still sees the link.
	 */
	public void clearRelationship(String activeTable,String passiveTable){
		tableRelationshipMap.remove(activeTable.toLowerCase(),passiveTable.toLowerCase());
		tableRelationshipMap.remove(passiveTable.toLowerCase(),activeTable.toLowerCase());
		
		Set<Object> removeObjectSet = new LinkedHashSet<Object>();
		
		List<ActiveKey> s= this.getActiveKeys(activeTable);
		// A table with no keys yields null; an empty list lets the loops below run without a
		// special case.
		if (s == null) {
			s = new ArrayList<ActiveKey>();
		}
		for (ActiveKey activeKey : s) {
			if(activeKey.getActiveTableName().equalsIgnoreCase(passiveTable)){
				removeObjectSet.add(activeKey);
			}
		}
		
		// Removal happens after the scan because removing from the list inside its own for-each
		// loop would throw ConcurrentModificationException.
		for (Object obj : removeObjectSet) {
			s.remove(obj);
		}
		
		removeObjectSet.clear();
		
		List<PassiveKey> pk= this.getPassiveKeys(passiveTable);
		if (pk == null) {
			pk = new ArrayList<PassiveKey>();
		}
		for (PassiveKey passiveKey : pk) {
			if(passiveKey.getPassiveTableName().equalsIgnoreCase(activeTable)){
				removeObjectSet.add(passiveKey);
			}
		}
		
		for (Object obj : removeObjectSet) {
			pk.remove(obj);
		}		
	}		
	
	/**
	 * Assigns the next free id and records it in both lookup maps so ids and names can be
	 * translated either way.
	 */
	private int createNickId(String tableName){
		nickId2TableNameMap.put(currentNickId, tableName);
		tableName2NickIdMap.put(tableName, currentNickId);
		int ret = currentNickId;
		
		currentNickId++;
		
		return ret;
	}
	
	/**
	 * Expects XML with a root holding a type element and mappings/mapping elements carrying local
	 * and target attributes. The type is stored for activeTable to passiveTable and its reverse
	 * for the opposite order; each mapping adds one ActiveKey under activeTable and one PassiveKey
	 * under passiveTable, built from the same two attributes in opposite order.
	 */
	public void addTableAndTableRelation(String activeTable,String passiveTable, String relationXML) throws Exception {
		Document doc = DocumentHelper.parseText(relationXML);
		RelationshipType type = RelationshipType.getType(doc.getRootElement().element("type").getText());
		System.out.println(activeTable+" \ufffdP "+passiveTable+" \ufffd\u0625\ufffd\ufffd\ufffd\ufffds=>"+type.toString());
		addRelationship(activeTable,passiveTable,type);
		addRelationship(passiveTable,activeTable,type.reverse());
		
		// Reuses an existing id, so registering a second relation for the same table keeps one
		// graph vertex per table name.
		int activeTableNickId = tableName2NickIdMap.get(activeTable)==null ? createNickId(activeTable) : tableName2NickIdMap.get(activeTable);
		int passiveTableNickId = tableName2NickIdMap.get(passiveTable)==null ? createNickId(passiveTable) : tableName2NickIdMap.get(passiveTable);
		relationDataList.add(new Integer[]{activeTableNickId,passiveTableNickId});	
		relationDataList.add(new Integer[]{passiveTableNickId,activeTableNickId});	
		
		List<Element> mappingList = doc.getRootElement().element("mappings").elements("mapping");
		for (Element mapping : mappingList) {
			ActiveKey activeKey = new ActiveKey(passiveTable,mapping.attribute("target").getText(),mapping.attribute("local").getText());
			this.addActiveKey(activeTable.toLowerCase(), activeKey);
			
			PassiveKey passiveKey = new PassiveKey(activeTable,mapping.attribute("local").getText(),mapping.attribute("target").getText());
			this.addPassiveKey(passiveTable.toLowerCase(), passiveKey);
		}
	}	
	
	public void addRelationship(String local,String target,RelationshipType type) {
		// A later call for the same ordered pair replaces the earlier type.
		tableRelationshipMap.put(local.toLowerCase(), target.toLowerCase(), type);
	}	
	
	/**
	 * Returns null when the pair was never registered; the order of the arguments matters, since
	 * each direction holds its own type.
	 */
	public RelationshipType getRelationshipType(String local,String target) {
		MultiKey key = new MultiKey(local.toLowerCase(), target.toLowerCase());
		Object obj = tableRelationshipMap.get(key);
		
		if(obj==null){
			return null;
		}else{
			return (RelationshipType)obj;
		}
		
	}	
	
	/**
	 * False also when no type is registered, because instanceof is false for null.
	 */
	public boolean isOne2Many(String local,String target) {
		RelationshipType type = this.getRelationshipType(local,target);
		return type instanceof One2Many;
	}
	
	/**
	 * The list is created on first use and stored back, so keys for one table accumulate in
	 * registration order.
	 */
	public void addActiveKey(String tableName, ActiveKey key) {
		tableName=tableName.toLowerCase();
		List<ActiveKey> lists = activeMap.get(tableName);
		if (lists == null) {
			lists = new ArrayList();
		}
		lists.add(key);
		activeMap.put(tableName, lists);
	}

	public void addPassiveKey(String tableName, PassiveKey key) {
		tableName=tableName.toLowerCase();
		List<PassiveKey> list = passiveMap.get(tableName);
		if (list == null) {
			list = new ArrayList();
		}
		list.add(key);
		passiveMap.put(tableName, list);
	}
	
	public List<ActiveKey> getActiveKeys(String tableName) {
		tableName=tableName.toLowerCase();		
		return activeMap.get(tableName);
	}
	
	public List<PassiveKey> getPassiveKeys(String tableName) {
		tableName=tableName.toLowerCase();
		return passiveMap.get(tableName);
	}
	
	/**
	 * Returns the distinct tables named by this table's active keys, in their stored case; an
	 * empty set rather than null when there are none.
	 */
	public Set<String> getActiveKeyTables(String tableName){
		tableName=tableName.toLowerCase();
		List<ActiveKey> activeKeyLists = activeMap.get(tableName);
		Set<String> ret = new HashSet();
		if(activeKeyLists!=null){
			for(ActiveKey activeKey : activeKeyLists){
				if(!ret.contains(activeKey.getActiveTableName())){
					ret.add(activeKey.getActiveTableName());
				}
			}
		}
		return ret;
	}
	
	public Set<String> getPassiveKeyTables(String tableName){
		tableName=tableName.toLowerCase();
		List<PassiveKey> passiveKeyList = passiveMap.get(tableName);
		Set<String> ret = new HashSet();
		if(passiveKeyList!=null){
			for(PassiveKey passiveKey : passiveKeyList){
				if(!ret.contains(passiveKey.getPassiveTableName())){
					ret.add(passiveKey.getPassiveTableName());
				}
			}
		}
		return ret;
	}
	
	public boolean isActiveRelationship(String mainTable,String otherTable) {
		
		 return getActiveKeyByRelationship(mainTable,otherTable) != null;
	}
	
	public boolean isPassiveRelationship(String mainTable,String otherTable) {
		return getPassiveKeyByRelationship(mainTable, otherTable)!=null;
	}
	
	/**
	 * Returns null only when mainTable has no active keys at all; otherwise a list, possibly
	 * empty, of keys whose table matches otherTable ignoring case.
	 */
	public List<ActiveKey> getActiveKeyByRelationship(String mainTable,String otherTable) {
		mainTable=mainTable.toLowerCase();
		otherTable=otherTable.toLowerCase();
		
		if(activeMap.get(mainTable)!=null){
			List<ActiveKey> rets = new ArrayList<ActiveKey>();
			List<ActiveKey> alls = activeMap.get(mainTable);
			for(ActiveKey activeKey : alls){
				if(activeKey.getActiveTableName().toLowerCase().equals(otherTable.toLowerCase())){
					rets.add(activeKey);
				}
			}
			return rets;				
		}else{
			return null;
		}
	}
	
	public List<PassiveKey> getPassiveKeyByRelationship(String mainTable,String otherTable) {
		mainTable=mainTable.toLowerCase();		
		otherTable=otherTable.toLowerCase();
		
		if(passiveMap.get(mainTable)!=null){
			
			List<PassiveKey> ret = new ArrayList<PassiveKey>();
			List<PassiveKey> all = passiveMap.get(mainTable);
			for(PassiveKey passiveKey : all){
				if(passiveKey.getPassiveTableName().toLowerCase().equals(otherTable.toLowerCase())){
					ret.add(passiveKey);					
				}				
			}
						
			return ret;			
		}else{
			return null;
		}		
	}

	/**
	 * Builds one " and" clause per key from both key lists. Example: an active key with local
	 * field cust_id pointing at customer.id, called with main table orders, gives " and
	 * orders.cust_id = customer.id". Returns null instead of an empty string when no key matches.
	 */
	public String toRelationshipSQLString(String mainTableName,String relationshipTableName) {
		StringBuffer sb = new StringBuffer();
		List<ActiveKey> activeKeys = this.getActiveKeyByRelationship(mainTableName, relationshipTableName);
		if(activeKeys!=null){
			for (ActiveKey activeKey : activeKeys) {
				sb.append(" and "+mainTableName+"."+activeKey.getLocalFieldName()+" = "+activeKey.getActiveTableName()+"."+activeKey.getActiveFieldName());
			}
		}
		
		List<PassiveKey> passiveKeys = this.getPassiveKeyByRelationship(mainTableName, relationshipTableName);
		if(passiveKeys!=null){
			for (PassiveKey passiveKey : passiveKeys) {
				sb.append(" and "+mainTableName+"."+passiveKey.getLocalFieldName()+" = "+passiveKey.getPassiveTableName()+"."+passiveKey.getPassiveFieldName());
			}
		}
		
		
		return sb.toString().equals("") ? null : sb.toString();
	}
	
	/**
	 * Collects local-to-remote field pairs from both key lists into a fresh bean; with no matching
	 * keys the bean simply has no relations.
	 */
	public RelationshipBean getRelationshipBean(String mainTableName,String relationshipTableName) {
		RelationshipBean bean = new RelationshipBean();
		
		List<ActiveKey> activeKeys = this.getActiveKeyByRelationship(mainTableName, relationshipTableName);
		if(activeKeys!=null){
			for (ActiveKey activeKey : activeKeys) {
				bean.addRelation(activeKey.getLocalFieldName(),activeKey.getActiveFieldName());
			}
		}
		
		List<PassiveKey> passiveKeys = this.getPassiveKeyByRelationship(mainTableName, relationshipTableName);
		if(passiveKeys!=null){
			for (PassiveKey passiveKey : passiveKeys) {
				bean.addRelation(passiveKey.getLocalFieldName(),passiveKey.getPassiveFieldName());
			}
		}
		
		
		return bean;
	}
	
	/**
	 * Builds a tree rooted at the lowercased table holding every table reachable through passive
	 * or active keys.
	 */
	public NoRepeatTree getFullTableRelationship(String tableName) {
		tableName = tableName.toLowerCase();
		NoRepeatTree ret = new NoRepeatTree(tableName);
		searchRelationship(tableName,ret);
		return ret;
	}
	
	/**
	 * Depth-first: passive links are expanded before active ones, self-links are skipped, and a
	 * table already in the tree is not added again, so each table appears once and cycles end.
	 */
	private void searchRelationship(String tableName,NoRepeatTree ret){			
		List<PassiveKey> passiveList = this.getPassiveKeys(tableName);
		if(passiveList!=null){
			Set<String> childSet = new LinkedHashSet<String>();
			for (PassiveKey passiveKey : passiveList) {
				String target = passiveKey.getPassiveTableName();
				target = target.toLowerCase();
				if(!tableName.equals(target)){
					if(!ret.contains(target)){
						ret.addChild(tableName, target);
						childSet.add(target);
					}					
				}							
			}
			
			for (String child : childSet) {
				searchRelationship(child,ret);
			}
		}
		
		
		List<ActiveKey> activeList = this.getActiveKeys(tableName);
		if(activeList!=null){
			Set<String> childSet = new LinkedHashSet<String>();
			for (ActiveKey activeKey : activeList) {
				String target = activeKey.getActiveTableName();
				target = target.toLowerCase();
				if(!tableName.equals(target)){
					if(!ret.contains(target)){
						ret.addChild(tableName, target);
						childSet.add(target);
					}					
				}							
			}
			
			for (String child : childSet) {
				searchRelationship(child,ret);
			}
		}		
	}	
	
	
	
	
	/**
	 * Runs a breadth-first search from the first requested table over the id graph and keeps the
	 * shortest path, among all reachable tables, whose tables include every requested name. On
	 * equal lengths the first vertex found wins because only a strictly shorter distance replaces
	 * it. Returns an empty list when the first table was never registered or no path covers all
	 * names; an empty array throws on tableNames[0].
	 */
	public List<PathRecorder> getMatchTableRelationPath(String[] tableNames) throws Exception{
		List<PathRecorder> finalRecord = new ArrayList<PathRecorder>();
		
		Digraph G = new Digraph(currentNickId+1,this.relationDataList);
		
		String firstTable = tableNames[0];
		
		Integer nickId = null;
		// Matching ignores case because tableName2NickIdMap keeps names as registered.
		for (String registered : tableName2NickIdMap.keySet()) {
			if (registered.equalsIgnoreCase(firstTable)) {
				nickId = tableName2NickIdMap.get(registered);
			}
		}
		if (nickId == null) {
			return finalRecord;
		}
        
		
        int s = nickId;
        BreadthFirstDirectedPaths bfs = new BreadthFirstDirectedPaths(G, s);
        
        PathRecorder pathRecorder = new PathRecorder(firstTable);
        
        int shortDistance = -1;
        
        Set<String> temp = new LinkedHashSet<String>();
        // print shortest path
        for (int v = 0; v < G.V(); v++) {
            if (bfs.hasPathTo(v)) {
            	int distance = bfs.distTo(v);
            	if(StringUtils.isNumeric(String.valueOf(distance))){
            		
            		Set<String> tmpSet = new LinkedHashSet<String>();
            		
	            	StdOut.printf("%d to %d (%d):  ", s, v, distance);
	                for (int x : bfs.pathTo(v)) {
	                    if (x == s) {
	                    	tmpSet.add(nickId2TableNameMap.get(x));	                        
	                    	StdOut.print(x); 
	                    }
	                    else {
	                    	tmpSet.add(nickId2TableNameMap.get(x));
	                    	StdOut.print("->" +x); 
	                    }
	                }
	                
	                boolean isAllFind = true;	                
	                
	                // A path qualifies only if each requested table matches some table on it,
	                // ignoring case.
	                for(String table : tableNames){
						boolean isOnPath = false;
						for (String onPath : tmpSet) {
							isOnPath = isOnPath || onPath.equalsIgnoreCase(table);
						}
						if(!isOnPath){
							isAllFind = false;
							break;
						}
	                }		                
	                
	                
	                if(isAllFind){						
						if(shortDistance==-1){
		                	shortDistance = distance;
		                	temp = tmpSet;
		                }else{
		                	if(distance<shortDistance){
		                		shortDistance = distance;
			                	temp = tmpSet;
		                	}
		                }						
					}	                
	                
	                

            	}
            	
            	StdOut.println();
            }
            else {
                StdOut.printf("%d to %d (-):  not connected\n", s, v);
            }

        }
		
        // The collected table order is reversed before being added to the recorder.
        if(temp.size()!=0){
        	Object[] array = temp.toArray();
        	CollectionUtils.reverseArray(array);
        	
        	for(Object table : array){
        		pathRecorder.addPath(String.valueOf(table));
        	}
        	
        	finalRecord.add(pathRecorder);
        }		
		
		return finalRecord;
	}

	/**
	 * Chooses the matching recorder with the fewest path entries, keeping the first on ties, then
	 * cuts its path after the last entry naming a requested table. Example: path [a, b, c, d] with
	 * requested {a, c} gives lastIndex 2 and keeps [a, b, c]. The chosen recorder is changed in
	 * place; null is returned when none match.
	 */
	private PathRecorder getFullMatchPathRecorder(List<PathRecorder> recordList,String[] tableNames){
		PathRecorder finalRecord = null;
		PathMatcher matcher = new PathMatcher();
		System.out.println("---2-1--");
		System.out.println(recordList.size());
		for(PathRecorder recorder :recordList){
			if(matcher.isMatch(recorder, tableNames)){
				if(finalRecord==null){
					finalRecord = recorder;
				}else{
					if(finalRecord.getPathSize()>recorder.getPathSize()){
						finalRecord = recorder;
					}					
				}
			}
		}
		
		if(finalRecord!=null){
			System.out.println("---2-1-3--");
			int lastIndex = -1;
			List<String> pathList = finalRecord.getPathList();
			for(int i=0;i<pathList.size();i++){
				String p = pathList.get(i);
				for(String t : tableNames){
					if(p.equalsIgnoreCase(t)){
						lastIndex = i;
					}
				}
			}
			
			List<String> newList = new ArrayList<String>();
			for(int i=0;i<=lastIndex;i++){
				newList.add(pathList.get(i));
			}
			
			finalRecord.setPathList(newList);
			System.out.println("---2-1-4--");
		}
		
		return finalRecord;
	}
	

	
	/**
	 * Static, so it counts search calls across every instance, not per manager.
	 */
	private static int searchCount = 0;
	
	
	/**
	 * For each name, starts a path holding that name and explores passive-linked tables, then
	 * active-linked ones, giving every branch its own clone of the prototype so branches never
	 * share path state. When a direction has no linked tables the bare recorder is added; a table
	 * with neither adds the same recorder twice.
	 */
	public List<PathRecorder> getTablesPath(String[] tableNames) throws Exception{
		List<PathRecorder> recordList = new ArrayList<PathRecorder>();
					
		for(String name : tableNames){
			Set<String> passiveKeyTables = this.getPassiveKeyTables(name);
			
			PathRecorder recorder = new PathRecorder(name);
			recorder.addPath(name);
			System.out.println("---1-1--");		
			if(passiveKeyTables.size()!=0){
				PathRecorder recordProto = (PathRecorder)recorder.clone();
				for(int i=0;i<passiveKeyTables.size();i++){
					String table = String.valueOf(passiveKeyTables.toArray()[i]);
					
					if(i!=0){
						search((PathRecorder)recordProto.clone(),table,recordList);
					}else{
						search((PathRecorder)recordProto.clone(),table,recordList);
					}					
				}				
			}else{
				recordList.add(recorder);
			}
			System.out.println("---1-2--");			
			
			Set<String> activeKeyTables = this.getActiveKeyTables(name);
			if(activeKeyTables.size()!=0){
				PathRecorder recordProto = (PathRecorder)recorder.clone();
				
				for(int i=0;i<activeKeyTables.size();i++){
					String table = String.valueOf(activeKeyTables.toArray()[i]);
					
					if(i!=0){
						search((PathRecorder)recordProto.clone(),table,recordList);
					}else{
						search((PathRecorder)recordProto.clone(),table,recordList);
					}						
				}
				
			}else{
				recordList.add(recorder);
			}
			System.out.println("---1-3--");			
						
			
		}
		
		return recordList;		
	}
	
	
	/**
	 * Appends the target, then recurses into each linked table the recorder has not already run
	 * through, each on a fresh clone. The recorder itself is added to recordList only where a
	 * direction has no linked tables; if every linked table is skipped, nothing is added for that
	 * direction.
	 */
	public void search(PathRecorder recorder,String targetTableName,List<PathRecorder> recordList) throws Exception {
		searchCount++;
		recorder.addPath(targetTableName);

		Set<String> passiveKeyTables = this.getPassiveKeyTables(targetTableName);
		if(passiveKeyTables.size()!=0){
			PathRecorder recordProto = (PathRecorder)recorder.clone();
			for(int i=0;i<passiveKeyTables.size();i++){
				String table = String.valueOf(passiveKeyTables.toArray()[i]);
				
				if(!recordProto.isAlreadyRun(table)){
					if(i!=0){
						search((PathRecorder)recordProto.clone(),table,recordList);
					}else{
						search((PathRecorder)recordProto.clone(),table,recordList);
					}	
				}
					
			}			
		}else{
			recordList.add(recorder);
		}
		
		Set<String> activeKeyTables = this.getActiveKeyTables(targetTableName);
		if(activeKeyTables.size()!=0){
			PathRecorder recordProto = (PathRecorder)recorder.clone();
			
			for(int i=0;i<activeKeyTables.size();i++){
				String table = String.valueOf(activeKeyTables.toArray()[i]);
				if(!recordProto.isAlreadyRun(table)){
					if(i!=0){
						search((PathRecorder)recordProto.clone(),table,recordList);
					}else{
						search((PathRecorder)recordProto.clone(),table,recordList);
					}						
				}
							
			}			
		}else{
			recordList.add(recorder);
		}
	}	
	
	/**
	 * Returns the tables after startTableName up to and including tableName, joined by dots.
	 * Example: path [orders, customer, address] with start orders and table address gives
	 * "customer.address". If startTableName is absent the result is an empty string.
	 */
	public String getTablePaths(PathRecorder recorder,String tableName,String startTableName){
		String ret = "";
		
		boolean isStart=false;
		for(String path :  recorder.getPathList()){

			if(path.equalsIgnoreCase(startTableName)){
				isStart = true;
				continue;
			}
			
			if(isStart){
				if(ret.equals("")){
					ret = path;
				}else{
					ret = ret+"."+path;
				}				
			}
			
			if(path.equalsIgnoreCase(tableName)){
				return ret;
			}
			
			
		}		
		return ret;
	}
	
	/**
	 * A join bean explicitly set on main wins unless it asks for automatic mapping; otherwise the
	 * registered keys between the two tables supply the field pairs.
	 */
	public Map<String,String> getRelationMap(DatabaseDataObject main,DatabaseDataObject storageTable){
		JoinBean jb = main.getJoinBean(storageTable.getName());
		Map<String,String> relationMap = null;
		if(jb==null || jb.getRb().isAutoMappingRelation()){
			relationMap = this.getRelationshipBean(main.getName(),storageTable.getName()).getRelationMap();
		}else{
			relationMap = jb.getRb().getRelationMap();
		}
		return relationMap;
	}
}
