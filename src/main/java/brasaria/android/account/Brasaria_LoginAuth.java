/*
 * Logs a user in through a third-party platform by sending a "thirdHiddenLogin" request to the
 * user URL. start checks the URL and builds the request JSON, then an AsyncTask encrypts it, sends
 * it, decrypts the reply off the UI thread, and hands it to LoginCheckResult on the UI thread.
 * LoginCheckResult stores the user info, sends a register or login statistic and calls the
 * listener. Every outcome reports to the OnCompleteListener and clears Brasaria_Statics.IsExecute,
 * except the limit dialog, which defers both until its confirm button is pressed.
 */
package brasaria.android.account;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Tip.OnTipClickListener;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 通过第三方登录
 * */
public class Brasaria_LoginAuth {

	/**
	 * These three are static, so building a new instance replaces the context, platform id and
	 * listener used by any earlier instance still waiting for its reply.
	 */
	private static Context mContext = null;
	private static String userPlatformId = null;
	private static OnCompleteListener mOnCompleteListener = null;
	private ExecuteTask mTask = null;
	private String message;
	private String errorCode;
	private Brasaria_Tip mBrasaria_Tip;
	public Brasaria_LoginAuth(Context con, String platformId, OnCompleteListener listener) { 
		mContext = con;
		userPlatformId = platformId;
		mOnCompleteListener = listener;
	}

	public void start() {
		String url = new StringBuilder()
		.append(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())
		.toString();
		if (Brasaria_Statics.IsNull(url) == true) {
			//请检查账号接入url是否填写正确
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_accounturlerror", "string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(Brasaria_ErrorCode.SDK_Error_Url, tiperror);
			Brasaria_Statics.IsExecute = false;
		} else {
			// A null result here means LoginCheck hit a JSONException.
			String req = LoginCheck();
			if (Brasaria_Statics.IsNull(req) == true) {
				//内部参数错误
				String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paramserror", "string"));
				Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
				mOnCompleteListener.onComplete_Fail(Brasaria_ErrorCode.Login_Verify_Params_Error, tiperror);
				Brasaria_Statics.IsExecute = false;
			} else {
				mTask = new ExecuteTask();
				mTask.execute(url, req);
			}
		}
	}
	
	/**
	 * Encrypts with the shared secret key, sends, and decrypts the reply; a null response or any
	 * exception yields null, which LoginCheckResult treats as a failed check.
	 */
	private String GetData(String url, String data) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			String encrypted = brasaria_android_SdkJni.EncryptToDESFromKey(data,Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url, encrypted, false, true, Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private String LoginCheck() {
		String result = null;
		try {
			JSONObject cjson_params = new JSONObject();
			JSONObject cjson_sdkparams = new JSONObject();
			cjson_params.put("service", "palm.platform.ucenter.thirdHiddenLogin");
			cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
			cjson_params.put("userPlatformId", isStringNull(userPlatformId));
			// Every entry of the login map is copied as a string into the nested "sdkParams"
			// object.
			Iterator<String> iter = Brasaria_Statics.mHashMap_Login.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = Brasaria_Statics.mHashMap_Login.get(key);
				cjson_sdkparams.put(key, val);
			}
			cjson_params.put("sdkParams", cjson_sdkparams);
			cjson_params.put("activateTokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));
			Logs.i("info", "LoginCheck  cjson_params");
			result = cjson_params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void LoginCheckResult(String data) {
		Logs.i("info", "LoginCheckResult  data received = "+(data != null));
		// Set before parsing so that a missing field, caught below, still shows a readable
		// message.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail", "string"));
		if (Brasaria_Statics.IsNull(data) == true) {
			//失败了~^_^
			Brasaria_Toast.makeText(mContext,message , Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(Brasaria_ErrorCode.SDK_Error, message);
			Brasaria_Statics.IsExecute = false;
		} else {
			try {
				JSONObject json = new JSONObject(data);
				//判断返回值
				String status = json.getString("status");
				// Kept as text and parsed only when reported; a non-numeric value makes parseInt
				// throw, and the catch below reports Login_Verify instead.
				errorCode = json.getString("errorCode");
				message = json.getString("errorDesc");
				if ("1".equals(status)) {// 本地登录
					JSONObject dataJson = json.getJSONObject("data");
					JSONObject limit = dataJson.getJSONObject("limit");
					String isLimit = limit.getString("isLimit");
					final String limitDesc = limit.getString("limitDesc");
					// When isLimit is "1" the user sees limitDesc in a one-button dialog; the
					// failure is reported and IsExecute is cleared only when they confirm.
					if ("1".equals(isLimit)) {//跳出限制信息，不允许登陆
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {		
							@Override
							public void run() {
								mBrasaria_Tip = new Brasaria_Tip(mContext, true,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_dialog_confirm"),null, limitDesc, new OnTipClickListener() {

									@Override
									public void onClickConfirm() {
										mBrasaria_Tip.cancel();
										Brasaria_Statics.IsExecute = false;
										mOnCompleteListener.onComplete_Fail(Integer.parseInt(errorCode), message);
									}

									@Override
									public void onClickCancel() {
									}

								});
								mBrasaria_Tip.show();
							}
						});
						return;
					}
					//成功了啊~^_^
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(json);
					Brasaria_Entry_Model.getInstance().userInfo.setUserIsBrasariaUser(1);
					String logintype = Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
					if ("thirdHiddenRegister".equals(logintype)) {//发送注册统计
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					}
					else if ("thirdHiddenLogin".equals(logintype)) {//发送登录统计
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
					// The user name is blanked in the data object passed to the listener.
					dataJson.put("userName", "");
					mOnCompleteListener.onComplete_Success(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), dataJson.toString());
				} else {// 失败
					Brasaria_Toast.makeText_ex(message , Toast.LENGTH_SHORT);
					mOnCompleteListener.onComplete_Fail(Integer.parseInt(errorCode), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.i("info", "LoginCheckResult, e == "+e);
				Brasaria_Toast.makeText(mContext,message , Toast.LENGTH_SHORT);
				mOnCompleteListener.onComplete_Fail(Brasaria_ErrorCode.Login_Verify, message);
			}
			// Reached after success, server failure and parse errors alike, but not after the
			// limit dialog, which returns earlier.
			Brasaria_Statics.IsExecute = false;
		}
	}

	/**
	 * Turns a null platform id into "" so the JSON field is always present.
	 */
	private String isStringNull(String arg) {
		return (arg == null) ? "" : arg;
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0], params[1]);
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled task is handled like an empty response and goes down the failure path.
			result = isCancelled() ? null : result;
			LoginCheckResult(result);
		}
	}

	/**
	 * Success gives the session id and the reply's data JSON as text; failure gives the server or
	 * SDK error code and message.
	 */
	public static interface OnCompleteListener {
		public void onComplete_Success(String sessionId, String data);
		public void onComplete_Fail(int code, String message);
	}
}
