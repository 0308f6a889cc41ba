package org.lorrevia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.R;
import com.velnonor.cbt.ReceiveVdoCallActvty;
import com.velnonor.cbt.entitys.AppRtcRoom;
import com.velnonor.cbt.entitys.GuanZhuInfo;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.jk.ExeMatchNext;
import com.velnonor.cbt.jk.FullScreenJieTu;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.ImageUtil;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.SoundPlayer;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;
import com.velnonor.cbt.widget.LoadingDialog;
import com.velnonor.cbt.widget.MatchIndexOpDlg;
import com.velnonor.cbt.widget.TodayMatchOverDlg;

import java.util.Date;

import netty.io.TelnetClient;

import org.json.JSONObject;

/**
 * The video screen of a matched or called partner (extra apprtc_init_param, an AppRtcRoom as
 * JSON). It joins the room over GAEChannelClient; the media itself belongs to the WebRTC engine,
 * which is not part of this build.
 */
public class VdoRealActvty extends Activity implements ExeMatchNext, FullScreenJieTu {

	private static final String TAG = "VdoRealActvty";

	private LoadingDialog loadDialog = null;
	private MatchIndexOpDlg opDlg = null;
	private AppRtcRoom rtcRoom = null;
	private GAEChannelClient channelClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.velnonor_vdo_main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String rtcInitParam = getIntent().getStringExtra("apprtc_init_param");
		// Opened with no room (the incoming call screen returns here after a refusal): the
		// screen below is the call still going on.
		if (StrUtil.isEmpty(rtcInitParam)) {
			finish();
			return;
		}
		regVdoBroadcast(this, vdo_bcr);

		loadDialog = new LoadingDialog(this, true);
		opDlg = new MatchIndexOpDlg(this, loadDialog);
		opDlg.getDlgContentView().findViewById(R.id.guangzhu_btn_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followPartner();
			}
		});
		opDlg.showDlg();
		joinRoom(rtcInitParam);
	}

	/**
	 * Takes the room as the current one: its channel becomes the cached room channel, the overlay
	 * shows the partner, and the channel client announces this side with 2000.
	 */
	private void joinRoom(String rtcInitParam) {
		boolean rejoin = channelClient != null;
		if (rejoin) {
			channelClient.close();
			opDlg.resetSlapsedCount();
		}
		rtcRoom = new Gson().fromJson(rtcInitParam, AppRtcRoom.class);
		if (!StrUtil.isEmpty(rtcRoom.getChannel())) {
			StrUtil.genRtcRoomChannel(rtcRoom.getChannel());
		}
		View dlgView = opDlg.getDlgContentView();
		((TextView) dlgView.findViewById(R.id.friend_nick_name_txt)).setText(utf8(rtcRoom.getHuoban_nick_name()));
		((TextView) dlgView.findViewById(R.id.friend_city_txt)).setText(utf8(rtcRoom.getHuoban_city()));
		dlgView.findViewById(R.id.guangzhu_btn_img).setBackgroundResource(R.drawable.add_guangzhu_btn);
		// The initiator waits for the partner to join (2001); the other side joins a waiting one.
		if (rtcRoom.getInitiator() == 1) {
			((TextView) dlgView.findViewById(R.id.wait_next_txt)).setText("正在等待伙伴连接...");
			dlgView.findViewById(R.id.wait_vdo_con_wrap_ll).setVisibility(View.VISIBLE);
		} else {
			dlgView.findViewById(R.id.wait_vdo_con_wrap_ll).setVisibility(View.GONE);
		}
		channelClient = new GAEChannelClient(this, rtcRoom.getToken(), rtcRoom.getInitiator() == 1, channelHandler);
	}

	/** The room's nickname and city come as UTF-8 bytes. */
	static String utf8(byte[] bytes) {
		try {
			return bytes == null ? "" : new String(bytes, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Room events: the channel is up (2001), or a message from the partner (2002). */
	private final GAEChannelClient.MessageHandler channelHandler = new GAEChannelClient.MessageHandler() {
		@Override
		public void onOpen() {
			opDlg.getDlgContentView().findViewById(R.id.wait_vdo_con_wrap_ll).setVisibility(View.GONE);
		}

		@Override
		public void onMessage(String data) {
			try {
				if ("bye".equals(new JSONObject(data).optString("type"))) {
					StrUtil.genRtcRoomChannel(null);
					partnerLeft();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Offers, answers and candidates are for the WebRTC engine, which is not built.
			Log.d(TAG, "p2p message: " + data);
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onError(int code, String description) {
			Log.e(TAG, "channel error " + code + ": " + description);
		}
	};

	/** Follow the partner: 2020, and keep the partner's picture for the direct video page. */
	private void followPartner() {
		sendRequest(this, "2020", new Gson().toJson(new GuanZhuInfo(rtcRoom.getDuifangEsid())));
		ImageUtil.compressImageAndSave(drawScreen(this),
				StrUtil.getJieTuFileDir(this, new Date()) + rtcRoom.getDuifangEsid() + ".jpg");
	}

	private void partnerLeft() {
		UiUtil.showToast(this, "对方已离开!", false);
		closeAndFinish();
	}

	/** Next partner: leave this one (2010), register a new channel (2003) and match again (2005). */
	@Override
	public void exeMatchNextFriend() {
		if (!nextAllowed(opDlg)) {
			UiUtil.showToast(this, "不要浮躁,请至少5秒后再匹配下一个!", true);
			return;
		}
		sendRequest(this, "2010", null);
		StrUtil.genRtcRoomChannel(null);
		sendRequest(this, "2003", null);
		sendRequest(this, "2005", new Gson().toJson(FileUtil.getCondInfo(this)));
		SoundPlayer.getIns().beginMatch();
		// The match screen below opens the next room.
		closeAndFinish();
	}

	@Override
	public void takeScreenPhoto() {
		saveScreenPhoto(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		stopOnBack(this, opDlg, new Runnable() {
			@Override
			public void run() {
				closeAndFinish();
			}
		});
		return true;
	}

	/** Leaves the room: the receiver goes at once, so that the answer to a 2005 sent here goes to the match screen. */
	private void leaveRoom() {
		unRegVdoBroadcast(this, vdo_bcr);
		if (channelClient != null) {
			channelClient.close();
		}
	}

	private void closeAndFinish() {
		leaveRoom();
		finish();
	}

	@Override
	protected void onDestroy() {
		leaveRoom();
		try {
			if (opDlg != null) opDlg.dismiss();
			if (loadDialog != null) loadDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private BroadcastReceiver vdo_bcr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String function_flag = intent.getStringExtra("function_flag");
			// The room's open (2001) and messages (2002) reach channelHandler through channelClient.
			if ("disconnect_exit_go_inx".equals(function_flag)
					|| "disconnect_and_exit_only".equals(function_flag)
					|| "disconnect_and_exit".equals(function_flag)) {
				closeAndFinish();
			} else if ("discon_exit_no_bye".equals(function_flag)
					|| "exit_no_bye_but_report".equals(function_flag)) {
				partnerLeft();
			} else if ("no_bye_pre_and_go_next".equals(function_flag)
					|| "disconnect_exit_and_go_next".equals(function_flag)) {
				joinRoom(intent.getStringExtra("apprtc_init_param"));
			} else if ("invite_direct_video_receive".equals(function_flag)) {
				Intent newIntent = new Intent(VdoRealActvty.this, ReceiveVdoCallActvty.class);
				newIntent.putExtra("direct_vdo_param", intent.getStringExtra("direct_vdo_param"));
				newIntent.putExtra("who_start_me", "vdo_tonghua_activity");
				startActivity(newIntent);
			} else if ("show_today_match_over_dlg".equals(function_flag)) {
				new TodayMatchOverDlg(VdoRealActvty.this).showDlg();
			} else if ("guanzhu_huoban".equals(function_flag)) {
				opDlg.getDlgContentView().findViewById(R.id.guangzhu_btn_img)
						.setBackgroundResource(R.drawable.add_guangzhu_btn_ok);
			}
		}
	};

	// Shared with VdoFakeActvty, VdoMatchIndex and GAEChannelClient.

	/**
	 * Back on a video screen: the overlay's stop button sends Back here (twice); the overlay's own
	 * Back key also does, and then stops through the overlay, which closes it. So the stop runs
	 * afterwards, only while the overlay still shows and its five seconds are over, as the overlay's
	 * stop does: 2010, 2003, then the screen closes.
	 */
	static void stopOnBack(final Activity actvty, final MatchIndexOpDlg dlg, final Runnable closeAndFinish) {
		actvty.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (dlg != null && dlg.isShowing() && nextAllowed(dlg)) {
					dlg.closeDlg();
					sendRequest(actvty, "2010", null);
					sendRequest(actvty, "2003", null);
					closeAndFinish.run();
				}
			}
		});
	}

	/** Registers a screen's receiver of the match server's broadcasts. */
	static void regVdoBroadcast(Activity actvty, BroadcastReceiver bcr) {
		try {
			IntentFilter filter = new IntentFilter("com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				actvty.registerReceiver(bcr, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				actvty.registerReceiver(bcr, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void unRegVdoBroadcast(Activity actvty, BroadcastReceiver bcr) {
		try {
			actvty.unregisterReceiver(bcr);
		} catch (Exception e) {
			// already unregistered
		}
	}

	/** The overlay's start/next button says "1" once its five-second wait is over. */
	static boolean nextAllowed(MatchIndexOpDlg dlg) {
		View btn = dlg.getDlgContentView().findViewById(R.id.match_start_or_next);
		return "1".equals(String.valueOf(btn.getTag()));
	}

	/** Sends a request of this user on the current room channel to the match server. */
	static void sendRequest(Context ctx, String function, String body) {
		NettyRequest reqObj = new NettyRequest(StrUtil.getMyEsid(ctx), function, body,
				PubConst.cstr_cache.get("room_channel_cache_key"));
		TelnetClient.sendData(new Gson().toJson(reqObj));
	}

	static Bitmap drawScreen(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Screenshot: saved as a new picture and added to the gallery. */
	static void saveScreenPhoto(Activity activity) {
		String path = FileUtil.jieTuPath(activity);
		ImageUtil.compressImageAndSave(drawScreen(activity), path);
		MediaScannerConnection.scanFile(activity, new String[] { path }, new String[] { "image/jpeg" }, null);
		UiUtil.showToast(activity, "截图已保存到相册!", false);
	}
}
