/*
 * Asks the update server whether a new version exists and reports the outcome through
 * UpdateCallback on the UI thread. checkUpdate sends the request on a new thread, decrypts the
 * reply with DecryptByDESFromKey and parses it. With status "1" it stores the parsed data as
 * Brasaria_Entry_Model's mUpdateInfo and passes on its update type. A null reply, any other status
 * or any exception clears Brasaria_Statics.Brasaria_IsUpdate and reports TYPE_Not instead.
 * Callbacks are posted through Brasaria_Entry_Model.mActivity, which must already be set.
 */
package brasaria.android.update;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UpdateInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class UpdateManager {
	private Context mContext;
	/**
	 * A key in the default shared preferences; getNotToastVersion returns null when nothing has
	 * been stored under it.
	 */
	public static final String PREF_NOT_TOAST_VERSION = "brasaria_not_toast_version";

	public UpdateManager(Context context,UpdateCallback updateCallback) {
		mContext = context;
		mUpdateCallback = updateCallback;
	}
	
	private UpdateCallback mUpdateCallback;
	/**
	 * Failures are reported through Success as well, with TYPE_Not as the type.
	 */
	public interface UpdateCallback {
		public void Success(int updateType);
	}


	public void checkUpdate(String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String params = Brasaria_Entry_Model.getInstance().getRequestParams(1,
						null);
				String response = new Brasaria_Go_Http(mContext).Get_HttpString(url,
						params, false, true, Brasaria_Statics.getHeader(), 0);
				if (response == null) {												
					Brasaria_Statics.Brasaria_IsUpdate = false;
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mUpdateCallback.Success(Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not);
						}
					});
				} else {
					try {

						// A decryption failure or malformed JSON lands in the catch below and gets
						// the same report as "no update".
						String desResponse = brasaria_android_SdkJni
								.DecryptByDESFromKey(response);
						Logs.i("info", "checkUpdate desResponse:" + desResponse);
						JSONObject jObject = new JSONObject(desResponse);
						String status = jObject.getString("status");
						boolean success = "1".equals(status);
						if (!success) {
							Logs.e("info", "check update error,status:" + status);
							Brasaria_Statics.Brasaria_IsUpdate = false;
							Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mUpdateCallback.Success(Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not);
								}
							});
						} else {
						
							JSONObject jObject_data = jObject.getJSONObject("data");
							// Stored in the model before the callback is posted, and the callback
							// reads the type back from there. Brasaria_IsUpdate is left unchanged
							// on this path.
							Brasaria_Entry_Model.getInstance().mUpdateInfo = Brasaria_UpdateInfo.praseToUpdateInfo(jObject_data);

							Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

													@Override
													public void run() {
													mUpdateCallback.Success(Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateType());											
													}
												});					
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						Brasaria_Statics.Brasaria_IsUpdate = false;
				
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mUpdateCallback.Success(Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not);
							}
						});
					}
				}
			}
		}).start();
	}


	
	/**
	 * Reads from mActivity's default preferences, so it depends on that activity having been set.
	 */
	public static String getNotToastVersion() {
		return PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity).getString(PREF_NOT_TOAST_VERSION,
				null);
	}
}
