/*
 * Drives the profile screen MyHomeActvty under Robolectric against the stub server, using the
 * AccountTest helpers to type, touch, pick dates and read views. Each test puts a user on the
 * server, opens the screen and waits in shown until the nickname text is filled, which means the
 * profile answer has reached the layout. Edits toggle the save button in the top bar. Saves,
 * password changes, the settings box and log-out are checked on screen through toasts, dialogs and
 * started activities, and in the server's stored user map. Some tests change static state that
 * other code reads, such as PubConst.BASEURL and the cstr_cache.
 */
package com.velnonor.cbt;

import static com.velnonor.cbt.AccountTest.bind;
import static com.velnonor.cbt.AccountTest.dlgView;
import static com.velnonor.cbt.AccountTest.loaded;
import static com.velnonor.cbt.AccountTest.pickBirthday;
import static com.velnonor.cbt.AccountTest.text;
import static com.velnonor.cbt.AccountTest.touch;
import static com.velnonor.cbt.AccountTest.type;
import static com.velnonor.cbt.AccountTest.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.velnonor.cbt.az.az;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.widget.MyHomeSaveTipDlg;
import com.wheel.widget.WheelView;

import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;

import org.junit.Test;
import org.lorrevia.VdoMatchIndex;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile page, opened from the match screen's menu, against the stub server. */
public class MyHomeTest extends AppTestBase {

	/**
	 * Counts whole years from the birthday to today, so the expected age is right on any day the
	 * test runs. A birthday whose month and day have not come yet this year gives one year less
	 * than the plain difference of the years.
	 */
	private static String age(int y, int m, int d) {
		return Period.between(LocalDate.of(y, m, d), LocalDate.now()).getYears() + "岁";
	}

	/**
	 * Returns only once the nickname view has text, so later asserts never read the layout before
	 * the server's profile answer has filled it; fails after ten seconds.
	 */
	private static MyHomeActvty shown(MyHomeActvty a) throws Exception {
		waitFor("the profile", 10000, () -> text(a, R.id.nick_name_txt).length() > 0);
		return a;
	}

	/** The profile of a user the server has, opened as the menu opens it. */
	private MyHomeActvty open(String nick, String mobile) throws Exception {
		// The screen loads the profile from the server, so the user must exist there before the
		// activity is built.
		registerOnServer(nick, mobile);
		// setup() runs create, start and resume, which starts the profile load that shown waits
		// for.
		return shown(Robolectric.buildActivity(MyHomeActvty.class, new Intent(app, MyHomeActvty.class)).setup().get());
	}

	/**
	 * The tests treat a visible save button as meaning there are unsaved edits.
	 */
	private static boolean saveShown(Activity a) {
		return a.findViewById(R.id.top_right_gn_btn).getVisibility() == View.VISIBLE;
	}

	@Test
	public void profileOpensFromTheMenuLoadsAndSavesEdits() throws Exception {
		String esid = loggedIn("阿明", "13512340011");
		// Binding adds the email and password, which the profile shows and the password tests
		// depend on.
		bind(esid, "{\"mobile\":\"13512340011\",\"email\":\"am@example.com\",\"pwd\":\"1234\"}");
		VdoMatchIndex index = Robolectric.buildActivity(VdoMatchIndex.class).setup().get();
		// The match screen's menu dialog holds the head image that leads to the profile; the match
		// screen finishes as it opens it.
		touch(dlgView(R.id.show_menu_btn_img));
		touch(dlgView(R.id.index_myhead_img));
		settle(300);
		assertTrue(index.isFinishing());
		MyHomeActvty a = shown(next(MyHomeActvty.class));
		assertEquals("阿明", text(a, R.id.nick_name_txt));
		assertEquals("阿明", text(a, R.id.nick_name_edit));
		assertEquals("1990-01-02", text(a, R.id.birthday_txt_val));
		assertEquals(age(1990, 1, 2), text(a, R.id.birthday_age_txt));
		assertEquals("am@example.com", text(a, R.id.email_addr_txt));
		assertEquals("13512340011", text(a, R.id.mobile_phone_txt));
		assertEquals("随机: 0次,    好友: 0人", text(a, R.id.rnd_ship_txt));
		// Nothing has been edited yet, so the save button must stay hidden.
		assertFalse(saveShown(a));

		type(a, R.id.nick_name_edit, "阿明明");
		assertTrue(saveShown(a));
		pickBirthday(a, 1991, 4, 6);
		// The picked date is shown without zero padding, while the server stores it padded
		// (1991-04-06 below).
		assertEquals("1991-4-6", text(a, R.id.birthday_txt_val));
		a.findViewById(R.id.my_head_img).performClick();
		touch(dlgView(R.id.choose_fr_camera));
		// The camera request is taken from the activity's result queue so its result can be fed
		// back; the same start also shows up on the application, checked next.
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
		// Puts a picture where the camera would have written it, so the result handler finds a
		// file to process.
		writePicture(PubConst.cameraImgTmpAbsPath);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		// The handler leaves the processed head image under this name, and its size is what the
		// server is expected to record.
		long head = new File(StrUtil.getCameraPhotoDir(app) + "match_tmp_head.jpg").length();
		touch(a.findViewById(R.id.top_right_gn_btn));
		waitFor("the save", 10000, () -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("阿明明", server.user(esid).get("nick_name"));
		assertEquals("1991-04-06", server.user(esid).get("birthday"));
		assertEquals((int) head, server.user(esid).get("head_size"));
		// After a successful save the button hides again until the next edit.
		assertFalse(saveShown(a));
	}

	@Test
	public void aNicknameTypedBackIsNotSavedAndAWebPageForAnAnswerFails() throws Exception {
		MyHomeActvty a = open("阿亮", "13512340019");
		type(a, R.id.nick_name_edit, "阿亮亮");
		// Typing the original nickname back after a change; the save still succeeds and the server
		// keeps the original value.
		type(a, R.id.nick_name_edit, "阿亮");
		touch(a.findViewById(R.id.top_right_gn_btn));
		waitFor("the save", 10000, () -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("阿亮", server.user("13512340019").get("nick_name"));
		PubConst.BASEURL += "s/index.jsp?then="; // the server answers each request with its index page
		// With every request now answered by an HTML page instead of the expected reply, the save
		// has to report failure.
		touch(a.findViewById(R.id.top_right_gn_btn));
		waitFor("the save to fail", 10000, () -> "失败, 请重试!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void birthdayWheelsStartAtTheLoadedDateCapTheDayAndFillDateAndAge() throws Exception {
		MyHomeActvty a = open("阿华", "13512340012");
		// The loaded birthday is 1990-01-02. Year index 20 stands for 1990, and index 22 gives
		// 1992 below, so the year list starts at 1970. Month index 0 is January and day index 1 is
		// the 2nd.
		a.findViewById(R.id.birthday_wrap).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		WheelView year = dlg.findViewById(R.id.year), month = dlg.findViewById(R.id.month), day = dlg.findViewById(R.id.day);
		assertEquals(20, year.getCurrentItem());
		assertEquals(0, month.getCurrentItem());
		assertEquals(1, day.getCurrentItem());
		// Day index 30 (the 31st), then February in 1990, which is not a leap year: the day is
		// capped to index 27, the 28th.
		day.setCurrentItem(30);
		month.setCurrentItem(1);
		assertEquals(27, day.getCurrentItem());
		// 1992 is a leap year, so day index 28, the 29th, is allowed.
		year.setCurrentItem(22);
		day.setCurrentItem(28);
		// The dialog's age is only the difference of the calendar years, not a full Period, so the
		// expected value is built the same way.
		assertEquals("1992-2-29    " + (LocalDate.now().getYear() - 1992) + "岁", ((TextView) dlg.findViewById(R.id.txt_date)).getText().toString());
		touch(dlg.findViewById(R.id.confirm_ok_txt));
		assertEquals("1992-2-29", text(a, R.id.birthday_txt_val));
		assertEquals((LocalDate.now().getYear() - 1992) + "岁", text(a, R.id.birthday_age_txt));
		assertTrue(saveShown(a));
	}

	@Test
	public void leavingWithUnsavedEditsAsksWhetherToSave() throws Exception {
		MyHomeActvty a = open("阿伟", "13512340013");
		// Without edits, back goes straight to the match screen and no dialog appears.
		touch(a.findViewById(R.id.top_left_gn_btn));
		next(VdoMatchIndex.class);
		for (int save = 0; save < 2; save++) {
			// A fresh instance on each pass, since the previous one has finished.
			a = shown(Robolectric.buildActivity(MyHomeActvty.class).setup().get());
			type(a, R.id.nick_name_edit, "阿伟" + save);
			touch(a.findViewById(R.id.top_left_gn_btn));
			// With unsaved edits, back opens the save prompt instead of starting anything.
			assertNull(shadowOf(app).getNextStartedActivity());
			assertTrue(ShadowDialog.getLatestDialog() instanceof MyHomeSaveTipDlg);
			// The first pass discards the edit and the second saves it; both finish the screen and
			// return to the match screen.
			touch(dlgView(save == 0 ? R.id.discard_save_my_info : R.id.save_my_info));
			assertTrue(a.isFinishing());
			next(VdoMatchIndex.class);
		}
		// The save runs after the screen has finished, so the test waits on the server and not on
		// a toast. Only the second nickname may arrive.
		waitFor("the save", 10000, () -> "阿伟1".equals(server.user("13512340013").get("nick_name")));
	}

	/** The profile row that the user finds by its label. */
	private static View row(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT finds views whose text contains the label, ignoring case. The
		// parent of the first hit is taken as the clickable row. With no hit, get(0) throws.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return (View) found.get(0).getParent();
	}

	/** The password dialog from its row, filled and submitted. */
	private static void changePwd(MyHomeActvty a, String old, String pwd, String confirm) throws Exception {
		row(a, "修改密码").performClick();
		// The password dialog is the latest shown; its fields are filled directly and then
		// submitted.
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.old_pwd_edit)).setText(old);
		((TextView) dlg.findViewById(R.id.new_pwd_edit)).setText(pwd);
		((TextView) dlg.findViewById(R.id.confirm_new_pwd_edit)).setText(confirm);
		touch(dlg.findViewById(R.id.mod_pwd_submit));
	}

	@Test
	public void changePasswordStoresTheNewOne() throws Exception {
		MyHomeActvty a = open("阿成", "13512340014");
		changePwd(a, "1234", "5678", "5678");
		waitFor("the change", 10000, () -> "密码修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The server now holds the new password.
		assertEquals("5678", server.user("13512340014").get("pwd"));
	}

	@Test
	public void passwordDialogRefusesBadEntriesAndTheServerAWrongOldPassword() throws Exception {
		MyHomeActvty a = open("阿康", "13512340018");
		// Each row is old, new and confirm entries with the toast the dialog should show. "567 "
		// has four characters yet is refused as too short, so the trailing space does not count.
		String[][] forms = {{"", "5678", "5678", "请输入当前密码!"}, {"1234", "", "", "请输入新密码!"},
				{"1234", "567 ", "567 ", "密码长度必须大于3个字符!!"}, {"1234", "5678", "5679", "两次密码输入不一致!"}};
		for (String[] f : forms) {
			changePwd(a, f[0], f[1], f[2]);
			settle(300);
			assertEquals(f[3], ShadowToast.getTextOfLatestToast());
			// A refused entry leaves the dialog open. It is dismissed here so the next changePwd
			// works with a newly shown dialog.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// A wrong old password passes the local checks and is refused only by the server, which
		// keeps the old one.
		changePwd(a, "4321", "5678", "5678");
		waitFor("the server's answer", 10000, () -> "原密码不正确!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1234", server.user("13512340018").get("pwd"));
	}

	@Test
	public void noFazeBoxIsKeptInDysdata() throws Exception {
		MyHomeActvty a = open("阿东", "13512340015");
		View box = a.findViewById(R.id.no_faze_check_yes_img);
		// The box's tag reads "no" or "yes" and mirrors the stored setting.
		assertEquals("no", box.getTag());
		box.performClick();
		// The default passed to getBoolean is the opposite of the expected value here and at the
		// next check, so neither assert can pass just because the key is missing.
		assertTrue(app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).getBoolean("faze_check_state", false));
		a.findViewById(R.id.no_faze_checkbox_wrap).performClick();
		assertFalse(app.getSharedPreferences("dysdata", Context.MODE_PRIVATE).getBoolean("faze_check_state", true));
		// A third click sets the setting back to true; the new screen must read it from the
		// preferences and show "yes".
		a.findViewById(R.id.no_faze_checkbox_wrap).performClick();
		a = shown(Robolectric.buildActivity(MyHomeActvty.class).setup().get());
		assertEquals("yes", a.findViewById(R.id.no_faze_check_yes_img).getTag());
	}

	@Test
	public void aboutOpensTheAboutPage() throws Exception {
		MyHomeActvty a = open("阿南", "13512340016");
		row(a, "关于").performClick();
		// Only the prefix is checked, since the value after encrypt= is not fixed by the test.
		assertTrue(loaded(next(az.class)).startsWith(PubConst.BASEURL + "s/about.jsp?esid=" + StrUtil.getMyEsid(app) + "&encrypt="));
	}

	@Test
	public void logOutEndsTheConnectionForgetsTheUserAndOpensTheIntro() throws Exception {
		// The user is logged in with a live match connection, so the log-out has a connection to
		// end.
		String esid = loggedIn("阿北", "13512340017");
		MyHomeActvty a = shown(Robolectric.buildActivity(MyHomeActvty.class).setup().get());
		a.findViewById(R.id.logoff_account_wrap).performClick();
		waitFor("the connection to end", 5000, () -> !server.online(esid));
		assertTrue(a.isFinishing());
		assertEquals("", StrUtil.getMyEsid(app));
		// Log-out removes the stored profile file along with the esid.
		assertFalse(new File(StrUtil.getCameraPhotoDir(app) + PubConst.myInfoFileName).exists());
		assertFalse(DysApplication.checkIsLogin(app));
		// Lets the main looper run the work that starts the intro.
		settle(200);
		next(WellcomeIntro.class);
		PubConst.cstr_cache.remove(PubConst.hasInitNeety); // the log-out ended the connection
	}
}
