/*
 * Holds the fields explain reads from a session id; parts absent from the id stay 0 or null, and
 * validity stays false unless explain sets it. version is 0 for all-digit and dot-separated ids.
 * plainId is the input itself for those legacy forms, and the unscrambled plaintext, check digit
 * included, for encoded ones.
 */
package com.fennelin.session;

public class SessionIdInfo {
	private boolean isValid;
	private String plainId;

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	// ssid版本
	private long version;
	/**
	 * Raw status digit, set only for encoded ids; its low bits flag bookmark, client id and user
	 * id.
	 */
	private long status;

	private long createDate;
	private long serialNo;
	private long userId;

	private long firstDate;
	private String cid;
	private long verifyCode;

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(long serialNo) {
		this.serialNo = serialNo;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getFirstDate() {
		return firstDate;
	}

	public void setFirstDate(long firstDate) {
		this.firstDate = firstDate;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public long getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(long verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getPlainId() {
		return plainId;
	}

	public void setPlainId(String plainId) {
		this.plainId = plainId;
	}

}
