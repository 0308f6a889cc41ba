package com.velnonor.cbt.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.velnonor.cbt.DysApplication;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UserIdentityUtil;

public class ReportInstallLog_Task implements Runnable {

	private Activity src_activy;
	private WebView web_view;

	public ReportInstallLog_Task(Activity src_activy, WebView web_view) {
		this.src_activy = src_activy;
		this.web_view = web_view;
	}

	@Override
	public void run() {
		while (true) {
			try {
				boolean is_ok = this.reportInstallLog();
				if (is_ok) {
					this.reportFinish();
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

	private boolean reportInstallLog() {
		boolean is_ok = false;
		try {
			Gson gson = new Gson();
			String encrypt = DysApplication.getInstance().test_gen(StrUtil.getMyEsid(src_activy),
					-1L);
			String install_gson_str = gson
					.toJson(UserIdentityUtil.getInstallLogInfo(src_activy,
							web_view));
			String ret_json_str = NetTool
					.getUrlData(
							PubConst.BASEURL
									+ "s/ajax.jsp?req_method=install_log&encrypt="
									+ encrypt, true, "gson_str="
									+ install_gson_str);
			RepJsonData ret_json_obj = gson.fromJson(ret_json_str,
					RepJsonData.class);
			if (ret_json_obj != null
					&& "0".equalsIgnoreCase(ret_json_obj.getReturn_code())) {
				is_ok = true;

				// 保存到SP，我方已上报
				SharedPreferences sp = src_activy.getSharedPreferences(
						"dysdata", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("has_report_install_log", true);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is_ok;
	}

	public void reportFinish() {
		try {
			Intent splash_intent = new Intent(
					"com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
			splash_intent.putExtra("function_flag", "report_install_log_finish");
			src_activy.sendBroadcast(splash_intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
