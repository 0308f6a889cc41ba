/*
 * Runs the app's startup sequence. On create it adds a home-screen shortcut once, and when a
 * network is available it registers a receiver, starts SysAppService and requests a location from
 * the Baidu client. Location callbacks fill PubConst.dituInfo, then hand off to a chain that
 * splash_bcr drives one stage per broadcast: server list, UID, install log, location report, then
 * version check. Each stage either runs a task on a new thread or, when a "dysdata" preference
 * shows the work is already done, sends its own finish flag at once. The chain ends in an update
 * dialog or in goNextActvty.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.velnonor.cbt.entitys.VersionUpdate;
import com.velnonor.cbt.service.SysAppService;
import com.velnonor.cbt.task.CheckNewVersion_Task;
import com.velnonor.cbt.task.GenerateUID_Task;
import com.velnonor.cbt.task.InitServerList_Task;
import com.velnonor.cbt.task.ReportInstallLog_Task;
import com.velnonor.cbt.task.ReportUserLocation_Task;
import com.velnonor.cbt.util.ConnectManagerHelper;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.ShortcutUtil;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;

import org.lorrevia.VdoMatchIndex;

public class SplashActivity extends Activity {

	/**
	 * Created only on onCreate's network branch, so it stays null otherwise; every use sits in a
	 * try block.
	 */
	private LocationClient my_LocClient = null;
	private MyLocationListenner my_LocListener = new MyLocationListenner();
	private MyLocNotifyLister my_LocNotifyer = new MyLocNotifyLister();
	/**
	 * Address from the last location callback; once it and dituInfo's full address are both
	 * non-empty, the next callback ends locating.
	 */
	private String my_LocData;
	/**
	 * Written by onReceivePoi and not read anywhere in this class.
	 */
	private String my_PoiData;
	private WebView web_view;// 加这个web_view为了异步得到ua.
	private int jiduanCount = 0;// 极端情况下，连续多次定位失败，放弃定位

	/**
	 * Swallows any exception, which covers a null client when onCreate skipped location setup and
	 * the extra call from onDestroy.
	 */
	private void stopMapDingWei() {
		try {
			my_LocClient.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag sent here is turned into an InitServerList_Task by splash_bcr, so the receiver must
	 * already be registered; onCreate calls regBroadcast before startLocWeiZhiProc for that
	 * reason.
	 */
	private void afterMapDingWei() {
		this.stopMapDingWei();
		// 定位结束后，开始初始化服务器列表
		Intent splash_intent = new Intent("com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
		splash_intent.putExtra("function_flag", "start_init_server_list");
		this.sendBroadcast(splash_intent);
	}

	/**
	 * Last stage, reached from the version check or the update dialog. The DysApplication login
	 * check picks the target, and only the logged-in path also broadcasts a reconnect request to
	 * the app-service action. Finishing takes the splash off the back stack.
	 */
	private void goNextActvty() {
		this.stopMapDingWei();
		// 已登录则重连netty并进入主界面，否则进入欢迎界面
		Intent go_intent = null;
		if (DysApplication.checkIsLogin(getApplicationContext())) {
			go_intent = new Intent(this, VdoMatchIndex.class);
			Intent netty_intent = new Intent(
					"com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
			netty_intent.putExtra("function_flag", "re_connect_netty_server");
			this.sendBroadcast(netty_intent);
		} else {
			go_intent = new Intent(this, WellcomeIntro.class);
		}
		startActivity(go_intent);
		SplashActivity.this.finish();
	}

	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// Each callback that finds the address still missing counts toward the limit of
				// 18. Example: the first callback with a non-null location stores addr (count 1);
				// the second finds both values set and calls afterMapDingWei. If the address stays
				// empty, counting continues and the 18th such callback gives up and still moves
				// on.
				if (StrUtil.isEmpty(my_LocData)
						|| StrUtil.isEmpty(PubConst.dituInfo.getFullAddr())) {
					jiduanCount++;
					if (jiduanCount >= 18) { // 极端情况下，连续多次定位失败，放弃定位...
						afterMapDingWei();
					} else if (location != null) {
						String addr = location.getAddrStr();
						String city = location.getCity();
						String district = location.getDistrict();
						String province = location.getProvince();
						String street = location.getStreet();
						String streetNum = location.getStreetNumber();
						PubConst.dituInfo.setCity(city);
						PubConst.dituInfo.setCityQu(district);
						PubConst.dituInfo.setFullAddr(addr);
						PubConst.dituInfo.setStreetNum(streetNum);
						PubConst.dituInfo.setProvince(province);
						PubConst.dituInfo.setRoad(street);
						my_LocData = addr;
					}
				} else {
					afterMapDingWei();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds a text summary of radius, the address when the loc type equals 161, and POI data,
		 * then stops the client. The 1150 ms sleep blocks whichever thread delivers this callback.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			try {
				Thread.sleep(1150);
				StringBuffer sb = new StringBuffer(256);
				sb.append("\nradius : ");
				sb.append(poiLocation.getRadius());
				if (poiLocation.getLocType() == 161) {
					sb.append("\naddr : ").append(poiLocation.getAddrStr());
				}
				if (poiLocation.hasPoi()) {
					sb.append("\nPoi:").append(poiLocation.getPoi());
				} else {
					sb.append("noPoi information");
				}
				my_PoiData = sb.toString();
				my_LocClient.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets GPS on, bd09ll coordinates, full address type, cache disabled and scan span 1234, then
	 * asks for a location. Results arrive later in my_LocListener, and the isStarted check keeps
	 * an already running client from being started again.
	 */
	private void startLocWeiZhiProc() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setPoiExtraInfo(false);
			option.setAddrType("all");
			option.setScanSpan(1234);
			option.setPriority(1);
			option.setPoiNumber(10);
			option.disableCache(true);
			my_LocClient.setLocOption(option);
			if (!my_LocClient.isStarted()) {
				my_LocClient.start();
			}
			my_LocClient.requestLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls test_gen and test_pfx twice: once through DysApplication.getInstance(), once through
	 * this activity's Application cast to DysApplication.
	 */
	private void test_NJ() {
		DysApplication.getInstance().test_gen("dg",1111L);
		DysApplication.getInstance().test_pfx();

		((DysApplication) SplashActivity.this.getApplication()).test_gen("dg",
				1111L);
		((DysApplication) SplashActivity.this.getApplication()).test_pfx();
	}

	/**
	 * Registered with the client in onCreate; its onNotify does nothing.
	 */
	private class MyLocNotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	private BroadcastReceiver splash_bcr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is handled, and flags other than the ones listed are ignored. After
			// server_not_available only an alert shows, and no further stage starts from here.
			if ("com.velnonor.cbt.SPLASH_START_ZHUAN_YONG".equals(action)) {
				String function_flag = intent.getStringExtra("function_flag");
				if ("start_init_server_list".equals(function_flag)) {// 服务器列表初始化へ
					new Thread(new InitServerList_Task(SplashActivity.this))
							.start();
				} else if ("server_not_available".equals(function_flag)) {// 初始化服务器列表失败
					UiUtil.showAlert(SplashActivity.this,
							"连接服务器失败,请稍后再试! \r\n谢谢!");
				} else if ("server_list_init_success".equals(function_flag)) {// 服务器列表初始化成功へ
					// 取得一个ESID へ
					generateUID();
				} else if ("gen_uid_finish".equals(function_flag)) {// uid已拿到へ
					// 匿名上传用户安装相关日志へ
					reportInstallLog();
				} else if ("report_install_log_finish".equals(function_flag)) {// 匿名上传用户安装相关日志でぃ
					// 匿名上传用户位置信息へ
					reportUserLocation();
				} else if ("report_location_finish".equals(function_flag)) {// 匿名上传用户位置信息でぃ
					// 检查自己的版本和服务器上的版本是否一致へ
					checkVersionUpdate();
				} else if ("check_new_version_finish".equals(function_flag)) {
					String new_version_json = intent
							.getStringExtra("new_version_json");
					// The task puts the server's version data in the intent as JSON, and Gson maps
					// it onto VersionUpdate.
					VersionUpdate vupdate_info = new Gson().fromJson(
							new_version_json, VersionUpdate.class);
					// Example: an installed versionCode of 12 against a server value of 13 opens
					// the dialog, while 13 against 13 moves on. getSelfVersion returns 0 when the
					// lookup fails, so any positive server code prompts.
					if (getSelfVersion() < vupdate_info.getVersion_code()) {
						confirm2update(vupdate_info, SplashActivity.this);
					} else {
						// 已是最新版本，进入下一界面へ
						goNextActvty();
					}
				}
			}
		}
	};

	private void regBroadcast() {
		try {
			IntentFilter filter = new IntentFilter("com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
			// From Android 13 the receiver is registered as not exported, so only broadcasts from
			// this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(splash_bcr, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(splash_bcr, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregistering a receiver that was never registered, as on the no-network path, throws
	 * IllegalArgumentException, which is swallowed here.
	 */
	private void unRegBroadcast() {
		try {
			unregisterReceiver(splash_bcr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog cannot be cancelled and its key listener consumes every key; back only dismisses
	 * it and runs neither button. A Must_update of 0 makes the update optional: both buttons go on
	 * to goNextActvty. Otherwise update starts the download and stays on this screen, while cancel
	 * shows a toast and finishes.
	 */
	private void confirm2update(final VersionUpdate ver_info, final Activity mactivity) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return true;
				}
			});
			builder.setTitle("发现新版本")
					.setMessage(ver_info.getVersion_desc())
					.setPositiveButton(" 更 新 ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Intent update_intent = new Intent(
												"com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
										// The service action receives the download URL and the app
										// name; the download itself happens outside this activity.
										update_intent
												.putExtra("function_flag",
														"begin_download_and_update");
										update_intent.putExtra("download_url",
												ver_info.getDown_url());
										update_intent.putExtra(
												"param_app_name",
												mactivity.getString(R.string.app_name));
										mactivity.sendBroadcast(update_intent);
										Toast.makeText(
												mactivity,
												"已经开始更新,您可以在任务栏看到下载进度,完成后将会提示您安装!",
												Toast.LENGTH_LONG).show();
										if (ver_info.getMust_update() == 0) {
											goNextActvty();
										}
										dialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(" 取 消 ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (ver_info.getMust_update() == 0) {
										goNextActvty();
									} else {
										UiUtil.showToast(SplashActivity.this,
												"您使用的版本过旧,取消更新将无法继续使用!", true);
										finish();
									}
									dialog.dismiss();
								}
							});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads this package's own versionCode; returns 0 if the lookup throws.
	 */
	private int getSelfVersion() {
		int vercode = 0;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			vercode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vercode;
	}

	/**
	 * A stored non-empty install_esid skips the task and sends gen_uid_finish directly, so the
	 * chain goes on either way. Nothing in this class writes that key.
	 */
	private void generateUID() {
		SharedPreferences pre = getSharedPreferences(
				"dysdata",
				Context.MODE_PRIVATE);
		String install_esid = pre.getString("install_esid", "");
		if (StrUtil.isEmpty(install_esid)) {
			new Thread(new GenerateUID_Task(SplashActivity.this)).start();
		} else {
			Intent splash_intent = new Intent("com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
			splash_intent.putExtra("function_flag", "gen_uid_finish");
			this.sendBroadcast(splash_intent);
		}
	}

	private void checkVersionUpdate() {
		try {
			new Thread(new CheckNewVersion_Task(this)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gated by has_report_user_location, which this class only reads; when it is true, the version
	 * check follows at once.
	 */
	public void reportUserLocation() {
		SharedPreferences pre = getSharedPreferences(
				"dysdata",
				Context.MODE_PRIVATE);
		boolean has_report = pre.getBoolean("has_report_user_location", false);
		if (has_report) {
			// has report 则直接进行下一步以检查版本更新へ
			Intent splash_intent = new Intent("com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
			splash_intent.putExtra("function_flag", "report_location_finish");
			this.sendBroadcast(splash_intent);
		} else {
			new Thread(new ReportUserLocation_Task(this)).start();
		}
	}

	/**
	 * Gated by has_report_install_log. The task receives web_view, the view that onCreate looked
	 * up from the layout.
	 */
	public void reportInstallLog() {
		SharedPreferences pre = getSharedPreferences(
				"dysdata",
				Context.MODE_PRIVATE);
		boolean has_report = pre.getBoolean("has_report_install_log", false);
		if (has_report) {
			// has report 则直接进行下一步以上传位置信息へ
			Intent splash_intent = new Intent("com.velnonor.cbt.SPLASH_START_ZHUAN_YONG");
			splash_intent.putExtra("function_flag", "report_install_log_finish");
			this.sendBroadcast(splash_intent);
		} else {
			new Thread(new ReportInstallLog_Task(SplashActivity.this, web_view))
					.start();
		}
	}

	/**
	 * The flag is written only after addShortcut returns without throwing, so a failed attempt is
	 * tried again on the next launch; commit writes synchronously.
	 */
	private void createShortCut() {
		try {
			SharedPreferences sp = getSharedPreferences(
					"dysdata",
					Context.MODE_PRIVATE);
			boolean isshortcut = sp.getBoolean("hasShortcut", false);
			if (!isshortcut) {// 如果还没创建快捷方式 则创建
				ShortcutUtil.addShortcut(this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("hasShortcut", true);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the try block, so an exception from it is not caught in this method.
		DysApplication.getInstance().test_gen("test_jni",-1L);
		try {
			// requestWindowFeature has to come before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.splash);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			web_view = (WebView) findViewById(R.id.tmp_for_obtain_ua);
			createShortCut();
			// Without a network only ConnectManagerHelper is called: no receiver, service or
			// location request is set up, so no stage of the chain starts in this instance.
			if (!NetTool.isAvailableNetwork(this)) {
				ConnectManagerHelper.setNetworkMethod(this);
			} else {
				regBroadcast();
				String call_from = this.getIntent().getStringExtra("call_from");
				// A launch carrying call_from "sys_service" does not start SysAppService again.
				if (!"sys_service".equals(call_from)) {
					Intent service = new Intent(this, SysAppService.class);
					startService(service);
				}
				test_NJ();
				my_LocClient = new LocationClient(this);
				my_LocClient.registerLocationListener(my_LocListener);
				my_LocClient.registerNotify(my_LocNotifyer);
				this.startLocWeiZhiProc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Location is stopped before unregistering, and each helper catches its own exception, so
		// super.onDestroy always runs.
		this.stopMapDingWei();
		this.unRegBroadcast();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
