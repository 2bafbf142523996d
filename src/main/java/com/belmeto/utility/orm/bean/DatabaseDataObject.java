/*
 * Extends DataObject with the join, storage and result bookkeeping of a database row. Joins are
 * registered into inner or left maps keyed by lower-cased table name, and each joined table
 * carries its own JoinBean of selected columns and relations. Result maps for join rows,
 * subqueries and counts are read back by getValue when the plain column value is null. Dotted
 * names such as "orders.amount" drive both directions: setValue builds nested storage tables from
 * them, and getValue walks join results to collect values. clone and mirror deep-copy join tables
 * with cloned join beans but share the storage table objects.
 */
package com.belmeto.utility.orm.bean;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.dal.dao.db.JoinBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class DatabaseDataObject extends DataObject {
    /**
     * Joined rows per table name, filled through addJoinResult; getValue looks the keys up in
     * lower case, so rows stored under mixed-case names are not found there.
     */
    private Map<String, Vector<DatabaseDataObject>> joinResultMap = new HashMap<String, Vector<DatabaseDataObject>>();

    /**
     * Consulted by getValue only when the column's own value is null, with subquery results
     * checked before count results.
     */
    private Map<String, String> subQueryResult = new HashMap<String, String>();
    private Map<String, String> countResult = new HashMap<String, String>();

    /**
     * Join settings used when this object is joined into another: the columns to select and the
     * column relations, filled by the parent's addJoin.
     */
    private JoinBean jb = new JoinBean();

    public static final String COLUMN_TYPE_CLASS = "columnTypeClass";
    public static final String COLUMN_TYPE = "type";
    public static final String IS_AUTO_INCREMENT = "isAutoIncrement";
    public static final String IS_ALLOW_NULL = "isAllowNull";

    public static final String MAX_SIZE = "size";

    /**
     * Inner ("NORMAL") joins keyed by lower-cased table name; a later join of the same table
     * replaces the earlier one.
     */
    private Map<String, DatabaseDataObject> joinMap = new ConcurrentHashMap<String, DatabaseDataObject>();

    /**
     * Left joins, keyed the same way as joinMap.
     */
    private Map<String, DatabaseDataObject> leftJoinMap = new ConcurrentHashMap<String, DatabaseDataObject>();

    /**
     * Nested tables created by setValue from dotted names, keyed by the name segment exactly as
     * given, so case is kept.
     */
    private Map<String, DatabaseDataObject> storageMap = new HashMap<String, DatabaseDataObject>();

    /**
     * Multi-valued columns set by setValue when a value contains "__"; each list keeps its values
     * in insertion order.
     */
    private Map<String, List<String>> arrayValueMap = new HashMap<String, List<String>>();

    /**
     * Appends rather than replaces, so repeated calls for one column grow its list; the put is
     * needed because a new list is not yet in the map.
     */
    public void addValue(String colName, String value) {
        List<String> values = arrayValueMap.get(colName);
        if (values == null) {
            values = new ArrayList<String>();
        }
        values.add(value);
        arrayValueMap.put(colName, values);
    }

    public Set<String> getArrayColName() {
        return arrayValueMap.keySet();
    }

    public List<String> getArrayValue(String colName) {
        return arrayValueMap.get(colName);
    }

    /**
     * Row count the multi values stand for: the list size of whichever array column the key set
     * yields first, or 1 when there are none; "a__b__c" gives 3.
     */
    public int getManyCount() {
        if (arrayValueMap.size() != 0) {
            return arrayValueMap.get(getArrayColName().iterator().next()).size();
        }
        return 1;
    }

    public JoinBean getJb() {
        return jb;
    }

    public void setJb(JoinBean jb) {
        this.jb = jb;
    }
    /**
     * Joins with no relation columns, only adding the given column to the joined table's select
     * list.
     */
    public void addJoin(DatabaseDataObject table, String selectJoinColName, String type) {
        addJoin(table, null, null, selectJoinColName,type);
    }

    /**
     * For "orders.amount" on a customer object, pass one joins orders to this object, and the
     * final pass adds "amount" to the orders join bean; longer paths chain each table onto the
     * previous one.
     */
    public void addJoin(String joinString, String type) {
        String[] array = StringUtils.split(joinString, ".");
        String selectColName = array[array.length - 1];
        DatabaseDataObject parent = null;
        DatabaseDataObject main = this;
        DatabaseDataObject join = null;
        for (int i = 0; i < array.length; i++) {
            if (i == array.length - 1 && parent != null) {
                parent.addJoin(main, null, null, selectColName,type);
            } else {
                String tableName = array[i];
                // An empty segment or one naming this table ends the whole walk with no join added
                // for it.
                if (tableName.equals("") || tableName.equalsIgnoreCase(getName())) return;
                tableName = tableName.toLowerCase();
                // Reusing an existing join keeps one JoinBean per table, so columns from several
                // paths collect in the same bean.
                join = main.getJoinTable(tableName, type);
                if (join == null) {
                    // Otherwise a template object for the table is fetched from ORMAPI using this
                    // object's data id.
                    join = (DatabaseDataObject) ORMAPI.getDataObject(getDataId(), tableName);
                }
                // Registered with a null select column; the column is added only on the last pass.
                main.addJoin(join, null,type);
                parent = main;
                main = join;
            }
        }
    }
    /**
     * Any type other than "NORMAL" or "LEFT" still updates the join bean but records the table in
     * neither map.
     */
    public void addJoin(DatabaseDataObject joinTable, String localColName, String joinColName, String colName, String type) {
        JoinBean joinBean = joinTable.getJb();
        joinBean.addSelectCol(colName);
        joinBean.getRb().addRelation(localColName, joinColName);
        if(type.equals("NORMAL")){
            joinMap.put(joinTable.getName().toLowerCase(), joinTable);
        }else if(type.equals("LEFT")){
            leftJoinMap.put(joinTable.getName().toLowerCase(), joinTable);
        }
    }

    public void setJoinMap(Map<String, DatabaseDataObject> joinMap) {
        this.joinMap = joinMap;
    }

    public void setStorageMap(Map<String, DatabaseDataObject> storageMap) {
        this.storageMap = storageMap;
    }

    /**
     * Any type other than "NORMAL" returns the left joins.
     */
    public Set<DatabaseDataObject> getJoinTables(String type) {
        Set<DatabaseDataObject> ret = new HashSet<DatabaseDataObject>();
        if(type.equals("NORMAL")){
            for (String joinTable : joinMap.keySet()) {
                ret.add(joinMap.get(joinTable));
            }
        }else{
            for (String joinTable : leftJoinMap.keySet()) {
                ret.add(leftJoinMap.get(joinTable));
            }
        }
        return ret;
    }

    /**
     * Case-insensitive; the last match found wins, and null comes back when nothing matches.
     */
    public DatabaseDataObject getJoinTable(String tableName, String joinType) {
        DatabaseDataObject ret = null;
        Set<DatabaseDataObject> joins = getJoinTables(joinType);
        for (DatabaseDataObject join : joins) {
            if (join.getName().equalsIgnoreCase(tableName)) {
                ret = join;
            }
        }
        return ret;
    }

    /**
     * Searches inner joins only.
     */
    public DatabaseDataObject getJoinTable(String tableName) {
        DatabaseDataObject ret = null;
        Set<DatabaseDataObject> joins = getJoinTables("NORMAL");
        for (DatabaseDataObject join : joins) {
            if (join.getName().equalsIgnoreCase(tableName)) {
                ret = join;
            }
        }
        return ret;
    }

    /**
     * Null when no inner join has that name, compared case-insensitively.
     */
    public JoinBean getJoinBean(String tableName) {
        Set<DatabaseDataObject> set = getJoinTables("NORMAL");
        for (DatabaseDataObject t : set) {
            String name = t.getName();
            name = name.toLowerCase();
            if (name.equals(tableName.toLowerCase())) {
                return joinMap.get(name).getJb();
            }
        }
        return null;
    }
    /**
     * Null when the table is not joined with that type.
     */
    public JoinBean getJoinBean(DatabaseDataObject t,String type) {
        String name = t.getName().toLowerCase();

        if(type.equals("NORMAL")){
            if(joinMap.containsKey(name)){
                return joinMap.get(name).getJb();
            }
        }else if(type.equals("LEFT")){
            if(leftJoinMap.containsKey(name)){
                return leftJoinMap.get(name).getJb();
            }
        }
        return null;
    }

    /**
     * Keys are case-sensitive; setValue scans them case-insensitively itself.
     */
    public void addStorageTable(String tableName, DatabaseDataObject storageTable) {
        storageMap.put(tableName, storageTable);
    }

    public DatabaseDataObject getStorageTable(String tableName) {
        return storageMap.get(tableName);
    }

    public Set<String> getStorageTableNames() {
        return storageMap.keySet();
    }

    public void addCountResult(String colName, String value) {
        countResult.put(colName, value);
    }

    public void addSubQueryResult(String colName, String value) {
        subQueryResult.put(colName, value);
    }

    /**
     * Creates the vector on the first row for a table, then keeps appending.
     */
    public void addJoinResult(String tableName, DatabaseDataObject joinTable) {
        Vector<DatabaseDataObject> ret = joinResultMap.get(tableName);
        if (ret == null) {
            ret = new Vector<DatabaseDataObject>();
        }
        ret.add(joinTable);
        joinResultMap.put(tableName, ret);
    }

    /**
     * Replaces any earlier rows for the table with the given vector itself.
     */
    public void addJoinResult(String tableName, Vector<DatabaseDataObject> ret) {
        joinResultMap.put(tableName, ret);
    }

    public Vector<DatabaseDataObject> getJoinResult(String tableName) {
        return joinResultMap.get(tableName);
    }

    /**
     * True when any identity column's IS_AUTO_INCREMENT attribute prints exactly as "true";
     * otherwise the base class decides.
     */
    public boolean checkIdentity(){
        List<DataColumn> identityColumn = getIdentifyColumn();
        boolean isAutoIncrement = false;
        for(DataColumn col : identityColumn){
            if(String.valueOf(col.getAttribute(IS_AUTO_INCREMENT)).equals("true")) isAutoIncrement = true;
        }
        return isAutoIncrement ? true : super.checkIdentity();
    }
    /**
     * A plain name, or a dotted name that is a real column, is set directly; otherwise "a.b.col"
     * sets col on storage table b nested inside storage table a.
     */
    public void setValue(String paramName, String value) {
        if (paramName.indexOf(".") == -1 || getColumn(paramName) != null) {
            super.setValue(paramName, value);
        } else {
            String[] array = StringUtils.split(paramName, ".");
            String colName = array[array.length - 1];
            DatabaseDataObject main = this;
            for (int i = 0; i < array.length - 1; i++) {
                String tableName = array[i];
                DatabaseDataObject storageTable = null;
                // The exact-key check gates a case-insensitive scan that picks the stored key to
                // reuse.
                if (main.getStorageTable(tableName) != null) {
                    Set<String> storageTableNames = main.getStorageTableNames();
                    for (String storageName : storageTableNames) {
                        if (storageName.toLowerCase().equals(tableName.toLowerCase())) {
                            storageTable = main.getStorageTable(storageName);
                        }
                    }

                } else {
                    // The template is cloned so values set here do not land on the shared object
                    // from ORMAPI.
                    DatabaseDataObject obj = (DatabaseDataObject) ORMAPI.getDataObject(getDataId(), tableName);
                    storageTable = (DatabaseDataObject) obj.clone();
                }
                main.addStorageTable(tableName, storageTable);
                if (i == array.length - 2) {
                    // "x__y" stores x and y as array values; a value without "__" is set normally.
                    String[] paramValues = value.split("__");
                    if (paramValues.length == 1) {
                        storageTable.setValue(colName, paramValues[0]);
                    } else {
                        for (String paramValue : paramValues) {
                            storageTable.addValue(colName, paramValue);
                        }
                    }
                }
                // Descends so the next segment is stored inside this table.
                main = storageTable;
            }
        }
    }

    /**
     * Lookup order is own value, subquery result, count result, then a dotted path through join
     * results.
     */
    public String getValue(String colName) {
        String superValue = super.getValue(colName);
        if (superValue == null) {
            if (subQueryResult.containsKey(colName)) return subQueryResult.get(colName);
            if (countResult.containsKey(colName)) return countResult.get(colName);
            if (colName.indexOf(".") != -1) {
                StringBuffer sb = new StringBuffer();
                String[] array = StringUtils.split(colName, ".");
                String finalColName = array[array.length - 1];
                List<Vector<DatabaseDataObject>> tmp = new ArrayList<Vector<DatabaseDataObject>>();
                addResult(tmp, this, array, 0);
                for (Vector<DatabaseDataObject> ret : tmp) {
                    for (DatabaseDataObject join : ret) {
                        String value = join.getValue(finalColName);
                        if (value == null) continue;
                        if (sb.toString().equals("")) {
                            sb.append(value);
                        } else {
                            // Values are joined with splitJoinString, so amounts 5 and 7 over two
                            // joined rows give "5", the separator, then "7".
                            sb.append(this.splitJoinString + value);
                        }
                    }
                }
                // Empty string when no joined row has a value, unlike the null returned for
                // undotted names.
                return sb.toString();
            }
        }
        return superValue;
    }

    /**
     * Walks the table segments from index, descending through each joined row's own join results,
     * and adds the vector found for the second-last segment to tmp.
     */
    private void addResult(List<Vector<DatabaseDataObject>> tmp, DatabaseDataObject now, String[] array, int index) {
        for (int i = index; i < array.length - 1; i++) {
            String joinTableName = array[i];
            if (i == array.length - 2) {
                Vector<DatabaseDataObject> joinResult = now.getJoinResult(joinTableName
                        .toLowerCase());
                if (joinResult != null) {
                    tmp.add(joinResult);
                }
            } else {
                Vector<DatabaseDataObject> joinResult = now.getJoinResult(joinTableName
                        .toLowerCase());
                if (joinResult != null) {
                    for (DatabaseDataObject t : joinResult)
                        addResult(tmp, t, array, index + 1);
                }
            }
        }
    }

    /**
     * Copies this object's state into dataObject, which must be a DatabaseDataObject or the cast
     * fails.
     */
    public void mirror(DataObject dataObject) {
        super.mirror(dataObject);
        DatabaseDataObject databaseDataObject = (DatabaseDataObject) dataObject;
        Map<String, DatabaseDataObject> cloneMap = new ConcurrentHashMap<String, DatabaseDataObject>();
        Set<DatabaseDataObject> joinSet = getJoinTables("NORMAL");
        for (DatabaseDataObject join : joinSet) {
            String name = join.getName();
            name = name.toLowerCase();
            // The join bean is cloned too, so select columns added on the copy do not change this
            // object's joins.
            JoinBean jb = (JoinBean) this.joinMap.get(name).getJb().clone();
            DatabaseDataObject joinTable = (DatabaseDataObject) join.clone();
            joinTable.setJb(jb);
            cloneMap.put(name, joinTable);
        }

        databaseDataObject.setJoinMap(cloneMap);
        databaseDataObject.leftJoinMap = copyLeftJoinMap();
        Map<String, DatabaseDataObject> cloneStorageMap = new HashMap<String, DatabaseDataObject>();
        Set<String> names = getStorageTableNames();
        for (String name : names) {
            // Storage tables are shared, not cloned: the map is new but holds the same objects.
            cloneStorageMap.put(name, getStorageTable(name));
        }
        databaseDataObject.setStorageMap(cloneStorageMap);
        for (String key : this.joinResultMap.keySet()) {
            // Join result vectors are shared by reference with this object.
            databaseDataObject.addJoinResult(key, this.joinResultMap.get(key));
        }
        for (String key : this.subQueryResult.keySet()) {
            databaseDataObject.addSubQueryResult(key, this.subQueryResult.get(key));
        }
        for (String key : this.countResult.keySet()) {
            databaseDataObject.addCountResult(key, this.countResult.get(key));
        }
        databaseDataObject.setSplitJoinString(splitJoinString);
    }

    // a copy of each left join table with its own join bean
    private Map<String, DatabaseDataObject> copyLeftJoinMap() {
        Map<String, DatabaseDataObject> cloneLeftMap = new ConcurrentHashMap<String, DatabaseDataObject>();
        for (DatabaseDataObject join : getJoinTables("LEFT")) {
            DatabaseDataObject joinTable = (DatabaseDataObject) join.clone();
            joinTable.setJb((JoinBean) join.getJb().clone());
            cloneLeftMap.put(join.getName().toLowerCase(), joinTable);
        }
        return cloneLeftMap;
    }

    /**
     * Same join copying as mirror; storage tables again are shared, not cloned.
     */
    public Object clone() {
        DatabaseDataObject databaseDataObject = (DatabaseDataObject) super.clone();
        Map<String, DatabaseDataObject> cloneMap = new ConcurrentHashMap<String, DatabaseDataObject>();
        Set<DatabaseDataObject> joinSet = getJoinTables("NORMAL");
        for (DatabaseDataObject join : joinSet) {
            String name = join.getName();
            name = name.toLowerCase();
            JoinBean jb = (JoinBean) this.joinMap.get(name).getJb().clone();
            DatabaseDataObject joinTable = (DatabaseDataObject) join.clone();
            joinTable.setJb(jb);
            cloneMap.put(name, joinTable);
        }

        databaseDataObject.setJoinMap(cloneMap);
        databaseDataObject.leftJoinMap = copyLeftJoinMap();
        Map<String, DatabaseDataObject> cloneStorageMap = new HashMap<String, DatabaseDataObject>();
        Set<String> names = getStorageTableNames();
        for (String name : names) {
            cloneStorageMap.put(name, getStorageTable(name));
        }
        databaseDataObject.setStorageMap(cloneStorageMap);
        databaseDataObject.setSplitJoinString(splitJoinString);
        return databaseDataObject;
    }

    /**
     * True as soon as any column's IS_AUTO_INCREMENT attribute parses as true, ignoring case.
     */
    public boolean isAutoIncrementColumn(){
        for(DataColumn col: columnList){
            Object att = col.getAttribute(IS_AUTO_INCREMENT);
            if(att == null) continue;
            boolean isAutoIncrement = Boolean.parseBoolean(String.valueOf(att));
            if(isAutoIncrement) return true;
        }
        return false;
    }

    /**
     * Names of columns that must be filled but are empty: not marked nullable, not auto-increment,
     * and with an empty or null value.
     */
    @Override
    public List<String> checkRequiredColumn() {
        List<String> columnList = new ArrayList<String>();
        for(DataColumn column : getColumnList()) {
            // A missing attribute prints as "null", which parses as false, so the column counts as
            // not nullable.
            if(!Boolean.parseBoolean(String.valueOf(column.getAttribute(DatabaseDataObject.IS_ALLOW_NULL)))) {
                if(!Boolean.parseBoolean(String.valueOf(column.getAttribute(DatabaseDataObject.IS_AUTO_INCREMENT)))) {
                    if(StringUtils.isEmpty(column.getValue())) {
                        columnList.add(column.getName());
                    }
                }
            }
        }
        return columnList;
    }
}
