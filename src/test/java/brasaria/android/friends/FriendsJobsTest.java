/*
 * Checks each Brasaria_Friends call against the publisher server, with a second player played over
 * plain HTTP. Before each test the game signs in, its own palmId is read from the model, and a
 * second user is registered. The shared listener appends each answer, prefixing failures with
 * "fail ", and answer() settles the device and returns the latest one. Requests, scores and
 * replies the second player makes through other() are what the game's calls must then see.
 */
package brasaria.android.friends;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.secret.DK_CreateSecret;
import host.Game;
import host.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each friends call reaches the server and its listener gets the answer. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
	private Game game;
	private Brasaria_Friends friends;
	private String me;
	private String other;
	private final List<String> answers = new ArrayList<>();
	private final Brasaria_Friends.BrasariaFriendsListener listener = listenerInto(answers);

	/** A listener that keeps each answer, a failure as "fail <answer>". */
	private static Brasaria_Friends.BrasariaFriendsListener listenerInto(final List<String> into) {
		return new Brasaria_Friends.BrasariaFriendsListener() {
			@Override
			public void Brasaria_FriendsSuc(String str) {
				into.add(str);
			}

			@Override
			public void Brasaria_FriendsFal(String str) {
				into.add("fail " + str);
			}
		};
	}

	@Before
	public void signIn() throws Exception {
		game = Game.launch();
		game.main().login();
		game.settle(300);
		// The signed-in user's palmId, read after the login settled.
		me = Brasaria_Entry_Model.getInstance().userInfo.getUserPalmId();
		// The second player registers with an empty sessionId, apart from the game's session.
		other = other(new JSONObject().put("service", "palm.platform.ucenter.userNameRegister").put("sessionId", "")
				.put("userName", "friend" + System.nanoTime()).put("userPwd", "pw")).getJSONObject("data").getString("palmId");
		friends = Brasaria_Friends.getInstance();
	}

	@After
	public void close() {
		game.close();
	}

	/** Plays another player's device: Scheme U for the user centre, Scheme B for friends; the opened reply. */
	private static JSONObject other(JSONObject json) throws Exception {
		// The second player's own DES key; it is sent sealed under KKEY as dk so the server can
		// open the request.
		String key = "pl4yer#2";
		// A service field marks a user-centre request; anything else goes in the friends form.
		boolean ucenter = json.has("service");
		String sealed = DK_CreateSecret.EncryptByDESFromStringKey(json.toString(), key);
		String dk = DK_CreateSecret.EncryptByDESFromStringKey(key, PublisherServer.KKEY);
		HttpURLConnection c = (HttpURLConnection) new URL(Game.server().base() + "/ucenter/entry").openConnection();
		c.setDoOutput(true);
		// User-centre body is the sealed JSON followed by the sealed key; friends body is the form
		// fields jsonStr and dk.
		c.getOutputStream().write((ucenter ? sealed + dk : "jsonStr=" + sealed + "&dk=" + dk).getBytes(StandardCharsets.UTF_8));
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (ucenter) {
			// A user-centre reply ends with 16 characters holding its key sealed under KKEY, and
			// the rest is opened with that key; friends replies are opened with the request's own
			// key.
			key = DK_CreateSecret.DecryptByDESFromStringKey(reply.substring(reply.length() - 16), PublisherServer.KKEY);
			reply = reply.substring(0, reply.length() - 16);
		}
		return new JSONObject(DK_CreateSecret.DecryptByDESFromStringKey(reply, key));
	}

	/** The last answer, after the device settled. */
	private String answer() {
		// Lets the reply arrive before reading, since the listener is called asynchronously.
		game.settle(200);
		return answers.get(answers.size() - 1);
	}

	@Test
	public void lookUpRecommendedAndNickName() throws Exception {
		friends.Brasaria_FriendLookUp(game.main(), listener, other);
		// A user with no nickname set is expected to show the palmId as nickName.
		assertEquals("[{\"palmId\":\"" + other + "\",\"nickName\":\"" + other + "\"}]", answer());
		friends.Brasaria_FriendsRecommended(game.main(), listener);
		assertTrue(answer().contains("{\"palmId\":\"" + other + "\""));
		friends.Brasaria_FriendsUpdateNickName(game.main(), listener, "Wren");
		// The rename answers with the own palmId; the lookup after it must show the new name.
		assertEquals(me, new JSONObject(answer()).getString("palmId"));
		friends.Brasaria_FriendLookUp(game.main(), listener, me);
		assertTrue(answer().contains("\"nickName\":\"Wren\""));
	}

	@Test
	public void addRequestsAndTheirAnswers() throws Exception {
		// The other player asks to befriend this user; its messageId is what the add-info list
		// must show.
		String asked = other(new JSONObject().put("interfaceId", "3003").put("palmId", other).put("friendPalmId", me))
				.getString("messageId");
		friends.Brasaria_FriendsAddInfo(game.main(), listener);
		assertTrue(answer().contains("\"messageId\":\"" + asked + "\""));
		friends.Brasaria_ReplyAddFriends(game.main(), listener, asked, true);
		assertEquals(asked, new JSONObject(answer()).getString("messageId"));

		// Then the other direction: this user's request is accepted by the other player with
		// result "0".
		friends.Brasaria_FriendsAdd(game.main(), listener, other);
		String mine = new JSONObject(answer()).getString("messageId");
		other(new JSONObject().put("interfaceId", "3005").put("palmId", other).put("messageId", mine).put("result", "0"));
		friends.Brasaria_FriendsAddResult(game.main(), listener);
		JSONArray results = new JSONArray(answer());
		// Results accumulate, so the newest is taken from the end of the array.
		JSONObject last = results.getJSONObject(results.length() - 1);
		assertEquals(mine, last.getString("messageId"));
		assertEquals("0", last.getString("result"));
	}

	@Test
	public void scoresAndRankLists() throws Exception {
		// A fresh category per run keeps earlier scores out of the rank list.
		String list = "c" + System.nanoTime();
		friends.Brasaria_FriendsUploadScore(game.main(), listener, "500", list);
		assertEquals("500", new JSONObject(answer()).getString("score"));
		other(new JSONObject().put("interfaceId", "3002").put("palmId", other).put("score", "700").put("categoryId", list));

		friends.Brasaria_FriendsALLRankList(game.main(), listener, list);
		JSONArray users = new JSONArray(answer());
		// Ordered by score, highest first: the other player's 700 comes before this user's 500.
		assertEquals(other, users.getJSONObject(0).getString("palmId"));
		assertEquals(me, users.getJSONObject(1).getString("palmId"));
		friends.Brasaria_FriendsRankList(game.main(), listener);
		String ranked = answer();
		// The friends rank list must include this user but not the other player, who was never
		// made a friend here.
		assertTrue(ranked.contains("\"palmId\":\"" + me + "\""));
		assertTrue(!ranked.contains(other));
	}

	@Test
	public void eachOfTwoCallsInFlightAnswersItsOwnListener() throws Exception {
		// A separate list for the first call shows that each answer reaches the listener it was
		// made with.
		List<String> first = new ArrayList<>();
		friends.Brasaria_FriendLookUp(game.main(), listenerInto(first), other);
		friends.Brasaria_FriendsUploadScore(game.main(), listener, "500", "c" + System.nanoTime());
		game.settle(300);
		assertEquals(List.of("[{\"palmId\":\"" + other + "\",\"nickName\":\"" + other + "\"}]"), first);
		// answers must hold only the upload's reply, not the lookup's.
		assertEquals(1, answers.size());
		assertEquals("500", new JSONObject(answers.get(0)).getString("score"));
	}

	@Test
	public void unknownFriendIsRefused() throws Exception {
		// An unknown palmId goes to the failure callback, with status "1" at the start of the
		// reply.
		friends.Brasaria_FriendsAdd(game.main(), listener, "Pnobody");
		assertTrue(answer().startsWith("fail {\"status\":\"1\""));
	}
}
