/*
 * Checks the activity notice: whether the listener is told a notice is new, and that opening it
 * loads the notice page. The server's noticeTime setting is removed after each test, so a time
 * moved by one test does not carry into the next.
 */
package brasaria.android.activitynotice;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.pay.Brasaria_Entry;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The activity notice check and page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNoticeJobsTest {
	private Game game;

	@After
	public void close() throws Exception {
		Game.server().getSettings().remove("noticeTime");
		if (game != null) {
			game.close();
		}
	}

	@Test
	public void noticeIsNewUntilSeenAndAgainWhenItChanges() throws Exception {
		game = Game.launch();
		List<String> answers = new ArrayList<>();
		Brasaria_ActivityNotice.ActivityNoticeListener listener = new Brasaria_ActivityNotice.ActivityNoticeListener() {
			@Override
			public void Brasaria_ExistNewNotice() {
				answers.add("new");
			}

			@Override
			public void Brasaria_NoNewNotice() {
				answers.add("none");
			}
		};
		Brasaria_Entry entry = Brasaria_Entry.getInstance(game.main());
		entry.Brasaria_ActivityNoticeisNotice(listener);
		game.settle(300);
		// The first check reports new; asking again after that reports none, because the notice
		// was already seen.
		entry.Brasaria_ActivityNoticeisNotice(listener);
		game.settle(300);
		// Moving noticeTime a minute ahead makes the notice count as changed, so the third check
		// reports new again.
		Game.server().getSettings().put("noticeTime", String.valueOf(System.currentTimeMillis() + 60000));
		entry.Brasaria_ActivityNoticeisNotice(listener);
		game.settle(300);
		assertEquals(List.of("new", "none", "new"), answers);
	}

	@Test
	public void openNoticeShowsNoticeUrl() throws Exception {
		game = Game.launch();
		Brasaria_Entry.getInstance(game.main()).Brasaria_OpenActivityNoticeWebView();
		game.settle(300);
		// The notice page must load from the server's base URL under /gsc/notice.
		assertTrue(game.events().contains("page loaded: " + Game.server().base() + "/gsc/notice/1001"));
	}
}
