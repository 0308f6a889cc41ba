/*
 * Carries the values for a sign-up or account change. The constructor sets every field except the
 * channel, which is set afterwards through setReg_qd. The class has no getters.
 */
package com.velnonor.cbt.entitys;

public class SignUpParam {
	private String nick_name;
	private String email;
	private String mobile;
	private String old_pwd;
	private String pwd;
	/**
	 * The constructor stores the caller's array reference, not a copy, so later writes to that
	 * array show through here.
	 */
	private byte[] head_byte_arr;
	private String birthday;
	/**
	 * Boxed, so it may be null when the sex is not given.
	 */
	private Integer user_sex;
	private String reg_qd;

	public SignUpParam(String nick_name, String email, String mobile, String old_pwd, String pwd,
			byte[] head_byte_arr, String birthday, Integer user_sex) {
		this.nick_name = nick_name;
		this.email = email;
		this.mobile = mobile;
		this.old_pwd = old_pwd;
		this.pwd = pwd;
		this.head_byte_arr = head_byte_arr;
		this.birthday = birthday;
		this.user_sex = user_sex;
	}
	/**
	 * This is not part of the constructor, so it stays null unless this setter is called.
	 */
	public void setReg_qd(String reg_qd) {
		this.reg_qd = reg_qd;
	}
}
