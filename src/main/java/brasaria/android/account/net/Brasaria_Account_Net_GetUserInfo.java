/*
 * Requests the logged-in user's data by sending the login service with only the current session
 * id. Without a session id it reports Login_ErrorData with the registration error text and sends
 * nothing. The reply is handled by the inherited Brasaria_Account_Net.Response, which reports
 * server failures and login limits.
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

public class Brasaria_Account_Net_GetUserInfo extends Brasaria_Account_Net {
	private final static String LOGINFLAG_Service_Login = "palm.platform.ucenter.login";
	public Brasaria_Account_Net_GetUserInfo(Context context,
			Account_Net_callback callback) {
		super(context, callback);
	}
	public void GetUserInfo(){
		// Url is refreshed from netInitData on every call, before IsUrl runs.
		this.Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getSessionId())) {
				mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_account_error", "string")));
			}else {
				// This login-failure text stays in message until Response overwrites it with the
				// server's errorDesc.
				message=mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string"));
				JSONObject req=new JSONObject();
				try {
					req.put("service", LOGINFLAG_Service_Login);
					req.put("sessionId",Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logs.i("info","GetUserInfo  cjson_params.toString() = "+req.toString());
				mTask=new ExecuteTask();
				mTask.execute(req.toString());
			}
		}
	}
}
