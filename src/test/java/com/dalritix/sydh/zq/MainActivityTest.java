/*
 * Tests the game's MainActivity, PayManager and UMengSDK as Unity calls them, with a fresh
 * Game.launch before each test. Results are read from UnityPlayer.Messages, the call logs
 * Matrix.Calls, Matrix.StatEvents and Matrix.Intents, XGPushManager.Registrations,
 * MobclickAgent.Calls, toasts and the requests on Game.server(). The @After hook turns off the
 * Matrix login-cancel and paid answers a test may have set before closing the game.
 */
package com.dalritix.sydh.zq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import host.Game;
import host.PublisherServer;

import static org.robolectric.Shadows.shadowOf;

/** The game's own jobs, started the way Unity's scripts start them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Matrix logs each call with the calling activity's class name, so expected entries are built
	 * with this value.
	 */
	private static final String M = MainActivity.class.getName();
	private Game game;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		game = Game.launch();
		main = game.main();
	}

	@After
	public void close() {
		Matrix.setLoginAnswerCancel(false);
		Matrix.setPayAnswerPaid(false);
		game.close();
	}

	@Test
	public void logoScreenShowsTheLogoThenStartsTheGameClass() {
		// The first activity started is the logo screen; image() finds the first ImageView in its
		// window, whose drawable must be set.
		Activity logo = game.activities.get(0).get();
		assertTrue(logo instanceof Brasaria_LogoScreen_Activity);
		assertNotNull(image(logo.getWindow().getDecorView()).getDrawable());
		assertNotNull(main);
	}

	@Test
	public void initTellsUnityAndSetsTheFlagsFromTheEnabledInterfaces() throws Exception {
		// The first Unity message is the init event.
		assertEquals("{\"event\":\"init\"}", UnityPlayer.Messages.get(0).message);
		JSONObject enabled = new JSONObject(Brasaria_Entry.getInstance(main).Brasaria_GetEnableInterface());
		// Each static flag must equal whether the enabled-interface JSON marks that function
		// "Enabled".
		assertEquals("Enabled".equals(enabled.getString("UserCenter")), MainActivity.cangocenter);
		assertEquals("Enabled".equals(enabled.getString("SwitchAccount")), MainActivity.canswitchaccount);
		assertEquals("Enabled".equals(enabled.getString("Logout")), MainActivity.canlogout);
	}

	@Test
	public void loginSendsTheSignedInUserToUnity() throws Exception {
		main.login();
		game.settle(500);
		JSONObject user = new JSONObject(lastMessage());
		assertEquals("login", user.getString("event"));
		// tokenId is the SDK's session id, and the server's session map links it to the same
		// userId; serviceId "1001" and channelId "360" come along.
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), user.getString("tokenId"));
		assertEquals("1001", user.getString("serviceId"));
		assertEquals("360", user.getString("channelId"));
		assertEquals(user.getString("userId"), Game.server().getSessions().get(user.getString("tokenId")));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCancelledSignInGivesUnityLoginError() throws Exception {
		// A cancelled answer from Matrix must give Unity login_error.
		Matrix.setLoginAnswerCancel(true);
		main.login();
		game.settle(500);
		assertEquals("{\"event\":\"login_error\"}", lastMessage());
	}

	@Test
	public void aPreApiSignInThrough360LeavesLogoutToTheChannel() throws Exception {
		Brasaria_Entry.LoginFlag = 0; // as the process starts
		Brasaria_Entry entry = Brasaria_Entry.getInstance(main);
		entry.Brasaria_Login_SupportPreApi("amy", "pw1");
		game.settle(500);
		// After a pre-API sign-in, logout leaves "login" as the last Unity message.
		entry.Brasaria_Logout();
		game.settle(300);
		// the 360 channel's logout tells the game nothing
		assertEquals("login", new JSONObject(lastMessage()).getString("event"));
	}

	@Test
	public void rolesReachTheServerAnd360() throws Exception {
		main.login();
		game.settle(500);
		main.RoleRegister("S1", "7", "hero", "r42", "1", "0");
		main.RoleLogin("S1", "7", "hero", "r42", "30", "2");
		game.settle(500);
		// The last role the server got has the RoleLogin values; Matrix got createRole and
		// enterServer stat events, the last with the role name.
		JSONObject role = Game.server().getRoles().get(Game.server().getRoles().size() - 1);
		assertEquals("r42", role.getString("roleId"));
		assertEquals("hero", role.getString("roleName"));
		assertTrue(Matrix.Calls.toString(), Matrix.Calls.contains("statEventInfo " + M + " createRole"));
		assertTrue(Matrix.Calls.contains("statEventInfo " + M + " enterServer"));
		assertEquals("hero", Matrix.StatEvents.get(Matrix.StatEvents.size() - 1).get("rolename"));
		boolean logged = false;
		// A statistics request whose body contains the role id shows the role log was sent.
		for (PublisherServer.Request r : Game.server().getRequests()) {
			logged |= r.path.equals("/statistics") && r.body.contains("r42");
		}
		assertTrue(logged);
	}

	@Test
	public void aPayThat360AnswersPaidSucceeds() throws Exception {
		main.login();
		game.settle(500);
		main.RoleLogin("S1", "7", "hero", "r42", "30", "2");
		// With Matrix set to answer paid, PayManager.Pay ends with the success toast.
		Matrix.setPayAnswerPaid(true);
		PayManager.Pay("p1", "6", null, "gem", "1", "desc", "go1", "http://game/notify", "30", "2");
		game.settle(500);
		assertEquals("花钱成功了。。。*_*", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payWithANullRequiredFieldCallsNothing() throws Exception {
		int requests = Game.server().getRequests().size();
		int toasts = ShadowToast.shownToastCount();
		// A null second argument must start no Matrix pay activity (1025), show no toast and cause
		// at most one new server request.
		PayManager.Pay("p1", null, "1", "gem", "1", "desc", "go1", "http://game/notify", "30", "2");
		game.settle(300);
		assertFalse(Matrix.Calls.contains("invokeActivity " + M + " 1025"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(Game.server().getRequests().size() - requests < 2);
	}

	@Test
	public void exitGameQuitsThrough360AndFinishesTheActivity() {
		// ExitGame starts Matrix activity 2050 and finishes MainActivity.
		main.ExitGame(true);
		game.settle(300);
		assertTrue(Matrix.Calls.contains("invokeActivity " + M + " 2050"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void registerAccountBindsTheUidAtPush() {
		main.registerAccount("u77");
		// The last push registration ends with the account id passed in.
		String last = XGPushManager.Registrations.get(XGPushManager.Registrations.size() - 1);
		assertTrue(last, last.endsWith(" u77"));
	}

	@Test
	public void saveReplacesAndLoadReadsAMissingFileGivesNull() {
		// The file is deleted first so loading gives null; the second save replaces the first, so
		// "cd" is read back.
		main.deleteFile("save.dat");
		assertNull(MainActivity.GetDataFromPhone(main, "save.dat"));
		assertTrue(MainActivity.SaveDataToPhone(main, "ab".getBytes(), "save.dat"));
		assertTrue(MainActivity.SaveDataToPhone(main, "cd".getBytes(), "save.dat"));
		assertArrayEquals("cd".getBytes(), MainActivity.GetDataFromPhone(main, "save.dat"));
	}

	@Test
	public void umengCallsAndLifecycleReachMobclickAgent() {
		MobclickAgent.Calls.clear();
		UMengSDK.initUmengSDKParam("key1", "ch1", true);
		UMengSDK.Login("p", "u1");
		UMengSDK.Logout();
		// Pausing and resuming must reach MobclickAgent with MainActivity's class name.
		game.mainController().pause().resume();
		assertTrue(MobclickAgent.Calls.toString(), MobclickAgent.Calls.contains("startWithConfigure key1 ch1"));
		assertTrue(MobclickAgent.Calls.contains("onProfileSignIn p u1"));
		assertTrue(MobclickAgent.Calls.contains("onProfileSignOff"));
		assertTrue(MobclickAgent.Calls.contains("onPause " + M));
		assertTrue(MobclickAgent.Calls.contains("onResume " + M));
	}

	@Test
	public void lifecycleReachesThe360ForwardsButRequest12345StaysInTheGame() {
		game.mainController().pause().stop().restart().start().resume()
				.newIntent(new Intent(main, MainActivity.class))
				.configurationChange(new Configuration(main.getResources().getConfiguration()));
		// Request code 7 is passed to Matrix with result -1, which is RESULT_OK; request code
		// 12345 must not appear anywhere in the call log.
		shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
		shadowOf(main).callOnActivityResult(12345, Activity.RESULT_OK, new Intent());
		game.mainController().pause().stop().destroy();
		for (String call : new String[] { "onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
				"onActivityResult " + M + " 7 -1", "destroy" }) {
			assertTrue(call + " in " + Matrix.Calls, Matrix.Calls.toString().contains(call));
		}
		assertFalse(Matrix.Calls.toString().contains("12345"));
	}

	@Test
	public void baseActivityHooksToastOrDoNothing() {
		// logout and gameCenter each show a toast; pay shows none.
		main.logout();
		assertEquals("Android sdk-logout", ShadowToast.getTextOfLatestToast());
		main.gameCenter("x");
		assertEquals("Android sdk-gamecenter", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		main.pay("x");
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void sdkPublicCalls() throws Exception {
		Brasaria_Entry entry = Brasaria_Entry.getInstance(main);
		// Switching account sends Unity a logout event.
		entry.Brasaria_SwitchAccount();
		game.settle(500);
		assertEquals("{\"event\":\"logout\"}", lastMessage());
		Bundle share = new Bundle();
		share.putString("message_title", "t");
		// Share type 2 starts Matrix activity 2069, with message_title passed on as the intent's
		// share_title.
		entry.Brasaria_GoSnsShare(2, share);
		game.settle(300);
		assertTrue(Matrix.Calls.contains("invokeActivity " + M + " 2069"));
		assertEquals("t", Matrix.Intents.get(Matrix.Intents.size() - 1).getStringExtra("share_title"));
		assertEquals("360", entry.getChannelName());
		assertEquals("1001", entry.getOpId());
		entry.SetLogs(true);
		entry.SetLogs(false);
		// The expected toast is the brasaria_tip_setlog_true string, looked up by name in the
		// app's resources.
		assertEquals(main.getString(main.getResources().getIdentifier("brasaria_tip_setlog_true", "string",
				main.getPackageName())), ShadowToast.getTextOfLatestToast());
	}

	private static String lastMessage() {
		return UnityPlayer.Messages.get(UnityPlayer.Messages.size() - 1).message;
	}

	/**
	 * Depth-first search of the view tree for the first ImageView; null when there is none.
	 */
	private static ImageView image(View v) {
		if (v instanceof ImageView) {
			return (ImageView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView found = image(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
