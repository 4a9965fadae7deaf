/*
 * Adapts the generic Brasaria_Base_Charging calls to the 360 Matrix SDK. Init binds the SDK to the
 * entry activity and loads default text into the role fields. Login, SwitchAccount, Pay, Exit and
 * GoSnsShare each build an Intent carrying a function code and launch it through
 * Matrix.invokeActivity. Each SDK reply comes back to one of the IDispatcherCallback fields, which
 * parse the JSON and report the outcome through Brasaria_Statics. Pay reads Notify_Url, which only
 * Analysis_ChargrInfo sets. Role values stored by sendRoleInfo are reused by the exit event, and
 * the lifecycle hooks only forward to Matrix.
 */
package brasaria.android.channels.m360;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_360_Charging extends Brasaria_Base_Charging{

	/**
	 * Set from each successful login or switch reply and copied into
	 * Brasaria_Statics.mHashMap_Login; nothing else in this class reads it.
	 */
	private String Access_Token = null;
	/**
	 * Filled by Pay from the user return JSON just before getPayIntent runs, which sends it as
	 * qihoo_user_id and also uses it as the fallback when the game role id is empty.
	 */
	private String UserID_360 = null;
	private String UserName_360 = null;
	/**
	 * Set only by Analysis_ChargrInfo and sent as notify_uri; it is still null if Pay runs before
	 * any successful call to that method.
	 */
	private String Notify_Url = null;
	/**
	 * Sent as EXCHANGE_RATE in every pay request; nothing in this class changes it.
	 */
	private int Rate_360 = 10;
	
	/**
	 * Text from the m360_default_msg string resource, loaded in Init. The role fields start with
	 * it, and sendRoleLogs uses it for every text field it has no real value for. It is read when
	 * each event thread runs.
	 */
	private String DefaultMsg;
	/**
	 * The role fields get defaults in Init and are overwritten by sendRoleInfo. sendExitServerLogs
	 * reuses them when the player quits, so a quit before any sendRoleInfo reports the defaults.
	 */
	private String RoleName;
	private String RoleId;
	private String ServerName;
	private int ServerId;
	private int RoleLevel;
	private int VipLevel;

	/**
	 * Passed to Matrix.setActivity in Init, so the SDK calls it for its own events rather than as
	 * the reply to a single request.
	 */
	protected CPCallBackMgr.MatrixCallBack mInitSDKCallback = new CPCallBackMgr.MatrixCallBack() {
		@Override
		public void execute(Context context, int what, String data) {
			// what 258 is the function code SwitchAccount sends, so the SDK's own switch request
			// reruns the switch flow; 2091 only logs.
			if (what == 258) {
				// 切换账号
				SwitchAccount();
			}else if (what == 2091) {
				// 初始化成功
				Logs.i("info", "360 init success!");
			}
		}
	};

	@Override
	public void Init() {
		// The SDK binding and the success callback are posted to the UI thread. The field defaults
		// below are set at once on the calling thread, without waiting for that block to run.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				Matrix.setActivity(Brasaria_Entry_Model.mActivity, mInitSDKCallback);
				// Success is reported as soon as setActivity returns, not when the SDK later sends
				// code 2091 to mInitSDKCallback.
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			}
		});
		
		DefaultMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "m360_default_msg");

		RoleName = DefaultMsg;
		RoleId = DefaultMsg;
		ServerName = DefaultMsg;
		// The numeric role values start at 0, the same value sendRoleInfo uses for any input that
		// is not numeric.
		ServerId = 0;
		RoleLevel = 0;
		VipLevel = 0;
	}

	@Override
	public boolean Pay() {

		// Any exception while building or launching the request ends in the catch below and is
		// reported as Charging_Params_Error. Examples are a missing id or name key, or a price or
		// prop count in getPayIntent that is not numeric.
		try {
			UserID_360 = Brasaria_Entry_Model.getInstance().userInfo
					.getUserReturnJson().getString("id");
			UserName_360 = Brasaria_Entry_Model.getInstance().userInfo
					.getUserReturnJson().getString("name");
			Logs.i("info", "360 UserID_360 == " + UserID_360 + ", UserName_360 == "
					+ UserName_360);
			Intent intent = getPayIntent(Brasaria_Statics.IsLANDSCAPE());
			// 1025 selects the pay screen; getPayIntent itself puts no function_code in its
			// bundle.
			intent.putExtra("function_code", 1025);
			intent.putExtra("ui_background_pictrue", "");
			// The launch returns at once; the outcome arrives later in mPayCallback.
			Matrix.invokeActivity(Brasaria_Entry_Model.mActivity, intent,
					mPayCallback);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "360 pay, e == " + e);
			// 提示支付失败
			Brasaria_Toast.makeText(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_pay_fail"), Toast.LENGTH_SHORT);
			Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Params_Error);
		}
		// Always true, even on failure; the outcome is reported only through Brasaria_Statics
		// callbacks.
		return true;
	}
	

	@Override
	public void Destroyed() {
		// Releases the SDK bound to the entry activity in Init.
		Matrix.destroy(Brasaria_Entry_Model.mActivity);
		Logs.i("info", "360 Destroyed");
	}

	@Override
	public boolean Login() {
		// Function code 257 opens the SDK login screen in ContainerActivity, and the reply goes to
		// mLoginCallback.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation",
				Brasaria_Statics.IsLANDSCAPE());
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code", 257);
		Intent intent = new Intent(Brasaria_Entry_Model.mActivity,
				ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(Brasaria_Entry_Model.mActivity, intent,
				mLoginCallback);
		
		// IsExecute is cleared as soon as the login screen is launched, before any reply arrives.
		Brasaria_Statics.IsExecute = false;
		return true;
	}

	@Override
	public void SwitchAccount() {
		// Built like the Login request except for function code 258 and the callback. Failures in
		// that callback go through SwitchingLoginFail rather than LoginFail.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation",
				Brasaria_Statics.IsLANDSCAPE());
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code", 258);
		Intent intent = new Intent(Brasaria_Entry_Model.mActivity,
				ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(Brasaria_Entry_Model.mActivity, intent,
				mSwitchAccountCallback);
	}

	/**
	 * Left empty, like logout, ShowFloatFrame, CloseFloatFrame and onConfigurationChanged, so
	 * these base calls do nothing on this channel.
	 */
	@Override
	public void Goto_UserCenter() {
		
	}

	@Override
	public void logout() {
		
	}

	@Override
	public boolean Analysis_ChargrInfo(JSONObject inJsonObject) {
		try {
			// getString throws when the key is missing. The method then returns false, and
			// Notify_Url keeps its earlier value.
			Notify_Url = inJsonObject.getString("360_notify_url");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("info", "360 Analysis_ChargrInfo, e == " + e);
			return false;
		}
	}

	@Override
	public String GetEnableInterface() {
		return Brasaria_Statics.GetEnableInterface(false, true,false);
	}
	
	@Override
	public void ShowFloatFrame() {
	}

	@Override
	public void CloseFloatFrame() {
	}

	
	@Override
	public void onStart() {
		// These lifecycle hooks only forward to the matching Matrix call on the entry activity.
		Matrix.onStart(Brasaria_Entry_Model.mActivity);
	}
	
	@Override
	public void onResume() {
		Matrix.onResume(Brasaria_Entry_Model.mActivity);
	}
	
	@Override
	public void onPause() {
		Matrix.onPause(Brasaria_Entry_Model.mActivity);
	}
	
	@Override
	public void onStop() {
		Matrix.onStop(Brasaria_Entry_Model.mActivity);
	}
	
	@Override
	public void onRestart() {
		Matrix.onRestart(Brasaria_Entry_Model.mActivity);
	}
	
	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {
		// Every activity result is forwarded as is; the request code is not checked here.
		Matrix.onActivityResult(Brasaria_Entry_Model.mActivity, requestCode,
				resultCode, data);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		Matrix.onNewIntent(Brasaria_Entry_Model.mActivity, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	@Override
	public boolean Exit() {
		// Opens the SDK quit screen and returns true at once. Whether the game closes is decided
		// later in mQuitCallback.
		Intent intent = getQuitIntent(Brasaria_Statics.IsLANDSCAPE());
		Matrix.invokeActivity(Brasaria_Entry_Model.mActivity, intent,
				mQuitCallback);
		return true;
	}
	
	@Override
	public void GoSnsShare(int thirdType,String shareTitle,String shareContent,String shareLocalImgPath,String shareNetUrl){
		// Only thirdType 2 launches the SDK share screen; any other value does nothing. The reply
		// is only logged, so share results never reach the game.
		if (thirdType == 2) {
			Intent intent = getShareIntent(shareTitle,shareContent, shareLocalImgPath, Brasaria_Statics.IsLANDSCAPE());
			Matrix.invokeActivity(Brasaria_Entry_Model.mActivity, intent,new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					if (data != null) {
						Logs.i("info", "360 socialShare data = "+ data);
					}
				}
			});
		}
	}
	
	@Override
	public void sendRoleInfo(int type, String serverid, String rolename, String roleid) {
		Logs.i("info", "360 sendRoleInfo serverid =" + serverid + " rolename="+ rolename + " roleid="+ roleid);
		try {
			// The levels and server name come from the shared game info, while the server id, role
			// name and role id come from the arguments.
			String rLevel = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv();
			String vLevel = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv();
			ServerName = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerName();
			RoleName = rolename;
			RoleId = roleid;

			// A value that fails isNumeric or IsNull becomes 0, so "abc" gives 0 and "35" gives
			// 35. A numeric string too large for int makes Integer.valueOf throw. The catch below
			// then logs it, no event is sent, and only the name, id and server name fields have
			// been updated.
			if (!Brasaria_Statics.isNumeric(rLevel)|| Brasaria_Statics.IsNull(rLevel)) {
				RoleLevel = 0;
			}else{
				RoleLevel = Integer.valueOf(rLevel);
			}
			
			if (!Brasaria_Statics.isNumeric(serverid)|| Brasaria_Statics.IsNull(serverid)) {
				ServerId = 0;
			}else{
				ServerId = Integer.valueOf(serverid);
			}

			if (!Brasaria_Statics.isNumeric(vLevel) || Brasaria_Statics.IsNull(vLevel)) {
				VipLevel = 0;
			}else{
				VipLevel = Integer.valueOf(vLevel);
			}
			
			// Type 2 sends enterServer and then levelUp with the same values; any other type sends
			// createRole. Each call starts its own thread, so the order in which the SDK receives
			// the two events is not fixed.
			if (type == 2) {
				sendRoleLogs("enterServer", RoleId, RoleName, RoleLevel, ServerId, ServerName, VipLevel);			    
				sendRoleLogs("levelUp", RoleId, RoleName, RoleLevel, ServerId, ServerName, VipLevel);				
			}else {
				sendRoleLogs("createRole", RoleId, RoleName, RoleLevel, ServerId, ServerName, VipLevel);
			}
		} catch (Exception e) {
			// Failures are only logged and are not reported back to the caller.
			Logs.i("info", "360  Exception  = " + e);
		}
	}
	
	
	/**
	 * Reports exitServer with whatever role values sendRoleInfo last stored; only mQuitCallback
	 * calls it.
	 */
	private void sendExitServerLogs(){
		try {
			sendRoleLogs("exitServer", RoleId, RoleName, RoleLevel, ServerId, ServerName, VipLevel);
		}  catch (Exception e) {
			Logs.i("info", "360  sendExitServerLogs Exception  = " + e);
		}
	}
	
	/**
	 * 在子线程中向360上报角色事件
	 */
	private void sendRoleLogs(final String type, final String roleId, final String roleName, final int roleLevel,
			final int serverId, final String serverName, final int vipLevel) {
		// Each event runs on a new thread, so Matrix.statEventInfo is called off the caller's
		// thread and the caller returns at once. The parameters are the values passed in, except
		// DefaultMsg, which is read from the field when the thread runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> eventParams = new HashMap<String, Object>();
				eventParams.put("type", type);
				eventParams.put("zoneid", serverId);
				eventParams.put("zonename", serverName);
				eventParams.put("roleid", roleId);
				eventParams.put("rolename", roleName);
				// Profession, power and party data are not tracked by this class. The numeric ones
				// go as 0 and the text ones as DefaultMsg.
				eventParams.put("professionid", 0);
				eventParams.put("profession", DefaultMsg);
				eventParams.put("gender", DefaultMsg);
				eventParams.put("rolelevel", roleLevel);
				eventParams.put("power", 0);
				eventParams.put("vip", vipLevel);
				eventParams.put("partyid", 0);
				eventParams.put("partyname", DefaultMsg);
				eventParams.put("partyroleid", 0);
				eventParams.put("partyrolename", DefaultMsg);
				eventParams.put("friendlist", DefaultMsg);
				Logs.i("info", "360 sendRoleLogs type =" + type + ",eventParams= " + eventParams.toString());
				Matrix.statEventInfo(Brasaria_Entry_Model.mActivity, eventParams);
			}
		}).start();
	}
	
	/**
	 * 登录回调
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Logs.i("info", "360 mLoginCallback");
			// A reply that IsNull rejects is Login_Error. Code -1 is Login_Cancel. Every other
			// non-zero code, a missing data object or bad JSON is also Login_Error. optInt gives 0
			// when error_code is absent, so such a reply takes the success path and then depends
			// on data.
			if (Brasaria_Statics.IsNull(data)) {
				Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_Error);
			} else {
				try {
					JSONObject jsonRes = new JSONObject(data);
					int errno = jsonRes.optInt("error_code");
					if (errno == 0) {
						JSONObject jdata = jsonRes.getJSONObject("data");

						Access_Token = jdata.optString("access_token");

						Logs.i("info", "360, token received");

						if (!Brasaria_Statics.IsNull(Access_Token)) {

							// A new map replaces any map left from an earlier login, so it holds
							// only this token.
							Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();

							Brasaria_Statics.mHashMap_Login.put("accessToken", Access_Token);

							// This callback opens the loading dialog but does not close it.
							Brasaria_Loading.show_Loading(
									Brasaria_Entry_Model.mActivity,
									Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading", "string")), false);
							// The same "0174" argument is passed by the switch callback to
							// switchloginCheck.
							Brasaria_Statics.loginCheck("0174");
						} else {
							Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_Error);
						}
					} else if (errno == -1) {
						Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_Cancel);
					} else {
						Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_Error);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Logs.e("info", "360 mLoginCallback, e1 == " + e1);
					Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_Error);
				}

			}
		}
	};

	/**
	 * 切换账号回调
	 */
	private IDispatcherCallback mSwitchAccountCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Logs.i("info", "360 mSwitchAccountCallback");
			// Unlike login, a -1 cancel is not treated on its own here. Every non-zero error_code,
			// an empty reply, a missing token or bad JSON goes through SwitchingLoginFail.
			if (Brasaria_Statics.IsNull(data)) {
				SwitchingLoginFail();
			} else {
				try {
					JSONObject jsonRes = new JSONObject(data);
					int errno = jsonRes.optInt("error_code");
					if (errno == 0) {
						JSONObject jdata = jsonRes.getJSONObject("data");

						Access_Token = jdata.optString("access_token");
						Logs.i("info", "360, token received");

						if (!Brasaria_Statics.IsNull(Access_Token)) {

							Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();

							Brasaria_Statics.mHashMap_Login.put("accessToken",
									Access_Token);

							Brasaria_Loading
									.show_Loading(
											Brasaria_Entry_Model.mActivity,
											Brasaria_Entry_Model.mActivity
													.getString(Brasaria_GetResId
															.GetId(Brasaria_Entry_Model.mActivity,
																	"brasaria_net_logincheck_loading",
																	"string")),
											false);
							// A good token goes to switchloginCheck instead of loginCheck, so it
							// is handled as an account switch.
							Brasaria_Statics.switchloginCheck("0174");
						} else {
							SwitchingLoginFail();
						}
					} else {
						SwitchingLoginFail();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Logs.e("info", "360 mSwitchAccountCallback, e1 == " + e1);
					SwitchingLoginFail();
				}
			}
		}

	};

	/**
	 * 支付回调处理
	 */
	private IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Logs.i("info", "360 mPayCallback, data == " + data);

			try {
				// A null data is parsed as an empty reply, which throws JSONException, so a missing
				// reply is reported as failure -4.
				JSONObject jsonRes = new JSONObject(data == null ? "" : data);
				// optInt gives 0 when error_code is absent, so a valid reply such as {} is
				// reported as PaymentSuccess.
				int errorCode = jsonRes.optInt("error_code");
				switch (errorCode) {
				case 0:
					// 提示支付成功
					Brasaria_Statics.PaymentSuccess();
					break;
				case 1:
					// 支付失败
					Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Fail);
					break;
				case -1:
					// 支付取消
					Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Cancel);
					break;
				// -2 is reported through PaymentOrderSuccess, which is neither a success nor a
				// failure report.
				case -2:
					Brasaria_Statics.PaymentOrderSuccess();
					break;
				// Both of these codes show the 360 token-failure message and are then reported as
				// failure 102, the same code as error_code 1.
				case 4009911:
				case 4010201:
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_pay_fail_token_360"),Toast.LENGTH_SHORT);
					Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Fail);
					break;
				// Any other code, for example 2, is reported as Charging_Error.
				default:
					Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Error);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.e("info", "360 mPayCallback, e == " + e);
				Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Error);
			}
		}

	};

	/**
	 * 退出回调处理
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(final String data) {
			// The handling is posted to the UI thread, and nothing happens at all once the
			// activity is finishing.
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Logs.i("info", "360 mQuitCallback, data is " + data);
					if (!Brasaria_Entry_Model.mActivity.isFinishing()) {

						// A null reply exits the game, and so does JSON that cannot be parsed. A
						// parsed reply exits only when which is 2. Any other which, including the
						// -1 default for a missing key, leaves the game running.
						if (data != null) {
							try {
								JSONObject json = new JSONObject(data);
								int which = json.optInt("which", -1);
								Logs.i("info", "360 mQuitCallback, which is "
										+ which);
								if (which == 2) {
									// The kill tag is set and exitServer is started before
									// exitGame. sendRoleLogs only starts a thread, so exitGame
									// does not wait for that event to be sent.
									Matrix.setKillAppTag(true); // which == 2 退出游戏
									sendExitServerLogs();
									Brasaria_Statics.exitGame();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Logs.e("info", "360 mQuitCallback, e == " + e);
								Brasaria_Statics.exitGame();
							}
						} else {
							Brasaria_Statics.exitGame();
						}

					}

				}
			});
		}
	};
	
	
	/**
	 * 启动支付反回
	 * 
	 * @param isLandScape
	 * @return Intent
	 */
	private Intent getPayIntent(boolean isLandScape) {
		// Every value is read from the shared charge and game info at call time. The amount is
		// getCombinePrice parsed as a double and cast to int, dropping the fraction: "6.00" gives
		// "6" and "12.9" gives "12". A price that is not numeric throws, and Pay turns that into
		// Charging_Params_Error.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		// 玩家接入360时必须传入此参数进行标记该笔订单是横竖屏登录模式
		bundle.putString("qihoo_user_id", UserID_360); // 必须 用户id
		// 必传金额
		bundle.putString("amount", String.valueOf((int) Double
				.parseDouble(Brasaria_Entry_Model.getInstance().mChargeInfo
						.getCombinePrice())));
		String propName = Brasaria_Entry_Model.getInstance().mChargeInfo
				.getPropName();
		String propCount = Brasaria_Entry_Model.getInstance().mChargeInfo
				.getPropCount();
		String productname = propName;
		// Any count other than "1" is put in front of the name. Count "10" with name "Gold" gives
		// "10Gold", while count "1" leaves "Gold".
		if (!"1".equals(propCount)) {
			// 如果不是1的话就要拼接数量
			productname = propCount + productname;
		}
		bundle.putString("product_name", productname);
		// 游戏自定义的产品id
		bundle.putString("product_id", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		// 异步通知url地址
		bundle.putString("notify_uri", Notify_Url);
		// 游戏名称
		String GameName = Brasaria_Entry_Model.mActivity.getApplicationInfo()
				.loadLabel(Brasaria_Entry_Model.mActivity.getPackageManager())
				.toString();
		Logs.i("info", "360 getPayIntent GameName =" + GameName);
		bundle.putString("app_name", GameName);
		String username = Brasaria_Entry_Model.getInstance().mGameInfo
				.getRoleName();
		// An empty game role name or id falls back to the account name or id that Pay read.
		if (Brasaria_Statics.IsNull(username)) {
			username = UserName_360;
		}
		bundle.putString("app_user_name", username); // 游戏用户名
		String userid = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		if (Brasaria_Statics.IsNull(userid)) {
			userid = UserID_360;
		}
		bundle.putString("app_user_id", userid); // 游戏用户id
		bundle.putString("app_ext_1", ""); // 游戏扩展字段
		bundle.putString("app_ext_2", ""); // 游戏扩展字段
		bundle.putString("app_order_id", Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId()); // 游戏传入的唯一订单号

		// Integer.valueOf throws for a null or non-numeric count, which also ends in the catch in
		// Pay.
		bundle.putInt("PRODUCT_COUNT", Integer.valueOf(propCount));// 道具数量
		bundle.putString("SERVER_ID",Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId());// 服务器ID
		bundle.putString("SERVER_NAME",Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerName());// 服务器名称
		bundle.putInt("EXCHANGE_RATE", Rate_360);
		bundle.putString("GAMEMONEY_NAME", propName);// 游戏内货币名称(虚拟币)
		// ROLE_ID and ROLE_NAME take the raw game values with no fallback, unlike app_user_id and
		// app_user_name.
		bundle.putString("ROLE_ID", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());// 游戏角色id
		bundle.putString("ROLE_NAME", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName());// 游戏角色名称
		String level = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv();
		int roleGrade = 0;
		// The level falls back to 0 when it is not numeric, but a numeric string too large for int
		// still throws.
		if (Brasaria_Statics.isNumeric(level) && !Brasaria_Statics.IsNull(level)) {
			roleGrade = Integer.valueOf(level);
		}
		bundle.putInt("ROLE_GRADE", roleGrade);// 游戏等级
		bundle.putInt("ROLE_BALANCE", 0);// 游戏余额
		String viplevel = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv();
		// An empty VIP level is sent as the default text rather than 0.
		if (Brasaria_Statics.IsNull(viplevel)) {
			viplevel = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "m360_default_msg");
		}
		bundle.putString("ROLE_VIP", viplevel);// 游戏VIP等级
		bundle.putString("ROLE_USERPARTY", Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "m360_default_msg"));

		Intent i = new Intent(Brasaria_Entry_Model.mActivity, ContainerActivity.class);
		i.putExtras(bundle);
		return i;
	}

	/**
	 * 启动 退出接口
	 * 
	 * @param isLandScape
	 * @return Intent
	 */
	private Intent getQuitIntent(boolean isLandScape) {

		// Function code 2050 opens the quit screen whose reply mQuitCallback reads.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 2050);
		bundle.putString("ui_background_pictrue", "");
		Intent i = new Intent(Brasaria_Entry_Model.mActivity,ContainerActivity.class);
		i.putExtras(bundle);
		return i;
	}

	private Intent getShareIntent(String shareTitle,String shareDesc,String picPath,boolean isLandScape) {
		// Built with no target class; it carries function code 2069 and the share text as extras.
		Intent intent = new Intent();
		intent.putExtra("function_code", 2069);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("ui_background_pictrue", "");
		intent.putExtra("share_title", shareTitle);
		intent.putExtra("share_desc", shareDesc);
		intent.putExtra("share_icon", "");
		// share_pic gets the path only when the file exists and an empty string otherwise, while
		// share_icon is always empty.
		if (picFileExists(picPath)) {
			intent.putExtra("share_pic", picPath);
		}else{
			intent.putExtra("share_pic", "");
		}
		return intent;
	}

	private boolean picFileExists(String filePath) {
		boolean ret = false;
		// A null path makes new File throw, which is caught, so a null path and a missing file
		// both give false.
		try {
			File f = new File(filePath);
			if (f.exists()) {
				ret = true;
			}
		} catch (Exception e) {
		}
		Logs.i("info", "360 picture exist ret=" + ret);
		return ret;
	}
	
	/**
	 * 切换账号登录失败
	 */
	private void SwitchingLoginFail() {		
		// Clears IsExecute and closes any loading dialog opened by the switch callback. It then
		// reports the switch as failed with null account values.
		Brasaria_Statics.IsExecute = false;
		Brasaria_Loading.stop_Loading();
		Brasaria_Statics.mCallBackListener.Brasaria_SwitchingAccount(false, null, null);	
	}
}
