/*
 * Drives the SDK's statistics pipeline end to end against the in-process publisher server.
 * launch() writes "statistics*" settings onto the server, notes how many packets it already had
 * and starts the game, so packets() and vals() see only what this launch sent. Each test then
 * raises logs through Brasaria_Entry or MainActivity, lets the looper run with game.settle, and
 * compares what the server received with what stored() still finds in the local store by status.
 * The @After hook strips every setting whose name starts with "statistics", so one test's server
 * policy does not reach the next.
 */
package brasaria.android.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.tools.android.sqlite.DK_UseSqlLite;
import host.Game;
import host.PublisherServer;
import host.StatisticsRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics init and send, game info logs, the statistics heartbeat, debug logs. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {
	private Game game;
	private PublisherServer server;
	/**
	 * Packet count on the server before this launch; packets() skips that many, so packets from
	 * earlier launches are never counted.
	 */
	private int from;

	/**
	 * Settings come as name/value pairs, so an odd count makes settings[i + 1] throw. They go in
	 * before Game.launch so the init exchange already sees them, and the count is taken first so
	 * the launch log itself is counted as new.
	 */
	private void launch(String... settings) throws Exception {
		server = Game.server();
		for (int i = 0; i < settings.length; i += 2) {
			server.getSettings().put(settings[i], settings[i + 1]);
		}
		from = StatisticsRoutes.packets(server).size();
		game = Game.launch();
	}

	@After
	public void close() {
		server.getSettings().keySet().removeIf(k -> k.startsWith("statistics"));
		if (game != null) {
			game.close();
		}
	}

	private Brasaria_Entry entry() {
		return Brasaria_Entry.getInstance(game.main());
	}

	/**
	 * Builds a map from alternating keys and values; the keys must be Strings, and an odd argument
	 * count throws on kv[i + 1].
	 */
	private static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The packets the server got since launch() that carry a log with this key. */
	private List<JSONObject> packets(String key) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> all = StatisticsRoutes.packets(server);
		// The break below lists a packet once even if several of its logs match; vals() then
		// collects every matching log inside each listed packet.
		for (JSONObject p : all.subList(from, all.size())) {
			JSONArray logs = p.getJSONArray("logs");
			for (int i = 0; i < logs.length(); i++) {
				if (key.equals(logs.getJSONObject(i).getString("key"))) {
					out.add(p);
					break;
				}
			}
		}
		return out;
	}

	/** The values of the logs with this key the server got since launch(). */
	private List<JSONObject> vals(String key) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : packets(key)) {
			JSONArray logs = p.getJSONArray("logs");
			for (int i = 0; i < logs.length(); i++) {
				JSONObject log = logs.getJSONObject(i);
				if (key.equals(log.getString("key"))) {
					// An empty "val" becomes an empty JSONObject instead of a JSON parse failure.
					out.add(log.getString("val").isEmpty() ? new JSONObject() : new JSONObject(log.getString("val")));
				}
			}
		}
		return out;
	}

	private int stored(String status) {
		String[][] rows = Brasaria_StatisticsDb_Option.queryStatisticsInfo(game.main(), status);
		// A null result from the store means no row has that status and counts as 0.
		return rows == null ? 0 : rows.length;
	}

	@Test
	public void initStoresTheLaunchLogAndSendsItThenDeletesTheRow() throws Exception {
		launch();
		// The launch log, under key "lauch", must arrive exactly once with a time field, its
		// packet must report device.sdkInfo.platform "1", and afterwards neither status holds a
		// row, so the sent row was deleted, not marked.
		List<JSONObject> launches = vals("lauch");
		assertEquals(1, launches.size());
		assertTrue(launches.get(0).has("time"));
		JSONObject packet = packets("lauch").get(0);
		assertEquals("1", packet.getJSONObject("device").getJSONObject("sdkInfo").getString("platform"));
		assertEquals(0, stored("0"));
		assertEquals(0, stored("1"));
	}

	@Test
	public void rowsThatFailedWaitForTheNextSendWhichGoesInPagesOfPagesize() throws Exception {
		// With a page size of 2 and statisticsDown set, the three logs cannot be delivered and
		// stay as status "0"; the fourth log, sent once the server is back, triggers a send of all
		// four rows.
		launch("statisticsPagesize", "2");
		server.getSettings().put("statisticsDown", "true");
		for (int n = 1; n <= 3; n++) {
			entry().Brasaria_SendGameInfoLog("5001", "h9-page", map("n", n));
		}
		game.settle(1000);
		assertEquals(3, stored("0"));
		server.getSettings().remove("statisticsDown");
		entry().Brasaria_SendGameInfoLog("5001", "h9-page", map("n", 4));
		game.settle(1000);
		List<JSONObject> sent = packets("h9-page");
		// Earlier attempts may also sit in the packet list, so only the last two packets are
		// checked: two pages of two logs each.
		List<JSONObject> accepted = sent.subList(sent.size() - 2, sent.size());
		List<Integer> ns = new ArrayList<Integer>();
		for (JSONObject p : accepted) {
			assertEquals(2, p.getJSONArray("logs").length());
			for (int i = 0; i < 2; i++) {
				ns.add(new JSONObject(p.getJSONArray("logs").getJSONObject(i).getString("val")).getInt("n"));
			}
		}
		// Sorting the n values keeps the check independent of which rows went in which page.
		ns.sort(null);
		assertEquals(List.of(1, 2, 3, 4), ns);
		assertEquals(0, stored("0"));
	}

	@Test
	public void gameInfoLogsReachTheServerWithTheirFields() throws Exception {
		launch();
		game.main().RoleRegister("S1", "9", "Hero", "R1", "3", "1");
		game.main().RoleLogin("S1", "9", "Hero", "R1", "4", "1");
		entry().Brasaria_SendGameInfoLog("5002", "h9-game", map("coins", 5));
		entry().Brasaria_SendAnalyticsInfoLog("h9-event", map("a", "b"));
		game.settle(1000);
		// The role-register log carries the role fields given to RoleRegister, such as level "3",
		// id "R1", name "Hero" and node code "9"; role-login carries its own level "4".
		JSONObject register = vals("role-register").get(0);
		assertEquals("3", register.getString("roleLevel"));
		assertEquals("R1", register.getString("roleId"));
		assertEquals("Hero", register.getString("roleName"));
		assertEquals("9", register.getString("logicDeployNodeCode"));
		assertEquals("4", vals("role-login").get(0).getString("roleLevel"));
		JSONObject game = vals("h9-game").get(0);
		assertEquals(5, game.getInt("coins"));
		assertTrue(game.has("time"));
		assertEquals("R1", game.getString("roleId"));
		// An analytics log is sent under key "sdk-three-party-access", with the event name as
		// eventKey and the map as eventParas.
		JSONObject event = vals("sdk-three-party-access").get(0);
		assertEquals("h9-event", event.getString("eventKey"));
		assertEquals("b", event.getJSONObject("eventParas").getString("a"));
		// True if any sdk-debug log records a Brasaria_Init call whose params hold gameType "1".
		boolean init = false;
		for (JSONObject check : vals("sdk-debug")) {
			init |= check.getString("function").equals("Brasaria_Init")
					&& new JSONObject(check.getString("params")).getString("gameType").equals("1");
		}
		assertTrue(init);
	}

	@Test
	public void specAttrIsCarriedUntilCleaned() throws Exception {
		launch();
		HashMap<String, String> attr = new HashMap<String, String>();
		attr.put("guild", "h9");
		entry().Brasaria_SetSpecAttr(attr);
		entry().Brasaria_SendGameInfoLog("5003", "h9-spec", map("n", 1));
		game.settle(800);
		entry().Brasaria_CleanSpecAttr();
		entry().Brasaria_SendGameInfoLog("5003", "h9-spec", map("n", 2));
		game.settle(800);
		List<JSONObject> sent = packets("h9-spec");
		// The first h9-spec packet carries the spec attributes as a JSON string; the last one,
		// sent after Brasaria_CleanSpecAttr, carries an empty string.
		assertEquals("h9", new JSONObject(sent.get(0).getString("specAttr")).getString("guild"));
		assertEquals("", sent.get(sent.size() - 1).getString("specAttr"));
	}

	@Test
	public void serverPolicyDecidesWhatIsStoredAndWhatIsSent() throws Exception {
		// 5004 and 5005 are valid ids and 5006 is not, so 5006 is dropped; 5005 also has a log
		// config with periodicity "1", so it is kept in the store instead of going out at once.
		launch("statisticsValidLogs", "[\"5004\",\"5005\"]",
				"statisticsLogConfigs", "[{\"logId\":\"5005\",\"logKey\":\"h9-keep\",\"periodicity\":\"1\"}]");
		entry().Brasaria_SendGameInfoLog("5004", "h9-send", map("n", 1));
		entry().Brasaria_SendGameInfoLog("5005", "h9-keep", map("n", 2));
		entry().Brasaria_SendGameInfoLog("5006", "h9-drop", map("n", 3));
		// before the looper turns: the kept log waits in the store for the next send
		String[][] rows = Brasaria_StatisticsDb_Option.queryStatisticsInfo(game.main(), "0");
		assertEquals(1, rows.length);
		assertEquals("h9-keep", rows[0][2]);
		game.settle(800);
		// The h9-send packet holds exactly one log, so the kept h9-keep row did not travel with
		// it.
		assertEquals(1, packets("h9-send").get(0).getJSONArray("logs").length());
		assertTrue(vals("h9-drop").isEmpty());
	}

	@Test
	public void heartbeatSendsEveryPeriodUntilDestroyStatistics() throws Exception {
		// the timer starts with the period known before the first reply, then takes the server's
		long first = Brasaria_Statistics_Data.getLogPeriod();
		launch("statisticsPeriod", "1");
		// Idling for the initial period fires the first beat; after that the server's period of
		// "1" applies and settle(3000) must show at least two beats.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(first));
		game.settle(3000);
		int beats = vals("heartbeat").size();
		assertTrue("beats " + beats, beats >= 2);
		server.getSettings().remove("statisticsPeriod");
		game.mainController().pause().stop().destroy();
		// The count is taken only after settling, so a beat already in flight at destroy is
		// included; 2.5 more seconds must then add none.
		game.settle(1000);
		beats = vals("heartbeat").size();
		game.settle(2500);
		assertEquals(beats, vals("heartbeat").size());
	}

	@Test
	public void storedDebugLogsArePostedAfterInitAndDeleted() throws Exception {
		// Table name and column definitions of the debug log database; the row is written before
		// launch so init finds it waiting.
		String[][] table = { { "LOGS_Info_Table", "DK_ID integer primary key autoincrement,logid text,logvalue text" } };
		DK_UseSqlLite db = new DK_UseSqlLite(RuntimeEnvironment.getApplication());
		db.OpenWriteDB("LOGS_Info_v1.db", 1, table);
		ContentValues row = new ContentValues();
		row.put("logid", "h9dbg");
		row.put("logvalue", "{\"logValue\":\"h9 debug\"}");
		db.AddDatatoDB(row, "LOGS_Info_Table");
		db.CloseDB();
		// Debug log count before this launch, so exactly one new post is expected.
		int before = StatisticsRoutes.debugLogs(Game.server()).size();
		launch();
		game.settle(1500);
		List<Map<String, String>> all = StatisticsRoutes.debugLogs(server);
		Map<String, String> sent = all.get(all.size() - 1);
		assertEquals(before + 1, all.size());
		assertEquals("h9dbg", sent.get("logid"));
		// A posted debug log carries its logid, depart "androidDebug", serviceId "1001" and the
		// stored logvalue as logStr.
		assertEquals("androidDebug", sent.get("depart"));
		assertEquals("1001", sent.get("serviceId"));
		assertEquals("h9 debug", new JSONObject(sent.get("logStr")).getString("logValue"));
		// Reopening the database shows the table empty, so the row was deleted after posting.
		db.OpenWriteDB("LOGS_Info_v1.db", 1, table);
		Cursor c = db.QueryDB("LOGS_Info_Table", null, null, null, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		db.CloseDB();
	}
}
