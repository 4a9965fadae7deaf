// Stand-in for Unity's scripts: the start command's session, which calls what they call.
package host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritix.sydh.zq.MainActivity;
import com.dalritix.sydh.zq.PayManager;
import com.dalritix.sydh.zq.UMengSDK;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.friends.Brasaria_Friends;
import brasaria.android.opservice.Brasaria_OpService_Activity;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire's includes don't match *Session): the host that plays Unity's part. It launches the
 * game ({@link Game}), then reads one command a line from standard input and calls what Unity's scripts
 * call, keeping the main looper turning meanwhile and printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSession {
	private static final String HELP = String.join("\n",
			"commands (arguments split on spaces, \"a b\" is one; null is null; an argument starting with { or [ takes the rest of the line):",
			"  login | logout | ExitGame <true|false> | registerAccount <uid> | initUmengSDK",
			"  pay <payData> | gameCenter <data>          BaseActivity hooks of MainActivity",
			"  RoleRegister|RoleLogin <serverName> <serverId> <roleName> <roleId> <lv> <vipLv>",
			"  SaveDataToPhone <text> <file> | GetDataFromPhone <file>",
			"  Pay <propId> <cash> <currencyType> <propName> <count> <desc> <gameOrderId> <gameUrl> <roleLv> <vipLv>",
			"                                             PayManager.Pay",
			"  umeng <initUmengSDKParam|Login|Logout> [args]   UMengSDK",
			"  entry <method> [args]                      a public Brasaria_Entry call, e.g. entry Brasaria_SwitchAccount,",
			"                                             entry getServiceId, entry SetLogs true (a Bundle is k=v&k2=v2)",
			"  life <pause|resume|stop|start|restart|destroy|config|newintent|result <req> <code>>",
			"  page <handler> <data>                      the open web page calls an SDK handler",
			"  page-u <handler> <json>                    the same with the data sealed as the page seals it (Scheme U)",
			"  page-answer <callbackId> <data>            the open web page answers an SDK call",
			"  pick <file>                                the user picks that image in the image picker",
			"  grant <permission>                         the user grants a permission (e.g. android.permission.READ_EXTERNAL_STORAGE)",
			"  friends <method> [args]                    a Brasaria_Friends call (after login)",
			"  call <class> <method> [args]               another SDK call: a static method of the class (full name),",
			"                                             or a method of its getInstance()",
			"  (a callback parameter takes no word: a listener that prints each call is passed;",
			"   a HashMap parameter takes a JSON object)",
			"  own-account                                the SDK runs without its 360 channel (its own account screens)",
			"  sign-in-cancel <true|false>                the 360 sign-in answers cancel",
			"  back                                       the user presses back",
			"  float-tap                                  the user taps the float window",
			"  click <text|id name>                       the user taps that button of the dialog on top",
			"  wifi <on|off>                              the device's Wi-Fi",
			"  alarm                                      the device fires the next alarm",
			"  tap <title>                                the user taps the notification with that title",
			"  server <setting> <value>                   a setting of the server stand-in",
			"  server-log [n]                             the last n requests the server stand-in got (default 5)",
			"  crash <message>                            a game thread dies of an uncaught exception",
			"  block <ms>                                 the main thread is blocked for ms (an ANR)",
			"  native-crash <name>                        the device's native catcher leaves <name>.dmp/.tmp; the SDK checks",
			"  wait <ms>                                  let the device run for ms",
			"  help | quit");

	private Game game;

	@Test
	public void run() throws Exception {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception ignored) {
				// end of input
			}
			lines.add("\u0000eof");
		}, "stdin");
		reader.setDaemon(true);
		reader.start();

		game = Game.launch();
		print();
		System.out.println("READY " + game.main().getPackageName() + " (type help)");
		while (true) {
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			if (line == null) {
				game.step();
				print();
				continue;
			}
			if (line.equals("\u0000eof") || line.trim().equals("quit")) {
				break;
			}
			System.out.println("> " + line);
			try {
				command(line.trim());
			} catch (Throwable e) {
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
			game.settle(300);
			print();
		}
		System.out.println("BYE");
	}

	private void print() throws Exception {
		for (String e : game.events()) {
			System.out.println("  " + e);
			if (e.startsWith("page loaded: ")) {
				// the loaded page tells the SDK so itself
				game.toPage("invokeSdkPageLoadNotify", "{\"status\":\"true\",\"errorType\":\"\",\"errorInfo\":\"\"}");
			}
		}
	}

	private void command(String line) throws Exception {
		if (line.isEmpty()) {
			return;
		}
		List<String> words = split(line);
		String cmd = words.remove(0);
		MainActivity main = game.main();
		switch (cmd) {
		case "help":
			System.out.println(HELP);
			return;
		case "wait":
			game.settle(Long.parseLong(words.get(0)));
			return;
		case "Pay":
			result(call(PayManager.class, null, "Pay", words));
			return;
		case "umeng":
			result(call(UMengSDK.class, null, words.remove(0), words));
			return;
		case "entry":
			result(call(Brasaria_Entry.class, Brasaria_Entry.getInstance(main), words.remove(0), words));
			return;
		case "life":
			life(words);
			return;
		case "friends":
			result(call(Brasaria_Friends.class, Brasaria_Friends.getInstance(), words.remove(0), words));
			return;
		case "call": {
			Class<?> cls = Class.forName(words.remove(0));
			Object target = null;
			for (Method m : cls.getMethods()) {
				if (m.getName().equals("getInstance") && Modifier.isStatic(m.getModifiers())) {
					target = m.getParameterCount() == 0 ? m.invoke(null) : m.invoke(null, game.main());
				}
			}
			result(call(cls, target, words.remove(0), words));
			return;
		}
		case "page-u":
			System.out.println("callbackId " + game.toPage(words.get(0), Game.server().schemeU(new JSONObject(words.get(1)))));
			return;
		case "pick": {
			Activity picker = Brasaria_OpService_Activity.mOpService_Activity;
			Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
			shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(words.get(0)))));
			System.out.println("ok");
			return;
		}
		case "grant":
			shadowOf(game.app).grantPermissions(words.get(0));
			System.out.println("ok");
			return;
		case "sign-in-cancel":
			Matrix.setLoginAnswerCancel(Boolean.parseBoolean(words.get(0)));
			System.out.println("ok");
			return;
		case "own-account":
			ReflectionHelpers.setStaticField(Brasaria_Channels_Manage.class, "mCharging_Base", null);
			System.out.println("ok");
			return;
		case "back":
			Dialog top = null;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				top = d.isShowing() ? d : top;
			}
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (top != null) {
					top.dispatchKeyEvent(key);
				} else {
					main.dispatchKeyEvent(key);
				}
			}
			System.out.println("ok");
			return;
		case "float-tap":
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				BrasariaFloatManager.getInstance().mCloseWin.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
			}
			System.out.println("ok");
			return;
		case "click": {
			View target = null;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				View v = d.isShowing() ? find(d.getWindow().getDecorView(), words.get(0)) : null;
				target = v != null ? v : target;
			}
			if (target == null) {
				target = find(main.getWindow().getDecorView(), words.get(0));
			}
			System.out.println(target != null && target.performClick() ? "ok" : "no such button");
			return;
		}
		case "wifi":
			Device.wifi("on".equals(words.get(0)));
			System.out.println("ok");
			return;
		case "alarm": {
			ShadowAlarmManager alarms = shadowOf((AlarmManager) game.app.getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
			if (next != null) {
				alarms.fireAlarm(next);
			}
			System.out.println(next != null ? "fired" : "no alarm");
			return;
		}
		case "tap": {
			NotificationManager nm = (NotificationManager) game.app.getSystemService(Context.NOTIFICATION_SERVICE);
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (words.get(0).contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) {
					n.contentIntent.send();
					System.out.println("ok");
					return;
				}
			}
			System.out.println("no such notification");
			return;
		}
		case "server":
			Game.server().getSettings().put(words.get(0), words.get(1));
			System.out.println("ok");
			return;
		case "server-log": {
			List<PublisherServer.Request> got = Game.server().getRequests();
			for (int i = Math.max(0, got.size() - (words.isEmpty() ? 5 : Integer.parseInt(words.get(0)))); i < got.size(); i++) {
				PublisherServer.Request r = got.get(i);
				System.out.println("  " + r.path + " " + (r.json != null ? r.json : r.body.length() + " bytes"));
			}
			return;
		}
		case "crash": {
			ThreadGroup root = Thread.currentThread().getThreadGroup();
			while (root.getParent() != null) {
				root = root.getParent();
			}
			// a thread of the game's own, not of the group the start command's runner keeps exceptions in
			Thread t = new Thread(new ThreadGroup(root, "game"), () -> {
				throw new RuntimeException(words.get(0));
			});
			t.start();
			t.join();
			System.out.println("ok");
			return;
		}
		case "block":
			Thread.sleep(Long.parseLong(words.get(0)));
			System.out.println("ok");
			return;
		case "native-crash": {
			File dir = new File(Brasaria_Statics.GetSDCardPath() + "/brasaria_crash/");
			File dmp = new File(dir, words.get(0) + ".dmp");
			dir.mkdirs();
			Files.write(dmp.toPath(), "MDMP".getBytes(StandardCharsets.UTF_8));
			JSONObject record = new JSONObject().put("crashmsg", "native crash " + words.get(0))
					.put("filename", dmp.getAbsolutePath()).put("filetime", String.valueOf(System.currentTimeMillis()));
			Files.write(new File(dir, words.get(0) + ".tmp").toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
			Brasaria_CrashHandler.getInstance().CheackCrash(game.main());
			System.out.println("ok");
			return;
		}
		case "page":
			if (game.page() == null) {
				System.out.println("no page is open");
				return;
			}
			System.out.println("callbackId " + game.toPage(words.get(0), words.size() > 1 ? words.get(1) : ""));
			return;
		case "page-answer":
			game.answerPage(words.get(0), words.size() > 1 ? words.get(1) : "");
			return;
		default:
			result(call(MainActivity.class, main, cmd, words));
		}
	}

	private void life(List<String> words) {
		ActivityController<MainActivity> c = game.mainController();
		switch (words.get(0)) {
		case "pause": c.pause(); break;
		case "resume": c.resume(); break;
		case "stop": c.stop(); break;
		case "start": c.start(); break;
		case "restart": c.restart(); break;
		case "destroy": c.pause().stop().destroy(); break;
		case "config": c.configurationChange(new Configuration(game.main().getResources().getConfiguration())); break;
		case "newintent": c.newIntent(new Intent(game.main(), MainActivity.class)); break;
		case "result":
			org.robolectric.Shadows.shadowOf(game.main()).callOnActivityResult(Integer.parseInt(words.get(1)),
					Integer.parseInt(words.get(2)), new Intent());
			break;
		default: throw new IllegalArgumentException("unknown: life " + words.get(0));
		}
		System.out.println("ok");
	}

	/** Calls the public method of that name whose parameters the words fit (a Context parameter gets the activity). */
	private Object call(Class<?> cls, Object target, String name, List<String> words) throws Exception {
		for (Method m : cls.getMethods()) {
			if (!m.getName().equals(name) || (target == null && !Modifier.isStatic(m.getModifiers()))) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] args = new Object[types.length];
			int w = 0;
			boolean fits = true;
			for (int i = 0; i < types.length && fits; i++) {
				if (types[i] == Context.class || types[i] == Activity.class) {
					args[i] = game.main();
				} else if (types[i].isInterface() && types[i] != Map.class) {
					args[i] = listener(types[i]);
				} else if (w >= words.size()) {
					fits = false;
				} else {
					args[i] = value(types[i], words.get(w++));
					fits = args[i] != NO;
				}
			}
			if (fits && w == words.size()) {
				Object r = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args);
				return m.getReturnType() == void.class ? NO : r;
			}
		}
		throw new IllegalArgumentException("no " + cls.getSimpleName() + "." + name + " for " + words);
	}

	private static final Object NO = new Object();

	/** The view showing that text, or with that id name. */
	private static View find(View v, String textOrId) {
		if (v instanceof TextView && textOrId.contentEquals(((TextView) v).getText())) {
			return v;
		}
		try {
			if (v.getId() > 0 && textOrId.equals(v.getResources().getResourceEntryName(v.getId()))) {
				return v;
			}
		} catch (android.content.res.Resources.NotFoundException e) {
			// an id that no resource names
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), textOrId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A listener of that type that prints each call it gets. */
	private static Object listener(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : type.getName();
			}
			System.out.println("  callback " + type.getSimpleName() + "." + m.getName()
					+ (args == null ? "()" : Arrays.toString(args)));
			return null;
		});
	}

	private static Object value(Class<?> type, String word) {
		if (type == String.class) {
			return "null".equals(word) ? null : word;
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(word);
		} else if (type == int.class) {
			return Integer.parseInt(word);
		} else if (type == byte[].class) {
			return word.getBytes(StandardCharsets.UTF_8);
		} else if (type == HashMap.class || type == Map.class) {
			try {
				JSONObject json = new JSONObject(word);
				HashMap<String, String> map = new HashMap<>();
				for (String key : json.keySet()) {
					map.put(key, json.getString(key));
				}
				return map;
			} catch (JSONException e) {
				return NO;
			}
		} else if (type == Bundle.class) {
			Bundle b = new Bundle();
			for (String kv : word.split("&")) {
				b.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
			return b;
		}
		return NO;
	}

	private static void result(Object r) {
		if (r == NO) {
			System.out.println("ok");
			return;
		}
		if (r instanceof byte[]) {
			r = new String((byte[]) r, StandardCharsets.UTF_8);
		}
		System.out.println("= " + r);
	}

	private static List<String> split(String line) {
		List<String> out = new ArrayList<>();
		String rest = line;
		while (!rest.isEmpty()) {
			if (!out.isEmpty() && (rest.startsWith("{") || rest.startsWith("["))) {
				out.add(rest);
				break;
			}
			int sp = rest.startsWith("\"") ? rest.indexOf('"', 1) + 1 : rest.indexOf(' ');
			String word = sp <= 0 ? rest : rest.substring(0, sp);
			out.add(word.length() > 1 && word.startsWith("\"") && word.endsWith("\"") ? word.substring(1, word.length() - 1) : word);
			rest = sp <= 0 ? "" : rest.substring(sp).trim();
		}
		return out;
	}
}
