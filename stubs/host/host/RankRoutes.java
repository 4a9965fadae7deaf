// Stand-in for the publisher's server (part of PublisherServer): rank list, activity notice and friends.
package host;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * The publisher server stand-in's routes for rank list, activity notice and friends, by interfaceId:
 * <ul>
 * <li>1000 campaign query, 1003 score upload, 1001 notice (cfg initGscUrl, "jsonStr=" + Scheme U). A campaign
 * runs unless the setting rankActivity is "0"; a score needs the reqsign of its fields and a new reqkey,
 * and one for the campaign list (type "1") a running campaign. The notice's latestTime is the setting noticeTime, else the
 * time the server started.</li>
 * <li>3001-3010 and 0037 friends (the ucenter URL, Scheme B; reply DES(json, the request's key)): users are
 * the palmIds of the server's accounts ("P" + userId); it keeps friend requests, their answers, friendships,
 * best game scores by category and nick names (0037: of the account whose bindTokenId is the tokenId, else
 * of the one signed in on the request's session).</li>
 * </ul>
 */
class RankRoutes implements PublisherServer.Routes {
	private final long started = System.currentTimeMillis();
	private final AtomicInteger counter = new AtomicInteger();
	/** The score uploads (1003) as received. */
	private final List<JSONObject> scores = new CopyOnWriteArrayList<JSONObject>();
	/** Friend requests not answered yet: messageId, palmId (who asks), friendPalmId (who is asked). */
	private final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
	/** Answers to friend requests: messageId, palmId (who asked), friendPalmId (who answered), result. */
	private final List<JSONObject> callResults = new CopyOnWriteArrayList<JSONObject>();
	/** palmId -> the palmIds of its friends. */
	private final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();
	/** categoryId -> palmId -> best score. */
	private final Map<String, Map<String, Integer>> gameScores = new ConcurrentHashMap<String, Map<String, Integer>>();
	/** palmId -> nick name. */
	private final Map<String, String> nickNames = new ConcurrentHashMap<String, String>();

	@Override
	public String route(PublisherServer server, PublisherServer.Request request) throws JSONException {
		if (request.json == null) {
			return null;
		}
		String interfaceId = request.json.optString("interfaceId");
		switch (interfaceId) {
		case "1000":
			return server.schemeU(campaign(server, request.json));
		case "1003":
			return server.schemeU(score(server, request.json));
		case "1001":
			return server.schemeU(notice(server, request.json));
		case "0037":
		case "3001": case "3002": case "3003": case "3004": case "3005":
		case "3006": case "3007": case "3008": case "3009": case "3010":
			if (request.key == null) {
				return null;
			}
			return DK_CreateSecret.EncryptByDESFromStringKey(friends(server, request, interfaceId).toString(), request.key);
		default:
			return null;
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "0").put("reset", "1000").put("desc", "ok");
	}

	private static JSONObject error(String reset, String desc) throws JSONException {
		return new JSONObject().put("status", "1").put("reset", reset).put("desc", desc);
	}

	private static boolean running(PublisherServer server) {
		return !"0".equals(server.getSettings().get("rankActivity"));
	}

	/** 1000: the running campaign of the request's service, or actFlag "0". */
	private JSONObject campaign(PublisherServer server, JSONObject req) throws JSONException {
		if (!running(server)) {
			return ok().put("actFlag", "0");
		}
		String actId = "A" + req.optString("serviceId") + req.optString("channelId");
		String page = server.base() + "/gsc/ranklist/" + actId;
		JSONObject activityInfo = new JSONObject().put("actId", actId)
				.put("actName", "rank list of " + req.optString("serviceId"))
				.put("url1", page + "/rank?tokenId=" + req.optString("tokenId"))
				.put("url2", page + "/activity?tokenId=" + req.optString("tokenId"));
		return ok().put("actFlag", "1").put("activityInfo", activityInfo);
	}

	/**
	 * 1003: a score whose reqsign is the MD5 of its fields, with a reqkey not used before; the campaign list
	 * (type "1") needs a campaign.
	 */
	private JSONObject score(PublisherServer server, JSONObject req) throws JSONException {
		String sign = md5(req.optString("reqkey") + req.optString("serviceId") + req.optString("channelId")
				+ req.optString("localeId") + req.optString("platformId") + req.optString("deviceMac")
				+ req.optString("deviceUniqueId") + req.optString("score") + req.optString("type")
				+ req.optString("tokenId"));
		if (!sign.equals(req.optString("reqsign"))) {
			return error("1003", "bad reqsign");
		}
		for (JSONObject done : scores) {
			if (done.optString("reqkey").equals(req.optString("reqkey"))) {
				return error("1005", "reqkey used");
			}
		}
		if ("1".equals(req.optString("type")) && !running(server)) {
			return error("1004", "no campaign running");
		}
		scores.add(req);
		return ok().put("score", req.optString("score"));
	}

	/** 1001: the notice page of the request's service and when it last changed. */
	private JSONObject notice(PublisherServer server, JSONObject req) throws JSONException {
		JSONObject notice = new JSONObject()
				.put("noticeUrl", server.base() + "/gsc/notice/" + req.optString("serviceId"))
				.put("latestTime", server.getSettings().getOrDefault("noticeTime", String.valueOf(started)));
		return ok().put("notice", notice);
	}

	private JSONObject friends(PublisherServer server, PublisherServer.Request request, String interfaceId)
			throws JSONException {
		JSONObject req = request.json;
		String palmId = req.optString("palmId");
		Set<String> users = users(server);
		if (!"3010".equals(interfaceId) && !"0037".equals(interfaceId) && !users.contains(palmId)) {
			return error("1001", "unknown palmId " + palmId);
		}
		switch (interfaceId) {
		case "3001": {
			JSONArray found = new JSONArray();
			if (users.contains(req.optString("searchPalmId"))) {
				found.put(user(req.optString("searchPalmId")));
			}
			return ok().put("users", found);
		}
		case "3003": {
			String friend = req.optString("friendPalmId");
			if (!users.contains(friend) || friend.equals(palmId)) {
				return error("1002", "unknown friendPalmId " + friend);
			}
			JSONObject message = user(palmId).put("messageId", "M" + counter.incrementAndGet())
					.put("friendPalmId", friend);
			messages.add(message);
			return ok().put("messageId", message.getString("messageId"));
		}
		case "3004": {
			JSONArray mine = new JSONArray();
			for (JSONObject m : messages) {
				if (palmId.equals(m.getString("friendPalmId"))) {
					mine.put(m);
				}
			}
			return ok().put("messages", mine);
		}
		case "3005": {
			JSONObject message = null;
			for (JSONObject m : messages) {
				if (m.getString("messageId").equals(req.optString("messageId"))
						&& palmId.equals(m.getString("friendPalmId"))) {
					message = m;
				}
			}
			if (message == null) {
				return error("1004", "no such request " + req.optString("messageId"));
			}
			messages.remove(message);
			String asker = message.getString("palmId");
			if ("1".equals(req.optString("result"))) {
				friendsOf(asker).add(palmId);
				friendsOf(palmId).add(asker);
			}
			callResults.add(user(palmId).put("messageId", message.getString("messageId")).put("askerPalmId", asker)
					.put("result", req.optString("result")));
			return ok().put("messageId", message.getString("messageId"));
		}
		case "3006": {
			JSONArray mine = new JSONArray();
			for (JSONObject r : callResults) {
				if (palmId.equals(r.getString("askerPalmId"))) {
					mine.put(r);
				}
			}
			return ok().put("callResults", mine);
		}
		case "3009": {
			JSONArray recommended = new JSONArray();
			for (String u : users) {
				if (!u.equals(palmId) && !friendsOf(palmId).contains(u)) {
					recommended.put(user(u));
				}
			}
			return ok().put("users", recommended);
		}
		case "3002": {
			int score = Integer.parseInt(req.getString("score"));
			Map<String, Integer> list = gameScores.computeIfAbsent(req.getString("categoryId"),
					k -> new ConcurrentHashMap<String, Integer>());
			list.merge(palmId, score, Math::max);
			return ok().put("palmId", palmId).put("categoryId", req.getString("categoryId"))
					.put("score", String.valueOf(list.get(palmId)));
		}
		case "3007": {
			Set<String> circle = new TreeSet<String>(friendsOf(palmId));
			circle.add(palmId);
			JSONArray ranked = new JSONArray();
			for (Map<String, Integer> list : gameScores.values()) {
				for (JSONObject entry : ranking(list)) {
					if (circle.contains(entry.getString("palmId"))) {
						ranked.put(entry);
					}
				}
			}
			return ok().put("friends", ranked);
		}
		case "3008":
			return ok().put("users", new JSONArray(ranking(gameScores.getOrDefault(req.optString("rankListId"),
					Map.of()))));
		case "3010": {
			List<JSONObject> top = ranking(gameScores.getOrDefault(req.optString("rankListId"), Map.of()));
			return ok().put("users", new JSONArray(top.subList(0, Math.min(3, top.size()))));
		}
		case "0037": {
			String who = tokenOwner(server, req.optString("tokenId"));
			if (who == null) {
				who = "P" + server.getSessions().getOrDefault(request.headers.getOrDefault("sessionId", ""), "");
			}
			String nickName = req.optString("nickName").trim();
			if (!users.contains(who) || nickName.isEmpty()) {
				return error("1005", nickName.isEmpty() ? "empty nickName" : "unknown user");
			}
			nickNames.put(who, nickName);
			return ok().put("palmId", who).put("nickName", nickName);
		}
		default:
			return error("1000", "unknown interfaceId " + interfaceId);
		}
	}

	/** The palmIds of the server's accounts. */
	private static Set<String> users(PublisherServer server) {
		Set<String> out = new TreeSet<String>();
		for (String userId : server.getAccounts().keySet()) {
			out.add("P" + userId);
		}
		return out;
	}

	private JSONObject user(String palmId) throws JSONException {
		return new JSONObject().put("palmId", palmId).put("nickName", nickNames.getOrDefault(palmId, palmId));
	}

	private Set<String> friendsOf(String palmId) {
		return friends.computeIfAbsent(palmId, k -> ConcurrentHashMap.newKeySet());
	}

	/** The entries of a list, best score first, with their rank. */
	private List<JSONObject> ranking(Map<String, Integer> list) throws JSONException {
		List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(list.entrySet());
		sorted.sort((a, b) -> b.getValue() - a.getValue());
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> e : sorted) {
			out.add(user(e.getKey()).put("score", String.valueOf(e.getValue())).put("rank", out.size() + 1));
		}
		return out;
	}

	/** The palmId of the account whose bind token this is, or null (then the one signed in on the session). */
	private static String tokenOwner(PublisherServer server, String tokenId) {
		for (PublisherServer.Account a : server.getAccounts().values()) {
			if (!tokenId.isEmpty() && tokenId.equals(a.bindTokenId)) {
				return "P" + a.userId;
			}
		}
		return null;
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
