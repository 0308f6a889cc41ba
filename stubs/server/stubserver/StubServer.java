/*
 * Replacement of the app's HTTP server and its line-based match server, for local runs and tests.
 * Written from the app's callers; data is kept in memory and both servers listen on 127.0.0.1 only.
 * HTTP: server_list.jsp, s/ajax.jsp?req_method=..., the web pages, head images, the fake clip and
 * the update download. Match server: one JSON line per message (NettyRequest in, NettyResponse
 * out), pairing, room relay and direct calls.
 */
package stubserver;

import com.fennelin.session.SessionId;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	/** The native library's prefix: a request's encrypt is the lowercase hex MD5 of prefix + esid. */
	static final String TOKEN_PREFIX = "velnonor_sy:";
	static final String FAKE_VDO_PATH = "fake/match_fake.mp4";
	static final String UPDATE_PATH = "download/cbt_update.apk";
	/** The fake clip served: the app's own bundled clip, read from the project's assets. */
	static final String FAKE_VDO_FILE = "src/main/assets/match.mp4";
	/** An empty zip archive (end-of-central-directory record): the update download. */
	static final byte[] UPDATE_FILE = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/** How long the caller's screen waits before closing after a failed call (ms). */
	static final long CALL_FAIL_WAIT_MS = 2000L;
	static final String FAKE_NICK = "小梦";
	static final DateTimeFormatter FOLLOW_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	static final Map<String, String[]> PAGES = Map.of(
			"s/index.jsp", new String[] {"首页", "欢迎来到随机视频交友, 回到匹配页即可开始匹配伙伴。"},
			"s/about.jsp", new String[] {"关于", "随机一对一视频交友。"},
			"match/forget_pwd.html", new String[] {"忘记密码", "请用注册时的手机号联系客服重置密码。"},
			"match/privacy_list.html", new String[] {"隐私声明", "我们只保存您注册时填写的资料和位置城市。"},
			"match/tiaokuan.html", new String[] {"使用条款", "请文明聊天, 遵守法律法规。"});

	/** The version version_check offers; the app's own is 1, so by default no update. */
	public volatile int versionCode = 1;
	/** must_update of version_check: 1 means the app may not go on without the update. */
	public volatile int mustUpdate = 0;
	/** Random matches a user may make a day; a 2005 past it gets 2023. */
	public volatile int dayMatchLimit = 50;
	/** How long a user waits with nobody before getting the fake clip (2022). */
	public volatile long nobodyWaitMs = 8000L;

	private final Gson gson = new Gson();
	private final byte[] fakeVdo;
	private final HttpServer http;
	private final ServerSocket match;
	private final ExecutorService pool = Executors.newCachedThreadPool(StubServer::daemon);
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(StubServer::daemon);
	private final Map<String, User> users = new HashMap<>();
	private final Map<User, Conn> online = new HashMap<>();
	private final List<Conn> waiting = new ArrayList<>();
	private final List<Call> calls = new ArrayList<>();
	private final List<String> installLogs = new ArrayList<>();
	private long lastUserId = 10000L;
	private long matchTotal;

	/** Starts both servers on 127.0.0.1 (a port of 0 takes any free port). */
	public static StubServer start(int httpPort, int matchPort) throws IOException {
		StubServer s = new StubServer(httpPort, matchPort);
		s.http.start();
		daemon(s::acceptLoop).start();
		return s;
	}

	private StubServer(int httpPort, int matchPort) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		fakeVdo = Files.readAllBytes(Paths.get(FAKE_VDO_FILE));
		match = new ServerSocket(matchPort, 50, lo);
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int matchPort() {
		return match.getLocalPort();
	}

	/** Arguments: httpPort matchPort [--version N]; runs until killed. */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: StubServer httpPort matchPort [--version N]");
			System.exit(2);
		}
		StubServer s = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		if (args.length > 3 && "--version".equals(args[2])) {
			s.versionCode = Integer.parseInt(args[3]);
		}
		System.out.println("HTTP server  127.0.0.1:" + s.httpPort());
		System.out.println("match server 127.0.0.1:" + s.matchPort());
		Thread.currentThread().join();
	}

	// ---- state views for tests ----

	/** A user's stored fields (by esid or mobile), or null. */
	public synchronized Map<String, Object> user(String esidOrMobile) {
		User u = users.get(esidOrMobile);
		if (u == null) {
			u = byMobile(esidOrMobile);
		}
		if (u == null) {
			return null;
		}
		List<String> follows = new ArrayList<>();
		for (User f : u.follows.keySet()) {
			follows.add(f.esid);
		}
		return map("user_id", u.id, "esid", u.esid, "nick_name", u.nick, "bind_mobile", u.mobile,
				"bind_email", u.email, "pwd", u.pwd, "reg_qd", u.regQd, "user_sex", u.sex,
				"birthday", u.birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(u.birthday),
				"head_size", u.head == null ? 0 : u.head.length, "province", u.province, "city", u.city,
				"cityQu", u.cityQu, "match_count", u.matchCount, "follows", follows);
	}

	public synchronized int installLogCount() {
		return installLogs.size();
	}

	/** Whether the match server holds a connection of the user with this esid. */
	public synchronized boolean online(String esid) {
		User u = users.get(esid);
		return u != null && online.containsKey(u);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().substring(1);
			Map<String, String> p = params(ex);
			Object out;
			String esid = p.get("esid"), encrypt = p.get("encrypt");
			if (esid != null && encrypt != null && !encrypt.equals(token(esid))) {
				out = rep("1", "请求校验失败!", null);
			} else if ("server_list.jsp".equals(path)) {
				out = rep("0", null, map("portal_url", "127.0.0.1:" + httpPort() + "/",
						"asterisk_url", "127.0.0.1:" + matchPort()));
			} else if ("s/ajax.jsp".equals(path)) {
				out = ajax(p);
			} else if ("s/huoban_list.jsp".equals(path)) {
				out = partnersPage(esid);
			} else if (PAGES.containsKey(path)) {
				out = page(PAGES.get(path)[0], "<p>" + PAGES.get(path)[1] + "</p>");
			} else if (FAKE_VDO_PATH.equals(path)) {
				out = fakeVdo;
			} else if (UPDATE_PATH.equals(path)) {
				out = UPDATE_FILE;
			} else {
				out = path.startsWith("head/") ? head(path.substring(5)) : null;
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = out instanceof byte[] ? (byte[]) out : ((String) out).getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream"
					: ((String) out).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Query parameters, then the POST body: "key=<raw json>" (not url-encoded) or a url-encoded form. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
		int eq = body.indexOf('=');
		if (eq > 0 && body.startsWith("{", eq + 1)) {
			p.put(body.substring(0, eq), body.substring(eq + 1));
		} else {
			form(body, p);
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
			}
		}
	}

	private synchronized String ajax(Map<String, String> p) {
		String method = String.valueOf(p.get("req_method"));
		if ("version_check".equals(method)) {
			return gson.toJson(map("version_code", versionCode, "version_desc", "新版本 " + versionCode + ": 修正了已知问题, 匹配更快。",
					"down_url", "http://127.0.0.1:" + httpPort() + "/" + UPDATE_PATH, "must_update", mustUpdate));
		} else if ("generateUID".equals(method)) {
			User u = new User();
			u.id = ++lastUserId;
			u.esid = SessionId.createNewId("", "");
			users.put(u.esid, u);
			return rep("0", null, map("esid", u.esid, "user_id", String.valueOf(u.id)));
		} else if ("install_log".equals(method)) {
			installLogs.add(p.get("gson_str"));
			return rep("0", null, null);
		} else if ("match_login".equals(method)) {
			User u = byMobile(p.get("account"));
			if (u == null || u.pwd == null || !u.pwd.equals(p.get("pwd"))) {
				return rep("1", "账号或密码错误!", null);
			}
			u.esid = SessionId.createLogonId(u.id, u.esid, null);
			users.put(u.esid, u);
			return rep("0", null, map("login_vo_info", gson.toJson(myInfo(u))));
		}
		User u = users.get(p.get("esid"));
		if (u == null) {
			return rep("1", "用户不存在, 请重新登录!", null);
		}
		if ("report_location".equals(method)) {
			Body loc = gson.fromJson(p.get("locationInfoJson"), Body.class);
			if (loc != null) {
				u.province = loc.province;
				u.city = loc.city;
				u.cityQu = loc.cityQu;
			}
			return rep("0", null, null);
		}
		Body param = gson.fromJson(p.get("paramJson"), Body.class);
		if (param == null) {
			param = new Body();
		}
		if ("user_bind_info".equals(method)) {
			if (param.mobile != null && !param.mobile.trim().isEmpty()) { // sign-up step 1
				User other = byMobile(param.mobile.trim());
				if (other != null && other != u) {
					return rep("1", "该手机号已被注册!", null);
				}
				u.mobile = param.mobile.trim();
				u.email = param.email;
				u.pwd = param.pwd;
				u.regQd = param.reg_qd;
			}
			if (param.nick_name != null) {
				u.nick = param.nick_name;
			}
			if (param.head_byte_arr != null && param.head_byte_arr.length > 0) {
				u.head = param.head_byte_arr;
			}
			if (param.birthday != null) {
				try {
					u.birthday = new SimpleDateFormat("yyyy-M-d").parse(param.birthday);
				} catch (ParseException e) {
					return rep("1", "生日格式不对!", null);
				}
			}
			if (param.user_sex != null) {
				u.sex = param.user_sex;
			}
			return rep("0", null, map("login_vo_info", gson.toJson(myInfo(u))));
		} else if ("load_my_match_info".equals(method)) {
			return rep("0", null, map("user_base_info_json", gson.toJson(map("nick_name", u.nick,
					"berthday", u.birthday, "bind_email", u.email, "bind_mobile", u.mobile)),
					"friend_count", String.valueOf(u.follows.size()), "match_count", String.valueOf(u.matchCount)));
		} else if ("update_match_pwd".equals(method)) {
			if (u.pwd == null || !u.pwd.equals(param.old_pwd)) {
				return rep("1", "原密码不正确!", null);
			}
			u.pwd = param.pwd;
			return rep("0", null, null);
		}
		return rep("1", "未知的请求!", null);
	}

	private Map<String, Object> myInfo(User u) {
		return map("user_id", u.id, "user_city", u.city, "account", u.mobile, "bind_mobile", u.mobile,
				"bind_email", u.email, "nick_name", u.nick, "status", 1, "my_esid", u.esid,
				"head_byte_arr", u.head, "head_path", u.headPath(), "user_sex", u.sex);
	}

	private synchronized byte[] head(String file) {
		for (User u : users.values()) {
			if (file.equals(u.id + ".jpg")) {
				return u.head;
			}
		}
		return null;
	}

	/** The followed partners, each calling the bridge's goDirectVideo. */
	private synchronized String partnersPage(String esid) {
		StringBuilder b = new StringBuilder();
		User u = esid == null ? null : users.get(esid);
		if (u != null) {
			for (Map.Entry<User, LocalDate> e : u.follows.entrySet()) {
				User f = e.getKey();
				b.append("<p><button onclick=\"dys.goDirectVideo(").append(js(f.headPath())).append(", ")
						.append(js(f.esid)).append(", ").append(js(f.nick)).append(", ").append(js(f.city))
						.append(", ").append(js(FOLLOW_DATE.format(e.getValue()))).append(")\">")
						.append(html(f.nick)).append(" (").append(html(f.city)).append(")</button></p>\n");
			}
		}
		return page("我的伙伴", b.length() == 0 ? "<p>还没有关注的伙伴。</p>" : b.toString());
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h3>"
				+ title + "</h3>\n" + body + "\n</body></html>\n";
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A JavaScript string literal, escaped for a double-quoted HTML attribute. */
	private static String js(String s) {
		return "'" + html(s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'")) + "'";
	}

	private String rep(String code, String desc, Map<String, Object> data) {
		return gson.toJson(map("return_code", code, "return_desc", desc, "data_map", data));
	}

	// ---- match server ----

	private void acceptLoop() {
		while (!match.isClosed()) {
			try {
				daemon(new Conn(match.accept())).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private synchronized void request(Conn c, String line) {
		Req r;
		try {
			r = gson.fromJson(line, Req.class);
		} catch (JsonParseException e) {
			return;
		}
		if (r == null || r.function == null
				|| r.sessionid != null && r.encrypt != null && !r.encrypt.equals(token(r.sessionid))) {
			return;
		}
		// 2000 carries the room token as its sessionid; every other request names its user.
		User u = r.sessionid == null ? null : users.get(r.sessionid);
		if (u != null && c.user != u && !"2000".equals(r.function)) {
			if (c.user != null && online.get(c.user) == c) {
				online.remove(c.user);
			}
			c.user = u;
			online.put(u, c);
		}
		if (c.user == null) {
			return;
		}
		Body b = null;
		try {
			b = r.body == null || !r.body.startsWith("{") ? null : gson.fromJson(r.body, Body.class);
		} catch (JsonParseException e) {
			// a body that is not one of the beans: b stays null
		}
		String ref = b == null ? null : b.duifangEsid;
		Call call;
		switch (r.function) {
		case "2003": // register the connection and its room channel; leaves any room
			leave(c, "2011");
			waiting.remove(c);
			c.channel = r.rtcRoomChannel;
			send(c, "2021", gson.toJson(map("match_base", c.countShown, "match_count", matchTotal)), c.channel);
			c.countShown = matchTotal;
			break;
		case "2005":
			if (b != null) {
				c.cond = b;
			}
			if (r.rtcRoomChannel != null) {
				c.channel = r.rtcRoomChannel;
			}
			startMatch(c);
			break;
		case "2000": // this side has joined its room
			if (c.room != null) {
				c.room.joined.add(c);
				if (c.room.joined.size() == 2) {
					send(c.room.a, "2001", null, c.room.channel);
				}
			}
			break;
		case "2002":
			if (c.room != null) {
				send(c.room.other(c), "2002", r.body, c.room.channel);
			}
			break;
		case "2010":
			leave(c, "2011");
			waiting.remove(c);
			break;
		case "2020": // follow the partner, from today
			User partner = b == null || b.huobanEsid == null ? null : users.get(b.huobanEsid);
			if (partner != null && partner != c.user) {
				c.user.follows.put(partner, LocalDate.now());
				send(c, "2020", null, c.room != null ? c.room.channel : r.rtcRoomChannel);
			}
			break;
		case "2012":
			invite(c, ref == null ? null : users.get(ref), r.rtcRoomChannel);
			break;
		case "2015": // the callee answers: a room for the two, the caller is the initiator
			call = findCall(null, c, ref);
			if (call != null) {
				calls.remove(call);
				for (Conn x : new Conn[] {call.caller, call.callee}) {
					leave(x, "2011");
					waiting.remove(x);
				}
				Room room = new Room(call.channel, call.caller, c);
				send(c, "2007", roomBody(room, c), room.channel);
				send(call.caller, "2009", roomBody(room, call.caller), room.channel);
			}
			break;
		case "2017": // the callee refuses
			call = findCall(null, c, ref);
			if (call != null) {
				calls.remove(call);
				send(call.caller, "2013", callInfo(c.user, 3, CALL_FAIL_WAIT_MS, null), call.channel);
			}
			break;
		case "2018": // the caller gives up
			call = findCall(c, null, ref);
			if (call != null) {
				calls.remove(call);
				send(call.callee, "2018", callInfo(c.user, 5, null, null), call.channel);
			}
			break;
		case "2006": // the call on this channel is over (a later call may already be ringing)
			String over = r.rtcRoomChannel;
			calls.removeIf(x -> (x.caller == c || x.callee == c) && (over == null || over.equals(x.channel)));
			break;
		default:
			break;
		}
	}

	private void startMatch(Conn c) {
		leave(c, "2011");
		waiting.remove(c);
		if (today(c.user) >= dayMatchLimit) {
			send(c, "2023", null, c.channel);
			return;
		}
		for (Conn w : waiting) {
			if (w.user != c.user && accepts(c, w) && accepts(w, c)) {
				waiting.remove(w);
				makeRoom(w, c);
				return;
			}
		}
		waiting.add(c);
		final long seq = ++c.waitSeq;
		timer.schedule(() -> nobody(c, seq), nobodyWaitMs, TimeUnit.MILLISECONDS);
	}

	/** Still waiting alone after nobodyWaitMs: the fake clip; the user keeps waiting for a real partner. */
	private synchronized void nobody(Conn c, long seq) {
		if (c.waitSeq == seq && waiting.contains(c)) {
			Map<String, Object> body = map("channel", c.channel, "token", newId(), "initiator", 0,
					"match_state", "match_nobody", "huoban_nick_name", FAKE_NICK.getBytes(UTF_8),
					"huoban_city", str(c.user.city).getBytes(UTF_8), "fakeVdoUrl", FAKE_VDO_PATH,
					"fakeVdoLength", fakeVdo.length);
			send(c, "2022", gson.toJson(body), c.channel);
		}
	}

	/**
	 * Whether c's conditions accept w's user: xingbie 0 any, 1 male, 2 female (user_sex 1/2);
	 * nianling 0 any, 1 aged 16-24, 2 aged 25-35, 3 over 35; quyu 0 any, 1 same city, 2 same
	 * city and district.
	 */
	private static boolean accepts(Conn c, Conn w) {
		Body cond = c.cond;
		User p = w.user, me = c.user;
		if (cond.xingbie != 0 && (p.sex == null || p.sex != cond.xingbie)) {
			return false;
		}
		if (cond.nianling != 0) {
			if (p.birthday == null) {
				return false;
			}
			int age = Period.between(p.birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears();
			if (cond.nianling == 1 ? age < 16 || age > 24 : cond.nianling == 2 ? age < 25 || age > 35 : age <= 35) {
				return false;
			}
		}
		if (cond.quyu != 0 && (me.city == null || !me.city.equals(p.city))) {
			return false;
		}
		return cond.quyu != 2 || me.cityQu != null && me.cityQu.equals(p.cityQu);
	}

	/** A random match: a fresh room channel, sent as rtcRoomChannel of the 2005 each side gets. */
	private void makeRoom(Conn first, Conn second) {
		Room room = new Room(newId(), first, second);
		matchTotal++;
		for (Conn x : new Conn[] {first, second}) {
			x.user.matchCount++;
			x.user.todayCount = today(x.user) + 1;
			send(x, "2005", roomBody(room, x), room.channel);
		}
		for (Conn x : new Conn[] {first, second}) {
			send(x, "2021", gson.toJson(map("match_base", x.countShown, "match_count", matchTotal)), x.channel);
			x.countShown = matchTotal;
		}
	}

	private String roomBody(Room room, Conn me) {
		User p = room.other(me).user;
		return gson.toJson(map("channel", room.channel, "token", room.token, "initiator", me == room.a ? 1 : 0,
				"match_state", "match_somebody", "huoban_nick_name", str(p.nick).getBytes(UTF_8),
				"huoban_city", str(p.city).getBytes(UTF_8), "duifangEsid", p.esid));
	}

	/** Leaves c's room; the partner gets fn (2011 for a stop or re-register, 2008 for a dropped line). */
	private void leave(Conn c, String fn) {
		Room room = c.room;
		if (room != null) {
			Conn p = room.other(c);
			c.room = null;
			p.room = null;
			send(p, fn, null, room.channel);
		}
	}

	private int today(User u) {
		if (!LocalDate.now().equals(u.today)) {
			u.today = LocalDate.now();
			u.todayCount = 0;
		}
		return u.todayCount;
	}

	/** 2012: 2013 (1 offline, 4 busy) to the caller, or 2014 to the callee and 2019 to the caller on a new call channel. */
	private void invite(Conn c, User callee, String channel) {
		Conn to = callee == null ? null : online.get(callee);
		if (to == null || to == c) {
			send(c, "2013", callInfo(callee, 1, CALL_FAIL_WAIT_MS, null), channel);
		} else if (to.room != null || findCall(to, null, null) != null || findCall(null, to, null) != null) {
			send(c, "2013", callInfo(callee, 4, CALL_FAIL_WAIT_MS, null), channel);
		} else {
			Call call = new Call(c, to, newId());
			calls.add(call);
			send(to, "2014", callInfo(c.user, 0, null, c.user.headPath().getBytes(UTF_8)), call.channel);
			send(c, "2019", callInfo(callee, 0, null, null), call.channel);
		}
	}

	/** A DirectVdoInfo about user u. */
	private String callInfo(User u, int state, Long waitMs, byte[] head) {
		return gson.toJson(map("duifangEsid", u == null ? null : u.esid, "nickName", u == null ? null : u.nick,
				"state", state, "waitSecondExit", waitMs, "headByteArr", head));
	}

	private Call findCall(Conn caller, Conn callee, String otherEsid) {
		for (Call x : calls) {
			if ((caller == null || x.caller == caller) && (callee == null || x.callee == callee)
					&& (otherEsid == null || users.get(otherEsid) == (caller == null ? x.caller : x.callee).user)) {
				return x;
			}
		}
		return null;
	}

	private void send(Conn c, String fn, String body, String channel) {
		c.write(gson.toJson(map("ver", "1.0", "sessionid", c.user == null ? null : c.user.esid, "function", fn,
				"responseCode", 0, "body", body, "rtcRoomChannel", channel)));
	}

	/** The line ended (bye, or the socket dropped). */
	private synchronized void dropped(Conn c) {
		waiting.remove(c);
		leave(c, "2008");
		calls.removeIf(x -> x.caller == c || x.callee == c);
		if (c.user != null && online.get(c.user) == c) {
			online.remove(c.user);
		}
	}

	// ---- helpers ----

	static String token(String esid) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((TOKEN_PREFIX + esid).getBytes(UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile != null && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	static class User {
		long id;
		String esid, nick, email, mobile, pwd, regQd, province, city, cityQu;
		byte[] head;
		Date birthday;
		Integer sex;
		long matchCount;
		int todayCount;
		LocalDate today;
		final Map<User, LocalDate> follows = new LinkedHashMap<>();

		String headPath() {
			return "head/" + id + ".jpg";
		}
	}

	/** A NettyRequest. */
	static class Req {
		String encrypt, sessionid, function, body, rtcRoomChannel;
	}

	/** The fields read from request bodies: MatchCondInfo, GuanZhuInfo, DirectVdoInfo, SignUpParam, DiTuInfo. */
	static class Body {
		int xingbie, quyu, nianling;
		String huobanEsid, duifangEsid;
		String nick_name, email, mobile, old_pwd, pwd, birthday, reg_qd;
		byte[] head_byte_arr;
		Integer user_sex;
		String province, city, cityQu;
	}

	static class Room {
		final String channel, token = newId();
		final Conn a, b;
		final Set<Conn> joined = new HashSet<>();

		Room(String channel, Conn initiator, Conn other) {
			this.channel = channel;
			a = initiator;
			b = other;
			a.room = this;
			b.room = this;
		}

		Conn other(Conn c) {
			return c == a ? b : a;
		}
	}

	static class Call {
		final Conn caller, callee;
		final String channel;

		Call(Conn caller, Conn callee, String channel) {
			this.caller = caller;
			this.callee = callee;
			this.channel = channel;
		}
	}

	/** One match-server connection; "bye" (alone or at a line's end) closes it. */
	class Conn implements Runnable {
		final Socket sock;
		final OutputStream out;
		User user;
		String channel;
		Room room;
		Body cond = new Body();
		long waitSeq, countShown;

		Conn(Socket sock) throws IOException {
			this.sock = sock;
			out = sock.getOutputStream();
		}

		@Override
		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					line = line.trim();
					boolean bye = line.endsWith("bye");
					if (bye) {
						line = line.substring(0, line.length() - 3).trim();
					}
					if (!line.isEmpty()) {
						request(this, line);
					}
					if (bye) {
						break;
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
				dropped(this);
			}
		}

		void write(String line) {
			synchronized (out) {
				try {
					out.write((line + "\r\n").getBytes(UTF_8));
					out.flush();
				} catch (IOException e) {
					// the reader thread sees the broken line and drops it
				}
			}
		}

		void close() {
			try {
				sock.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
