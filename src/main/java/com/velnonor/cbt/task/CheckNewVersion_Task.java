package com.velnonor.cbt.task;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velnonor.cbt.DysApplication;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

public class CheckNewVersion_Task implements Runnable {

	private Activity src_activy;

	public CheckNewVersion_Task(Activity src_activy) {
		this.src_activy = src_activy;
	}

	@Override
	public void run() {
		while (true) {
			try {
				boolean is_ok = this.check_version();
				if (is_ok) {
					break;
				} else {
					Thread.sleep(5000);
				}
			} catch (Exception e) {
				try {
					Thread.sleep(5000);
				} catch (Exception e2) {
					// skip error
				}
				e.printStackTrace();
			}
		}

		Log.v("task", "finish");
	}

	private boolean check_version() {
		boolean is_ok = false;
		try {

			String encrypt = DysApplication.getInstance().test_gen(StrUtil.getMyEsid(src_activy), -1L);
			String ret_json_str = NetTool
					.getUrlData(
							PubConst.BASEURL
									+ "s/ajax.jsp?req_method=version_check&encrypt="
									+ encrypt, false, "");

			Intent splash_intent = new Intent(
					"com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
			splash_intent.putExtra("function_flag", "check_new_version_finish");
			splash_intent.putExtra("new_version_json", ret_json_str);
			src_activy.sendBroadcast(splash_intent);

			is_ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is_ok;
	}

}
