/*
 * Runs the splash chain through launchSplash against the stub server and checks where it ends. A
 * new install ends at the intro, a registered user at the match screen with a live match-server
 * connection, and an unreachable spare server at a connection-failure alert that clears once the
 * list points at the live server. Along the way it checks that the start receiver is registered as
 * not exported, that the server addresses, the user's location and the install report are stored,
 * and that the location client stops when the splash is destroyed.
 */
package com.velnonor.cbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

import java.util.Map;

import org.junit.Test;
import org.lorrevia.VdoMatchIndex;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The splash chain from the launcher to the intro or the match screen. */
public class StartTest extends AppTestBase {

	@Test
	public void newInstallReachesTheIntroWithEachReportStored() throws Exception {
		// Counted first, so the check is for exactly one new log and does not depend on what
		// earlier tests left on the server.
		int logs = server.installLogCount();
		launchSplash();
		// The splash's start receiver must be registered with RECEIVER_NOT_EXPORTED set.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter.hasAction(
				"com.velnonor.cbt.SPLASH_START_ZHUAN_YONG") && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		waitFor("the next screen", 20000, () -> shadowOf(app).peekNextStartedActivity() != null);
		next(WellcomeIntro.class);
		// Both addresses are taken from the server's answer during the splash.
		assertEquals("http://127.0.0.1:" + server.httpPort() + "/", PubConst.BASEURL);
		assertEquals("127.0.0.1:" + server.matchPort(), PubConst.netty_server);
		// The new user, created during the splash, carries the city and district from the location
		// step.
		Map<String, Object> user = server.user(StrUtil.getMyEsid(app));
		assertEquals("上海市", user.get("city"));
		assertEquals("黄浦区", user.get("cityQu"));
		assertEquals(logs + 1, server.installLogCount());
		// The flag keeps the install report from being sent again.
		assertTrue(app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).getBoolean("has_report_install_log", false));
		// The native library's token: MD5 of its prefix and the text, with the number when not negative.
		DysApplication dys = (DysApplication) app;
		String esid = StrUtil.getMyEsid(app);
		assertEquals(StrUtil.getMD51(dys.test_pfx() + esid), dys.test_gen(esid, -1L));
		assertEquals(StrUtil.getMD51(dys.test_pfx() + "dg1111"), dys.test_gen("dg", 1111L));
	}

	@Test
	public void loggedInUserReachesTheMatchScreenOnline() throws Exception {
		String esid = registerOnServer("老王", "13900000001");
		launchSplash();
		waitFor("the next screen", 20000, () -> shadowOf(app).peekNextStartedActivity() != null);
		next(VdoMatchIndex.class);
		waitFor("the match server connection", 10000, () -> server.online(esid));
	}

	@Test
	public void leavingTheSplashStopsLocating() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The client is read from the splash's private field by reflection.
		LocationClient loc = ReflectionHelpers.getField(splash.get(), "my_LocClient");
		assertTrue(loc.isStarted());
		// The full teardown must stop locating.
		splash.pause().stop().destroy();
		assertFalse(loc.isStarted());
	}

	@Test
	public void serverDownShowsTheAlert() throws Exception {
		// A local address where no server listens, so the first connection attempt fails.
		app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).edit().putString("spare_server_list", "127.0.0.1:1/").commit();
		launchSplash();
		waitFor("the alert", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("连接服务器失败"));
		// The splash keeps trying: once the server answers again the chain goes on to the intro.
		app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).edit()
				.putString("spare_server_list", "127.0.0.1:" + server.httpPort() + "/").commit();
		// A longer wait, since the next attempt comes only after the splash retries.
		waitFor("the next screen", 30000, () -> shadowOf(app).peekNextStartedActivity() != null);
		next(WellcomeIntro.class);
	}
}
