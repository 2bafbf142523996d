/*
 * Pairs an ordered set of column names to select with the relationship describing a join, and can
 * copy both.
 */
package com.belmeto.utility.orm.dal.dao.db;

import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipBean;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class JoinBean implements Cloneable,Serializable{
	/**
	 * LinkedHashSet keeps first-added order and ignores repeated names.
	 */
	private Set<String> selectColNames=new LinkedHashSet<String>();
	private RelationshipBean rb=new RelationshipBean();
	
	public void addSelectCol(String colName){
		selectColNames.add(colName);
	}
	public Set<String> getSelectColNames() {
		return selectColNames;
	}
	public RelationshipBean getRb() {
		return rb;
	}
	public void setRb(RelationshipBean rb) {
		this.rb = rb;
	}
	
	public Object clone(){
		// The copy gets its own name set and a clone of the relationship, so changing the copy's
		// set leaves this bean's set untouched.
		JoinBean jb=new JoinBean();
		for(String colName:selectColNames){
			jb.addSelectCol(colName);
		}
		jb.setRb((RelationshipBean)rb.clone());
		
		return jb;
	}
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append(this.getClass().getName()+" toString:\n");
		for(String colName:selectColNames){
			sb.append("selectColName = "+colName+"\n");
		}
		sb.append(rb.toString());
		return sb.toString();
	}
}
