/*
 * Runs a WeChat H5 payment: it launches a WeChat deep link and then checks the order's status with
 * the server. Pay takes the link either directly from the channel data or, through
 * Brasaria_GW_Pay_WXpayH5_Net, by sending mweb_url and Referer to the server and reading back
 * "deepLink". Every outcome goes through mHandler as a message code. The code is 0 to launch, 1
 * for success, 2 for failure and 3 for a retry prompt. After WeChat returns with request code
 * 21000, a background thread waits three seconds and then queries the order. isActivityResult must
 * still be true for that query to run.
 */
package brasaria.android.pay.gw.chargtype;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_SSID_Info;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * @Description 通过微信H5进行充值
 */
public class Brasaria_GW_Pay_WXpayH5 {
	/**
	 * Static, so it is shared by every instance and holds the last dialog passed to Pay;
	 * closeDialog depends on it.
	 */
	public static Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog;
	/**
	 * Read by payWechat. It is filled from the channel data key "deeplink" or from the server
	 * reply key "deepLink", whose case differs.
	 */
	private String deeplink;
	private Brasaria_GW_Pay_WXpayH5_Net mBrasaria_GW_Pay_WXpayH5_Net;
	/**
	 * Gate for onActivityResultBrasariaPay: each failure path sets it false, so a returning
	 * activity does not start an order query.
	 */
	private Boolean isActivityResult = true;
	/**
	 * Success posts message 0 rather than calling payWechat directly, so the launch runs on
	 * mHandler's thread. If "deepLink" is absent, payWechat then reports a params error because
	 * deeplink is empty.
	 */
	public Brasaria_GW_Pay_WXpayH5_Net.Pay_WXpayH5_Net_callback mPay_WXpayH5_Net_callback = new Brasaria_GW_Pay_WXpayH5_Net.Pay_WXpayH5_Net_callback() {

		@Override
		public void Success(String data) {
			try {
				JSONObject JsonDeepLink = new JSONObject(data);
				if (JsonDeepLink.has("deepLink")) {
					deeplink = JsonDeepLink.getString("deepLink");
				}
				mHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void Fail(int code, String msg) {
			// Clearing the gate before posting message 2 stops a late activity result from also
			// querying the order after the failure is reported.
			isActivityResult = false;
			mHandler.sendEmptyMessage(2);
		}
	};

	public void Pay(JSONObject data, Brasaria_GW_ShowDialog show) {
		mBrasaria_GW_ShowDialog = show;
		Brasaria_Statics.IsPayWxPay = true;
		isActivityResult = true;
		Logs.i("info", " Brasaria_GW_Pay_WXpayH5 Pay data =  " + data);
		// Stores the raw channel data, so the reads below go back through the shared charge info
		// instead of using the parameter.
		Brasaria_Entry_Model.getInstance().mChargeInfo.setChannelData(data);
		mBrasaria_GW_Pay_WXpayH5_Net = new Brasaria_GW_Pay_WXpayH5_Net(
				Brasaria_Entry_Model.mActivity, mPay_WXpayH5_Net_callback);

		String mweb_url;
		String Referer;
		try {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData()
					.has("deeplink")) {
				deeplink = Brasaria_Entry_Model.getInstance().mChargeInfo
						.getChannelData().getString("deeplink");
			}
			// Direct route: a deep link in the channel data skips the network request entirely.
			if (!Brasaria_Statics.IsNull(deeplink)) {
				Logs.i("info", " Brasaria_GW_Pay_WXpayH5 Pay data payWechat ");
				payWechat();
			} else {
				// getString throws JSONException when the key is missing, which lands in the catch
				// below and is reported as Charging_Error.
				mweb_url = Brasaria_Entry_Model.getInstance().mChargeInfo
						.getChannelData().getString("mweb_url");
				Referer = Brasaria_Entry_Model.getInstance().mChargeInfo
						.getChannelData().getString("Referer");
				// Both values are needed: mweb_url is the address fetched and Referer is sent as
				// its header.
				if (Brasaria_Statics.IsNull(mweb_url)
						|| Brasaria_Statics.IsNull(Referer)) {
					isActivityResult = false;
					mHandler.sendEmptyMessage(2);
				} else {
					Brasaria_Loading.show_Loading(
							Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId
									.GetString("brasaria_tip_pay_prepareing"),
							false);
					// Asynchronous; the result comes back through mPay_WXpayH5_Net_callback, after
					// Pay has already returned.
					mBrasaria_GW_Pay_WXpayH5_Net.GetWeichatH5Deeplink(mweb_url,
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getOrderId(), Referer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "Analysis_ChargrInfo, e == " + e);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_tip_getcharginfoerror"),
					Toast.LENGTH_SHORT);
			isActivityResult = false;
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.Charging_Error, "",
					Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}

		// Runs on every path, including the error path, as soon as the launch or request has
		// started, not after the payment result.
		closeDialog();
	}

	private void payWechat() {
		if (Brasaria_Statics.IsNull(deeplink)) {
			Brasaria_Toast.makeText_ex(Brasaria_GetResId
					.GetString("brasaria_pay_webchath5_paydatanull"),
					Toast.LENGTH_SHORT);
			isActivityResult = false;
			Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Params_Error);
		} else {
			Intent i;
			try {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
				// Request code 21000 must match the check in onActivityResultBrasariaPay; a parse
				// or launch failure, such as no app handling the link, is reported as
				// Charging_Error.
				Brasaria_Entry_Model.mActivity.startActivityForResult(i, 21000);
			} catch (Exception e) {
				e.printStackTrace();
				Brasaria_Toast
						.makeText_ex(
								Brasaria_GetResId
										.GetString("brasaria_pay_webchath5_wechatdisable"),
								Toast.LENGTH_SHORT);
				isActivityResult = false;
				Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Error);
			}
		}
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {
		// Ignores resultCode, so the order is queried whether or not WeChat reports success.
		if (requestCode == 21000 && isActivityResult) {
			isActivityResult = true;
			Brasaria_Loading.stop_Loading();
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId
							.GetString("brasaria_pay_webchath5_querying"), false);
			// The order query returns its result directly, so it runs on a new thread after a
			// three-second pause.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Logs.i("info", "PAY wechat  ActivityResult  QuerySSID ");
					QuerySSID(Brasaria_Entry_Model.getInstance().mChargeInfo
							.getOrderId());
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Logs.i("info", " Brasaria_GW_Pay_WXpayH5 Pay handleMessage msg.what = "
					+ msg.what);
			switch (msg.what) {
			case 0:
				Logs.i("info",
						" Brasaria_GW_Pay_WXpayH5 Pay handleMessage  0000 ");
				payWechat();
				break;
			case 1:
				Brasaria_Statics.PaymentSuccess();
				break;
			case 2:
				Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Fail);
				break;
			case 3:
				Brasaria_Loading.stop_Loading();
				// The tip's confirm button repeats the delayed query and its cancel button reports
				// Charging_Fail. The user can keep retrying as long as each query yields message
				// 3.
				new Brasaria_Tip(
						Brasaria_Entry_Model.mActivity,
						false,
						Brasaria_GetResId
								.GetString("brasaria_pay_webchath5_query_retry"),
						null,
						Brasaria_GetResId
								.GetString("brasaria_pay_webchath5_query"),
						new Brasaria_Tip.OnTipClickListener() {

							@Override
							public void onClickConfirm() {
								Brasaria_Loading
										.show_Loading(
												Brasaria_Entry_Model.mActivity,
												Brasaria_GetResId
														.GetString("brasaria_pay_webchath5_querying"),
												false);
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(3000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										QuerySSID(Brasaria_Entry_Model
												.getInstance().mChargeInfo
												.getOrderId());
									}
								}).start();

							}

							@Override
							public void onClickCancel() {
								Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Fail);
							}
						}).show();
				break;
			}

		};
	};

	/**
	 * Queries by the order id in the charge info; the ssid argument is not read.
	 */
	private void QuerySSID(String ssid) {
		try {
			String result = Brasaria_SSID_Info.QueryOrder(Brasaria_Entry_Model
					.getInstance().mChargeInfo.getOrderId());

			if (result != null) {
				JSONObject res = new JSONObject(result);
				JSONObject common = res.getJSONObject("common");
				int status = common.getInt("status");
				int reset = common.getInt("reset");
				int payCode = res.getJSONObject("options")
						.getInt("payCode");

				// Success needs all three values to match. For example, status 0, reset 21000 and
				// payCode 1 post message 1, while status 0, reset 21000 and payCode 0 post message
				// 2.
				if (status == 0 && reset == 21000 && payCode == 1) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} else {
				// A null reply or any parse exception, such as a missing "common" or "options",
				// leads to the retry prompt instead of a failure.
				mHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Needs Pay to have stored the dialog first.
	 */
	public void closeDialog() {
		mBrasaria_GW_ShowDialog.closeDialog();
	}
}
