/*
 * Shows a full-screen translucent web page for a gateway payment and registers three JavaScript
 * bridge handlers for it: one returns the current order details, one starts a native payment, and
 * one reports the payment outcome. A native-pay request is decrypted and parsed as JSON, and its
 * "driverid" picks a handler class that is loaded and called by reflection. The DRIVERID_WXPAY_H5
 * route is instead called directly and kept, so activity results can be passed to it. Each caught
 * failure on that path closes the dialog, shows a toast and reports an error code through
 * Brasaria_Statics, while outcomes from the page go to Brasaria_Statics.mChargingResult with the
 * order and prop ids from Brasaria_Entry_Model.
 */
package brasaria.android.pay.gw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpayH5;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GW_ShowDialog extends Brasaria_Webview_Base {

	private Context mContext;
	private static final String Tag = "gw_dialog";
	/**
	 * Guards Pay against re-entry: once true, later native-pay requests on this dialog only log
	 * and return.
	 */
	private boolean IsCharging;
	private boolean IsThirdPay;

	private Brasaria_GW_Pay_WXpayH5 mBrasaria_GW_Pay_WXpayH5;
	/**
	 * Driver id from the most recent parsed request; onActivityResultBrasariaPay checks it to
	 * decide whether to forward.
	 */
	private String did;
	/**
	 * Driver ids are matched as substrings in Pay, in the order of the if-chain there, not in the
	 * order declared here.
	 */
	public static final String DRIVERID_ALIPAY_SDK = "2103910000140134";
	// 本地短信计费点
	public static final String DRIVERID_SMS = "2104310001110000";
	// Google Play 计费点
	public static final String DRIVERID_Google = "2103390000140123";
	// 台灣多元計費点
	public static final String DRIVERID_TWDGD = "2108680000140000";
	// 泰国计费点
	public static final String DRIVERID_UPAY = "2108820000140000";
	// 本地微信计费点
	public static final String DRIVERID_WXPAY = "2105440000140000";
	// 本地微信H5计费点
	public static final String DRIVERID_WXPAY_H5 = "2105440001120000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i(Tag, "Brasaria_GW_ShowDialog is oncreate!!!");
	}

	protected Brasaria_GW_ShowDialog(Context pContext) {
		// Both flags start false, so the first native-pay request on a new dialog is accepted.
		super(pContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = pContext;
		IsCharging = false;
		IsThirdPay = false;
	}
	

	@Override
	public void show_webview(String pUrl) {
		// The three bridge handlers are registered right after the base class shows the page, so
		// the page's calls by these names reach this dialog.
		super.show_webview(pUrl);
		invokeSdkGetOrderInfo();
		invokeSdkOpenNativePay();
		invokeSdkPayResult();
	}

	/**
	 * 网关计费统一接口
	 * 
	 * @param dataNativePay
	 */
	private void Pay(String dataNativePay) {
		if (IsCharging) {
			Logs.i(Tag, "Charging.......return.......");
		} else {
			Logs.i(Tag, "Charging.......");
			IsCharging = true;
			boolean iserror = false;
			int errorcode = 0;
			// Default message, kept for invocation and access errors; the parse and disabled-type
			// branches replace it.
			String errormsg = Brasaria_GetResId.GetString(mContext,"brasaria_tip_gw_chargfail");
			String reqtemp = "";
			if (dataNativePay != null) {
				// The request text is passed through the native DecryptByDESFromKey call before it
				// is parsed as JSON.
				reqtemp = brasaria_android_SdkJni.DecryptByDESFromKey(dataNativePay);
			} else {
				iserror = true;
				errorcode = Brasaria_ErrorCode.PraseData_Error;
				errormsg = Brasaria_GetResId.GetString(mContext,"brasaria_tip_prasecharginfoerror");
			}
			try {
				// A body that is not JSON, or one missing the "data" or "driverid" key, throws
				// JSONException and ends in the parse-error branch.
				JSONObject jsondata = new JSONObject(reqtemp);
				JSONObject payData = jsondata.getJSONObject("data");
				did = jsondata.getString("driverid");
				Logs.i(Tag, "Charging.......did  === " + did);

				if (payData != null && did != null) {
					String c_name = "";
					// The first matching id wins. For example, a did that contains DRIVERID_SMS
					// sets c_name to the Sms class name, and that class is then loaded below.
					if (did.contains(DRIVERID_ALIPAY_SDK)) {// 支付宝计费点
						// brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_AlipaySDK.java
						c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_AlipaySDK";
					} else if (did.contains(DRIVERID_SMS)) {
						// brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_Sms.java
						c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_Sms";
					} else if (did.contains(DRIVERID_WXPAY)) {
						// brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpay.java
						c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpay";
					} else if(did.contains(DRIVERID_TWDGD)){
						// brasaria.android.channels.dgd.Brasaria_DGD_Charging.java
						c_name = "brasaria.android.channels.dgd.Brasaria_DGD_Charging";
					} else if(did.contains(DRIVERID_UPAY)){
						// brasaria.android.channels.ThPay.Brasaria_ThPay_Charging.java
						c_name = "brasaria.android.channels.ThPay.Brasaria_ThPay_Charging";
					}else if(did.contains(DRIVERID_Google)){
						// brasaria.android.channels.GooglePlay.Brasaria_GooglePlay_Charging.java
						c_name = "brasaria.android.channels.GooglePlay.Brasaria_GooglePlay_Charging";
					}else if (did.contains(DRIVERID_WXPAY_H5)) {
						// 微信H5计费直接调用，不走反射
						mBrasaria_GW_Pay_WXpayH5 = new Brasaria_GW_Pay_WXpayH5();
						// This route leaves c_name empty, so the reflective step is skipped; the
						// instance is kept for onActivityResultBrasariaPay.
						mBrasaria_GW_Pay_WXpayH5.Pay(payData,this);
					}
					if (!Brasaria_Statics.IsNull(c_name)) {
						// The target class must declare Pay(JSONObject, Brasaria_GW_ShowDialog)
						// and have a no-arg constructor. A missing class or method maps to
						// ChargType_Disable, and other reflection errors map to Charging_Error.
						Class<?> pay_c = Class.forName(c_name);
						Method pay_m = pay_c.getDeclaredMethod("Pay",new Class[] { JSONObject.class,Brasaria_GW_ShowDialog.class });
						pay_m.invoke(pay_c.newInstance(), new Object[] { payData, this });
					}
					// This is also reached when no driver id matched; in that case nothing was
					// dispatched and no failure is reported.
					IsThirdPay = true;
				} else {
					iserror = true;
					errorcode = Brasaria_ErrorCode.PraseData_Error;
					errormsg = Brasaria_GetResId.GetString(mContext,"brasaria_tip_prasecharginfoerror");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = Brasaria_ErrorCode.PraseData_Error;
				errormsg = Brasaria_GetResId.GetString(mContext,"brasaria_tip_prasecharginfoerror");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = Brasaria_ErrorCode.ChargType_Disable;
				errormsg = Brasaria_GetResId.GetString(mContext,"brasaria_tip_gw_chargtype_disable");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = Brasaria_ErrorCode.ChargType_Disable;
				errormsg = Brasaria_GetResId.GetString(mContext,"brasaria_tip_gw_chargtype_disable");
			} catch (IllegalArgumentException e) {
				// These reflection errors keep the default charge-failure message and use
				// Charging_Error.
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = Brasaria_ErrorCode.Charging_Error;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = Brasaria_ErrorCode.Charging_Error;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = Brasaria_ErrorCode.Charging_Error;
			} catch (InstantiationException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = Brasaria_ErrorCode.Charging_Error;
			}

			// The page is closed first, then the user sees the toast, then the error code is
			// reported.
			if (iserror) {
				closeDialog();
				Brasaria_Toast.makeText(mContext, errormsg,Toast.LENGTH_SHORT);
				Brasaria_Statics.PaymentFail(errorcode);
			}
		}
	}

	/**
	 * 回调结果
	 * 
	 * @param data
	 */
	private void SendResult(String data) {
		Logs.i("info","SendResult == " + data);
		String payResult = null;
		try {
			// payResult 为 0 表示成功，1 表示失败
			payResult = new JSONObject(data).getString("payResult");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (payResult != null && payResult.equals("1")) {

			// A result of "1" is reported as Charging_Cancel, for example {"payResult":"1"}.
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.Charging_Cancel,Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), 
					Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		} else if (payResult != null && payResult.equals("0")) {

			Brasaria_Statics.mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success,Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), 
					Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		} else {
			// 在pcenter下单成功
			Brasaria_Statics.mChargingResult.Brasaria_OrderSuccess(Brasaria_ErrorCode.Order_Success,Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), 
					Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}
	}

	/**
	 * 注册调起本地支付的接口
	 */
	public void invokeSdkOpenNativePay() {
		mWebView.registerHandler("invokeSdkOpenNativePay",new BridgeHandler() {		
			@Override
			public void handler(String data, CallBackFunction callback) {
				Logs.i(Tag, "invokeSdkOpenNativePayinvokeSdkOpenNativePay");
				// 调用支付
				Pay(data);
				// 处理结束返回结果
				callback.onCallBack("true");
			}
		});
	}

	/**
	 * 注册获取订单信息的接口
	 */
	public void invokeSdkGetOrderInfo() {
		mWebView.registerHandler("invokeSdkGetOrderInfo",
										new BridgeHandler() {

											@Override
											public void handler(String data,
													CallBackFunction callback) {
												// 处理结束返回结果
												JSONObject PayOrder = new JSONObject();
												try {
													PayOrder.put("orderId",Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
													PayOrder.put("goodsName", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName());
													PayOrder.put("cost", Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
													PayOrder.put("currency", Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType());
													// The combined price is only logged and is not sent
													// to the page.
													Logs.i(Tag,"Brasaria_GW_ShowDialog, invokeSdkGetOrderInfo getCombinePrice == "+ Brasaria_Entry_Model.getInstance().mChargeInfo.getCombinePrice());
													Logs.i(Tag,"Brasaria_GW_ShowDialog, invokeSdkGetOrderInfo PayOrder == "+ PayOrder.toString());
												} catch (JSONException e) {
													e.printStackTrace();
													Logs.i(Tag,"Brasaria_GW_ShowDialog, invokeSdkGetOrderInfo  :: e == "+ e);
												}
												callback.onCallBack(PayOrder.toString());

											}

										});
	}

	/**
	 * 注册支付结果的接口
	 */
	public void invokeSdkPayResult() {
		// Passes the page's raw result string to SendResult, then acknowledges with "true".
		mWebView.registerHandler("invokeSdkPayResult",
				new BridgeHandler() {

					@Override
					public void handler(String data,
							CallBackFunction callback) {
						Logs.i("info","  invokeSdkPayResult  = " + data);
						// 调用支付返回给回调
						SendResult(data);
						// 处理结束返回结果
						callback.onCallBack("true");
					}

				});
	}

	@Override
	public void closeDialog() {
		super.closeDialog();
	}

	@Override
	protected void closeBtnOnClick() {
		super.closeBtnOnClick();
		// Closing through the button reports an order-success state rather than a failure.
		Brasaria_Statics.PaymentOrderSuccess();
	}

	
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data){
		// Forwards only when the last request took the DRIVERID_WXPAY_H5 route and its handler was
		// created; other routes ignore activity results here.
		if(did != null && did.contains(Brasaria_GW_ShowDialog.DRIVERID_WXPAY_H5) && mBrasaria_GW_Pay_WXpayH5 != null){
			mBrasaria_GW_Pay_WXpayH5.onActivityResultBrasariaPay(requestCode, resultCode,data);
		}
	}
}
