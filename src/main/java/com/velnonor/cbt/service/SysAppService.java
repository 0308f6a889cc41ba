package com.velnonor.cbt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.velnonor.cbt.WellcomeIntro;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.SoundPlayer;
import com.velnonor.cbt.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import netty.io.TelnetClient;

/**
 * The app's background service: keeps the match server connection and does, for the screens, the
 * work named by the function_flag of each "com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG" broadcast.
 */
public class SysAppService extends Service {

	private static final String APK_MIME = "application/vnd.android.package-archive";
	private static final String UPDATE_CHANNEL = "app_update";
	private static final int UPDATE_NOTICE_ID = 1;

	private Thread nettyThread = null; // the running TelnetClient's thread
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SoundPlayer.getIns().init(getApplicationContext());
		try {
			IntentFilter filter = new IntentFilter("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(service_bcr, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(service_bcr, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(service_bcr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private BroadcastReceiver service_bcr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String function_flag = intent.getStringExtra("function_flag");
				if ("re_connect_netty_server".equals(function_flag)) {
					reConnectNettyServer();
				} else if ("begin_download_and_update".equals(function_flag)) {
					downloadAndUpdate(intent.getStringExtra("download_url"), intent.getStringExtra("param_app_name"));
				} else if ("install_apk_status".equals(function_flag)) {
					// The installer asks the user to confirm: show its screen.
					Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
					if (confirm != null) {
						startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				} else if ("del_fake_vdo_file".equals(function_flag)) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new File(StrUtil.getCameraPhotoDir(SysAppService.this) + PubConst.fakeVdoFileName).delete();
						}
					}, Long.parseLong(intent.getStringExtra("delay_exe_milli_time")));
				} else if ("stop_service_self".equals(function_flag)) {
					stopSelf();
				} else if ("go_welcome_intro_sign_or_login".equals(function_flag)) {
					Intent go_intent = new Intent(SysAppService.this, WellcomeIntro.class);
					go_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(go_intent);
				} else if ("set_data_to_share_pref".equals(function_flag)) {
					SharedPreferences.Editor editor = getSharedPreferences("dysdata", Context.MODE_PRIVATE).edit();
					editor.putString(intent.getStringExtra("dys_data_key"), intent.getStringExtra("dys_data_val"));
					editor.commit();
				} else if ("open_sys_setting_panel".equals(function_flag)) {
					Intent set_intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					set_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(set_intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Ends the running client with "bye" and waits for it to close, so the two never share the send
	 * queue; then a new client connects to PubConst.netty_server and registers with 2003.
	 */
	private void reConnectNettyServer() {
		final Thread oldThread = nettyThread;
		nettyThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (oldThread != null && oldThread.isAlive()) {
						TelnetClient.sendData("bye");
						oldThread.join(3000);
					}
					TelnetClient.dataQueue.remove("bye\r\n");
					// Queued now, sent as soon as the new connection is up.
					NettyRequest nettyReq = new NettyRequest(StrUtil.getMyEsid(SysAppService.this), "2003", null,
							PubConst.cstr_cache.get("room_channel_cache_key"));
					TelnetClient.sendData(new Gson().toJson(nettyReq));
					new TelnetClient(SysAppService.this).connectAndSend(new String[] {});
				} catch (Exception e) {
					System.err.println("Netty服务启动失败!");
					e.printStackTrace();
				}
			}
		});
		nettyThread.start();
		PubConst.cstr_cache.put("netty_has_init", "1");
	}

	/**
	 * Downloads the new version to the data folder with a notification, then hands it to the
	 * package installer. "update_new_ver_state" is set meanwhile so that leaving the match screen
	 * does not end the process.
	 */
	private void downloadAndUpdate(final String downloadUrl, final String appName) {
		PubConst.cstr_cache.put("update_new_ver_state", "1");
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(UPDATE_CHANNEL, appName, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, UPDATE_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(appName)
				.setContentText("正在下载新版本...").setProgress(0, 0, true).setOngoing(true);
		nm.notify(UPDATE_NOTICE_ID, builder.build());

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = downloadUrl.startsWith("http") ? downloadUrl : PubConst.BASEURL + downloadUrl;
					File apk = new File(StrUtil.getCameraPhotoDir(SysAppService.this) + appName + ".apk");
					apk.delete(); // an older download must not pass for this one
					boolean ok = NetTool.downLoadFile(url, false, null, apk.getAbsolutePath(), 0) && apk.length() > 0;
					builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false)
							.setOngoing(false).setContentText(ok ? "下载完成, 请安装!" : "下载失败, 请稍后再试!");
					nm.notify(UPDATE_NOTICE_ID, builder.build());
					if (ok) {
						installApk(apk);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					PubConst.cstr_cache.remove("update_new_ver_state");
				}
			}
		}).start();
	}

	/**
	 * A file:// Uri may not leave the app from API 24 on, so the apk is written into a
	 * PackageInstaller session; the installer then answers "install_apk_status" with the screen
	 * on which the user confirms.
	 */
	private void installApk(File apk) throws Exception {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), APK_MIME);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
			return;
		}
		PackageInstaller installer = getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
				PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		int sessionId = installer.createSession(params);
		PackageInstaller.Session session = installer.openSession(sessionId);
		OutputStream out = session.openWrite("update.apk", 0, apk.length());
		InputStream in = new FileInputStream(apk);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		Intent status = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
		status.setPackage(getPackageName());
		status.putExtra("function_flag", "install_apk_status");
		// The installer adds its answer to this intent, so it must stay mutable.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
		session.commit(PendingIntent.getBroadcast(this, sessionId, status, flags).getIntentSender());
		session.close();
	}
}
