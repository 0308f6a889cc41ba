/*
 * Drives the app's direct-call screens against the stub server: each call test logs a user in
 * through AppTestBase and plays the other party with Peer, a raw socket client of the match server
 * that writes NettyRequest lines and reads NettyResponse lines. A test opens a screen, waits at
 * the peer for the function code the server relays, answers with the next code, then checks the
 * screen the app starts next. Peers close through try-with-resources, so no test leaves its socket
 * open. The partners page, history screen and daily call limit tests use no peer.
 */
package com.velnonor.cbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.az.az;
import com.velnonor.cbt.entitys.AppRtcRoom;
import com.velnonor.cbt.entitys.DirectVdoInfo;
import com.velnonor.cbt.entitys.GuanZhuInfo;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.entitys.NettyResponse;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.SoundPlayer;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.widget.DirectVideoDlg;
import com.velnonor.cbt.widget.HistoryTalkDlg;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netty.io.TelnetClient;

import org.junit.Test;
import org.lorrevia.VdoMatchIndex;
import org.lorrevia.VdoRealActvty;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static java.nio.charset.StandardCharsets.UTF_8;

/** The partners page, direct calls both ways through the match server, the history screen. */
public class DirectVideoTest extends AppTestBase {
	/**
	 * Shared by the test thread and every Peer reader thread; Gson instances are thread-safe.
	 */
	private final Gson gson = new Gson();

	/** A second client of the match server, scripted: NettyRequest lines out, NettyResponse lines in. */
	private class Peer implements AutoCloseable {
		final String esid;
		/**
		 * Field initializers run before the constructor body, so the socket is already connected
		 * when the reader thread below starts reading.
		 */
		final Socket sock = new Socket("127.0.0.1", server.matchPort());
		/**
		 * The reader thread fills it and next drains it on the test thread, hence a concurrent
		 * queue.
		 */
		final ConcurrentLinkedQueue<NettyResponse> in = new ConcurrentLinkedQueue<>();

		Peer(String esid) throws Exception {
			this.esid = esid;
			// Each line is one NettyResponse; the loop ends when the stream ends, and the
			// exception from close() ends the thread quietly.
			Thread reader = new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(sock.getInputStream(), UTF_8))) {
					for (String line; (line = r.readLine()) != null; ) {
						in.add(gson.fromJson(line, NettyResponse.class));
					}
				} catch (Exception e) {
					// closed
				}
			});
			// A daemon thread blocked in readLine cannot keep the JVM alive after the tests.
			reader.setDaemon(true);
			reader.start();
			// The first message carries only this peer's esid; the constructor returns only once
			// the server lists it online, so a test's next step cannot race that registration.
			send(esid, "2003", null, null);
			waitFor("the peer online", 5000, () -> server.online(esid));
		}

		void send(String sessionid, String fn, String body, String channel) throws Exception {
			OutputStream out = sock.getOutputStream();
			// One JSON object per line, ending in CRLF, matching the line-by-line reading on the
			// receiving side.
			out.write((gson.toJson(new NettyRequest(sessionid, fn, body, channel)) + "\r\n").getBytes(UTF_8));
			out.flush();
		}

		/** A DirectVdoInfo about the other side (2012 invite, 2015 answer, 2017 refuse, 2018 give up). */
		void call(String fn, String other) throws Exception {
			// Only the other side's esid is filled; the peer's own esid travels as the session id.
			send(esid, fn, gson.toJson(new DirectVdoInfo(other, null, null, 0, null)), null);
		}

		/** The next message of this function (others are passed over). */
		NettyResponse next(final String fn) throws Exception {
			// A one-element array works as a mutable holder, because the lambda may only capture
			// effectively final locals.
			final NettyResponse[] got = new NettyResponse[1];
			waitFor(fn + " at the peer", 10000, () -> {
				// Messages of other functions are dropped, not put back. With [2019, 2014] queued,
				// next("2014") discards 2019 and returns 2014, so a later next("2019") would time
				// out.
				for (NettyResponse r; got[0] == null && (r = in.poll()) != null; ) {
					got[0] = fn.equals(r.getFunction()) ? r : null;
				}
				return got[0] != null;
			});
			return got[0];
		}

		@Override
		public void close() throws Exception {
			// Closing the socket makes the reader's readLine fail, which ends its thread.
			sock.close();
		}
	}

	/**
	 * A down then an up event, so touch listeners see a full tap; performClick would skip them and
	 * call only the click listener.
	 */
	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Gives the user a head picture on the server, as sign-up step 2 does; returns its bytes. */
	private byte[] withHead(String esid) {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// An 8x8 JPEG is enough: tests compare only the length of the downloaded copy with these
		// bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		NetTool.getUrlData("http://127.0.0.1:" + server.httpPort() + "/s/ajax.jsp?req_method=user_bind_info&esid=" + esid,
				true, "paramJson={\"head_byte_arr\":" + gson.toJson(jpg.toByteArray()) + "}");
		return jpg.toByteArray();
	}

	private String headPath(String esid) {
		// Built from the server's user_id, so user_id 5 gives head/5.jpg.
		return "head/" + server.user(esid).get("user_id") + ".jpg";
	}

	/** The next started activity, built from its intent, as a controller (to destroy it). */
	private <T extends android.app.Activity> ActivityController<T> started(Class<T> cls) throws Exception {
		// The app may start the screen from another thread or a delayed message, so the looper
		// runs until one shows up; peek leaves it for getNextStartedActivity.
		waitFor(cls.getSimpleName(), 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The controller is returned rather than the activity, so the test can destroy the screen
		// before opening another.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The outgoing call screen for a partner, opened as DirectVideoActvty opens it. */
	private ActivityController<MakeVdoCallActvty> calling(String esid) {
		Intent i = new Intent(app, MakeVdoCallActvty.class).putExtra("head_path", headPath(esid))
				.putExtra("huoban_esid", esid).putExtra("huoban_nick_name", "乙").putExtra("huoban_city", "");
		// Opening the screen sends the invite by itself: callEndsWith waits for the callee's 2014
		// right after this, with no tap.
		return Robolectric.buildActivity(MakeVdoCallActvty.class, i).setup();
	}

	/** Calls esid; the screen shows msg and closes after the server's wait (the refuser refuses first). */
	private void callEndsWith(String esid, String msg, Peer refuser, String me) throws Exception {
		ActivityController<MakeVdoCallActvty> mk = calling(esid);
		if (refuser != null) {
			// Waiting for the invite first puts the refusal after the call the screen just sent.
			refuser.next("2014");
			refuser.call("2017", me);
		}
		// The screen closes itself after the server's answer; polling isFinishing tolerates any
		// wait up to 5 s instead of relying on a fixed sleep.
		waitFor(msg, 5000, () -> mk.get().isFinishing());
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		// Ending this screen's lifecycle here means the next call starts with only one outgoing
		// screen alive.
		mk.destroy();
	}

	private File duifangHead() {
		// Where the app stores the other side's head; a file length equal to the uploaded bytes
		// shows the download has finished.
		return new File(StrUtil.getCameraPhotoDir(app) + "duifang_head.jpg");
	}

	@Test
	public void partnersPageOpensDirectVideoWithThePartner() throws Exception {
		// Registered only, never connected; the partner is just a follow target.
		String partner = registerOnServer("小红", "13770000001");
		String me = loggedIn("阿明", "13770000002");
		// Followed from the video screen (2020).
		TelnetClient.sendData(gson.toJson(new NettyRequest(me, "2020", gson.toJson(new GuanZhuInfo(partner)), null)));
		waitFor("the follow", 5000, () -> ((List<?>) server.user(me).get("follows")).contains(partner));

		// The match screen's menu opens the page in az.
		Intent open = new Intent(app, az.class).putExtra("link_go_page", "s/huoban_list.jsp?esid=" + me
				+ "&encrypt=" + DysApplication.getInstance().test_gen(me, -1));
		WebView web = Robolectric.buildActivity(az.class, open).setup().get().findViewById(R.id.mail_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// Only the part before the first '&' is compared, because the encrypt token follows it.
		assertEquals(PubConst.BASEURL + "s/huoban_list.jsp?esid=" + me, url.substring(0, url.indexOf('&')));

		// The page's control, done by the host: the bridge called with the arguments its script holds.
		Matcher call = Pattern.compile("dys\\.goDirectVideo\\((.*?)\\)\"").matcher(NetTool.getUrlData(url, false, ""));
		assertTrue(call.find());
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<". The pattern takes
		// single-quoted literals with backslash escapes, so 'a\'b' is one literal.
		Matcher lit = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(call.group(1).replace("&quot;", "\"")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		List<Object> args = new ArrayList<>();
		while (lit.find()) {
			// Removes the escaping backslashes: a\'b becomes a'b.
			args.add(lit.group(1).replaceAll("\\\\(.)", "$1"));
		}
		Object bridge = shadowOf(web).getJavascriptInterface("dys");
		// Five String parameters: if the page holds a different number of literals, invoke throws
		// IllegalArgumentException.
		Method go = bridge.getClass().getMethod("goDirectVideo", String.class, String.class, String.class, String.class, String.class);
		assertTrue("a page may call only @JavascriptInterface methods", go.isAnnotationPresent(JavascriptInterface.class));
		go.invoke(bridge, args.toArray());

		DirectVideoActvty dv = next(DirectVideoActvty.class);
		Intent extras = dv.getIntent();
		assertEquals(headPath(partner), extras.getStringExtra("head_path"));
		assertEquals(partner, extras.getStringExtra("huoban_esid"));
		// The follow was made during this test, so its date is today in sdf_YMD2.
		assertEquals(PubConst.sdf_YMD2.format(new Date()), extras.getStringExtra("guanzhu_time"));
		assertEquals("小红", ((TextView) dv.findViewById(R.id.top_center_tip_txt)).getText().toString());
		// The image must have been decoded from today's snapshot file named after the partner's
		// esid; getCreatedFromPath records that file.
		Bitmap shot = ((BitmapDrawable) ((ImageView) dv.findViewById(R.id.huoban_jietu_img)).getDrawable()).getBitmap();
		assertEquals("the snapshot of the follow day", StrUtil.getJieTuFileDir(app, new Date()) + partner + ".jpg",
				shadowOf(shot).getCreatedFromPath());
	}

	@Test
	public void outgoingCallReachesTheVideoScreenOnTheCalleesRoom() throws Exception {
		String callee = registerOnServer("小兰", "13770000003");
		byte[] head = withHead(callee);
		String me = loggedIn("阿强", "13770000004");
		try (Peer peer = new Peer(callee)) {
			// The pool is read by reflection; clearing its record first means the assertion below
			// only sees sounds caused by the tap.
			SoundPool sounds = ReflectionHelpers.getField(SoundPlayer.getIns(), "soundPool");
			shadowOf(sounds).clearPlayed();
			Intent i = new Intent(app, DirectVideoActvty.class).putExtra("head_path", headPath(callee))
					.putExtra("huoban_esid", callee).putExtra("huoban_nick_name", "小兰").putExtra("huoban_city", "上海市")
					.putExtra("guanzhu_time", PubConst.sdf_YMD2.format(new Date()));
			// A single tap counts one call of the day and starts MakeVdoCallActvty.
			touch(Robolectric.buildActivity(DirectVideoActvty.class, i).setup().get().findViewById(R.id.send_video_call_img));
			assertEquals(1, FileUtil.getDirectCount(app));
			assertTrue("the waiting sound", shadowOf(sounds).wasResourcePlayed(R.raw.direct_vdo_wait));
			MakeVdoCallActvty mk = next(MakeVdoCallActvty.class);
			assertEquals("上海市", ((TextView) mk.findViewById(R.id.diqu_txt)).getText().toString());

			DirectVdoInfo invite = gson.fromJson(peer.next("2014").getBody(), DirectVdoInfo.class);
			assertEquals(me, invite.getDuifangEsid());
			// The invite's head field holds the caller's head path as UTF-8 bytes, not image
			// bytes.
			assertEquals(headPath(me), new String(invite.getHeadByteArr(), UTF_8));
			// Only the length is compared, as the sign of a completed download.
			waitFor("the callee's head", 5000, () -> duifangHead().length() == head.length);

			peer.call("2015", me);
			// Answering makes the server send the callee its room (2007); the caller's video
			// screen must receive the same channel and token.
			AppRtcRoom theirs = gson.fromJson(peer.next("2007").getBody(), AppRtcRoom.class);
			VdoRealActvty real = started(VdoRealActvty.class).get();
			assertTrue(mk.isFinishing());
			AppRtcRoom mine = gson.fromJson(real.getIntent().getStringExtra("apprtc_init_param"), AppRtcRoom.class);
			assertEquals("from_direct_vdo", real.getIntent().getStringExtra("src_flag"));
			assertEquals(theirs.getChannel(), mine.getChannel());
			assertEquals(theirs.getToken(), mine.getToken());
			assertEquals(1, mine.getInitiator());
			// The callee joins too: the caller, the initiator, is told the room is open (2001).
			peer.send(theirs.getToken(), "2000", "initiator:0", theirs.getChannel());
			// The wait tip sits in the latest dialog; it is hidden once the caller learns the room
			// is open.
			View waitTip = ShadowDialog.getLatestDialog().findViewById(R.id.wait_vdo_con_wrap_ll);
			waitFor("the room open", 5000, () -> waitTip.getVisibility() == View.GONE);
		}
	}

	@Test
	public void incomingCallAnsweredReachesTheVideoScreenOnTheCallersRoom() throws Exception {
		String caller = registerOnServer("小芳", "13770000005");
		byte[] head = withHead(caller);
		String me = loggedIn("阿亮", "13770000006");
		try (Peer peer = new Peer(caller)) {
			// Set up before the invite, so the call arrives while the match screen exists; the
			// reject test also expects the app to return to it.
			Robolectric.buildActivity(VdoMatchIndex.class).setup();
			peer.call("2012", me);
			// The caller's peer gets 2019 before the receiving screen is checked.
			peer.next("2019");
			ReceiveVdoCallActvty rc = started(ReceiveVdoCallActvty.class).get();
			assertEquals("小芳", ((TextView) rc.findViewById(R.id.nick_name_txt)).getText().toString());
			waitFor("the caller's head", 5000, () -> duifangHead().length() == head.length);

			// The answer button's id is spelled this way in the layout.
			touch(rc.findViewById(R.id.answser_call_img));
			AppRtcRoom theirs = gson.fromJson(peer.next("2009").getBody(), AppRtcRoom.class);
			VdoRealActvty real = started(VdoRealActvty.class).get();
			assertTrue(rc.isFinishing());
			AppRtcRoom mine = gson.fromJson(real.getIntent().getStringExtra("apprtc_init_param"), AppRtcRoom.class);
			assertEquals(theirs.getChannel(), mine.getChannel());
			assertEquals(theirs.getToken(), mine.getToken());
			// The callee is never the initiator; in the outgoing test the caller gets 1.
			assertEquals(0, mine.getInitiator());
			// The caller joins as initiator; with both in, the room opens for it (2001).
			peer.send(theirs.getToken(), "2000", "initiator:1", theirs.getChannel());
			// Only a 2001 reaching the peer shows that both sides have joined the room.
			peer.next("2001");
		}
	}

	@Test
	public void historyScreenOpensTheDialogWhoseAvatarsOpenTheSharePromptAndBackTwiceCloses() throws Exception {
		// Opening the screen shows HistoryTalkDlg straight away, without any tap.
		HistoryTalkActvty h = Robolectric.buildActivity(HistoryTalkActvty.class).setup().get();
		Dialog history = ShadowDialog.getLatestDialog();
		assertTrue(history instanceof HistoryTalkDlg && history.isShowing());
		((LinearLayout) history.findViewById(R.id.my_home_edit_ll)).getChildAt(2).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DirectVideoDlg && ShadowDialog.getLatestDialog().isShowing());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		h.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(" 再按一次退出系统 ", ShadowToast.getTextOfLatestToast());
		// Runs the looper for 2.5 s of real time. The second press therefore counts as a fresh
		// first press, and only the third, inside the window, closes the screen.
		settle(2500);
		h.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("2.5 s later the first press has expired", h.isFinishing());
		h.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(h.isFinishing());
	}

	@Test
	public void outgoingCallEndsOnOfflineBusyRefusalAndGivingUp() throws Exception {
		// Never connected, so calling this user gives the offline toast.
		String offline = registerOnServer("不在", "13770000007");
		String callee = registerOnServer("小兰", "13770000008");
		String other = registerOnServer("第三", "13770000009");
		String me = loggedIn("阿华", "13770000010");
		try (Peer peer = new Peer(callee); Peer third = new Peer(other)) {
			callEndsWith(offline, "对方不在线!", null, me);
			// The callee answers (2015) and receives its room (2007), so the server treats it as
			// busy.
			third.call("2012", callee); // the callee answers a third user: in a room, busy
			peer.next("2014");
			peer.call("2015", other);
			peer.next("2007");
			callEndsWith(callee, "对方正忙!", null, me);
			// The callee leaves the room. Waiting for the third user's 2011 makes sure the callee
			// is free before the refusal case.
			peer.send(callee, "2010", null, null); // the callee leaves the room
			third.next("2011");
			callEndsWith(callee, "对方拒绝了您的视频请求!", peer, me);
			// The caller gives up: the callee is told (2018).
			ActivityController<MakeVdoCallActvty> mk = calling(callee);
			peer.next("2014");
			// The end tap closes the screen at once, and the callee then receives 2018 naming the
			// caller.
			touch(mk.get().findViewById(R.id.end_call_img));
			assertTrue(mk.get().isFinishing());
			assertEquals(me, gson.fromJson(peer.next("2018").getBody(), DirectVdoInfo.class).getDuifangEsid());
		}
	}

	@Test
	public void incomingCallEndsOnRejectAndOnTheCallerGivingUp() throws Exception {
		String caller = registerOnServer("小芳", "13770000011");
		String me = loggedIn("阿亮", "13770000012");
		try (Peer peer = new Peer(caller)) {
			Robolectric.buildActivity(VdoMatchIndex.class).setup();
			peer.call("2012", me);
			ActivityController<ReceiveVdoCallActvty> rc = started(ReceiveVdoCallActvty.class);
			touch(rc.get().findViewById(R.id.reject_call_img));
			// Rejecting sends the caller a 2013 whose state field is 3 here.
			assertEquals(3, (int) gson.fromJson(peer.next("2013").getBody(), DirectVdoInfo.class).getState());
			assertTrue(rc.get().isFinishing());
			// After rejecting, the app starts the match screen instead of just closing.
			assertEquals(VdoMatchIndex.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// Destroyed before the second invite, so only one receiving screen exists.
			rc.destroy();

			peer.call("2012", me);
			ActivityController<ReceiveVdoCallActvty> rc2 = started(ReceiveVdoCallActvty.class);
			// The caller gives up; the receiving screen must close without any tap.
			peer.call("2018", me);
			waitFor("the screen to close", 5000, () -> rc2.get().isFinishing());
			assertEquals(VdoMatchIndex.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void fourthCallOfTheDayShowsTheSharePrompt() throws Exception {
		// No head path and no registered partner: only the screen's own count of the day's calls
		// is under test.
		Intent i = new Intent(app, DirectVideoActvty.class).putExtra("huoban_esid", "x").putExtra("huoban_nick_name", "乙");
		View send = Robolectric.buildActivity(DirectVideoActvty.class, i).setup().get().findViewById(R.id.send_video_call_img);
		// Each tap raises the day's call count, as getDirectCount shows in the outgoing test. Each
		// started intent is taken off the list, so the check after the fourth tap sees only that
		// tap's result.
		for (int n = 1; n <= 3; n++) {
			touch(send);
			assertEquals(MakeVdoCallActvty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		touch(send);
		// The fourth tap starts nothing and shows the share prompt instead.
		assertNull(shadowOf(app).getNextStartedActivity());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof DirectVideoDlg && prompt.isShowing());
	}
}
