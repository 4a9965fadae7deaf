// Stand-in for the publisher's server (part of PublisherServer): statistics, crash and ANR uploads.
package host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher server stand-in's routes for statistics, crash and ANR reports, debug logs:
 * <ul>
 * <li>/statistics: the plain-JSON statistics and crash-log posts ({device, account, role, specAttr, logs, ...}),
 * answered with the server's log policy from the settings: statisticsPagesize ("20"), statisticsPeriod
 * (seconds, "300"), statisticsType ("0"), statisticsValidLogs (a JSON array, "[]" = every id),
 * statisticsLogConfigs (a JSON array of {logId, logKey, periodicity}, "[]"); url "" (no move) and the
 * request's version. statisticsDown "true" answers with an error the client does not accept.</li>
 * <li>/logmonitor/sdk/upload/crash, /noresponse, /bcrash: the multipart crash uploads (a jsonStr part, an
 * uploadFile part), answered 200.</li>
 * <li>/logmonitor/sdk/stat/ac: the debug logs (form fields), answered code 200 when the id is the CRC32 of
 * logStr and the shared tag, else 400.</li>
 * </ul>
 * What the server got is read back from its requests with the static getters.
 */
public class StatisticsRoutes implements PublisherServer.Routes {
	static final String STATISTICS = "/statistics";
	static final String UPLOAD = "/logmonitor/sdk/upload/";
	static final String DEBUG_LOGS = "/logmonitor/sdk/stat/ac";
	private static final String CRC32_TAG = "IT is a good day to play.";

	@Override
	public String route(PublisherServer server, PublisherServer.Request request) throws JSONException {
		Map<String, String> settings = server.getSettings();
		if (request.path.equals(STATISTICS)) {
			if (request.json == null) {
				throw new JSONException("not a statistics packet");
			}
			request.json.getJSONArray("logs");
			if ("true".equals(settings.get("statisticsDown"))) {
				return new JSONObject().put("code", 503).put("message", "statistics refused").toString();
			}
			return new JSONObject()
					.put("pagesize", Integer.parseInt(settings.getOrDefault("statisticsPagesize", "20")))
					.put("period", settings.getOrDefault("statisticsPeriod", "300"))
					.put("type", settings.getOrDefault("statisticsType", "0"))
					.put("url", "")
					.put("version", request.json.optString("version", "1.0"))
					.put("validLogs", new JSONArray(settings.getOrDefault("statisticsValidLogs", "[]")))
					.put("logConfigs", new JSONArray(settings.getOrDefault("statisticsLogConfigs", "[]")))
					.toString();
		}
		if (request.path.startsWith(UPLOAD)) {
			JSONObject upload = upload(request);
			return new JSONObject().put("code", 200).put("filename", upload.getString("filename")).toString();
		}
		if (request.path.equals(DEBUG_LOGS)) {
			Map<String, String> form = form(request.body);
			CRC32 crc = new CRC32();
			crc.update((form.get("logStr") + CRC32_TAG).getBytes(StandardCharsets.UTF_8));
			boolean valid = String.valueOf(crc.getValue()).equals(form.get("id"));
			return new JSONObject().put("code", valid ? 200 : 400).put("logid", form.get("logid")).toString();
		}
		return null;
	}

	/** Every statistics packet (statistics logs and crash logs) posted to /statistics, in order. */
	public static List<JSONObject> packets(PublisherServer server) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (PublisherServer.Request r : server.getRequests()) {
			if (r.path.equals(STATISTICS) && r.json != null && r.json.has("logs")) {
				out.add(r.json);
			}
		}
		return out;
	}

	/**
	 * Every crash upload, in order: {path, jsonStr (the packet), filename, file (the zip's bytes as the
	 * server read them; its entry names are plain text)}.
	 */
	public static List<JSONObject> uploads(PublisherServer server) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (PublisherServer.Request r : server.getRequests()) {
			if (r.path.startsWith(UPLOAD)) {
				out.add(upload(r));
			}
		}
		return out;
	}

	/** Every debug log posted, in order: its form fields, logStr decoded. */
	public static List<Map<String, String>> debugLogs(PublisherServer server) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (PublisherServer.Request r : server.getRequests()) {
			if (r.path.equals(DEBUG_LOGS)) {
				out.add(form(r.body));
			}
		}
		return out;
	}

	/** The parts of a multipart body (boundary from the Content-Type header). */
	private static JSONObject upload(PublisherServer.Request request) throws JSONException {
		String type = request.headers.getOrDefault("Content-Type", "");
		int b = type.indexOf("boundary=");
		if (b < 0) {
			throw new JSONException("not multipart: " + type);
		}
		String boundary = "--" + type.substring(b + "boundary=".length()).trim();
		JSONObject upload = new JSONObject().put("path", request.path);
		for (String part : request.body.split(boundary)) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			if (head.contains("name=\"jsonStr\"")) {
				upload.put("jsonStr", new JSONObject(content));
			} else if (head.contains("name=\"uploadFile\"")) {
				int f = head.indexOf("filename=\"") + "filename=\"".length();
				upload.put("filename", head.substring(f, head.indexOf('"', f)));
				upload.put("file", content);
			}
		}
		upload.getJSONObject("jsonStr");
		upload.getString("filename");
		return upload;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (String pair : body.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return out;
	}
}
