/*
 * Reads device identifiers and gathers them, with build and app details, into an install-log map.
 * Each single lookup catches its own exception, so one refused or missing value becomes "" without
 * stopping the rest.
 */
package com.velnonor.cbt.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 设备标识; 设备给不出(无权限, 无卡等)时为""
 */
public class UserIdentityUtil {

	/**
	 * Turns null into "", so map values and return values are never null.
	 */
	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	private static TelephonyManager tm(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getAndroidId(Context ctx) {
		try {
			return nvl(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI(Context ctx) {
		try {
			// The exception from a refused phone permission is caught here and gives "". No
			// telephony also gives "".
			return nvl(tm(ctx).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context ctx) {
		try {
			return nvl(tm(ctx).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSIMsn(Context ctx) {
		try {
			return nvl(tm(ctx).getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getMacAddress(Context ctx) {
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Goes through the application context to reach the Wi-Fi service. A null result gives
			// "".
			return nvl(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/** 安装日志: 设备标识, 机型, 品牌, 系统版本, 版本号, 安装ID, WebView的UA (在UI线程读取) */
	public static Map<String, String> getInstallLogInfo(Activity activity, final WebView webView) {
		// LinkedHashMap keeps insertion order, so the keys come out in the order they are put
		// below.
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("android_id", getAndroidId(activity));
		info.put("imei", getIMEI(activity));
		info.put("imsi", getIMSI(activity));
		info.put("mac_addr", getMacAddress(activity));
		info.put("sim_sn", getSIMsn(activity));
		info.put("model", nvl(Build.MODEL));
		info.put("brand", nvl(Build.BRAND));
		info.put("os_version", nvl(Build.VERSION.RELEASE));
		info.put("ver_code", StrUtil.getVerCode(activity));
		info.put("install_id", nvl(new Installation().genInstallUUID(activity)));
		String ua = "";
		try {
			// The WebView may only be touched on the UI thread, so the read is wrapped in a task
			// that runs there.
			FutureTask<String> uaTask = new FutureTask<String>(new Callable<String>() {
				public String call() {
					return webView.getSettings().getUserAgentString();
				}
			});
			// When called on the UI thread itself, runOnUiThread runs the task at once, so get
			// returns without waiting.
			activity.runOnUiThread(uaTask);
			// From another thread this waits up to 5 seconds. A timeout or failure is caught and
			// leaves the user agent as "".
			ua = nvl(uaTask.get(5, TimeUnit.SECONDS));
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.put("user_agent", ua);
		return info;
	}
}
