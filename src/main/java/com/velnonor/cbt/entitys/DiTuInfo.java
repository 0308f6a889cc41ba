/*
 * Holds the parts of an address: province, city, district, road and street number, plus a full
 * address string. Only the full address can be read back here. It is set on its own and is not
 * built from the other fields.
 */
package com.velnonor.cbt.entitys;

public class DiTuInfo {
	private String province;
	private String city;
	private String cityQu;
	private String road;
	private String streetNum;
	private String fullAddr;

	public void setProvince(String province) {
		this.province = province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCityQu(String cityQu) {
		this.cityQu = cityQu;
	}
	public void setRoad(String road) {
		this.road = road;
	}
	public void setStreetNum(String streetNum) {
		this.streetNum = streetNum;
	}
	public String getFullAddr() {
		return fullAddr;
	}
	public void setFullAddr(String fullAddr) {
		this.fullAddr = fullAddr;
	}
}
