/*
 * Checks the share action of the direct-video prompt. With a stored day count of 3, a random-video
 * call through the web bridge shows the prompt. A touch on its share view dismisses it, resets the
 * count to 0 and starts a chooser around an ACTION_SEND intent that carries text starting with the
 * app's name and a file copy of the Match.png asset.
 */
package com.velnonor.cbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.velnonor.cbt.az.az;
import com.velnonor.cbt.entitys.DirectVdoLimitInfo;
import com.velnonor.cbt.util.FileUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A share prompt shares through UiUtil.showShare and the ShareSDK stand-in. */
public class ShareTest extends AppTestBase {

	@Test
	public void directVideoPromptSharesTextAndImageAndResetsTheDayCount() throws Exception {
		// Stores a count of 3 for today, so there is a non-zero count for the share to reset.
		FileUtil.setDirectCount(new Gson().toJson(new DirectVdoLimitInfo(new Date(), 3)), app);
		az a = WebScreenTest.open(null);
		WebScreenTest.dys(a).goRandomVideo("");
		Dialog prompt = ShadowDialog.getLatestDialog();
		View share = prompt.findViewById(R.id.share_to_my_friend);
		// The share view gets a down and up pair, as a finger would give, rather than a click.
		share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Two seconds of main-looper time let the delayed dismiss and share run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(prompt.isShowing());

		assertEquals(0, FileUtil.getDirectCount(app));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.app_name)));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = app.getAssets().open("Match.png")) {
			// The shared image must be a byte-for-byte copy of the asset.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Paths.get(image.getPath())));
		}
	}
}
