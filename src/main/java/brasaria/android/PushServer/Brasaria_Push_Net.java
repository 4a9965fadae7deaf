/*
 * Sends an encrypted poll request to a push server on a background thread and hands the decrypted
 * JSON reply to a caller-supplied callback. PushStart fills the shared phone-info map in
 * Brasaria_Statics and the config ids if they are missing, packs them into a JSON body, and starts
 * an AsyncTask that runs GetData. GetData encrypts the body, sends it with headers from getHeader,
 * and decrypts the reply. onPostExecute then passes the result to Response, which calls
 * Push_Success or Push_Fail. The five id fields are set only by parseLocalData, and both the
 * request body and the headers read them.
 */
package brasaria.android.PushServer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Push_Net {

	private Context mContext;
	/**
	 * Read in the constructor and read again in GetData if it is still empty, so a missing value
	 * at construction can still be picked up later.
	 */
	private String Url;
	/**
	 * Replaced on each PushStart; a task started earlier keeps running and can still deliver its
	 * own callback.
	 */
	private ExecuteTask mTask;
	private Push_Net_callback mCallback;

	private static final int Push_Net_Flag_Push = 1;
	/**
	 * Passed back unchanged as the first argument of Push_Success so the callback can tell which
	 * request answered.
	 */
	private int mFlag;
	/**
	 * When true, onPostExecute drops the result and neither callback runs.
	 */
	private boolean Net_stop = false;

	/**
	 * These stay null until parseLocalData runs; getHeader then sends "0" for them, and
	 * PushStart's pCode concatenation turns a null into the text "null".
	 */
	private String serviceId;
	private String channelId;
	private String deviceGroupId;
	private String localeId;
	private String opId;

	/**
	 * Both methods are called from onPostExecute, so they run on the main thread.
	 */
	public interface Push_Net_callback {
		public void Push_Success(int flag, JSONObject json);

		public void Push_Fail();
	}

	public Brasaria_Push_Net(Context context, Push_Net_callback callback) {
		mCallback = callback;
		mContext = context;
		Url = Brasaria_PushServer_Statics
				.parseLocalData(mContext, "initPushUrl");
	}

	/**
	 * Must be called on the main thread, because AsyncTask.execute requires it.
	 */
	public void PushStart() {
		mFlag = Push_Net_Flag_Push;
		JSONObject req = new JSONObject();
		try {

			// The map is static and shared with other code, so it is only built here when nobody
			// has built it yet.
			if (Brasaria_Statics.mMapPhoneInfo == null) {
				initMapPhoneInfo();
			}

			// A reload happens only when serviceId or channelId is missing, but parseLocalData
			// then resets all five ids.
			if (Brasaria_Statics.IsNull(serviceId)
					|| Brasaria_Statics.IsNull(channelId)) {
				parseLocalData();
			}
			// The ids are joined with no separator; for example, serviceId "12", channelId "3",
			// deviceGroupId "1" and localeId "5" give "12315".
			String pcode = serviceId + channelId + deviceGroupId + localeId;
			
			req.put("service", "palm.platform.push.androidPollData");
			req.put("pCode", pcode);
			Logs.i("info", "  Brasaria_Statics.mMapPhoneInfo111 = "
					+ Brasaria_Statics.mMapPhoneInfo);
			// getNetSourceInfo reads mMapPhoneInfo directly, so it relies on the map having been
			// built above.
			req.put("netSourceInfo", getNetSourceInfo());

			String isRoot = Brasaria_PushServer_Statics.isRoot() ? "1" : "0";
			req.put("isRoot", isRoot);

		} catch (JSONException e) {
			// On a JSON error the request is still sent, carrying whatever fields were put before
			// the failure.
			e.printStackTrace();
		}
		Log.i("info", "PushStart  req.toString() = " + req.toString());
		mTask = new ExecuteTask();
		mTask.execute(req.toString());
	}

	/**
	 * A null here comes from a failed request, any exception in GetData, or a cancelled task; all
	 * three end in Push_Fail, as does a reply that is not valid JSON.
	 */
	private void Response(String data) {
		if (data == null) {
			mCallback.Push_Fail();
		} else {
			try {
				JSONObject res = new JSONObject(data);
				mCallback.Push_Success(mFlag, res);
			} catch (JSONException e) {
				e.printStackTrace();
				mCallback.Push_Fail();
			}
		}
	}

	/**
	 * Runs on the AsyncTask worker thread and returns null on any failure instead of throwing.
	 */
	private String GetData(String req) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			if (Brasaria_PushServer_Statics.IsNull(Url)) {
				Url = Brasaria_PushServer_Statics.parseLocalData(mContext,
						"initPushUrl");
			}
			// The shared key is set before UpdateSecretKey, and the reply key below is decrypted
			// with this same Brasaria_kkey.
			Brasaria_Statics.Brasaria_kkey = "CHANGEME";
			Brasaria_Statics.UpdateSecretKey();
			String encryptedReq = DK_CreateSecret.EncryptByDESFromStringKey(req,
					Brasaria_Statics.SecretKey);

			Logs.i("info", "GetData  push pid = " + Process.myPid());
			// The request body is the DES ciphertext with SecretDK appended.
			String res_tem = go_http.Get_HttpString(Url, encryptedReq
					+ Brasaria_Statics.SecretDK, false, true, getHeader(), 0);
			// The reply holds the body ciphertext followed by a 16-character wrapped key. For an
			// 80-character reply, characters 64 to 79 are unwrapped with Brasaria_kkey, and that
			// key decrypts characters 0 to 63. A reply shorter than 16 characters makes substring
			// throw, which is caught below and yields null.
			if (res_tem != null) {
				// the last 16 characters hold the encrypted response key
				String reskey_tem = res_tem.substring(res_tem.length() - 16,
						res_tem.length());
				String reskey = DK_CreateSecret.DecryptByDESFromStringKey(
						reskey_tem, Brasaria_Statics.Brasaria_kkey);
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem
						.substring(0, res_tem.length() - 16), reskey);
				Log.i("info", " GetData push res  = " + res);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "GetData DecryptByDESFromStringKeypush  e = " + e
					+ " pid = " + Process.myPid());
		}

		return res;
	}

	// oDev=mac地址|设备类型|设备状态|设备型号|系统版本|屏幕大小|设备标识|手机品牌|IMSI|预留字段(0)|SDK版本|游戏版本|资源版本号|IMEI
	public String getNetSourceInfo() {
		Logs.i("info", "  Brasaria_Statics.mMapPhoneInfo = "
				+ Brasaria_Statics.mMapPhoneInfo);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// If the game never stored its versions, "-" is sent for them.
		String GameVersion = sharedPreferences.getString("game_version", "-");
		String GameResVersion = sharedPreferences
				.getString("gameres_version", "-");

		// Builds fourteen pipe-separated fields in the order given above. Device type and state
		// are sent as "-" and the reserved field as "0". initMapPhoneInfo never sets
		// p_info_screensize, so that field is "-" unless other code puts it into the map.
		String SourceInfo = StringTransformation(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_mac"))
				+ "|"
				+ "-"
				+ "|"
				+ "-"
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_model"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_os"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_screensize"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_udid"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_brand"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_imsi"))
				+ "|0"
				+ "|"
				+ StringTransformation(Brasaria_Statics.SDKVER)
				+ "|"
				+ StringTransformation(GameVersion)
				+ "|"
				+ StringTransformation(GameResVersion)
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_imei"));
		return SourceInfo;
	}

	/**
	 * Missing values become "-" in the body, while getHeaderValue uses "0" for the headers.
	 */
	private String StringTransformation(String str) {
		return Brasaria_Statics.IsNull(str) ? "-" : str;
	}

	/**
	 * Creates the map if it is absent, then overwrites every key it sets with fresh values from
	 * the phone-info helper.
	 */
	public void initMapPhoneInfo() {
		if (Brasaria_Statics.mMapPhoneInfo == null) {
			Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		}
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// A non-empty stored MAC takes priority over the one the device reports.
		String mac = settings.getString("Brasaria_Mac", "");
		Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getAndroidVersion());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getDeviceType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_os",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getFirmwareOS());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imei",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneIMEI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneIMSI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_serial",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getSERIAL());
		if (mac == null || mac.equals("")) {
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac",
					Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
							.getPhoneMAC());
		} else {
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", mac);
		}
		Brasaria_Statics.mMapPhoneInfo.put("p_info_brand",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneBrand());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_model",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneModel());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getSimType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ua",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneUA());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_number",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneNumber());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_udid",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getDeviceUdid());
	}

	/**
	 * Builds the HTTP header map from the shared phone info, stored preferences, the login and
	 * game models, and the config ids.
	 */
	public HashMap<String, String> getHeader() {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String GameVersion = sharedPreferences.getString("game_version", "-");
		String GameResVersion = sharedPreferences
				.getString("gameres_version", "-");
		String init_sessionId = sharedPreferences
				.getString("init_sessionId", "0");

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This can be null when there is no active network; the exception is swallowed and 0 is
		// kept. That makes "no network" look like ConnectivityManager.TYPE_MOBILE (0), while Wi-Fi
		// reports TYPE_WIFI (1).
		NetworkInfo info = cm.getActiveNetworkInfo();
		int networkSubType = 0;
		try {
			networkSubType = info.getType();
		} catch (Exception e) {
		}

		final HashMap<String, String> map = new HashMap<String, String>();

		// Seven fields after a leading "0". Only the phone number is Base64-encoded, and a missing
		// value becomes "0".
		final String oUa = "0"
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_model"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_os"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_screensize"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_udid"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_simtype"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics
						.base64encode(Brasaria_Statics.mMapPhoneInfo
								.get("p_info_number"))) + "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_brand"));
		map.put("oUa", oUa);

		final String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|"
				+ getHeaderValue(GameVersion) + "|"
				+ getHeaderValue(GameResVersion);
		map.put("version", version);
		map.put("oService", getHeaderValue(serviceId));
		map.put("oChannel", getHeaderValue(channelId));
		map.put("opid", getHeaderValue(opId));
		// The MAC is followed by two fixed "0" fields.
		map.put("device", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_mac"))
				+ "|0|0");

		// With a logged-in user, the five user fields are sent Base64-encoded; otherwise each is
		// "0".
		if (Brasaria_Entry_Model.getInstance().userInfo != null) {
			map
					.put("oUser",
							getHeaderValue(Brasaria_Statics
									.base64encode(Brasaria_Entry_Model
											.getInstance().userInfo.getUserID())));
			map.put("oToken", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserToken())));
			map.put("userName", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserName())));
			map.put("userEmail", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserEmail())));
			map.put("userPhone", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserPhone())));
		} else {
			map.put("oUser", "0");
			map.put("oToken", "0");
			map.put("userName", "0");
			map.put("userPhone", "0");
			map.put("userEmail", "0");
		}

		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			map.put("oRole", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
					.getRoleId()));
			map
					.put("oServer", getHeaderValue(Brasaria_Entry_Model
							.getInstance().mGameInfo.getGameServerId()));	
		} else {
			map.put("oRole", "0");
			map.put("oServer", "0");
		}

		map.put("actionId", "0");
		map.put("gameType", getHeaderValue(GameInfo.GameType));
		map.put("deviceGroupId", getHeaderValue(deviceGroupId));
		map.put("localeId", getHeaderValue(localeId));
		map.put("deviceIM", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_imei")));
		map.put("deviceSerial", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_serial")));

		// Prefers the session id from the in-memory init data, then the stored preference, whose
		// default is "0".
		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			map.put("sessionId", getHeaderValue(Brasaria_Entry_Model
					.getInstance().netInitData.getSessionId()));
		} else {
			map.put("sessionId", getHeaderValue(init_sessionId));
		}

		map.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_ua")));
		map.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_ua")));
		map
				.put("deviceUniqueID",
						getHeaderValue(Brasaria_Account_Net_Login_Quick
								.GetUserRandomDeviceId(mContext)));
		map.put("deviceIDFV", "0");
		// This uses Brasaria_Statics.getHeaderValue, not the local helper below.
		map
				.put("workNetType", Brasaria_Statics
						.getHeaderValue(Brasaria_PushServer_DK_GetPhoneInfo
								.getInstance(mContext).getDeviceType()));

		map.put("networkSubType", String.valueOf(networkSubType));
		map.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());

		return map;

	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so either one yields "0".
	 */
	private static String getHeaderValue(String value) {
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	/**
	 * Reads assets/brasaria.cfg; try-with-resources closes the stream. If any step throws, the
	 * fields set before it keep their new values and the rest are unchanged, and a missing file
	 * changes none of them.
	 */
	public void parseLocalData() {

		Properties props = new Properties();
		try (BufferedInputStream in = new BufferedInputStream(mContext.getAssets()
					.open("brasaria.cfg"))) {
			props.load(in);
			serviceId = getPropertyString(props, "serviceId");
			channelId = Brasaria_Statics.getChannel(mContext); //先从api中取值
			if(Brasaria_Statics.IsNull(channelId)) { //如果没取到，再去配置文件中取值
				channelId = getPropertyString(props, "channelId");
			}			
			deviceGroupId = getPropertyString(props, "deviceGroupId");
			localeId = getPropertyString(props, "localeId");
			opId = getPropertyString(props, "opid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Properties.load(InputStream) decodes bytes as ISO-8859-1, so re-encoding with that charset
	 * and decoding as UTF-8 recovers UTF-8 text from the file. A missing key gives null; getBytes
	 * then throws, the exception is caught, and null is returned.
	 */
	public static String getPropertyString(Properties props, String key) {

		String value = props.getProperty(key);
		try {
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			// params[0] is the JSON request string passed by PushStart.
			return GetData(params[0]);
		}

		/**
		 * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled task
		 * produces no callback at all.
		 */
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
			// A result is treated as a failure if the task has been cancelled.
			if (isCancelled()) {
				result = null;
			}
			if (!Net_stop) {
				Response(result);
			}
		}
	}

}
