/*
 * Robolectric tests of the floating button that appears after an account login. Each test signs in
 * through AccountPages with a web login and lets the app settle. It then checks the float
 * manager's fields, the window the float is attached to, its saved position and the requests
 * recorded by the test server. touch sends synthetic MotionEvents straight to the float view, with
 * screen coordinates kept separate from the coordinates inside the view.
 */
package brasaria.android.FloatWin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.account.AccountPages;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Entry_Model;
import host.Game;
import host.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWinJobsTest {
	private AccountPages pages;
	private BrasariaFloatManager floatWin = BrasariaFloatManager.getInstance();

	@Before
	public void signIn() throws Exception {
		pages = AccountPages.launch();
		pages.webLogin("pw1");
		pages.settle(300);
	}

	@After
	public void close() {
		pages.close();
	}

	/** A finger on the screen at (rawX, rawY), over the float's point (x, y). */
	private void touch(int action, int rawX, int rawY, int x, int y) {
		// obtain sets both the raw and the local point to rawX, rawY; setLocation then moves only
		// the local point, so the float sees both where the finger is on screen and where it is
		// inside the float.
		MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		e.setLocation(x, y);
		floatWin.mCloseWin.dispatchTouchEvent(e);
	}

	@Test
	public void ownAccountLoginAddsTheFloatToTheActivityWindow() throws Exception {
		assertTrue(floatWin.mCloseShown);
		assertTrue(floatWin.mCloseWin.isAttachedToWindow());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatWin.mCloseWin.getLayoutParams();
		// Checks that the float is attached with the window token of the game's main activity and
		// not of some other window.
		assertSame(pages.game.main().getWindow().getDecorView().getWindowToken(), params.token);
		// the new float asks the heartbeat (type 0) for its feedback badge
		boolean asked = false;
		for (PublisherServer.Request r : Game.server().getRequests()) {
			// A request counts only if it is a type 0 heartbeat carrying the current session id
			// from the entry model.
			asked |= r.json != null && "0".equals(r.json.optString("heartbeatType")) && r.json.optString("sessionId")
					.equals(Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
		}
		assertTrue(asked);
	}

	@Test
	public void aFloatAtTheLeftEdgeHidesWithTheImageRefreshShows() throws Exception {
		assertFalse(floatWin.mFeedBack);
		// Lets six seconds of main-looper time pass so the float's delayed work runs before its
		// image is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		ImageView button = (ImageView) floatWin.mCloseWin.getChildAt(0);
		assertEquals(Brasaria_GetResId.GetId(pages.game.main(), "brasaria_float_on_rigth", "drawable"),
				shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pauseHidesTheFloatAndResumeShowsIt() throws Exception {
		pages.game.mainController().pause();
		pages.settle(100);
		assertFalse(floatWin.mCloseShown);
		assertFalse(floatWin.mCloseWin.isAttachedToWindow());
		pages.game.mainController().resume();
		pages.settle(100);
		assertTrue(floatWin.mCloseShown);
		assertTrue(floatWin.mCloseWin.isAttachedToWindow());
	}

	@Test
	public void aTapOpensTheUserCentreMenu() throws Exception {
		int x = BrasariaFloatManager.mParams.x;
		int y = BrasariaFloatManager.mParams.y;
		// The raw point is placed 10 pixels inside the float's saved position, and the down and up
		// events are one pixel apart, so they count as a tap and not a drag.
		touch(MotionEvent.ACTION_DOWN, x + 10, y + 10, 10, 10);
		touch(MotionEvent.ACTION_UP, x + 11, y + 10, 11, 10);
		pages.settle(300);
		assertTrue(pages.loaded("index"));
		assertFalse(floatWin.mCloseShown);
	}

	@Test
	public void aDragSavesThePositionAtTheNearerEdge() throws Exception {
		int y = BrasariaFloatManager.mParams.y;
		// Down at screen x 10, then a move and an up 90 pixels to the right and 100 pixels down.
		// The expected saved x of 0 and saved y of start y plus 100 show the float snapping to the
		// left edge while keeping the vertical drag.
		touch(MotionEvent.ACTION_DOWN, 10, y + 10, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 100, y + 110, 10, 10);
		touch(MotionEvent.ACTION_UP, 100, y + 110, 10, 10);
		pages.settle(300);
		// Both reads default to -1, so a missing key fails the asserts.
		SharedPreferences saved = pages.game.main().getSharedPreferences("brasaria_floatwin", 0);
		assertEquals(0, saved.getInt("float_x", -1));
		assertEquals(y + 100, saved.getInt("float_y", -1));
	}
}
