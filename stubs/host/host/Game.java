// Stand-in for the phone and its launcher (with Device): runs the game on the Robolectric device.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritix.sydh.zq.MainActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.utils.jsbridge.BridgeWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game on the Robolectric device, as a phone runs it: the server stand-in up, the device ready, the
 * launcher activity started and followed to the game activity, started services and activities run, the
 * main looper turning with the clock. Used by the host (GameSession) and by the tests.
 */
public final class Game {
	private static PublisherServer server;
	/** The JVM's default exception handler before the game replaced it with its crash handler. */
	private static Thread.UncaughtExceptionHandler jvmHandler;
	private static boolean handlerKept;

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/** What came back since the last {@link #events()} call, one line each. */
	private final List<String> events = new ArrayList<>();
	private int toasts;
	private int dialogs;
	private final List<Notification> notifications = new ArrayList<>();
	private final List<Activity> finishing = new ArrayList<>();
	/** The last URL each web page loaded, as seen. */
	private final Map<BridgeWebView, String> pageUrls = new IdentityHashMap<>();
	private int pageCalls;

	/** The server stand-in, started once for the JVM on the port brasaria.cfg names. */
	public static synchronized PublisherServer server() throws Exception {
		if (server == null) {
			try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("brasaria.cfg")) {
				server = new PublisherServer(PublisherServer.portFromCfg(in));
			}
			server.start();
		}
		return server;
	}

	/** Starts the game the way the launcher does and runs it until it is quiet. */
	public static Game launch() throws Exception {
		server();
		Device.ready();
		// what the stand-ins recorded belongs to an earlier run
		UnityPlayer.Messages.clear();
		Matrix.Calls.clear();
		Matrix.Intents.clear();
		Matrix.StatEvents.clear();
		Game game = new Game();
		game.toasts = ShadowToast.shownToastCount();
		game.dialogs = ShadowDialog.getShownDialogs().size();
		game.activities.add(Robolectric.buildActivity(Brasaria_LogoScreen_Activity.class).setup());
		game.settle(2500);
		return game;
	}

	/** Called as the application starts: keeps the JVM's exception handler of before the first start. */
	public static synchronized void keepExceptionHandler() {
		if (!handlerKept) {
			handlerKept = true;
			jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
	}

	/** Gives the JVM its default exception handler back (the game's crash handler replaced it). */
	public void close() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/** The game activity, once the logo screen has started it. */
	public MainActivity main() {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() instanceof MainActivity) {
				return (MainActivity) c.get();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public ActivityController<MainActivity> mainController() {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() instanceof MainActivity) {
				return (ActivityController<MainActivity>) c;
			}
		}
		return null;
	}

	/**
	 * Turns the main looper, with the clock, for at least {@code ms} and then until nothing happened for
	 * half a second (background requests take real time); runs what was started meanwhile.
	 */
	public void settle(long ms) {
		long start = System.currentTimeMillis();
		long quietSince = start;
		while (true) {
			long now = System.currentTimeMillis();
			if (step()) {
				quietSince = now;
			}
			if (now - start >= ms && now - quietSince >= 500) {
				return;
			}
			// Gives up 30 s past ms even while the device is still busy, where a phone would keep
			// running.
			if (now - start > ms + 30000) {
				return;
			}
		}
	}

	/** One turn: 20 ms of the main looper and the clock; true when something happened. */
	public boolean step() {
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return collect() || busy;
	}

	/** What came back since the last call: toasts, dialogs, activities and services started, notifications. */
	public List<String> events() {
		List<String> out = new ArrayList<>(events);
		events.clear();
		return out;
	}

	private boolean collect() {
		int before = events.size();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			events.add("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			Dialog d = shown.get(dialogs);
			events.add("dialog: " + d.getClass().getName() + texts(d.getWindow().getDecorView()));
		}
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().isFinishing() && !finishing.contains(c.get())) {
				finishing.add(c.get());
				events.add("activity finishing: " + c.get().getClass().getName());
			}
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			events.add("activity started: " + intent);
			// An intent without a component starts nothing here, unlike Android, which resolves an
			// implicit intent to a matching activity.
			Class<? extends Activity> cls = appClass(intent, Activity.class);
			ActivityController<? extends Activity> running = running(cls);
			if (running != null) {
				// a single-task activity that runs already gets the intent
				running.newIntent(intent);
			} else if (cls != null) {
				activities.add(Robolectric.buildActivity(cls, intent).setup());
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			events.add("service started: " + intent);
			Class<? extends Service> cls = appClass(intent, Service.class);
			if (cls != null) {
				services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
			}
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		for (Notification n : all) {
			if (!notifications.contains(n)) {
				notifications.add(n);
				events.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		for (BridgeWebView page : pages()) {
			String url = shadowOf(page).getLastLoadedUrl();
			if (url == null || url.equals(pageUrls.put(page, url))) {
				continue;
			}
			if (url.startsWith(FROM_NATIVE)) {
				events.add("page got: " + url.substring(FROM_NATIVE.length(), url.length() - 3)
						.replace("%25", "%").replace("\\'", "'").replace("\\\\", "\\"));
			} else if (!url.startsWith("javascript:")) {
				// the browser's part: the page loads
				events.add("page loaded: " + url);
				// The page counts as loaded at once, with both callbacks back to back and nothing
				// fetched, unlike a WebView, which loads the URL first.
				shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
				shadowOf(page).getWebViewClient().onPageFinished(page, url);
			}
		}
		return events.size() > before;
	}

	private static final String FROM_NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";

	/**
	 * Plays the open page's part: it calls the SDK's handler with data through the bridge's round trip
	 * (the page signals its queue, the SDK fetches it). Returns the callbackId the answer will carry.
	 */
	public String toPage(String handler, String data) throws JSONException {
		String callbackId = "page_cb_" + (++pageCalls);
		send(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId));
		return callbackId;
	}

	/** Plays the open page's answer to an SDK call (its callbackId). */
	public void answerPage(String callbackId, String data) throws JSONException {
		send(new JSONObject().put("responseId", callbackId).put("responseData", data));
	}

	private void send(JSONObject message) {
		BridgeWebView page = page();
		String queue = URLEncoder.encode("[" + message + "]", StandardCharsets.UTF_8);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "brasariabridge://queue/");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "brasariabridge://return/_fetchQueue/" + queue);
	}

	/** The page on top: the newest showing dialog's web page, else the newest activity's. */
	public BridgeWebView page() {
		List<BridgeWebView> all = pages();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private List<BridgeWebView> pages() {
		List<BridgeWebView> out = new ArrayList<>();
		for (ActivityController<? extends Activity> c : activities) {
			if (!c.get().isFinishing()) {
				find(c.get().getWindow().getDecorView(), out);
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				find(d.getWindow().getDecorView(), out);
			}
		}
		return out;
	}

	private static void find(View v, List<BridgeWebView> out) {
		if (v instanceof BridgeWebView) {
			out.add((BridgeWebView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private ActivityController<? extends Activity> running(Class<? extends Activity> cls) {
		for (ActivityController<? extends Activity> c : activities) {
			// Only MainActivity reuses a running instance; any other class gets a new one on each
			// start, whatever launch mode the manifest gives it.
			if (c.get().getClass() == cls && cls == MainActivity.class && !c.get().isFinishing()) {
				return c;
			}
		}
		return null;
	}

	private static <T> Class<? extends T> appClass(Intent intent, Class<T> type) {
		if (intent.getComponent() == null) {
			return null;
		}
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
		} catch (ClassNotFoundException | ClassCastException e) {
			return null;
		}
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
