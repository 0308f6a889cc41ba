/*
 * Runs the callee's side of a direct video call. It parses the caller's DirectVdoInfo from the
 * "direct_vdo_param" extra, shows the caller's nickname and any previously saved head image, then
 * downloads a fresh one. Answering sends a "2015" reply and shows a loading dialog, and the screen
 * stays until a "report_vdo_win_state" broadcast opens VdoRealActvty. Rejecting sends "2017" and
 * then "2006". A "discard_direct_video" broadcast sends "2006". Both of these then leave through
 * goOtherAndExit, whose target depends on the "who_start_me" extra. onDestroy unregisters the
 * receiver and dismisses the dialog.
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
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.widget.BirthdaySelectDlg;
import com.velnonor.cbt.widget.LoadingDialog;
import com.velnonor.cbt.widget.ModifyPwdDlg;

import java.io.File;

import netty.io.TelnetClient;

import org.lorrevia.VdoMatchIndex;
import org.lorrevia.VdoRealActvty;

public class ReceiveVdoCallActvty extends Activity{
	
	/**
	 * Shown by the answer, reject and discard paths; closed only in onDestroy through closeAllDlg.
	 */
	private LoadingDialog loadDialog = null;
	/**
	 * Parsed once in onCreate; supplies the caller id for replies, the nickname and the head image
	 * path bytes.
	 */
	private DirectVdoInfo repBodyObj;
	
	/**
	 * Chooses where goOtherAndExit goes; the mapping is in that method.
	 */
	private String whoStartMe ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadDialog = new LoadingDialog(this, true);
		// Must precede setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.receive_vdo_call);
		
		regBroadcast();
		
		Intent intent = getIntent();
		whoStartMe = intent.getStringExtra("who_start_me");
		
		String directVdoParam = intent.getStringExtra("direct_vdo_param");
		repBodyObj = new Gson().fromJson(directVdoParam, DirectVdoInfo.class);
		
		// initView runs before execute(), and execute() runs onPreExecute synchronously, so the
		// saved head image is read before the download task empties that file.
		initView();
		initViewEvent();
		
		new ExeAsynNetRequest(ReceiveVdoCallActvty.this).execute("load_duifang_head_img");
	}

	/**
	 * Shows the head image saved as duifang_head.jpg, which both call screens write, as a
	 * placeholder; any exception is logged so onCreate continues.
	 */
	private void initView(){
		try {
			ImageView huobanHeadImg = (ImageView) this.findViewById(R.id.head_img);
			String photoPath = StrUtil.getCameraPhotoDir(ReceiveVdoCallActvty.this) + "duifang_head.jpg";
			huobanHeadImg.setImageBitmap(BitmapFactory.decodeFile(photoPath));
			
			TextView senderNickName = (TextView) this.findViewById(R.id.nick_name_txt);
			senderNickName.setText(repBodyObj.getNickName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViewEvent(){
		final ImageView answserCallImg = (ImageView) this.findViewById(R.id.answser_call_img);
		final ImageView endCallImg = (ImageView) this.findViewById(R.id.reject_call_img);
		
		answserCallImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					answserCallImg.setBackgroundResource(R.drawable.make_call_answser_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					answserCallImg.setBackgroundResource(R.drawable.make_call_answser);
					
					// The reply uses state 3 and 100L in the second field; the screen does not
					// finish here but waits for the report_vdo_win_state broadcast.
					loadDialog.showLoading("正在应答...");
					
					String duiFangEsid = repBodyObj.getDuifangEsid();
					String myEsid = StrUtil.getMyEsid(ReceiveVdoCallActvty.this);
					NettyRequest reqObj = new NettyRequest(myEsid, "2015", 
							new Gson().toJson(new DirectVdoInfo(duiFangEsid,
									100L,
									null, 
									3, 
									null)), 
									PubConst.cstr_cache.get("room_channel_cache_key"));
					TelnetClient.sendData(new Gson().toJson(reqObj));
					
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				}
				return true;
			}
		});
		
		// Same touch handling as the answer button: consuming DOWN keeps UP coming, and UP rejects
		// the call.
		endCallImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					endCallImg.setBackgroundResource(R.drawable.make_call_end_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					endCallImg.setBackgroundResource(R.drawable.make_call_end);
					
					rejectDirectVdoCall();
					
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				}
				return true;
			}
		});
		
	}
	
	/**
	 * Sends the "2017" rejection for the caller, then a bodiless "2006" request, both on the
	 * cached room channel, before leaving; the loading dialog it shows is dismissed in onDestroy.
	 */
	private void rejectDirectVdoCall(){
		
		// 拒绝对方的视频请求
		String duiFangEsid = repBodyObj.getDuifangEsid();
		String myEsid = StrUtil.getMyEsid(ReceiveVdoCallActvty.this);
		NettyRequest reqObj = new NettyRequest(myEsid, "2017", 
				new Gson().toJson(new DirectVdoInfo(duiFangEsid,
						null,
						null, 
						3, 
						null)), 
						PubConst.cstr_cache.get("room_channel_cache_key"));
		TelnetClient.sendData(new Gson().toJson(reqObj));
		
		NettyRequest reqObj2006 = new NettyRequest(StrUtil.getMyEsid(ReceiveVdoCallActvty.this), "2006", null,
				PubConst.cstr_cache.get("room_channel_cache_key"));
		TelnetClient.sendData(new Gson().toJson(reqObj2006));
		
		loadDialog.showLoading("正在拒绝对方的视频请求...");
		goOtherAndExit();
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
				BirthdaySelectDlg birthdayDlg = new BirthdaySelectDlg(ReceiveVdoCallActvty.this, birthdayValTxt, ageValTxt, new Integer[]{1985,8,8});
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
				ModifyPwdDlg pwdDlg = new ModifyPwdDlg(ReceiveVdoCallActvty.this);
				pwdDlg.showDlg();
			}
		});
	}
	
	/**
	 * Errors from dismiss are logged and ignored so onDestroy still reaches super.onDestroy.
	 */
	private void closeAllDlg(){
		try {
		loadDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty so the default back action cannot close the screen without rejecting; onKeyDown
	 * handles back.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Held down, back repeats: the call is rejected once.
			if (event.getRepeatCount() == 0) rejectDirectVdoCall();
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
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
		closeAllDlg();
		super.onDestroy();
	}
	
	/**
	 * Handles only the VIDEO_RTC_ZHUAN_YONG action; the discard branch matches rejectDirectVdoCall
	 * except that it sends no "2017" message.
	 */
	private BroadcastReceiver vdo_bcr = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG".equals(action)) {
				String function_flag = intent.getStringExtra("function_flag");
				if("discard_direct_video".equals(function_flag)){
					
					loadDialog.showLoading("对方放弃连接...");
					
					NettyRequest reqObj = new NettyRequest(StrUtil.getMyEsid(ReceiveVdoCallActvty.this), "2006", null,
							PubConst.cstr_cache.get("room_channel_cache_key"));
					TelnetClient.sendData(new Gson().toJson(reqObj));
					
					goOtherAndExit();
					
				} else if ("report_vdo_win_state".equals(function_flag)){
					// 开启视屏聊天窗口
					Intent newIntent = new Intent(ReceiveVdoCallActvty.this, VdoRealActvty.class);
					// Only apprtc_init_param is forwarded; unlike the caller's screen, no src_flag
					// extra is added.
					newIntent.putExtra("apprtc_init_param", intent.getStringExtra("apprtc_init_param"));
					startActivity(newIntent);
					finish();
				}
			}
		}
	};
	
	private void regBroadcast(){
		try{
			IntentFilter filter = new IntentFilter("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
			// Same export rule as on the caller's screen: RECEIVER_NOT_EXPORTED from API 33, and
			// the two-argument form before that.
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
			// Throws if the receiver was never registered; the exception is caught so onDestroy
			// goes on to close the dialog.
			unregisterReceiver(vdo_bcr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void goOtherAndExit(){
		Intent newIntent;
		// For example, a who_start_me of "vdo_tonghua_activity" goes to VdoRealActvty, while
		// "vdo_index_activity", null or any other value goes to VdoMatchIndex; the new intent
		// carries no extras.
		if("vdo_index_activity".equals(whoStartMe)){
			newIntent = new Intent(ReceiveVdoCallActvty.this, VdoMatchIndex.class);
		} else if("vdo_tonghua_activity".equals(whoStartMe)){
			newIntent = new Intent(ReceiveVdoCallActvty.this, VdoRealActvty.class);
		} else {
			newIntent = new Intent(ReceiveVdoCallActvty.this, VdoMatchIndex.class);
		}
		startActivity(newIntent);
		finish();
		overridePendingTransition( R.anim.left_slide_in, R.anim.left_slide_out );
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
				// The head image path arrives as bytes and is decoded as UTF-8 before being
				// appended to PubConst.BASEURL; any failure in this block is only logged.
				headImgUrl =  PubConst.BASEURL + new String(repBodyObj.getHeadByteArr(), "UTF-8") ;
				headImgFilePath =  StrUtil.getCameraPhotoDir(ReceiveVdoCallActvty.this) + "duifang_head.jpg";
				
				// Deleting and recreating the file empties it, so a stale picture is not decoded
				// later.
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
			 // Runs off the UI thread; the result string is fixed and not checked.
			 NetTool.downLoadFile(headImgUrl,false,null,headImgFilePath,0);           	
			 return "download success";  //返回值作为参数传入onPostExecute方法里
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
				ImageView huobanHeadImg = (ImageView) ReceiveVdoCallActvty.this.findViewById(R.id.head_img);
				// An empty or undecodable file makes decodeFile return null, which clears the
				// placeholder set by initView.
				huobanHeadImg.setImageBitmap(BitmapFactory.decodeFile(headImgFilePath));
		}
	}
}
