/*
 * Exercises DK_UseSqlLite in order: OpenWriteDB creates the database with its tables, AddDatatoDB
 * returns the new row id, QueryDB returns a cursor, DeleteDataFromDB reports whether a row
 * matched, and CloseDB closes it.
 */
package brasaria.tools.android.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SQLite helper. */
@RunWith(RobolectricTestRunner.class)
public class DK_UseSqlLiteTest {

	@Test
	public void createAddQueryDelete() {
		DK_UseSqlLite db = new DK_UseSqlLite(RuntimeEnvironment.getApplication());
		// Each inner array is a table name followed by its column definition text.
		db.OpenWriteDB("h9_test.db", 1, new String[][] { { "T", "DK_ID integer primary key autoincrement,name text" } });
		ContentValues values = new ContentValues();
		values.put("name", "x");
		long id = db.AddDatatoDB(values, "T");
		assertTrue(id > 0);
		Cursor c = db.QueryDB("T", new String[] { "DK_ID", "name" }, "name=?", new String[] { "x" }, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getLong(0));
		c.close();
		assertTrue(db.DeleteDataFromDB("T", "DK_ID", String.valueOf(id)));
		// Deleting the same id again matches no row and returns false.
		assertFalse(db.DeleteDataFromDB("T", "DK_ID", String.valueOf(id)));
		c = db.QueryDB("T", null, null, null, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		db.CloseDB();
	}
}
