/*
 * Many-to-one relationship type whose reverse() yields a new One2Many.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

/**
 * 
 *多对一连接。默认反转为一对多。
 */
public class Many2One extends RelationshipType{
	public RelationshipType reverse() {
		return new One2Many();
	}
}
