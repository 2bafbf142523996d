/*
 * Immutable holder for the active side of an entity relationship: the active table, the field it
 * is joined on, and the local collection property that receives the joined records. All three are
 * fixed by the constructor and have no setters.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

import java.io.Serializable;

public class ActiveKey implements Serializable{
	private String activeTableName=null;//实体关系中的主动连接表、主动表
	private String activeFieldName=null;//与主动表连接的字段名、主键名
	private String localFieldName=null;//连接结果集合绑定到本地（目前操作实体）的某个集合属性，即该集合属性存放这些连接记录
	public ActiveKey(String activeTableName,String activeFieldName,String localFieldName){
		this.activeTableName=activeTableName;
		this.activeFieldName=activeFieldName;
		this.localFieldName=localFieldName;
	}
	public String getActiveTableName() {
		return activeTableName;
	}
	public String getActiveFieldName() {
		return activeFieldName;
	}
	public String getLocalFieldName() {
		return localFieldName;
	}
	/**
	 * Any field left unset prints as the text null.
	 */
	public String toString(){
		return "[activeTableName = " + getActiveTableName() + ",activeFieldName = " + getActiveFieldName() + ",localFieldName = " + getLocalFieldName() + "]";
	}
}
