package com.velnonor.cbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.velnonor.cbt.entitys.MyInfoVo;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.service.SysAppService;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

import netty.io.TelnetClient;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The host's part for the tests: one stub server for the whole run, the app pointed at it
 * through dysdata's spare_server_list, and the main looper driven while the app's threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;
	protected Application app;

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0, 0);
		}
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).edit()
				.putString("spare_server_list", "127.0.0.1:" + server.httpPort() + "/").commit();
		PubConst.cstr_cache.clear();
		// What the splash sets from the server's answer; TelnetClient reads it once, when loaded.
		PubConst.BASEURL = "http://127.0.0.1:" + server.httpPort() + "/";
		PubConst.netty_server = "127.0.0.1:" + server.matchPort();
	}

	/** Ends the match server connection a test opened, so the next test starts without one. */
	@After
	public void endMatchConnection() throws Exception {
		if (PubConst.cstr_cache.containsKey(PubConst.hasInitNeety)) {
			TelnetClient.sendData("bye");
			waitFor("the connection to end", 5000, () -> TelnetClient.dataQueue.isEmpty());
			Thread.sleep(200);
		}
		TelnetClient.dataQueue.clear();
	}

	/** Runs the main looper (its clock too) until the condition holds, at most ms of real time. */
	protected static void waitFor(String what, long ms, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (Boolean.TRUE.equals(cond.call())) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the looper for a while without a condition. */
	protected static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** The next activity the app started, built from its intent as Android would. */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** SysAppService created from the intent the app started. */
	protected SysAppService startService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		return Robolectric.buildService(SysAppService.class, intent).create().startCommand(0, 1).get();
	}

	/** The launcher screen, with a location and its address fed to the device, and the service it starts. */
	protected SplashActivity launchSplash() {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.23);
		loc.setLongitude(121.47);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		PubConst.BASEURL = "";
		PubConst.netty_server = "";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Address addr = new Address(Locale.CHINA);
		addr.setAdminArea("上海市");
		addr.setLocality("上海市");
		addr.setSubLocality("黄浦区");
		addr.setAddressLine(0, "上海市黄浦区南京东路1号");
		Object client = ReflectionHelpers.getField(splash, "my_LocClient");
		shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Arrays.asList(addr));
		startService();
		return splash;
	}

	/** A user signed up on the server through its own requests, and stored as the app stores a login. */
	protected String registerOnServer(String nick, String mobile) {
		Gson gson = new Gson();
		String base = "http://127.0.0.1:" + server.httpPort() + "/s/ajax.jsp?req_method=";
		String esid = String.valueOf(gson.fromJson(NetTool.getUrlData(base + "generateUID", false, ""),
				RepJsonData.class).getData_map().get("esid"));
		String info = NetTool.getUrlData(base + "user_bind_info&esid=" + esid, true,
				"paramJson={\"nick_name\":\"" + nick + "\",\"mobile\":\"" + mobile + "\",\"pwd\":\"1234\",\"user_sex\":1,\"birthday\":\"1990-1-2\"}");
		MyInfoVo me = gson.fromJson(String.valueOf(gson.fromJson(info, RepJsonData.class)
				.getData_map().get("login_vo_info")), MyInfoVo.class);
		FileUtil.saveMyInfo(gson.toJson(me), StrUtil.getCameraPhotoDir(app), PubConst.myInfoFileName);
		app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).edit().putString("install_esid", esid).commit();
		return esid;
	}

	/**
	 * The state the splash leaves for a logged-in user: the user stored,
	 * SysAppService running and connected to the match server.
	 */
	protected String loggedIn(String nick, String mobile) throws Exception {
		final String esid = registerOnServer(nick, mobile);
		Robolectric.buildService(SysAppService.class).create().startCommand(0, 1);
		Intent netty = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
		netty.putExtra("function_flag", "re_connect_netty_server");
		app.sendBroadcast(netty);
		waitFor("the match server connection", 10000, () -> server.online(esid));
		return esid;
	}
}
