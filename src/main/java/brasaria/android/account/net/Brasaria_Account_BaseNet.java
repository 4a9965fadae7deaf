/*
 * Base for account requests that carry one JSON string. net_execute starts an AsyncTask whose
 * background step DES-encrypts the string, sends it with Brasaria_Go_Http to the user URL read at
 * construction, and decrypts the reply. On the UI thread the result goes to Response, unless
 * setNetStop(true) was called, in which case it is dropped with no callback. Response reports
 * empty or malformed replies as failure -3 and turns status "1" with reset "1200" into an
 * exit-game prompt. Otherwise it returns true, so a subclass override that calls super first can
 * read the reply itself.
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
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Account_BaseNet {
	/**
	 * Checked only when a task delivers its result; it does not cancel the request itself.
	 */
	private boolean Net_stop=false;
	protected ExecuteTask mTask;
	protected String message;
	protected Context mContext;
	protected String Url;
	protected Account_Net_callback mCallback;
	public interface Account_Net_callback{
		void AccountNetFail(int code, String msg);
		void AccountNetSuccess(String id,JSONObject data);
	}
	public Brasaria_Account_BaseNet(Context context,Account_Net_callback callback){
		this.mCallback = callback;
		this.mContext =context;
		this.Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
	}
	public void setNetStop(boolean stop) {
		Net_stop=stop;
	}
	/**
	 * Called before a request is built; a null or empty Url reports SDK_Error_Url through the
	 * callback and returns false, so callers must skip the request.
	 */
	protected boolean IsUrl() {
		if (Url!=null&&Url.length()>0) {
			return true;
		}else {
			if (mCallback!=null) {
				mCallback.AccountNetFail(Brasaria_ErrorCode.SDK_Error_Url, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_usercenterurl_error", "string")));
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
			// A cancelled task's result is treated as no data, so Response reports the -3 failure.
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
	protected void net_execute(String...str){
		mTask=new ExecuteTask();
		mTask.execute(str);
	}
	/**
	 * Returns true only for a parsed reply that is not the exit prompt, and subclasses continue
	 * only on true. Example: {"desc":"d","status":"0","reset":"1000"} returns true, while status
	 * "1" with reset "1200" shows the tip and returns false with no callback. A reply lacking
	 * desc, status or reset throws JSONException and is reported as -3.
	 */
	protected boolean Response(String data) {
		Brasaria_Loading.stop_Loading();
		if (data != null && data.length() > 0) {
			try {
				final JSONObject res = new JSONObject(data);
				final String message = res.getString("desc");
				String status = res.getString("status");
				final String reset = res.getString("reset");
				if ("1".equals(status)&&"1200".equals(reset)) {
					// The tip is a dialog, so it is posted to the activity's UI thread.
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Brasaria_Tip otip = new Brasaria_Tip(
									mContext,
									false,
									Brasaria_GetResId.GetString(
											mContext,
											"brasaria_tip_exitgame"),
									Brasaria_GetResId.GetString(
											mContext,
											"brasaria_tip_backgame"),
									message,
									new Brasaria_Tip.OnTipClickListener() {
										@Override
										public void onClickConfirm() {
											Brasaria_Statics.exitGame();
										}
										@Override
										public void onClickCancel() {
											Brasaria_Loading.stop_Loading();
										}
									});
							otip.show();
						}
					});
					return false;
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				if (mCallback!=null) {
					mCallback.AccountNetFail(-3,
							Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
				}
				return false;
			}
		}else {
			if (mCallback!=null) {
				mCallback.AccountNetFail(-3,
						Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
			}
			return false;
		}
	}
	/**
	 * Runs on the background thread. Any exception, or a null HTTP reply, yields null, which
	 * Response reports as -3. The body is "jsonStr=" plus the ciphertext and "&dk=" plus SecretDK,
	 * and the reply is decrypted with the same SecretKey used for the request.
	 */
	protected String GetData(String req){
		String res = null;
		try {
			Logs.i("info", " GetDataGetDataGetData  new  ");
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			String encrypted = DK_CreateSecret.EncryptByDESFromStringKey(req, Brasaria_Statics.SecretKey);
			Logs.i("info", "GetData DecryptByDESFromStringKey  req");
		    String res_tem = go_http.Get_HttpString(Url, "jsonStr="+encrypted+"&dk="+Brasaria_Statics.SecretDK, false,true,Brasaria_Statics.getHeader(),0);
			if (res_tem!=null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
			}
			Logs.i("info", "GetData DecryptByDESFromStringKey  res received = " + (res != null));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	} 

}
