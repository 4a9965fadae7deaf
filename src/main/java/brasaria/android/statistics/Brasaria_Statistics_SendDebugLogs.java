/*
 * Sends debug log records to a statistics server and keeps each record that fails in a local
 * SQLite table so it can be sent again later. The constructor splits the configured statistics URL
 * into a scheme and a host, and both sending paths join these with a fixed path. SendLog builds a
 * JSON record from app, device, user and role data, tags it with a CRC32-based id and sends it on
 * a new thread; a record gets stored when the request gets no reply with code 200. ReSendLogs,
 * also on its own thread, walks the stored rows, sends each one the same way, deletes those the
 * server accepts and pauses one second between rows.
 */
package brasaria.android.statistics;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_Statistics_SendDebugLogs {
	/**
	 * Set only in the constructor, and stays null when no statistics URL is configured.
	 */
	private String mHost;
	private String mScheme = "http://";
	private final static String path = "/logmonitor/sdk/stat/ac";
	/**
	 * Appended to every log string before the checksum in getId, so the id depends on both the
	 * record and this tag.
	 */
	private final static String CRC32_TAG = "IT is a good day to play.";

	private final static String LOGS_DB_Name = "LOGS_Info_v1.db";
	private final static int LOGS_DB_Version = 1;
	private final static String LOGS_DB_Table_Name = "LOGS_Info_Table";
	/**
	 * Column names used to read rows back in ReSendLogs; index 0 is the row key used to delete a
	 * row once it has been sent.
	 */
	private final static String LOGS_DB_Field[] = { "DK_ID", "logid", "logvalue"};
	private final static String LOGS_DB_Info[][] = { { LOGS_DB_Table_Name,
			"DK_ID integer primary key autoincrement,logid text,logvalue text"}
	};

	private Context mContext;

	@SuppressLint("DefaultLocale")
	public Brasaria_Statistics_SendDebugLogs(Context con) {
		mContext = con;

		String url = Brasaria_Entry_Model.getInstance().netInitData
				.getStatistics_url();
		if (url != null) {
			String tmp;
			if (url.toUpperCase().startsWith("HTTPS://")) {
				tmp = url.substring(8);
				mScheme = "https://";
			} else {
				tmp = url.substring(7);
			}
			int index = tmp.indexOf("/");
			// The index is -1 when there is no slash and 0 when the remainder starts with one; in
			// both cases the whole remainder is taken as the host.
			if (index <= 0) {
				index = tmp.length();
			}
			mHost = tmp.substring(0, index);
		}
	}



	/**
	 * When the log switch is "0", it only logs and returns. Otherwise the work runs on a new
	 * thread, so the caller never learns whether sending succeeded.
	 */
	public void SendLog(final String mlogid, final String logValue) {
		if ("0".equals(Brasaria_Entry_Model.getInstance().netInitData
				.getLogSwitch())) {
			Logs.i("logs", "sendlog return");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = mScheme+mHost + path;

					Logs.i("logs", "url = " + url);

					String depart = "androidDebug";
					String logid = mlogid;
					String serviceId = Brasaria_Entry_Model.getInstance().localInitData.serviceId;
					
					JSONObject j = new JSONObject();
					try {
						String appname = "";
						try {
							// If the lookup throws, the app name stays an empty string, so the
							// record is still sent.
							appname = Brasaria_GetResId.GetString(mContext, "app_name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						j.put("logtime", Brasaria_Statics.getTimeDate());
						j.put("appName",appname);
						// isStringNull turns null into "", so each key stays in the JSON;
						// org.json's put with a null value would drop the key.
						j.put("PhoneMac",
								isStringNull(Brasaria_Statics.mMapPhoneInfo
										.get("p_info_mac")));
						j.put("userId",
								isStringNull(Brasaria_Entry_Model.getInstance().userInfo
										.getUserID()));
						j.put("roleId",
								isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo
										.getRoleId()));
						j.put("roleName",
								isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo
										.getRoleName()));
						j.put("logValue",isStringNull(logValue));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String logStr = j.toString();
					Logs.i("logs", "logStr = <" + logStr + ">");

					// The id comes from the raw JSON text, not from its URL-encoded form.
					String id = getId(logStr);
					String req = null;
					try {
						// Only logStr is URL-encoded; the other values go into the query exactly
						// as they are.
						req = "depart=" + depart + "&logid=" + logid
								+ "&serviceId=" + serviceId + "&id=" + id
								+ "&logStr=" + URLEncoder.encode(logStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Logs.i("logs", "req = <" + req + ">");

					String response = new Brasaria_Go_Http(mContext).Get_HttpString(
							url, req, false, true, Brasaria_Statics.getHeader(), 0);
					Logs.i("logs", "response = <" + response + ">");

					// Becomes true only when the reply parses as JSON with an integer code of 200;
					// a null reply, a parse error or any other code leaves it false.
					boolean issendok = false;

					if (response != null) {
						try {
							JSONObject json = new JSONObject(response);
							int code = json.getInt("code");
							if (code == 200) {
								issendok = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (!issendok) {
						// The raw JSON is stored, so ReSendLogs can rebuild the same request and
						// the same id. The context used is Brasaria_Entry_Model.mActivity, not
						// mContext.
						ContentValues values = new ContentValues();

						values.put("logid", logid);
						values.put("logvalue", logStr);
						SaveLOG(Brasaria_Entry_Model.mActivity, values);
					}
				}
			}).start();
		}
		
	}
	
	
	
	/**
	 * Every stored row gets one attempt per call; rows that are not accepted stay in the table for
	 * the next call.
	 */
	public void ReSendLogs() {
	
		new Thread(new Runnable() {
			@Override
			public void run() {
		
		DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
		try{
		sqllite.OpenWriteDB(LOGS_DB_Name, LOGS_DB_Version, LOGS_DB_Info);
		
		Cursor c = sqllite.QueryDB(LOGS_DB_Table_Name, null, null, null, null,
				null, null, null);
		if (c != null) {
			// The count is read once, and each loop iteration moves the cursor forward by exactly
			// one row.
			int moreDatas = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < moreDatas; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int j = 0; j < LOGS_DB_Field.length; j++) {
					String value = c.getString(c
							.getColumnIndex(LOGS_DB_Field[j]));
					map.put(LOGS_DB_Field[j], value);
				}
				
				String url = mScheme+mHost + path;

				Logs.i("logs", "url = " + url);

				String depart = "androidDebug";
				String logid = map.get("logid");
				String serviceId = Brasaria_Entry_Model.getInstance().localInitData.serviceId;
				
				String logStr = map.get("logvalue");

				Logs.i("logs", "logStr = <" + logStr + ">");

				// The id is recomputed from the stored JSON and therefore matches the one SendLog
				// produced for it.
				String id = getId(logStr);
				String req = "depart=" + depart + "&logid=" + logid
						+ "&serviceId=" + serviceId + "&id=" + id
						+ "&logStr=" + URLEncoder.encode(logStr, "UTF-8");
				Logs.i("logs", "req = <" + req + ">");

				String response = new Brasaria_Go_Http(mContext).Get_HttpString(
						url, req, false, true, Brasaria_Statics.getHeader(), 0);
				Logs.i("logs", "response = <" + response + ">");

				
				if (response != null) {
					try {
						JSONObject json = new JSONObject(response);
						int code = json.getInt("code");
						if (code == 200) {
							// The row is deleted by its DK_ID value copied from the cursor.
							boolean isok = sqllite.DeleteDataFromDB(
									LOGS_DB_Table_Name, LOGS_DB_Field[0],
									map.get(LOGS_DB_Field[0]));
							Logs.i("logs", "ReSendLogs, delete data, isok = "
									+ isok);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Any exception here or in encoding, such as an interrupt during the sleep, jumps
				// to the outer catch and ends the pass over the remaining rows.
				Thread.sleep(1000);
				c.moveToNext();
			}
			
			c.close();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {sqllite.CloseDB();} catch (Exception e) {e.printStackTrace();
		sqllite.CloseDB();}
			}
		}).start();
	}

	/**
	 * Returns the CRC32 of the log string plus the tag as an unsigned decimal between 0 and
	 * 4294967295. getBytes uses the platform default charset.
	 */
	private String getId(String logStr) {
		String fullTag = logStr + CRC32_TAG;

		CRC32 crc32 = new CRC32();
		byte[] data = fullTag.getBytes();
		crc32.update(data);
		return String.valueOf(crc32.getValue());

	}

	private String isStringNull(String arg) {
		if (arg == null) {
			return "";
		} else {
			return arg;
		}
	}


	/**
	 * Opens the database, inserts one row and closes it again on every call; the close also runs
	 * when the insert throws.
	 */
	private void SaveLOG(Context context, ContentValues values) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(context);
		try {sqllite.OpenWriteDB(LOGS_DB_Name, LOGS_DB_Version,
				LOGS_DB_Info);
			sqllite.AddDatatoDB(values, LOGS_DB_Table_Name);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}

}
