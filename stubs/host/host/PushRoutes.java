package host;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * The publisher server stand-in's routes for push pull: service palm.platform.push.androidPollData
 * (Scheme U, raw body), answered with the messages and interval a run gives the server in its settings:
 * pushMessages (a JSON array of messages, "[]" when unset), pushInterval (seconds; left out when unset),
 * pushKey (the key the reply's key is wrapped with; unset is the SDK's KKEY, another one makes a reply the
 * device can't open).
 */
class PushRoutes implements PublisherServer.Routes {
	static final String SERVICE = "palm.platform.push.androidPollData";

	@Override
	public String route(PublisherServer server, PublisherServer.Request request) throws JSONException {
		if (request.json == null || !SERVICE.equals(request.json.optString("service"))) {
			return null;
		}
		Map<String, String> settings = server.getSettings();
		JSONObject data = new JSONObject().put("messages", new JSONArray(settings.getOrDefault("pushMessages", "[]")));
		if (settings.containsKey("pushInterval")) {
			data.put("pushInterval", settings.get("pushInterval"));
		}
		JSONObject reply = new JSONObject().put("status", "1").put("errorCode", "0").put("errorDesc", "ok")
				.put("data", data);
		String kkey = settings.getOrDefault("pushKey", PublisherServer.KKEY);
		if (kkey.equals(PublisherServer.KKEY)) {
			return server.schemeU(reply);
		}
		// the request's own key, wrapped with the other kkey
		return DK_CreateSecret.EncryptByDESFromStringKey(reply.toString(), request.key)
				+ DK_CreateSecret.EncryptByDESFromStringKey(request.key, kkey);
	}
}
