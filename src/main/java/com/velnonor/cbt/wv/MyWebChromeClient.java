/*
 * A WebChromeClient that closes the shared loading dialog when page progress reports 100.
 */
package com.velnonor.cbt.wv;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velnonor.cbt.widget.LoadingDialog;

/**
 * 页面加载进度到100时关闭加载框
 */
public class MyWebChromeClient extends WebChromeClient {
	private LoadingDialog loadingDialog;

	public MyWebChromeClient(Activity activity, LoadingDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// This can fire once per page load, and closeLoading runs each time.
		if (newProgress == 100) {
			try {
				// Failures are caught so that a dialog problem never escapes the WebView callback.
				loadingDialog.closeLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
