package com.velnonor.cbt.util;

/**
 * 活动常量
 * */
public class BroadCastConst
{
	/**
	 * 广播前缀
	 * */
	public static final String intent_filter_prefix = "com.velnonor.cbt.";
	
	/**
	 * 广播前缀-广播发送的信息的标识
	 * */
	public static final String function_flag = "function_flag";
	
	/**
	 * 广播前缀-进服务专用
	 * */
	public static final String app_service_zhuan_yong = intent_filter_prefix + "APP_SERVICE_ZHUAN_YONG";
	
	/**
	 * 广播前缀-进主活动-闪屏专用
	 * */
	public static final String splash_start_zhuan_yong = intent_filter_prefix + "SPLASH_START_ZHUAN_YONG";
	
	/**
	 * 广播前缀-视频1V1-专用
	 * */
	public static final String video_rtc_zhuan_yong = intent_filter_prefix + "VIDEO_RTC_ZHUAN_YONG";
	
}
