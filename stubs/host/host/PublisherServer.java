/*
 * Stands in for the publisher's server (init, user centre, upgrade, billing, order query) that the SDK
 * in brasaria.* talks to over plain HTTP. It runs on 127.0.0.1, answers from what each request carries,
 * and keeps what it is told in memory for the host and the tests.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class PublisherServer {

	/** The key the SDK's native library hands out (getPublicKey); it wraps every request and reply key. */
	public static final String KKEY = "CHANGEME";
	private static final String UCENTER = "palm.platform.ucenter.";
	private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	/** One request as received: path, headers (names case-insensitive), raw body and decrypted JSON (or null). */
	public static class Request {
		public final String path;
		public final Map<String, String> headers;
		public final String body;
		public final JSONObject json;
		/** The key that opened the body (null for plain JSON). */
		public final String key;

		Request(String path, Map<String, String> headers, String body, JSONObject json, String key) {
			this.path = path;
			this.headers = headers;
			this.body = body;
			this.json = json;
			this.key = key;
		}
	}

	/** A family of routes kept in a file of its own beside this one. */
	public interface Routes {
		/** The reply body, or null when the request is not this family's. */
		String route(PublisherServer server, Request request) throws JSONException;
	}

	/** An account of the user centre; type is "speedy" (tourist), "common" (member) or "third" (platform sign-in). */
	public static class Account {
		public final String userId;
		public final String type;
		public String userName;
		public String userPwd;
		public String bindTokenId = "";
		public String platformId = "";

		Account(String userId, String type, String userName, String userPwd) {
			this.userId = userId;
			this.type = type;
			this.userName = userName;
			this.userPwd = userPwd;
		}
	}

	/** What the wire carried: the JSON and the key that opens it (null for plain JSON). */
	private static class Decoded {
		final JSONObject json;
		final String key;

		Decoded(JSONObject json, String key) {
			this.json = json;
			this.key = key;
		}
	}

	private final int port;
	private HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger counter = new AtomicInteger(10000);

	private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	private final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** sessionId -> userId of the account signed in on it ("" until a sign-in). */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** device id -> userId of its tourist account ("" until a quick login uses it). */
	private final Map<String, String> deviceIds = new ConcurrentHashMap<String, String>();
	/** platform sign-in (userPlatformId + sdkParams) -> userId. */
	private final Map<String, String> thirdUsers = new ConcurrentHashMap<String, String>();
	private final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	private final List<JSONObject> roles = new CopyOnWriteArrayList<JSONObject>();
	private final List<Routes> families = new CopyOnWriteArrayList<Routes>();

	public PublisherServer(int port) {
		this.port = port;
		families.add(new StatisticsRoutes());
		families.add(new ServiceRoutes());
		families.add(new RankRoutes());
		families.add(new PushRoutes());
		settings.put("chargeTypeWeb", "false");
		settings.put("payCode", "1");
		settings.put("heartBeatInterval", "5");
		settings.put("heartbeatShow", "0");
		settings.put("upgradeCode", "3");
		settings.put("upgradeVersion", "");
	}

	/** Reads the port of the first initUrl in a brasaria.cfg stream. */
	public static int portFromCfg(InputStream in) throws IOException {
		Properties props = new Properties();
		props.load(in);
		return URI.create(props.getProperty("initUrl").split("\\|")[0].trim()).getPort();
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * Settings, read on every request: chargeTypeWeb ("true": chargeType "0", the web pay page),
	 * payCode (order query), heartBeatInterval (minutes), heartbeatShow (the messages' show),
	 * upgradeCode ("1" forced, "2" optional, "3" none, "error" a failed check), upgradeVersion ("" echoes
	 * gameVersion), noticeSwitch, noticeContent and protocolSwitch (the init reply's, when set);
	 * PushRoutes: pushMessages (a JSON array), pushInterval, pushKey; RankRoutes: rankActivity ("0": no
	 * campaign running), noticeTime.
	 */
	public Map<String, String> getSettings() {
		return settings;
	}

	public List<Request> getRequests() {
		return Collections.unmodifiableList(requests);
	}

	public Map<String, Account> getAccounts() {
		return Collections.unmodifiableMap(accounts);
	}

	public Map<String, String> getSessions() {
		return Collections.unmodifiableMap(sessions);
	}

	public Map<String, String> getDeviceIds() {
		return Collections.unmodifiableMap(deviceIds);
	}

	public Map<String, JSONObject> getOrders() {
		return Collections.unmodifiableMap(orders);
	}

	public List<JSONObject> getRoles() {
		return Collections.unmodifiableList(roles);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			headers.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
		}
		Decoded in = decode(body);
		Request request = new Request(path, Collections.unmodifiableMap(headers), body, in.json, in.key);
		requests.add(request);
		String reply = null;
		int code = 200;
		try {
			if (in.json != null) {
				reply = route(path, in);
			}
			for (int i = 0; reply == null && i < families.size(); i++) {
				reply = families.get(i).route(this, request);
			}
			if (reply == null) {
				Logs.i("PublisherServer", "no route for " + path + " " + in.json);
				code = 404;
				reply = "not found";
			}
		} catch (JSONException | RuntimeException e) {
			code = 400;
			reply = "bad request: " + e;
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Returns the reply body, or null for a route this server does not know. */
	private String route(String path, Decoded in) throws JSONException {
		if (path.endsWith("/gameClient/main.do")) {
			return billing(in);
		}
		if (path.endsWith("/webOffical/main.do")) {
			return orderQuery(in);
		}
		if (path.endsWith("/palmBilling/weixinH5/getDeepLink.do")) {
			return deepLink(in.json);
		}
		if (in.json.optString("service").startsWith(UCENTER)) {
			return ucenter(in.json);
		}
		// statistics, crash, push, rank list, notice and friends: the Routes families
		return null;
	}

	/**
	 * Scheme B "jsonStr=DES(json,key)&dk=DES(key,kkey)"; Scheme U "DES(json,key)+DES(key,kkey)", raw or
	 * after "jsonStr="; otherwise plain JSON.
	 */
	private static Decoded decode(String body) {
		String s = body.trim();
		String key = null;
		String plain = s;
		int dk = s.indexOf("&dk=");
		if (dk > 0) {
			key = DK_CreateSecret.DecryptByDESFromStringKey(s.substring(dk + 4), KKEY);
			plain = DK_CreateSecret.DecryptByDESFromStringKey(s.substring("jsonStr=".length(), dk), key);
		} else {
			if (s.startsWith("jsonStr=")) {
				s = s.substring("jsonStr=".length());
			}
			if (s.length() > 16 && !s.startsWith("{")) {
				key = DK_CreateSecret.DecryptByDESFromStringKey(s.substring(s.length() - 16), KKEY);
				plain = DK_CreateSecret.DecryptByDESFromStringKey(s.substring(0, s.length() - 16), key);
			}
		}
		try {
			return new Decoded(new JSONObject(plain), key);
		} catch (Exception e) {
			return new Decoded(null, key);
		}
	}

	/** Scheme U reply: DES(json,K)+DES(K,kkey) with a fresh K. */
	public String schemeU(JSONObject json) {
		String k = randomString(8);
		return DK_CreateSecret.EncryptByDESFromStringKey(json.toString(), k)
				+ DK_CreateSecret.EncryptByDESFromStringKey(k, KKEY);
	}

	private String randomString(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("status", "1").put("errorCode", "0").put("errorDesc", "ok").put("data", data);
	}

	private static JSONObject error(String errorCode, String errorDesc) throws JSONException {
		return new JSONObject().put("status", "0").put("errorCode", errorCode).put("errorDesc", errorDesc);
	}

	/** The user centre, by service: init, logins, registration, binding, heartbeat, roles, upgrade. */
	private String ucenter(JSONObject req) throws JSONException {
		String service = req.getString("service").substring(UCENTER.length());
		String sessionId = req.optString("sessionId");
		JSONObject reply;
		switch (service) {
		case "init":
			reply = init(req);
			break;
		case "createRandomDeviceId":
			String deviceId = randomString(16);
			deviceIds.put(deviceId, "");
			reply = ok(new JSONObject().put("randomDeviceId", deviceId));
			break;
		case "speedyLogin": {
			String device = req.getString("deviceId");
			String userId = deviceIds.get(device);
			boolean register = userId == null || userId.isEmpty();
			if (register) {
				userId = newAccount("speedy", "", "").userId;
				deviceIds.put(device, userId);
			}
			reply = signIn(sessionId, accounts.get(userId), register ? "speedyRegister" : "speedyLogin");
			break;
		}
		case "login": {
			Account a = findByName(req.getString("loginName"));
			if (a == null) {
				reply = error("1001", "no such user");
			} else if (!a.userPwd.equals(req.getString("userPwd"))) {
				reply = error("1002", "wrong password");
			} else {
				reply = signIn(sessionId, a, "commonLogin");
			}
			break;
		}
		case "userNameRegister": {
			String name = req.getString("userName");
			if (findByName(name) != null) {
				reply = error("1003", "user name taken");
			} else {
				reply = signIn(sessionId, newAccount("common", name, req.getString("userPwd")), "commonRegister");
			}
			break;
		}
		case "thirdHiddenLogin": {
			String platformKey = req.optString("userPlatformId") + "|" + req.optJSONObject("sdkParams");
			String userId = thirdUsers.get(platformKey);
			boolean register = userId == null;
			if (register) {
				Account a = newAccount("third", "", "");
				a.platformId = req.optString("userPlatformId");
				userId = a.userId;
				thirdUsers.put(platformKey, userId);
			}
			reply = signIn(sessionId, accounts.get(userId), register ? "thirdHiddenRegister" : "thirdHiddenLogin");
			break;
		}
		case "bindUser": {
			Account a = accounts.get(sessions.getOrDefault(sessionId, ""));
			String name = req.getString("newUserName");
			if (a == null) {
				reply = error("1004", "not signed in");
			} else if (findByName(name) != null) {
				reply = error("1003", "user name taken");
			} else {
				a.userName = name;
				a.userPwd = req.getString("newUserPwd");
				a.bindTokenId = "B" + a.userId;
				reply = ok(new JSONObject().put("isNeedBindPhone", "0")
						.put("bindPhone", new JSONObject().put("isNeed", "0").put("bindTokenId", a.bindTokenId)));
			}
			break;
		}
		case "heartbeat":
			JSONObject message = new JSONObject().put("show", Integer.parseInt(settings.get("heartbeatShow")))
					.put("userId", req.optString("userId"));
			reply = ok(new JSONObject().put("messages", new JSONArray().put(message)));
			break;
		case "userRoleInfo":
			roles.add(req);
			reply = ok(new JSONObject().put("userId", req.optString("userId")).put("roleId", req.optString("roleId")));
			break;
		case "sdkUpgrade":
			if ("error".equals(settings.get("upgradeCode"))) {
				reply = error("1005", "upgrade check failed");
				break;
			}
			String version = settings.get("upgradeVersion");
			if (version.isEmpty()) {
				version = req.optString("gameVersion");
			}
			reply = ok(new JSONObject().put("code", settings.get("upgradeCode")).put("version", version)
					.put("url", base() + "/upgrade/" + version + ".apk").put("fileSize", "0").put("description", ""));
			break;
		default:
			return null;
		}
		return schemeU(reply);
	}

	private JSONObject init(JSONObject req) throws JSONException {
		String sessionId = "S" + randomString(24);
		sessions.put(sessionId, "");
		String base = base();
		JSONObject initInfo = new JSONObject()
				.put("ucenterEntryUrl", base + "/ucenter/entry")
				.put("ucenterCoreUrl", base + "/ucenter/core")
				.put("ucenterHeartbeatUrl", base + "/ucenter/heartbeat")
				.put("heartBeatInterval", settings.get("heartBeatInterval"))
				.put("bcenterUrl", base + "/billing")
				.put("statisUrl", base + "/statistics")
				.put("gscFrontUrl", base + "/gsc/front")
				.put("sdkPageUrl", base + "/sdkPage/")
				.put("sdkPageRouteInfos", "login|switchLogin|upgrade|bind|prompt|pcenterIndex|index|question|identityAuth|payUpgrade")
				.put("sdkLogSwitch", "1")
				.put("protocolSwitch", settings.getOrDefault("protocolSwitch", "0"))
				.put("advertismentSwitch", "0")
				.put("forceBindUIShowSwitch", "0")
				.put("sandBoxSwitch", "0")
				.put("forceTouristBindSwitch", "0");
		JSONObject data = new JSONObject()
				.put("sessionId", sessionId)
				.put("initInfo", initInfo)
				.put("limit", new JSONObject().put("isLimit", "0").put("limitDesc", ""))
				.put("notice", new JSONObject().put("switch", settings.getOrDefault("noticeSwitch", "0"))
						.put("content", settings.getOrDefault("noticeContent", "")))
				.put("activateCode", new JSONObject().put("switch", "0").put("openActivateWin", "0"))
				.put("security", new JSONObject().put("identityAuth", "0"));
		return ok(data);
	}

	private Account newAccount(String type, String userName, String userPwd) {
		Account a = new Account(String.valueOf(counter.incrementAndGet()), type, userName, userPwd);
		accounts.put(a.userId, a);
		return a;
	}

	private Account findByName(String userName) {
		for (Account a : accounts.values()) {
			if (!userName.isEmpty() && userName.equals(a.userName)) {
				return a;
			}
		}
		return null;
	}

	/** A login-type reply: the user object as data and again as userInfo; the session now belongs to the user. */
	private JSONObject signIn(String sessionId, Account a, String loginType) throws JSONException {
		if (!sessionId.isEmpty()) {
			sessions.put(sessionId, a.userId);
		}
		String nickName = a.userName.isEmpty() ? "player" + a.userId : a.userName;
		JSONObject user = new JSONObject()
				.put("userId", a.userId)
				.put("userName", a.userName)
				.put("palmId", "P" + a.userId)
				.put("nickName", nickName)
				.put("loginType", loginType)
				.put("phone", "")
				.put("email", "")
				.put("returnJson", new JSONObject().put("id", a.userId).put("name", nickName).put("palmId", "P" + a.userId))
				.put("originalUserType", a.type)
				.put("currentUserType", a.type)
				.put("bindPhone", new JSONObject().put("isNeed", "0").put("bindTokenId", a.bindTokenId))
				.put("limit", new JSONObject().put("isLimit", "0").put("limitDesc", ""))
				.put("identityAuth", new JSONObject().put("status", "0").put("idNum", "").put("realName", ""));
		if (!a.platformId.isEmpty()) {
			user.put("userPlatformId", a.platformId);
		}
		return ok(user).put("userInfo", new JSONObject(user.toString()));
	}

	/**
	 * Billing, by interfaceId: 0002 charge order (status 1, reset 26000 for a chargeCash over the setting
	 * chargeLimit, when set), 0008 gift exchange (reset 21185 for a blank gift code). Reply DES(json, the
	 * request's key).
	 */
	private String billing(Decoded in) throws JSONException {
		String interfaceId = in.json.getJSONObject("common").getString("interfaceId");
		JSONObject req = in.json.getJSONObject("options");
		JSONObject options;
		String limit = settings.getOrDefault("chargeLimit", "");
		if ("0002".equals(interfaceId) && !limit.isEmpty()
				&& Double.parseDouble(req.getString("chargeCash")) > Double.parseDouble(limit)) {
			return billingReply(in, 1, 26000, "a charge may be at most " + limit, new JSONObject());
		}
		if ("0008".equals(interfaceId) && req.getString("gamecode").trim().isEmpty()) {
			return billingReply(in, 1, 21185, "empty gift code", new JSONObject());
		}
		if ("0002".equals(interfaceId)) {
			String orderId = "O" + counter.incrementAndGet();
			String base = base();
			JSONObject channelData = new JSONObject()
					.put("360_notify_url", base + "/notify/360?orderId=" + orderId)
					.put("driver_url", base + "/gw/driver?orderId=" + orderId);
			options = new JSONObject()
					.put("orderId", orderId)
					.put("chargeType", Boolean.parseBoolean(settings.get("chargeTypeWeb")) ? "0" : "1")
					.put("channelData", channelData)
					.put("combinePrice", req.getString("chargeCash"))
					.put("currencyPrice", req.getString("chargeCash"));
			orders.put(orderId, new JSONObject(req.toString()).put("orderId", orderId));
		} else if ("0008".equals(interfaceId)) {
			options = new JSONObject().put("packageId", "PKG-" + req.getString("gamecode"));
		} else {
			return null;
		}
		return billingReply(in, 0, 21000, "ok", options);
	}

	private static String billingReply(Decoded in, int status, int reset, String desc, JSONObject options)
			throws JSONException {
		JSONObject common = new JSONObject().put("status", status).put("reset", reset).put("desc", desc);
		JSONObject reply = new JSONObject().put("common", common).put("options", options);
		return DK_CreateSecret.EncryptByDESFromStringKey(reply.toString(), in.key);
	}

	/** Order query (0003): payCode from the settings for a known order. Reply DES(json, the request's key). */
	private String orderQuery(Decoded in) throws JSONException {
		if (!"0003".equals(in.json.getJSONObject("common").getString("interfaceId"))) {
			return null;
		}
		String orderId = in.json.getJSONObject("options").getString("orderId");
		JSONObject order = orders.get(orderId);
		JSONObject common;
		JSONObject options = new JSONObject().put("orderId", orderId);
		if (order == null) {
			common = new JSONObject().put("status", 1).put("reset", 20003).put("desc", "no such order");
			options.put("payCode", 0);
		} else {
			common = new JSONObject().put("status", 0).put("reset", 21000).put("desc", "ok");
			options.put("payCode", Integer.parseInt(settings.get("payCode")));
			order.put("payCode", options.getInt("payCode"));
		}
		JSONObject reply = new JSONObject().put("common", common).put("options", options);
		return DK_CreateSecret.EncryptByDESFromStringKey(reply.toString(), in.key);
	}

	/** WeChat H5 deep link for an order, from the page's reply the client forwards (plain JSON in, Scheme U out). */
	private String deepLink(JSONObject req) throws JSONException {
		String orderId = req.getString("orderId");
		String deepLink = "weixin://wap/pay?orderId=" + orderId + "&param=" + req.optString("param");
		JSONObject order = orders.get(orderId);
		if (order != null) {
			order.put("deepLink", deepLink);
		}
		return schemeU(new JSONObject().put("deepLink", deepLink));
	}
}
