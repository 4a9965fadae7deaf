/*
 * Tests of SDK init, the update check and the device id. The first test calls no init of its own,
 * so it reads the requests and the NetInitData left by Game.launch. The other tests change shared
 * state: server settings, the init url list and the stored device id. Those that change settings
 * or urls put the old value back in a finally block, so later tests are not affected. last() picks
 * the newest logged request for a given service name.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.info.NetInitData;
import host.Game;
import host.PublisherServer;

/** SDK init, update check and device id against the server stand-in (the role bind: MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_Init_NetTest {
	private Game game;
	private PublisherServer server;

	@Before
	public void launch() throws Exception {
		game = Game.launch();
		server = Game.server();
	}

	@After
	public void close() {
		game.close();
	}

	@Test
	public void initFillsNetInitDataFromTheReplyAndChecksForUpdates() throws Exception {
		// The init request made during launch must carry the configured pCode.
		JSONObject init = last("palm.platform.ucenter.init");
		assertEquals("100136011", init.getString("pCode"));
		NetInitData net = Brasaria_Entry_Model.getInstance().netInitData;
		// The session id stored in NetInitData must be one that the server actually issued.
		assertTrue(server.getSessions().containsKey(net.getSessionId()));
		assertTrue(net.getUserCore_url().startsWith(server.base()));
		assertTrue(net.getBilling_Url().startsWith(server.base()));
		assertTrue(net.getAccount_PromptUrl().startsWith(server.base()));
		assertTrue(net.getPcenter_IndexUrl().startsWith(server.base()));
		// update check after init: the server echoes the game's version
		assertNotNull(last("palm.platform.ucenter.sdkUpgrade"));
		assertEquals(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion(),
				Brasaria_Entry_Model.getInstance().mUpdateInfo.getNewVersionName());
	}

	@Test
	public void initReadsTheProtocolSwitch() {
		// Set before the explicit re-init and removed in finally, so that an exception inside the
		// try cannot leave the switch on for other tests.
		server.getSettings().put("protocolSwitch", "1");
		try {
			Brasaria_Entry.getInstance(game.main()).Brasaria_Init("1", "1.0.0", "1", Brasaria_Statics.mCallBackListener);
			game.settle(2000);
		} finally {
			server.getSettings().remove("protocolSwitch");
		}
		assertEquals(1, Brasaria_Entry_Model.getInstance().netInitData.getProtocolSwitch());
	}

	@Test
	public void initAgainstAServerThatIsDownEndsInInitFail() throws Exception {
		final List<Integer> fails = new ArrayList<Integer>();
		String[] urls = Brasaria_Entry_Model.getInstance().localInitData.initUrl;
		// The only init url now points at a local address that the test treats as a server that is
		// down. The original array is kept in urls and restored in finally.
		Brasaria_Entry_Model.getInstance().localInitData.initUrl = new String[] { "http://127.0.0.1:9/ucenter/init" };
		try {
			new Brasaria_Init_Net(new Brasaria_Init_Net.Init_Net_callback() {
				@Override
				public void InitSuccess(int flag) {
				}

				@Override
				public void InitFail(int flag) {
					fails.add(flag);
				}
			}).start(Brasaria_Init_Net.INIT_NET_INIT);
			game.settle(1000);
		} finally {
			Brasaria_Entry_Model.getInstance().localInitData.initUrl = urls;
		}
		// Exactly one InitFail call is expected within the 1000 ms settle.
		assertEquals(1, fails.size());
	}

	@Test
	public void aNewDeviceGetsARandomIdFromTheServerAndKeepsIt() throws Exception {
		// The id is cleared in memory, in the file under the SD card path and in the app's private
		// file. With nothing cached anywhere, ReadDeviceUniqueId gives null and the device must
		// ask the server for a new id.
		Brasaria_Statics.Device_UniqueId = "";
		new File(Brasaria_Statics.GetSDCardPath() + Brasaria_Statics.SD_Path + "RandomDeviceId").delete();
		game.main().deleteFile("RandomDeviceId");
		assertNull(Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId());
		final List<String> ids = new ArrayList<String>();
		new Brasaria_Account_GetDeviceUniqueId(game.main()).GetDeviceUniqueId(
				new Brasaria_Account_GetDeviceUniqueId.Account_GetDeviceUniqueId_Callback() {
					@Override
					public void GetDeviceUniqueId(String id) {
						ids.add(id);
					}

					@Override
					public void GetDeviceUniqueIdFail() {
					}
				});
		game.settle(500);
		assertEquals(1, ids.size());
		// The id the callback received must be one the server handed out.
		assertTrue(server.getDeviceIds().containsKey(ids.get(0)));
		// The in-memory copy is cleared again, so ReadDeviceUniqueId has to read the id back from
		// storage. Matching the callback's id shows it was saved.
		Brasaria_Statics.Device_UniqueId = "";
		assertEquals(ids.get(0), Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId());
	}

	/**
	 * Walks the whole log and keeps overwriting found, so the newest match wins. Requests without
	 * a JSON body are skipped, and the result is null if nothing matches.
	 */
	private JSONObject last(String service) {
		JSONObject found = null;
		for (PublisherServer.Request r : server.getRequests()) {
			if (r.json != null && service.equals(r.json.optString("service"))) {
				found = r.json;
			}
		}
		return found;
	}
}
