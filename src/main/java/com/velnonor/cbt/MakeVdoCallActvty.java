/*
 * Runs the caller's side of a direct video call. It shows the callee's nickname and city from the
 * launching intent, sends a "2012" invite over TelnetClient and downloads the callee's head image
 * in the background. A receiver for the VIDEO_RTC_ZHUAN_YONG broadcast then settles the outcome: a
 * failure flag shows a state-based toast after a delay and closes, while "no_bye_pre_and_go_next"
 * hands the RTC init parameter to VdoRealActvty. Hanging up with the button or the back key sends
 * a "2018" discard and finishes. The receiver is registered before the invite goes out and is
 * unregistered in onDestroy, which also stops the wait sound.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.entitys.DirectVdoInfo;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.SoundPlayer;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;
import com.velnonor.cbt.widget.BirthdaySelectDlg;
import com.velnonor.cbt.widget.LoadingDialog;
import com.velnonor.cbt.widget.ModifyPwdDlg;

import java.io.File;

import netty.io.TelnetClient;

import org.lorrevia.VdoRealActvty;

public class MakeVdoCallActvty extends Activity{
	
	private LoadingDialog loadDialog = null;
	/**
	 * Relative path of the callee's head image; ExeAsynNetRequest appends it to PubConst.BASEURL
	 * to build the download URL.
	 */
	private String headPath;
	/**
	 * Callee id, sent as the target in both the "2012" invite and the "2018" discard.
	 */
	private String duifangEsid;
	private String duifangNickName;
	
	private String huobanCity;
	private String guanzhuTime;
	
	/**
	 * Text for the failure toast; keeps its last value (initially empty) when a failure broadcast
	 * carries a state other than 1 to 4.
	 */
	private String noticeMsgOri = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDialog = new LoadingDialog(this);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.make_vdo_call);
		
		// Registered before the invite is sent, so a reply broadcast that arrives right after
		// sending still finds a receiver.
		regBroadcast();
		
		Intent intent = getIntent();
		headPath = intent.getStringExtra("head_path");
		duifangEsid= intent.getStringExtra("huoban_esid");
		duifangNickName= intent.getStringExtra("huoban_nick_name");
		huobanCity= intent.getStringExtra("huoban_city");
		guanzhuTime= intent.getStringExtra("guanzhu_time");
		
		initViewEvent();
		
		// 发起 "我call其他人" 视屏请求
		String myEsid = StrUtil.getMyEsid(MakeVdoCallActvty.this);
		// The invite body names only the callee and state 0, and the other DirectVdoInfo fields
		// stay null; the channel key is read from the shared PubConst cache.
		NettyRequest reqObj = new NettyRequest(myEsid, "2012", 
				new Gson().toJson(new DirectVdoInfo(duifangEsid,
						null, 
						null, 
						0, 
						null)), 
						PubConst.cstr_cache.get("room_channel_cache_key"));
		TelnetClient.sendData(new Gson().toJson(reqObj));
		
		// The string argument is not read by the task; the URL comes from headPath.
		new ExeAsynNetRequest(MakeVdoCallActvty.this).execute("load_duifang_head_img");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unRegBroadcast();
		SoundPlayer.getIns().directVdoWait("stop");
		super.onDestroy();
	}

	private void initViewEvent(){
		final ImageView endCallImg = (ImageView) this.findViewById(R.id.end_call_img);
		TextView nickNameTxt = (TextView) this.findViewById(R.id.nick_name_txt);
		TextView diquTxt = (TextView) this.findViewById(R.id.diqu_txt);
		
		nickNameTxt.setText(duifangNickName);
		diquTxt.setText(huobanCity);
		
		// Returning true for ACTION_DOWN makes Android deliver the later ACTION_UP to this
		// listener; the call is dropped on UP even if the finger has left the button.
		endCallImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					endCallImg.setBackgroundResource(R.drawable.make_call_end_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					endCallImg.setBackgroundResource(R.drawable.make_call_end);
					
					discardDirectVdoCall();
					
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				}
				return true;
			}
		});
	}
	
	/**
	 * Sends the "2018" discard with state 5 for the callee, then closes; overridePendingTransition
	 * after finish sets the exit animation.
	 */
	private void discardDirectVdoCall(){
		
		// 发起 "我call其他人" 放弃视屏请求
		String myEsid = StrUtil.getMyEsid(MakeVdoCallActvty.this);
		NettyRequest reqObj = new NettyRequest(myEsid, "2018", 
				new Gson().toJson(new DirectVdoInfo(duifangEsid,
						null, 
						null, 
						5, 
						null)), 
						PubConst.cstr_cache.get("room_channel_cache_key"));
		TelnetClient.sendData(new Gson().toJson(reqObj));
		
		finish();
		overridePendingTransition( R.anim.left_slide_in, R.anim.left_slide_out );
	}
	
	private void initTopBar(){
		this.findViewById(R.id.config_keyboard_hidden).requestFocus();
		
		RelativeLayout top_bar = (RelativeLayout) findViewById(R.id.top_bar_layout);
		top_bar.setVisibility(View.VISIBLE);
		
		ImageView left_btn = (ImageView) findViewById(R.id.top_left_gn_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition( R.anim.right_slide_in, R.anim.right_slide_out );
			}
		});
		
		// 开始初始化选项卡展开后的控件事件
		final TextView birthdayValTxt = (TextView) findViewById(R.id.birthday_txt_val);
		final TextView ageValTxt = (TextView) findViewById(R.id.birthday_age_txt);
		
		LinearLayout birthday_wrap_ll = (LinearLayout) findViewById(R.id.birthday_wrap);
		birthday_wrap_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BirthdaySelectDlg birthdayDlg = new BirthdaySelectDlg(MakeVdoCallActvty.this, birthdayValTxt, ageValTxt, new Integer[]{1985,8,8});
				birthdayDlg.showDlg();
			}
		});
		
		LinearLayout aboutMatch = (LinearLayout) findViewById(R.id.about_match_wrap);
		aboutMatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		LinearLayout logoff = (LinearLayout) findViewById(R.id.logoff_account_wrap);
		logoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		LinearLayout modifyPwdLL = (LinearLayout) findViewById(R.id.update_pwd_wrap);
		modifyPwdLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPwdDlg pwdDlg = new ModifyPwdDlg(MakeVdoCallActvty.this);
				pwdDlg.showDlg();
			}
		});
		
	}
	
	/**
	 * Left empty so the default back action cannot close the screen silently; onKeyDown handles
	 * back and sends the discard first.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back drops the call, HOME is consumed with no action, and every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			discardDirectVdoCall();
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	/**
	 * Reacts only to the VIDEO_RTC_ZHUAN_YONG action and switches on the "function_flag" extra;
	 * the invite-success branch does nothing, so the screen stays open.
	 */
	private BroadcastReceiver vdo_bcr = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG".equals(action)) {
				String function_flag = intent.getStringExtra("function_flag");
				if("invite_direct_video_fail".equals(function_flag)){
					
					String directVdoParam = intent.getStringExtra("direct_vdo_param");
					final DirectVdoInfo repBodyObj = new Gson().fromJson(directVdoParam, DirectVdoInfo.class);
					
					// States 1 to 4 each pick a message; for example, state 3 gives the rejection
					// text.
					if(repBodyObj.getState() == 1){
						noticeMsgOri = "对方不在线!";
					}else if(repBodyObj.getState() == 2){
						noticeMsgOri = "对方暂时离开, 请稍候再试!";
					}else if(repBodyObj.getState() == 3){
						noticeMsgOri = "对方拒绝了您的视频请求!";
					}else if(repBodyObj.getState() == 4){
						noticeMsgOri = "对方正忙!";
					}
					
					final View currMainView = findViewById(R.id.make_direct_call_rl);
					// getWaitSecondExit() is passed to postDelayed, so it is taken as
					// milliseconds; posting on the root view runs the toast and finish on the UI
					// thread after that delay.
					currMainView.postDelayed(new Runnable() {
						@Override
						public void run() {
							UiUtil.showToast(MakeVdoCallActvty.this, noticeMsgOri, false);
							finish();
						}
					}, repBodyObj.getWaitSecondExit());
					
					return;
				} else if("invite_direct_video_success".equals(function_flag)){
					// 邀请成功时不做处理
				} else if("no_bye_pre_and_go_next".equals(function_flag)){
					
					String rtcInitParam = intent.getStringExtra("apprtc_init_param");
					
					// The RTC init parameter is forwarded unchanged and tagged with src_flag
					// "from_direct_vdo"; this screen then finishes so it does not stay behind the
					// call.
					Intent newIntent = new Intent(MakeVdoCallActvty.this, VdoRealActvty.class);
					newIntent.putExtra("apprtc_init_param", rtcInitParam);
					newIntent.putExtra("src_flag", "from_direct_vdo");
					
					startActivity(newIntent);
					
					finish();
					
				}
			}
		}
	};
	
	private void regBroadcast(){
		try{
			IntentFilter filter = new IntentFilter("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
			// RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts from
			// this app; older versions use the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(vdo_bcr, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(vdo_bcr, filter);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void unRegBroadcast() {
		try{
			// unregisterReceiver throws if the receiver was never registered, for example after a
			// failed regBroadcast; the exception is caught so onDestroy still completes.
			unregisterReceiver(vdo_bcr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取url网络数据的异步请求
	 */
	private class ExeAsynNetRequest extends AsyncTask<String, Integer, String> {

		private Context frContext;
		private String headImgUrl;
		private String headImgFilePath;
		
		public ExeAsynNetRequest(Context ctx) {
			frContext = ctx;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Runs on the UI thread inside execute(). The file is deleted and recreated empty
				// so an earlier picture is not shown, and ReceiveVdoCallActvty uses the same file
				// name.
				headImgUrl =  PubConst.BASEURL + headPath;
				headImgFilePath =  StrUtil.getCameraPhotoDir(MakeVdoCallActvty.this) + "duifang_head.jpg";
				
				File f = new File(headImgFilePath);
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			 // Runs off the UI thread; the same result string is returned whatever the download
			 // outcome.
			 NetTool.downLoadFile(headImgUrl,false,null,headImgFilePath,0);           	
			 return "download success";  //返回值作为参数传入onPostExecute方法里
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
				ImageView huobanHeadImg = (ImageView) MakeVdoCallActvty.this.findViewById(R.id.head_img);
				// decodeFile returns null for an empty or undecodable file, which leaves the
				// ImageView blank.
				huobanHeadImg.setImageBitmap(BitmapFactory.decodeFile(headImgFilePath));
		}
	}
}
