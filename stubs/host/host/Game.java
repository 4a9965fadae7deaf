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

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.logo.Brasaria_LogoScreen_Activity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game on the Robolectric device, as a phone runs it: the server stand-in up, the device ready, the
 * launcher activity started and followed to the game activity, started services and activities run, the
 * main looper turning with the clock. Used by the host (GameSession) and by the tests.
 */
public final class Game {
	private static PublisherServer server;

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/** What came back since the last {@link #events()} call, one line each. */
	private final List<String> events = new ArrayList<>();
	private int toasts;
	private int dialogs;
	private int notifications;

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
		Game game = new Game();
		game.toasts = ShadowToast.shownToastCount();
		game.dialogs = ShadowDialog.getShownDialogs().size();
		game.activities.add(Robolectric.buildActivity(Brasaria_LogoScreen_Activity.class).setup());
		game.settle(2500);
		return game;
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
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			events.add("activity started: " + intent);
			Class<? extends Activity> cls = appClass(intent, Activity.class);
			if (cls != null) {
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
		for (; notifications < all.size(); notifications++) {
			Notification n = all.get(notifications);
			events.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return events.size() > before;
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
