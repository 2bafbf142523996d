/*
 * A checked exception with a fixed message and no fields of its own.
 */
package com.belmeto.utility.orm.exp;

public class DatabaseSpaceFull extends Exception {

	public DatabaseSpaceFull() {
		super("資料庫空間已滿");
	}
}
