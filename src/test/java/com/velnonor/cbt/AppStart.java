package com.velnonor.cbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velnonor.cbt.service.SysAppService;
import com.velnonor.cbt.util.PubConst;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README: mvn test -Dtest=AppStart), not part of the default test run: the app
 * run as its host runs it. The launcher activity starts; each service and activity the app starts
 * is built from its intent, as Android would, until a screen waits for the user. Each screen
 * reached is printed and written as a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The addresses come from the server's answer to the splash, not from the tests' set-up.
		PubConst.BASEURL = "";
		PubConst.netty_server = "";
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 8000) {
			settle(100);
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(SysAppService.class, service).create().startCommand(0, 1);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				save(screen);
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				quietSince = System.currentTimeMillis();
			}
		}
		save(screen);
		System.out.println("addresses from the server's answer: " + PubConst.BASEURL + " and " + PubConst.netty_server);
		System.out.println("waiting for the user on " + screen.getClass().getName());
	}

	private static void save(Activity screen) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		String name = screen.getClass().getSimpleName();
		draw(screen.getWindow().getDecorView(), new File(dir, name + ".png"));
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing()) {
			draw(dlg.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
		}
		System.out.println("screen: " + screen.getClass().getName());
	}

	private static void draw(View view, File file) throws Exception {
		int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
