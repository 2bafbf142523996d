/*
 * Immutable holder for the passive side of an entity relationship: the passive table, its
 * foreign-key field used in the join, and the local collection property that stores the joined
 * records. All three are fixed by the constructor and have no setters.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

import java.io.Serializable;

public class PassiveKey implements Serializable{
	private String passiveTableName = null;//实体关系中的被动表、被动连接表
	private String passiveFieldName = null;//与被动表连接的字段名（关联字段名），它是被动表的外键名称
	private String localFieldName = null;//连接结果集合绑定到本地（目前操作实体）的某个集合属性，即该集合属性存放这些连接得到的记录
	
	public PassiveKey(String passiveTableName,String passiveFieldName,String localFieldName){
		this.passiveTableName = passiveTableName;
		this.passiveFieldName = passiveFieldName;
		this.localFieldName = localFieldName;
	}

	public String getPassiveTableName() {
		return passiveTableName;
	}

	public String getPassiveFieldName() {
		return passiveFieldName;
	}

	public String getLocalFieldName() {
		return localFieldName;
	}
	/**
	 * Prints the three fields in brackets; unset values appear as null.
	 */
	public String toString(){
		return "[passiveTableName = " + getPassiveTableName() + ",passiveFieldName = " + getPassiveFieldName() + ",localFieldName = " + getLocalFieldName() + "]";
	}	
}
