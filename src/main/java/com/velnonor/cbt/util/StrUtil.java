/*
 * Static helpers for the app's strings and folders: install id and version lookups, the app data
 * and screenshot folders, random room channels, age from a birthday, the distribution channel and
 * an MD5 hex digest. Lookups that fail return "" instead of throwing.
 */
package com.velnonor.cbt.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class StrUtil {

	/**
	 * 62 characters: 26 lowercase, 26 uppercase and 10 digits.
	 */
	private static final String letters_digits = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	/** null或长度为0; 空白串不算空 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Reads from the same "dysdata" preferences file that the service's set_data_to_share_pref
	 * writes. Returns "" if the id was never stored.
	 */
	public static String getMyEsid(Context ctx) {
		return ctx.getSharedPreferences("dysdata", Context.MODE_PRIVATE).getString("install_esid", "");
	}

	/** 程序数据目录(以"/"结尾), 外部存储可用时在其根下, 否则在files目录下 */
	public static String getCameraPhotoDir(Context ctx) {
		String dir = "";
		try {
			// Uses the external storage root only when it is mounted. If it is not, or if
			// resolving its path throws, the app's files folder is used.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				dir = Environment.getExternalStorageDirectory().getCanonicalPath();
			} else {
				dir = ctx.getFilesDir().getAbsolutePath();
			}
		} catch (Exception e) {
			dir = ctx.getFilesDir().getAbsolutePath();
		}
		dir = dir + PubConst.pkg_root_dir;
		// mkdirs is called on every call. Its result is ignored, and a folder that already exists
		// is left as it is.
		new File(dir).mkdirs();
		return dir;
	}

	/** 某天对方视频截图的目录(以"/"结尾) */
	public static String getJieTuFileDir(Context ctx, Date date) {
		// Each day gets its own eight-digit year-month-day subfolder, formatted with the device's
		// default locale and time zone.
		String dir = getCameraPhotoDir(ctx) + "jietu/" + new SimpleDateFormat("yyyyMMdd").format(date) + "/";
		new File(dir).mkdirs();
		return dir;
	}

	/** 保存当前房间通道, 为空时生成新的 */
	public static String genRtcRoomChannel(String ch) {
		// Null or "" gets a fresh 7-character id, with 62^7 possible values.
		if (isEmpty(ch)) {
			ch = genRandomStr(7);
		}
		// Overwrites any earlier channel under the same cache key.
		PubConst.cstr_cache.put(PubConst.room_channel_key, ch);
		return ch;
	}

	public static String genRandomStr(int n) {
		return genRandom(letters_digits, n);
	}

	public static String genRandomDigit(int n) {
		return genRandom("0123456789", n);
	}

	private static String genRandom(String chars, int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			// Each position is drawn uniformly from chars. n = 0 gives "".
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 周岁 */
	public static int getAgeByBirthday(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// MONTH is zero-based on both sides, and a date is at most 31, so month*100+date orders
		// days within a year. For example, a March 15 birthday compared on March 10 gives 210 <
		// 215, so one year is taken off.
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DATE)
				< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DATE)) {
			age--;
		}
		return age;
	}

	/** 分发渠道(manifest的application meta-data: FENFA_QUDAO) */
	public static String getFenFaQuDao(Context ctx) {
		try {
			// If the app has no meta-data, metaData is null and the exception is caught, giving
			// "". A non-string value such as a number comes back through toString.
			Object qd = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get("FENFA_QUDAO");
			return qd == null ? "" : qd.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getMD51(String s) {
		try {
			// The 16-byte digest becomes 32 lowercase hex characters. Any failure gives "".
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// Masking with 0xff turns a negative byte into 0..255, so each byte prints as
				// exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getVerCode(Context ctx) {
		try {
			// The integer versionCode is returned as text. If the lookup fails, "" is returned.
			return String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
