package brasaria.tools.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brasaria.tools.android.logs.Logs;

/**
 * One SQLite database handle. The open calls take the database name, its version and the tables
 * as rows of {table name, column definitions}; the tables are created when the database is
 * created or its version changes (create table if not exists).
 */
public class DK_UseSqlLite {

	private Context mContext;
	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDB;

	public DK_UseSqlLite(Context context) {
		mContext = context;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		private String[][] mInfo;

		DBHelper(Context context, String dbName, int version, String[][] info) {
			super(context, dbName, null, version);
			mInfo = info;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			CreateTables(db, mInfo);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only missing tables are added on a version change; existing tables keep their old
			// columns.
			CreateTables(db, mInfo);
		}
	}

	private static void CreateTables(SQLiteDatabase db, String[][] info) {
		if (info == null)
			return;
		for (int i = 0; i < info.length; i++) {
			// info[i][1] is the column list: {"t", "id integer, name text"} runs create table if
			// not exists t(id integer, name text).
			String sql = "create table if not exists " + info[i][0] + "("
					+ info[i][1] + ")";
			Logs.i("info", "DK_UseSqlLite " + sql);
			db.execSQL(sql);
		}
	}

	/**
	 * One of the open calls must come before the data methods, which all use mDB.
	 */
	public void OpenWriteDB(String dbName, int version, String[][] info) {
		mHelper = new DBHelper(mContext, dbName, version, info);
		mDB = mHelper.getWritableDatabase();
	}

	public void OpenReadDB(String dbName, int version, String[][] info) {
		mHelper = new DBHelper(mContext, dbName, version, info);
		mDB = mHelper.getReadableDatabase();
	}

	/**
	 * @return the row id of the new row, or -1 on error
	 */
	public long AddDatatoDB(ContentValues values, String table) {
		// The data methods use mDB as is; after CloseDB it is null.
		return mDB.insert(table, null, values);
	}

	public Cursor QueryDB(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return mDB.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
	}

	/**
	 * Deletes the rows whose column key equals value.
	 * 
	 * @return true when a row was deleted
	 */
	public boolean DeleteDataFromDB(String table, String key, String value) {
		// key goes into the SQL as a column name; only value is bound as an argument.
		return mDB.delete(table, key + "=?", new String[] { value }) > 0;
	}

	public void CloseDB() {
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
		mDB = null;
	}
}
