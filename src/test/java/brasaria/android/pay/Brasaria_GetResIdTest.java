/*
 * Checks that looking up a resource name that is not in the app's resources gives 0, not an
 * exception.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_GetResIdTest {

	@Test
	public void getIdGivesZeroForAnUnknownName() {
		assertEquals(0, Brasaria_GetResId.GetId(RuntimeEnvironment.getApplication(), "brasaria_no_such_name", "string"));
	}
}
