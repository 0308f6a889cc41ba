package com.velnonor.cbt.task;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.velnonor.cbt.DysApplication;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

public class ReportUserLocation_Task implements Runnable {

	private Activity src_activy;

	public ReportUserLocation_Task(Activity src_activy) {
		this.src_activy = src_activy;
	}

	@Override
	public void run() {
		while (true) {
			try {
				boolean is_ok = this.saveLocation();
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

	private boolean saveLocation() {
		boolean is_ok = false;
		try {
			String myEsid = StrUtil.getMyEsid(src_activy);
			String encrypt = DysApplication.getInstance().test_gen(myEsid, -1L);
			String retJsonStr = NetTool.getUrlData(PubConst.BASEURL
					+ "s/ajax.jsp?req_method=report_location&encrypt="
					+ encrypt + "&esid=" + myEsid, true,
					"locationInfoJson="
							+ new Gson().toJson(PubConst.dituInfo));
			RepJsonData retJsonObj = new Gson().fromJson(retJsonStr,
					RepJsonData.class);
			if (retJsonObj != null
					&& "0".equalsIgnoreCase(retJsonObj.getReturn_code())) {
				Intent splash_intent = new Intent(
						"com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
				splash_intent.putExtra("function_flag",
						"report_location_finish");
				src_activy.sendBroadcast(splash_intent);
				is_ok = true;
			} else {
				is_ok = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is_ok;
	}

}
