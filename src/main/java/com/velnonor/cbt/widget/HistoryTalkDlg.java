/*
 * Shows a full-screen dialog with a top bar titled "记录", a video-call image and a row of avatar
 * images. The video-call image's touch-up only shows a toast. Each avatar click opens a new
 * DirectVideoDlg on the same context. The top bar's left button dismisses the dialog and also
 * finishes the host Activity. Every key is consumed, so Back does nothing, and closeDlg slides the
 * content out before it dismisses.
 */
package com.velnonor.cbt.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonor.cbt.R;

@SuppressLint("NewApi")
public class HistoryTalkDlg extends Dialog {

	private Context context = null;
	private View dlgContentView = null;
	
	public HistoryTalkDlg(Context context, int width, int height, int style) {
		super(context, style);
		
		//initializing 
		this.context = context;
		
		//get dlg layout view.
		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_history_scroll, null);
		dlgContentView = dlg_view;
		// Black at alpha 50 of 255 lightly dims the content.
		dlgContentView.setBackgroundColor(Color.argb(50, 0, 0, 0));
		
		final ImageView sendVideoCallImg = (ImageView)dlg_view.findViewById(R.id.send_video_call_img);
		// Returning true on ACTION_DOWN makes ACTION_UP arrive here; touch-up restores the image
		// and shows a toast.
		sendVideoCallImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					sendVideoCallImg.setBackgroundResource(R.drawable.send_video_call_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					sendVideoCallImg.setBackgroundResource(R.drawable.send_video_call);
					Toast.makeText(context, "发起 定向视频...", Toast.LENGTH_SHORT).show();
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					
				}
				return true;
			}

		});
		
		// Every child of my_home_edit_ll is cast to CircleImageView, so a child of any other type
		// makes the constructor throw ClassCastException.
		LinearLayout h_scrollViewLL = (LinearLayout)dlg_view.findViewById(R.id.my_home_edit_ll);
		for(int i = 0; i < h_scrollViewLL.getChildCount(); i ++){
			CircleImageView avatarImg = (CircleImageView)h_scrollViewLL.getChildAt(i);
			avatarImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click builds and shows its own DirectVideoDlg, so every tap opens
					// another dialog.
					DirectVideoDlg directVdoDlg = new DirectVideoDlg(context);
					directVdoDlg.showDlg();
				}
			});
		}
		
		//initialize window.
		Window dlgWrapWin = getWindow();
		// requestFeature must come before setContentView.
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE);
		// Hides a parent of android.R.id.title when the layout has one; otherwise the null lookup
		// throws and the exception is swallowed.
		try{
			((View) dlg_view.findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
		}catch(Exception e){}
		
		setContentView(dlg_view);
		
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = dlgWrapWin.getAttributes();
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		
		dlgWrapWin.setAttributes(params);

		//init topbar...
		initTopBar();
	};

	public HistoryTalkDlg(Context context){
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.loadthemedialog);
	};
	
	/**
	 * Called last in the constructor, after setContentView, and finds its views through
	 * dlgContentView. It makes the bar, the left button and the centre title visible and sets the
	 * title text.
	 */
	private void initTopBar(){
		RelativeLayout top_bar   = (RelativeLayout)dlgContentView.findViewById(R.id.top_bar_layout);
		top_bar.setVisibility(View.VISIBLE);
		
		ImageView   left_btn = (ImageView  )dlgContentView.findViewById(R.id.top_left_gn_btn);
		left_btn.setVisibility(View.VISIBLE);
		// This dismisses this dialog and finishes the host Activity too. It needs an
		// Activity context, or the cast throws.
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				((Activity)(context)).finish();
				((Activity)(context)).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});
		
		LinearLayout center_ll = (LinearLayout)dlgContentView.findViewById(R.id.top_center_wrap_ll);
		center_ll.setVisibility(View.VISIBLE);
		
		TextView   center_tip = (TextView   )dlgContentView.findViewById(R.id.top_center_tip_txt);
		center_tip.setVisibility(View.VISIBLE);
		center_tip.setText("记录");
	}
	
	/**
	 * Consumes every key, Back included, so only the top bar's left button or closeDlg closes the
	 * dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//nothing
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
	 * dismiss waits for onAnimationEnd so the slide-out is seen first.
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
