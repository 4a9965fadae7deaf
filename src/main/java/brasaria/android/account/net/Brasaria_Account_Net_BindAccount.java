/*
 * Binds the current session to a new username and password through the bindUser service on the
 * user-core URL. After the shared checks in Brasaria_Account_Net.Response pass, it stores the
 * credentials, the member user type, bindTokenId as the user token and the isNeedBindPhone flag in
 * the shared user info. It then saves that info and reports Success with the user id and the full
 * reply.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_BindAccount extends Brasaria_Account_Net {
	private final static String LOGINFLAG_Service_BindAccount = "palm.platform.ucenter.bindUser";

	public Brasaria_Account_Net_BindAccount(Context context, Account_Net_callback callback) {
		super(context, callback);
	}

	public void BindAccount(String username,String userpwd) {
		
		// Url must be set before the task runs; IsUrl itself checks DefineUrl.
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUserCore_url();
		// Stored in fields because Response runs later on the UI thread and saves the credentials
		// from these fields, not from the reply.
		QuickUserName =username;
		QuickUserPwd = userpwd;
			if (IsUrl()) {
				// Both values must be non-null and non-empty; otherwise BingUser_ErrorData is
				// reported and no request is sent.
				if (username!=null&&username.length()>0&&userpwd!=null&&userpwd.length()>0) {
					// This text is what Response reports if a successful reply lacks data,
					// bindPhone or bindTokenId.
					message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
					JSONObject req = new JSONObject();
					try {
						req.put("service", LOGINFLAG_Service_BindAccount);
						req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
						req.put("newUserName", username);
						req.put("newUserPwd", userpwd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mTask = new ExecuteTask();
					mTask.execute(req.toString());
				}else {
					mCallback.Fail(Brasaria_ErrorCode.BingUser_ErrorData ,Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
				}
			}
	}

	@Override
	protected boolean Response(String data) {
		Logs.i("info", "Brasaria_Account_Net_Login Response 1");
		// False means the base already reported a failure or showed a limit dialog.
		boolean DataHandle = super.Response(data);
		Logs.i("info", "Brasaria_Account_Net_Login Response 2");
		if (DataHandle) {
			try {
				JSONObject res = new JSONObject(data);
				JSONObject jsondata = res.getJSONObject("data");
				JSONObject bindPhone = jsondata.getJSONObject("bindPhone");

				Brasaria_Entry_Model.getInstance().userInfo.setUserName(QuickUserName);
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(QuickUserPwd);
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
				Brasaria_Entry_Model.getInstance().userInfo.setUserToken(bindPhone.getString("bindTokenId"));
				Brasaria_Entry_Model.getInstance().userInfo.setBindPhoneisNeed(Integer.parseInt(jsondata.getString("isNeedBindPhone")));
				Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);

				mCallback.Success(Brasaria_Entry_Model.getInstance().userInfo.getUserID(), res);

			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
				mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
			}
		}
		// Returns true whatever the outcome.
		return true;
	}
}
