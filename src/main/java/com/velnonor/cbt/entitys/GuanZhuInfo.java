package com.velnonor.cbt.entitys;

/**
 * Wraps a single huobanEsid string, set at construction and replaceable through its setter.
 */
public class GuanZhuInfo {
	private String huobanEsid;
	public String getHuobanEsid() {
		return huobanEsid;
	}
	public void setHuobanEsid(String huobanEsid) {
		this.huobanEsid = huobanEsid;
	}
	public GuanZhuInfo(String huobanEsid) {
		this.huobanEsid = huobanEsid;
	}	
}
