/*
 * Wraps the network steps that turn a WeChat H5 mweb_url into a deep link. An AsyncTask fetches
 * mweb_url with a Referer header, then posts the URL-encoded reply with the order id to the
 * billing server's getDeepLink endpoint. The reply is decrypted through the native SDK call and
 * handed to the callback: Success for non-empty text, Fail otherwise. Url is shared state: it
 * starts as the user URL, is replaced by mweb_url before the task runs, and is replaced again
 * inside the task by the billing endpoint.
 */
package brasaria.android.pay.gw.chargtype;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * web微信支付 网络请求
 * 
 */
public class Brasaria_GW_Pay_WXpayH5_Net {
	protected ExecuteTask mTask;
	protected Context mContext;
	/**
	 * When set, a finished task delivers no callback at all, neither Success nor Fail.
	 */
	protected boolean Net_stop = false;
	protected String Url;
	protected String message;
	protected Pay_WXpayH5_Net_callback mCallback;

	public interface Pay_WXpayH5_Net_callback {
		public void Success(String message);

		public void Fail(int code, String message);
	}

	public Brasaria_GW_Pay_WXpayH5_Net(Context context,
			Pay_WXpayH5_Net_callback callback) {
		mCallback = callback;
		mContext = context;
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
	}

	public void setNetStop(boolean net_stop) {
		this.Net_stop = net_stop;
	}

	/**
	 * An empty or null Url reports Charging_Params_Error through the callback; the caller then
	 * sends nothing.
	 */
	protected boolean IsUrl() {
		if (Url == null || Url.length() == 0) {
			mCallback.Fail(Brasaria_ErrorCode.Charging_Params_Error, mContext.getString(Brasaria_GetResId.GetId(
					mContext, "brasaria_tip_payurlerror", "string")));
			return false;
		}
		return true;
	}

	public void GetWeichatH5Deeplink(String mweb_url,
			String orderId, String Referer) {
		Url = mweb_url;
		if (IsUrl()) {
			Logs.i("info", "GetWeichatH5Deeplink  Referer = " + Referer);
			mTask = new ExecuteTask();
			mTask.execute(orderId, Referer);
		}
	}

	/**
	 * Any non-null, non-empty text counts as success here; parsing is left to the callback.
	 */
	protected boolean Response(String data) {
		Logs.i("info", "Pay_WXpayH5_Net Response  data = " + data);
		if (data != null && data.length() > 0) {
			mCallback.Success(data);
			return true;
		} else {
			mCallback
					.Fail(Brasaria_ErrorCode.PraseData_Error, Brasaria_GetResId.
							GetString(mContext, "brasaria_tip_prasecharginfoerror"));
			return false;
		}
	}

	protected class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onCancelled() {
		}

		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled task is treated as an empty reply, which reports PraseData_Error unless
			// Net_stop is set.
			if (isCancelled()) {
				result = null;
			}
			if (!Net_stop) {
				Response(result);
			}
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. Any exception, or a null billing reply, leaves res
	 * null.
	 */
	private String GetData(String orderId, String Referer) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			HashMap<String, String> map = new HashMap<String, String>();
			String ua = null;
			map.put("Content-Type", "text/plain");
			// The User-Agent header is added only when phone info holds a non-empty "p_info_ua".
			ua = Brasaria_Statics.mMapPhoneInfo.get("p_info_ua");
			if (!Brasaria_Statics.IsNull(ua)) {
				map.put("User-Agent", ua);
			}
			map.put("Referer", Referer);
			String param = go_http.Get_HttpString(Url, "", false, true, map, 0);
			// Reassigned here, so Url holds the billing endpoint after the first call, not
			// mweb_url.
			Url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url()
					+ "/palmBilling/weixinH5/getDeepLink.do";
			Logs.i("info", " wechat this.Url = " + Url);
			JSONObject deepLinkRequest = new JSONObject();
			deepLinkRequest.put("orderId", orderId);
			// The first reply is URL-encoded as UTF-8 before it is wrapped in the JSON body. A
			// null reply makes encode throw, so the billing request is skipped.
			deepLinkRequest.put("param", URLEncoder.encode(param, "UTF-8"));
			String res_tem = go_http.Get_HttpString(Url, deepLinkRequest
					.toString(), false, true, Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
