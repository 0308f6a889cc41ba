/*
 * A full-screen, borderless control overlay dialog for the video-match screens; each button's look
 * and action depends on which activity hosts it. When the host is a VdoMatchIndex, "开始" registers
 * the room channel with the server (command 2003) and, 2345 ms later, sends the stored match
 * conditions (command 2005); otherwise the button hands off to the host's ExeMatchNext. A 5-step
 * countdown on the start/next button uses its tag ("0" waiting, "1" ready) and elapsedSecond,
 * locked on dlgContentView, to gate repeat presses. The stop button and back key lead to
 * goExitChoose, which picks a full exit (socket shutdown, broadcasts, finish, maybe process kill)
 * or a return to the index.
 */
package com.velnonor.cbt.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnonor.cbt.R;
import com.velnonor.cbt.az.az;
import com.velnonor.cbt.entitys.MatchCondInfo;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.jk.ExeMatchNext;
import com.velnonor.cbt.jk.FullScreenJieTu;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.SoundPlayer;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;

import netty.io.TelnetClient;

import org.lorrevia.VdoFakeActvty;
import org.lorrevia.VdoMatchIndex;
import org.lorrevia.VdoRealActvty;

@SuppressLint("NewApi")
public class MatchIndexOpDlg extends Dialog {
	/**
	 * Starts at 0, so the first back press always shows the "press again" toast instead of
	 * exiting.
	 */
	private long exitTimeMill; // 上次按返回键的时间(毫秒);
	private LoadingDialog loadingDlg = null; // 正在加载中进度条;
	private Context context = null;
	private View dlgContentView = null; // 对话框的组件对象;
	/**
	 * Shared between the countdown runnable and resetSlapsedCount, both of which change it only
	 * while holding the dlgContentView lock.
	 */
	private int elapsedSecond = 0; // 已经过的时长(秒);

	// 构造函数；
	public MatchIndexOpDlg(Context context, int width, int height, int style) {
		super(context, style);
		this.context = context;
		if (loadingDlg == null) {
			this.loadingDlg = new LoadingDialog(this.context, true); // 等待加载中；
		}

		// 对话框内容部分
		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_match_index_op, null);
		this.dlgContentView = dlg_view;
		// Alpha 5 of 255 gives an almost invisible dark tint over the whole content area.
		this.dlgContentView.setBackgroundColor(Color.argb(5, 0, 0, 0)); 
		initViewEvent(this.dlgContentView);

		// 无title对话框窗口
		Window dlgWrapWin = getWindow();
		// requestFeature must run before setContentView below, or the framework throws.
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE);
		// The inflated layout may have no android.R.id.title view; the failed lookup is swallowed
		// so construction continues.
		try {
			((View) dlg_view.findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
		} catch (Exception e1) {
		}
		setContentView(dlg_view);
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 全屏显示对话框
		WindowManager.LayoutParams params = dlgWrapWin.getAttributes();
		// Both the window flags and the attribute copy get FLAG_FULLSCREEN, and setAttributes
		// applies the match-parent size and centering set here.
		dlgWrapWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		params.gravity = Gravity.CENTER;
		dlgWrapWin.setAttributes(params);
	}

	// 默认风格
	public MatchIndexOpDlg(Context context) {
		this(context, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, R.style.loadthemedialog);
	}

	// 构造函数重载
	public MatchIndexOpDlg(Context context, LoadingDialog loadingDlg) {
		this(context, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, R.style.loadthemedialog);
		// Replaces the LoadingDialog built in the chained constructor, so exitRndVdoGoInx shows
		// progress on the caller's dialog.
		this.loadingDlg = loadingDlg;
	}

	public View getDlgContentView(){
		return this.dlgContentView;
	}
	// 初始化事件处理；
	private void initViewEvent(final View parentView) {
		final ImageView guangZhuHead = (ImageView) parentView.findViewById(R.id.guangzhu_head_img);
		final ImageView guangZhuBtn = (ImageView) parentView.findViewById(R.id.guangzhu_btn_img);

		final TextView matchCiShuTxt = (TextView) parentView.findViewById(R.id.index_match_cishu_txt);
		final ImageView matchLogo = (ImageView) parentView.findViewById(R.id.index_zxj_logo_img);
		
		final ImageView jietu = (ImageView) parentView.findViewById(R.id.index_vdo_jietu);
		final ImageView saiXuan = (ImageView) parentView.findViewById(R.id.index_sai_xuan_img);
		
		final ImageView stopVdo = (ImageView) parentView.findViewById(R.id.index_stop_vdo);
		
		final ImageView canSwipeNextImg = (ImageView) dlgContentView.findViewById(R.id.can_swipe_next_img);
		final Button startOrNextBtn = (Button) dlgContentView.findViewById(R.id.match_start_or_next);
		final ImageView menuBtn = (ImageView) dlgContentView.findViewById(R.id.show_menu_btn_img);
		
		final TextView endRndOrExit = (TextView) parentView.findViewById(R.id.index_stop_vdo_txt);
		final LinearLayout inxStopWrapll = (LinearLayout) parentView.findViewById(R.id.index_stop_vdo_wrap_ll);  
		final LinearLayout menuWrapll = (LinearLayout) parentView.findViewById(R.id.show_menu_wrap_ll);  
		
		final TextView friendNickNameTxt = (TextView) dlgContentView.findViewById(R.id.friend_nick_name_txt);  
		final TextView friendCityTxt = (TextView) dlgContentView.findViewById(R.id.friend_city_txt); 
		 
		// Picks the initial state: on VdoMatchIndex the button reads "开始" with tag "1" (ready), so
		// the first press starts matching at once. On any other host it reads "下一个" with tag "0",
		// and showDlg starts the countdown.
		if(context instanceof VdoMatchIndex){
			guangZhuHead.setVisibility(View.GONE);
			guangZhuBtn.setVisibility(View.GONE);
			
			friendNickNameTxt.setVisibility(View.GONE);
			friendCityTxt.setVisibility(View.GONE);
			
			startOrNextBtn.setText("开始");
			startOrNextBtn.setTag("1");
			startOrNextBtn.setBackgroundResource(R.drawable.star_or_next_btn);
			jietu.setBackgroundResource(R.drawable.vdo_jietu_press); 

			endRndOrExit.setText("退出");
			inxStopWrapll.setVisibility(View.GONE);
		}else{
			startOrNextBtn.setText("下一个");
			startOrNextBtn.setTag("0");
			matchCiShuTxt.setVisibility(View.GONE);
			matchLogo.setVisibility(View.GONE);
			stopVdo.setVisibility(View.VISIBLE);
			
			menuBtn.setBackgroundResource(R.drawable.nav_menu_press);
			endRndOrExit.setText("停止");
			menuWrapll.setVisibility(View.GONE);
		}
		
		// 匹配logo点击;
		matchLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
			}
		});
		
		menuBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false on non-index hosts leaves the touch unconsumed, so those hosts
				// get no menu and no press feedback.
				boolean result = true; 
				if(context instanceof VdoMatchIndex){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						menuBtn.setBackgroundResource(R.drawable.nav_menu_press);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						menuBtn.setBackgroundResource(R.drawable.nav_menu); 
						
						if(context instanceof VdoMatchIndex){
							MatchIndexNavDlg inxNavDlg = new MatchIndexNavDlg(context);
							inxNavDlg.showDlg();
						}
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					}
				}else{
					result = false;
				}
				return result;
			}
		});
		
		// 下一个
		startOrNextBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){ 
					// The pressed look reverses the state: a ready button ("1") shows the wait
					// drawable while held, and a waiting one shows the normal drawable.
					if("1".equals(String.valueOf(startOrNextBtn.getTag()))){ 
						startOrNextBtn.setBackgroundResource(R.drawable.no_next_wait);
					}else{
						startOrNextBtn.setBackgroundResource(R.drawable.star_or_next_btn);
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){ 
					startOrNextBtn.setBackgroundResource(R.drawable.star_or_next_btn);
					if(context instanceof VdoMatchIndex){ 
						// Runs on every release on the index host, even when the press is then
						// rejected by the countdown.
						StrUtil.genRtcRoomChannel(null); //匹配前先生成新的房间及通道;

						// Flipping the tag to "0" here blocks a second press until canNextWaitProc
						// finishes its countdown and sets it back to "1".
						if("1".equals(String.valueOf(startOrNextBtn.getTag()))){
							startOrNextBtn.setTag("0"); 
							SoundPlayer.getIns().beginMatch();
							dlgContentView.findViewById(R.id.wait_vdo_con_wrap_ll).setVisibility(View.VISIBLE);
							((TextView) dlgContentView.findViewById(R.id.wait_next_txt)).setText("开始匹配伙伴...");
							((TextView) dlgContentView.findViewById(R.id.wait_next_txt)).setVisibility(View.VISIBLE);
							dlgContentView.findViewById(R.id.match_user_count_txt).setVisibility(View.GONE);
							dlgContentView.findViewById(R.id.wait_loading_img).startAnimation(AnimationUtils.loadAnimation(context, R.anim.velnonor_loading_anim));//开始匹配伙伴对话;
							
							canNextWaitProc(); 
							
							//登记 或 重新登记房间id号及通道号 2003
							NettyRequest nettyReq = new NettyRequest(StrUtil.getMyEsid(context), "2003", null, PubConst.cstr_cache.get("room_channel_cache_key"));
							// Registers the current room/channel (command 2003) before the match
							// request, using the value cached in PubConst.cstr_cache.
							TelnetClient.sendData(new Gson().toJson(nettyReq));
							
							// The 2345 ms delay sends the 2005 match request well after the 2003
							// registration, with conditions read from FileUtil at send time.
							parentView.postDelayed(new Runnable() {
								@Override
								public void run() {
									//采集筛选匹配条件,并发送给服务器开始匹配;
									MatchCondInfo matchCondInfo = FileUtil.getCondInfo(context);
									NettyRequest reqObj = new NettyRequest(StrUtil.getMyEsid(context), "2005", new Gson().toJson(matchCondInfo), PubConst.cstr_cache.get("room_channel_cache_key"));
									TelnetClient.sendData(new Gson().toJson(reqObj));
								}
							}, 2345); 

						}else{
							// Reached while the tag is "0", that is, during the countdown.
							UiUtil.showToast(context, "不要浮躁,请至少5秒后再匹配下一个!", true);
							startOrNextBtn.setBackgroundResource(R.drawable.no_next_wait);
						}
					}else{
						((ExeMatchNext)context).exeMatchNextFriend();
					}
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				}
				return true;
			}
		});

		//筛选搜索; 
		saiXuan.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					saiXuan.setBackgroundResource(R.drawable.index_sai_xuan_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					saiXuan.setBackgroundResource(R.drawable.index_sai_xuan);
					// Press feedback is reset before the filter dialog opens.
					showConditionFilterDlg();
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				}
				return true;
			}
		});

		// 停止(退出);
		stopVdo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					stopVdo.setBackgroundResource(R.drawable.vdo_stop_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					stopVdo.setBackgroundResource(R.drawable.vdo_stop); 
					
					//匹配首页点结束则退出程序，否则发系统返回键;
					if(context instanceof VdoMatchIndex){ //点结束：程序退出
						// On the index host goExitChoose takes the VdoMatchIndex branch, a full
						// exit that kills the process; other hosts receive a synthetic back
						// key-down instead.
						goExitChoose();
					}else{ //发系统返回键给当前页面
						((Activity)context).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						((Activity)context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				}
				return true; 
			}
		});
		
		// 截屏保存;
		jietu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					jietu.setBackgroundResource(R.drawable.vdo_jietu_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					// Only these two activity types are cast to FullScreenJieTu; any other host
					// gets an explanatory toast and no capture.
					if((context instanceof VdoRealActvty || context instanceof VdoFakeActvty)){
						jietu.setBackgroundResource(R.drawable.vdo_jietu); 
						((FullScreenJieTu)context).takeScreenPhoto();
					}else{
						Toast.makeText(context, "和伙伴视频过程中,点此按钮会把屏幕截图保存到相册!", Toast.LENGTH_SHORT).show();
					}
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				}
				return true;
			}
		}); 
	}

	// 通知服务删除临时视频文件;
	private void deleteFakeVdoFile(){ 
		// The service listening for this action reads function_flag and a delay passed as the
		// string "123".
		Intent BcstIntent = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
		BcstIntent.putExtra("function_flag", "del_fake_vdo_file");
		BcstIntent.putExtra("delay_exe_milli_time", "123");
		context.sendBroadcast(BcstIntent);
	}	
	
	//选择退出的方式
	private void goExitChoose(){
		// The cast runs before the type checks, so every host must be an Activity.
		Activity parentActvty = (Activity)context;
		if(context instanceof VdoMatchIndex){
			goYouYaExit(parentActvty, true); //杀进程
		}else if(context instanceof az){
			goYouYaExit(parentActvty, false);
		}else{
			exitRndVdoGoInx();
		}
	}
	
	// 视频视频窗退出并回首页;
	private void exitRndVdoGoInx(){
		final Button startOrNextBtn = (Button)dlgContentView.findViewById(R.id.match_start_or_next);
		// 发送包Cmd_2010的请求包;
		Activity parentActvty = (Activity) context; 
		// Tag "1" means the countdown has finished; during it the toast below is shown and nothing
		// is sent.
		if("1".equals(String.valueOf(startOrNextBtn.getTag()))){ //等待区才能停止;
			loadingDlg.showLoading("正在停止...");
			// The dialog closes before the stop (2010), re-registration (2003) and disconnect
			// broadcast go out; the loading dialog stays up.
			this.closeDlg();
			//发送停止当前聊天伙伴的请求;
			NettyRequest reqObj = new NettyRequest(StrUtil.getMyEsid(context),
					"2010", null, PubConst.cstr_cache.get("room_channel_cache_key"));
			TelnetClient.sendData(new Gson().toJson(reqObj));// cmd_2010发包
			
			//登记 或 重新登记房间id号及通道号 2003
			NettyRequest nettyReq = new NettyRequest(StrUtil.getMyEsid(context), "2003", null, PubConst.cstr_cache.get("room_channel_cache_key"));
			TelnetClient.sendData(new Gson().toJson(nettyReq));
			
			// 通知断开视频并去首页;
			Intent closeVdoIntent = new Intent("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
			closeVdoIntent.putExtra("function_flag", "disconnect_exit_go_inx");
			parentActvty.sendBroadcast(closeVdoIntent); 
		}else{
			UiUtil.showToast(context, "等待匹配或视频当中, 不能退出!", true);
		}
	}
	
	private void goYouYaExit(final Activity parentActvty, boolean needKillProcess){
		//退出大厅;
		try {
			//登记 或 重新登记房间id号及通道号 2003
			NettyRequest nettyReq = new NettyRequest(StrUtil.getMyEsid(context), "2003", null, PubConst.cstr_cache.get("room_channel_cache_key")); 
			// Re-registers (2003) and then sends "bye"; the 123 ms sleep runs on the calling
			// thread before the pending outbound queue is cleared.
			TelnetClient.sendData(new Gson().toJson(nettyReq));
			TelnetClient.sendData("bye");
			Thread.sleep(123);
			TelnetClient.dataQueue.clear();
			
			//断开视频连接;
			Intent exitVdoIntent = new Intent("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
			exitVdoIntent.putExtra("function_flag","disconnect_and_exit_only");
			parentActvty.sendBroadcast(exitVdoIntent);
			// Another 123 ms pause after the disconnect broadcast, before the dialog closes and
			// the temp-file deletion is requested.
			Thread.sleep(123); 
			closeDlg();
			deleteFakeVdoFile();
			// Process teardown is skipped while "update_new_ver_state" holds a value, but the
			// activity still finishes below.
			if(needKillProcess && StrUtil.isEmpty(PubConst.cstr_cache.get("update_new_ver_state"))){ //正在升级中就不关闭程序了;
				Intent stopServiceIntent = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
				stopServiceIntent.putExtra("function_flag", "stop_service_self");
				context.sendBroadcast(stopServiceIntent);
				// The process is killed 1234 ms later, after the stop-service broadcast has been
				// sent and finish() has run. The main looper runs it: the closed dialog's view
				// would keep it.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, 1234);
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);  
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, 1234);
			}
            // Any exception, including an interrupted sleep, jumps to the catch and skips this
            // finish and every later step.
            parentActvty.finish();
		} catch (Exception e) {
			// Failures are only logged; the dialog and activity may stay open.
			e.printStackTrace();
		} 
	}

	// 重写按键事件;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//使用返回键退出;
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { //主动点退出键;
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(context instanceof VdoMatchIndex){ //点结束：程序退出
					// Double press window: a press at t=10000 ms sets exitTimeMill; a second at
					// t=11500 (1500 ≤ 2300) exits, while one at t=13000 (3000 > 2300) only
					// re-warns.
					if (System.currentTimeMillis() - exitTimeMill > 2300){
						Toast.makeText(context, " 再按一次退出系统 ", Toast.LENGTH_SHORT).show();
						exitTimeMill = System.currentTimeMillis();
					}else{
						goExitChoose();
					}
				}else{ //点结束：聊天交友相关人员退出即可;
					((Activity)context).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					((Activity)context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

					goExitChoose();
				}
			}
			// Back is consumed for both key-down and key-up, so the dialog's default cancel on
			// back never runs.
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) { //屏蔽Home键;
			// Home is reported as handled, so super.onKeyDown never sees it.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 不处理窗口焦点变化;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	// 弹出筛选条件过滤条件对话框;
	public void showConditionFilterDlg() { 
		try { 
			ConditionFilterDlg cfDlg = new ConditionFilterDlg(context);
			cfDlg.showDlg();
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	// 重新置零已过去的时间(秒);
	public void resetSlapsedCount() {
		// Holds the same lock as the countdown runnable, so the tag check and the reset of
		// elapsedSecond happen together.
		synchronized (dlgContentView) {
			Button startOrNextBtn = (Button)dlgContentView.findViewById(R.id.match_start_or_next);
			if("1".equals(String.valueOf(startOrNextBtn.getTag()))){ 
				canNextWaitProc(); 
			}else{ 
				// Restarts a running countdown: the next tick raises it to 0 and shows "5S", so
				// six more ticks (about 6.7 s) pass before the button is ready.
				elapsedSecond = -1; 
			}
		}
	}
	
	//下一个5秒倒计时;
	public void canNextWaitProc(){
		final Button startOrNextBtn = (Button)dlgContentView.findViewById(R.id.match_start_or_next);
		// The tag is set outside the lock, so the button reads as not ready even before the lock
		// is taken.
		startOrNextBtn.setTag("0");
		synchronized (dlgContentView) {
			startOrNextBtn.setText("5S");
			elapsedSecond = 0;
			startOrNextBtn.setBackgroundResource(R.drawable.no_next_wait);
		}

		// Each 1111 ms tick adds one: after 1 tick the label is "4S", after 4 it is "1S", and the
		// 5th tick (about 5.6 s) restores the label and sets tag "1".
		final Runnable timeElapsedAni = new Runnable() {
			@Override
			public void run() { 
				synchronized (dlgContentView) {
					elapsedSecond ++;
					if(elapsedSecond >= 5){ 
						if(context instanceof VdoMatchIndex){ 
							startOrNextBtn.setText("开始");
						}else{
							startOrNextBtn.setText("下一个");
						}
						startOrNextBtn.setTag("1");
						startOrNextBtn.setBackgroundResource(R.drawable.star_or_next_btn);
					}else{
						startOrNextBtn.setText((5 - elapsedSecond) + "S");
						// Reposts itself on the view until ready; the chain stops only when
						// elapsedSecond reaches 5.
						dlgContentView.postDelayed(this, 1111);
					}
				}
			}
		};
		dlgContentView.postDelayed(timeElapsedAni, 1111);
	}
	
	// 显示对话框
	public void showDlg() {
		this.show();
		// Non-index hosts show the swipe hint (5111 passed to UiUtil) and start the countdown as
		// soon as the dialog appears.
		if(!(context instanceof VdoMatchIndex)){
			//向右滑动进入下一个的提示;
			UiUtil.swipeNextTip((Activity) context, dlgContentView, 5111); 
			canNextWaitProc(); 
		}
	}

	// 关闭对话框
	public void closeDlg() {
		// Dismisses the dialog only; the countdown runnable posted on dlgContentView is not
		// removed here.
		this.dismiss();
	}
}
