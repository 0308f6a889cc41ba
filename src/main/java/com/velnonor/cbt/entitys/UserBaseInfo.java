/*
 * Holds a user's nickname, birthday and bound email and mobile. Only the birthday has a setter;
 * the other fields have getters only.
 */
package com.velnonor.cbt.entitys;

import java.util.Date;

public class UserBaseInfo {
	private String nick_name;
	private Date berthday;
	private String bind_email;
	private String bind_mobile;

	public String getNick_name() {
		return nick_name;
	}
	/**
	 * Returns the stored mutable Date itself, so a caller that changes it changes this object too.
	 */
	public Date getBerthday() {
		return berthday;
	}
	public void setBerthday(Date berthday) {
		this.berthday = berthday;
	}
	public String getBind_email() {
		return bind_email;
	}
	public String getBind_mobile() {
		return bind_mobile;
	}
}
