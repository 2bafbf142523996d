/*
 * Holds a display name and an address, both starting empty. toString joins them as name<email>
 * with no space in between.
 */
package com.belmeto.utility.utils.email;

/**
 * Title: 邮件地址<br>
 * 名称与邮箱，显示为 name&lt;email&gt;
 * 
 */
public class EmailAddress {
	private String name = "";
	private String email = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String toString() {
		return name + "<" + email + ">";
	}
}
