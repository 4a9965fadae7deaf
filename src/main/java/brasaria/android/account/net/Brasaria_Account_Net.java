/*
 * Base for user-center service calls: a subclass sets Url, checks IsUrl, and runs ExecuteTask with
 * one JSON request string. The background step encrypts the string through
 * brasaria_android_SdkJni, sends the ciphertext as the whole body, and decrypts the reply. On the
 * UI thread the result goes to Response unless setNetStop(true) was called. Response reports
 * failures through Fail and returns true only when status is "1" and no login limit applies, so
 * subclass overrides that call super first can read the data object.
 */
package brasaria.android.account.net;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net {
	protected boolean Net_stop=false;
	protected Context mContext;
	protected Account_Net_callback mCallback;
	/**
	 * Read from netInitData at construction and used only by IsUrl; requests go to Url, which each
	 * subclass sets before calling IsUrl.
	 */
	protected String DefineUrl;
	protected String Url;
	protected ExecuteTask mTask;
	/**
	 * Working values filled and read by subclasses, such as a fetched random device id or
	 * credentials kept until a bind reply arrives.
	 */
	protected String RandomDeviceId;
	protected String QuickUserName,QuickUserPwd;

	/**
	 * Holds the server's errorDesc after Response; subclasses also preset it with the text they
	 * report when they cannot read a successful reply.
	 */
	protected String message;
	public interface Account_Net_callback {
		void Fail(int code, String msg);
		void Success(String id ,JSONObject data);
	}

	public Brasaria_Account_Net(Context context, Account_Net_callback callback) {
		this.mCallback = callback;
		this.mContext = context;
		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			DefineUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		}
		
	}
	public void setNetStop(boolean stop) {
		Net_stop=stop;
	}
	/**
	 * On failure it reloads DefineUrl from netInitData, but it still reports SDK_Error_Url and
	 * returns false, so only a later call can pass.
	 */
	protected boolean IsUrl() {
		if (DefineUrl != null && DefineUrl != "") {
			return true;
		} else {
			if(Brasaria_Entry_Model.getInstance().netInitData != null){
				DefineUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
			}

			
			if (mCallback != null) {
				mCallback.Fail(Brasaria_ErrorCode.SDK_Error_Url, mContext.getString(Brasaria_GetResId.GetId(
						mContext, "brasaria_net_usercenterurl_error", "string")));
			}
			return false;
		}
	}

	// 执行异步操作的子类
	protected class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// 这里只有一个param
			return GetData(params[0]);
		}

		// onPostExecute():默认在UI线程上执行,线程执行结束后运行
		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				result = null;
			}
			
			if (!Net_stop) {
			Response(result);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Example: {"status":"0","errorDesc":"x","errorCode":"E1"} calls Fail(0, "x[E1]"). A
	 * non-numeric status throws inside parseInt, and the second catch reports it as
	 * ACCOUNT_DataError. A missing errorDesc, status or errorCode also ends in ACCOUNT_DataError,
	 * as does status "1" without a data object. Empty or null replies fail with -3.
	 */
	protected boolean Response(String data) {
		Logs.i("info", "Response 1");
		if (data != null && data.length() > 0) {
			try {
				final JSONObject res = new JSONObject(data);
				message = res.getString("errorDesc");
				String status = res.getString("status");
				String errorCode = res.getString("errorCode");
				if ("1".equals(status)) {
						JSONObject jsondata = res.getJSONObject("data");
						if (jsondata.has("limit")) {
							JSONObject Limitdata = jsondata.getJSONObject("limit");
							String islimit = Limitdata.getString("isLimit");
							String LimitDes = Limitdata.getString("limitDesc");
							// A limit shown to the user makes Response return false, so the
							// subclass does nothing further; the failure is reported only after
							// the dialog is confirmed.
							return !LimitLogin(islimit, LimitDes);
					    }
			             return true;
				}else {
					if (mCallback != null){ 
						mCallback.Fail(Integer.parseInt(status),message + "[" + errorCode +"]");
					}
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mCallback != null){
					mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError,Brasaria_GetResId.GetString(
						mContext, "brasaria_http_error_nodata"));
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				if (mCallback != null)
					mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError,Brasaria_GetResId.GetString(
							mContext, "brasaria_http_error_nodata"));
					return false;
			}
		} else {
			if (mCallback != null)
			mCallback.Fail(-3,
					Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
			return false;
		}
		
	}

	/**
	 * Kept in a field so the confirm listener can close the same dialog.
	 */
	protected Brasaria_Tip mBrasaria_Tip;

	/**
	 * Returns true only when isLimit is "1" and the dialog was shown. Any other value, or an
	 * exception while building the dialog, returns false and lets Response return true.
	 */
	private boolean LimitLogin(String islimit, final String LimitDes) {
		try {
			if (islimit.equals("1")) {
			mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity,
					true,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"),
					null,
					LimitDes,
					new Brasaria_Tip.OnTipClickListener() {

						@Override
						public void onClickConfirm() {
							mBrasaria_Tip.cancel();
							// Clears the global IsExecute flag before reporting Login_Error with
							// the limit text.
							Brasaria_Statics.IsExecute = false;
							if (mCallback != null){
								mCallback.Fail(Brasaria_ErrorCode.Login_Error,LimitDes);}
						}

						@Override
						public void onClickCancel() {

						}
					});
			mBrasaria_Tip.show();

			return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs on the background thread; an exception or a null HTTP reply gives null, which Response
	 * reports as -3. Decryption takes no key argument, while encryption uses
	 * Brasaria_Statics.SecretKey.
	 */
	private String GetData(String req) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);

			String encrypted = brasaria_android_SdkJni.EncryptToDESFromKey(req,
					Brasaria_Statics.SecretKey);
			// request and response carry passwords and tokens, so their content is not logged
			Logs.i("info", "GetData DecryptByDESFromStringKey  req");
			String res_tem = go_http.Get_HttpString(Url, encrypted, false, true,
					Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			}
			Logs.i("info", "GetData DecryptByDESFromStringKey  res received = " + (res != null));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
