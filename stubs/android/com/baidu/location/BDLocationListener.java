// Stand-in for the Baidu location SDK's BDLocationListener (own code, written from its callers).
package com.baidu.location;

public interface BDLocationListener {
	/** location is null when the device has no location */
	void onReceiveLocation(BDLocation location);
}
