/*
 * Carries one user's profile: a numeric id, city, account, bound mobile and email, nickname,
 * status, my_esid, the head_byte_arr bytes, head_path and user_sex. The only constructor takes all
 * eleven values in that order and stores them as given. The getters and setters give plain field
 * access with no checks or copies.
 */
package com.velnonor.cbt.entitys;

public class MyInfoVo {

	/**
	 * user_id, status and user_sex use boxed types, so they can hold null, and unboxing a null one
	 * into a long or an int throws NullPointerException.
	 */
	private Long user_id;
	private String user_city;
	private String account;
	private String bind_mobile;
	private String bind_email;
	private String nick_name;
	private Integer status;
	private String my_esid;
	/**
	 * Stored and returned by reference. head_path is a separate string field, and nothing here
	 * keeps the two in step.
	 */
	private byte[] head_byte_arr;
	public Long getUser_id() {
		return user_id;
	}
	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}
	public String getUser_city() {
		return user_city;
	}
	public void setUser_city(String user_city) {
		this.user_city = user_city;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getBind_mobile() {
		return bind_mobile;
	}
	public void setBind_mobile(String bind_mobile) {
		this.bind_mobile = bind_mobile;
	}
	public String getBind_email() {
		return bind_email;
	}
	public void setBind_email(String bind_email) {
		this.bind_email = bind_email;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getMy_esid() {
		return my_esid;
	}
	public void setMy_esid(String my_esid) {
		this.my_esid = my_esid;
	}
	public byte[] getHead_byte_arr() {
		return head_byte_arr;
	}
	public void setHead_byte_arr(byte[] head_byte_arr) {
		this.head_byte_arr = head_byte_arr;
	}
	public String getHead_path() {
		return head_path;
	}
	public void setHead_path(String head_path) {
		this.head_path = head_path;
	}
	private String head_path;
	private Integer user_sex;
	public Integer getUser_sex() {
		return user_sex;
	}
	public void setUser_sex(Integer user_sex) {
		this.user_sex = user_sex;
	}
		
	/**
	 * No argument is validated, so any of them may be null, and the matching getter then returns
	 * null.
	 */
	public MyInfoVo(Long user_id, String user_city, String account,
			String bind_mobile, String bind_email, String nick_name,
			Integer status, String my_esid, byte[] head_byte_arr,
			String head_path, Integer user_sex) {

		this.user_id = user_id;
		this.user_city = user_city;
		this.account = account;
		this.bind_mobile = bind_mobile;
		this.bind_email = bind_email;
		this.nick_name = nick_name;
		this.status = status;
		this.my_esid = my_esid;
		this.head_byte_arr = head_byte_arr;
		this.head_path = head_path;
		this.user_sex = user_sex;
	}
	
}
