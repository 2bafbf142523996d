/*
 * One-to-many relationship type whose reverse() yields a new Many2One.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

/**
 * 
 *一对多连接。可反转，默认反转为多对一。
 */
public class One2Many extends RelationshipType{
	public RelationshipType reverse() {
		return new Many2One();
	}
}
