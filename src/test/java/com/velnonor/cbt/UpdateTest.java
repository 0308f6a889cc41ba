/*
 * Makes the stub server report a newer version code and follows the splash's update path.
 * Accepting lets the chain go on to the intro while the apk downloads into the photo directory. A
 * notification then reports the end, and one PackageInstaller session is opened. A
 * pending-user-action status sent to that session's broadcast starts the confirm screen.
 * Cancelling a must-update finishes the splash with a toast and starts nothing. Each test puts the
 * server's fields back in a finally block, so later tests see the usual values.
 */
package com.velnonor.cbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Version check, update dialog, download and the installer. */
public class UpdateTest extends AppTestBase {

	/** The update dialog, if shown (an earlier test's splash thread may still show its own alerts). */
	private static AlertDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Matched by title, since several alerts may be on the shown list.
			if (d instanceof AlertDialog && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** The splash started, until the update dialog shows. */
	private SplashActivity launchToUpdateDialog() throws Exception {
		SplashActivity splash = launchSplash();
		waitFor("the update dialog", 20000, () -> updateDialog() != null);
		return splash;
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		server.versionCode = 2;
		try {
			launchToUpdateDialog();
			AlertDialog dlg = updateDialog();
			assertEquals("新版本 2: 修正了已知问题, 匹配更快。", shadowOf(dlg).getMessage().toString());
			dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted, which starts the next screen.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(WellcomeIntro.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

			File apk = new File(StrUtil.getCameraPhotoDir(app) + app.getString(R.string.app_name) + ".apk");
			// The download is over when the file has bytes and the state key has left the cache.
			waitFor("the download", 10000, () -> apk.length() > 0 && !PubConst.cstr_cache.containsKey(PubConst.update_new_ver_state));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The download notification uses id 1.
			assertEquals("下载完成, 请安装!", shadowOf(nm).getNotification(1).extras.getString("android.text"));
			PackageInstaller installer = app.getPackageManager().getPackageInstaller();
			assertEquals(1, installer.getAllSessions().size());

			// the installer answers that the user must confirm, with its confirm screen
			int session = installer.getAllSessions().get(0).getSessionId();
			// Rebuilds the PendingIntent the app must have made for the session: same request
			// code, action and package. FLAG_NO_CREATE returns the existing one or null, so a null
			// here fails the test.
			Intent status = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG").setPackage(app.getPackageName());
			// These extras are filled into the broadcast, the same way the installer reports a
			// status.
			Intent answer = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
					.putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL"));
			PendingIntent.getBroadcast(app, session, status, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
					.send(app, 0, answer);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).getNextStartedActivity().getAction());
		} finally {
			server.versionCode = 1;
		}
	}

	@Test
	public void cancellingAMustUpdateClosesTheApp() throws Exception {
		server.versionCode = 2;
		server.mustUpdate = 1;
		try {
			SplashActivity splash = launchToUpdateDialog();
			// The negative button is the cancel choice.
			updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("您使用的版本过旧,取消更新将无法继续使用!", ShadowToast.getTextOfLatestToast());
			assertTrue(splash.isFinishing());
			// Nothing is started, so the chain stops at the splash.
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			server.versionCode = 1;
			server.mustUpdate = 0;
		}
	}
}
