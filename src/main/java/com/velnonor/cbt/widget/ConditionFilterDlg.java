/*
 * Shows a full-screen filter dialog with three radio groups whose choices are kept as small
 * integer codes in a MatchCondInfo and saved as JSON when the dialog is left. condInfo is only set
 * in showDlg, so showDlg must run before any listener fires. showDlg loads the saved MatchCondInfo
 * through FileUtil.getCondInfo, or builds a zeroed one, then shows the window, repaints the
 * buttons and slides the content in. Each radio listener writes its code into condInfo and calls
 * changeBtnStyle to move the highlight. The close button's touch-up and the Back key both hand
 * condInfo as JSON to FileUtil.saveCondInfo and then run closeDlg.
 */
package com.velnonor.cbt.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.velnonor.cbt.R;
import com.velnonor.cbt.entitys.MatchCondInfo;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UserIdentityUtil;

@SuppressLint("NewApi")
public class ConditionFilterDlg extends Dialog {

	/**
	 * Used to inflate the layout, load animations and feed the file and identity helpers; runOnUI
	 * casts it to Activity.
	 */
	private Context context = null;
	/**
	 * Root of the inflated layout; changeBtnStyle finds its buttons here, and showDlg and closeDlg
	 * animate it.
	 */
	private View dlgContentView = null;
	
	/**
	 * Current filter codes; null until showDlg assigns it.
	 */
	private MatchCondInfo condInfo;
	
	/**
	 * Inflates the content and wires its listeners before setContentView, then makes the window
	 * fill the screen with no title and no frame.
	 */
	public ConditionFilterDlg(Context context, int width, int height, int style) {
		super(context, style);
		
		//initializing 
		this.context = context;
		
		//get dlg layout view.
		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_condition_filter, null);
		dlgContentView = dlg_view;
		// Alpha 0, so the content layer itself is fully transparent.
		dlgContentView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		//initialize view event.
		initViewEvent(dlg_view);
		
		//initialize window.
		Window dlgWrapWin = getWindow();
		// requestFeature must come before setContentView, or Android throws.
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE);
		// Hides the parent of an android.R.id.title view if the layout has one; if there is none,
		// findViewById returns null and the resulting exception is swallowed.
		try{
			((View) dlg_view.findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
		}catch(Exception e){
			//nothing to take.
		}
		
		setContentView(dlg_view);
		
		// A transparent window background adds no frame of its own around the content.
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = dlgWrapWin.getAttributes();
		dlgWrapWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏通知栏
		// Replaces all of params.flags with FLAG_FULLSCREEN alone; setAttributes below applies the
		// result.
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		
		dlgWrapWin.setAttributes(params);
	};

	public ConditionFilterDlg(Context context){
		// Uses the loadthemedialog style, with MATCH_PARENT for both size arguments.
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.loadthemedialog);
	};
	
	private void initViewEvent(View parentView){
		final ImageView closeFilterBtn = (ImageView)parentView.findViewById(R.id.close_filter_btn);
		
		RadioGroup sexBtnGroup  = (RadioGroup)parentView.findViewById(R.id.filter_sex_btn_wrap);
		RadioGroup quyuBtnGroup = (RadioGroup)parentView.findViewById(R.id.filter_quyu_btn_wrap);
		RadioGroup ageBtnGroup = (RadioGroup)parentView.findViewById(R.id.filter_age_btn_wrap);
		
		// xingbie codes: sex_all_btn is 0, sex_boy_btn 1, sex_girl_btn 2. Any other id leaves the
		// code as it is but still repaints.
		sexBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.sex_all_btn){
					condInfo.setXingbie(0);
				}else if(checkedId == R.id.sex_boy_btn){
					condInfo.setXingbie(1);
				}else if(checkedId == R.id.sex_girl_btn){
					condInfo.setXingbie(2);
				}
				changeBtnStyle();
			}
		});
		
		// quyu codes: quyu_all_btn is 0, quyu_city_btn 1, quyu_fujin_btn 2.
		quyuBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.quyu_all_btn){
					condInfo.setQuyu(0);
				}else if(checkedId == R.id.quyu_city_btn){
					condInfo.setQuyu(1);
				}else if(checkedId == R.id.quyu_fujin_btn){
					condInfo.setQuyu(2);
				}
				changeBtnStyle();
			}
		});
		
		// nianling codes: age_all_btn is 0, age_16_24_btn 1, age_24_35_btn 2, age_dayu_35_btn 3.
		ageBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.age_all_btn){
					condInfo.setNianling(0);
				}else if(checkedId == R.id.age_16_24_btn){
					condInfo.setNianling(1);
				}else if(checkedId == R.id.age_24_35_btn){
					condInfo.setNianling(2);
				}else if(checkedId == R.id.age_dayu_35_btn){
					condInfo.setNianling(3);
				}
				changeBtnStyle();
			}
		});
		
		// A touch listener swaps the pressed image by hand. Returning true on ACTION_DOWN is what
		// lets ACTION_UP arrive, and ACTION_UP saves and closes wherever the finger is lifted.
		closeFilterBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					closeFilterBtn.setBackgroundResource(R.drawable.close_filter_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					closeFilterBtn.setBackgroundResource(R.drawable.close_filter);
					// The file name is match_cond_info.match, in the directory from
					// StrUtil.getCameraPhotoDir. Saving happens before closeDlg, so the selection
					// is stored even though dismissal waits for the animation.
					FileUtil.saveCondInfo(new Gson().toJson(condInfo), StrUtil.getCameraPhotoDir(context), "match_cond_info.match");
					closeDlg();
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					
				}
				return true;
			}
		});
	}
	
	/**
	 * Resets every button to its plain left, mid or right background, then gives the pressed
	 * variant to the one button whose code matches. For example, quyu 1 highlights quyu_city_btn
	 * with cond_mid_press and leaves the other two plain. A code outside a row's range leaves that
	 * row with no highlight. Exceptions are printed, not thrown.
	 */
	private void changeBtnStyle(){
		try{
			// condInfo can still be null here if loading in showDlg threw on the first show.
			if(condInfo != null){
				int xingbie = condInfo.getXingbie();
				int quyu    = condInfo.getQuyu();
				int nianling = condInfo.getNianling();
				
				RadioButton sex_all_btn  = (RadioButton)dlgContentView.findViewById(R.id.sex_all_btn);
				RadioButton sex_boy_btn  = (RadioButton)dlgContentView.findViewById(R.id.sex_boy_btn);
				RadioButton sex_girl_btn = (RadioButton)dlgContentView.findViewById(R.id.sex_girl_btn);
				sex_all_btn.setBackgroundResource(R.drawable.cond_btn_left);
				sex_boy_btn.setBackgroundResource(R.drawable.cond_mid);
				sex_girl_btn.setBackgroundResource(R.drawable.cond_right);
				
				if(xingbie == 0){
					sex_all_btn.setBackgroundResource(R.drawable.cond_btn_left_press);
				}else if(xingbie == 1){
					sex_boy_btn.setBackgroundResource(R.drawable.cond_mid_press);
				}else if(xingbie == 2){
					sex_girl_btn.setBackgroundResource(R.drawable.cond_right_press);
				}
				
				RadioButton quyu_all_btn  = (RadioButton)dlgContentView.findViewById(R.id.quyu_all_btn);
				RadioButton quyu_city_btn = (RadioButton)dlgContentView.findViewById(R.id.quyu_city_btn);
				RadioButton quyu_fujin_btn = (RadioButton)dlgContentView.findViewById(R.id.quyu_fujin_btn);
				quyu_all_btn.setBackgroundResource(R.drawable.cond_btn_left);
				quyu_city_btn.setBackgroundResource(R.drawable.cond_mid);
				quyu_fujin_btn.setBackgroundResource(R.drawable.cond_right);
				
				if(quyu == 0){
					quyu_all_btn.setBackgroundResource(R.drawable.cond_btn_left_press);
				}else if(quyu == 1){
					quyu_city_btn.setBackgroundResource(R.drawable.cond_mid_press);
				}else if(quyu == 2){
					quyu_fujin_btn.setBackgroundResource(R.drawable.cond_right_press);
				}
				
				// The age row has two middle buttons, and both use cond_mid and cond_mid_press.
				RadioButton age_all_btn  = (RadioButton)dlgContentView.findViewById(R.id.age_all_btn);
				RadioButton age_16_24_btn = (RadioButton)dlgContentView.findViewById(R.id.age_16_24_btn);
				RadioButton age_24_35_btn = (RadioButton)dlgContentView.findViewById(R.id.age_24_35_btn);
				RadioButton age_dayu_35_btn = (RadioButton)dlgContentView.findViewById(R.id.age_dayu_35_btn);
				age_all_btn.setBackgroundResource(R.drawable.cond_btn_left);
				age_16_24_btn.setBackgroundResource(R.drawable.cond_mid);
				age_24_35_btn.setBackgroundResource(R.drawable.cond_mid);
				age_dayu_35_btn.setBackgroundResource(R.drawable.cond_right);
				
				if(nianling == 0){
					age_all_btn.setBackgroundResource(R.drawable.cond_btn_left_press);
				}else if(nianling == 1){
					age_16_24_btn.setBackgroundResource(R.drawable.cond_mid_press);
				}else if(nianling == 2){
					age_24_35_btn.setBackgroundResource(R.drawable.cond_mid_press);
				}else if(nianling == 3){
					age_dayu_35_btn.setBackgroundResource(R.drawable.cond_right_press);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the runnable to the UI thread of the hosting Activity; context must be an Activity, or
	 * the cast throws.
	 */
	private void runOnUI(Runnable runable){
		((Activity)context).runOnUiThread(runable);
		
	}
	/**
	 * Converts dp to px and truncates: 10 at density 1.5 gives 15, and 3 at density 1.5 gives 4.5,
	 * stored as 4.
	 */
	public int getDensityPixel(Context context, int val) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return (int) (dm.density * val);
	}
	
	/**
	 * The body is empty and super is not called.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//nothing
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and closes the same way the close button does. Returning true for every key
		// means other keys are consumed too, and Dialog's default Back handling never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			FileUtil.saveCondInfo(new Gson().toJson(condInfo), StrUtil.getCameraPhotoDir(context), "match_cond_info.match");
			closeDlg();
		}
		return true;
	}
	
	public void showDlg(){
		try{
			// A failure here is printed, and the dialog is still shown with whatever condInfo
			// holds.
			condInfo = FileUtil.getCondInfo(context);
			if(condInfo == null){
				// With no saved info, all three codes start at 0, the "all" buttons. The
				// identifier fields are filled from UserIdentityUtil.
				condInfo = new MatchCondInfo(0, 0, 0);
				condInfo.setAndroid_id(UserIdentityUtil.getAndroidId(context));
				condInfo.setImei(UserIdentityUtil.getIMEI(context));
				condInfo.setImsi(UserIdentityUtil.getIMSI(context));
				condInfo.setMac_addr(UserIdentityUtil.getMacAddress(context));
				condInfo.setSim_sn(UserIdentityUtil.getSIMsn(context));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The window is shown before the buttons are repainted and before the slide-in animation
		// starts on the content.
		this.show();
		
		changeBtnStyle();
		
		//show animation.
		Animation slideInAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_in);
		dlgContentView.startAnimation(slideInAni);
	}

	/**
	 * dismiss is deferred to onAnimationEnd so the content stays visible while it slides out.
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
