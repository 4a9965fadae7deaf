/*
 * Builds JSON requests, each with a "common" header and an "options" body, for three server calls:
 * charge info, the charge-point list and gift-code exchange. It sends each request on an AsyncTask
 * and passes the decrypted reply to a GetChargeInfo_Listener. Each start_ method stores the
 * listener and calls start(). It then either reports a URL error or sets flag and runs a new
 * ExecuteTask. The request builders read shared fields (flag, ExtendParams, Gameurl, mPropInfo),
 * so those are assigned before the builder is called. Response parses status, reset and desc on
 * the UI thread; one server code shows a dialog instead of calling the listener.
 */
package brasaria.android.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.PropInfo;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 与我方服务器交互，接收 相关信息
 */
public class Brasaria_Charge_GetChargeInfo {

	private Context mContext;
	/**
	 * Full endpoint, built once in the constructor from the billing URL in the model's
	 * netInitData; every request in this class is sent to it.
	 */
	private String GetBilling_Url;

	private final static String Log_Tag = "Brasaria_Charge_GetChargeInfo ==>";
	private Brasaria_UserInfo mUserInfo;
	private GameInfo mGameInfo;
	private PropInfo mPropInfo;
	private GetChargeInfo_Listener mListener;
	private ExecuteTask mTask;
	/**
	 * The three net_flag values are stored in flag, and ReqData_head maps them to interfaceId
	 * "0002", "0001" and "0008".
	 */
	private final static int net_flag_getcharge = 0;
	private final static int net_flag_getproplist = 1;
	private final static int net_flag_GiftExchange = 2;
	/**
	 * Written by each start_ method just before its request builder runs, so the header built
	 * inside that builder gets the matching interfaceId.
	 */
	private int flag;
	/**
	 * Both ExtendParams and Gameurl are set by the charge-info starters and read by both
	 * charge-info builders.
	 */
	private String ExtendParams;
	private String Gameurl;
	public final static int GetChargeInfo_Success = 1000;
	public final static int GetChargeInfo_Fail = -1;

	/**
	 * Only references are taken here, so role and user values are read from these objects when a
	 * request is built, not when this object is constructed.
	 */
	public Brasaria_Charge_GetChargeInfo(Context context) {
		this.mContext = context;
		// 拼装url
		GetBilling_Url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + "/gameClient/main.do";
		mUserInfo = Brasaria_Entry_Model.getInstance().userInfo;
		mGameInfo = Brasaria_Entry_Model.getInstance().mGameInfo;
	}

	/**
	 * 计费请求
	 * @param propid	计费点ID
	 * @param Params	开发商扩展参数
	 * @param gameurl	发货地址URL
	 * @param listener
	 */
	public void start_getChargeInfo(String propid, String Params, String gameurl, GetChargeInfo_Listener listener) {
		// getPropInfo can return null. ReqData_getChargeInfo then returns null, GetData returns
		// null without a network call, and Response reports (-1, -1, null) to the listener.
		mPropInfo = Brasaria_Entry_Model.getInstance().getPropInfo(propid);
		ExtendParams = Params;
		Gameurl = gameurl;
		mListener = listener;
		// start() runs before the URL check, so a non-null listener sees it on the error path too.
		if (mListener != null)
			mListener.start();
		if (Brasaria_Statics.IsNull(this.GetBilling_Url)) {
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(-1, Brasaria_ErrorCode.SDK_Error_Url, null);
		} else {
			// Set before ReqData_getChargeInfo is evaluated, because ReqData_head inside it reads
			// flag.
			flag = net_flag_getcharge;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_getChargeInfo());
		}
	}

	public void start_getChargeInfo_new(String propid, String propname, String propcount, String chargeCash,
			String currencyType, String Params, String gameurl, String virtualCoinUnit, String virtualCoin,
			GetChargeInfo_Listener listener, String rolelv, String roleviplv) {
		// The prop is still looked up here, but the request sent by this variant is built from the
		// explicit arguments.
		mPropInfo = Brasaria_Entry_Model.getInstance().getPropInfo(propid);
		ExtendParams = Params;
		Gameurl = gameurl;
		mListener = listener;
		if (mListener != null)
			mListener.start();
		if (Brasaria_Statics.IsNull(this.GetBilling_Url)) {
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(-1, Brasaria_ErrorCode.SDK_Error_Url, null);
		} else {
			flag = net_flag_getcharge;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_getChargeInfo_new(propid, propname, propcount, chargeCash, currencyType,
					virtualCoinUnit, virtualCoin, rolelv, roleviplv));
		}
	}

	/**
	 * Holds the server's desc from the last parsed reply; it is a field so the Runnable posted in
	 * Response can read it.
	 */
	String desc = "";

	/**
	 * 异步任务，与网络交互
	 */
	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the HTTP call and decryption in GetData happen here.
			return GetData(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			String res = null;
			if (!isCancelled())
				res = result;
			// onPostExecute runs on the UI thread, so Response and the listener callback do too.
			Response(res);
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * 拼装获得计费信息接口相关数据
	 */
	private String ReqData_getChargeInfo_new(String propid, String propname, String propcount, String chargeCash,
			String currencyType, String virtualCoinUnit, String virtualCoin, String rolelv, String roleviplv) {
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			optionsObject.put("chargeCash", chargeCash);
			optionsObject.put("currencyType", currencyType);
			optionsObject.put("propId", isStringNull(propid));
			// Virtual coin fields fall back to "-1" rather than "" when Brasaria_Statics.IsNull
			// reports them.
			optionsObject.put("virtualCoinUnit", isStringNull_2(virtualCoinUnit));
			optionsObject.put("virtualCoin", isStringNull_2(virtualCoin));

			String name;
			// Count 1 sends the bare name; any other count is prefixed, e.g. propcount "10" with
			// propname "Gems" gives "10Gems".
			if ("1".equals(propcount))
				name = propname;
			else
				name = propcount + propname;
			optionsObject.put("propName", isStringNull(name));
			optionsObject.put("propCount", isStringNull(propcount));
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			optionsObject.put("roleId", isStringNull(mGameInfo.getRoleId()));
			optionsObject.put("roleName", isStringNull(mGameInfo.getRoleName()));
			optionsObject.put("gameType", isStringNull(GameInfo.GameType));
			optionsObject.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));
			optionsObject.put("gameClientVersion", isStringNull(mGameInfo.getGameVersion()));
			optionsObject.put("extendParams", isStringNull(ExtendParams));
			optionsObject.put("deliverUrl", isStringNull(Gameurl));

			// Missing levels become "-", e.g. rolelv "35" with no VIP level gives "35|-".
			String rlv = Brasaria_Statics.IsNull(rolelv) ? "-" : rolelv;
			String rvlv = Brasaria_Statics.IsNull(roleviplv) ? "-" : roleviplv;
			optionsObject.put("netGameExtendInfo", rlv + "|" + rvlv);

			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (JSONException e) {
			// On a JSONException the partly filled object is still serialized and returned.
			e.printStackTrace();
		}
		Logs.i("info", Log_Tag + "ReqData_getChargeInfo()  = " + jObject.toString());
		return jObject.toString();
	}

	/**
	 * A null return here leads to a (-1, -1, null) result through GetData and Response.
	 */
	private String ReqData_getChargeInfo() {
		if (mPropInfo == null)
			return null;
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			optionsObject.put("packId", isStringNull(mPropInfo.packId));
			optionsObject.put("propId", isStringNull(mPropInfo.propId));
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			optionsObject.put("roleId", isStringNull(mGameInfo.getRoleId()));
			optionsObject.put("roleName", isStringNull(mGameInfo.getRoleName()));
			optionsObject.put("gameType", isStringNull(GameInfo.GameType));
			optionsObject.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));
			optionsObject.put("gameClientVersion", isStringNull(mGameInfo.getGameVersion()));
			optionsObject.put("extendParams", isStringNull(ExtendParams));
			optionsObject.put("deliverUrl", isStringNull(Gameurl));
			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("info", Log_Tag + "ReqData_getChargeInfo()  = " + jObject.toString());
		return jObject.toString();
	}

	/**
	 * 拼装公共数据部分
	 */
	private JSONObject ReqData_head() {
		JSONObject commonObject = new JSONObject();
		try {
			JSONObject deviceObject = new JSONObject();

			// Any other flag value leaves interfaceId out of the header.
			switch (flag) {
			case net_flag_getcharge:
				commonObject.put("interfaceId", "0002");
				break;
			case net_flag_getproplist:
				commonObject.put("interfaceId", "0001");
				break;
			case net_flag_GiftExchange:
				commonObject.put("interfaceId", "0008");
				break;
			default:
				break;
			}
			commonObject.put("tokenId", isStringNull(mUserInfo.getUserToken()));
			commonObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			commonObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			commonObject.put("deviceGroupId",
					isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			commonObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			// Device values come from mMapPhoneInfo; a missing key yields "" through isStringNull.
			deviceObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			deviceObject.put("idfa", "");
			deviceObject.put("deviceUniqueId", "");
			deviceObject.put("phoneNum", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")));
			commonObject.put("device", deviceObject);
			return commonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commonObject;
	}

	/**
	 * Only null is replaced with ""; an empty string passes through as is.
	 */
	private String isStringNull(String arg) {
		return arg == null ? "" : arg;
	}

	private String isStringNull_2(String arg) {
		return Brasaria_Statics.IsNull(arg) ? "-1" : arg;
	}

	/**
	 * 计费点列表请求
	 * @param listener
	 */
	public void start_getPropList(GetChargeInfo_Listener listener) {
		mListener = listener;
		if (mListener != null)
			mListener.start();
		if (Brasaria_Statics.IsNull(this.GetBilling_Url)) {
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(-1, Brasaria_ErrorCode.SDK_Error_Url, null);
		} else {
			flag = net_flag_getproplist;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_getPropList());
		}
	}

	/**
	 * 拼装获得计费点列表接口相关数据
	 */
	private String ReqData_getPropList() {
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("info", Log_Tag + "ReqData_getPropList()  = " + jObject.toString());
		return jObject.toString();
	}

	/**
	 * 激活码兑换请求
	 * @param listener
	 * @param GiftCode
	 * @param URL
	 * @param extendParams 透传参数
	 */
	public void start_GiftExchange(GetChargeInfo_Listener listener, String GiftCode, String URL, String extendParams) {
		mListener = listener;
		if (mListener != null)
			mListener.start();
		if (Brasaria_Statics.IsNull(this.GetBilling_Url)) {
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(-1, Brasaria_ErrorCode.SDK_Error_Url, null);
		} else {
			flag = net_flag_GiftExchange;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_GiftExchange(GiftCode, URL, extendParams));
		}
	}

	/**
	 * 拼装激活码兑换请求相关数据
	 * @param GiftCode
	 * @param URL
	 */
	private String ReqData_GiftExchange(String GiftCode, String URL, String extendParams) {
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			// Stored without isStringNull, so a null code leaves "gamecode" out, since org.json's
			// put removes a key given null.
			optionsObject.put("gamecode", GiftCode);
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			optionsObject.put("roleId", isStringNull(mGameInfo.getRoleId()));
			optionsObject.put("roleName", isStringNull(mGameInfo.getRoleName()));
			optionsObject.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));
			optionsObject.put("deliverUrl", isStringNull(URL));
			optionsObject.put("extendParams", isStringNull(extendParams));

			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("info", Log_Tag + "ReqData_GiftExchange()  = " + jObject.toString());
		return jObject.toString();
	}

	/**
	 * 与我方服务器交互，接收计费相关信息，返回解密后的数据
	 */
	private String GetData(String reqData) {
		// A null request, as from ReqData_getChargeInfo with an unknown prop, returns null with no
		// network call.
		if (reqData == null || reqData == "")
			return null;
		String results = null;
		// The body is "jsonStr=" plus the request encrypted with SecretKey, then "&dk=" plus
		// SecretDK.
		String response = new Brasaria_Go_Http(mContext).Get_HttpString(GetBilling_Url,
				"jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(reqData, Brasaria_Statics.SecretKey) + "&dk="
						+ Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
		if (response != null) {
			// The reply is decrypted with the same key; a null HTTP response leaves results null,
			// which Response reports as (-1, -1, null).
			results = DK_CreateSecret.DecryptByDESFromStringKey(response, Brasaria_Statics.SecretKey);
			Logs.i("info", Log_Tag + "des result == " + results);
		}
		return results;
	}

	/**
	 * 解析服务器返回的计费相关信息，并返回给游戏
	 * @param res
	 */
	private void Response(String res) {
		// A null or empty reply skips parsing and goes straight to (-1, -1, null).
		if (res != null && res != "") {
			int status = -1;
			int reset = -1;
			JSONObject common;
			JSONObject options = null;
			try {
				JSONObject result = new JSONObject(res);
				common = result.getJSONObject("common");
				// options is read before status. If "options" is missing, the exception leaves
				// status and reset at -1 and options null, so the listener gets (-1, -1, null)
				// even when "common" is valid.
				options = result.getJSONObject("options");
				status = common.getInt("status");
				reset = common.getInt("reset");
				desc = common.getString("desc");
				// For status 1 with reset 26000, a tip showing the server's desc is shown on the
				// UI thread. Confirming it reports PaymentFail with Charging_Error, and the
				// listener gets no result callback for this reply.
				if (status == 1 && reset == 26000) {
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new Brasaria_Tip(mContext, true, Brasaria_GetResId.GetString(mContext,
									"brasaria_tip_backgame"), "", desc, new Brasaria_Tip.OnTipClickListener() {

								@Override
								public void onClickConfirm() {
									Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Error);
								}

								@Override
								public void onClickCancel() {
								}
							}).show();
						}
					});
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// status and reset go to the listener as parsed; the second argument is the server's
			// reset value.
			if (mListener != null)
				mListener.GetChargeInfo_Res(status, reset, options);
		} else {
			mListener.GetChargeInfo_Res(-1, -1, null);
		}
	}

	/**
	 * A caller first receives start(), then at most one GetChargeInfo_Res with status, code and
	 * the options object or null.
	 */
	public interface GetChargeInfo_Listener {
		/**
		 * 开始调用方法， 可以对相关界面的操作
		 */
		void start();

		void GetChargeInfo_Res(int status, int code, JSONObject options);
	}

}
