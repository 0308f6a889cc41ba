/*
 * Shows a small centred loading dialog with a spinning image and an optional tip text. The spin
 * animation restarts every time window focus changes, so it starts once the shown dialog gets
 * focus. showLoading with a message shows the tip, using a default text when StrUtil.isEmpty says
 * the message is empty. showLoading with no arguments hides the tip, and closeLoading dismisses.
 * Back dismisses only when canExitOnBackKey is true, and every key is consumed either way.
 */
package com.velnonor.cbt.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.cbt.R;
import com.velnonor.cbt.util.StrUtil;

public class LoadingDialog extends Dialog{
   
	private Context context = null;
	private ImageView loadingImg;
	private TextView tipTextView;
	/**
	 * Set only by the two-argument constructor; otherwise it stays false and Back cannot close the
	 * dialog.
	 */
	private boolean canExitOnBackKey = false;
   
	public LoadingDialog(Context context, int width, int height, int style) {
		// The theme is always loadthemedialog, whatever style is passed in.
		super(context, R.style.loadthemedialog);
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.velnonor_loading_dialog, null);
		loadingImg = (ImageView) v.findViewById(R.id.loadingimg);
		tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        
		// The tip stays blank until one of the showLoading methods sets it or hides it.
		tipTextView.setText("");
		setContentView(v);
		Window window = getWindow();
		
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		float density = getDensity(context);
		// width and height are taken in dp and scaled by density, e.g. 100 at density 2.0 gives
		// 200 px; WRAP_CONTENT and MATCH_PARENT stay as they are.
		params.width = width < 0 ? width : (int)(width * density);
		params.height = height < 0 ? height : (int)(height * density);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		
	};
	
	public LoadingDialog(Context context){
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.loadthemedialog);
	}
	
	public LoadingDialog(Context context,boolean canExitOnBackKey){
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.loadthemedialog);
		// Assigned after this(...) returns, because Java requires the delegating constructor call
		// to come first.
		this.canExitOnBackKey = canExitOnBackKey;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && canExitOnBackKey) {
			this.dismiss();
		}
		// True is returned whether or not the dialog was dismissed, so no key reaches default
		// handling.
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing focus, and each call starts a fresh copy of the
		// animation.
		Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.velnonor_loading_anim);
        loadingImg.startAnimation(loadingAnim);
	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();

		return dm.density;
	}
	
	public void showLoading(String msg){
		// A null or empty msg, as judged by StrUtil.isEmpty, shows " 加载中... " instead.
		String s = StrUtil.isEmpty(msg) ? " 加载中... " : msg;
		
		tipTextView.setText(s);
		tipTextView.setVisibility(View.VISIBLE);
		this.show();
	}
	
	public void showLoading(){
		
		// Hiding with GONE removes the tip's space, so the dialog wraps only the image.
		tipTextView.setVisibility(View.GONE);
		this.show();
	}
	
	public void closeLoading(){
		this.dismiss();
	}
}
