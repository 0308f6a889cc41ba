/*
 * Robolectric tests drive the intro, the two sign-up steps and the login screen against the stub
 * server. The helpers press buttons, fill fields and answer the gallery and birthday dialogs. Each
 * test then waits with waitFor or settle and checks three things: the server's user record, the
 * local preferences and files, and the activity started next. newInstall runs before sign-up
 * because the sign-up requests and page urls carry the install's esid.
 */
package com.velnonor.cbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.az.az;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.service.SysAppService;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;
import com.wheel.widget.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.lorrevia.VdoMatchIndex;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The intro, sign-up in two steps and login, against the stub server. */
public class AccountTest extends AppTestBase {

	/** A press and release, as the app's touch-listener buttons take them. */
	static void touch(View v) {
		// performClick would not reach an OnTouchListener, so the press is sent as raw down and up
		// events at time 0 and point (0,0).
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static View dlgView(int id) {
		// Throws NullPointerException when no dialog has been shown yet.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** A picture as a camera or the gallery leaves it. */
	static void writePicture(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Real JPEG bytes, 64 by 48 at quality 90, so the code under test can decode the
			// picture.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The url an az screen loads. */
	static String loaded(az page) {
		return shadowOf((WebView) page.findViewById(R.id.mail_webview)).getLastLoadedUrl();
	}

	/** The state the splash leaves for a new install: server addresses, the install's esid, the service. */
	String newInstall() {
		// Fetches a fresh esid from the stub server's generateUID call. A missing esid entry would
		// become the string "null" through String.valueOf.
		String esid = String.valueOf(new Gson().fromJson(NetTool.getUrlData(PubConst.BASEURL
				+ "s/ajax.jsp?req_method=generateUID", false, ""), RepJsonData.class).getData_map().get("esid"));
		// commit is synchronous, so the screens built next already read this install_esid.
		app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).edit().putString("install_esid", esid).commit();
		Robolectric.buildService(SysAppService.class).create();
		return esid;
	}

	SignUpActvty signUp(int step) {
		// The step extra is a layout resource id; callers pass R.layout.signup_step_1 or
		// R.layout.signup_step_2.
		Intent it = new Intent(app, SignUpActvty.class).putExtra("signup_step", step);
		return Robolectric.buildActivity(SignUpActvty.class, it).setup().get();
	}

	void fillStep1(SignUpActvty a, String nick, String mobile, String pwd) {
		type(a, R.id.nick_name_edit, nick);
		type(a, R.id.email_addr_edit, "me@example.com");
		type(a, R.id.mobile_edit, mobile);
		type(a, R.id.password_edit, pwd);
	}

	/** The gallery's answer to the image-source dialog: the picked picture's path through the content resolver. */
	void pickFromGallery(SignUpActvty a) throws Exception {
		a.findViewById(R.id.my_head_img).performClick();
		touch(dlgView(R.id.choose_fr_media_lib));
		// The for-result intent is kept so the result can be delivered back to exactly that
		// request.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivity().getAction());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A MediaStore row is inserted, and its DATA column gives the file path. A real picture is
		// written there, with parent directories created, before RESULT_OK returns the row's uri.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (Cursor c = a.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			new File(c.getString(0)).getParentFile().mkdirs();
			writePicture(c.getString(0));
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Gives the screen time to read and save the picked picture.
		settle(600);
	}

	/** The birthday dialog from the birthday row, its wheels turned to y-m-d, then confirmed. */
	static void pickBirthday(Activity a, int y, int m, int d) throws Exception {
		a.findViewById(R.id.birthday_wrap).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((WheelView) dlg.findViewById(R.id.year)).setCurrentItem(y - 1970);
		((WheelView) dlg.findViewById(R.id.month)).setCurrentItem(m - 1);
		((WheelView) dlg.findViewById(R.id.day)).setCurrentItem(d - 1);
		touch(dlg.findViewById(R.id.confirm_ok_txt));
		settle(600);
	}

	@Test
	public void introLoopsTheClipAndOpensSignUpOrLogin() throws Exception {
		String clip = StrUtil.getCameraPhotoDir(app) + "match.mp4";
		// ShadowMediaPlayer only plays sources it has media info for. This one lasts 2000 ms with
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
		WellcomeIntro intro = Robolectric.buildActivity(WellcomeIntro.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) intro.findViewById(R.id.vdo_surface)).getFakeSurfaceHolder();
		// Robolectric does not create the surface itself, so each registered callback is told that
		// it exists.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		try (InputStream in = app.getAssets().open("match.mp4")) {
			// The intro first copies the bundled clip to the camera photo directory, byte for
			// byte.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(clip).toPath()));
		}
		settle(1500);
		MediaPlayer first = ReflectionHelpers.getField(intro, "mMediaPlayer");
		ShadowMediaPlayer player = shadowOf(first);
		assertTrue(player.isPrepared());
		// the device's decoder reports the clip's size and that it is prepared
		ReflectionHelpers.setField(player, "videoWidth", 320);
		ReflectionHelpers.setField(player, "videoHeight", 240);
		player.invokePreparedListener();
		assertTrue(player.isReallyPlaying());
		// The clip lasts 2000 ms, so within 6000 ms the intro must swap in a new player. The old
		// player is then in END, and the new one is prepared.
		waitFor("the clip to start again", 6000, () -> ReflectionHelpers.getField(intro, "mMediaPlayer") != first);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(shadowOf((MediaPlayer) ReflectionHelpers.getField(intro, "mMediaPlayer")).isPrepared());

		touch(intro.findViewById(R.id.reg_atonce_btn_img));
		assertTrue(intro.isFinishing());
		SignUpActvty step1 = next(SignUpActvty.class);
		assertEquals("注册 1/2", text(step1, R.id.top_center_tip_txt));
		// A second intro is built because the first one is already finishing.
		WellcomeIntro again = Robolectric.buildActivity(WellcomeIntro.class).setup().get();
		touch(again.findViewById(R.id.login_atonce_btn_img));
		next(LoginActvty.class);
	}

	@Test
	public void signUpInTwoStepsReachesTheMatchScreenLoggedIn() throws Exception {
		String esid = newInstall();
		SignUpActvty step1 = signUp(R.layout.signup_step_1);
		step1.findViewById(R.id.privacy_declare_txt).performClick();
		// The privacy page url carries the esid and an encrypt parameter; the terms page carries
		// the esid.
		assertTrue(loaded(next(az.class)).startsWith(PubConst.BASEURL + "match/privacy_list.html?esid=" + esid + "&encrypt="));
		step1.findViewById(R.id.use_tiaokuan_txt).performClick();
		assertTrue(loaded(next(az.class)).startsWith(PubConst.BASEURL + "match/tiaokuan.html?esid=" + esid));
		fillStep1(step1, "小新", "13512340001", "abcd");
		touch(step1.findViewById(R.id.top_right_gn_btn));
		// A started activity means the server accepted step 1. The server's record then holds the
		// typed fields and the reg_qd value "official".
		waitFor("step 2", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Map<String, Object> user = server.user(esid);
		assertEquals("小新", user.get("nick_name"));
		assertEquals("13512340001", user.get("bind_mobile"));
		assertEquals("me@example.com", user.get("bind_email"));
		assertEquals("abcd", user.get("pwd"));
		assertEquals("official", user.get("reg_qd"));

		SignUpActvty step2 = next(SignUpActvty.class);
		assertEquals("注册 2/2", text(step2, R.id.top_center_tip_txt));
		pickFromGallery(step2);
		// These are the head bytes that step 2 saved from the picked picture. The server's
		// head_size must later equal their length.
		byte[] head = Files.readAllBytes(new File(StrUtil.getCameraPhotoDir(app) + "match_tmp_head.jpg").toPath());
		pickBirthday(step2, 1995, 3, 5);
		assertEquals("1995-3-5", text(step2, R.id.birthday_txt_val));
		step2.findViewById(R.id.sex_girl_img).performClick();
		touch(step2.findViewById(R.id.top_right_gn_btn));
		waitFor("the match screen", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		user = server.user(esid);
		assertEquals(head.length, user.get("head_size"));
		// The screen shows 1995-3-5, but the server stores the birthday zero-padded.
		assertEquals("1995-03-05", user.get("birthday"));
		// Pressing the girl image sends user_sex 2.
		assertEquals(2, user.get("user_sex"));
		assertEquals(esid, StrUtil.getMyEsid(app));
		assertEquals("13512340001", app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).getString("install_account", null));
		assertEquals("小新", FileUtil.getMyInfo(app).getNick_name());
		assertTrue(DysApplication.checkIsLogin(app));
		next(VdoMatchIndex.class);
		// After the match screen starts, the service must connect this esid to the match server.
		waitFor("the match server connection", 10000, () -> server.online(esid));
	}

	@Test
	public void signUpStep1RefusesEachMissingFieldThenATakenMobile() throws Exception {
		RuntimeEnvironment.setQualifiers("xhdpi"); // a dense screen, whose loading box still wraps its content
		registerOnServer("老李", "13512340002");
		String esid = newInstall();
		SignUpActvty a = signUp(R.layout.signup_step_1);
		// Each row holds a nick, a mobile, a password and the toast it must bring. The last row's
		// password is four characters, the last of them a space.
		String[][] forms = {{"", "13512340003", "abcd", "请输入昵称!"}, {"小明", "", "abcd", "请输入手机号码!"},
				{"小明", "13512340003", "", "请输入登录密码!"}, {"小明", "13512340003", "abc ", "登录密码长度必须大于3个字符!"}};
		for (String[] f : forms) {
			fillStep1(a, f[0], f[1], f[2]);
			touch(a.findViewById(R.id.top_right_gn_btn));
			settle(300);
			assertEquals(f[3], ShadowToast.getTextOfLatestToast());
			// A refused form must leave the server's bind_mobile empty as well.
			assertNull(ShadowDialog.getLatestDialog()); // no loading box: no request
			assertNull(server.user(esid).get("bind_mobile"));
		}
		// 13512340002 was registered by another user above, so only the server can refuse it.
		fillStep1(a, "小明", "13512340002", "abcd");
		touch(a.findViewById(R.id.top_right_gn_btn));
		waitFor("the server's answer", 10000, () -> "该手机号已被注册!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The loading dialog is hidden again, and its window width stays WRAP_CONTENT on the xhdpi
		// screen.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
		assertNull(server.user(esid).get("bind_mobile"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signUpStep2RefusesMissingHeadBirthdayAndSexInThatOrder() throws Exception {
		String esid = newInstall();
		SignUpActvty a = signUp(R.layout.signup_step_2);
		// Each press shows only the first missing item, so the order of the toasts is head,
		// birthday, sex.
		touch(a.findViewById(R.id.top_right_gn_btn));
		settle(300);
		assertEquals("请设置一张图片作为头像!", ShadowToast.getTextOfLatestToast());
		pickFromGallery(a);
		touch(a.findViewById(R.id.top_right_gn_btn));
		settle(300);
		assertEquals("请选择生日!", ShadowToast.getTextOfLatestToast());
		pickBirthday(a, 1990, 1, 2);
		touch(a.findViewById(R.id.top_right_gn_btn));
		settle(300);
		assertEquals("请选择性别!", ShadowToast.getTextOfLatestToast());
		// Picking a head only saves it locally; nothing reaches the server's head_size.
		assertEquals(0, server.user(esid).get("head_size"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A field bound to the user on the server, as the app's own requests bind them. */
	static void bind(String esid, String json) {
		// Posts paramJson to user_bind_info for that esid, the same request the app uses to bind
		// its fields.
		NetTool.getUrlData(PubConst.BASEURL + "s/ajax.jsp?req_method=user_bind_info&esid=" + esid, true, "paramJson=" + json);
	}

	@Test
	public void loginStoresTheUserAndReachesTheMatchScreen() throws Exception {
		String old = registerOnServer("阿杰", "13512340004");
		// Binds head bytes 1, 2 and 3 to the account on the server; login must later write them to
		// match_tmp_head.jpg.
		bind(old, "{\"head_byte_arr\":[1,2,3]}");
		// Clears the preferences and the saved info file and starts the service again, so the
		// login begins like a fresh device.
		app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).edit().clear().commit();
		new File(StrUtil.getCameraPhotoDir(app) + PubConst.myInfoFileName).delete();
		Robolectric.buildService(SysAppService.class).create();

		LoginActvty login = Robolectric.buildActivity(LoginActvty.class).setup().get();
		login.findViewById(R.id.forget_pwd_txt).performClick();
		assertTrue(loaded(next(az.class)).startsWith(PubConst.BASEURL + "match/forget_pwd.html?esid="));
		type(login, R.id.account_edit, "13512340004");
		type(login, R.id.password_edit, "1234");
		touch(login.findViewById(R.id.top_right_gn_btn));
		waitFor("the match screen", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		// The stub server's user lookup takes the mobile number here and returns the esid that
		// login assigned.
		String esid = (String) server.user("13512340004").get("esid");
		assertEquals(esid, StrUtil.getMyEsid(app));
		assertEquals(esid, FileUtil.getMyInfo(app).getMy_esid());
		assertArrayEquals(new byte[] {1, 2, 3},
				Files.readAllBytes(new File(StrUtil.getCameraPhotoDir(app) + "match_tmp_head.jpg").toPath()));
		assertTrue(login.isFinishing());
		next(VdoMatchIndex.class);
		waitFor("the match server connection", 10000, () -> server.online(esid));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersWordOnAWrongPassword() throws Exception {
		registerOnServer("阿强", "13512340005");
		LoginActvty login = Robolectric.buildActivity(LoginActvty.class).setup().get();
		// Each row holds an account, a password and the toast it must bring; neither row may open
		// the loading dialog.
		String[][] forms = {{"", "1234", "请输入用户名!"}, {"13512340005", "", "请输入密码!"}};
		for (String[] f : forms) {
			type(login, R.id.account_edit, f[0]);
			type(login, R.id.password_edit, f[1]);
			touch(login.findViewById(R.id.top_right_gn_btn));
			settle(300);
			assertEquals(f[2], ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog()); // no loading box: no request
		}
		// The account field still holds 13512340005 from the last row, so only the password is
		// wrong.
		type(login, R.id.password_edit, "4321");
		touch(login.findViewById(R.id.top_right_gn_btn));
		waitFor("the server's answer", 10000, () -> "账号或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aWebPageForAnAnswerShowsTheFailureToast() throws Exception {
		newInstall();
		// BASEURL is changed in place. Every later url then puts s/index.jsp?then= before its own
		// path, so the server answers with its index page instead of JSON.
		PubConst.BASEURL += "s/index.jsp?then="; // the server answers each request with its index page
		SignUpActvty a = signUp(R.layout.signup_step_1);
		fillStep1(a, "小白", "13512340006", "abcd");
		touch(a.findViewById(R.id.top_right_gn_btn));
		waitFor("the sign-up to fail", 10000, () -> "注册失败, 请重试!".equals(ShadowToast.getTextOfLatestToast()));
		LoginActvty login = Robolectric.buildActivity(LoginActvty.class).setup().get();
		type(login, R.id.account_edit, "13512340006");
		type(login, R.id.password_edit, "abcd");
		touch(login.findViewById(R.id.top_right_gn_btn));
		waitFor("the login to fail", 10000, () -> "登录失败, 请重试!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
