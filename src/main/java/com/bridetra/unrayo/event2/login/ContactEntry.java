/*
 * One address-book contact as a name and phone number pair, both stored as given with no format
 * check.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 通讯录中的一位联系人。
 */
public class ContactEntry {
	private String name;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
