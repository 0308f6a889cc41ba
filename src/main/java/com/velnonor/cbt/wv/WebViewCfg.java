/*
 * Configures a WebView for the app's pages and decides what the back control does on the current
 * page. init applies the settings, registers JsFunCallback under the name dys, installs
 * MyWebChromeClient and MyWebViewClient, and loads a page under PubConst.BASEURL. init must run
 * before urlCtrl, since it stores the LoadingDialog that goVideoIndex uses. setTopBarStyle fills
 * the activity's top bar from the page title and URL and wires its left button to urlCtrl. urlCtrl
 * matches substrings of the current URL to leave for VdoMatchIndex, finish the activity or step
 * back in WebView history, and reports whether it acted.
 */
package com.velnonor.cbt.wv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.R;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.widget.LoadingDialog;

import netty.io.TelnetClient;

import org.lorrevia.VdoMatchIndex;

public class WebViewCfg {

	/**
	 * Set only by init; null until then.
	 */
	private LoadingDialog loadDialog = null;
	/**
	 * Holds the user agent string the WebView reported when init ran; empty until then.
	 */
	public String curr_wv_ua = "";
	
	/**
	 * Shows the loading dialog, starts VdoMatchIndex and finishes the current activity, so the
	 * page is left rather than navigated back.
	 */
	private void goVideoIndex(Activity activity) {
		loadDialog.showLoading("正在退出伙伴...");
		Intent videoIndexIntent = new Intent(activity, VdoMatchIndex.class);
		activity.startActivity(videoIndexIntent);
		activity.finish();
	}

	/**
	 * Returns true whenever it navigated or finished; false only when no rule matched and the URL
	 * is index.jsp or video_list.jsp, or web_view is null.
	 */
	public boolean urlCtrl(Activity activity, WebView web_view) {

		String curr_req_url = "";
		if(web_view != null){
			curr_req_url = web_view.getUrl();
		}
		
		// WebView.getUrl may return null before a page loads; replacing an empty result with ""
		// lets every indexOf check below run on a string.
		if (StrUtil.isEmpty(curr_req_url)) {
			curr_req_url = "";
		}
		boolean handled = false;
		// The two leave rules are checked first, so those URLs never reach the back-navigation
		// rules below.
		if (curr_req_url.indexOf("html/net_error.html") != -1) {
			goVideoIndex(activity);
			handled = true;
		} else if (curr_req_url.indexOf("/huoban_list.jsp") != -1) {
			goVideoIndex(activity);
			handled = true;
		} else {
			
			// Leaving the match page resets the netty_has_init cache entry, queues a NettyRequest
			// with the value 2003 and the cached room channel, then queues bye, which ends the
			// TelnetClient send loop.
			if (curr_req_url.indexOf("/match.jsp") != -1) {
				PubConst.cstr_cache.put("netty_has_init", "");
				NettyRequest nettyReq = new NettyRequest(
						StrUtil.getMyEsid(activity), "2003", null,
						PubConst.cstr_cache.get("room_channel_cache_key"));
				TelnetClient.sendData(new Gson().toJson(nettyReq));
				try {			
					TelnetClient.sendData("bye");
					// The 123 ms pause gives the client thread, which polls every 11 ms, time to
					// take the queued lines; anything still queued afterwards is discarded.
					Thread.sleep(123);
					TelnetClient.dataQueue.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached for every URL not handled above, including match.jsp after its cleanup;
			// these viewer and user pages finish the activity instead of going back.
			if (curr_req_url.indexOf("/img_view_scroll.jsp") != -1
					|| curr_req_url.indexOf("/img_view_swipe.jsp") != -1
					|| curr_req_url.indexOf("/img_view_scale.jsp") != -1
					||curr_req_url.indexOf("/uz_login.jsp") != -1
					||curr_req_url.indexOf("/user_zx.jsp") != -1
					||curr_req_url.indexOf("/user_fav.jsp") != -1) {
				activity.finish();
				handled = true;
			}else if (web_view != null
						&& curr_req_url.indexOf("/index.jsp") == -1
						&& curr_req_url.indexOf("/video_list.jsp") == -1
						&& curr_req_url.indexOf("/huoban_list.jsp") == -1) {
					// Any other page steps back in WebView history when it can and otherwise
					// finishes the activity.
					if (web_view.canGoBack()) {
						web_view.goBack();
						handled = true;
					} else {
						activity.finish();
						handled = true;
					}
				}
			}
		return handled;
	}

	/**
	 * Expects the activity layout to hold the top bar views and web_view to have a current URL,
	 * since both are used without null checks.
	 */
	public void setTopBarStyle(Activity activity, WebView web_view) {
		String pg_title = "";
		String curr_url = web_view.getUrl();
		// Final copies captured by the anonymous click listener below.
		final Activity this_activity = activity;
		final WebView this_web_view = web_view;

	
		RelativeLayout top_bar = (RelativeLayout) activity
				.findViewById(R.id.top_bar_layout);
		top_bar.setVisibility(View.VISIBLE);
		LinearLayout top_center_wrap_ll = (LinearLayout) activity
				.findViewById(R.id.top_center_wrap_ll);
		top_center_wrap_ll.setVisibility(View.VISIBLE);

		ImageView top_left_gn_btn = (ImageView) activity
				.findViewById(R.id.top_left_gn_btn);
		TextView top_center_tip_txt = (TextView) activity
				.findViewById(R.id.top_center_tip_txt);
		ImageView top_center_sjx = (ImageView) activity
				.findViewById(R.id.top_center_tip_sjx);
		ImageView top_right_gn_btn = (ImageView) activity
				.findViewById(R.id.top_right_gn_btn);
		top_right_gn_btn.setVisibility(View.GONE);

		pg_title = web_view.getTitle();
		if(StrUtil.isEmpty(pg_title))
		{
			pg_title = activity.getString(R.string.app_name);
		}else{			
			pg_title = pg_title.trim();
		}
		// Example: a trimmed title of 9 characters keeps its first 6 and gets an ellipsis, giving
		// 7 characters; an empty title falls back to the app name, which is cut the same way if
		// longer than 6.
		if(pg_title.length() > 6)
		{
			pg_title = pg_title.substring(0, 6) + "…";
		}
		top_center_tip_txt.setText(pg_title);
		
		// Every page but index.jsp gets a visible back button that runs urlCtrl; video_list.jsp
		// then hides it again, and index.jsp hides the whole top bar.
		if (curr_url.indexOf("/index.jsp") == -1) {
			top_left_gn_btn.setVisibility(View.VISIBLE);
			top_left_gn_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					urlCtrl(this_activity, this_web_view);
				}
			});
		}

		if (curr_url.indexOf("/video_list.jsp") != -1) {
			top_left_gn_btn.setVisibility(View.GONE);
		}
		if (curr_url.indexOf("/index.jsp") != -1) {
			top_bar.setVisibility(View.GONE);
		} else if (curr_url.indexOf("/sel_shop_list.jsp") != -1) {
		}
	}

	/**
	 * Suppresses warnings for deprecated settings such as setRenderPriority and setPluginState.
	 */
	@SuppressWarnings("deprecation")
	public void init(Activity curractivity, WebView curr_web_view,
			LoadingDialog loadingDialog, String init_page) {
		// All setup sits in one try block; an exception part way through is only logged and leaves
		// the WebView partly configured with no page loaded.
		try {
			final Activity activity = curractivity;
			final WebView web_view = curr_web_view;
			loadDialog = loadingDialog;
			
			String page_url = "";
			// Without an init_page, the index page is loaded with this device's esid, as BASEURL +
			// "s/index.jsp?esid=" + esid; a given page is appended to BASEURL as is, so it is
			// taken as relative to it.
			if(StrUtil.isEmpty(init_page)){
				init_page = "s/index.jsp?esid=" + StrUtil.getMyEsid(activity);
			}
			page_url = PubConst.BASEURL + init_page;			
	
			WebSettings webViewSetting = web_view.getSettings();
			curr_wv_ua = webViewSetting.getUserAgentString();
			webViewSetting.setDefaultTextEncodingName("UTF-8");

			webViewSetting.setJavaScriptEnabled(true);
			webViewSetting.setAllowFileAccess(true);
			webViewSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
			webViewSetting.setRenderPriority(WebSettings.RenderPriority.NORMAL);
			webViewSetting.setBlockNetworkImage(false);
			webViewSetting.setBlockNetworkLoads(false);		
			webViewSetting.setPluginState(WebSettings.PluginState.ON);			
			webViewSetting.setPluginState(WebSettings.PluginState.ON);
			webViewSetting.setLoadWithOverviewMode(true);
			webViewSetting.setUseWideViewPort(true);
			webViewSetting.setLoadsImagesAutomatically(true);

			JsFunCallback mJsCallback = new JsFunCallback(activity, web_view);
			// Page script reaches JsFunCallback as the global object dys, for example
			// dys.getMyEsid().
			web_view.addJavascriptInterface(mJsCallback, "dys");
			web_view.setVerticalScrollBarEnabled(true);
			web_view.setHorizontalScrollBarEnabled(false);
			web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// Consuming every long click stops the WebView's default long-press handling, such as
			// text selection.
			web_view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			web_view.setWebChromeClient(new MyWebChromeClient(activity,
					loadDialog));

			web_view.setWebViewClient(new MyWebViewClient(activity, web_view,
					loadDialog, this));

			web_view.clearFocus();
			web_view.loadUrl(page_url);
			web_view.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
