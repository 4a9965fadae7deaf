/*
 * Tests of score upload, the campaign check and the two rank list screens. start notes the size of
 * the server's request log in from, so sent() sees only the requests this test made. record()
 * makes a dynamic proxy for any callback interface that writes each call into answers as the
 * method name plus its arguments. close removes the rankActivity setting, so a "0" set by one test
 * does not hide the campaign from later ones.
 */
package brasaria.android.ranklist;

import android.app.Dialog;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.pay.Brasaria_Entry;
import host.Game;
import host.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Score upload, campaign check and the rank list screens. */
@RunWith(RobolectricTestRunner.class)
public class RankListJobsTest {
	private Game game;
	private Brasaria_Entry entry;
	/**
	 * Log index taken at setup; sent() starts here.
	 */
	private int from;
	private final List<String> answers = new ArrayList<>();

	@Before
	public void start() throws Exception {
		game = Game.launch();
		entry = Brasaria_Entry.getInstance(game.main());
		from = Game.server().getRequests().size();
	}

	@After
	public void close() throws Exception {
		Game.server().getSettings().remove("rankActivity");
		game.close();
	}

	/** A callback that writes down what it is told. */
	@SuppressWarnings("unchecked")
	private <T> T record(Class<T> type) {
		// Every method call on the proxy adds an entry and returns null. For example,
		// ScoreFail(-1) is recorded as "Brasaria_ScoreFail[-1]", and a call with no arguments as
		// just its name.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			answers.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
			return null;
		});
	}

	/** The requests with that interfaceId the server got since the test started. */
	private List<JSONObject> sent(String interfaceId) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		List<PublisherServer.Request> all = Game.server().getRequests();
		for (PublisherServer.Request r : all.subList(from, all.size())) {
			// Rank list requests carry interfaceId at the top level of their JSON.
			if (r.json != null && interfaceId.equals(r.json.optString("interfaceId"))) {
				out.add(r.json);
			}
		}
		return out;
	}

	@Test
	public void scoreUploadIsSignedAndOneAtATime() throws Exception {
		Brasaria_RankList_ScoreCallBack cb = record(Brasaria_RankList_ScoreCallBack.class);
		// Two uploads are started back to back, before any settle. Only the first, 120, is sent
		// and answered, so a second upload is not taken while one is in flight. Its reqsign is 32
		// characters long.
		entry.Brasaria_RandListScore(120, 0, cb);
		entry.Brasaria_RandListScore(130, 0, cb);
		game.settle(300);
		assertEquals(List.of("Brasaria_ScoreSuccess"), answers);
		assertEquals(1, sent("1003").size());
		assertEquals("120", sent("1003").get(0).getString("score"));
		assertEquals(32, sent("1003").get(0).getString("reqsign").length());

		// Once the first upload has finished, a new one is accepted and answered.
		entry.Brasaria_RandListScore(140, 0, cb);
		game.settle(300);
		assertEquals(List.of("Brasaria_ScoreSuccess", "Brasaria_ScoreSuccess"), answers);
	}

	@Test
	public void campaignScoreWithNoCampaignFails() throws Exception {
		// With rankActivity set to "0", a campaign score (type 1) is still sent but fails with -1.
		Game.server().getSettings().put("rankActivity", "0");
		entry.Brasaria_RandListScore(50, 1, record(Brasaria_RankList_ScoreCallBack.class));
		game.settle(300);
		assertEquals(List.of("Brasaria_ScoreFail[-1]"), answers);
		assertEquals("1", sent("1003").get(0).getString("type"));
	}

	@Test
	public void campaignCheckTellsWhetherOneRuns() throws Exception {
		// The first check runs with the default settings and finds campaign A1001360. After
		// rankActivity becomes "0", the second check reports none. Each check sends its own 1000
		// request.
		entry.Brasaria_RankListAnyCompaign(record(Brasaria_RankList_CallBack.class));
		game.settle(300);
		Game.server().getSettings().put("rankActivity", "0");
		entry.Brasaria_RankListAnyCompaign(record(Brasaria_RankList_CallBack.class));
		game.settle(300);
		assertEquals(List.of("Brasaria_WithCampaign[{\"actId\":\"A1001360\",\"actName\":\"rank list of 1001\"}]",
				"Brasaria_Withoutcampaign[-1]"), answers);
		assertEquals(2, sent("1000").size());
	}

	@Test
	public void openRankListShowsUrl1() throws Exception {
		entry.Brasaria_OpenRankList();
		game.settle(300);
		// The token in the url is empty here.
		assertTrue(game.events().contains("page loaded: " + Game.server().base() + "/gsc/ranklist/A1001360/rank?tokenId="));
	}

	@Test
	public void openRankListActivityShowsUrl2AndClosesWithTheCampaign() throws Exception {
		entry.Brasaria_OpenRankListActivity(record(Brasaria_RankList_ActivityCallBack.class));
		game.settle(300);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof Brasaria_RankList_Activity);
		String pkg = game.app.getPackageName();
		// The WebView is found by resource name through getIdentifier, since the test has no
		// generated ids for it.
		WebView page = dialog.findViewById(game.app.getResources().getIdentifier("brasaria_ranklist_webview", "id", pkg));
		assertEquals(Game.server().base() + "/gsc/ranklist/A1001360/activity?tokenId=", shadowOf(page).getLastLoadedUrl());

		// The button closes the dialog and reports the campaign to the activity callback.
		dialog.findViewById(game.app.getResources().getIdentifier("brasaria_ranklist_btn", "id", pkg)).performClick();
		game.settle(300);
		assertEquals(List.of("Brasaria_ActivitySuccess[{\"actId\":\"A1001360\",\"actName\":\"rank list of 1001\"}]"), answers);
		assertTrue(!dialog.isShowing());
	}
}
