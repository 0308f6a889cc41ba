/*
 * Message function codes kept as strings. The 24 constants cover "2000" through "2023" with each
 * value used once, so they are told apart by equals and a new code must take an unused value.
 */
package com.velnonor.cbt.util;

public class RequestFun {
	
	//服务器IP标志功能号
	//拍摄不成功，要撤销对方的排行
	public static final String discard_direct_video="2018";
	//拍摄不成功，本场没人气
	public static final String reject_direct_video="2017";
	//争霸赛结束，某个用户试镜视频上传成功后，通知另外C端删除该用户的试镜申请
	public static final String direct_video_end="2016";
	public static final String invite_direct_video_success="2019";
	//C端中奖后，对方选择拍摄视频，哪我方应答
	public static final String answser_direct_video="2015";
	public static final String invite_direct_video_fail="2013";
	//获得当日发生在本用户的试镜请求（N个）
	public static final String invite_direct_video_receive="2014";
	//争霸赛API：向主播C端发出试镜申请
	public static final String invite_direct_video="2012";
	public static final String exit_no_bye_but_report="2011";
	//S通知C端，停止推流
	public static final String notice_duifang_stop_vdo="2010";
	//对方没TMD的发Bye，直接断网或者杀掉随机匹配进程
	public static final String random_match_no_bye_pre="2009";
	//C端推完流，断网或者杀死进程
	public static final String discon_exit_no_bye="2008";
	//通知A断分：B端已准备好
	public static final String initiator_duan_ready_ok="2007";
	//结束媒体通信
	public static final String end_media_call="2006";
	//随机匹配某个客户端成功，参数是对方的advid
	public static final String random_match="2005";
	public static final String netty_con_success="2004";
	//用户下线，退出了响应的随机符号的BBS
	public static final String exit_random_match="2003";
	//C端发给客户端：ROOM已经初始化好了，可以直接开始拉流了
	public static final String switch_p2p_msg="2002";
	//C端发给客户端：ROOM已经初始化好了，可以直接开始打洞了
	public static final String notice_client_p2p="2001";
	public static final String apprtc_init_ok="2000";

	
	//向C端发送随机匹配魔幻脸的请求
	public static final String match_fake_vdo="2022";
	
	//推送关注指数更新请求
	public static final String push_renqi_data="2021";
	//关注伙伴
	public static final String guanzhu_huoban="2020";
	
	/**
	 * This is the highest value in the set, and there are no gaps below it down to "2000", so the
	 * next free code is "2024".
	 */
	public static final String today_tiyan_over="2023";
	
}
