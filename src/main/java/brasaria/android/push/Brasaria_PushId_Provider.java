/*
 * Exposes the push record store as a content provider, forwarding insert, query and delete to one
 * shared Brasaria_PushId_SQLite, while update and getType do nothing. onCreate must run first,
 * because it sets the static context, the helper and the notification URI that the other methods
 * use.
 */
package brasaria.android.push;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class Brasaria_PushId_Provider extends ContentProvider
{
	private static Context mContext;
	private static Brasaria_PushId_SQLite mPushId_SQLite;
	private static String AUTHORITY = null;
	private static Uri BASE_URI;

	/**
	 * 创建内容提供者
	 */
	public boolean onCreate()
	{
		mContext = getContext();
		getUrl(mContext);

		if (mPushId_SQLite == null)
		{			
			mPushId_SQLite = new Brasaria_PushId_SQLite();
		}

		return true;
	}
	
	
	public String getType(Uri uri)
	{
		return null;
	}

	/**
	 * 数据记录的插入
	 */
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri result = null;
		if (values == null) 
		{
			return null;
		}

		try
		{
			String pushId = values.getAsString("PushId") ;
			// getAsLong returns a Long, so a missing PushTime makes the unboxing throw, and the
			// catch turns that into a null result.
			long mPushTime = values.getAsLong("PushTime") ;
			String mPushData = values.getAsString("PushData");
			long id = mPushId_SQLite.addPushIdInfo(mContext, pushId, mPushTime, mPushData);

			// The helper returns 0 on failure, so only a real row id produces a URI and a change
			// notification; id 5 appends /5 to the given uri.
			if (id > 0)
			{
				notifyDataChanged();
				result = ContentUris.withAppendedId(uri, id);
			}
		}
		catch (Exception e)
		{
			Log.i("info", "insert e=" + e);
		}
		return result;
	}

	/**
	 * 数据记录的查询
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		Cursor result = null;
		/*
		 * uri中的id为0时, 查询出所有的推送数据
		 */
		long id = ContentUris.parseId(uri);
		if (id == 0)
		{
			result = mPushId_SQLite.queryAll(getContext());
		}
		/*
		 * uri中的id为1时, 关闭查询用的数据库
		 */
		else
		{
			// Any other id returns null; id 1 closes the database behind the id 0 cursor, so it
			// belongs after that cursor has been read.
			if (id == 1)
			{
				mPushId_SQLite.closeQueryDb();
			}
		}
		return result;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int result = 0;
		// The URI and selection are ignored: each selectionArgs entry is a DK_ID to delete, and 0
		// is returned regardless of what was removed.
		mPushId_SQLite.deletePushIdInfoMore(getContext(), selectionArgs);
		return result;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		int result = 0;
		return result;
	}

	/**
	 * 配置ContentProvider
	 * 
	 * @param context
	 */
	private void getUrl(Context context)
	{
		if (AUTHORITY == null)
		{
			// Package com.example.app gives the authority com.example.app.AUTH_PUSHID; both static
			// values are built once per process.
			AUTHORITY = new StringBuilder(String.valueOf(context.getPackageName())).append(".").append("AUTH_PUSHID").toString();
		}
		if (BASE_URI == null)
		{
			BASE_URI = Uri.parse("content://" + AUTHORITY + "/brasaria_push_id");
		}
	}

	/**
	 * 数据变化，刷新数据
	 */
	private void notifyDataChanged()
	{
		try
		{

			getContext().getContentResolver().notifyChange(BASE_URI, null);
		}
		catch (Exception e)
		{
		}
	}
}
