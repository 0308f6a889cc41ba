/*
 * Asks the home screen to add a shortcut that starts SplashActivity. From API 26 it uses
 * ShortcutManager pinning; before that it sends the launcher's install-shortcut broadcast.
 */
package com.velnonor.cbt.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.velnonor.cbt.R;
import com.velnonor.cbt.SplashActivity;

public class ShortcutUtil {

	/** 请求桌面创建启动SplashActivity的快捷方式 */
	public static void addShortcut(Activity activity) {
		// MAIN with the LAUNCHER category makes the shortcut start the app the way its icon does.
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(activity, SplashActivity.class);
		String name = activity.getString(R.string.app_name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager sm = activity.getSystemService(ShortcutManager.class);
			// When the service is missing or pinning is not supported, nothing happens and no
			// message is shown.
			if (sm != null && sm.isRequestPinShortcutSupported()) {
				// The fixed id "splash" means repeated requests refer to the same shortcut. The
				// null callback means no result is reported back.
				sm.requestPinShortcut(new ShortcutInfo.Builder(activity, "splash").setShortLabel(name)
						.setIcon(Icon.createWithResource(activity, R.drawable.ic_launcher))
						.setIntent(launch).build(), null);
			}
		} else {
			// Only launchers that listen for this action react to it. On others the broadcast has
			// no effect.
			Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
			activity.sendBroadcast(add);
		}
	}
}
