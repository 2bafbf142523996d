/*
 * A checked exception with a fixed message and no fields of its own.
 */
package com.belmeto.utility.orm.exp;

public class MissIdentity extends Exception {

	public MissIdentity() {
		super("該筆資料無主鍵");
	}
}
