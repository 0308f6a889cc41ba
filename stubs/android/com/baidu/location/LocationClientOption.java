// Stand-in for the Baidu location SDK's LocationClientOption (own code, written from its callers).
// Only the scan span has an effect; the other settings are taken and ignored.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan = 0;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disableCache) {
	}
}
