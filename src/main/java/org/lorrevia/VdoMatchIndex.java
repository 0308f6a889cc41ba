/*
 * Keeps the match overlay on a full-screen window and turns the match server's broadcasts into
 * screen changes, keyed by the function_flag extra: a video or call screen, a count-up animation,
 * a dialog, or closing this screen. The cache entry vdo_inx_is_run reads "1" from onCreate and
 * from each onResume, and "0" once onDestroy runs. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package org.lorrevia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnonor.cbt.R;
import com.velnonor.cbt.ReceiveVdoCallActvty;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.widget.MatchIndexOpDlg;
import com.velnonor.cbt.widget.TodayMatchOverDlg;

/**
 * The match screen: the overlay MatchIndexOpDlg starts matching; the match server's answers,
 * broadcast by TelnetClientHandler, open the video screens. It stays below them while they run.
 */
public class VdoMatchIndex extends Activity {

	private MatchIndexOpDlg opDlg = null;
	private Runnable countAni = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws because content
		// has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.velnonor_vdo_main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PubConst.cstr_cache.put("vdo_inx_is_run", "1");
		VdoRealActvty.regVdoBroadcast(this, vdo_bcr);
		opDlg = new MatchIndexOpDlg(this);
		opDlg.showDlg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Written again on each resume, so a "0" left by another instance's onDestroy does not
		// stay while this screen shows.
		PubConst.cstr_cache.put("vdo_inx_is_run", "1");
	}

	@Override
	protected void onDestroy() {
		PubConst.cstr_cache.put("vdo_inx_is_run", "0");
		VdoRealActvty.unRegVdoBroadcast(this, vdo_bcr);
		// A failing dismiss is only printed, so super.onDestroy still runs.
		try {
			opDlg.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/** Counts the match number up from base to last in the overlay. */
	private void showMatchCount(final long base, final long last) {
		final TextView cishuTxt = (TextView) opDlg.getDlgContentView().findViewById(R.id.index_match_cishu_txt);
		// Cancels the previous count-up, so two runnables never write to the same text view at
		// once.
		cishuTxt.removeCallbacks(countAni);
		// The count takes about 20 steps. Base 100 and last 150 give a step of 2 and 25 ticks of
		// 50 ms. Last 110 gives 10/20 = 0, which is raised to 1. A last at or below base shows
		// last at once, and the first tick stops.
		final long step = Math.max(1, (last - base) / 20);
		cishuTxt.setText(String.valueOf(Math.min(base, last)));
		countAni = new Runnable() {
			private long shown = base;

			@Override
			public void run() {
				// The clamp makes the final tick land exactly on last when the range is not a
				// multiple of step.
				shown = Math.min(last, shown + step);
				cishuTxt.setText(String.valueOf(shown));
				if (shown < last) {
					cishuTxt.postDelayed(this, 50);
				}
			}
		};
		cishuTxt.postDelayed(countAni, 50);
	}

	private BroadcastReceiver vdo_bcr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String function_flag = intent.getStringExtra("function_flag");
			if ("disconnect_exit_and_go_next".equals(function_flag)) { // a partner is found
				Intent newIntent = new Intent(VdoMatchIndex.this, VdoRealActvty.class);
				newIntent.putExtra("apprtc_init_param", intent.getStringExtra("apprtc_init_param"));
				startActivity(newIntent);
			} else if ("match_fake_vdo".equals(function_flag)) { // nobody: the server's clip
				Intent newIntent = new Intent(VdoMatchIndex.this, VdoFakeActvty.class);
				newIntent.putExtra("apprtc_init_param", intent.getStringExtra("apprtc_init_param"));
				startActivity(newIntent);
			} else if ("donghua_match_count".equals(function_flag)) {
				// Missing or non-numeric counts make parseLong throw; the error is printed and no
				// count runs.
				try {
					showMatchCount(Long.parseLong(intent.getStringExtra("base_count")),
							Long.parseLong(intent.getStringExtra("last_count")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("show_today_match_over_dlg".equals(function_flag)) {
				new TodayMatchOverDlg(VdoMatchIndex.this).showDlg();
			} else if ("invite_direct_video_receive".equals(function_flag)) {
				Intent newIntent = new Intent(VdoMatchIndex.this, ReceiveVdoCallActvty.class);
				newIntent.putExtra("direct_vdo_param", intent.getStringExtra("direct_vdo_param"));
				// VdoRealActvty starts the same call screen but passes "vdo_tonghua_activity"
				// instead.
				newIntent.putExtra("who_start_me", "vdo_index_activity");
				startActivity(newIntent);
			} else if ("disconnect_and_exit_only".equals(function_flag)) {
				// The menu leaves for another screen, which opens a new match screen on return.
				finish();
			}
		}
	};
}
