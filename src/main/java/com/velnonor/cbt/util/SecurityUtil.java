/*
 * Logs the running package's first signing certificate, its text form and an MD5 of that text from
 * StrUtil.getMD51. It then shows as a toast the value passed in the launching Intent under
 * "c_yy_sign_md5".
 */
package com.velnonor.cbt.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

public class SecurityUtil {
	/**
	 * Created when the class loads, so getInstance returns this same object.
	 */
	private static SecurityUtil instance = new SecurityUtil();

	public static SecurityUtil getInstance() {
		if (instance == null) {
			instance = new SecurityUtil();
		}
		return instance;
	}

	public void showCurrentApksignature(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// An empty signatures array makes sigs[0] throw. Like any other failure here, it is
			// caught and only printed.
			Signature[] sigs = info.signatures;
			Log.v("签名数组大小: ", String.valueOf(sigs.length)); 
			for (int i = 0; i < sigs.length; i++) {
			} 

			@SuppressWarnings("deprecation")
			String sign_str = new String(sigs[0].toChars());
			Log.v("签名字符串: ", sign_str);
			
			String md5_str = StrUtil.getMD51(sign_str);
			Log.v("签名字符串的MD5摘要: ", md5_str);

			//从Intent中获取APK的签名值
			Intent param_Intent = activity.getIntent();
			String a_sign_id = param_Intent.getStringExtra("c_yy_sign_md5");
			param_Intent.putExtra("", "");

			//显示传递过来的APK签名
			UiUtil.showToast(activity, "从JNI中获取的APK签名的MD5值: \r\n" + a_sign_id, true);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
