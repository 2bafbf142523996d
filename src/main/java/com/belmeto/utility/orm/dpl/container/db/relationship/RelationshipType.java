/*
 * Turns a relationship name, matched ignoring case, into a type object; unknown names give null,
 * and reverse supplies the opposite direction's type.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

import java.io.Serializable;

public abstract class RelationshipType implements Serializable {

	public static RelationshipType getType(String type) {

		if (type.equalsIgnoreCase("One2One")) {
			return new One2One();
		} else if (type.equalsIgnoreCase("One2Many")) {
			return new One2Many();
		} else if (type.equalsIgnoreCase("Many2One")) {
			return new Many2One();
		} else {
			return null;
		}
	}

	public abstract RelationshipType reverse();

}
