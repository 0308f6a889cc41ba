/*
 * Checks the video player and the own-photo screen, with Robolectric shadows acting as the device.
 * surfaceUp fires the surface callbacks these screens wait for. players records every MediaPlayer
 * made and gives each a 480x640 video of 2000 ms. ShadowCamera is given back and front cameras per
 * test. The player tests expect a new MediaPlayer for each pass over the clip; the camera tests
 * check which camera opens, the picture size, and the path returned.
 */
package com.velnonor.cbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnonor.cbt.util.StrUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The video player screen and the own camera screen. */
public class MediaScreensTest extends AppTestBase {

	/** The device's part: the screen's surface comes up (and, for the camera, gets its size). */
	private static void surfaceUp(Activity a, int id) {
		// No real surface exists, so the callbacks the screen registered are fired by hand.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(id)).getFakeSurfaceHolder();
		// Iterating over a copy keeps a callback that adds or removes callbacks from causing a
		// ConcurrentModificationException.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
		}
	}

	/** Players as they are made, each given a 480x640 video as the media would report. */
	private static List<MediaPlayer> players() {
		List<MediaPlayer> made = new ArrayList<>();
		// The first argument is the reported duration, 2000 ms, and the second a preparation delay
		// of 0, so prepare finishes at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// Set by reflection on the shadow so that each player reports 480x640, the same size
			// surfaceUp gives the surface.
			ReflectionHelpers.setField(shadow, "videoWidth", 480);
			ReflectionHelpers.setField(shadow, "videoHeight", 640);
			made.add(player);
		});
		return made;
	}

	private static String source(MediaPlayer p) {
		// The shadow's data source object keeps the path string in this field.
		return ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource");
	}

	@Test
	public void playerPlaysTheGivenVideoInALoop() throws Exception {
		List<MediaPlayer> made = players();
		File clip = new File(app.getFilesDir(), "record.mp4");
		// The file must exist at the given path; the test never checks its bytes.
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
		VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class,
				new Intent(app, VideoPlayActivity.class).putExtra("video_path_tmp", clip.getPath())).setup().get();
		surfaceUp(a, R.id.vdo_surface);
		// Runs the posted prepare and start, so the first player is playing before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, made.size());
		assertTrue(made.get(0).isPlaying());
		assertEquals(clip.getPath(), source(made.get(0)));
		// 2100 ms passes the 2000 ms duration. The first player ends in state END, and a second
		// plays the same path, so the loop works by making a new player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(2, made.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
		assertTrue(made.get(1).isPlaying());
		assertEquals(source(made.get(0)), source(made.get(1)));
	}

	@Test
	public void playerWithoutAVideoPlaysTheBundledClip() throws Exception {
		List<MediaPlayer> made = players();
		VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		surfaceUp(a, R.id.vdo_surface);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(made.get(0).isPlaying());
		String path = source(made.get(0));
		// Without the extra, the screen copies the bundled asset to a file named match.mp4; the
		// bytes below must match the asset exactly.
		assertTrue(path, path.endsWith("/match.mp4"));
		try (InputStream in = app.getAssets().open("match.mp4")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
		}
	}

	private static Camera.CameraInfo camera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		return info;
	}

	@Test
	public void ownCameraTakesAPictureWithTheFrontCameraToTheGivenPath() throws Exception {
		ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
		// With camera 0 facing back and camera 1 facing front, opening id 1 shows that the front
		// camera was chosen.
		ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT));
		File pic = new File(StrUtil.getCameraPhotoDir(app) + "match_tmp_head.jpg");
		TakePhotoActvty a = Robolectric.buildActivity(TakePhotoActvty.class,
				new Intent(app, TakePhotoActvty.class).putExtra("picture_save_path", pic.getPath())).setup().get();
		surfaceUp(a, R.id.camera_surface);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera.Parameters params = ((Camera) ReflectionHelpers.getField(a, "camera")).getParameters();
		// The screen sets a 640x480 picture size, even though the surface is 480x640.
		assertEquals("640x480", params.getPictureSize().width + "x" + params.getPictureSize().height);
		assertTrue(params.getSupportedPreviewSizes().contains(params.getPreviewSize()));
		a.findViewById(R.id.save_photo_btn).performClick();
		// Saving finishes asynchronously, so the looper runs until the screen closes.
		waitFor("the picture", 5000, a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(pic.getPath(), shadowOf(a).getResultIntent().getStringExtra("picture_save_path"));
		assertTrue(pic.exists());
	}

	@Test
	public void ownCameraWithoutFrontCameraOrPathSavesToItsDefaultFile() throws Exception {
		ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
		File dataDir = new File(StrUtil.getCameraPhotoDir(app));
		// delete succeeds only on an empty folder, so the screen itself must create the folder
		// again to save there.
		assertTrue(dataDir.delete()); // the data folder is not there yet
		TakePhotoActvty a = Robolectric.buildActivity(TakePhotoActvty.class).setup().get();
		surfaceUp(a, R.id.camera_surface);
		// Only a back camera exists, so the screen falls back to id 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		a.findViewById(R.id.save_photo_btn).performClick();
		waitFor("the picture", 5000, a::isFinishing);
		// Canonical paths make the comparison ignore separators and relative parts.
		assertEquals(new File(dataDir, "match_take_picture.jpg").getCanonicalPath(),
				new File(shadowOf(a).getResultIntent().getStringExtra("picture_save_path")).getCanonicalPath());
	}

	@Test
	public void backClosesTheOwnCamera() {
		ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
		TakePhotoActvty a = Robolectric.buildActivity(TakePhotoActvty.class).setup().get();
		// Back is pressed before any surface comes up; the screen still closes, returning
		// RESULT_CANCELED.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
