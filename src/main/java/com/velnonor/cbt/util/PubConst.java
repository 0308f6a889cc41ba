/*
 * Holds app-wide constants and a few mutable static fields shared through the whole process:
 * server endpoints, local file names, SharedPreferences keys, activity request codes and date
 * formats. BASEURL, netty_server, my_esid_bak, global_vdo_cxt, cameraImgTmpAbsPath and test_is_sb
 * can be reassigned at run time. getNettyIp and getNettyPort re-derive their results from
 * netty_server on each call.
 */
package com.velnonor.cbt.util;

import android.content.Context;

import com.velnonor.cbt.entitys.DiTuInfo;

import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;

public class PubConst {
	
	public static final String server_domain_addr = "203.0.113.10";
	
	public static String BASEURL = "http://203.0.113.10:80/";
	
	public static  String netty_server="203.0.113.10:8085";

	public static final DiTuInfo dituInfo = new DiTuInfo();
	
	public static final String JS_PKG_NAME = "dys";
	//程序在外部存储器上运行时的根目录
	public static final String pkg_root_dir = "/com.next.second.data/";
	
	public static String getNettyIp(){
		// Takes the text before the last colon, so "host:8085" gives "host". A netty_server
		// without a colon makes substring(0, -1) throw.
		return netty_server.substring(0,netty_server.lastIndexOf(":"));
	}
	
	public static String getNettyPort(){
		// Takes the text after the last colon, e.g. "8085" as a string. Without a colon it returns
		// the whole value.
		return netty_server.substring(netty_server.lastIndexOf(":")+1,netty_server.length());
	}
	
	public static String my_esid_bak="";			//存储最新的用户ID信息
	/**
	 * SimpleDateFormat keeps internal parsing state, so these shared instances need outside
	 * synchronization when used from more than one thread.
	 */
	public static final SimpleDateFormat sdf_YMD1 = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat sdf_YMD2 = new SimpleDateFormat("yyyy/MM/dd");
	public static Context global_vdo_cxt = null;

	public static final String fakeVdoFileName = "tmp_record_fk_vdo.mp4";
	public static final String i420frame_jietu_locale = "copy_i420frame_locale_jietu";
	public static final String i420frame_jietu_remote = "copy_i420frame_remote_jietu";
	public static final String hebing_jietu = "hebing_jietu";
	
	public static final long swipe_go_next_inv = 5111L;
	
	public static final String match_nobody="match_nobody";
	public static final String match_somebody="match_somebody";
	
	public static final String duifangHeadFileName="duifang_head.jpg";
	
	public static final String myHeadFileName="match_tmp_head.jpg";
	public static final String myInfoFileName="match_my_info.match";
	public static final String matchCondFileName="match_cond_info.match";
	
	/**
	 * The activity request codes 1998, 1999, 2000 and 2001 in this class are all distinct, and a
	 * new code must avoid these values.
	 */
	public static final int choose_image_fr_media_lib=2000;
	public static final int take_photo_by_default=1999;
	public static final int take_photo_by_my_actvty=1998;
	
	
	public static final String direct_vdo_info_filename="direct_vdo_info.match";
	
	public static final int back_fr_corp_picture=2001;
	
	public static final String paramPicSavePathKey="picture_save_path";
	
	public static final String after_login_info_key="after_login_info_to_sp";
	
	//用户版本升级情况
	public static final String update_new_ver_state="update_new_ver_state";
	
	//存放SharedPreferences信息键值对
	public static final String dys_sp="dysdata";
	
	public static String cameraImgTmpAbsPath="";
	
	public static final String room_channel_key="room_channel_cache_key";
	
	public static String test_is_sb="";
	
	public static final String vdoInxIsRun_key="vdo_inx_is_run";
	
	public static final String fazeSpKey="faze_check_state";
	
	//判断当前机子Netty服务器是否初始化过?
	public static final String hasInitNeety="netty_has_init";
	
	/**
	 * ConcurrentHashMap allows concurrent reads and writes but rejects null keys and values with a
	 * NullPointerException.
	 */
	public static final ConcurrentHashMap<String,String> cstr_cache = new ConcurrentHashMap<String,String>();
	
}
