package com.velnonor.cbt.entitys;

import java.util.Date;

/**
 * Pairs a Date with an int count, both set through the constructor and replaceable by setters.
 * Nothing here resets the count when the date changes.
 */
public class DirectVdoLimitInfo {
	private Date today;
	private int directVdoCount;//总次数
	
	public Date getToday() {
		return today;
	}
	public void setToday(Date today) {
		this.today = today;
	}
	public int getDirectVdoCount() {
		return directVdoCount;
	}
	public void setDirectVdoCount(int directVdoCount) {
		this.directVdoCount = directVdoCount;
	}
	
	public DirectVdoLimitInfo(Date today, int directVdoCount) {
		this.today = today;
		this.directVdoCount = directVdoCount;
	}
}
