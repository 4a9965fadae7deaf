/*
 * Runs the game-facing payment entry and the implicit login for the SDK. A payment call passes a
 * chain of checks before any order is made: the reentry flag, the callback, the product ids,
 * offline mode, the network, the user id, the role info and account binding. It then either hands
 * a locally built ChargeInfo to the channel manager, or fetches charge info from the server and
 * routes it to channel payment or to GW web payment. Each outcome is reported through the callback
 * stored in Brasaria_Statics.mChargingResult. Brasaria_Statics.IsExecute is a shared guard that
 * each failing exit clears, so that later payments are not refused. Role fields set by SetRoleInfo
 * are reused by ImplicitLogon when it reports game info.
 */
package brasaria.android.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_Entry_Pay {

	private static Brasaria_Entry_Pay mBrasaria_Entry_Pay;
	public Brasaria_Entry_Pay() {
	}
	/**
	 * Lazily creates the shared instance. The second null check inside the class lock stops two
	 * threads that both saw null from creating two instances.
	 */
	public static Brasaria_Entry_Pay getInstance() {
		if (mBrasaria_Entry_Pay == null) {
			synchronized (Brasaria_Entry_Pay.class) {
				if (mBrasaria_Entry_Pay == null) {
					mBrasaria_Entry_Pay = new Brasaria_Entry_Pay();
				}
			}
		}
		return mBrasaria_Entry_Pay;
	}
	private String mRoleId; // 玩家角色ID（未设置时使用用户ID）
	private String mRoleName;// 玩家角色名字

	/**
	 * These defaults are used by ImplicitLogon when SetRoleInfo was never called. Unlike mRoleId
	 * and mRoleName, they start non-null.
	 */
	private String mServerId = "1";// 服务器ID
	private String mServerName = "zone one";// 服务器名字
	private String mRoleLv = "1";// 角色等级
	private String mRoleVipLv = "1";// 角色vip等级

	// 设置角色信息
	public void SetRoleInfo(String roleid, String rolename, String rolelv,
			String roleviplv, String serverid, String servername) {

		// Only stores the values, with no validation. The payment path never reads these fields;
		// it checks the model's mGameInfo instead, and only ImplicitLogon uses them.
		mRoleId = roleid;
		mRoleName = rolename;
		mRoleLv = rolelv;
		mRoleVipLv = roleviplv;

		mServerId = serverid;
		mServerName = servername;
	}

//****************************游戏计费调用接口******************************/		
	/** 计费函数
	 * @param propId
	 *            计费ID
	 * @param chargeCash
	 *            支付金额
	 * @param currencyType
	 *            币种
	 * @param propName
	 *            商品名称
	 * @param propCount
	 *            商品数量
	 * @param propDes
	 *            商品描述
	 * @param Gameurl
	 *            游戏回调地址
	 * @param virtualCoinUnit
	 *            虚拟币的单位
	 * @param virtualCoin
	 *            虚拟币的数量
	 * @param ExtendParams
	 *           自定义参数
	 * @param callBack
	 *            计费结果回调
	 * @param rolelv
	 *            玩家角色等级
	 * @param roleviplv
	 *            玩家vip等级 
	 */
	public void Brasaria_Pay_FormSdk(final String propId, String chargeCash, String currencyType,
			String propName, String propCount, String propDes, String Gameurl,
			String virtualCoinUnit, String virtualCoin,String ExtendParams,
			final Brasaria_PaymentCallBack callBack,String rolelv,String roleviplv) {
		Logs.i("info", "Brasaria_Pay_FormSdk " + "propName == " + propName
				+ ", propCount == " + propCount);
		// Reentry guard: while the flag is set, any further call is dropped silently and its
		// callback is never invoked. Each failing branch below resets the flag before returning.
		// The offline channel Pay branch returns with the flag still set. The bind-account branch
		// and the server request branch clear it only in their later callbacks.
		if (Brasaria_Statics.IsExecute) {
			Logs.e("info", "Brasaria_Pay IsExecute == true");
			return;
		} else {
			Brasaria_Statics.IsExecute = true;
			// A null callback cannot be told about the failure, so only a toast is shown and the
			// guard is released.
			if (callBack == null) {
				Logs.e("info", "  Brasaria_Pay callBack = null");
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId
								.GetString(Brasaria_Entry_Model.mActivity,
										"brasaria_tip_callbackerror"),
						Toast.LENGTH_SHORT);
				Brasaria_Statics.IsExecute = false;
				return;
			} else {
				// Stored globally so that the later asynchronous steps all report to the same
				// listener: the server response, the dialog buttons, the webview close and channel
				// payment. The old ChargeInfo is cleared so that no earlier order's data is left
				// in the model.
				Brasaria_Statics.mChargingResult = callBack;
				Brasaria_Entry_Model.getInstance().mChargeInfo = null;
				// A missing propId or propName fails at once with Charging_Params_Error, and an
				// empty product id is passed to the fail call.
				if (Brasaria_Statics.IsNull(propId)
						|| Brasaria_Statics.IsNull(propName)) {
					Brasaria_Toast.makeText(
							Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId
									.GetString(
											Brasaria_Entry_Model.mActivity,
											"brasaria_tip_pbiderror"),
							Toast.LENGTH_SHORT);
					Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
							Brasaria_ErrorCode.Charging_Params_Error, "", "");
					Brasaria_Statics.IsExecute = false;
					return;
				}
				// 单机计费接口
				if (GameInfo.GameType == "2"
						&& Brasaria_Statics
								.FileIsExist_Assets("offline_fee.cfg")) {

					// Offline mode applies when GameType is "2" and offline_fee.cfg exists in
					// assets. It makes no server request and runs no network check. The ChargeInfo
					// is filled straight from the caller's arguments, and the channel manager
					// parses it with null channel data.
					Brasaria_Entry_Model.getInstance().mChargeInfo = new ChargeInfo();
					Brasaria_Entry_Model.getInstance().mChargeInfo
							.setPropName(propName);
					Brasaria_Entry_Model.getInstance().mChargeInfo
							.setPropCount(propCount);
					Brasaria_Entry_Model.getInstance().mChargeInfo
							.setPropDes(propDes);
					Brasaria_Entry_Model.getInstance().mChargeInfo
							.setVirtualCoinUnit(virtualCoinUnit);
					Brasaria_Entry_Model.getInstance().mChargeInfo
							.setVirtualCoin(virtualCoin);
					Brasaria_Entry_Model.getInstance().mChargeInfo
							.setCurrencyPrice(chargeCash);
					Brasaria_Entry_Model.getInstance().mChargeInfo
							.setPropId(propId);
					Brasaria_Entry_Model.getInstance().mChargeInfo
							.setCurrencyType(currencyType);
					// If the channel manager accepts the data, payment starts; otherwise the
					// attempt fails with PraseData_Error.
					if (Brasaria_Channels_Manage.getInstance()
							.Analysis_ChargrInfo(null)) {
						Brasaria_Channels_Manage.getInstance().Pay();
					} else {
						Brasaria_Toast
								.makeText(
										Brasaria_Entry_Model.mActivity,
										Brasaria_GetResId
												.GetString(
														Brasaria_Entry_Model.mActivity,
														"brasaria_tip_prasecharginfoerror"),
										Toast.LENGTH_SHORT);
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
								Brasaria_ErrorCode.PraseData_Error, "", propId);
						Brasaria_Statics.IsExecute = false;
						return;
					}

					// On this success path IsExecute stays true; this method does not clear it
					// after Pay().
					return;
				}
				// 检查网络
				if (!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity)
						.NetworkIsAvailable()) {
					// With no network, the dialog reports NetWorkError only when one of its
					// buttons is pressed. The guard is released now, so another payment can start
					// while the dialog is still showing.
					OpennetworkTip(propId);
					Brasaria_Statics.IsExecute = false;
					return;
				}
				// 不存在id
				if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())
						&& GameInfo.GameType == "1") {
					// A user id is required only for GameType "1". Other online types skip this
					// check and the role checks below.
					Brasaria_Toast.makeText(
							Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(
									Brasaria_Entry_Model.mActivity,
									"brasaria_tip_useriderror"),
							Toast.LENGTH_SHORT);
					Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
							Brasaria_ErrorCode.Charging_Params_Error, "", propId);
					Brasaria_Statics.IsExecute = false;
					return;
				}
				// 判断角色信息
				if (GameInfo.GameType == "1") {
					// Role id, role name and server id must all be set in the model's game info
					// before paying.
					if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo
									.getRoleId())
							|| Brasaria_Statics
									.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo
											.getRoleName())
							|| Brasaria_Statics
									.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo
											.getGameServerId())) {
						Brasaria_Toast
								.makeText(
										Brasaria_Entry_Model.mActivity,
										Brasaria_GetResId
												.GetString(
														Brasaria_Entry_Model.mActivity,
														"brasaria_tip_setgameinfoerror"),
										Toast.LENGTH_SHORT);
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
								Brasaria_ErrorCode.Charging_Params_Error, "", propId);
						Brasaria_Statics.IsExecute = false;
						return;
					}
					// GameRoleLoginType must equal 2; any other value refuses the payment.
					if (Brasaria_Statics.GameRoleLoginType != 2) {
						Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
								Brasaria_GetResId.GetString(
										Brasaria_Entry_Model.mActivity,
										"brasaria_tip_gameinfologin_noset"),
								Toast.LENGTH_SHORT);
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
								Brasaria_ErrorCode.Charging_Params_Error, "", propId);
						Brasaria_Statics.IsExecute = false;
						return;
					}
					// 检测是否要绑定手机用户
					// 快速登录用户
					if (!Brasaria_Account.check_UserTYPE()
							&& Brasaria_Entry_Model.getInstance().netInitData.getForceTouristBindSwitch().equals("1")
							&& Brasaria_Entry_Model.getInstance().netInitData.getSandBoxSwitch().equals("0")
							) {
						// This branch is taken when check_UserTYPE is false,
						// ForceTouristBindSwitch is "1" and SandBoxSwitch is "0". It opens the
						// bind-account webview instead of paying. Closing the webview reports
						// Charging_Params_Error and only then releases the guard, so the game has
						// to call payment again after binding.
						Brasaria_Account.BindAccount_PAY(Brasaria_Entry_Model.mActivity,
								new Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback() {

									@Override
									public void Close_Webview() {
										Brasaria_Statics.mChargingResult
												.Brasaria_PaymentFail(
														Brasaria_ErrorCode.Charging_Params_Error,
														"", propId);
										Brasaria_Statics.IsExecute = false;

									}
								});
						return;
					}
				}
				// 去获取支付信息
				Brasaria_Charge_GetChargeInfo mGetChargeInfo = new Brasaria_Charge_GetChargeInfo(
						Brasaria_Entry_Model.mActivity);
				// Asks the server for charge info. start() shows a loading view, and the result
				// arrives in GetChargeInfo_Res, which stops that view before anything else.
				mGetChargeInfo.start_getChargeInfo_new(propId, propName,propCount,
						chargeCash, currencyType, ExtendParams, Gameurl, virtualCoinUnit,
						virtualCoin, new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {

							@Override
							public void start() {
								Brasaria_Loading.show_Loading(
										Brasaria_Entry_Model.mActivity,
										Brasaria_GetResId
												.GetString(
														Brasaria_Entry_Model.mActivity,
														"brasaria_tip_pay_prepareing"),
										false);

							}

							@Override
							public void GetChargeInfo_Res(int status, int code,
									JSONObject res) {
								Brasaria_Loading.stop_Loading();
								// Only status 0 together with code 21000 counts as success. For
								// anything else, the server's code itself goes to the callback and
								// is appended to the toast text. For example, code 500 gives a
								// toast ending in 500 and Brasaria_PaymentFail(500, "", propId).
								if (code == 21000
										&& status == 0) {
									// Parsing uses only propId, currencyType and the response. The
									// product name, count, description and virtual coin fields
									// come from the caller and are copied in afterwards.
									Brasaria_Entry_Model.getInstance().mChargeInfo = ChargeInfo
											.praseToChargeInfo(propId,
													currencyType, res);
									if (Brasaria_Entry_Model.getInstance().mChargeInfo == null) {
										Brasaria_Statics.IsExecute = false;
										Brasaria_Toast
												.makeText(
														Brasaria_Entry_Model.mActivity,
														Brasaria_GetResId
																.GetString(
																		Brasaria_Entry_Model.mActivity,
																		"brasaria_tip_prasecharginfoerror"),
														Toast.LENGTH_SHORT);
										Brasaria_Statics.mChargingResult
												.Brasaria_PaymentFail(
														Brasaria_ErrorCode.PraseData_Error,
														"", propId);
										return;
									}
									Brasaria_Entry_Model.getInstance().mChargeInfo
											.setPropName(propName);
									Brasaria_Entry_Model.getInstance().mChargeInfo
											.setPropCount(propCount);

									Brasaria_Entry_Model.getInstance().mChargeInfo
											.setPropDes(propDes);
									Brasaria_Entry_Model.getInstance().mChargeInfo
											.setVirtualCoinUnit(virtualCoinUnit);
									Brasaria_Entry_Model.getInstance().mChargeInfo
											.setVirtualCoin(virtualCoin);
									// ChargeType "1" routes to channel payment using the server's
									// channel data; any other value routes to GW web payment.
									if (Brasaria_Entry_Model.getInstance().mChargeInfo
											.getChargeType().equals("1")) {

										if (Brasaria_Channels_Manage
												.getInstance()
												.Analysis_ChargrInfo(
														Brasaria_Entry_Model.getInstance().mChargeInfo
																.getChannelData())) {
											Brasaria_Channels_Manage
													.getInstance().Pay();
										} else {
											Brasaria_Toast
													.makeText(
															Brasaria_Entry_Model.mActivity,
															Brasaria_GetResId
																	.GetString(
																			Brasaria_Entry_Model.mActivity,
																			"brasaria_tip_prasecharginfoerror"),
															Toast.LENGTH_SHORT);
											Brasaria_Statics.mChargingResult
													.Brasaria_PaymentFail(
															Brasaria_ErrorCode.PraseData_Error,
															"", propId);
											Brasaria_Statics.IsExecute = false;
										}
									} else {
										// GW支付
										JSONObject channelData = Brasaria_Entry_Model
												.getInstance().mChargeInfo
												.getChannelData();
										try {
											// A missing driver_url throws JSONException, which is
											// reported as PraseData_Error.
											String gw_payurl = channelData
													.getString("driver_url");
											Brasaria_GW_Pay
													.getInstance()
													.startPay(
															Brasaria_Entry_Model.mActivity,
															gw_payurl);
										} catch (JSONException e) {
											e.printStackTrace();
											Brasaria_Toast
													.makeText(
															Brasaria_Entry_Model.mActivity,
															Brasaria_GetResId
																	.GetString(
																			Brasaria_Entry_Model.mActivity,
																			"brasaria_tip_prasecharginfoerror"),
															Toast.LENGTH_SHORT);
											Brasaria_Statics.mChargingResult
													.Brasaria_PaymentFail(
															Brasaria_ErrorCode.PraseData_Error,
															"", propId);
											Brasaria_Statics.IsExecute = false;
										}
									}

								} else {
									Brasaria_Toast
											.makeText(
													Brasaria_Entry_Model.mActivity,
													Brasaria_GetResId
															.GetString(
																	Brasaria_Entry_Model.mActivity,
																	"brasaria_tip_getcharginfoerror")
															+ code,
													Toast.LENGTH_SHORT);
									Brasaria_Statics.mChargingResult
											.Brasaria_PaymentFail(code, "", propId);
								}
								// Runs after every branch of the response. The guard is therefore
								// released once the response is handled, while channel or GW
								// payment may still be running.
								Brasaria_Statics.IsExecute = false;
							}
						}, rolelv, roleviplv);

			}
		}

	}

//***************************自动登录调用接口*********************************/	
	/**
	 * 游戏自动登录
	 * */
	public void ImplicitLogon(int flag) {
		// The callback is stored globally before the login call, so the asynchronous login result
		// can reach it.
		Brasaria_Statics.mImplicitLogon = new Brasaria_ImplicitLogonCallback() {
			
			@Override
			public void Brasaria_Success(JSONObject res) {
				if (Brasaria_Statics.mCallBackListener != null) {
					String userinfo = "";
					if (res != null) {
						userinfo = res.toString();
					}
					// The session id comes from netInitData. The user info is the response JSON as
					// text, or an empty string when res is null.
					Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),userinfo);
				}
				
				// Role id and role name fall back to the logged-in user's id and name when
				// SetRoleInfo was not called or was passed null.
				final String roleid;
				if (mRoleId == null)
					roleid = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
				else
					roleid = mRoleId;
				
				final String rolename;
				if (mRoleName == null)
					rolename = Brasaria_Entry_Model.getInstance().userInfo.getUserName();
				else
					rolename = mRoleName;
				String logintype =  Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
				// Register login types call Brasaria_SetGameInfo with 1 and then with 2. Login
				// types call it with 2 only, and any other login type calls neither.
				if ("commonRegister".equals(logintype)
						|| "speedyRegister".equals(logintype)) {
					// 注册用户(自动登录)
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SetGameInfo(1, mServerName, mServerId, rolename, roleid, mRoleLv, mRoleVipLv);
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SetGameInfo(2, mServerName, mServerId, rolename, roleid, mRoleLv, mRoleVipLv);
					
				} else if ("speedyLogin".equals(logintype)
						|| "commonLogin".equals(logintype)) {
					// 登录用户(自动登录)
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SetGameInfo(2, mServerName, mServerId,rolename, roleid, mRoleLv, mRoleVipLv);
				}
				
				// 检测ssid情况
				Brasaria_SSID_Info mBrasaria_SSID_Info = new Brasaria_SSID_Info();
				// Runs for every successful implicit login, whatever the login type.
				mBrasaria_SSID_Info.QuerySSID(Brasaria_Entry_Model.mActivity);
				
			}
			
			@Override
			public void Brasaria_Fail(int code) {
			}
		};
		Brasaria_Account_Interface.Brasaria_Quicklogin_Implicit();
	}

	/**
	 * Holds the same value as Brasaria_ErrorCode.NetWorkError.
	 */
	private static final int TYPE_NetWorkError = -5;// 网络异常

	// 开启网络对话框
	private void OpennetworkTip(final String pbid) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				Brasaria_Entry_Model.mActivity);
		builder.setTitle("");
		String msg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork");
		builder.setMessage(msg);
		builder.setPositiveButton(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_open"),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The open button reports the failure before leaving for the wireless
						// settings screen. The game therefore has to start a new payment after the
						// network is enabled.
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(TYPE_NetWorkError, "", pbid);
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Brasaria_Entry_Model.mActivity.startActivityForResult(intent,0);

					}
				});

		builder.setNegativeButton(
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(TYPE_NetWorkError, "", pbid);
					}
				});
		// Back, menu and search are consumed and setCancelable(false) is set. Together these leave
		// the two buttons as the only UI way to dismiss the dialog, and each of them reports
		// NetWorkError.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {// 屏蔽返回、菜单、搜索键
            @Override   
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
                switch (keyCode) {   
                case KeyEvent.KEYCODE_SEARCH:   
                    return true;   
                case KeyEvent.KEYCODE_BACK:   
                    return true;   
                case KeyEvent.KEYCODE_MENU:   
                    return true;   
                }   
                return false;   
            }   
        });   
		builder.setCancelable(false);
		builder.show();
	}
}
