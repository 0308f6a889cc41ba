/*
 * Dimmed full-screen prompt asking whether to save the user's home info, shown over a host Context
 * that must implement ChooseImage. Each of the two buttons reports the choice through
 * noticeSaveMyInfo, false for discard and true for save. It then plays a top slide-out that
 * dismisses the dialog when it ends. showDlg shows the window and slides the content in from the
 * top.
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

import com.velnonor.cbt.R;
import com.velnonor.cbt.jk.ChooseImage;

@SuppressLint("NewApi")
public class MyHomeSaveTipDlg extends Dialog {
	private Context context = null;
	private View dlgContentView = null;
	private ChooseImage parentOp;
	public MyHomeSaveTipDlg(Context context,int width,int height,int style) {
		super(context,style);
		this.context = context;
		// Throws ClassCastException unless the host Context implements ChooseImage, which receives
		// the user's choice.
		parentOp = (ChooseImage)this.context;
		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_myhome_save_tip, null);
		this.dlgContentView = dlg_view;
		// Alpha 150 of 255 dims the screen behind the prompt by a little more than half.
		dlg_view.setBackgroundColor(Color.argb(150, 0, 0, 0));
		final Button discardSave = (Button)dlg_view.findViewById(R.id.discard_save_my_info);
		final Button submitSave = (Button)dlg_view.findViewById(R.id.save_my_info);
		discardSave.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					discardSave.setBackgroundResource(R.drawable.dlg_left_btn_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					discardSave.setBackgroundResource(R.drawable.dlg_left_btn);
					// The host is told before the slide-out starts, so it acts on the choice while
					// the prompt is still visible.
					parentOp.noticeSaveMyInfo(false);
					closeDlg();
				}
				
				return true;
			}
		});
		submitSave.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					submitSave.setBackgroundResource(R.drawable.dlg_right_btn_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					submitSave.setBackgroundResource(R.drawable.dlg_right_btn);
					// Same order as discard: notify with true, then close.
					parentOp.noticeSaveMyInfo(true);
					closeDlg();
				}
				
				return true;
			}
		});
         
		Window dlgWrapWin = getWindow();
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(dlg_view);
		
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = dlgWrapWin.getAttributes();
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		dlgWrapWin.setAttributes(params);
	}
	public MyHomeSaveTipDlg(Context context) {
		this(context,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,R.style.loadthemedialog);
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
		// Float product truncated: density 2.0 and 17 dp give 34; density 1.5 and 15 dp give 22.
		return (int) (dm.density * val);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes all keys, so back cannot skip the choice; only the two buttons close the
		// prompt.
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
		// dismiss runs from onAnimationEnd, so the window remains until the slide-out finishes.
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
