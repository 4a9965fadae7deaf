/*
 * Sends a login request with an account name and password. The reply then goes either to a
 * registered listener as raw text, or into the shared user info, statistics events and the Success
 * callback. Login checks the user URL and that both inputs are non-empty, sets the failure
 * message, builds the JSON request and runs it on an ExecuteTask. Response is then called with the
 * reply text. The listener set through setLogin_Net_callback is static, so every instance shares
 * it and it stays until replaced.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * 账号登录
 * 
 * 
 */
public class Brasaria_Account_Net_Login extends Brasaria_Account_Net {

	/**
	 * Service name placed in the "service" field of each login request.
	 */
	private final static String	LOGINFLAG_Service_Login	= "palm.platform.ucenter.login";

	public Brasaria_Account_Net_Login(Context context,
			Account_Net_callback callback) {
		super(context, callback);
	}
	
	public interface Login_Net_callback {
		public void Data_Response(String response);
	}

	/**
	 * Static, so a listener set on one instance also diverts replies for every other instance of
	 * this class.
	 */
	private static Login_Net_callback	mLogin_Net_callback;

	public void setLogin_Net_callback(Login_Net_callback callback) {
		mLogin_Net_callback = callback;
	}

	/**
	 * 账号登录
	 * 
	 * @param userName
	 * @param userPwd
	 */
	public void Login(String userName, String userPwd) {
		// The URL is read fresh on every call, so IsUrl checks whatever the init data holds now;
		// when it fails, this method fires no callback.
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			// An empty name stops the request before any network work, and the password is checked
			// only once the name passes.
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
			// Stored before the request so the JSON failure branch in Response can report it.
			message = mContext.getString(Brasaria_GetResId.GetId(
					mContext, "brasaria_dialog_login_login_fail", "string"));
			JSONObject cjson_params = new JSONObject();
			try {
				cjson_params.put("service", LOGINFLAG_Service_Login);
				cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
				cjson_params.put("userPwd", userPwd);
				cjson_params.put("loginName", userName);
				// getNotNull guards the token field, which may be unset.
				cjson_params.put("activateTokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logs.i("info", "Login  service = " + LOGINFLAG_Service_Login + ", loginName = " + userName);
			mTask = new ExecuteTask();
			// The request body goes to the task as one JSON string, and the reply comes back
			// through Response.
			mTask.execute(new String[] { cjson_params.toString() });
		}
	}

	@Override
	protected boolean Response(String response) {
		Logs.i("info", "Brasaria_Account_Net_Login Response 1");
		// The data body is parsed here only when the base class reports the reply as handled.
		boolean DataHandle = super.Response(response);
		Logs.i("info", "Brasaria_Account_Net_Login Response 2");
		if (DataHandle) {
			try {
				JSONObject cjsonRe = new JSONObject(response);
				JSONObject cjsonData = cjsonRe.getJSONObject("data");
				String loginType = cjsonData.getString("loginType");
				String userId = cjsonData.getString("userId");
				// With a listener set, the shared user info is not updated and no statistics or
				// Success callback is sent; the listener gets the reply instead.
				if (mLogin_Net_callback != null) {
					Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, userId);
					// A reply without "returnJson" gets the copy stored for this user id, if a
					// local record exists; an existing field is left untouched.
					if(!cjsonRe.has("returnJson") && mUserInfo != null) {
						cjsonRe.put("returnJson", mUserInfo.getUserReturnJson());
					}
					mLogin_Net_callback.Data_Response(cjsonRe.toString());
				} else {
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(cjsonRe);
					Logs.i("info", " Brasaria_Account_Net_Login Brasaria_Entry_Model.getInstance().userInfo returnJson = " 
							+ Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson());
					// Suffix match: "speedyRegister" counts as both a registration and a login,
					// "commonLogin" only as a login, and any other type sends no event.
					if(loginType.endsWith("Register")) {// 新的注册事件
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					} else if(loginType.endsWith("Login")) {// 新的登录事件
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
					mCallback.Success(userId, cjsonRe);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
				// A missing "data", "loginType" or "userId" ends here and reports the message set
				// in Login.
				mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
			}
		}
		// Returns true whether or not the reply was handled.
		return true;
	}
}
