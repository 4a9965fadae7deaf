/*
 * Drives the SDK's account flows in a Robolectric-run game. Each test launches through
 * AccountPages and plays the web page's side by calling bridge handlers by name. It lets the
 * device settle, then checks the last message to the Unity side, the requests the publisher server
 * recorded, and the saved user table. Server settings live on the shared Game.server(), so the
 * tests that change them put fixed values back in finally blocks.
 */
package brasaria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_VerificationUser;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Entry_Pay;
import host.PublisherServer;
import host.Game;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Set when a test launches; stays null if a test fails before launching.
	 */
	private AccountPages pages;

	@After
	public void close() {
		// Skips teardown when launch never happened, so a NullPointerException here does not hide
		// the test's own failure.
		if (pages != null) {
			pages.close();
		}
	}

	/**
	 * The session id the SDK got at init; the login message to Unity is expected to carry it as
	 * tokenId.
	 */
	private static String session() {
		return Brasaria_Entry_Model.getInstance().netInitData.getSessionId();
	}

	@Test
	public void loginPageFinishedEndsInLoginSuccess() throws Exception {
		pages = AccountPages.launch();
		// webLogin registers a user at the server, opens the login page and hands the user,
		// password included, to invokeSdkLoginFinished.
		JSONObject user = pages.webLogin("pw1");
		assertTrue(pages.loaded("login"));
		JSONObject got = pages.unity();
		assertEquals("login", got.getString("event"));
		assertEquals(user.getString("userId"), got.getString("userId"));
		assertEquals(session(), got.getString("tokenId"));
		// The password must reach the local user table (checked next) but must not be forwarded in
		// the Unity message.
		assertFalse(got.has("password"));
		assertEquals("pw1", Brasaria_UserInfo.getUserInfo_id(pages.game.main(), user.getString("userId")).getUserPwd());
	}

	@Test
	public void switchPageFinishedEndsInSwitchingAccount() throws Exception {
		pages = AccountPages.launch();
		// Switching opens the switchLogin page; the settle lets its page-loaded event arrive
		// before the check.
		Brasaria_Entry.getInstance(pages.game.main()).Brasaria_SwitchAccount();
		pages.settle(300);
		assertTrue(pages.loaded("switchLogin"));
		// A speedy user as the switch page would report it; the asserts below expect
		// currentUserType speedy to give userType 1 in the model.
		JSONObject user = new JSONObject().put("userId", "2001").put("userName", "").put("palmId", "P2001")
				.put("nickName", "guest").put("loginType", "speedyLogin").put("originalUserType", "speedy")
				.put("currentUserType", "speedy");
		pages.page("invokeSdkLoginFinished", user.toString());
		// the game reports a good switch as a logout, for a new login
		assertEquals("logout", pages.unity().getString("event"));
		// The model's current user is replaced by the switched one, even though Unity only saw a
		// logout.
		assertEquals("2001", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
		assertEquals(1, Brasaria_Entry_Model.getInstance().userInfo.getUserType());
	}

	@Test
	public void closingTheLoginPageGivesLoginFail() throws Exception {
		pages = AccountPages.launch();
		// With no channel object, login opens the SDK's own page in the web view; closing it is
		// what is checked.
		pages.game.main().login();
		pages.settle(300);
		pages.page("invokeSdkCloseWebiew", "");
		// Closing the page must drop the game's open page and report a failed login, so the game
		// is not left waiting.
		assertNull(pages.game.page());
		assertEquals("login_error", pages.unity().getString("event"));
	}

	@Test
	public void accountHandlersReadAndWriteTheUserTable() throws Exception {
		pages = AccountPages.launch();
		String id = pages.webLogin("pw1").getString("userId");
		Brasaria_Entry.getInstance(pages.game.main()).Brasaria_GoCenter();
		pages.settle(300);
		// The handlers below are called on the user centre page just opened; the logged-in user
		// comes first in the saved-users array.
		assertEquals(id, new JSONArray(pages.page("invokeSdkGetLoginedUsers", "")).getJSONObject(0).getString("userId"));
		// invokeSdkUserLogin answers with status "0", and its data is itself a JSON string holding
		// the user under data.
		JSONObject login = new JSONObject(pages.page("invokeSdkUserLogin", "{\"userId\":\"" + id + "\"}"));
		assertEquals("0", login.getString("status"));
		assertEquals(id, new JSONObject(login.getString("data")).getJSONObject("data").getString("userId"));

		// Shared prefix of each notify payload; each call below adds one field and closes the
		// object.
		String user = "{\"userId\":\"" + id + "\",";
		pages.page("invokeSdkUserModifyNickNameNotify", user + "\"nickName\":\"Nick\"}");
		pages.page("invokeSdkUserModifyPasswordNotify", user + "\"password\":\"pw2\"}");
		pages.page("invokeSdkUserBindNotify", user + "\"bindPhone\":\"13900000000\",\"bindEmail\":\"a@b.c\"}");
		// Unbinding email after binding both should keep the phone and empty the email, as the row
		// asserts check.
		pages.page("invokeSdkUserUnBindNotify", user + "\"unBindType\":\"email\"}");
		assertEquals("true", pages.page("invokeSdkUserUpgradeNotify", user + "\"userName\":\"amy\"}"));
		Brasaria_UserInfo row = Brasaria_UserInfo.getUserInfo_id(pages.game.main(), id);
		assertEquals("Nick", row.getUserNick());
		assertEquals("pw2", row.getUserPwd());
		assertEquals("13900000000", row.getUserPhone());
		assertEquals("", row.getUserEmail());
		assertEquals("amy", row.getUserName());

		// Deleting removes the row, so a lookup by id then gives null.
		assertEquals("true", pages.page("invokeSdkDelUser", "{\"userId\":\"" + id + "\"}"));
		assertNull(Brasaria_UserInfo.getUserInfo_id(pages.game.main(), id));
	}

	@Test
	public void aSavedUserLogsInAtTheServerByItself() throws Exception {
		pages = AccountPages.launch();
		JSONObject user = pages.webLogin("pw1");
		// Logging out keeps the user saved; clearing the messages lets the checks below see only
		// what the new login sends.
		Brasaria_Entry.getInstance(pages.game.main()).Brasaria_Logout();
		UnityPlayer.Messages.clear();
		pages.game.main().login();
		// the auto-login dialog waits 3 s for a switch tap, then signs in
		pages.settle(3500);
		// The dialog is recognised only by the event text carrying the saved userName.
		assertTrue(pages.events.toString().contains("Brasaria_Account_AutoLogin_LoadDIalog [" + user.getString("userName")));
		// The auto-login posts the saved name and password to the server's login service itself,
		// with no page involved.
		JSONObject sent = AccountPages.lastRequest("login");
		assertEquals(user.getString("userName"), sent.getString("loginName"));
		assertEquals("pw1", sent.getString("userPwd"));
		JSONObject got = pages.unity();
		assertEquals("login", got.getString("event"));
		assertEquals("commonLogin", got.getString("loginType"));
	}

	@Test
	public void aWrongPasswordOpensTheSwitchLoginPage() throws Exception {
		pages = AccountPages.launch();
		// Registered at the server only, so the SDK has no saved row for this user.
		String name = AccountPages.register("pw1").getString("userName");
		// The wrong password is sent as given; the refusal must open switchLogin and send nothing
		// to Unity.
		Brasaria_Entry.getInstance(pages.game.main()).Brasaria_Login_SupportPreApi(name, "wrong");
		pages.settle(300);
		assertEquals("wrong", AccountPages.lastRequest("login").getString("userPwd"));
		assertTrue(pages.loaded("switchLogin"));
		assertTrue(UnityPlayer.Messages.isEmpty());
	}

	@Test
	public void heartbeatPostsAfterItsIntervalAndSetsTheFloatFeedback() throws Exception {
		// The settings map belongs to the shared server, so it is changed before launch and undone
		// in finally.
		Map<String, String> settings = Game.server().getSettings();
		settings.put("heartBeatInterval", "1");
		settings.put("heartbeatShow", "1");
		try {
			pages = AccountPages.launch();
			// Cleared first so that a later true can only come from the heartbeat reply.
			BrasariaFloatManager.getInstance().mFeedBack = false;
			// real time: the heartbeat thread sleeps heartBeatInterval minutes
			for (long end = System.currentTimeMillis() + 90000; AccountPages.lastRequest("heartbeat") == null
					&& System.currentTimeMillis() < end;) {
				// Polls in one-second settles and gives up after 90 s, so a missing heartbeat
				// fails at the assert below instead of hanging.
				pages.settle(1000);
			}
			// lastRequest matches on the current session, so a heartbeat from another session
			// cannot satisfy this check.
			assertEquals("1", AccountPages.lastRequest("heartbeat").getString("heartbeatType"));
			// The float feedback is set when the reply is handled, a little after the request,
			// hence the extra settle.
			pages.settle(500);
			assertTrue(BrasariaFloatManager.getInstance().mFeedBack);
		} finally {
			// Runs even when an assert failed, so later launches get an interval of 5 and no
			// heartbeat display.
			settings.put("heartBeatInterval", "5");
			settings.put("heartbeatShow", "0");
		}
	}

	@Test
	public void loginRegisterAndBindAfterAnImplicitLoginReportToTheirCallers() throws Exception {
		pages = AccountPages.launch();
		String name = AccountPages.register("pw1").getString("userName");
		// ImplicitLogon(0) signs in without a page; after it, login, register and bind through
		// Brasaria_Account_Interface report to Unity or to their callback.
		Brasaria_Entry_Pay.getInstance().ImplicitLogon(0);
		pages.settle(300);
		UnityPlayer.Messages.clear();
		// A registered name with the wrong password must give login_error.
		Brasaria_Account_Interface.Brasaria_login(name, "wrong");
		pages.settle(300);
		assertEquals("login_error", pages.unity().getString("event"));
		UnityPlayer.Messages.clear();
		// Registering the name that already exists is also expected to give login_error.
		Brasaria_Account_Interface.Brasaria_Regist(name, "pw2");
		pages.settle(300);
		assertEquals("login_error", pages.unity().getString("event"));

		// Collects what the callback got: "ok" on success, otherwise the failure code, so the
		// assert shows which one fired.
		final StringBuilder bound = new StringBuilder();
		// A nanoTime-based name keeps the bind from clashing with an account made by an earlier
		// run.
		Brasaria_Account_Interface.Brasaria_BindAccount("b" + System.nanoTime(), "pw3", new Brasaria_AuthorityCallBack() {
			@Override
			public void Brasaria_Success() {
				bound.append("ok");
			}

			@Override
			public void Brasaria_Fail(int code) {
				bound.append(code);
			}
		});
		pages.settle(300);
		assertEquals("ok", bound.toString());
	}

	@Test
	public void verificationSendsTheTokenId() throws Exception {
		pages = AccountPages.launch();
		// Both callbacks are empty, because only the request the server records is checked.
		new Brasaria_Account_Net_VerificationUser(pages.game.main(), new Brasaria_Account_Net.Account_Net_callback() {
			@Override
			public void Success(String token, JSONObject userinfo) {
			}

			@Override
			public void Fail(int code, String msg) {
			}
		}).Verification("T42");
		pages.settle(300);
		String sent = null;
		// Keeps the last matching request, so if several were sent the latest tokenId is compared.
		for (PublisherServer.Request r : Game.server().getRequests()) {
			if (r.json != null && "0002".equals(r.json.optString("service"))) {
				sent = r.json.optString("tokenId");
			}
		}
		assertEquals("T42", sent);
	}

	@Test
	public void storedUsersWithoutLoginTypeAreListedAndDeleteAllEmptiesTheTable() throws Exception {
		pages = AccountPages.launch();
		// A row saved with only an id and a name, and no loginType.
		Brasaria_UserInfo user = new Brasaria_UserInfo();
		user.setUserID("9001");
		user.setUserName("nolt");
		Brasaria_UserInfo.save(pages.game.main(), user);
		// Even with both flags false, the list must include the row without a loginType.
		assertEquals("9001", Brasaria_UserInfo.getUserInfoList(pages.game.main(), false, false).get(0).getUserID());
		// DeleteAll must clear every row, leaving the list empty.
		Brasaria_UserInfo.DeleteAll(pages.game.main());
		assertTrue(Brasaria_UserInfo.getUserInfoList(pages.game.main(), false, false).isEmpty());
	}

	@Test
	public void thePromptPageGetsTheNoticeWithoutUpdateInfo() throws Exception {
		// Turned on before launch so the prompt page has a notice to show.
		Game.server().getSettings().put("noticeSwitch", "1");
		try {
			pages = AccountPages.launch();
			// the prompt page opens once the upgrade check has answered
			for (long end = System.currentTimeMillis() + 30000; !pages.loaded("prompt") && System.currentTimeMillis() < end;) {
				// Bounded at 30 s, so a prompt page that never opens fails at the asserts instead
				// of hanging.
				pages.settle(300);
			}
			// as when the upgrade check got no answer
			Brasaria_Entry_Model.getInstance().mUpdateInfo = null;
			// With mUpdateInfo null the prompt info must still carry the notice and give an empty
			// gameUpdateInfo object.
			JSONObject info = new JSONObject(pages.page("invokeSdkGetPromptInfo", ""));
			assertEquals("1", info.getJSONObject("noticeInfo").getString("switch"));
			assertEquals(0, info.getJSONObject("gameUpdateInfo").length());
		} finally {
			// Put back even if an assert failed, so later launches see the notice switched off.
			Game.server().getSettings().put("noticeSwitch", "0");
		}
	}
}
