/*
 * Checks the prompt page that init opens when the server's reply has its notice switched on.
 * launchWithNotice sets noticeSwitch and noticeContent on the server before AccountPages starts
 * the game, and the tests then ask the page bridge for prompt info or a download. The @After hook
 * sets the notice off with empty content and upgradeCode back to "3", so each test starts from
 * those values.
 */
package brasaria.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.account.AccountPages;
import host.Game;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
	private AccountPages pages;

	/** Starts the game with the init reply's notice switched on. */
	private void launchWithNotice(String content) throws Exception {
		Game.server().getSettings().put("noticeSwitch", "1");
		Game.server().getSettings().put("noticeContent", content);
		pages = AccountPages.launch();
	}

	@After
	public void close() throws Exception {
		Game.server().getSettings().put("noticeSwitch", "0");
		Game.server().getSettings().put("noticeContent", "");
		Game.server().getSettings().put("upgradeCode", "3");
		pages.close();
	}

	@Test
	public void theNoticeSwitchOpensThePromptPage() throws Exception {
		launchWithNotice("servers down at 5");
		assertTrue(pages.loaded("prompt"));
		JSONObject info = new JSONObject(pages.page("invokeSdkGetPromptInfo", ""));
		assertEquals("1", info.getJSONObject("noticeInfo").getString("switch"));
		assertEquals("servers down at 5", info.getJSONObject("noticeInfo").getString("content"));
		// upgradeCode is "3" between tests, and the prompt info reports it as updateType 3.
		assertEquals(3, info.getJSONObject("gameUpdateInfo").getInt("updateType"));
	}

	@Test
	public void aFailedUpdateCheckStillOpensThePromptPage() throws Exception {
		// An upgradeCode of "error" makes the update check fail; the notice must still open the
		// prompt page.
		Game.server().getSettings().put("upgradeCode", "error");
		launchWithNotice("servers down at 5");
		assertTrue(pages.loaded("prompt"));
	}

	@Test
	public void downloadGameOpensTheUrlInTheBrowser() throws Exception {
		launchWithNotice("");
		String url = Game.server().base() + "/upgrade/9.9.apk";
		// invokeSdkDownloadGame answers "true" and starts a VIEW activity for the download URL.
		assertEquals("true", pages.page("invokeSdkDownloadGame", "{\"url\":\"" + url + "\",\"fileSize\":\"1024\"}"));
		// API 35 is past the DownloadManager range (19..23) the code keeps (the intent shows the URL's host only)
		assertTrue(pages.events.contains("activity started: Intent { act=android.intent.action.VIEW dat="
				+ Game.server().base() + "/... }"));
	}
}
