/*
 * When the network is unavailable, shows a dialog that can open the wireless settings screen.
 * Choosing cancel only closes the dialog.
 */
package com.velnonor.cbt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class ConnectManagerHelper {

	/** 提示网络未连接, 可打开网络设置 */
	public static void setNetworkMethod(final Activity activity) {
		// The dialog needs an Activity rather than a plain Context because it is attached to that
		// activity's window.
		new AlertDialog.Builder(activity).setTitle("网络设置提示")
				.setMessage("网络连接不可用, 是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This starts from the activity, so no NEW_TASK flag is needed here.
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
