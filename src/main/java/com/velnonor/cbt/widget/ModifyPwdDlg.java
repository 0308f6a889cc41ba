/*
 * Dimmed full-screen form for changing the password, owned by a host Context that must also
 * implement ChooseImage. Cancel only plays the slide-out. Submit checks the three fields in order,
 * and when all of them pass it starts the slide-out and hands the old and new passwords to the
 * host's updateMyPwd. showDlg and closeDlg pair a top slide-in with a slide-out that dismisses
 * only when it ends.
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
import android.widget.EditText;

import com.velnonor.cbt.R;
import com.velnonor.cbt.jk.ChooseImage;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;

@SuppressLint("NewApi")
public class ModifyPwdDlg extends Dialog {
	private Context context = null;
	private View dlgContentView = null;
	private ChooseImage parentOp;
	public ModifyPwdDlg(Context context,int width,int height,int style) {
		super(context,style);
		this.context = context;
		// The cast throws ClassCastException unless the Context given to the constructor
		// implements ChooseImage.
		parentOp = (ChooseImage)this.context;
		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_modify_pwd, null);
		this.dlgContentView = dlg_view;
		dlg_view.setBackgroundColor(Color.argb(100, 0, 0, 0));
		final Button submitModify = (Button)dlg_view.findViewById(R.id.mod_pwd_submit);
		final Button cancelModify = (Button)dlg_view.findViewById(R.id.mod_pwd_cancel);
		final EditText oldPwdEdit = (EditText)dlg_view.findViewById(R.id.old_pwd_edit);
		final EditText newPwdEdit = (EditText)dlg_view.findViewById(R.id.new_pwd_edit);
		final EditText confirmNewPwdEdit = (EditText)dlg_view.findViewById(R.id.confirm_new_pwd_edit);
		cancelModify.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Down swaps in the pressed background; up restores the normal one and closes.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					cancelModify.setBackgroundResource(R.drawable.dlg_left_btn_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					cancelModify.setBackgroundResource(R.drawable.dlg_left_btn);
					closeDlg();
				}
				
				return true;
			}
		});
		submitModify.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					submitModify.setBackgroundResource(R.drawable.dlg_right_btn_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					submitModify.setBackgroundResource(R.drawable.dlg_right_btn);
					// Checks run in order and stop at the first failure, each showing one toast:
					// empty old password, empty new password, new password too short, confirmation
					// mismatch.
					if(StrUtil.isEmpty(String.valueOf(oldPwdEdit.getText())))
					{
						UiUtil.showToast(ModifyPwdDlg.this.context, "请输入当前密码!", false);
					}
					else if(StrUtil.isEmpty(String.valueOf(newPwdEdit.getText())))
					{
						UiUtil.showToast(ModifyPwdDlg.this.context, "请输入新密码!", false);
					}
					else if(newPwdEdit.getText().toString().trim().length()<=3)
					{
						UiUtil.showToast(ModifyPwdDlg.this.context, "密码长度必须大于3个字符!!", false);
					}
					else
					{
						if(newPwdEdit.getText().toString().equals(confirmNewPwdEdit.getText().toString()))
						{
							// closeDlg only starts the slide-out, so updateMyPwd runs at once
							// while the dialog is still animating away.
							closeDlg();
							parentOp.updateMyPwd(oldPwdEdit.getText().toString(), newPwdEdit.getText().toString());
						}
						else
						{
							UiUtil.showToast(ModifyPwdDlg.this.context, "两次密码输入不一致!", false);
						}
					}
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
	public ModifyPwdDlg(Context context) {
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
		// Density times dp, truncated toward zero: at density 1.5, 25 dp gives 37.5 and returns
		// 37.
		Resources r = context.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		return (int) (dm.density * val);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, is consumed, so the form closes only through its buttons.
		return true;
	}

	/**
	 * 显示dlg
	 */
	public void showDlg()
	{
		this.show();
		// The slide-in is applied to the whole content view after show(), so the dimmed backdrop
		// moves in with the form.
		Animation slideInAni = AnimationUtils.loadAnimation(this.context, R.anim.top_slide_in);
		this.dlgContentView.startAnimation(slideInAni);
	}
	public void closeDlg()
	{
		Animation pushOutAni = AnimationUtils.loadAnimation(this.context, R.anim.top_slide_out);
		this.dlgContentView.startAnimation(pushOutAni);
		// dismiss runs from onAnimationEnd, so the window stays up until the slide-out has
		// finished.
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
