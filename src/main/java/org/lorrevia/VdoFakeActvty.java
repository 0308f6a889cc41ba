/*
 * Plays a looping local clip in full screen while the two match overlays are shown. onCreate
 * registers the shared video receiver, reads the room extra and waits for the surface. Playback
 * lives exactly as long as that surface. The screen closes on next, back or any of four disconnect
 * broadcasts. Receiver registration, request sending, the next-match check and back handling all
 * go through VdoRealActvty's static helpers.
 */
package org.lorrevia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.R;
import com.velnonor.cbt.entitys.AppRtcRoom;
import com.velnonor.cbt.jk.ExeMatchNext;
import com.velnonor.cbt.jk.FullScreenJieTu;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.UiUtil;
import com.velnonor.cbt.widget.LoadingDialog;
import com.velnonor.cbt.widget.MatchIndexOpDlg;
import com.velnonor.cbt.widget.MatchIndexTipDlg;

/**
 * Shown when nobody matched: plays the server's clip (extra apprtc_init_param, whose fakeVdoUrl is
 * the downloaded file) in a loop, under the video overlay and the swipe-to-match tip.
 */
public class VdoFakeActvty extends Activity implements ExeMatchNext, FullScreenJieTu, SurfaceHolder.Callback {

	/**
	 * Shared by both overlay dialogs and dismissed with them in onDestroy.
	 */
	private LoadingDialog loadDialog = null;
	private MatchIndexOpDlg opDlg = null;
	private MatchIndexTipDlg tipDlg = null;
	/**
	 * Created in surfaceCreated and released in surfaceDestroyed, so it is null while there is no
	 * surface.
	 */
	private MediaPlayer mMediaPlayer = null;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vdo_fake_show);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The receiver is unregistered in closeAndFinish and again in onDestroy, which covers
		// finishes that do not go through closeAndFinish.
		VdoRealActvty.regVdoBroadcast(this, vdo_bcr);

		// A missing extra makes fromJson return null, and the next line then throws during
		// onCreate.
		AppRtcRoom rtcRoom = new Gson().fromJson(getIntent().getStringExtra("apprtc_init_param"), AppRtcRoom.class);
		videoPath = rtcRoom.getFakeVdoUrl();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.vdo_view)).getHolder();
		// Playback cannot start until the surface exists, so it begins in surfaceCreated rather
		// than here.
		holder.addCallback(this);

		loadDialog = new LoadingDialog(this, true);
		opDlg = new MatchIndexOpDlg(this, loadDialog);
		// The partner's nickname and city from the room fill the overlay's text views before it is
		// shown.
		View dlgView = opDlg.getDlgContentView();
		((TextView) dlgView.findViewById(R.id.friend_nick_name_txt)).setText(VdoRealActvty.utf8(rtcRoom.getHuoban_nick_name()));
		((TextView) dlgView.findViewById(R.id.friend_city_txt)).setText(VdoRealActvty.utf8(rtcRoom.getHuoban_city()));
		opDlg.showDlg();
		tipDlg = new MatchIndexTipDlg(this, loadDialog);
		tipDlg.showDlg();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A new player is made each time the surface is created, for example when the screen
			// returns to the front.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(videoPath);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setLooping(true);
			// prepare works synchronously on the UI thread. If it or setDataSource fails, the
			// error is logged and the screen stays up without video.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here means the player never keeps drawing to a surface that is gone.
		releasePlayer();
	}

	private void releasePlayer() {
		// The null guard lets onDestroy call this again after the surface has already released the
		// player.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/** Next: match again (2005); the match screen below opens what comes. */
	@Override
	public void exeMatchNextFriend() {
		// When the shared check refuses, a vibrating toast asks the user to wait and no request is
		// sent.
		if (!VdoRealActvty.nextAllowed(opDlg)) {
			UiUtil.showToast(this, "不要浮躁,请至少5秒后再匹配下一个!", true);
			return;
		}
		// Sends request 2005 with the saved match conditions as JSON, then closes this screen.
		VdoRealActvty.sendRequest(this, "2005", new Gson().toJson(FileUtil.getCondInfo(this)));
		closeAndFinish();
	}

	@Override
	public void takeScreenPhoto() {
		VdoRealActvty.saveScreenPhoto(this);
	}

	/** Back and the overlay's stop button: as in VdoRealActvty. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// The helper decides whether to stop. This screen closes only if the helper runs the given
		// runnable.
		VdoRealActvty.stopOnBack(this, opDlg, new Runnable() {
			@Override
			public void run() {
				closeAndFinish();
			}
		});
		// Returning true consumes back, so the activity is not finished by default.
		return true;
	}

	private void closeAndFinish() {
		VdoRealActvty.unRegVdoBroadcast(this, vdo_bcr);
		finish();
	}

	@Override
	protected void onDestroy() {
		VdoRealActvty.unRegVdoBroadcast(this, vdo_bcr);
		releasePlayer();
		try {
			// The dismissals share one try, so an exception from one skips the dismissals after
			// it.
			opDlg.dismiss();
			tipDlg.dismiss();
			loadDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private BroadcastReceiver vdo_bcr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other flag is ignored, and the screen stays open.
			String function_flag = intent.getStringExtra("function_flag");
			// disconnect_exit_and_go_next: a partner is found; the match screen opens the room.
			if ("disconnect_and_exit".equals(function_flag)
					|| "disconnect_and_exit_only".equals(function_flag)
					|| "disconnect_exit_go_inx".equals(function_flag)
					|| "disconnect_exit_and_go_next".equals(function_flag)) {
				// Each of the four flags only closes this screen.
				closeAndFinish();
			}
		}
	};
}
