/*
 * UI helpers for screens: toasts that can be called from any thread, top-bar buttons with press
 * images, screen size, a plain alert, a share sheet built from ShareSDK-style parameters, and a
 * timed swipe hint.
 */
package com.velnonor.cbt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.velnonor.cbt.R;

import java.io.File;

public class UiUtil {

	/** 可在任意线程调用(JS桥接在非UI线程) */
	public static void showToast(final Context ctx, final String text, final boolean vibrate) {
		// Off the main thread, the same call is posted to the main looper and this one returns.
		// The re-posted call then takes the main-thread path below.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(ctx, text, vibrate);
				}
			});
			return;
		}
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
		if (vibrate) {
			Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// Vibrates for 100 ms.
				vibrator.vibrate(100);
			}
		}
	}

	/** 顶部左右按钮: 按下换按下图, 抬起恢复并执行对应动作 */
	public static void initTopBarEventStyle(Activity activity, Runnable onLeft, Runnable onRight, boolean rightIsShare) {
		// Both button ids must exist in the activity's layout. A missing one gives a null view,
		// which fails in setPressStyle.
		setPressStyle(activity.findViewById(R.id.top_left_gn_btn), R.drawable.top_bar_back,
				R.drawable.top_bar_back_press, onLeft);
		setPressStyle(activity.findViewById(R.id.top_right_gn_btn),
				rightIsShare ? R.drawable.share_out : R.drawable.top_bar_ok,
				rightIsShare ? R.drawable.share_out_press : R.drawable.top_bar_ok_press, onRight);
	}

	private static void setPressStyle(final View btn, final int normalRes, final int pressRes, final Runnable action) {
		btn.setBackgroundResource(normalRes);
		btn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn.setBackgroundResource(pressRes);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btn.setBackgroundResource(normalRes);
					if (action != null) {
						action.run();
					}
				}
				// Returning true consumes every touch, so an ordinary click listener on the button
				// never fires. Only ACTION_UP runs the action, wherever the finger is lifted.
				return true;
			}
		});
	}

	public static int screenW(Context ctx) {
		// Size in pixels of the current display metrics, which follow the current orientation.
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenH(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static void showAlert(Activity activity, String text) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(text)
				.setPositiveButton("确定", null).show();
	}

	/** 分享: 准备内容, 交给回调, 再打开系统分享 */
	public static void showShare(Context ctx, ShareContentCustomizeCallback callback) {
		try {
			Platform.ShareParams params = new Platform.ShareParams();
			// Default text and image. The callback below may replace either one.
			params.setText(ctx.getString(R.string.app_name) + ": 随机视频, 遇见新朋友, 快来一起玩吧!");
			params.setImagePath(FileUtil.getMatchShareImgPath(ctx));
			callback.onShare(new Platform(), params);

			String img = params.getImagePath();
			// The image is attached only when the path is non-empty and the file exists. Otherwise
			// only text is shared.
			boolean hasImg = !StrUtil.isEmpty(img) && new File(img).exists();
			try {
				startShareChooser(ctx, params.getText(), hasImg ? img : null);
			} catch (RuntimeException e) {
				// 系统不允许file://的Uri离开本进程时(FileUriExposedException), 只分享文字
				startShareChooser(ctx, params.getText(), null);
			}
		} catch (Exception e) {
			// Any other failure, including from the callback, is logged and no share sheet
			// appears.
			e.printStackTrace();
		}
	}

	private static void startShareChooser(Context ctx, String text, String imgPath) {
		Intent send = new Intent(Intent.ACTION_SEND);
		// The MIME type follows whether an image is attached.
		send.setType(imgPath == null ? "text/plain" : "image/*");
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (imgPath != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		}
		Intent chooser = Intent.createChooser(send, ctx.getString(R.string.share));
		// Starting an activity from a non-Activity context needs NEW_TASK.
		if (!(ctx instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(chooser);
	}

	/** 在view中显示向右滑动的提示, ms毫秒后隐藏 */
	public static void swipeNextTip(Activity activity, View view, long ms) {
		// The view must contain can_swipe_next_img. The hint is hidden again on the main thread
		// after ms milliseconds.
		final View tip = view.findViewById(R.id.can_swipe_next_img);
		tip.setVisibility(View.VISIBLE);
		tip.postDelayed(new Runnable() {
			public void run() {
				tip.setVisibility(View.GONE);
			}
		}, ms);
	}
}
