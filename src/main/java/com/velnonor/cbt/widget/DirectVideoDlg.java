/*
 * Shows a full-screen dialog over a faintly dimmed layer, with a share button and a close button,
 * sliding in and out with the top animations. The share button opens UiUtil.showShare with a
 * callback whose onShare saves a DirectVdoLimitInfo built from the current date and 0, as JSON,
 * through FileUtil.setDirectCount. Both buttons close the dialog on touch-up. onKeyDown consumes
 * every key, so Back does not close it.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.velnonor.cbt.R;
import com.velnonor.cbt.entitys.DirectVdoLimitInfo;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.UiUtil;

import java.util.Date;

@SuppressLint("NewApi")
public class DirectVideoDlg extends Dialog{

	private Context context = null;
	private View dlgContentView = null;
	
	/**
	 * Inflates the content and wires both buttons before setContentView, then makes the
	 * transparent window fill the screen.
	 */
	public DirectVideoDlg(Context context, int width, int height, int style) {
		super(context, style);
		
		this.context = context;
		
		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_direct_video, null);
		dlgContentView = dlg_view;
		// Black at alpha 50 of 255 gives a faint dim behind the dialog content.
		dlgContentView.setBackgroundColor(Color.argb(50, 0, 0, 0));
		
		//init dlg view.
		initViewEvent(dlg_view);
		
		Window dlgWrapWin = getWindow();
		// requestFeature has to come before setContentView, or Android throws.
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(dlg_view);
		
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = dlgWrapWin.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		dlgWrapWin.setAttributes(params);
	}
	
	public DirectVideoDlg(Context context){
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.loadthemedialog);
	}
	
	//initialize view event.
	private void initViewEvent(View parentView){
		final Button shareBtn = (Button)parentView.findViewById(R.id.share_to_my_friend);
		final Button closeBtn = (Button)parentView.findViewById(R.id.close_curr_dlg);
		
		// Returning true from ACTION_DOWN keeps the gesture coming to this listener, so ACTION_UP
		// fires even if the finger is lifted off the button.
		shareBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					shareBtn.setBackgroundResource(R.drawable.dlg_left_btn_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					shareBtn.setBackgroundResource(R.drawable.dlg_left_btn);
					
					//share my friends.
					UiUtil.showShare(context, new ShareContentCustomizeCallback(){

						@Override
						public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
							// Runs inside the share callback, not on the button press. It stores a
							// new Date taken when onShare runs, with 0 as the second value.
							FileUtil.setDirectCount(new Gson().toJson(new DirectVdoLimitInfo(new Date(), 0)), context);
						}});
					// Runs as soon as showShare returns, without waiting for the share callback.
					closeDlg();
					
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					//do nothing.
				}
				
				return true;
			}
		});
		
		// Same press-image swap as the share button, but touch-up only closes the dialog.
		closeBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					closeBtn.setBackgroundResource(R.drawable.dlg_right_btn_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					closeBtn.setBackgroundResource(R.drawable.dlg_right_btn);
					//close current dialog.
					
					closeDlg();
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					
				}
				return true;
			}
		});
	}
	
	/**
	 * dp to px with truncation, e.g. 7 at density 1.5 gives 10.5, stored as 10.
	 */
	public int getDensityPixel(Context context, int val) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return (int) (dm.density * val);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//nothing...
	}
	
	/**
	 * Every key is consumed, Back included, so only the two buttons can close this dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return true;
	}
	
	/**
	 * The window is shown first, then the content slides in from the top.
	 */
	public void showDlg(){
		this.show();
		
		//show animation.
		Animation slideInAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_in);
		dlgContentView.startAnimation(slideInAni);
	}

	/**
	 * Starts the slide-out and calls dismiss only in onAnimationEnd, so the content is animated
	 * before the window goes away.
	 */
	public void closeDlg(){
		Animation pushOutAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_out);
		dlgContentView.startAnimation(pushOutAni);
		pushOutAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}});
	}
}
