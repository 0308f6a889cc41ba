/*
 * Tests the web screen az through Robolectric's WebView shadow, where no page loads on its own.
 * pageLoaded plays the engine's part: it pushes the url into the history and calls the client's
 * start, progress and finish callbacks in that order. Bridge calls on the interface named "dys" go
 * through fromPage on a separate looper thread, and the main looper is idled afterwards to run
 * what they post back. The tests cover the index page and link handling, back through the history,
 * the error page's route to the match screen, and the bridge's data, clipboard, toast, clearing
 * and navigation calls.
 */
package com.velnonor.cbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velnonor.cbt.az.az;
import com.velnonor.cbt.service.SysAppService;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.wv.JsFunCallback;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.lorrevia.VdoMatchIndex;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web screen az, its pages, back handling, the error page and the bridge "dys". */
public class WebScreenTest extends AppTestBase {

	/** az as the app starts it, pointed at the server as the splash leaves it. */
	static az open(String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), az.class);
		// Without the extra, the screen loads the index page for the user's esid.
		if (page != null) {
			intent.putExtra("link_go_page", page);
		}
		return Robolectric.buildActivity(az.class, intent).setup().get();
	}

	static WebView web(Activity a) {
		return a.findViewById(R.id.mail_webview);
	}

	static JsFunCallback dys(Activity a) {
		// The object registered under "dys"; null if none was added.
		return (JsFunCallback) shadowOf(web(a)).getJavascriptInterface("dys");
	}

	/** The web engine's part: the page at url is in the history and has loaded. */
	private static void pageLoaded(WebView wv, String url) {
		shadowOf(wv).pushEntryToHistory(url);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, url, null);
		// Progress reaches 100 before the finish callback, as an engine reports it.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		client.onPageFinished(wv, url);
	}

	/** The engine calls the bridge on its own looper thread, as WebView's JavaBridge thread. */
	static <T> T fromPage(Callable<T> call) throws Exception {
		// A new thread for each call; the page's calls never run on the test's main looper.
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		try {
			FutureTask<T> task = new FutureTask<>(call);
			new Handler(bridge.getLooper()).post(task);
			// A failure inside the call comes out wrapped in an ExecutionException; after five
			// seconds a TimeoutException is thrown.
			return task.get(5, TimeUnit.SECONDS);
		} finally {
			// The thread ends whether the call returned, threw or timed out.
			bridge.quitSafely();
		}
	}

	static void fromPage(Runnable call) throws Exception {
		// Executors.callable wraps the Runnable as a Callable that returns null.
		fromPage(Executors.callable(call));
	}

	private static void back(Activity a) {
		// Only a key-down is sent, and the screen acts on it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void opensTheIndexPageAndFollowsItsLinksAndBack() throws Exception {
		String esid = registerOnServer("小李", "13900000011");
		az a = open(null);
		WebView wv = web(a);
		String index = PubConst.BASEURL + "s/index.jsp?esid=" + esid;
		assertEquals(index, shadowOf(wv).getLastLoadedUrl());
		assertTrue(dys(a) != null);
		pageLoaded(wv, index);
		// The top bar is hidden on the index page.
		assertEquals(View.GONE, a.findViewById(R.id.top_bar_layout).getVisibility());

		String about = PubConst.BASEURL + "s/about.jsp";
		// True means the screen loads the link itself in the same view.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, about));
		assertEquals(about, shadowOf(wv).getLastLoadedUrl());
		pageLoaded(wv, about);
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_bar_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_left_gn_btn).getVisibility());
		// Robolectric's WebView reports the url as the page's title
		assertEquals(wv.getTitle().substring(0, 6) + "…",
				((TextView) a.findViewById(R.id.top_center_tip_txt)).getText().toString());

		back(a);
		// The first back steps back through the history; only when there is no history left does
		// back finish the screen.
		assertEquals(index, wv.getUrl());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aFailedLoadShowsTheErrorPageWhoseBackGoesToTheMatchScreen() throws Exception {
		az a = open("s/about.jsp");
		WebView wv = web(a);
		shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_CONNECT,
				"net::ERR_CONNECTION_REFUSED", PubConst.BASEURL + "s/about.jsp");
		String error = "file:///android_asset/html/net_error.html";
		// A failed load is replaced by the bundled error page.
		assertEquals(error, shadowOf(wv).getLastLoadedUrl());
		// Opening the asset throws if the page is not bundled.
		app.getAssets().open("html/net_error.html").close();
		pageLoaded(wv, error);
		// Back on the error page leaves for the match screen instead of stepping through the
		// history.
		back(a);
		Intent go = shadowOf(app).getNextStartedActivity();
		assertEquals(VdoMatchIndex.class.getName(), go.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void bridgeDataCallsReadAndWriteTheAppsData() throws Exception {
		// The service is created because setDysData sends a broadcast within the app's package,
		// checked below.
		Robolectric.buildService(SysAppService.class).create();
		az a = open(null);
		JsFunCallback dys = dys(a);
		assertTrue(fromPage(() -> dys.setDysData("page_theme", "dark")));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
		// The stored value is read back only after the main looper has run the work the write
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dark", fromPage(() -> dys.getDysData("page_theme")));
		fromPage(() -> dys.opClipboard("邀请码 8848"));
		assertEquals("邀请码 8848", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
		fromPage(() -> dys.showToast("已保存", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		fromPage(() -> dys.clearVisitHistory());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web(a)).wasClearHistoryCalled());
		// Clearing history must leave the cache alone.
		assertFalse(shadowOf(web(a)).wasClearCacheCalled());
		fromPage(() -> dys.clearWebViewCache());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web(a)).wasClearCacheCalled());
	}

	@Test
	public void bridgeNavigationCallsOpenWhatTheyName() throws Exception {
		Robolectric.buildService(SysAppService.class).create();
		az a = open(null);
		JsFunCallback dys = dys(a);
		fromPage(() -> dys.startNewWin("s/about.jsp"));
		// The relative page is joined to BASEURL in a new web screen.
		assertEquals(PubConst.BASEURL + "s/about.jsp", shadowOf(web(next(az.class))).getLastLoadedUrl());

		fromPage(() -> dys.openThirdpartApp("weixin://dl/chat"));
		Intent go = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		assertEquals("weixin://dl/chat", go.getDataString());

		fromPage(() -> dys.openNetSettingPanel());
		// The settings screen starts from work posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}
}
