/*
 * Asks the user center for a random device id, using the current session id. Once
 * Brasaria_Account_Net.Response accepts the reply, the id from data.randomDeviceId is stored in
 * the inherited RandomDeviceId field. It is then written to storage as {"RandomDeviceId": id} and
 * passed to Success with null data.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_CreateRandomDeviceId extends Brasaria_Account_Net {
	private final static String LOGINFLAG_Service_CreateRandomDeviceId = "palm.platform.ucenter.createRandomDeviceId";
	/**
	 * Separate from the inherited mCallback of the same name; the constructor gives both the same
	 * callback, so base failures and this class's results reach one listener.
	 */
	private Account_Net_callback mCallback;

	public Brasaria_Account_Net_CreateRandomDeviceId(Context context,
			Account_Net_callback callback) {
		super(context, callback);
		mCallback = callback;
	}

	public void CreateRandomDeviceId() {
		this.Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			message = Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror");
			JSONObject req = new JSONObject();
			try {
				req.put("service", LOGINFLAG_Service_CreateRandomDeviceId);
				req.put("sessionId",Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTask = new ExecuteTask();
			mTask.execute(req.toString());
		}
	}

	@Override
	protected boolean Response(String data) {
		boolean DataHandle = super.Response(data);
		if (DataHandle) {
			try {
				JSONObject res = new JSONObject(data);
				JSONObject jsondata = res.getJSONObject("data");
				RandomDeviceId = jsondata.getString("randomDeviceId");
				// The id is saved before Success is called.
				SaveQuickUserToSDcar(RandomDeviceId);
				if (mCallback != null) {
					mCallback.Success(RandomDeviceId, null);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = "
						+ e.toString());
				if (mCallback != null) {
					mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
				}
			}
		}
		return true;
	}
	
	/**
	 * Tries the SD card first; only when SaveDataToSD returns false does it write the same bytes
	 * to phone storage under the same name.
	 */
	private void SaveQuickUserToSDcar(String deviceId) {
        JSONObject json = new JSONObject();
        try {
			json.put("RandomDeviceId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        if (!Brasaria_Statics.SaveDataToSD(json.toString().getBytes(), "RandomDeviceId")) {
        	Brasaria_Statics.SaveDataToPhone(Brasaria_Entry_Model.mActivity, json.toString().getBytes(), "RandomDeviceId");
        }
	}

}
