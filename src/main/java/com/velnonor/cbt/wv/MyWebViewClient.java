/*
 * A WebViewClient that pairs with a shared loading dialog and a WebViewCfg. Page start shows the
 * dialog and page finish closes it and styles the top bar. Links stay in this WebView, and a load
 * error swaps in the bundled error page.
 */
package com.velnonor.cbt.wv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnonor.cbt.widget.LoadingDialog;

/**
 * 页面在同一WebView中打开; 加载时显示加载框; 加载完设置顶部栏; 加载出错显示html/net_error.html
 */
public class MyWebViewClient extends WebViewClient {
	private Activity activity;
	private WebView webView;
	private LoadingDialog loadingDialog;
	private WebViewCfg webViewCfg;

	public MyWebViewClient(Activity activity, WebView webView, LoadingDialog loadingDialog, WebViewCfg webViewCfg) {
		this.activity = activity;
		this.webView = webView;
		this.loadingDialog = loadingDialog;
		this.webViewCfg = webViewCfg;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps every link inside this WebView instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		try {
			// Shown on each page start, including the error page's own load.
			loadingDialog.showLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			loadingDialog.closeLoading();
			// Runs after every finished page, so the top bar follows whatever page is now shown,
			// the error page included.
			webViewCfg.setTopBarStyle(activity, webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The failing page is replaced by a bundled asset. That load starts its own onPageStarted
		// and onPageFinished round.
		view.loadUrl("file:///android_asset/html/net_error.html");
	}
}
