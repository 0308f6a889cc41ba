package com.velnonor.cbt.jk;

/** 视频截图 (由VdoRealActvty, VdoFakeActvty实现) */
public interface FullScreenJieTu {
	void takeScreenPhoto();
}
