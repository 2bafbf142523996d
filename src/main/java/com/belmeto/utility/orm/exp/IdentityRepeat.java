/*
 * A checked exception with a fixed message and no fields of its own.
 */
package com.belmeto.utility.orm.exp;

public class IdentityRepeat extends Exception {

	public IdentityRepeat() {
		super("該筆資料主鍵重覆");
	}
}
