/*
 * Tests the SDK's web page dialogs through AccountPages, which launches the game and records what
 * passes between SDK and page in pages.events. A test opens the login page or the user centre,
 * lets pages.settle run the looper, then calls page handlers with pages.page(name, data) and
 * checks the answers, Brasaria_Entry_Model and the messages Unity got. sent() reads the SDK's own
 * messages to the page back out of the "page got: " events.
 */
package brasaria.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.account.AccountPages;
import brasaria.android.account.Brasaria_Account;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.utils.jsbridge.BridgeWebView;
import host.Game;

@RunWith(RobolectricTestRunner.class)
public class WebviewBaseJobsTest {
	private AccountPages pages;

	@Before
	public void start() throws Exception {
		pages = AccountPages.launch();
	}

	@After
	public void close() {
		pages.close();
	}

	private static String session() {
		return Brasaria_Entry_Model.getInstance().netInitData.getSessionId();
	}

	/** The message the SDK last sent the page with this handlerName. */
	private JSONObject sent(String handlerName) throws Exception {
		// Keeps the last match, so a later message with the same handlerName replaces an earlier
		// one; null when none was sent.
		JSONObject found = null;
		for (String e : pages.events) {
			if (e.startsWith("page got: ") && e.contains("\"handlerName\":\"" + handlerName + "\"")) {
				found = new JSONObject(e.substring("page got: ".length()));
			}
		}
		return found;
	}

	@Test
	public void aPageLoadsWithTheSdkHeadersAndGetsPageInit() throws Exception {
		pages.game.main().login();
		BridgeWebView page = pages.game.page();
		// The login page loads from the server's /sdkPage/login with the current session id and
		// service id "1001" as extra headers.
		assertEquals(Game.server().base() + "/sdkPage/login", shadowOf(page).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
		assertEquals(session(), headers.get("sessionId"));
		assertEquals("1001", headers.get("oService"));
		pages.settle(300);
		// pageInit data holds the user centre URL, the session id in both userData and
		// initData.data, and the list of functions the page may call.
		JSONObject init = new JSONObject(sent("pageInit").getString("data"));
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getUser_url(),
				init.getJSONObject("sdkData").getString("ucenterEntryUrl"));
		assertEquals(session(), init.getJSONObject("userData").getString("sessionId"));
		assertEquals(session(), init.getJSONObject("initData").getJSONObject("data").getString("sessionId"));
		assertTrue(init.getJSONArray("functionData").toString().contains("\"invokeSdkLoginFinished\""));
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
	}

	@Test
	public void aPageLoadNotifyAfterANavigationStopsEveryPageInitTimeout() throws Exception {
		pages.game.main().login();
		pages.settle(300);
		pages.game.page().loadUrl(Game.server().base() + "/sdkPage/register");
		pages.settle(300);
		// After navigating to the register page, the page reports itself loaded; idling 21 seconds
		// then passes any page-init timeout, and no event may show the timeout text.
		pages.page("invokeSdkPageLoadNotify", "{\"status\":\"true\",\"errorType\":\"\",\"errorInfo\":\"\"}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		pages.settle(300);
		for (String e : pages.events) {
			assertFalse(e, e.contains("页面加载超时"));
		}
	}

	@Test
	public void theBaseHandlersAnswer() throws Exception {
		String userId = pages.webLogin("pw1").getString("userId");
		Brasaria_Entry.getInstance(pages.game.main()).Brasaria_GoCenter();
		pages.settle(300);
		BridgeWebView centre = pages.game.page();
		// Encrypting must change the text and decrypting must give it back exactly.
		String secret = pages.page("invokeSdkEncryptData", "{\"a\":\"1\"}");
		assertNotEquals("{\"a\":\"1\"}", secret);
		assertEquals("{\"a\":\"1\"}", pages.page("invokeSdkDecodeData", secret));
		assertEquals(userId, new JSONObject(pages.page("invokeSdkGetCurrentUser", "")).getString("userId"));
		// invokeSdkGameUpdateInfo answers version "1.0" both for "{}" and for an empty argument.
		assertEquals("1.0", new JSONObject(pages.page("invokeSdkGameUpdateInfo", "{}")).getString("version"));
		assertEquals("1.0", new JSONObject(pages.page("invokeSdkGameUpdateInfo", "")).getString("version"));
		// an update check that failed leaves no update info: the page still gets the game's name
		Brasaria_Entry_Model.getInstance().mUpdateInfo = null;
		assertTrue(new JSONObject(pages.page("invokeSdkGameUpdateInfo", "{}")).has("name"));
		pages.page("invokeSdkNativeToast", "saved");
		assertTrue(pages.events.contains("toast: saved"));
		assertEquals("true", pages.page("invokeSdkClipboardCopy", "CODE-1"));
		ClipboardManager clip = (ClipboardManager) pages.game.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CODE-1", clip.getPrimaryClip().getItemAt(0).getText().toString());
		String before = session();
		// Reloading fetches a new session id and stores it in the model, so session() returns the
		// answered value.
		String reloaded = new JSONObject(pages.page("invokeSdkReloadSessionId", "")).getString("sessionId");
		assertNotEquals(before, reloaded);
		assertEquals(session(), reloaded);
		File save = new File(pages.game.main().getFilesDir(), "save1");
		// A file written into the files directory must survive invokeSdkClearAppcache.
		Files.write(save.toPath(), "level 7".getBytes("UTF-8"));
		assertEquals("true", pages.page("invokeSdkClearAppcache", ""));
		assertTrue(save.exists());

		// Switching account loads the switchLogin page; closing that web view leaves the same user
		// centre page object current.
		pages.page("invokeSdkSwitchAccount", "");
		assertTrue(pages.loaded("switchLogin"));
		pages.page("invokeSdkCloseWebiew", "");
		assertSame(centre, pages.game.page());
		// Logging out from the page sends Unity a logout event and clears the signed-in state.
		pages.page("invokeSdkLogOut", "");
		assertEquals("logout", pages.unity().getString("event"));
		assertFalse(Brasaria_Account.isLogin());
	}

	@Test
	public void backSendsPageBackAndFalseClosesThePage() throws Exception {
		pages.game.main().login();
		pages.settle(300);
		// Back is dispatched to every showing Brasaria_Webview_Base dialog; the SDK then sends the
		// page a pageBack message, and answering its callback with "false" closes the page, so
		// with no sign-in Unity gets login_error.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof Brasaria_Webview_Base) {
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		}
		pages.settle(300);
		pages.game.answerPage(sent("pageBack").getString("callbackId"), "false");
		pages.settle(300);
		assertNull(pages.game.page());
		assertEquals("login_error", pages.unity().getString("event"));
	}
}
