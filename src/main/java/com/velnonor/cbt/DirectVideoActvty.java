/*
 * Shows a partner's stored screenshot with a button that starts a direct video call, limited by a
 * count saved through FileUtil. onCreate reads the partner's details from the launching Intent and
 * creates both dialogs before initTopBar and initViewEvent run, since both of those read the
 * fields it sets. Releasing the button either shows the limit dialog or raises the saved count and
 * opens MakeVdoCallActvty with the same details. Sharing from the top bar writes the count back to
 * zero, and onDestroy dismisses both dialogs.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.velnonor.cbt.entitys.DirectVdoLimitInfo;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.SoundPlayer;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;
import com.velnonor.cbt.widget.DirectVideoDlg;
import com.velnonor.cbt.widget.LoadingDialog;

import java.util.Date;

/**
 * 直接视频界面
 */
public class DirectVideoActvty extends Activity implements Handler.Callback{
	private LoadingDialog loadingDlg; //LoadingDialog加载中框
	private DirectVideoDlg directVdoDlg; //DirectVideoDlg直接视频框
	/**
	 * Partner details copied from the Intent extras in onCreate; any extra that was not passed
	 * stays null.
	 */
	private String headPath, huobanEsid, huobanNickName, huobanCity, guanzhuTime;
	
	/**
	 * Returns false for every message, so none is reported as handled.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		}
		return false;
	}
	
	/** 初始化头部按钮状态和相应回调事件,之外还有显示文本及回调事件的初始化  */
	private void initTopBar(){
		// The left button callback finishes the screen; the right callback opens the share sheet.
		UiUtil.initTopBarEventStyle(this, new Runnable(){
			public void run() {
				finish();
			}
		}, new Runnable(){
			/** 分享,分享后清除直接视频次数 */
			public void run() {
				UiUtil.showShare(DirectVideoActvty.this, new ShareContentCustomizeCallback(){
					public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
						// Stores a new DirectVdoLimitInfo with the current date and a count of 0
						// as JSON, so the next check against 3 starts again from zero.
						FileUtil.setDirectCount(new Gson().toJson(new DirectVdoLimitInfo(new Date(), 0)), DirectVideoActvty.this);
					}
				});
			}
		}, true);
		
		RelativeLayout top_bar = (RelativeLayout)findViewById(R.id.top_bar_layout);
		top_bar.setVisibility(View.VISIBLE);
		
		// 关闭该界面事件
		ImageView left_btn = (ImageView)findViewById(R.id.top_left_gn_btn);
		left_btn.setVisibility(View.VISIBLE);

		// 中间文字
		LinearLayout center_ll = (LinearLayout)findViewById(R.id.top_center_wrap_ll);
		center_ll.setVisibility(View.VISIBLE);
		TextView center_tip = (TextView)findViewById(R.id.top_center_tip_txt);
		center_tip.setVisibility(View.VISIBLE);
		// The nick name comes from the Intent, so this must run after onCreate has read the
		// extras.
		center_tip.setText(huobanNickName);
		
		ImageView right_btn = (ImageView)findViewById(R.id.top_right_gn_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.share_out); // 初始状态
	}
	
	/** 初始化View触控事件  */
	private void initViewEvent(){
		final ImageView sendVdoCallImg  = (ImageView)findViewById(R.id.send_video_call_img);
		ImageView duifangJieTu  =  (ImageView)findViewById(R.id.huoban_jietu_img);
		String duifangJieTuPath = ""; //定义对方视频截图存储路径
		try {
			// The path is the screenshot folder for the parsed guanzhuTime date, followed by
			// huobanEsid and .jpg; if parsing fails the exception is printed and the initial path
			// is kept.
			duifangJieTuPath = StrUtil.getJieTuFileDir(this, PubConst.sdf_YMD2.parse(guanzhuTime))
					+ huobanEsid + ".jpg";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
		// which leaves the view without a bitmap.
		duifangJieTu.setImageBitmap(BitmapFactory.decodeFile(duifangJieTuPath));
		sendVdoCallImg.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// A press only shows the pressed drawable; the release restores it and does the
				// work.
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
					sendVdoCallImg.setBackgroundResource(R.drawable.send_video_call_press);
				}else if(event.getAction()==MotionEvent.ACTION_UP) {
					sendVdoCallImg.setBackgroundResource(R.drawable.send_video_call);
					int directVdoCount = FileUtil.getDirectCount(DirectVideoActvty.this);
					// Example: a stored count of 2 passes the check, is saved as 3 and the call
					// screen opens; the next release reads 3 and shows the limit dialog instead.
					if(directVdoCount >= 3){
						directVdoDlg.showDlg();
					}else{
						SoundPlayer.getIns().directVdoWait("start");
						directVdoCount += 1;
						// The raised count is saved with the current date before the next screen
						// starts.
						FileUtil.setDirectCount(new Gson().toJson(new DirectVdoLimitInfo(new Date(), directVdoCount)), DirectVideoActvty.this);
						Intent goDirectActvtyIntent = new Intent(DirectVideoActvty.this, MakeVdoCallActvty.class);
						goDirectActvtyIntent.putExtra("test_param", "test_param");
						goDirectActvtyIntent.putExtra("head_path", headPath);
						goDirectActvtyIntent.putExtra("huoban_esid", huobanEsid);
						goDirectActvtyIntent.putExtra("huoban_nick_name", huobanNickName);
						goDirectActvtyIntent.putExtra("huoban_city", huobanCity);
						goDirectActvtyIntent.putExtra("guanzhu_time", guanzhuTime);
						startActivity(goDirectActvtyIntent);
					}
				}
				// Consuming every event, including ACTION_DOWN, keeps later events such as
				// ACTION_UP coming to this listener.
				return true;
			}
		});
		
	}
	
	/** 关闭所有Dialog  */
	private void closeAllDlg(){
		try {
			loadingDlg.dismiss();
			directVdoDlg.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.direct_video);
        loadingDlg = new LoadingDialog(this);
        directVdoDlg = new DirectVideoDlg(this);
        Intent intent = getIntent(); 
		headPath = intent.getStringExtra("head_path"); //获取传入的head_path参数值
		huobanEsid = intent.getStringExtra("huoban_esid"); //获取传入的huoban_esid参数值
		huobanNickName = intent.getStringExtra("huoban_nick_name"); //获取传入的huoban_nick_name参数值
		huobanCity = intent.getStringExtra("huoban_city"); //获取传入的huoban_city参数值
		guanzhuTime = intent.getStringExtra("guanzhu_time"); //获取传入的guanzhu_time参数值
        // Both init methods read the fields set above, so they must run in this order, after the
        // extras are read.
        initTopBar();
        initViewEvent();

    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    
	protected void onDestroy() {
		// The dialogs are dismissed before the activity is torn down; any failure is only printed.
		closeAllDlg();
		super.onDestroy(); 
	}

    /**
     * The back key is handled in onKeyDown, which finishes the screen; this override does nothing.
     */
    public void onBackPressed() {
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		// Back and home return true, so the key counts as consumed; every other key goes to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			
		}else{
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}
    
	
}
