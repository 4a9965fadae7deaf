/*
 * Robolectric tests of the push service: its repeating heartbeat alarm, the pull request that
 * alarm sends, the notifications and statistics logs that follow, and what a tap on a notification
 * starts. fire plays the alarm going off, lets the game settle and counts the pull requests the
 * test server received after that point. logged searches request bodies from a given index onward
 * for a statistics log with a given id and messageid. Push replies are shaped through the shared
 * server settings, which close clears so that one test's messages do not leak into the next.
 */
package brasaria.android.PushServer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import host.Game;
import host.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service's pull, notifications and taps. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private Game game;

	@After
	public void close() throws Exception {
		Game.server().getSettings().keySet().removeAll(List.of("pushMessages", "pushInterval", "pushKey"));
		// game stays null in the guard test, which never launches the game.
		if (game != null) {
			game.close();
		}
	}

	private AlarmManager alarms() {
		return (AlarmManager) game.app.getSystemService(Context.ALARM_SERVICE);
	}

	/** The scheduled heartbeat alarm, or null. */
	private ScheduledAlarm heartbeat() {
		// The alarm is picked by the action of the intent saved inside its PendingIntent; the
		// first match is returned.
		for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
			if (Brasaria_AlarmServer_PushMsg.PULLMSG_ACTION_HEARTBEAT.equals(
					shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	/** Plays the device: the heartbeat alarm goes off; returns how many pulls the server got. */
	private int fire() throws Exception {
		// Counting only from the request count taken before firing keeps earlier traffic, such as
		// start-up requests, out of the result.
		int before = Game.server().getRequests().size();
		shadowOf(alarms()).fireAlarm(heartbeat());
		game.settle(500);
		int pulls = 0;
		for (PublisherServer.Request r : requestsFrom(before)) {
			// Only requests whose JSON service field names the poll service are counted;
			// statistics uploads sent in the same window are skipped.
			if (r.json != null && "palm.platform.push.androidPollData".equals(r.json.optString("service"))) {
				pulls++;
			}
		}
		return pulls;
	}

	private static List<PublisherServer.Request> requestsFrom(int from) throws Exception {
		List<PublisherServer.Request> all = Game.server().getRequests();
		// A from equal to the list size gives an empty list, so nothing is matched.
		return all.subList(from, all.size());
	}

	/** Whether a statistics log with that id and messageid reached the server since request number from. */
	private static boolean logged(int from, String id, String messageId) throws Exception {
		for (PublisherServer.Request r : requestsFrom(from)) {
			JSONArray logs = r.json == null ? null : r.json.optJSONArray("logs");
			for (int i = 0; logs != null && i < logs.length(); i++) {
				JSONObject log = logs.getJSONObject(i);
				// val is itself a JSON string and is parsed again to read messageid; a log without
				// these keys throws and fails the test.
				if (id.equals(log.getString("id"))
						&& messageId.equals(new JSONObject(log.getString("val")).getString("messageid"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void heartbeatPullsAndNotifiesEachNewMessage() throws Exception {
		game = Game.launch();
		ScheduledAlarm first = heartbeat();
		// Right after launch, the heartbeat repeats every 60 seconds (60 * 1000 ms).
		assertEquals(60 * 1000, first.interval);
		Game.server().getSettings().put("pushMessages",
				"[{\"pushId\":\"pull1\",\"title\":\"News\",\"content\":\"Hello\"},{\"id\":\"pull2\",\"title\":\"\",\"content\":\"Bye\"}]");
		int from = Game.server().getRequests().size();

		// Both messages arrive in a single reply, so exactly one pull request is counted.
		assertEquals(1, fire());
		String app = game.app.getPackageManager().getApplicationLabel(game.app.getApplicationInfo()).toString();
		List<String> events = game.events();
		assertTrue(events.toString(), events.contains("notification: News / Hello"));
		assertTrue(events.toString(), events.contains("notification: " + app + " / Bye"));
		// Each received message gets its own 70001 log carrying its id as messageid.
		assertTrue(logged(from, "70001", "pull1"));
		assertTrue(logged(from, "70001", "pull2"));
		// no pushInterval in the reply: the next pull in 30 minutes
		assertEquals(Brasaria_AlarmServer_PushMsg.PULLMSG_HEARTBEAT_INTERVAL, heartbeat().interval);
	}

	@Test
	public void seenMessageIsNotShownAgain() throws Exception {
		game = Game.launch();
		Game.server().getSettings().put("pushMessages", "[{\"pushId\":\"seen1\",\"title\":\"Once\",\"content\":\"Only once\"}]");
		// pushInterval is given in seconds: 600 becomes an alarm interval of 600 * 1000 ms, as the
		// last assert checks.
		Game.server().getSettings().put("pushInterval", "600");
		assertEquals(1, fire());
		assertTrue(game.events().contains("notification: Once / Only once"));

		int from = Game.server().getRequests().size();
		assertEquals(1, fire());
		// The second pull returns the same pushId, and no notification appears for it, yet the
		// 70001 receipt log is still sent.
		assertFalse(game.events().toString().contains("notification:"));
		assertTrue(logged(from, "70001", "seen1"));
		assertEquals(600 * 1000, heartbeat().interval);
	}

	@Test
	public void tapOpensUrlOrStartsGameAndLogs70002() throws Exception {
		game = Game.launch();
		Game.server().getSettings().put("pushMessages", "[{\"pushId\":\"tap1\",\"title\":\"Web\",\"content\":\"Open\","
				+ "\"command\":\"2\",\"commandContent\":\"http://127.0.0.1/news\"},{\"pushId\":\"tap2\",\"title\":\"Play\",\"content\":\"Come back\"}]");
		fire();
		game.events();
		List<Notification> shown = shadowOf((NotificationManager) game.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		int from = Game.server().getRequests().size();

		// Notifications are taken from the end of the list: the second-last is tap1, with command
		// 2 and a URL, and the last is tap2, with no command.
		shown.get(shown.size() - 2).contentIntent.send();
		game.settle(300);
		// Command 2 opens commandContent with a VIEW intent; the event text shows only the start
		// of the URL.
		assertTrue(game.events().toString().contains("act=android.intent.action.VIEW dat=http://127.0.0.1/..."));
		assertTrue(logged(from, "70002", "tap1"));

		shown.get(shown.size() - 1).contentIntent.send();
		game.settle(300);
		// A message without a command starts the activity named by the brasaria_class_name
		// meta-data. The check below expects the component in short form: the package, then the
		// class name with the package prefix cut off.
		String gameActivity = game.app.getPackageManager().getApplicationInfo(game.app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("brasaria_class_name");
		assertTrue(game.events().get(0).contains("cmp=" + game.app.getPackageName() + "/"
				+ gameActivity.substring(game.app.getPackageName().length())));
		assertTrue(logged(from, "70002", "tap2"));
	}

	@Test
	public void replyThatCannotBeOpenedShowsNothingAndKeepsTheAlarm() throws Exception {
		game = Game.launch();
		Game.server().getSettings().put("pushMessages", "[{\"pushId\":\"bad1\",\"title\":\"No\",\"content\":\"Never\"}]");
		// A different pushKey makes the reply one the client cannot open, so no notification is
		// shown.
		Game.server().getSettings().put("pushKey", "OTHERKEY");
		ScheduledAlarm fired = heartbeat();
		assertEquals(1, fire());
		assertFalse(game.events().toString().contains("notification:"));
		// The alarm keeps its old schedule: the next trigger is the old trigger time plus the old
		// interval, with no new interval applied.
		assertEquals(fired.triggerAtTime + fired.interval, heartbeat().triggerAtTime);
	}

	@Test
	public void guardStartsThePushServiceWhenStartedAndWhenDestroyed() throws Exception {
		ServiceController<Brasaria_PushServer_Guard> guard = Robolectric.buildService(Brasaria_PushServer_Guard.class).create();
		// The service is started and then destroyed, and each step is expected to start
		// Brasaria_PushServer once, so the loop takes two started services in turn.
		guard.startCommand(0, 1).destroy();
		for (int i = 0; i < 2; i++) {
			assertEquals(Brasaria_PushServer.class.getName(), shadowOf(guard.get()).getNextStartedService().getComponent().getClassName());
		}
	}

	@Test
	public void parseLocalDataReadsTheCfgAndGivesNullForAMissingKey() throws Exception {
		game = Game.launch();
		// initPushUrl is expected in the local config, while a key that is not there gives null
		// rather than throwing.
		assertNotNull(Brasaria_PushServer_Statics.parseLocalData(game.app, "initPushUrl"));
		assertNull(Brasaria_PushServer_Statics.parseLocalData(game.app, "noSuchKey"));
	}
}
