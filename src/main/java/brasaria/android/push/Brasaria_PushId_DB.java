/*
 * Stores push records in a local SQLite table through the DK_UseSqlLite helper, using the database
 * name, version, table and schema rows given to the constructor. Adding and deleting each open a
 * new writable helper and close it before returning. The full-table query opens a readable helper,
 * keeps it in a field and leaves it open for the returned cursor, so closeQuerySqllite must be
 * called once the cursor has been read.
 */
package brasaria.android.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_PushId_DB 
{

	private String DB_Name;
	private String Table_Name;
	private String[] DB_Field;
	private String[][] DB_Info;
	private int DB_Version;	
	
	/**
	 * Helper behind the latest query cursor; it is null before the first query and again after
	 * closeQuerySqllite.
	 */
	DK_UseSqlLite mQuerySqllite ;
	
	
	public Brasaria_PushId_DB(String DB_Name, String table_Name,
			String[] dB_Field, String[][] dB_Info, int dB_Version)
	{
		super();	
		this.DB_Name = DB_Name;
		Table_Name = table_Name;
		DB_Field = dB_Field;
		DB_Info = dB_Info;
		DB_Version = dB_Version;
	}


	/**
	 * 添加推送数据
	 * @param pContext
	 * @param mContentValues
	 * @return 新记录的id
	 */
	public long AddData(Context pContext,ContentValues mContentValues)
	{
		return AddDataToPhone(pContext, mContentValues);
	}
	
	/**
	 * 添加推送数据
	 * @param pContext
	 * @param mContentValues
	 * @return 新记录的id
	 */
	private long AddDataToPhone(Context pContext ,ContentValues mContentValues)
	{
		// Stays 0 when opening or inserting throws, and callers treat 0 as failure.
		long result = 0;
		 DK_UseSqlLite mSqlLite = new DK_UseSqlLite(pContext);
		try 
		{
			mSqlLite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			result = mSqlLite.AddDatatoDB(mContentValues, Table_Name);	
			mSqlLite.CloseDB();
		} catch (Exception e) 
		{
			e.printStackTrace();
			mSqlLite.CloseDB();
			Logs.i("info", "push AddDataToPhone e = " + e);
		}
		Logs.i("info", "push AddDataToPhone id = " + result);
		return result;
	}

	/**
	 * 从数据库中查询所有原始数据
	 * @param pContext
	 * @return
	 */
	public Cursor GetAllDataFromDb(Context pContext)
	{
		Cursor result = null;		
		mQuerySqllite = null;
		mQuerySqllite = new  DK_UseSqlLite(pContext);
		try 
		{
			mQuerySqllite.OpenReadDB(DB_Name, DB_Version, DB_Info);			
			// All-null arguments select every row with no filter or order, and the database is
			// left open here.
			result = mQuerySqllite.QueryDB(Table_Name, null, null, null, null, null, null, null);
		} catch (Exception e) 
		{
			e.printStackTrace();
			Logs.i("info", "push GetDataFromPushId e = " + e);
		}
		return result;
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeQuerySqllite()
	{
		if (mQuerySqllite != null) 
		{
			mQuerySqllite.CloseDB();
			mQuerySqllite = null;
		}
	}
	
	/**
	 * 删除数据
	 * @param pContext
	 * @param key
	 * @param value
	 */
	public void DeleteData(Context pContext, String key , String[] value)
	{
		 DeleteDataToPhone(pContext, key, value);
	}
	
	/**
	 * 删除数据
	 * @param pContext
	 * @param key
	 * @param value
	 */
	private void DeleteDataToPhone(Context pContext ,String key , String[] value)
	{
		 DK_UseSqlLite mSqlLite = new DK_UseSqlLite(pContext);
		try 
		{
			mSqlLite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			// One delete call per value; a null array throws at value.length, and the catch still
			// closes the database.
			for (int i = 0, len = value.length; i < len; i++) 
			{
				mSqlLite.DeleteDataFromDB(Table_Name, key , value[i]);
			}
			mSqlLite.CloseDB();
		} catch (Exception e) 
		{
			e.printStackTrace();
			mSqlLite.CloseDB();
		}
	}
	
}
