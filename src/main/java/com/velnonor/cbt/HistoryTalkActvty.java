/*
 * Shows the history screen: a top bar with a back arrow and a title, and a HistoryTalkDlg opened
 * as soon as the layout is set. The back key needs two presses within 2300 ms to finish, tracked
 * by exitTimeMill. The top bar arrow finishes the screen at once with a slide animation.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonor.cbt.widget.HistoryTalkDlg;

/**
 * 历史消息
 */
public class HistoryTalkActvty extends Activity{
	/**
	 * Time of the last back press that showed the toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTimeMill = 0;
	
	/** 初始化头部按钮状态和相应回调事件,之外还有显示文本及回调事件的初始化  */
	private void initTopBar(){
		findViewById(R.id.config_keyboard_hidden).requestFocus(); 
		RelativeLayout top_bar = (RelativeLayout)findViewById(R.id.top_bar_layout);
		top_bar.setVisibility(View.VISIBLE);
		ImageView left_btn = (ImageView)findViewById(R.id.top_left_gn_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing screen uses the slide animations.
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
			}
		});

		// 中间文字
		LinearLayout center_ll = (LinearLayout)findViewById(R.id.top_center_wrap_ll);
		center_ll.setVisibility(View.VISIBLE);
		TextView center_tip = (TextView)findViewById(R.id.top_center_tip_txt);
		center_tip.setVisibility(View.VISIBLE);
		center_tip.setText("记录");
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_talk);
        initTopBar(); //初始化头部按钮事件
        // Created and shown once the layout and top bar are set up; no field keeps a reference to
        // it.
        HistoryTalkDlg historyDlg = new HistoryTalkDlg(this);
        historyDlg.showDlg();
        
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    
	protected void onDestroy() {
		super.onDestroy(); 
	}

    /**
     * The back key is handled in onKeyDown; this override does nothing.
     */
    public void onBackPressed() {
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Example: a press at time t shows the toast and stores t; a press at t+1000 finishes
			// the screen, while one at t+3000 shows the toast again and stores the new time.
			if((System.currentTimeMillis()-exitTimeMill) > 2300) {
			    Toast.makeText(getApplicationContext(), " 再按一次退出系统 ", Toast.LENGTH_SHORT).show();
			    exitTimeMill = System.currentTimeMillis();
		    } else {
		    	finish();
		    }
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			
		}else{
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}
    
	
}
