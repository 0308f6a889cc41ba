package com.velnonor.cbt.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.velnonor.cbt.DysApplication;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

public class InitServerList_Task implements Runnable {

	private Activity src_activy;
	private final String tmp_server_list = "203.0.113.10:80/##203.0.113.10:80/";
	private final String sp_sv_list_key = "spare_server_list";

	public InitServerList_Task(Activity src_activy) {
		this.src_activy = src_activy;
	}

	@Override
	public void run() {
		while (true) {
			try {
				boolean is_ok = this.initServerList();
				if (is_ok) {
					break;
				} else {
					this.showMsg();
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

	private boolean initServerList() {
		boolean is_ok = false;
		try {

			String encrypt = DysApplication.getInstance().test_gen(StrUtil.getMyEsid(src_activy),
					-1L);
			String ver_code = StrUtil.getVerCode(src_activy);
			SharedPreferences sp = src_activy.getSharedPreferences(
					"dysdata", Context.MODE_PRIVATE);
			String server_list = sp.getString(sp_sv_list_key, "");
			if (StrUtil.isEmpty(server_list)) {
				server_list = tmp_server_list;
			} else {
				server_list = server_list.trim();
			}
			String[] server_arr = server_list.split("[#]{2}");

			for (int c_sv_inx = 0; c_sv_inx < server_arr.length; c_sv_inx++) {

				String curr_server = "http://" + server_arr[c_sv_inx];
				String avaliable_server = "";
				for (int re_try = 1; re_try <= 11; re_try++) {
					String jsonStr = NetTool
							.getUrlData(curr_server
									+ "server_list.jsp?client_src="
									+ "random_video" + "&ver_code="
									+ ver_code + "&encrypt=" + encrypt, false,
									"");
					if (!StrUtil.isEmpty(jsonStr)) {
						RepJsonData jsonObj = new Gson().fromJson(jsonStr,
								RepJsonData.class);
						if ("0".equals(jsonObj.getReturn_code())) {
							String portal_url = String.valueOf(jsonObj
									.getData_map().get("portal_url"));
							PubConst.netty_server = String.valueOf(jsonObj
									.getData_map().get("asterisk_url"));
							avaliable_server = curr_server;
							PubConst.BASEURL = curr_server;
							is_ok = true;
							// 更新到SP
							portal_url = portal_url.trim();
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(sp_sv_list_key, portal_url);
							editor.commit();
							break;
						}
					}
				}
				if (!StrUtil.isEmpty(avaliable_server)) {
					Intent splash_intent = new Intent(
							"com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
					splash_intent.putExtra("avaliable_server",
							avaliable_server);
					splash_intent.putExtra("function_flag",
							"server_list_init_success");
					src_activy.sendBroadcast(splash_intent);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is_ok;
	}

	public void showMsg() {
		try {
			Intent splash_intent = new Intent(
					"com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
			splash_intent.putExtra("function_flag",
					"server_not_available");
			src_activy.sendBroadcast(splash_intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
