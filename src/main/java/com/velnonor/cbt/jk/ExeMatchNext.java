/*
 * A single callback that asks the implementing screen to start matching the next partner.
 */
package com.velnonor.cbt.jk;

/** 匹配下一个 (由视频界面实现) */
public interface ExeMatchNext {
	void exeMatchNextFriend();
}
