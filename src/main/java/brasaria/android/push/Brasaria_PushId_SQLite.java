/*
 * Builds Brasaria_PushId_DB instances over one fixed push database and table, and offers add,
 * query-all, close and delete-by-id on top of them. Add and delete create a new instance for each
 * call. queryAll keeps its instance in a static field, so a later closeQueryDb closes the database
 * that the returned cursor reads from.
 */
package brasaria.android.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 推送数据的数据库操作：添加、查询、删除
 */
public class Brasaria_PushId_SQLite
{
	public static final String PushId_DB_Name = "brasaria_push_id.db";
	public static final String PushId_DB_Table = "brasaria_PushId_Table";
	public static final int PushId_DB_Version = 1;
	public static final String[] PushId_DB_Field = { "DK_ID", "PushId",
			"PushTime", "PushData" };
	/**
	 * Each row pairs a table name with its column definitions for DK_UseSqlLite; DK_ID is the
	 * autoincrement key whose values insert returns and delete matches.
	 */
	public static final String[][] PushId_DB_Info = { { PushId_DB_Table,
			"DK_ID integer primary key autoincrement,PushId text,PushTime integer,PushData text" } };

	private static Brasaria_PushId_DB mQueryPushIdInfo;
	private static Context mContext;

	/**
	 * 添加到数据库
	 * 
	 * @param pContext
	 * @param pushId
	 * @param pushTime
	 * @param pushData
	 */
	
	public long addPushIdInfo(Context pContext, String pushId, long pushTime ,String pushData)
	{
		long result = 0;
		
		mContext = pContext;
		
		Brasaria_PushId_DB mAddPushIdInfo = new Brasaria_PushId_DB(
				PushId_DB_Name, PushId_DB_Table, PushId_DB_Field,
				PushId_DB_Info, PushId_DB_Version);
		
		ContentValues mAddContentValues = new ContentValues();
		mAddContentValues.put("PushId", pushId);
		mAddContentValues.put("PushTime", pushTime);
		mAddContentValues.put("PushData", pushData);
		result = mAddPushIdInfo.AddData(mContext, mAddContentValues);
		return result;
	}

	/**
	 * 查询所有数据
	 * 
	 * @param pContext
	 * @return Cursor
	 */
	public Cursor queryAll(Context pContext)
	{
		Cursor result = null;

		mContext = pContext;

		// Replaces the instance from any earlier call, so a later closeQueryDb reaches only this
		// latest one.
		mQueryPushIdInfo = new Brasaria_PushId_DB(PushId_DB_Name,
				PushId_DB_Table, PushId_DB_Field, PushId_DB_Info,
				PushId_DB_Version);

		result = mQueryPushIdInfo.GetAllDataFromDb(mContext);
		return result;
	}

	/**
	 * 关闭查询数据库
	 */
	public void closeQueryDb()
	{
		// Nothing to close if queryAll has never been called in this process.
		if (mQueryPushIdInfo != null)
			mQueryPushIdInfo.closeQuerySqllite();
	}
	
	/**
	 * 删除数据
	 * 
	 * @param pContext
	 * @param value
	 */
	public void deletePushIdInfoMore(Context pContext, String[] value)
	{
		mContext = pContext;

		Brasaria_PushId_DB mDeletePushIdInfo = new Brasaria_PushId_DB(
				PushId_DB_Name, PushId_DB_Table, PushId_DB_Field,
				PushId_DB_Info, PushId_DB_Version);

		// Each element of value is taken as a DK_ID and matched against the key column one at a
		// time.
		mDeletePushIdInfo.DeleteData(mContext, "DK_ID", value);
	}

}
