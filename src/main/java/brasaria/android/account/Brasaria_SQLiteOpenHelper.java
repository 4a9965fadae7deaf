/*
 * SQLite helper for the SDK's local "UserInfo" table of stored accounts, keyed by a unique user
 * id. onCreate builds the table inside a transaction. onUpgrade keeps existing rows only when
 * coming from version 3, by adding the five columns added since; from any other old version it
 * drops the table and builds it again.
 */
package brasaria.android.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import brasaria.tools.android.logs.Logs;

public class Brasaria_SQLiteOpenHelper extends SQLiteOpenHelper
{

    public static final String LOG_TAG = "Brasaria_SQLiteOpenHelper";

    // Database Version
    private static final int DATABASE_VERSION = 8;
    // Database Name
    private static final String DATABASE_NAME = "brasaria_sdk.db";

    /**
     * Allows a caller-chosen file name, factory and version instead of the defaults below.
     */
    public Brasaria_SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    public Brasaria_SQLiteOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The CREATE runs in a transaction, so a failure rolls back instead of leaving a partial
        // schema.
        db.beginTransaction();
        try
        {
            StringBuilder sb = new StringBuilder("");
            // userid is NOT NULL and UNIQUE, so inserting a second row with the same user id fails
            // a constraint.
            sb.append("create table if not exists ")
                    .append("UserInfo")
                    .append("(")
                    .append(BaseColumns._ID)
                    .append(" integer primary key autoincrement,")
                    .append("userid").append(" text not null unique,")
                    .append("palmid").append(" text,")
                    .append("userpwd").append(" text,")
                    .append("usertoken").append(" text,")
                    .append("user_other").append(" text,")
                    .append("usertoken_other").append(" text,")
                    .append("useremail").append(" text,")
                    .append("usertype").append(" integer,")
                    .append("userheadurl").append(" text,")
                    .append("userlogintype").append(" text,")
                    .append("username").append(" text,")
                    .append("usernick").append(" text,")
                    .append("userphone").append(" text,")
                    .append("userautologin").append(" text,")
                    .append("updatetime").append(" text,")
                    .append("userrandomDeviceId").append(" text,")
                    .append("returnjson").append(" text,")
                    .append("originalusertype").append(" text,")
                    .append("currentusertype").append(" text,")
                    .append("userloginflag").append(" integer);");
                    
            Logs.i( "info"," ===     " + sb.toString());
            db.execSQL(sb.toString());

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        if (oldVersion != newVersion)
        {
            // Only a version 3 database is migrated in place; its rows keep their values and the
            // new columns start as NULL.
            if (oldVersion == 3) // 3->8
            {
                db.execSQL("ALTER TABLE UserInfo ADD COLUMN userrandomDeviceId text");
                db.execSQL("ALTER TABLE UserInfo ADD COLUMN returnjson text");
                db.execSQL("ALTER TABLE UserInfo ADD COLUMN originalusertype text");
                db.execSQL("ALTER TABLE UserInfo ADD COLUMN currentusertype text");
                db.execSQL("ALTER TABLE UserInfo ADD COLUMN palmid text");
            }
            else
            {
                // Any other older version, for example 5, loses all stored accounts because the
                // table is dropped and created empty.
                db.execSQL("DROP TABLE IF EXISTS UserInfo");
                onCreate(db);
            }
        }
    }
}
