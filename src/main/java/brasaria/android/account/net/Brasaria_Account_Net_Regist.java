/*
 * Registers an account by user name and password. On a handled reply it updates the shared user
 * info, sends registration or login statistics and reports the user id through the callback.
 * Regist checks the URL and both inputs, sets the failure message and sends the JSON request on an
 * ExecuteTask. Response then parses the reply. There is no separate raw-response listener as in
 * the login classes.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * 账号注册
 * 
 * 
 */
public class Brasaria_Account_Net_Regist extends Brasaria_Account_Net {

	/**
	 * Service name for user name registration requests.
	 */
	private final static String	LOGINFLAG_Service_Regist	= "palm.platform.ucenter.userNameRegister";

	public Brasaria_Account_Net_Regist(Context context,
			Account_Net_callback callback) {
		super(context, callback);
	}

	/**
	 * 账号注册
	 * 
	 * @param userName
	 * @param userPwd
	 */
	public void Regist(String userName, String userPwd) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			// Checks run name first, then password; each failure calls Fail with Login_ErrorData
			// and sends nothing.
			if (userName == null || userName.length() <= 0) {
				mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(
						mContext, "brasaria_tip_regist_account_error", "string")));
				return;
			}
			if (userPwd == null || userPwd.length() <= 0) {
				mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(
						mContext, "brasaria_tip_regist_pwd_error", "string")));
				return;
			}

			// The registration error text, used later if the reply cannot be parsed.
			message = mContext.getString(Brasaria_GetResId.GetId(
					mContext, "brasaria_dialog_regist_error", "string"));
			JSONObject cjson_params = new JSONObject();
			try {
				cjson_params.put("service", LOGINFLAG_Service_Regist);
				cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
				cjson_params.put("userPwd", userPwd);
				// The name goes under "userName" here, where the login request uses "loginName".
				cjson_params.put("userName", userName);
				cjson_params.put("activateTokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTask = new ExecuteTask();
			mTask.execute(new String[] { cjson_params.toString() });
		}
	}

	@Override
	protected boolean Response(String response) {
		Logs.i("info", "Brasaria_Account_Net_Login Response 1");
		// Parsing below runs only when the base class reports the reply as handled.
		boolean DataHandle = super.Response(response);
		Logs.i("info", "Brasaria_Account_Net_Login Response 2");
		if (DataHandle) {
			try {
				JSONObject cjsonRe = new JSONObject(response);
				JSONObject cjsonData = cjsonRe.getJSONObject("data");
				String loginType = cjsonData.getString("loginType");
				String userId = cjsonData.getString("userId");
				// The shared user info is updated before the statistics events and the Success
				// callback.
				Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(cjsonRe);
				// 新的注册事件
				if ("commonRegister".equals(loginType)) {// 普通注册
					// Exact matches are checked first; types not listed fall back to the suffix
					// rule below, so "emailRegister" sends both events.
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
				} else if("speedyRegister".equals(loginType)) {// 快速注册
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				} else if ("speedyLogin".equals(loginType) || "commonLogin".equals(loginType) || "phoneLogin".equals(loginType) || "emailLogin".equals(loginType)) {// 新的登录事件
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				} else {
					if(loginType.endsWith("Register")) {// 新的注册事件
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					} else if(loginType.endsWith("Login")) {// 新的登录事件
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
				}
				mCallback.Success(userId, cjsonRe);
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
				// A missing "data", "loginType" or "userId" field ends here with the registration
				// error text.
				mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
			}
		}
		// Always returns true, handled or not.
		return true;
	}
}
