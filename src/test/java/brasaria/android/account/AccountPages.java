package brasaria.android.account;

import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.secret.DK_CreateSecret;
import host.Game;
import host.PublisherServer;

/**
 * For the tests of the account screens: the game started with the SDK loaded without a channel object
 * (so sign-in takes the SDK's own web pages), and the open web page's part played through the bridge.
 */
public final class AccountPages {
	public final Game game;
	/** Everything that came back since the launch. */
	public final List<String> events = new ArrayList<>();

	private AccountPages(Game game) {
		this.game = game;
	}

	/**
	 * Copies the events from the launch, so loaded() also sees pages that opened during startup.
	 * Clearing mCharging_Base makes sign-in use the web pages. Clearing Unity's messages means
	 * unity() only sees what the test caused.
	 */
	public static AccountPages launch() throws Exception {
		AccountPages pages = new AccountPages(Game.launch());
		pages.events.addAll(pages.game.events());
		ReflectionHelpers.setStaticField(Brasaria_Channels_Manage.class, "mCharging_Base", null);
		UnityPlayer.Messages.clear();
		return pages;
	}

	/** Ends the game activity as the system does (the SDK resets its float and stops its heartbeat). */
	public void close() {
		game.mainController().pause().stop().destroy();
		game.close();
	}

	/**
	 * Returns only this settle's events, and also adds them to events.
	 */
	public List<String> settle(long ms) {
		game.settle(ms);
		List<String> out = game.events();
		events.addAll(out);
		return out;
	}

	/** The open page calls an SDK handler; returns the handler's answer, or null when none came. */
	public String page(String handler, String data) throws Exception {
		String callbackId = game.toPage(handler, data);
		for (String e : settle(300)) {
			if (e.startsWith("page got: ")) {
				JSONObject m = new JSONObject(e.substring("page got: ".length()));
				if (callbackId.equals(m.optString("responseId"))) {
					return m.getString("responseData");
				}
			}
		}
		return null;
	}

	public boolean loaded(String route) throws Exception {
		// Matches the exact page URL, so a route with a query string or a different base does not
		// count.
		return events.contains("page loaded: " + Game.server().base() + "/sdkPage/" + route);
	}

	/** The last request of this user-centre service on the game's session, or null. */
	public static JSONObject lastRequest(String service) throws Exception {
		JSONObject found = null;
		for (PublisherServer.Request r : Game.server().getRequests()) {
			if (r.json != null && ("palm.platform.ucenter." + service).equals(r.json.optString("service"))
					&& r.json.optString("sessionId").equals(Brasaria_Entry_Model.getInstance().netInitData.getSessionId())) {
				found = r.json;
			}
		}
		return found;
	}

	/** The last message the game's Unity side got. */
	public JSONObject unity() throws Exception {
		// Throws if Unity got no message.
		return new JSONObject(UnityPlayer.Messages.get(UnityPlayer.Messages.size() - 1).message);
	}

	/** What the page sends the user centre itself: Scheme U to ucenterEntryUrl; returns the reply. */
	public static JSONObject ucenter(JSONObject request) throws Exception {
		// The body is the request sealed with the page's key, followed by that key sealed with
		// KKEY. The reply has the same layout, with the sealed key taken as the last 16
		// characters.
		String key = "pagekey1";
		String body = DK_CreateSecret.EncryptByDESFromStringKey(request.toString(), key)
				+ DK_CreateSecret.EncryptByDESFromStringKey(key, PublisherServer.KKEY);
		URL url = new URL(Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int cut = reply.length() - 16;
		String k = DK_CreateSecret.DecryptByDESFromStringKey(reply.substring(cut), PublisherServer.KKEY);
		return new JSONObject(DK_CreateSecret.DecryptByDESFromStringKey(reply.substring(0, cut), k));
	}

	/** The register page's part: a new user at the server; returns the reply's data. */
	public static JSONObject register(String password) throws Exception {
		// nanoTime gives each call a fresh user name on the shared server.
		return ucenter(new JSONObject().put("service", "palm.platform.ucenter.userNameRegister")
				.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId())
				.put("userName", "u" + System.nanoTime()).put("userPwd", password)).getJSONObject("data");
	}

	/**
	 * The login page's part: registers a new user at the server and hands it to invokeSdkLoginFinished
	 * the way the page does (with its password). Returns that user.
	 */
	public JSONObject webLogin(String password) throws Exception {
		JSONObject data = register(password);
		JSONObject user = new JSONObject().put("password", password);
		// Copies only the fields the login page passes on, next to the password.
		for (String k : new String[] {"userId", "userName", "palmId", "nickName", "loginType", "originalUserType", "currentUserType"}) {
			user.put(k, data.getString(k));
		}
		// The login page has to be open before it can report invokeSdkLoginFinished.
		game.main().login();
		settle(300);
		page("invokeSdkLoginFinished", user.toString());
		return user;
	}
}
