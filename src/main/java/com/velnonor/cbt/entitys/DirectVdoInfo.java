package com.velnonor.cbt.entitys;

/**
 * Bundles duifangEsid, nickName, waitSecondExit, headByteArr and state. The only constructor fills
 * all five, and setters can change them afterwards.
 */
public class DirectVdoInfo {
	private String duifangEsid;
	private String nickName;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDuifangEsid() {
		return duifangEsid;
	}

	public void setDuifangEsid(String duifangEsid) {
		this.duifangEsid = duifangEsid;
	}

	/**
	 * These are the boxed Long and Integer types, so either can be null, unlike a primitive field.
	 */
	private Long waitSecondExit;
	private Integer state;

	public Long getWaitSecondExit() {
		return waitSecondExit;
	}

	public void setWaitSecondExit(Long waitSecondExit) {
		this.waitSecondExit = waitSecondExit;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	/**
	 * The array is handed out and taken in by reference, not copied.
	 */
	public byte[] getHeadByteArr() {
		return headByteArr;
	}

	public void setHeadByteArr(byte[] headByteArr) {
		this.headByteArr = headByteArr;
	}

	private byte[] headByteArr;

	/**
	 * The argument order differs from the field order: headByteArr comes third, before state, and
	 * nickName comes last.
	 */
	public DirectVdoInfo(String duifangEsid, Long waitSecondExit, byte[] headByteArr, Integer state, String nickName) {
		this.duifangEsid = duifangEsid;
		this.waitSecondExit = waitSecondExit;
		this.headByteArr = headByteArr;
		this.state = state;
		this.nickName = nickName;
	}
}
