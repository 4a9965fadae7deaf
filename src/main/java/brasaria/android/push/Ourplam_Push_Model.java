/*
 * Keeps a record of received push ids in a content provider so a repeated id can be detected and
 * old records pruned. getInstance builds the singleton and, only when it creates it, derives the
 * provider URI from the package name and caches the ContentResolver. CheckPushId reads all rows,
 * scans them for the id and inserts a row stamped with the current time when none matches.
 * delPushId scans on a background thread for rows at least 86400 below the current time and
 * deletes them by their first column. Each scan reads the cursor, then queries the URI ending in
 * /1, whose result is unused.
 */
package brasaria.android.push;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Ourplam_Push_Model {

	private static Ourplam_Push_Model mBrasaria_PushModel = null;
	private static ContentResolver mResolver;
	private static Context mContext;
	private static String mAUTHORITY = null;
	private static Uri mURI;

	public static Ourplam_Push_Model getInstance(Context context) {
		// The Context is replaced on every call, even after the singleton exists, but the resolver
		// and URI below keep the Context from the call that created it.
		mContext = context;
		if (mBrasaria_PushModel == null) {
			synchronized (Ourplam_Push_Model.class) {
				if (mBrasaria_PushModel == null) {
					mBrasaria_PushModel = new Ourplam_Push_Model();
				}
			}
			try {
				mAUTHORITY = mContext.getPackageName() + "." + "AUTH_PUSHID";
				mURI = Uri.parse("content://" + mAUTHORITY + "/"
						+ "brasaria_push_id");
				mResolver = mContext.getContentResolver();
			} catch (Exception e) {
			}
		}
		return mBrasaria_PushModel;
	}

	/**
	 * 检测pushid是是否重复
	 * 
	 * @param pushId
	 * @return boolean 是否重复； true重复；false 不重复
	 */
	public boolean CheckPushId(String pushId) {
		// Returns true only when a matching row was found; no match, or an exception caught before
		// the lookup ends, gives false, and only the no-match path inserts the id.
		boolean isRepeat = false;
		try {
			Uri queryuri = ContentUris.withAppendedId(mURI, 0);
			Cursor c = queryAllPushId(queryuri);
			// queryPushIdFromDb closes the cursor, so it must not be used after this call.
			int getPushIdNum = queryPushIdFromDb(c, pushId);
			Uri closeQueryuri = ContentUris.withAppendedId(mURI, 1);
			queryAllPushId(closeQueryuri);
			Logs.i("info", "CheckPushId getPushIdNum =" + getPushIdNum);
			if (getPushIdNum > 0) {
				isRepeat = true;
			} else {
				// Recording the id here makes a later CheckPushId with the same id return true.
				addPushIdToDb(pushId);
			}
		} catch (Exception e) {
			Logs.e("info", "CheckPushId Exception =" + e);
		}
		return isRepeat;
	}

	/**
	 * 删除超过一天的pushid
	 */
	public void delPushId() {
		// The scan and delete run on a new thread, so the caller returns before any rows are
		// removed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long currentTime = Brasaria_Push_Statics.getCurrentTime();
					Uri queryuri = ContentUris.withAppendedId(mURI, 0);
					Cursor c = queryAllPushId(queryuri);
					String[] data = getPushDataFromPushTime(c, currentTime);
					Uri closeQueryuri = ContentUris.withAppendedId(mURI, 1);
					queryAllPushId(closeQueryuri);
					// data is null when no row is old enough, so no delete is issued.
					if (data != null && mResolver != null) {
						mResolver.delete(mURI, null, data);
					}
				} catch (Exception e) {
					Logs.e("info", "delPushId Exception =" + e);
				}
			}
		}).start();
	}

	private void addPushIdToDb(String pushId) {
		try {
			long currentTime = Brasaria_Push_Statics.getCurrentTime();
			String pushData = Brasaria_Statics.getTimeDate();
			ContentValues values = new ContentValues();
			values.put("PushId", pushId);
			// PushTime is the value later compared against the 86400 cutoff in
			// getPushDataFromPushTime.
			values.put("PushTime", currentTime);
			values.put("PushData", pushData);
			Uri uri = mResolver.insert(mURI, values);
			Logs.i("info", "addPushIdToDb uri=" + uri);
		} catch (Exception e) {
			Logs.i("info", "addPushIdToDb e =" + e);
		}

	}

	private Cursor queryAllPushId(Uri queryUrl) {
		Cursor c = null;
		// Returns null when no resolver was cached; both scan helpers then report nothing found.
		if (mResolver != null) {
			c = mResolver.query(queryUrl, null, null, null, null);
		}
		return c;
	}

	private int queryPushIdFromDb(Cursor c, String pushId) {
		int pushNum = 0;
		if (c != null) {
			int count = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				String c_pushid = c.getString(
						c.getColumnIndex(Brasaria_PushId_SQLite.PushId_DB_Field[1])).trim();
				Logs.i("info", "QueryDB i =" + i + ", c_pushid =" + c_pushid);
				// Matching is by substring after trimming: a stored "abc123" matches pushId "abc".
				// The first match closes the cursor and returns 1, so the count is never above 1.
				if (c_pushid.contains(pushId.trim())) {
					pushNum++;
					c.close();
					return pushNum;
				}
				c.moveToNext();
			}
			c.close();
		}
		return pushNum;

	}

	private String[] getPushDataFromPushTime(Cursor c, long currentTime) {
		String[] data = null;
		ArrayList<String> list = new ArrayList<String>();
		if (c != null) {
			int count = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				long dataTime = c.getLong(c
						.getColumnIndex(Brasaria_PushId_SQLite.PushId_DB_Field[2]));
				// A row qualifies when its time is at least 86400 below currentTime: with
				// currentTime 200000, PushTime 113600 qualifies and 113601 does not.
				if (dataTime <= (currentTime - 86400L)) {
					String c_pushid = c.getString(
							c.getColumnIndex(Brasaria_PushId_SQLite.PushId_DB_Field[1])).trim();
					Logs.i("info", "DelDB i =" + i + ", c_pushid =" + c_pushid);
					// The value kept for deletion comes from the column PushId_DB_Field[0], not
					// from the push id read above, which is only logged.
					String value = c.getString(c
							.getColumnIndex(Brasaria_PushId_SQLite.PushId_DB_Field[0]));
					list.add(value);
				}

				c.moveToNext();
			}
			c.close();
		}
		// An empty list yields null rather than an empty array.
		if (list != null && list.size() > 0) {
			data = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				data[i] = list.get(i);
			}
		}
		return data;
	}
}
