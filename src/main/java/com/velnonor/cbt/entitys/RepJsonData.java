package com.velnonor.cbt.entitys;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a return code, a description, a map of result data and an optional selfJsonStr.
 */
public class RepJsonData {
	private String return_code;
	private String return_desc;
	private Map<String, Object> data_map;
	private String selfJsonStr;//用于返回自定义Json定义代码
	
	public RepJsonData() {
		
	}
	
	public RepJsonData( String return_code, String return_desc, Map< String, Object > data_map ) {
		this.return_code = return_code;
		this.return_desc = return_desc;
		this.data_map = data_map;
	}
	
	/**
	 * Builds data_map from rows, where row[0] becomes the key and row[1] the value. Each row needs
	 * at least two entries, and a later duplicate key overwrites an earlier one. For example,
	 * {{"a","1"},{"a","2"}} yields a map holding a=2. A null or empty array leaves data_map null.
	 */
	public RepJsonData( String return_code, String return_desc, String[][] data_arr ) {
		this.return_code = return_code;
		this.return_desc = return_desc;
		if( data_arr != null &&data_arr.length > 0) {
			this.data_map = new HashMap<String, Object>();
			for( String[] key_value: data_arr ) {
				this.data_map.put( key_value[0], key_value[1] );
			}
		}
	}
	public String getReturn_code() {
		return return_code;
	}
	public void setReturn_code( String return_code ) {
		this.return_code = return_code;
	}
	public String getReturn_desc() {
		return return_desc;
	}
	public void setReturn_desc( String return_desc ) {
		this.return_desc = return_desc;
	}

	public Map<String, Object> getData_map() {
		return data_map;
	}

	public void setData_map(Map<String, Object> data_map) {
		this.data_map = data_map;
	}

	public String getSelfJsonStr() {
		return selfJsonStr;
	}

	public void setSelfJsonStr(String selfJsonStr) {
		this.selfJsonStr = selfJsonStr;
	}
	
}
