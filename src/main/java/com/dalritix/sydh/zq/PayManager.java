/*
 * Static payment helper for the Brasaria SDK. InitPayManager must be called before Pay, because
 * Pay passes the stored activity to the SDK and to its toasts; MainActivity.onCreate does this.
 * Pay checks its arguments, picks a currency, and forwards the order with a callback that only
 * shows toasts.
 */
package com.dalritix.sydh.zq;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.Brasaria_Entry;

public class PayManager {
	private static Activity mActivity = null;
	private static Context mContext = null;

	// 用户进入游戏后 调用 InitPayManager 将activity传递进来
	public static void InitPayManager(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
	}

	// 用户支付 以及 下单
	public static void Pay(String propID, String chargeCash, String currencyType, String propName, String propCount, String propDes, String gameOrderID, String gameUrl,
			String roleLv,String roleVipLv) {

		// Returns silently if any required field is null. currencyType, roleLv and roleVipLv may
		// be null.
		if (propID == null || chargeCash == null || propName == null || propDes == null || propCount == null || gameUrl == null || gameOrderID == null) {
			return;
		}

		String carrierID = "";
		// Example: Pay(..., null, ...) sends carrier "1"; Pay(..., "3", ...) sends "3".
		if (currencyType == null)
			carrierID = "1";
		else
			carrierID = currencyType;

		// Brasaria_Pay takes gameUrl before gameOrderID, the reverse of Pay's own parameter order.
		Brasaria_Entry.getInstance(mActivity).Brasaria_Pay(propID, chargeCash, carrierID, propName, propCount, propDes, gameUrl, gameOrderID, new Brasaria_PaymentCallBack() {
			// 支付成功
			@Override
			public void Brasaria_PaymentSuccess(int code, String gameOrderID, String propId) {

				// Payment and order results are only shown as toasts; nothing is sent to Unity.
				Toast.makeText(mActivity, "花钱成功了。。。*_*", Toast.LENGTH_SHORT).show();
			}

			// 支付失败
			@Override
			public void Brasaria_PaymentFail(int code, String gameOrderID, String propId) {
				Toast.makeText(mActivity, "支付失败了", Toast.LENGTH_SHORT).show();
			}

			// 下单成功
			@Override
			public void Brasaria_OrderSuccess(int code, String gameOrderID, String propId) {
				Toast.makeText(mActivity, "下单成功了", Toast.LENGTH_SHORT).show();
			}
		}, roleLv, roleVipLv);
	}

}
