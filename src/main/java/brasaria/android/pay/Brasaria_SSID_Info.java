package brasaria.android.pay;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.ChargeInfo;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 检测ssid情况: after the implicit logon, asks the billing server whether the order still held in
 * Brasaria_Entry_Model.mChargeInfo (the ssid is its order id) has been paid, with the order query
 * 0003 that Brasaria_GW_Pay_WXpayH5 uses, and reports a paid order through the payment callback.
 * An order that is not paid, or a failed query, reports nothing.
 */
public class Brasaria_SSID_Info {

	public void QuerySSID(final Activity activity) {
		ChargeInfo chargeInfo = Brasaria_Entry_Model.getInstance().mChargeInfo;
		// Without a pending order nothing is queried and no callback fires.
		if (chargeInfo == null || Brasaria_Statics.IsNull(chargeInfo.getOrderId())) {
			Logs.i("info", "Brasaria_SSID_Info QuerySSID no pending order");
			return;
		}
		// Read before the thread starts, so a later change to mChargeInfo does not change which
		// order is queried.
		final String ssid = chargeInfo.getOrderId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (IsPaid(ssid)) {
					// The payment callback always runs on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Brasaria_Statics.PaymentSuccess();
						}
					});
				}
			}
		}).start();
	}

	private boolean IsPaid(String ssid) {
		try {
			String result = QueryOrder(ssid);
			if (result == null) {
				return false;
			}
			JSONObject res = new JSONObject(result);
			JSONObject common = res.getJSONObject("common");
			// Paid only when all three hold. A missing key throws and counts as not paid.
			return common.getInt("status") == 0 && common.getInt("reset") == 21000
					&& res.getJSONObject("options").getInt("payCode") == 1;
		} catch (Exception e) {
			Logs.e("info", "Brasaria_SSID_Info QuerySSID, e == " + e);
			return false;
		}
	}

	/**
	 * Order query 0003 (Scheme B, POST billing url + /webOffical/main.do), also used by
	 * Brasaria_GW_Pay_WXpayH5. Blocks: call it off the UI thread.
	 * 
	 * @return the decrypted reply, or null when no reply came
	 */
	public static String QueryOrder(String orderId) throws JSONException {
		JSONObject commonObject = new JSONObject();
		commonObject.put("interfaceId", "0003");
		// The four ids are joined with no separator, e.g. "10" + "2" + "3" + "1" gives "10231". A
		// null id appears as the text "null".
		commonObject.put("pCode", Brasaria_Statics.getNotNull(Brasaria_Entry_Model
				.getInstance().localInitData.serviceId
				+ Brasaria_Entry_Model.getInstance().localInitData.channelId
				+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
				+ Brasaria_Entry_Model.getInstance().localInitData.localeId));
		commonObject.put("netSource", "1");
		JSONObject optionsObject = new JSONObject();
		optionsObject.put("orderId", Brasaria_Statics.getNotNull(orderId));
		JSONObject jsonStr = new JSONObject();
		jsonStr.put("common", commonObject);
		jsonStr.put("options", optionsObject);
		Logs.i("info", "Brasaria_SSID_Info query jsonstr == " + jsonStr);

		// 查询充值结果URL
		String url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
		// The cfg URL is used only when the billing URL is null; an empty string is still used as
		// it is.
		if (url == null) {
			url = Brasaria_Statics.get_cfg_value("initBillingUrl");
		}
		// The form is jsonStr=<encrypted request>&dk=<SecretDK>.
		String param = "jsonStr="
				+ DK_CreateSecret.EncryptByDESFromStringKey(jsonStr.toString(),
						Brasaria_Statics.SecretKey) + "&dk=" + Brasaria_Statics.SecretDK;
		String response = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity)
				.Get_HttpString(url + "/webOffical/main.do", param, false, true,
						Brasaria_Statics.getHeader(), 0);
		if (response == null) {
			return null;
		}
		// The reply is decrypted with the same SecretKey used for the request.
		String result = DK_CreateSecret.DecryptByDESFromStringKey(response,
				Brasaria_Statics.SecretKey);
		Logs.i("info", "Brasaria_SSID_Info result == " + result);
		return result;
	}
}
