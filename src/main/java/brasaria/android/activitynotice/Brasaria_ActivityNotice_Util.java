/*
 * Builds the notice request from the user token, the stored init data and the device MAC. It
 * encrypts the request with DES through the native SDK and sends it to the configured "initGscUrl"
 * on a background AsyncTask. The response is decrypted and parsed in onPostExecute and handed to
 * the listener as ishave when the status and reset fields match. Otherwise it goes to isnothave,
 * which also covers a missing URL and parse or decryption errors.
 */
package brasaria.android.activitynotice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_ActivityNotice_Util {
	private static final Brasaria_ActivityNotice_Util INSTANCE = new Brasaria_ActivityNotice_Util();
	private Listener mListener;
	/**
	 * Static and overwritten by every getInstance call; the background task reads it when it runs,
	 * so it holds the most recently passed context.
	 */
	private static Context mContext;

	private Brasaria_ActivityNotice_Util() {
	}

	public interface Listener {
		public void ishave(JSONObject data);

		public void isnothave(JSONObject data);
	}

	public static Brasaria_ActivityNotice_Util getInstance(Context context) {
		mContext = context;
		return INSTANCE;
	}

	public void getData(Listener listener) {
		if (listener == null) {
			Logs.i("info", " listener is null !!!");
			return;
		}
		mListener = listener;
		// Without a configured URL the listener is told at once, on the calling thread, that there
		// is no data, with a null argument.
		String initGscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
		if (TextUtils.isEmpty(initGscUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			mListener.isnothave(null);
			return;
		} else {
			Logs.i("info", " initGscUrl==" + initGscUrl);
			try {
				final JSONObject jStr = new JSONObject();
				jStr.put("interfaceId", "1001");
				// Each value is passed through getNotNull before being put, and deviceUniqueId is
				// always sent empty.
				jStr.put("tokenId", Brasaria_Statics
						.getNotNull(Brasaria_Entry_Model.getInstance().userInfo
								.getUserToken()));
				jStr.put(
						"serviceId",
						Brasaria_Statics
								.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
				jStr.put(
						"channelId",
						Brasaria_Statics
								.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
				jStr.put(
						"localeId",
						Brasaria_Statics
								.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
				jStr.put(
						"deviceGroupId",
						Brasaria_Statics
								.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
				jStr.put("deviceMac", Brasaria_Statics
						.getNotNull(Brasaria_Statics.mMapPhoneInfo
								.get(Brasaria_Statics.mPhoneInfo_MAC)));
				jStr.put("deviceUniqueId", "");
				final String data = brasaria_android_SdkJni
						.EncryptToDESFromKey(jStr.toString(),
								Brasaria_Statics.SecretKey);
				ActivityTask rTask = new ActivityTask();
				// The two arguments arrive in doInBackground as urls[0], the target address, and
				// urls[1], the encrypted body with the "jsonStr=" prefix.
				rTask.execute(initGscUrl, "jsonStr=" + data);

			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}

	private class ActivityTask extends AsyncTask<String, Void, String> {
		/**
		 * Captures the listener when the task is created, so a later getData call that replaces
		 * the outer field does not redirect this task's result.
		 */
		private final Listener mListener = Brasaria_ActivityNotice_Util.this.mListener;

		@Override
		protected String doInBackground(String... urls) {
			// Any exception from the request leaves this empty string, which onPostExecute still
			// passes on to decryption.
			String s = "";
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				s = http.Get_HttpString(urls[0], urls[1], false, true,
						Brasaria_Statics.getHeader(), 0);
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Logs.i("info", "result=" + result);
				if (result != null) {
					String res = brasaria_android_SdkJni
							.DecryptByDESFromKey(result);
					Logs.i("info", "res=" + res);
					JSONObject jStr = new JSONObject(res);

					// Only status "0" together with reset "1000" counts as data. Both other
					// branches call isnothave with the parsed object, and any exception while
					// decrypting or parsing calls isnothave with null.
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")
							&& jStr.get("reset").equals("1000")) {
						Logs.i("info", "ActivityNotice  data ="
								+ jStr.toString());
						mListener.ishave(jStr);
					} else if (jStr.get("status") != null
							&& jStr.get("status").equals("1")) {
						Logs.i("info", "ActivityNotice data =" + jStr.toString());
						mListener.isnothave(jStr);
					}else {
						Logs.i("info", "ActivityNotice data =" + jStr.toString());
						mListener.isnothave(jStr);
					}
				} else {
					mListener.isnothave(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}

	}

}
