package com.velnonor.cbt.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.velnonor.cbt.DysApplication;
import com.velnonor.cbt.entitys.MyInfoVo;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

public class GenerateUID_Task implements Runnable {

	private Activity src_activy;

	public GenerateUID_Task(Activity src_activy) {
		this.src_activy = src_activy;
	}

	@Override
	public void run() {
		while (true) {
			try {
				boolean is_ok = this.generateUID();
				if (is_ok) {
					this.genFinish();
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

	private boolean generateUID() {
		boolean is_ok = false;
		try {

			SharedPreferences sp = src_activy.getSharedPreferences(
					"dysdata", Context.MODE_PRIVATE);
			String esid_local = sp.getString("install_esid", "");
			if (StrUtil.isEmpty(esid_local)) {
				Gson gson = new Gson();
				String encrypt = DysApplication.getInstance().test_gen(StrUtil.getMyEsid(src_activy),
						-1L);
				String ret_json_str = NetTool
						.getUrlData(
								PubConst.BASEURL
										+ "s/ajax.jsp?req_method=generateUID&encrypt="
										+ encrypt, false, "");
				RepJsonData ret_json_obj = gson.fromJson(ret_json_str,
						RepJsonData.class);
				if (ret_json_obj != null
						&& "0".equalsIgnoreCase(ret_json_obj.getReturn_code())) {
					// save esid to sp
					String esid_in_sp = sp.getString("install_esid", "");
					if (StrUtil.isEmpty(esid_in_sp)) {
						SharedPreferences.Editor editor = sp.edit();
						String myNewEsid = String.valueOf(ret_json_obj
								.getData_map().get("esid"));
						String myNewUsid = String.valueOf(ret_json_obj
								.getData_map().get("user_id"));
						editor.putString("install_esid", myNewEsid);
						editor.putString("install_userid", myNewUsid);
						editor.commit();
						// 保存信息到本地文件
						MyInfoVo myInfoToFile = new MyInfoVo(
								Long.parseLong(myNewUsid.trim()), null, null,
								null, null, null, 1, myNewEsid, null, null, 0);
						FileUtil.saveMyInfo(gson.toJson(myInfoToFile),
								StrUtil.getCameraPhotoDir(src_activy),
								"match_my_info.match");
						is_ok = true;
					} else { // sp already saved user esid
						is_ok = true;
					}
				}
			} else { // has local esid
				is_ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is_ok;
	}

	public void genFinish() {
		try {
			Intent splash_intent = new Intent(
					"com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
			splash_intent.putExtra("function_flag", "gen_uid_finish");
			src_activy.sendBroadcast(splash_intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
