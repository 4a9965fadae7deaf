/*
 * Requests a device unique id by sending {"interfaceId":"0052"} through Brasaria_Account_BaseNet.
 * The base Response first rules out empty, malformed and exit-prompt replies. Then status "0" with
 * reset "1000" yields AccountNetSuccess with deviceUniqueId and the reply. Any other pair reports
 * AccountNetFail with reset as the code and desc as the message.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;

public class Brasaria_Account_Net_DeviceUniqueId extends Brasaria_Account_BaseNet {
   protected final static String  interfaceId ="0052";
   public Brasaria_Account_Net_DeviceUniqueId(Context context, Account_Net_callback callback) {
	super(context, callback);
  }

	public void GetDeviceUniqueId(){
		if (IsUrl()) {
			message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
			JSONObject req = new JSONObject();
			try {
				req.put("interfaceId", interfaceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net_execute(req.toString());
		}
	}
	
	@Override
	protected boolean Response(String data) {
		Brasaria_Loading.stop_Loading();
		boolean DataHandle = super.Response(data);
		if (DataHandle) {
			try {
				JSONObject res = new JSONObject(data);
				message = res.getString("desc");
				String status = res.getString("status");
				String reset = res.getString("reset");
				// Example: status "0", reset "1003", desc "d" gives AccountNetFail(1003, "d").
				if ("0".equals(status) && "1000".equals(reset)) {
					String deviceUniqueId = res.getString("deviceUniqueId");
					if(mCallback!=null){
						mCallback.AccountNetSuccess(deviceUniqueId, res);
					}
				} else {
					if(mCallback!=null){
						mCallback.AccountNetFail(Integer.parseInt(reset), message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mCallback!=null){
					// A success reply without deviceUniqueId ends here with code -3 and an empty
					// message.
					mCallback.AccountNetFail(-3, "");
				}
			}
		}
		return true;
	}
}
