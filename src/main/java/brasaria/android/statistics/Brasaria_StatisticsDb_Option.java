/*
 * Keeps statistics logs in a local SQLite table so they can be queued, marked and removed across
 * sends. Every method is static and synchronized on the class, opens a fresh helper, does one job
 * and closes the helper in finally, so no connection is held between calls. A caller adds rows,
 * reads the rows of one status with their row keys, then passes those keys back to the update or
 * delete method. Exceptions are logged and swallowed, so a caller sees only a null query result or
 * an unchanged table.
 */
package brasaria.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import brasaria.tools.android.logs.Logs;

/**
 * Local store of statistics logs: one row per log (row key, logId, logKey, logVal, status), with
 * status "0" waiting and "1" being sent.
 */
public class Brasaria_StatisticsDb_Option {

	private static final String TAG = "info";

	private static final String DATABASE_NAME = "brasaria_statistics.db";
	/**
	 * onUpgrade is empty, so raising this version leaves the existing table exactly as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "StatisticsInfo";
	private static final String COLUMN_LOG_ID = "logId";
	private static final String COLUMN_LOG_KEY = "logKey";
	private static final String COLUMN_LOG_VAL = "logVal";
	private static final String COLUMN_STATUS = "status";

	private static class StatisticsDbHelper extends SQLiteOpenHelper {

		StatisticsDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// "if not exists" keeps this statement harmless when the table is already present in
			// the file.
			db.execSQL("create table if not exists " + TABLE_NAME + "("
					+ BaseColumns._ID + " integer primary key autoincrement,"
					+ COLUMN_LOG_ID + " text,"
					+ COLUMN_LOG_KEY + " text,"
					+ COLUMN_LOG_VAL + " text,"
					+ COLUMN_STATUS + " text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * The insert result (the new row id, or -1 when SQLite rejects the row) is only logged, so a
	 * caller cannot tell whether the row was stored.
	 */
	public static synchronized void addStatisticsInfo(String logId, String logKey, String logVal, String status, Context ctx) {
		StatisticsDbHelper helper = null;
		try {
			helper = new StatisticsDbHelper(ctx);
			ContentValues values = new ContentValues();
			values.put(COLUMN_LOG_ID, logId);
			values.put(COLUMN_LOG_KEY, logKey);
			values.put(COLUMN_LOG_VAL, logVal);
			values.put(COLUMN_STATUS, status);
			long row = helper.getWritableDatabase().insert(TABLE_NAME, null, values);
			Logs.i(TAG, "addStatisticsInfo logId = " + logId + ", row = " + row);
		} catch (Exception e) {
			Logs.e(TAG, "addStatisticsInfo e = " + e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * @return rows with the given status in insertion order, each {row key, logId, logKey, logVal};
	 *         null when there are none
	 */
	public static synchronized String[][] queryStatisticsInfo(Context ctx, String status) {
		String[][] result = null;
		StatisticsDbHelper helper = null;
		Cursor cursor = null;
		try {
			helper = new StatisticsDbHelper(ctx);
			cursor = helper.getWritableDatabase().query(TABLE_NAME,
					new String[] { BaseColumns._ID, COLUMN_LOG_ID, COLUMN_LOG_KEY, COLUMN_LOG_VAL },
					COLUMN_STATUS + "=?", new String[] { status }, null, null, BaseColumns._ID + " asc");
			// The array is sized from the cursor count, so a count of 0 leaves result null rather
			// than an empty array.
			int count = cursor.getCount();
			if (count > 0) {
				result = new String[count][4];
				int i = 0;
				while (cursor.moveToNext()) {
					// Column 0 is the autoincrement _ID, read as a long and turned into text so it
					// can be passed straight back as a selection argument to the update and delete
					// methods.
					result[i][0] = String.valueOf(cursor.getLong(0));
					result[i][1] = cursor.getString(1);
					result[i][2] = cursor.getString(2);
					result[i][3] = cursor.getString(3);
					i++;
				}
			}
		} catch (Exception e) {
			Logs.e(TAG, "queryStatisticsInfo e = " + e);
			// An exception at any point, even partway through filling, makes the whole result
			// null, so an error looks the same as a table with no such rows.
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		return result;
	}

	/**
	 * Sets the status of the rows with the given row keys.
	 */
	public static synchronized void updataStatisticsInfoMore(Context ctx, String[] rowKeys, String status) {
		StatisticsDbHelper helper = null;
		try {
			helper = new StatisticsDbHelper(ctx);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_STATUS, status);
			// All keys share one transaction: if any update throws, setTransactionSuccessful is
			// never reached and endTransaction rolls every change back. A key that matches no row
			// just updates nothing, and a null array throws inside the try and is logged.
			db.beginTransaction();
			try {
				for (String rowKey : rowKeys) {
					db.update(TABLE_NAME, values, BaseColumns._ID + "=?", new String[] { rowKey });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Logs.e(TAG, "updataStatisticsInfoMore e = " + e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * Deletes the rows with the given row keys.
	 */
	public static synchronized void deleteStatisticsInfoMore(Context ctx, String[] rowKeys) {
		StatisticsDbHelper helper = null;
		try {
			helper = new StatisticsDbHelper(ctx);
			SQLiteDatabase db = helper.getWritableDatabase();
			// Same all-or-nothing transaction as the update; a key with no matching row deletes
			// nothing and does not stop the loop.
			db.beginTransaction();
			try {
				for (String rowKey : rowKeys) {
					db.delete(TABLE_NAME, BaseColumns._ID + "=?", new String[] { rowKey });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Logs.e(TAG, "deleteStatisticsInfoMore e = " + e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}
}
