/*
 * A read-only version-check result: version number, description, download location and an int
 * update flag. With no setters here, the fields stay 0 or null unless other code fills them.
 */
package com.velnonor.cbt.entitys;

public class VersionUpdate {
	private int version_code;
	private String version_desc;
	private String down_url;
	private int must_update;

	public int getVersion_code() {
		return version_code;
	}
	public String getVersion_desc() {
		return version_desc;
	}
	public String getDown_url() {
		return down_url;
	}
	public int getMust_update() {
		return must_update;
	}
}
