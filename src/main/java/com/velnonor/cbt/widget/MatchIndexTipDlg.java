/*
 * Full-screen, dimmed tip overlay that waits for a rightward swipe and then leaves the current
 * match. The backdrop and the tip image run the same touch logic and share startX and endX. A
 * press records the x position, and a release compares against it. A swipe longer than 150 pixels
 * shows the loading dialog, a toast and a slide-out animation. Only when that animation ends does
 * the code send the JSON request over TelnetClient, dismiss the dialog and broadcast the
 * disconnect intent. showDlg shows the overlay only while the cached run flag is "1", and key
 * presses never close it.
 */
package com.velnonor.cbt.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnonor.cbt.R;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

import netty.io.TelnetClient;

@SuppressLint("NewApi")
public class MatchIndexTipDlg extends Dialog {
	/**
	 * X position from the last ACTION_DOWN on either the backdrop or the tip image; both listeners
	 * write this one field.
	 */
	private float startX;
	private float endX;
	/**
	 * Shows the progress text when a swipe is accepted; the constructor fills it and the
	 * LoadingDialog overload may replace it.
	 */
	LoadingDialog loadingDlg = null;
	private Context context = null;

	public MatchIndexTipDlg(Context context,int width,int height,int style) {
		super(context,style);
		this.context = context;
		// The field is still null here because its initializer runs before this body, so a new
		// LoadingDialog is always built.
		if(loadingDlg==null)
		{
			loadingDlg = new LoadingDialog(this.context,true);
		}
		final View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_match_index_tip, null);
		// Alpha 125 of 255 dims whatever lies behind the full-screen overlay at about half
		// strength.
		dlg_view.setBackgroundColor(Color.argb(125, 0, 0, 0));
		final ImageView indexOpTipImg = (ImageView)dlg_view.findViewById(R.id.index_op_tip);
		dlg_view.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up matter and moves are ignored, so the swipe is judged from its
                // two end points alone.
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    startX = event.getX();
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    endX = event.getX();
                    // Rightward only. Down at 100 and up at 300 gives 200 and triggers. Up at 240
                    // gives 140 and does nothing. Any leftward swipe gives a negative value.
                    if(endX - startX > 150){
                    	loadingDlg.showLoading("开始匹配伙伴...");
                    	Animation slideOutAni = AnimationUtils.loadAnimation(MatchIndexTipDlg.this.context, R.anim.left_slide_out);
                    	// The request, dismiss and broadcast wait for the slide-out to finish, so
                    	// the overlay has left the screen before the disconnect is announced.
                    	slideOutAni.setAnimationListener(new Animation.AnimationListener(){
                    		@Override
                			public void onAnimationEnd(Animation animation) 
                    		{
                    			// Carries this device's esid, the code "2005", no payload and the
                    			// room channel read from the shared string cache; Gson turns it
                    			// into the JSON text that TelnetClient sends.
                    			NettyRequest reqObj = new NettyRequest(StrUtil.getMyEsid(MatchIndexTipDlg.this.context),"2005",null,PubConst.cstr_cache.get("room_channel_cache_key"));
                        		TelnetClient.sendData(new Gson().toJson(reqObj));
                    			// Dismiss comes before the broadcast, so the overlay is gone when
                    			// receivers of the VIDEO_RTC_ZHUAN_YONG action handle the
                    			// disconnect_and_exit flag.
                    			closeDlg();
                    			dlg_view.destroyDrawingCache();
                        		Intent closeVdoIntent = new Intent("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
                        		closeVdoIntent.putExtra("function_flag", "disconnect_and_exit");
                        		MatchIndexTipDlg.this.context.sendBroadcast(closeVdoIntent);
                        	}
                    		@Override
                			public void onAnimationRepeat(Animation animation) 
                    		{
                    		}
                    	 	@Override		
                			public void onAnimationStart(Animation animation) 
                    	 	{
                    		}
                    	});
                    	dlg_view.startAnimation(slideOutAni);
                    	Toast.makeText(MatchIndexTipDlg.this.context, "向右边滑动, 跳转到匹配界面...", Toast.LENGTH_SHORT).show();
                    }
                }
                // Consuming every event keeps the down and the later up on this listener, so
                // nothing below reacts to the swipe.
                return true;
            }
            
        });
		// Repeats the backdrop's swipe handling for touches on the tip image and writes the same
		// startX and endX; the two copies must stay alike for the swipe to behave the same
		// everywhere.
		indexOpTipImg.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    startX = event.getX();
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    endX = event.getX();
                    if(endX - startX > 150){
                    	loadingDlg.showLoading("开始匹配伙伴...");
                    	Animation slideOutAni = AnimationUtils.loadAnimation(MatchIndexTipDlg.this.context, R.anim.left_slide_out);
                    	slideOutAni.setAnimationListener(new Animation.AnimationListener(){
                    		@Override
                			public void onAnimationEnd(Animation animation) 
                    		{
                    			NettyRequest reqObj = new NettyRequest(StrUtil.getMyEsid(MatchIndexTipDlg.this.context),"2005",null,PubConst.cstr_cache.get("room_channel_cache_key"));
                        		TelnetClient.sendData(new Gson().toJson(reqObj));
                    			closeDlg();
                    			dlg_view.destroyDrawingCache();
                        		Intent closeVdoIntent = new Intent("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
                        		closeVdoIntent.putExtra("function_flag", "disconnect_and_exit");
                        		MatchIndexTipDlg.this.context.sendBroadcast(closeVdoIntent);
                        	}
                    		@Override
                			public void onAnimationRepeat(Animation animation) 
                    		{
                    		}
                    	 	@Override		
                			public void onAnimationStart(Animation animation) 
                    	 	{
                    		}
                    	});
                    	dlg_view.startAnimation(slideOutAni);
                    	Toast.makeText(MatchIndexTipDlg.this.context, "向右边滑动, 跳转到匹配界面...", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
            
        });
		
		Window dlgWrapWin = getWindow();
		// requestFeature has to run before setContentView; the framework throws once content has
		// been added.
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE);
		
		// 隐藏标题栏所在的容器
        try {    
                ((View) dlg_view.findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);    
        } catch (Exception e) {    
        } 
		
		setContentView(dlg_view);
		
		// A transparent window background leaves only the view's own dim background.
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = dlgWrapWin.getAttributes();
		
		// Marks the window full-screen so the status bar is hidden while the overlay shows.
		dlgWrapWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Plain assignment replaces every other flag in params with FULLSCREEN alone, and
		// setAttributes below applies that set.
		params.flags=WindowManager.LayoutParams.FLAG_FULLSCREEN;
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		dlgWrapWin.setAttributes(params);
	}
	public MatchIndexTipDlg(Context context) {
		this(context,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,R.style.loadthemedialog);
	}
	public MatchIndexTipDlg(Context context, LoadingDialog loadingDlg) {
		this(context,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,R.style.loadthemedialog);
		// Runs after the chained constructor, so the supplied LoadingDialog replaces the one built
		// there and swipe feedback appears on the caller's dialog.
		this.loadingDlg = loadingDlg;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, is consumed, so the overlay closes only through a swipe or
		// closeDlg.
		return true;
	}


	/**
	 * 显示dlg
	 */
	public void showDlg()
	{
		// "1".equals is null-safe: a missing or different cache value leaves the dialog hidden and
		// the call does nothing.
		if("1".equals(PubConst.cstr_cache.get("vdo_inx_is_run")))
			this.show();   
	}
	/**
	 * 关闭dlg
	 */
	public void closeDlg()
	{
		// Dismisses at once with no animation; the swipe path calls this only after its slide-out
		// has finished.
		this.dismiss();
	}
}
