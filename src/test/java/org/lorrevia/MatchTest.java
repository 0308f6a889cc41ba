/*
 * Exercises the match screen VdoMatchIndex, the video screen VdoRealActvty and the clip screen
 * VdoFakeActvty against the stub server. Peer stands in for a second user: it registers through
 * the server's HTTP calls, opens its own socket to the match port, writes NettyRequest lines and
 * collects NettyResponse lines on a reader thread. A match comes from the app pressing start first
 * and the peer sending 2005 second; both sides then get the room and the app starts the video
 * screen. Overlays are reached through the private opDlg field, and start or next is pressed only
 * once its tag reads "1". The last tests feed JSON lines straight into TelnetClientHandler through
 * an EmbeddedChannel and check which of them become broadcasts for the room channel stored in the
 * cstr_cache.
 */
package org.lorrevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.AppTestBase;
import com.velnonor.cbt.R;
import com.velnonor.cbt.entitys.AppRtcRoom;
import com.velnonor.cbt.entitys.MatchCondInfo;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.entitys.NettyResponse;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.widget.ConditionFilterDlg;
import com.velnonor.cbt.widget.MatchIndexNavDlg;
import com.velnonor.cbt.widget.MatchIndexOpDlg;
import com.velnonor.cbt.widget.MatchIndexTipDlg;
import com.velnonor.cbt.widget.TodayMatchOverDlg;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import netty.io.TelnetClient;
import netty.io.TelnetClientHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The match screen, the real video screen and the fake video screen, against the stub server. */
public class MatchTest extends AppTestBase {
	private final Gson gson = new Gson();
	/**
	 * Every Peer adds itself here, so its socket is closed after the test.
	 */
	private final List<Peer> peers = new ArrayList<>();

	@After
	public void closePeers() throws Exception {
		for (Peer p : peers) {
			// Closing the socket makes the peer's reader thread leave its loop.
			p.sock.close();
		}
	}

	/** A second user of the match server: made with the server's HTTP calls, talking NettyRequest/NettyResponse lines. */
	private class Peer {
		final String esid;
		final Socket sock;
		/**
		 * A random seven-character channel, sent with each of this peer's requests.
		 */
		final String channel = StrUtil.genRandomStr(7);
		/**
		 * A concurrent queue, because the reader thread adds to it while the test thread removes
		 * from it.
		 */
		final ConcurrentLinkedQueue<NettyResponse> got = new ConcurrentLinkedQueue<>();

		Peer(String nick, int sex, int age) throws Exception {
			String base = PubConst.BASEURL + "s/ajax.jsp?req_method=";
			esid = String.valueOf(gson.fromJson(NetTool.getUrlData(base + "generateUID", false, ""), RepJsonData.class)
					.getData_map().get("esid"));
			// The birthday passed yesterday, so the whole-year age is exactly age; for 20 it is 20
			// years and one day back.
			LocalDate born = LocalDate.now().minusYears(age).minusDays(1);
			NetTool.getUrlData(base + "user_bind_info&esid=" + esid, true, "paramJson={\"nick_name\":\"" + nick
					+ "\",\"user_sex\":" + sex + ",\"birthday\":\"" + born.getYear() + "-" + born.getMonthValue() + "-" + born.getDayOfMonth() + "\"}");
			sock = new Socket("127.0.0.1", server.matchPort());
			peers.add(this);
			new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
					// One JSON response per line, until the socket closes.
					for (String line; (line = in.readLine()) != null; ) {
						got.add(gson.fromJson(line, NettyResponse.class));
					}
				} catch (Exception e) {
					// closed
				}
			}).start();
		}

		void send(String function, String body) throws Exception {
			// Each request is one JSON line ended by CRLF.
			sock.getOutputStream().write((gson.toJson(new NettyRequest(esid, function, body, channel)) + "\r\n").getBytes(StandardCharsets.UTF_8));
		}

		NettyResponse await(String function) throws Exception {
			// A one-slot array carries the match out of the lambda.
			NettyResponse[] hit = new NettyResponse[1];
			waitFor("the peer's " + function, 15000, () -> {
				for (NettyResponse r : got) {
					// The first response with this function is removed, so a second await for the
					// same function needs a new response. remove returns false if the response is
					// already gone.
					if (function.equals(r.getFunction()) && got.remove(r)) {
						hit[0] = r;
						return true;
					}
				}
				return false;
			});
			return hit[0];
		}
	}

	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The up lands 200 pixels right of the down on the same row, so a view that looks for a
		// rightward swipe, as the swipe tip does, sees one.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 10, 0));
	}

	private static MatchIndexOpDlg overlay(Object screen) {
		return ReflectionHelpers.getField(screen, "opDlg");
	}

	private static View view(Object screen, int id) {
		return overlay(screen).getDlgContentView().findViewById(id);
	}

	/** Waits for the overlay's five seconds, then presses start or next. */
	private static void pressStartOrNext(Object screen) throws Exception {
		View btn = view(screen, R.id.match_start_or_next);
		// The tag turns "1" only once start or next is allowed.
		waitFor("start/next to be allowed", 10000, () -> "1".equals(btn.getTag()));
		touch(btn);
	}

	/** The app's queued requests have reached the server. */
	private static void sent() throws Exception {
		// An empty queue means the client has taken the requests. The half second covers the write
		// and the server acting on it.
		waitFor("the app's requests to go out", 5000, TelnetClient.dataQueue::isEmpty);
		Thread.sleep(500);
	}

	/** The app presses start and waits first, then the peer asks: the app is the initiator. */
	private AppRtcRoom match(VdoMatchIndex idx, Peer peer) throws Exception {
		pressStartOrNext(idx);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400)); // the 2005 goes 2345 ms after the press
		sent();
		// The peer asks second, so the app is the initiator.
		peer.send("2005", null);
		return room(peer);
	}

	private AppRtcRoom room(Peer peer) throws Exception {
		NettyResponse rep = peer.await("2005");
		AppRtcRoom room = gson.fromJson(rep.getBody(), AppRtcRoom.class);
		// The room in the body and the line's channel must agree.
		assertEquals(rep.getRtcRoomChannel(), room.getChannel());
		waitFor("the video screen", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		return room;
	}

	private VdoRealActvty openRoom(AppRtcRoom peerRoom) {
		VdoRealActvty real = next(VdoRealActvty.class);
		// The app keeps the room channel it joined in the cstr_cache.
		assertEquals(peerRoom.getChannel(), PubConst.cstr_cache.get(PubConst.room_channel_key));
		return real;
	}

	@Test
	public void matchScreenMatchesCountsLimitsMenusAndExits() throws Exception {
		String esid = loggedIn("Ming", "13900000601");
		VdoMatchIndex idx = Robolectric.buildActivity(VdoMatchIndex.class).setup().get();
		// The match screen marks itself as running in the cache.
		assertEquals("1", PubConst.cstr_cache.get(PubConst.vdoInxIsRun_key));
		Peer peer = new Peer("Hong", 2, 20);
		AppRtcRoom peerRoom = match(idx, peer);
		Intent real = shadowOf(app).getNextStartedActivity();
		assertEquals(VdoRealActvty.class.getName(), real.getComponent().getClassName());
		AppRtcRoom mine = gson.fromJson(real.getStringExtra("apprtc_init_param"), AppRtcRoom.class);
		assertEquals(peerRoom.getChannel(), mine.getChannel());
		// The app asked first, so it is the initiator; the peer's room has 0.
		assertEquals(1, mine.getInitiator());
		assertEquals("Hong", new String(mine.getHuoban_nick_name(), StandardCharsets.UTF_8));
		// The fresh count goes to both sides; the match screen counts up to it.
		String total = String.valueOf(((Number) gson.fromJson(peer.await("2021").getBody(), Map.class).get("match_count")).longValue());
		TextView count = (TextView) view(idx, R.id.index_match_cishu_txt);
		waitFor("the match count", 5000, () -> total.equals(count.getText().toString()));

		int limit = server.dayMatchLimit;
		// After one match today, a limit of 1 makes the next press hit the limit notice.
		server.dayMatchLimit = 1;
		try {
			pressStartOrNext(idx);
			waitFor("today's-limit notice", 10000, () -> ShadowDialog.getLatestDialog() instanceof TodayMatchOverDlg);
		} finally {
			server.dayMatchLimit = limit;
		}
		touch(view(idx, R.id.show_menu_btn_img));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MatchIndexNavDlg);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.index_radar_img));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("'雷达'"));

		// Exit: Back twice on the overlay ends the connection, stops the service and finishes.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back does not finish the match screen; the second does.
		overlay(idx).onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(idx.isFinishing());
		overlay(idx).onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(idx.isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "stop_service_self".equals(i.getStringExtra("function_flag"))));
		// Polls for up to five seconds, 100 times 50 ms.
		for (int i = 0; i < 100 && server.online(esid); i++) {
			Thread.sleep(50);
		}
		assertFalse(server.online(esid));
		// The process would end 1234 ms later: drop what the looper holds, and the ended connection.
		assertEquals(SystemClock.uptimeMillis() + 1234, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
		shadowOf(Looper.getMainLooper().getQueue()).reset();
		PubConst.cstr_cache.remove(PubConst.hasInitNeety);
	}

	@Test
	public void matchedPartnersJoinTalkFollowGoNextAndStop() throws Exception {
		String esid = loggedIn("Gang", "13900000701");
		VdoMatchIndex idx = Robolectric.buildActivity(VdoMatchIndex.class).setup().get();
		Peer peer = new Peer("Li", 2, 22);
		AppRtcRoom peerRoom = match(idx, peer);
		// The peer, asking second, is not the initiator.
		assertEquals(0, peerRoom.getInitiator());
		VdoRealActvty real = openRoom(peerRoom);
		assertEquals("Gang", new String(peerRoom.getHuoban_nick_name(), StandardCharsets.UTF_8));
		assertEquals("Li", ((TextView) view(real, R.id.friend_nick_name_txt)).getText().toString());
		View waiting = view(real, R.id.wait_vdo_con_wrap_ll);
		assertEquals(View.VISIBLE, waiting.getVisibility());
		// The peer opens the channel; the waiting view must hide.
		peer.send("2000", "initiator:0");
		waitFor("the initiator's channel to open", 10000, () -> waiting.getVisibility() == View.GONE);
		String offer = "{\"type\":\"offer\",\"sdp\":\"v=0\"}";
		peer.send("2002", offer);
		// The offer reaches the app unchanged as a p2p_message broadcast.
		waitFor("the p2p message", 10000, () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> offer.equals(i.getStringExtra("p2p_message"))));

		View follow = view(real, R.id.guangzhu_btn_img);
		follow.performClick();
		// The mark changes only after the server's answer, so the test waits for the drawable's
		// resource id.
		waitFor("the follow mark", 10000, () -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.add_guangzhu_btn_ok);
		assertEquals(List.of(peer.esid), server.user(esid).get("follows"));
		// A picture of the partner is kept in the day's directory, named after the partner's esid.
		assertTrue(new File(StrUtil.getJieTuFileDir(app, new Date()) + peer.esid + ".jpg").length() > 0);
		touch(view(real, R.id.index_vdo_jietu));
		assertEquals("截图已保存到相册!", ShadowToast.getTextOfLatestToast());
		// The screenshot is handed to the media scanner; the first scanned file must have bytes.
		assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);

		// Next: the partner is told, and the match screen below opens the next room.
		touch(view(real, R.id.match_start_or_next));
		// A next within the first five seconds is ignored.
		assertFalse("next within five seconds", real.isFinishing());
		pressStartOrNext(real);
		assertTrue(real.isFinishing());
		// The partner is told with 2011.
		peer.await("2011");
		sent();
		peer.send("2005", null);
		// The peer asks again only after the app's new request has gone out, so the app starts the
		// new room.
		VdoRealActvty real2 = openRoom(room(peer));

		// Stop: the partner is told and the match screen stays.
		waitFor("stop to be allowed", 10000, () -> "1".equals(view(real2, R.id.match_start_or_next).getTag()));
		touch(view(real2, R.id.index_stop_vdo));
		settle(300);
		assertTrue(real2.isFinishing());
		peer.await("2011");
		// After stop, no new screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(idx.isFinishing());
	}

	@Test
	public void loneUserGetsTheServersClipPlayedThenSwipesAndGoesNext() throws Exception {
		loggedIn("Qiang", "13900000801");
		VdoMatchIndex idx = Robolectric.buildActivity(VdoMatchIndex.class).setup().get();
		long nobodyWait = server.nobodyWaitMs;
		// Lowered for this test and restored in finally.
		server.nobodyWaitMs = 200;
		try {
			pressStartOrNext(idx);
			VdoFakeActvty fake = fakeScreen();
			String path = gson.fromJson(fake.getIntent().getStringExtra("apprtc_init_param"), AppRtcRoom.class).getFakeVdoUrl();
			// The clip the app was given is a copy of the app's bundled match.mp4.
			assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/match.mp4")), Files.readAllBytes(Paths.get(path)));
			SurfaceView surface = fake.findViewById(R.id.vdo_view);
			// Robolectric creates no surface on its own, so its callbacks are called here, which
			// starts the player.
			for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				cb.surfaceCreated(surface.getHolder());
			}
			MediaPlayer player = ReflectionHelpers.getField(fake, "mMediaPlayer");
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
			assertTrue(player.isLooping());
			assertEquals("小梦", ((TextView) view(fake, R.id.friend_nick_name_txt)).getText().toString());

			// The swipe tip: a swipe to the right matches again and leaves the clip.
			MatchIndexTipDlg tip = ReflectionHelpers.getField(fake, "tipDlg");
			assertTrue(tip.isShowing());
			// The touch includes a rightward move, which counts as a swipe: the clip screen closes
			// and a new one follows.
			touch(tip.findViewById(R.id.index_op_tip));
			waitFor("the fake screen to close", 10000, fake::isFinishing);
			VdoFakeActvty fake2 = fakeScreen();
			pressStartOrNext(fake2);
			// Next on a clip screen closes it and leads to another clip.
			assertTrue(fake2.isFinishing());
			VdoFakeActvty fake3 = fakeScreen();

			// A real partner while the clip plays: the clip closes and the match screen opens the room.
			Peer late = new Peer("Late", 2, 20);
			// A real partner arrives while the third clip plays.
			late.send("2005", null);
			room(late);
			assertTrue(fake3.isFinishing());
			assertEquals(VdoRealActvty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.nobodyWaitMs = nobodyWait;
		}
	}

	private VdoFakeActvty fakeScreen() throws Exception {
		waitFor("the fake screen", 15000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).peekNextStartedActivity();
		// ShadowMediaPlayer needs media info for a data source before it can prepare it, so the
		// clip's path gets a 2000 ms duration and no preparation delay before the screen is built.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gson.fromJson(intent.getStringExtra("apprtc_init_param"),
				AppRtcRoom.class).getFakeVdoUrl()), new MediaInfo(2000, 0));
		return next(VdoFakeActvty.class);
	}

	@Test
	public void filterChoiceIsStoredAsTheMatchConditions() throws Exception {
		loggedIn("Wei", "13900000901");
		VdoMatchIndex idx = Robolectric.buildActivity(VdoMatchIndex.class).setup().get();
		touch(view(idx, R.id.index_sai_xuan_img));
		ConditionFilterDlg filter = (ConditionFilterDlg) ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.sex_girl_btn).performClick();
		filter.findViewById(R.id.quyu_city_btn).performClick();
		filter.findViewById(R.id.age_16_24_btn).performClick();
		touch(filter.findViewById(R.id.close_filter_btn));
		MatchCondInfo cond = FileUtil.getCondInfo(app);
		// Girl is stored as 2, city as 1 and the 16 to 24 age band as 1; the store happens when
		// the filter closes.
		assertEquals(2, cond.getXingbie());
		assertEquals(1, cond.getQuyu());
		assertEquals(1, cond.getNianling());
	}

	@Test
	public void partnerLeavingEndsTheCall() throws Exception {
		loggedIn("Jun", "13900001001");
		VdoMatchIndex idx = Robolectric.buildActivity(VdoMatchIndex.class).setup().get();
		Peer peer = new Peer("Yan", 2, 25);
		// The partner leaves in three ways: a bye inside a 2002 message, a 2010, and closing its
		// socket. Each must end the call with the same toast.
		String[] leaves = {"bye message", "2010", "dropped line"};
		for (String leave : leaves) {
			// The socket is closed only on the last pass, so the earlier passes can match again.
			VdoRealActvty real = openRoom(match(idx, peer));
			if (leave.equals("bye message")) {
				peer.send("2002", "{\"type\":\"bye\"}");
			} else if (leave.equals("2010")) {
				peer.send("2010", null);
			} else {
				peer.sock.close();
			}
			waitFor("the call to end on " + leave, 10000, real::isFinishing);
			assertEquals("对方已离开!", ShadowToast.getTextOfLatestToast());
		}
		// The match screen stays open through all three endings.
		assertFalse(idx.isFinishing());
	}

	@Test
	public void handlerPassesOnlyTheCurrentRoomsMessages() throws Exception {
		// The handler runs without a network; lines go in as strings through writeInbound.
		EmbeddedChannel ch = new EmbeddedChannel(new TelnetClientHandler(app));
		// roomA becomes the current room channel.
		StrUtil.genRtcRoomChannel("roomA");
		ch.writeInbound(line("2002", "{\"type\":\"offer\"}", "roomB"));
		ch.writeInbound(line("2011", null, "roomB"));
		ch.writeInbound(line("2002", "{\"type\":\"answer\"}", "roomA"));
		ch.writeInbound(line("2005", "{\"initiator\":1}", "roomC")); // a new room, whatever the channel
		assertEquals("roomC", PubConst.cstr_cache.get(PubConst.room_channel_key));
		PubConst.cstr_cache.remove(PubConst.room_channel_key);
		// With no current room, messages pass whatever their channel.
		ch.writeInbound(line("2008", null, "roomD")); // no room yet: everything passes
		List<String> got = new ArrayList<>();
		// Each broadcast is reduced to its function_flag plus any p2p_message, in order.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			got.add(i.getStringExtra("function_flag") + (i.hasExtra("p2p_message") ? " " + i.getStringExtra("p2p_message") : ""));
		}
		// The roomB lines add nothing; the roomA answer comes first.
		assertEquals(List.of("p2p_msg_switch {\"type\":\"answer\"}", "disconnect_exit_and_go_next", "discon_exit_no_bye"), got);
		ch.finishAndReleaseAll();
	}

	@Test
	public void channelClientHearsItsRoomUntilClosed() throws Exception {
		List<String> got = new ArrayList<>();
		GAEChannelClient client = new GAEChannelClient(Robolectric.buildActivity(Activity.class).setup().get(), "t", true,
				new GAEChannelClient.MessageHandler() {
					public void onOpen() { got.add("open"); }
					public void onMessage(String data) { got.add(data); }
					public void onClose() {}
					public void onError(int code, String description) {}
				});
		EmbeddedChannel ch = new EmbeddedChannel(new TelnetClientHandler(app));
		StrUtil.genRtcRoomChannel("roomA");
		// 2001 for the current room opens the client.
		ch.writeInbound(line("2001", null, "roomA"));
		ch.writeInbound(line("2002", "{\"type\":\"offer\"}", "roomA"));
		shadowOf(Looper.getMainLooper()).idle();
		// After close, later messages for the room must not reach the handler.
		client.close();
		ch.writeInbound(line("2002", "{\"type\":\"answer\"}", "roomA"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("open", "{\"type\":\"offer\"}"), got);
		ch.finishAndReleaseAll();
	}

	@Test
	public void aClipThatCannotBeHadIsNotAnnounced() throws Exception {
		List<Throwable> crashes = new ArrayList<>();
		// Collects exceptions thrown on threads the handler starts; the default handler is reset
		// in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			EmbeddedChannel ch = new EmbeddedChannel(new TelnetClientHandler(app));
			// One clip message has an empty body and the other names a clip that cannot be
			// fetched.
			ch.writeInbound(line("2022", "", "roomE"));
			ch.writeInbound(line("2022", "{\"fakeVdoUrl\":\"fake/none.mp4\"}", "roomF"));
			settle(1500);
			assertEquals(List.of(), crashes);
			// Neither may lead to a broadcast that announces a clip.
			assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.hasExtra("apprtc_init_param")));
			ch.finishAndReleaseAll();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	private String line(String function, String body, String channel) {
		// Map.of rejects null values, so a missing body is sent as an empty string.
		return gson.toJson(Map.of("function", function, "body", body == null ? "" : body, "rtcRoomChannel", channel));
	}
}
