/*
 * Full-screen, lightly dimmed notice with two buttons. One opens the share sheet through
 * UiUtil.showShare and then closes; the other only closes. initViewEvent wires both buttons during
 * construction, before the window is set up. Every close, including the back key, goes through
 * closeDlg, which plays a top slide-out and dismisses only when it ends. showDlg shows the window
 * and slides the content in.
 */
package com.velnonor.cbt.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.velnonor.cbt.R;
import com.velnonor.cbt.util.UiUtil;

@SuppressLint("NewApi")
public class TodayMatchOverDlg extends Dialog {
	private Context context = null;
	private View dlgContentView = null;
	public TodayMatchOverDlg(Context context,int width,int height,int style) {
		super(context,style);
		this.context = context;
		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_today_match_over, null);
		this.dlgContentView = dlg_view;
		// Alpha 50 of 255 gives a faint dim of about a fifth.
		dlg_view.setBackgroundColor(Color.argb(50, 0, 0, 0));
		// Buttons are looked up before setContentView; this works because findViewById searches
		// the inflated view's own tree.
		initViewEvent(dlg_view);
		Window dlgWrapWin = getWindow();
		// requestFeature must come before setContentView, or the window throws.
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(dlg_view);
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = dlgWrapWin.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		dlgWrapWin.setAttributes(params);
	}
	public TodayMatchOverDlg(Context context) {
		this(context,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,R.style.loadthemedialog);
	}
	private void initViewEvent(View parentView) {
		final Button shareBtn = (Button) parentView.findViewById(R.id.share_to_my_friend);
		final Button closeBtn = (Button) parentView.findViewById(R.id.close_curr_dlg);
		shareBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					shareBtn.setBackgroundResource(R.drawable.dlg_left_btn_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					shareBtn.setBackgroundResource(R.drawable.dlg_left_btn);
					// The customize callback leaves paramsToShare unchanged, so the share uses
					// whatever content showShare prepares itself.
					UiUtil.showShare(TodayMatchOverDlg.this.context,new ShareContentCustomizeCallback(){
				        	@Override
							public void onShare(Platform platform,
								Platform.ShareParams paramsToShare) {
				        } });
					// closeDlg runs right after showShare returns, so the slide-out starts while
					// the share UI opens.
					TodayMatchOverDlg.this.closeDlg();
				}
				
				return true;
			}
		});
		closeBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					closeBtn.setBackgroundResource(R.drawable.dlg_right_btn_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					closeBtn.setBackgroundResource(R.drawable.dlg_right_btn);
					// Only closes; nothing is shared and no callback runs.
					TodayMatchOverDlg.this.closeDlg();
				}
				
				return true;
			}
		});
	}
	/**
	 * 按屏幕密度将dp值换算为像素
	 * @param context 上下文
	 * @param val dp值
	 * @return 像素值
	 */ 
	
	public int getDensityPixel(Context context, int val)
	{
		Resources r = context.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		// Density 3.0 and 10 dp give 30; fractional results are truncated, not rounded.
		return (int) (dm.density * val);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back plays the slide-out and dismisses; every other key is swallowed.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			closeDlg();
		// Returning true for every key keeps any key from reaching the default Dialog handling.
		return true;
	}

	/**
	 * 显示dlg
	 */
	public void showDlg()
	{
		this.show();
		Animation slideInAni = AnimationUtils.loadAnimation(this.context, R.anim.top_slide_in);
		this.dlgContentView.startAnimation(slideInAni);
	}
	public void closeDlg()
	{
		Animation pushOutAni = AnimationUtils.loadAnimation(this.context, R.anim.top_slide_out);
		this.dlgContentView.startAnimation(pushOutAni);
		// dismiss waits for onAnimationEnd, so the window stays until the slide-out has finished.
		pushOutAni.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
	    	} 
			@Override
			public void onAnimationRepeat(Animation animation) {
		    }
		    @Override 
			public void onAnimationStart(Animation animation) {
	  		}
		 });
	}
}
