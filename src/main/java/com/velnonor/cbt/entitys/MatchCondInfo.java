/*
 * Holds device identifier strings (imsi, imei, sim_sn, mac_addr and android_id) together with
 * three int criteria: xingbie, quyu and nianling. The no-argument constructor leaves every field
 * null or 0 to be filled by setters. The three-int constructor sets only the criteria and leaves
 * the identifiers null.
 */
package com.velnonor.cbt.entitys;

public class MatchCondInfo {
	private String imsi;
	private String imei;
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getSim_sn() {
		return sim_sn;
	}
	public void setSim_sn(String sim_sn) {
		this.sim_sn = sim_sn;
	}
	public String getMac_addr() {
		return mac_addr;
	}
	public void setMac_addr(String mac_addr) {
		this.mac_addr = mac_addr;
	}
	public String getAndroid_id() {
		return android_id;
	}
	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}
	public int getXingbie() {
		return xingbie;
	}
	public void setXingbie(int xingbie) {
		this.xingbie = xingbie;
	}
	public int getQuyu() {
		return quyu;
	}
	public void setQuyu(int quyu) {
		this.quyu = quyu;
	}
	public int getNianling() {
		return nianling;
	}
	public void setNianling(int nianling) {
		this.nianling = nianling;
	}
	private String sim_sn;
	private String mac_addr;
	private String android_id;
	
	/**
	 * These are primitive ints, so an unset criterion reads as 0 and cannot be told apart from an
	 * explicit 0.
	 */
	private int xingbie;
	private int quyu;
	private int nianling;
	
	public MatchCondInfo() {
		
	}

	public MatchCondInfo(int xingbie, int quyu, int nianling) {
		this.xingbie = xingbie;
		this.quyu= quyu;
		this.nianling= nianling;
	}
}
