/*
 * Maps main-entity field names to child-entity field names or constant values, forming a join
 * condition. A null key marks automatic mapping; isAutoMappingRelation detects it and clone keeps
 * it.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RelationshipBean implements Cloneable,Serializable{
	private Map<String,String> relationMap=new HashMap<String,String>();
	/**
	 * 添加字段连接关系。
	 * @param mainField 主实体字段名。当值为 null 时，连接条件自动映射。
	 * @param mappingField 子实体字段名或常量值。
	 */
	public void addRelation(String mainField,String mappingField){
		// A repeated mainField replaces its earlier mapping; HashMap allows one null key.
		relationMap.put(mainField, mappingField);
	}
	public String getMappingField(String localField){
		return relationMap.get(localField);
	}
	public Set<String> getAllLocalFields(){
		// The key set and the map below are live, so changes made through them alter this bean.
		return relationMap.keySet();
	}
	public Map<String,String> getRelationMap(){
		return relationMap;
	}
	public boolean isAutoMappingRelation(){
		boolean ret=false;
		Set<String> localSet=relationMap.keySet();
		for(String local : localSet){
			if(local==null){
				ret=true;
				break;
			}
		}
		return ret;
	}
	/**
	 * Builds a new bean with its own map, sharing the same key and value strings.
	 */
	public Object clone(){
		RelationshipBean rb=new RelationshipBean();
		Set<String> localSet=relationMap.keySet();
		for(String local : localSet){
			if(local==null){
				// The null key is copied with a null value, whatever value was stored with it.
				rb.addRelation(null, null);
			}else{
				rb.addRelation(local, relationMap.get(local));
			}
		}
		return rb;
	}
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append(getClass().getName() + " toString:\n");
		Set<String> keys=relationMap.keySet();
		for(String key : keys){
			sb.append("mainField = " + key + ",mappingField = " + relationMap.get(key) + "\n");
		}
		return sb.toString();
	}
}
