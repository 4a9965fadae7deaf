/*
 * Exercises the local statistics log store through its static methods on a Robolectric application
 * context. Rows are added with status "0", listed by status, moved in bulk to status "1" by id,
 * then deleted by id. queryStatisticsInfo returns null, not an empty array, when no row has the
 * asked status.
 */
package brasaria.android.statistics;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The local statistics log store. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_StatisticsDb_OptionTest {

	@Test
	public void storesListsAndMarksRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertNull(Brasaria_StatisticsDb_Option.queryStatisticsInfo(ctx, "0"));
		Brasaria_StatisticsDb_Option.addStatisticsInfo("6", "role-register", "{\"n\":1}", "0", ctx);
		Brasaria_StatisticsDb_Option.addStatisticsInfo("7", "role-login", "{\"n\":2}", "0", ctx);
		String[][] rows = Brasaria_StatisticsDb_Option.queryStatisticsInfo(ctx, "0");
		assertEquals(2, rows.length);
		// The first column is an id the store generates, read back from the row and later handed
		// to the update and delete calls; the other three columns echo the first three arguments
		// of addStatisticsInfo.
		assertArrayEquals(new String[] { rows[0][0], "6", "role-register", "{\"n\":1}" }, rows[0]);
		assertEquals("7", rows[1][1]);

		// Only the first row moves to "1", so the sole remaining "0" row is the second one and
		// index 0 of that query now holds logId "7".
		Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(ctx, new String[] { rows[0][0] }, "1");
		assertEquals("7", Brasaria_StatisticsDb_Option.queryStatisticsInfo(ctx, "0")[0][1]);
		assertEquals("6", Brasaria_StatisticsDb_Option.queryStatisticsInfo(ctx, "1")[0][1]);

		Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(ctx, new String[] { rows[0][0], rows[1][0] });
		assertNull(Brasaria_StatisticsDb_Option.queryStatisticsInfo(ctx, "0"));
		assertNull(Brasaria_StatisticsDb_Option.queryStatisticsInfo(ctx, "1"));
	}
}
