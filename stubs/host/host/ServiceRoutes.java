package host;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher server stand-in's routes for customer service: the reply status (interfaceId 1002,
 * posted to cfg initGscUrl; myStatus is the setting serviceReply, "0" when unset, for the user signed in
 * on the request's session) and image uploads (multipart to a path ending in /upload).
 */
class ServiceRoutes implements PublisherServer.Routes {
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private final AtomicInteger uploads = new AtomicInteger();

	@Override
	public String route(PublisherServer server, PublisherServer.Request request) throws JSONException {
		if (request.json != null && "1002".equals(request.json.optString("interfaceId"))) {
			String userId = server.getSessions().getOrDefault(request.headers.getOrDefault("sessionId", ""), "");
			if (userId.isEmpty()) {
				return server.schemeU(new JSONObject().put("status", "1").put("desc", "not signed in"));
			}
			return server.schemeU(new JSONObject().put("status", "0").put("userId", userId)
					.put("myStatus", server.getSettings().getOrDefault("serviceReply", "0")));
		}
		String type = request.headers.getOrDefault("Content-Type", "");
		if (request.path.endsWith("/upload") && type.startsWith("multipart/form-data")) {
			Matcher m = FILENAME.matcher(request.body);
			String name = m.find() ? m.group(1) : "image";
			return new JSONObject().put("status", "0")
					.put("url", server.base() + "/gsc/images/" + uploads.incrementAndGet() + "/" + name).toString();
		}
		return null;
	}
}
