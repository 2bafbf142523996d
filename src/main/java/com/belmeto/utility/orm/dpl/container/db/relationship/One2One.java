/*
 * One-to-one relationship type; reverse() returns a new One2One instance.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

/**
 * 
 *一对一连接。可反转，默认反转为一对一。
 */
public class One2One extends RelationshipType{
	public RelationshipType reverse() {
		return new One2One();
	}
}
