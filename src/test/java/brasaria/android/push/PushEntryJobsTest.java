/*
 * Tests of the push token, the push channel forwards, and how init clears old rows from the push
 * id store. Each test launches Game itself rather than in an @Before method, because the store
 * test has to insert rows before launch; close checks game for null for that reason. The token
 * test decodes the Base64 pushtoken and splits it into the configured opid and a device id the
 * server issued.
 */
package brasaria.android.push;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The push token, push channel forwards, and the push id store's clean-up at init. */
@RunWith(RobolectricTestRunner.class)
public class PushEntryJobsTest {
	private Game game;

	@After
	public void close() {
		if (game != null) {
			game.close();
		}
	}

	@Test
	public void pushTokenIsOpidAndDeviceUniqueId() throws Exception {
		game = Game.launch();
		List<String> answers = new ArrayList<>();
		Brasaria_Entry.getInstance(game.main()).Brasaria_GetPushToken(new Brasaria_PushCallBack() {
			@Override
			public void Success(String json) {
				answers.add(json);
			}

			@Override
			public void Fail(String msg) {
				answers.add("fail " + msg);
			}
		});
		game.settle(300);
		assertEquals(1, answers.size());
		// pushtoken is Base64 text; decoded as UTF-8, it must start with opid.
		String token = new String(Base64.getDecoder().decode(new JSONObject(answers.get(0)).getString("pushtoken")),
				StandardCharsets.UTF_8);
		String opid = Brasaria_Statics.get_cfg_value("opid");
		assertTrue(token, token.startsWith(opid));
		// What follows the opid must be a device id known to the server.
		assertTrue(token, Game.server().getDeviceIds().containsKey(token.substring(opid.length())));
	}

	@Test
	public void pushChannelForwardsRunWithNoChannelLoaded() throws Exception {
		game = Game.launch();
		HashMap<String, Object> spread = new HashMap<>();
		spread.put("tag", "level10");
		Brasaria_Entry.getInstance(game.main()).Brasaria_PushChannel_Spreads(spread);
		// A full pause, stop, restart, start and resume cycle runs every lifecycle forward. With
		// no push channel loaded, nothing breaks and getCharging_Base stays null.
		game.mainController().pause().stop().restart().start().resume();
		game.settle(300);
		assertNull(Brasaria_Push_Channels_Manage.getInstance().getCharging_Base());
	}

	@Test
	public void initDeletesPushIdsOlderThanADay() throws Exception {
		// The content provider's authority is the package name followed by ".AUTH_PUSHID", and the
		// table path is brasaria_push_id.
		Uri uri = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".AUTH_PUSHID/brasaria_push_id");
		long now = Brasaria_Push_Statics.getCurrentTime();
		// old1 is 86400 + 60 = 86460 before now, just over a day if the time is in seconds; new1
		// is only 60 before now.
		for (Object[] row : new Object[][] { { "old1", now - 86400 - 60 }, { "new1", now - 60 } }) {
			ContentValues values = new ContentValues();
			values.put("PushId", (String) row[0]);
			values.put("PushTime", (Long) row[1]);
			values.put("PushData", "-");
			RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
		}
		// The launch comes after the inserts, so init finds both rows in the store.
		game = Game.launch();
		Cursor c = game.app.getContentResolver().query(Uri.withAppendedPath(uri, "0"), null, null, null, null);
		List<String> ids = new ArrayList<>();
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("PushId")));
		}
		c.close();
		game.app.getContentResolver().query(Uri.withAppendedPath(uri, "1"), null, null, null, null);
		// Only the row younger than a day survives the init.
		assertEquals(List.of("new1"), ids);
	}
}
