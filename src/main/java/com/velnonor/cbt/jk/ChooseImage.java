/*
 * Callbacks through which a screen receives profile actions: saving, changing the password, and
 * three ways to pick a head image.
 */
package com.velnonor.cbt.jk;

/** 选择头像来源及我的资料保存/改密码的回调 (由MyHomeActvty, SignUpActvty实现) */
public interface ChooseImage {
	void noticeSaveMyInfo(boolean needSave);

	void updateMyPwd(String oldPwd, String newPwd);

	void openDefaultCameraProc();

	void openMyCameraProc();

	void chooseImageFromMediaLib();
}
