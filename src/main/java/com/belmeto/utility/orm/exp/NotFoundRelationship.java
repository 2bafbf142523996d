package com.belmeto.utility.orm.exp;

public class NotFoundRelationship extends Exception {

	/**
	 * This is a checked exception carrying a fixed message and no underlying cause.
	 */
	public NotFoundRelationship() {
		super("資料庫找不到關連");
	}
}
