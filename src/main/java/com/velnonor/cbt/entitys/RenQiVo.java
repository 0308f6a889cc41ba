package com.velnonor.cbt.entitys;

/**
 * Holds two long counters, match_base and match_count, which the constructor sets together. As
 * primitives, they cannot be null.
 */
public class RenQiVo {
	private long match_base;
	private long match_count;
	public RenQiVo(long match_base, long match_count) {
		this.match_base = match_base;
		this.match_count = match_count;
	}
	public long getMatch_count() {
		return match_count;
	}
	public void setMatch_count(long match_count) {
		this.match_count = match_count;
	}
	public long getMatch_base() {
		return match_base;
	}
	public void setMatch_base(long match_base) {
		this.match_base = match_base;
	}
}
