/*
 * A full-screen translucent overlay slides in from the top with four image buttons and a close
 * button, then slides itself out about 5.5 seconds after appearing. The head and partner buttons
 * each open another activity, set "vdo_inx_is_run" to "0" in the shared cache, broadcast a request
 * to end the video call, and send a JSON "2003" request through TelnetClient with the cached room
 * channel. The other two buttons only show a toast. Each close path here goes through closeDlg,
 * which dismisses the dialog only after the slide-out animation ends.
 */
package com.velnonor.cbt.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnonor.cbt.DysApplication;
import com.velnonor.cbt.MyHomeActvty;
import com.velnonor.cbt.R;
import com.velnonor.cbt.az.az;
import com.velnonor.cbt.entitys.MyInfoVo;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

import netty.io.TelnetClient;

@SuppressLint("NewApi")
public class MatchIndexNavDlg extends Dialog {
	
	/**
	 * Must be an Activity, since it is cast to Activity for the photo directory lookup and for
	 * startActivity and sendBroadcast.
	 */
	private Context context = null;
	/**
	 * Inflated root view, which both showDlg and closeDlg animate.
	 */
	private View dlgContentView = null;

	/**
	 * The window always fills the screen through the MATCH_PARENT attributes set below, whatever
	 * width and height are passed.
	 */
	public MatchIndexNavDlg(Context context, int width, int height, int style) {

		super(context, style);

		this.context = context;

		View dlgView = LayoutInflater.from(this.context).inflate(R.layout.dlg_match_index_nav, null);
		this.dlgContentView = dlgView;
		
		// Alpha 180 of 255 is about 70% opaque black behind the buttons.
		dlgView.setBackgroundColor(Color.argb(180, 0, 0, 0));
		
		initViewEvent(dlgView);

		Window dlgWrapWin = this.getWindow();

		// requestFeature has to run before setContentView below, or Android throws once content
		// has been added.
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE);

		// The layout may have no android.R.id.title view, so findViewById can return null and
		// getParent throws; the empty catch ignores that case.
		try {
			View titleParent = (View) dlgView.findViewById(android.R.id.title).getParent();
			
			titleParent.setVisibility(View.GONE);
		} catch (Exception e) {
			
		}

		this.setContentView(dlgView);
		
		// A transparent window background leaves only the view's own translucent black visible.
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		WindowManager.LayoutParams params = dlgWrapWin.getAttributes(); 
        dlgWrapWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This assignment replaces the whole flag set with FULLSCREEN alone, so any other flags
        // the window held are cleared.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        dlgWrapWin.setAttributes(params);
	}

	/**
	 * Uses the loadthemedialog style and full-screen size.
	 */
	public MatchIndexNavDlg(Context context) {
		this(context, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				R.style.loadthemedialog);
	}

	private void initViewEvent(final View parentView) {
		
		final ImageView myHead = (ImageView) parentView.findViewById(R.id.index_myhead_img);
		final ImageView huoban = (ImageView) parentView.findViewById(R.id.index_huoban_img);
		final ImageView jilu = (ImageView) parentView.findViewById(R.id.index_jilu_img);
		final ImageView radar = (ImageView) parentView.findViewById(R.id.index_radar_img);
		
		final TextView myHeadTxt = (TextView) parentView.findViewById(R.id.index_myhead_txt);
		final TextView huobanTxt = (TextView) parentView.findViewById(R.id.index_huoban_txt);
		final TextView jiluTxt = (TextView) parentView.findViewById(R.id.index_jilu_txt);
		final TextView radarTxt = (TextView) parentView.findViewById(R.id.index_radar_txt);
		
		final ImageView closeMuneBtn = (ImageView) parentView.findViewById(R.id.index_close_mune_img);
		
		// decodeFile returns null when the temp head photo is missing, and setImageBitmap(null)
		// then leaves the head image empty.
		final String headImgFilePath = StrUtil.getCameraPhotoDir((Activity)context) 
				+ "match_tmp_head.jpg";
		Bitmap headImgBitmap = BitmapFactory.decodeFile(headImgFilePath);
		myHead.setImageBitmap(headImgBitmap);
		
		// Returning true consumes ACTION_DOWN, so the later ACTION_UP reaches this listener. The
		// pressed image is shown on down, and the action runs on up.
		myHead.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					myHead.setBackgroundResource(R.drawable.my_head_default_press);
	            }else if(event.getAction()==MotionEvent.ACTION_UP){
	                  
	            	myHead.setBackgroundResource(R.drawable.my_head_default);
	            	
	            	Activity srcAvtvty = (Activity) context;
					// The cache flag is set before the next activity starts.
					PubConst.cstr_cache.put("vdo_inx_is_run", "0");
					Intent goOtherIntent = new Intent(srcAvtvty, MyHomeActvty.class);
					srcAvtvty.startActivity(goOtherIntent);
					
					// closeDlg only starts the slide-out, so the broadcast and server request
					// below run at once, not after the dialog is dismissed.
					closeDlg();
					
					/** 广播结束视频通话 **/
					Intent closeVdoIntent = new Intent("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
					closeVdoIntent.putExtra("function_flag", "disconnect_and_exit_only");
					srcAvtvty.sendBroadcast(closeVdoIntent);
					
					/** 跟服务端通讯 **/
					NettyRequest reqObj = new NettyRequest(StrUtil.getMyEsid(context), "2003", null, 
							PubConst.cstr_cache.get("room_channel_cache_key"));
					
					// The request is serialized to JSON with Gson and sent as a string. It carries
					// the user's esid, code "2003" and the room channel read from the cache.
					Gson gson=new Gson();
					String jsonString=gson.toJson(reqObj);
					
					TelnetClient.sendData(jsonString);
	            }else if(event.getAction()==MotionEvent.ACTION_MOVE){
	            	
	            }
				
				return true;
			}
		});
		
		huoban.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
								
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					huoban.setBackgroundResource(R.drawable.huoban_press);
					
	            }else if(event.getAction()==MotionEvent.ACTION_UP){
	                  
	            	huoban.setBackgroundResource(R.drawable.huoban);
	            	
	            	String myEsid = StrUtil.getMyEsid(context);
	            	// The esid and this token are joined unencoded into the relative page link
	            	// passed to az in the "link_go_page" extra.
	            	String encrypt = DysApplication.getInstance().test_gen(myEsid, -1);
	            	
	            	Activity srcAvtvty = (Activity) context;
	    			PubConst.cstr_cache.put("vdo_inx_is_run", "0");
	    			Intent goOtherIntent = new Intent(srcAvtvty, az.class);
	    			String link_go_page = "s/huoban_list.jsp?esid=" + myEsid + "&encrypt=" + encrypt;
	    			goOtherIntent.putExtra("link_go_page", link_go_page);
	    			srcAvtvty.startActivity(goOtherIntent);
	    			
	    			closeDlg();
	            	
	    			/** 广播结束视频通话 **/
					Intent closeVdoIntent = new Intent("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
					closeVdoIntent.putExtra("function_flag", "disconnect_and_exit_only");
					srcAvtvty.sendBroadcast(closeVdoIntent);
	            	
	    			/** 跟服务端通讯 **/
					NettyRequest reqObj = new NettyRequest(StrUtil.getMyEsid(context), "2003", null, 
							PubConst.cstr_cache.get("room_channel_cache_key"));
					
					Gson gson=new Gson();
					String jsonString=gson.toJson(reqObj);
					
					// The same shutdown steps as the head button follow: close, broadcast the call
					// end, then send the "2003" request.
					TelnetClient.sendData(jsonString);
					
	            }else if(event.getAction()==MotionEvent.ACTION_MOVE){
	            	
	            }
				
				return true;
			}
		});
		
		jilu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					jilu.setBackgroundResource(R.drawable.jilu_press);
					
	            }else if(event.getAction()==MotionEvent.ACTION_UP){
	                  
	            	jilu.setBackgroundResource(R.drawable.jilu);
	            	
	            	// On release this button only restores its image and shows a toast; nothing is
	            	// navigated or sent.
	            	Toast.makeText(context, "'记录' 功能正在努力开发中, 敬请期待...", Toast.LENGTH_SHORT).show();
	            	
	            }else if(event.getAction()==MotionEvent.ACTION_MOVE){
	            	
	            }
				
				return true;
			}
		});
		
		radar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					radar.setBackgroundResource(R.drawable.radar_press);
					
	            }else if(event.getAction()==MotionEvent.ACTION_UP){
	                  
	            	radar.setBackgroundResource(R.drawable.radar);
	            	
	            	// Like the record button, this only shows a toast.
	            	Toast.makeText(context, "'雷达' 功能正在努力开发中, 敬请期待...", Toast.LENGTH_SHORT).show();
	            	
	            }else if(event.getAction()==MotionEvent.ACTION_MOVE){
	            	
	            }
				
				return true;
			}
		});
		
		closeMuneBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					closeMuneBtn.setBackgroundResource(R.drawable.nav_close_menu_press);
					
	            }else if(event.getAction()==MotionEvent.ACTION_UP){
	                  
	            	closeMuneBtn.setBackgroundResource(R.drawable.nav_close_menu);
	            	
	            	// Unlike the head and partner buttons, closing from here sends no broadcast
	            	// and no server request.
	            	closeDlg();
	            	
	            }else if(event.getAction()==MotionEvent.ACTION_MOVE){
	            	
	            }
				
				return true;
			}
		});
		
		// When getMyInfo returns null, the label keeps whatever text the layout gives it.
		MyInfoVo myInfo = FileUtil.getMyInfo(context);
		if(myInfo!=null) {
			myHeadTxt.setText(myInfo.getNick_name());
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes on key down and returns true, so the default dialog cancel does not run.
		// HOME also returns true and does nothing. Other keys go to the superclass.
		boolean isMakeEffect = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				closeDlg();
			}
			break;
		case KeyEvent.KEYCODE_HOME:
			break;
		default:
			isMakeEffect = super.onKeyDown(keyCode, event);
			break;
		}

		return isMakeEffect;

	}

	/**
	 * Leaving this empty without calling super means focus changes have no effect here.
	 */
	@Override
	public void onWindowFocusChanged(boolean focus) {

	}

	/**
	 * show() must come first so the content view is attached before its animation starts.
	 */
	public void showDlg() {
		this.show();
		
		Animation slideInAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_in);

		this.dlgContentView.startAnimation(slideInAni);
		
		slideInAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// close automatically a while after the slide-in finishes
				dlgContentView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						closeDlg();
					}
				}, 5555);
			}
		});
	}

	/**
	 * Each call loads and starts a new slide-out, and dismiss runs only in that animation's end
	 * callback.
	 */
	public void closeDlg() {
		
		Animation pushOutAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_out);

		this.dlgContentView.startAnimation(pushOutAni);
		
		pushOutAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				MatchIndexNavDlg.this.dismiss();
			}
		});
	}
}
